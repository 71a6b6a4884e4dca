/*
 * Lets the user choose a ring sound and toggle vibration for a habit received as the serialized
 * "UserHabit" extra. Each change is written to the habit immediately. For an existing habit
 * (create false) it is also pushed through modifyHabit, while a habit still being created carries
 * its changes back only in the result intent. Any back action returns the habit with
 * REMIND_RESULT_CODE. The list adapter marks the row whose position equals habit.rid.
 */
package com.yy.pomodoro.activity.habit;

import android.app.Activity;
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
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.IntPair;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.widget.TitleBar;

public class HabitRingSettingActivity extends Activity{
	private UserHabit habit;
	private ImageView vibrateSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plant_ring);
		habit = (UserHabit) this.getIntent().getSerializableExtra("UserHabit");
		if (habit == null) {
			finish();
			return;
		}
		TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
		tb.setLeftButton(R.string.back, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		tb.setTitle(getString(R.string.ring));
		vibrateSwitch = (ImageView) findViewById(R.id.iv_vibrate);
		vibrateSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Any value other than 1 becomes 1, so a stored 2 turns vibration on.
				habit.vibrate = habit.vibrate == 1 ? 0 : 1;
				refreshVibrateIcon();
				if (!habit.create) {
					AppModel.INSTANCE.getHabitManager().modifyHabit(habit);
				}
			}
		});
		// Sets the first icon from the stored value, since refreshes otherwise happen only on
		// clicks.
		refreshVibrateIcon();
		final RingListAdapter adapter = new RingListAdapter();
		// Row positions index this list, and habit.rid stores such a position.
		adapter.setData(
				AppModel.INSTANCE.getSettingsProxy().getRingOptions());
		ListView ringListView = (ListView) findViewById(R.id.lv_ring);
		ringListView.setAdapter(adapter);
		ringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The ring id is the list position, so the order returned by getRingOptions defines
				// which ring an id means.
				habit.rid = position;
				// getRingOption may return null, in which case no preview sound is played but the id
				// is still stored.
				if (AppModel.INSTANCE.getSettingsProxy().getRingOption(position) != null) {
					Alarm.playSound(AppModel.INSTANCE.getSettingsProxy().getRingOption(position).second);
				}
				
				// Redraws all rows so the check mark moves from the old rid to the new one.
				adapter.notifyDataSetChanged();
				if (!habit.create) {
					AppModel.INSTANCE.getHabitManager().modifyHabit(habit);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("UserHabit", habit);
		setResult(HabitCreateOrSettingActivity.REMIND_RESULT_CODE.intValue(), intent);
		finish();
	}
	
	private void refreshVibrateIcon() {
		if (habit.vibrate == 1) {// 打开状态
			vibrateSwitch.setImageResource(R.drawable.switch_on);
		} else {
			vibrateSwitch.setImageResource(R.drawable.switch_off);
		}
	}
	
	private final class RingListAdapter extends BaseListAdapter<IntPair> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			RingItemHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(HabitRingSettingActivity.this).inflate(
						R.layout.item_persist_detail_setting, null);
				holder = new RingItemHolder();
				holder.description = (TextView) view.findViewById(R.id.tv_des);
				holder.checkIcon = (ImageView) view.findViewById(R.id.iv_check);
				holder.divider = view.findViewById(R.id.line_view);
				view.setTag(holder);
			} else {
				holder = (RingItemHolder) view.getTag();
			}
			// The last row hides its divider, e.g. with 4 options only position 3 has none.
			if (position == (this.getCount() - 1)) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			IntPair p = getItem(position);
			holder.description.setText(p.first);
			// With rid 2 the third row shows the check and all others hide it; a recycled view
			// needs both branches to clear a stale check.
			if (habit.rid == position) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Stored with setTag on the inflated row so recycled views skip the findViewById lookups.
	 */
	public final class RingItemHolder {
		public TextView description;
		public ImageView checkIcon;
		public View divider;
	}
}
