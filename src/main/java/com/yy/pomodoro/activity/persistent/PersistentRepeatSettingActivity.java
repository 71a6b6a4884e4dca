/*
 * Lets the user choose which weekdays a UserTemplate repeats on. selectedDays has seven slots,
 * where slot i stands for day i+1 and holds i+1 when that day is selected or 0 when it is not. The
 * adapter renders these slots, and after each tap template.week is rebuilt as the non-zero slot
 * values in ascending order. The last selected day cannot be cleared. Going back returns the
 * template with result code 4100.
 */
package com.yy.pomodoro.activity.persistent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.WeekdayNames;
import com.yy.pomodoro.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 重复周期设置Activity
 * 
 */
public class PersistentRepeatSettingActivity extends BaseFragmentActivity {

	private UserTemplate template;
	/**
	 * This list is shared by the click handler, which toggles it, and by the adapter, which reads
	 * it to show the check marks.
	 */
	private List<Integer> selectedDays = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persistent_repeat);

		template = (UserTemplate) getIntent().getSerializableExtra("userTemplate");

		ListView repeatDayList = (ListView) findViewById(R.id.lv_repeat);
		final RepeatDayAdapter adapter = new RepeatDayAdapter(this, getLayoutInflater());
		repeatDayList.setAdapter(adapter);

		for (int i = 0; i < 7; i++) {
			selectedDays.add(0);
		}
		// Day numbers must be between 1 and 7. For example, week [2, 5] fills the slots as [0, 2,
		// 0, 0, 5, 0, 0].
		for (int selectedDay : template.week) {
			selectedDays.set(selectedDay - 1, selectedDay);
		}

		adapter.setItems(selectedDays);
		repeatDayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 如果重复周期只有一天并且position + 1 == template.week.get(0)，则不可取消
				if (template.week.size() == 1 && position + 1 == template.week.get(0)) {
					ToastUtils.showToastById(PersistentRepeatSettingActivity.this, R.string.no_repeat_day);
					return;
				}

				// 根据当前选中的天数列表更新当前列表
				if (selectedDays.get(position) <= 0) {
					selectedDays.set(position, position + 1);
				} else {
					selectedDays.set(position, 0);
				}

				// The week list is rebuilt from a copy of the slots. new Integer(0) makes
				// remove(Object) delete zero values instead of calling remove(int) with index 0.
				template.week = new ArrayList<Integer>(selectedDays);
				while (template.week.contains(0)) {
					template.week.remove(new Integer(0));
				}

				adapter.notifyDataSetChanged();
			}
		});

		TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
		tb.setLeftButton(R.string.back, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersistentRepeatSettingActivity.this.onBackPressed();
			}
		});

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("userTemplate", template);
		setResult(4100, intent);
		finish();
	}

	public final class RepeatDayAdapter extends BaseListAdapter<Integer> {

		private Context context;
		private LayoutInflater inflater;

		public RepeatDayAdapter(Context context, LayoutInflater inflater) {
			this.context = context;
			this.inflater = inflater;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RepeatDayViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_persist_detail_setting, null);
				holder = new RepeatDayViewHolder();

				holder.dayText = (TextView) convertView.findViewById(R.id.tv_des);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.lineView = convertView.findViewById(R.id.line_view);

				convertView.setTag(holder);
			} else {
				holder = (RepeatDayViewHolder) convertView.getTag();
			}

			// Position p shows the name of day p+1, and the divider line is hidden on the last
			// row.
			holder.dayText.setText(WeekdayNames.getEveryWeekdayName(position + 1));
			if (position == getCount() - 1) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}

			if (selectedDays.get(position) > 0) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

		public final class RepeatDayViewHolder {
			public TextView dayText;
			public ImageView checkIcon;
			public View lineView;
		}
	}
}
