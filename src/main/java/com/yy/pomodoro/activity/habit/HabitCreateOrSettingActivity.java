/*
 * Edits one habit passed in the intent under "UserHabit". The habit is either a new one being
 * created or an existing one. Each settings row opens a sub-screen with the habit through
 * startActivityForResult, and onActivityResult merges back only the fields that screen owns. Edits
 * to an existing habit are saved at once through updateHabit. A new habit is stored only when the
 * accomplish button is pressed, possibly after a time-confirmation dialog, and then MainActivity
 * is started. A back press returns the edited habit to the caller with
 * HabitDetailActivity.RESULT_CODE_EDIT_HABIT.
 */
package com.yy.pomodoro.activity.habit;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.WeekdayNames;
import com.yy.pomodoro.widget.TitleBar;

public class HabitCreateOrSettingActivity extends BaseFragmentActivity {

	/**
	 * Request codes come in pairs with result codes. onActivityResult acts on a result only when
	 * it arrives with the result code paired to the request that was sent.
	 */
	public static final Integer REMIND_REQUEST_CODE = 0x1000;
	public static final Integer REMIND_RESULT_CODE = 0x1001;
	public static final Integer REPEAT_REQUEST_CODE = 0x1002;
	public static final Integer REPEAT_RESULT_CODE = 0x1003;
	public static final Integer NAME_REQUEST_CODE = 0x1004;
	public static final Integer NAME_RESULT_CODE = 0x1005;

