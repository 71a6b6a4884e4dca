/*
 * Lets the user edit the punch-card reminder times of a UserTemplate received in the
 * "userTemplate" extra. The times are copied into a list shown by the adapter, and every edit,
 * addition or deletion changes that list and template.time at the same index, so the two must stay
 * aligned and in ascending order. Tapping a row opens a 24-hour picker seeded with that row's
 * time, and the add label opens one seeded with the current time. Both pickers pass through
 * replacePunchTime, which rejects duplicates and near neighbours before changing anything. Going
 * back returns the edited template with result code 4098.
 */
package com.yy.pomodoro.activity.persistent;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.SwipeListView;
import com.yy.pomodoro.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 打卡通知时间设置Activity
 */
public class PersistAddPunchCardTimeActivity extends BaseFragmentActivity {

	private UserTemplate template;

	private SwipeListView punchTimeList;

	private TimePickerDialog timePickerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persist_punch_card_time);

		template = (UserTemplate) getIntent().getSerializableExtra("userTemplate");

		// The swipe offset is the screen width minus one action button's width, and it is used for
		// both swipe directions.
		float offset = getWindowManager().getDefaultDisplay().getWidth()
				- getResources().getDimension(R.dimen.swipeItemActionButtonWidth);
		punchTimeList = (SwipeListView) findViewById(R.id.lv_punch_card_time);
		punchTimeList.setOffsetLeft(offset);
		punchTimeList.setOffsetRight(offset);
		final PunchTimeAdapter adapter = new PunchTimeAdapter(this, getLayoutInflater());
		punchTimeList.setAdapter(adapter);

		// The adapter gets a new list rather than template.time itself, so later changes must be
		// made to both lists by hand.
		List<String> timeList = new ArrayList<String>();
		for (String time : template.time) {
			timeList.add(time);
		}

		adapter.setItems(timeList);
		punchTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		punchTimeList.setSwipeListener(new com.yy.pomodoro.widget.SwipeListener() {

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				punchTimeList.resetSwipeItems();
			}

			@Override
			public void onClickFrontView(final int position) {
				super.onClickFrontView(position);
				String defaultTime = adapter.getItem(position);
				// Times are stored as "HH:mm". Splitting on ":" gives hour and minute, so "07:05"
				// gives 7 and 5, because Integer.valueOf accepts the leading zero.
				final int oldHour = Integer.valueOf(defaultTime.split(":")[0]);
				final int oldMinute = Integer.valueOf(defaultTime.split(":")[1]);
				timePickerDialog = new PunchTimePickerDialog(PersistAddPunchCardTimeActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
									int minute) {
								// Picking the unchanged time does nothing, which avoids a needless
								// remove and re-insert of the same value.
								if (oldHour != hourOfDay || oldMinute != minute) {
									int result = replacePunchTime(adapter.getItems(), position, hourOfDay, minute);
									// 0 means both lists changed; -1 means the time already
									// exists; any other value (1) means it is less than 10 minutes
									// from another time.
									if (result == 0) {
										adapter.notifyDataSetChanged();
									}else if (result == -1) {
										ToastUtils.showToast(getApplicationContext(), getString(R.string.cant_add_same_punch_card_time));
									}else {
										ToastUtils.showToast(getApplicationContext(), getString(R.string.punch_card_time_interval_tip));
									}
								}
							}
						}, oldHour, oldMinute);
				timePickerDialog.show();
			}
		});

		findViewById(R.id.tv_add_punch_card_time).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No more than eight punch times are allowed, so the picker is not opened once the
				// list holds eight.
				if (adapter.getCount() >= 8) {
					ToastUtils.showToast(getApplicationContext(), getString(R.string.eight_punch_card_times_tip));
					return;
				}

				Calendar calendar = Calendar.getInstance();
				int curHour = calendar.get(Calendar.HOUR_OF_DAY);
				int curMinute = calendar.get(Calendar.MINUTE);

				timePickerDialog = new PunchTimePickerDialog(PersistAddPunchCardTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// Position -1 tells replacePunchTime that no existing entry is being
						// replaced, so the new time is only inserted.
						int result = replacePunchTime(adapter.getItems(), -1, hour, minute);
						if (result == 0) {
							adapter.notifyDataSetChanged();
						}else if (result == -1) {
							ToastUtils.showToast(getApplicationContext(), getString(R.string.cant_add_same_punch_card_time));
						}else {
							ToastUtils.showToast(getApplicationContext(), getString(R.string.punch_card_time_interval_tip));
						}
					}
				}, curHour, curMinute);
				timePickerDialog.show();

			}
		});

		TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
		tb.setLeftButton(R.string.back, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersistAddPunchCardTimeActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * Zero-pads both parts, so (7, 5) gives "07:05", the same format the parsing code splits on.
	 */
	private static String formatTime(int hour, int minute) {
		return String.format("%02d", hour) + ":" + String.format("%02d", minute);
	}

	/**
	 * @param position 原来的位置，-1表示不需要删除之前的那一项，例如在进行时间添加时。
	 * @return 0表示成功，-1表示该时间和原有的打卡时间重复，1表示该时间和原有的打卡时间间隔不足10分钟。
	 */
	private int replacePunchTime(List<String> timeList, int position,int hour, int minute) {

		// If no existing time is later than the new one, the loop never sets this and the time is
		// appended at the end.
		int insertIndex = timeList.size();
		int i = 0;
		int minuteInterval = 0;
		// The scan assumes the list is sorted ascending and stops at the first later time. For
		// [08:00, 09:00], adding 08:30 gives intervals +30 then -30, so insertIndex is 1. Adding
		// 08:55 hits -5 at 09:00 and returns 1.
		for (i = 0; i < timeList.size(); i++) {
			if (position == i) {
				continue;
			}

			// The entry being edited is skipped above, so an edited time never clashes with its
			// own old value.
			int comparetoHour = Integer.valueOf(timeList.get(i).split(":")[0]);
			int comparetoMinute = Integer.valueOf(timeList.get(i).split(":")[1]);
			// Every branch yields the same signed value, new minus existing in minutes. A negative
			// value means the new time is earlier.
			if (hour < comparetoHour) {
				minuteInterval = (hour * 60 + minute)
						- (comparetoHour * 60 + comparetoMinute);
			} else if (hour > comparetoHour) {
				minuteInterval = (hour * 60 + minute)
						- (comparetoHour * 60 + comparetoMinute);
			} else {
				if (minute > comparetoMinute) {
					minuteInterval = minute - comparetoMinute;
				} else if (minute < comparetoMinute) {
					minuteInterval = minute - comparetoMinute;
				} else {
					minuteInterval = 0;
				}
			}

			// Both rejections return before anything is removed or added, so the lists stay
			// unchanged on -1 or 1.
			if (minuteInterval == 0) {
				// 数据重复。
				return -1;
			}
			
			if (Math.abs(minuteInterval) < 10) {
				// 时间相隔不足10分钟。
				return 1;
			}

			if (minuteInterval < 0) {
				insertIndex = i;
				break;
			}
		}

		// The old entry is removed only after the scan, because the scan relied on its index
		// through position.
		if (position != -1) {
			// 删除原有数据
			timeList.remove(position);
			template.time.remove(position);
			// Removing an entry before the insertion point shifts it left by one. Example: [08:00,
			// 09:00, 10:00], editing 0 to 09:30 gives insertIndex 2. After the removal it becomes
			// 1, giving [09:00, 09:30, 10:00].
			if (position < insertIndex) {
				insertIndex--;
			}
		}

		// The new time goes into both lists at the same index, which keeps them sorted and
		// aligned.
		timeList.add(insertIndex, formatTime(hour, minute));
		template.time.add(insertIndex, formatTime(hour, minute));

		return 0;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("userTemplate", template);
		// The caller receives the edited template under the same "userTemplate" key it was sent
		// with.
		setResult(4098, intent);
		finish();
	}

	public final class PunchTimeAdapter extends BaseListAdapter<String> {

		private Context context;
		private LayoutInflater inflater;

		public PunchTimeAdapter(Context context, LayoutInflater inflater) {
			this.context = context;
			this.inflater = inflater;
		}

		/**
		 * Rows are reused through a holder in the view's tag. The listeners are rebound on each
		 * call, so the captured position matches the row after notifyDataSetChanged.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PunchTimeViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_add_punch_time, null);
				holder = new PunchTimeViewHolder();

				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.completeButton = (Button) convertView.findViewById(R.id.complete);
				holder.deleteButton = (Button) convertView.findViewById(R.id.delete);

				convertView.setTag(holder);
			} else {
				holder = (PunchTimeViewHolder) convertView.getTag();
			}

			holder.timeView.setText(items.get(position));

			holder.completeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtils.showToast(getApplicationContext(), "complete punch card");
					punchTimeList.resetSwipeItems();

				}
			});

			// Deleting removes the entry from both the adapter items and template.time at the same
			// position, and it refuses when only one time is left.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (items.size() == 1) {
						// 至少要有一个打卡时间
						ToastUtils.showToast(getApplicationContext(), getString(R.string.at_least_one_punch_card_time));
					} else {
						items.remove(position);
						template.time.remove(position);
						notifyDataSetChanged();
						punchTimeList.resetSwipeItems();
					}

					punchTimeList.resetSwipeItems();
				}
			});

			return convertView;
		}

		public final class PunchTimeViewHolder {
			public TextView timeView;
			public Button completeButton;
			public Button deleteButton;

		}
	}

	/**
	 * Passing true to the superclass constructor makes the picker use 24-hour mode.
	 */
	final class PunchTimePickerDialog extends TimePickerDialog {

		public PunchTimePickerDialog(Context context,
				OnTimeSetListener callBack, int hourOfDay, int minute) {
			super(context, callBack, hourOfDay, minute, true);

		}

		/**
		 * A cancel button that only dismisses the dialog is added each time the dialog is shown.
		 */
		@Override
		public void show() {
			this.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							PunchTimePickerDialog.this.dismiss();
						}
					});
			super.show();
		}

		/**
		 * onStop has an empty body, so the superclass's stop handling does not run.
		 */
		@Override
		protected void onStop() {

		}
	}
}
