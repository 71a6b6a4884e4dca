/*
 * Requests a shared habit by the id typed into a focused digit field once input is complete.
 * Before sending, it requires a network and a parsable id, then shows a progress dialog. Both
 * listener callbacks dismiss that dialog. Success and the -3 failure open the habit setting screen
 * with the returned habit and close this one, while other failures leave the user here with a
 * toast.
 */
package com.yy.pomodoro.activity.habit;

import android.os.Bundle;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.DigitEditText;
import com.yy.pomodoro.widget.TitleBar;

/**
 * Joins a habit by the id typed into the digit field. The outcome arrives through
 * HabitCallbacks.HabitGetListener.
 */
public class JoinHabitActivity extends BaseFragmentActivity implements HabitCallbacks.HabitGetListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_habit);
		DigitEditText digitEdit = (DigitEditText) findViewById(R.id.dtv_join_id);
		digitEdit.requestFocus();
		digitEdit.setInputListener(new DigitEditText.InputCompleteListener() {
			
			@Override
			public void inputComplete(String input) {
				// A network type of -1 is taken as no connection, and no request is sent.
				if (NetworkUtils.getNetworkType(JoinHabitActivity.this) == -1) {
            		ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.no_network_tip);
				} else {
					// Input that does not parse as an int, such as 99999999999, shows a failure
					// message and no dialog.
					try {
						// The catch also covers exceptions from the two calls below, so those show
						// the same failure toast.
						int habitId = Integer.valueOf(input);
						AppModel.INSTANCE.getHabitManager().getSharedHabit(habitId);
						// The dialog is shown after the request is issued and is dismissed only by
						// one of the two callbacks.
						AppModel.INSTANCE.getTaskDialogController().showProgressDialog(JoinHabitActivity.this, getString(R.string.join_habit_ing), true);
					} catch (Exception e) {
						ToastUtils.showToast(getApplicationContext(), getString(R.string.join_habit_fail));
					}
				}
			}
		});
		TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
		tb.setLeftButton(R.string.back, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onGetHabitSuccess(UserHabit habit) {
		AppModel.INSTANCE.getTaskDialogController().dismissProgress();
		IntentNavigator.openHabitSetting(this, habit);
		finish();
	}

	@Override
	public void onGetHabitFailure(int errorCode, String message, UserHabit habit) {
		AppModel.INSTANCE.getTaskDialogController().dismissProgress();
		if (errorCode == -2) {//不存在或非正常状态习惯
			ToastUtils.showToast(getApplicationContext(), getString(R.string.join_habit_not_exsit));
		} else if (errorCode == -3) {//该习惯已经加入完毕，直接进入设置列表
			IntentNavigator.openHabitSetting(this, habit);
			finish();
		} else {//加入失败
			ToastUtils.showToast(getApplicationContext(), getString(R.string.join_habit_fail));
		}
	}
}
