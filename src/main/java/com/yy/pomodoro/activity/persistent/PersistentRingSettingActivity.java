/*
 * Lets the user pick the ring sound for a UserTemplate. One PersistState is built per ring name
 * from the template model: label holds the name, count holds the ring id, and enabled marks the
 * choice. The row whose id equals template.rid starts checked. Tapping a row makes it the only
 * enabled one, stores its id in template.rid and plays a preview. Going back returns the template
 * with result code 4102.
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
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.Persist.PersistState;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.widget.TitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 提示铃声设置Activity
 * 
 */
public class PersistentRingSettingActivity extends BaseFragmentActivity {

	private UserTemplate template;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persistent_ring);

		template = (UserTemplate) getIntent().getSerializableExtra("userTemplate");

		ListView ringList = (ListView) findViewById(R.id.lv_ring);
		final RingAdapter adapter = new RingAdapter(this, getLayoutInflater());
		ringList.setAdapter(adapter);

		List<PersistState> states = new ArrayList<PersistState>();

		// 获取所有hint
		LinkedHashMap<Integer, String> hints = AppModel.INSTANCE.getTemplateModel().getRingNames();
		// Because the map is a LinkedHashMap, the rows follow the model's insertion order. Each
		// key is turned back into an int through toString and Integer.valueOf.
		for (Object key : hints.keySet()) {
			PersistState state = new PersistState();
			state.label = hints.get(key);
			state.count = Integer.valueOf(key.toString());

			// 根据UserTemplate设置该hint是否被选中
			if (state.count == template.rid) {
				state.enabled = true;
			} else {
				state.enabled = false;
			}
			states.add(state);
		}

		adapter.setItems(states);
		ringList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Setting every other row to disabled keeps at most one enabled row in the list.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (position != i) {
						(adapter.getItem(i)).enabled = false;
					} else {
						(adapter.getItem(i)).enabled = true;
					}
				}
				adapter.notifyDataSetChanged();

				template.rid = (adapter.getItem(position)).count;

				// 试听铃声
				Alarm.playSound(AppModel.INSTANCE.getSettingsProxy().getRingOption((adapter.getItem(position)).count).second);
			}
		});

		TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
		tb.setLeftButton(R.string.back, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersistentRingSettingActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("userTemplate", template);
		setResult(4102, intent);
		finish();
	}

	public final class RingAdapter extends BaseListAdapter<PersistState> {

		private Context context;
		private LayoutInflater inflater;

		public RingAdapter(Context context, LayoutInflater inflater) {
			this.context = context;
			this.inflater = inflater;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RingViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_persist_detail_setting, null);
				holder = new RingViewHolder();

				holder.ringNameText = (TextView) convertView.findViewById(R.id.tv_des);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.lineView = convertView.findViewById(R.id.line_view);

				convertView.setTag(holder);
			} else {
				holder = (RingViewHolder) convertView.getTag();
			}

			// The divider line is hidden only on the last row.
			if (position == getCount() - 1) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}

			holder.ringNameText.setText(items.get(position).label);

			if (items.get(position).enabled) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

		public final class RingViewHolder {
			public TextView ringNameText;
			public ImageView checkIcon;
			public View lineView;
		}
	}
}