	/**
	 * The habit being edited, changed in place by every listener; after onCreate returns it is
	 * never null.
	 */
	UserHabit userHabit;
	/**
	 * Set in onCreate when the habit has no name, and cleared only when the user picks a time
	 * different from the stored one. While it is true, accomplish asks the user to confirm the
	 * current reminder time.
	 */
	boolean needsTimeConfirm;
	private TextView tvHabitName;
	private TextView tvRepeatTime;
	private TextView tvRemindTime;
	private View rlRepeat;
	private ImageView ivRemind;
	private View rlRemindTime;
	private View lineTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_habit_setting);
		userHabit = (UserHabit) getIntent().getSerializableExtra(
				"UserHabit");
		// Without a habit extra the screen closes before any view is looked up, so the rest of the
		// class can assume userHabit is set.
		if (userHabit == null) {
			finish();
			return;
		}
		tvHabitName = (TextView) findViewById(R.id.tv_habit_name);
		tvRepeatTime = (TextView) findViewById(R.id.tv_repeat_time);
		tvRemindTime = (TextView) findViewById(R.id.tv_remind_time);
		rlRepeat = findViewById(R.id.rl_repeat);
		rlRemindTime = findViewById(R.id.rl_remind_time);
		lineTime = findViewById(R.id.line_time);

		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
		titleBar.setTitle(getString(R.string.habit_settings));
		// In create mode the right button finishes without setting a result, discarding the draft.
		// In edit mode it goes through onBackPressed so the edited habit is returned.
		if (userHabit.create) {
			titleBar.setRightButton(R.string.cancel, 0,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
		} else {
			titleBar.setRightButton(R.string.back, 0,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
		}
		findViewById(R.id.rl_habit_name).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								HabitCreateOrSettingActivity.this,
								HabitNameSettingActivity.class);
						intent.putExtra("UserHabit", userHabit);
						startActivityForResult(intent, NAME_REQUEST_CODE);
					}
				});
		rlRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HabitCreateOrSettingActivity.this,
						PersistentRepeatSettingActivity.class);
				intent.putExtra("UserHabit", userHabit);
				startActivityForResult(intent, REPEAT_REQUEST_CODE);
			}
		});

		findViewById(R.id.rl_ring).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HabitCreateOrSettingActivity.this,
						HabitRingSettingActivity.class);
				intent.putExtra("UserHabit", userHabit);
				startActivityForResult(intent, REMIND_REQUEST_CODE);
			}
		});

		ivRemind = (ImageView) findViewById(R.id.iv_remind);
		ivRemind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between 1 and 0, and any value other than 1 becomes 1. The views are
				// refreshed first; the save then happens only for an existing habit.
				userHabit.remind = userHabit.remind == 1 ? 0 : 1;
				refreshRemindSwitch();
				updateHabit();
			}
		});
		rlRemindTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This default of 14:30 is used when the stored time is empty, has no colon, or
				// has other than two parts. If the hour parses but the minute fails, the parsed
				// hour is kept: "08:xx" opens at 8:30.
				int hour = 14;
				int minute = 30;
				String remindTimeStr = userHabit.time;
				if (!EmptyCheck.isEmpty(remindTimeStr)
						&& remindTimeStr.contains(":")) {
					try {
						String[] timeStrArr = remindTimeStr.split(":");
						if (timeStrArr.length == 2) {
							hour = Integer.valueOf(timeStrArr[0]);
							minute = Integer.valueOf(timeStrArr[1]);
						}
					} catch (Exception e) {
					}
				}
				TimePickerDialog dialog = new HabitTimePickerDialog(
						HabitCreateOrSettingActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// Zero-padded so that, for example, 9 and 5 become "09:05",
								// matching the stored format. Picking the same time again changes
								// nothing and leaves needsTimeConfirm as it was.
								String hourStr = String.format("%02d",
										hourOfDay);
								String minuteStr = String.format("%02d", minute);
								String newTime = hourStr + ":" + minuteStr;
								if (!newTime.equals(userHabit.time)) {
									// a time picked by the user needs no confirmation
									needsTimeConfirm = false;
									userHabit.time = newTime;
									refreshRemindTime();
									updateHabit();
								}
							}
						}, hour, minute);
				dialog.show();
			}
		});

		View btnAccomplish = findViewById(R.id.btn_accomplish);
		if (userHabit.create) {
			btnAccomplish.setVisibility(View.VISIBLE);
			btnAccomplish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked in this order: a name is required first, then confirmation if
					// needed, and otherwise the habit is saved directly.
					if (EmptyCheck.isEmpty(userHabit.name)) {
						ToastUtils.showToastById(
								HabitCreateOrSettingActivity.this,
								R.string.please_set_habit_name);
					} else if (needsTimeConfirm) {
						ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
						params.disableCanceledOnTouchOutside();
						params.setMessage(String.format(
								getString(R.string.define_habit_time_tip),
								userHabit.time));
						// The positive button repeats the name check and then runs the same save,
						// toast and navigation as the direct branch below. The negative button
						// only records the action, leaving the user here to change the time.
						params.setPositiveResId(R.string.fit_for_me)
								.setNegativeResId(R.string.adjust_habit_time)
								.setCallback(
										new ButtonCallbacks.ButtonListener() {

											@Override
											public void onPositiveButtonClicked(
													int requestCode) {
												AppModel.INSTANCE
														.getStatistics()
														.recordDialogAction();
												if (EmptyCheck
														.isEmpty(userHabit.name)) {
													ToastUtils
															.showToastById(
																	HabitCreateOrSettingActivity.this,
																	R.string.please_set_habit_name);
												} else {
													// A nonzero sid means joining a shared habit;
													// otherwise the habit is added as the user's own.
													if (userHabit.sid != 0) {
														AppModel.INSTANCE
																.getHabitManager()
																.joinSharedHabit(
																		userHabit);
													} else {
														AppModel.INSTANCE
																.getHabitManager()
																.addHabit(
																		userHabit);
													}
													// Toast choice: a shared habit shows the join
													// message with its sid. Otherwise hasTemplate(tid)
													// selects add_habit_tip over create_habit_success.
													if (userHabit.sid == 0) {
														if (!AppModel.INSTANCE
																.getHabitManager()
																.hasTemplate(
																		userHabit.tid)) {
															ToastUtils
																	.showToast(
																			getApplicationContext(),
																			getString(R.string.create_habit_success)
																					+ "\""
																					+ userHabit.name
																					+ "\"");
														} else {
															ToastUtils
																	.showToast(
																			getApplicationContext(),
																			getString(R.string.add_habit_tip)
																					+ "\""
																					+ userHabit.name
																					+ "\"");
														}
													} else {
														ToastUtils
																.showToast(
																		getApplicationContext(),
																		getString(R.string.join_mutli_habit_success)
																				+ userHabit.sid
																				+ "\""
																				+ userHabit.name
																				+ "\"");
													}
													// NEW_TASK and CLEAR_TOP bring MainActivity forward,
													// with NotificationType 1 passed along.
													Intent intentMain = new Intent(
															HabitCreateOrSettingActivity.this,
															MainActivity.class);
													intentMain
															.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intentMain
															.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													intentMain
															.putExtra(
																	"NotificationType",
																	1);
													startActivity(intentMain);
												}
											}

											@Override
											public void onNegativeButtonClicked(
													int requestCode) {
												AppModel.INSTANCE
														.getStatistics()
														.recordDialogAction();
											}
										});
						params.create().showIfNotPaused(
								HabitCreateOrSettingActivity.this);
					} else {
						// Same save and toast logic as the dialog's positive button, used when no
						// time confirmation is needed.
						if (userHabit.sid != 0) {
							AppModel.INSTANCE.getHabitManager()
									.joinSharedHabit(userHabit);
						} else {
							AppModel.INSTANCE.getHabitManager().addHabit(
									userHabit);
						}
						if (userHabit.sid == 0) {
							if (!AppModel.INSTANCE.getHabitManager()
									.hasTemplate(userHabit.tid)) {
								ToastUtils.showToast(
										getApplicationContext(),
										getString(R.string.create_habit_success)
												+ "\"" + userHabit.name + "\"");
							} else {
								ToastUtils.showToast(
										getApplicationContext(),
										getString(R.string.add_habit_tip)
												+ "\"" + userHabit.name + "\"");
							}
						} else {
							ToastUtils.showToast(
									getApplicationContext(),
									getString(R.string.join_mutli_habit_success)
											+ userHabit.sid + "\""
											+ userHabit.name + "\"");
						}
						// This activity is not finished here; it is only left behind by starting
						// MainActivity with these flags.
						Intent intentMain = new Intent(
								HabitCreateOrSettingActivity.this,
								MainActivity.class);
						intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentMain
								.putExtra(
										"NotificationType",
										1);
						startActivity(intentMain);
					}
				}
			});
		} else {
			btnAccomplish.setVisibility(View.GONE);
		}
		// Computed once after the listeners are attached, so only a habit that opened without a
		// name asks for time confirmation. Naming it later does not reset the flag.
		needsTimeConfirm = EmptyCheck.isEmpty(userHabit.name);
		refreshName();
		refreshRepeatText();
		refreshRemindSwitch();
		refreshRemindTime();
	}

	private void refreshName() {
		// With no name a placeholder is shown. The alias is appended directly with no separator.
		if (EmptyCheck.isEmpty(userHabit.name)) {
			tvHabitName.setText(R.string.not_defined);
		} else if (EmptyCheck.isEmpty(userHabit.alias)) {
			tvHabitName.setText(userHabit.name);
		} else {
			tvHabitName.setText(userHabit.name + userHabit.alias);
		}
	}

	private void refreshRepeatText() {
		// A null or empty week leaves the text view untouched.
		if (userHabit.week == null || userHabit.week.size() <= 0) {
			return;
		}
		String repeatText = "";
		// Seven or more entries read as "every day". Fewer are joined with single spaces, and the
		// final trailing space is cut by the substring.
		if (userHabit.week.size() >= 7) {
			repeatText = getString(R.string.everyday);
		} else if (userHabit.week.size() > 0) {
			String dayNames = "";
			for (Integer weekday : userHabit.week) {
				dayNames += WeekdayNames.getWeekdayName(weekday) + " ";
			}
			repeatText = dayNames.substring(0, dayNames.length() - 1);
		}
		tvRepeatTime.setText(repeatText);
	}

	private void refreshRemindSwitch() {
		// The reminder time row and its divider line are visible only when remind is exactly 1.
		if (userHabit.remind == 1) {
			ivRemind.setImageResource(R.drawable.switch_on);
			rlRemindTime.setVisibility(View.VISIBLE);
			lineTime.setVisibility(View.VISIBLE);
		} else {
			ivRemind.setImageResource(R.drawable.switch_off);
			rlRemindTime.setVisibility(View.GONE);
			lineTime.setVisibility(View.GONE);
		}
	}

	final void refreshRemindTime() {
		String timeStr = userHabit.time;
		// A time that is empty or has no colon leaves whatever text the view already shows.
		if (!EmptyCheck.isEmpty(timeStr) && timeStr.contains(":")) {
			tvRemindTime.setText(timeStr);
		}
	}

	/**
	 * Only existing habits are saved here. A habit being created is stored only by the accomplish
	 * button, through addHabit or joinSharedHabit.
	 */
	final void updateHabit() {
		if (!userHabit.create) {
			AppModel.INSTANCE.getHabitManager().modifyHabit(userHabit);
		}
	}

	@Override
	public void onBackPressed() {
		// Runs for every back press, including the system back key in create mode, so the caller
		// always receives the current habit.
		Intent intent = new Intent();
		intent.putExtra("UserHabit", userHabit);
		setResult(HabitDetailActivity.RESULT_CODE_EDIT_HABIT, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A sub-screen that closes without result data is ignored for every request code.
		if (data == null) {
			return;
		}
		if (requestCode == REMIND_REQUEST_CODE
				&& resultCode == REMIND_RESULT_CODE) {
			UserHabit returnedHabit = (UserHabit) data
					.getSerializableExtra("UserHabit");
			if (returnedHabit != null) {
				// Only the vibrate and rid fields are taken from the ring screen, and no view on
				// this screen shows them.
				userHabit.vibrate = returnedHabit.vibrate;
				userHabit.rid = returnedHabit.rid;
			}
		} else if (requestCode == REPEAT_REQUEST_CODE
				&& resultCode == REPEAT_RESULT_CODE) {
			UserHabit returnedHabit = (UserHabit) data
					.getSerializableExtra("UserHabit");
			if (returnedHabit != null && returnedHabit.week != null) {
				// The week list is emptied and refilled rather than replaced, so the habit keeps
				// the same list object.
				userHabit.week.clear();
				userHabit.week.addAll(returnedHabit.week);
				refreshRepeatText();
			}
		} else if (requestCode == NAME_REQUEST_CODE
				&& resultCode == NAME_RESULT_CODE) {
			UserHabit returnedHabit = (UserHabit) data
					.getSerializableExtra("UserHabit");
			if (returnedHabit != null) {
				// Name and alias are compared as one joined string. So name "Re" with alias "ad"
				// counts the same as name "Read" with an empty alias, and no refresh or save
				// follows.
				if ((EmptyCheck.isEmpty(userHabit.name + userHabit.alias) && EmptyCheck
						.isEmpty(returnedHabit.name + returnedHabit.alias))
						|| (!EmptyCheck.isEmpty(userHabit.name
								+ userHabit.alias) && (userHabit.name
								+ userHabit.alias)
								.equals(returnedHabit.name + returnedHabit.alias))) {
					// name not changed
					return;
				}
				userHabit.name = returnedHabit.name;
				userHabit.alias = returnedHabit.alias;
				refreshName();
				updateHabit();
			}
		}
	}

	/**
	 * A 24-hour time picker. Its empty onStop means stopping the dialog does not run the base
	 * class's stop behaviour.
	 */
	final class HabitTimePickerDialog extends TimePickerDialog {

		public HabitTimePickerDialog(Context context,
				OnTimeSetListener callBack, int hourOfDay, int minute) {
			super(context, callBack, hourOfDay, minute, true);
		}

		@Override
		protected void onStop() {
		}

		@Override
		public void show() {
			// The Cancel button is set again on each show, before super.show, and only dismisses
			// the dialog without calling the time listener.
			setButton(BUTTON_NEGATIVE, getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
						}
					});
			super.show();
		}
	}
}
