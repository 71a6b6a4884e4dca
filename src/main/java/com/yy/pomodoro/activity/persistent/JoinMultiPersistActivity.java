/*
 * Joins a shared multi-user habit by the id typed into a digit field, in two network steps. When
 * input completes and a network is available, the id is saved and the shared template is fetched.
 * onGetShareTemplate stores the fetched template and only then asks to join, so
 * onJoinShareTemplate can rely on that stored template. On a successful join the template is
 * marked multi with state 1, records are back-filled for times already past, the template is
 * saved, the next alarm is scheduled, and UserTemplateActivity opens in mode 1 before this screen
 * finishes.
 */
package com.yy.pomodoro.activity.persistent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.PersistRecord;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.appmodel.listener.ShareTemplateCallbacks.GetShareTemplateListener;
import com.yy.pomodoro.appmodel.listener.ShareTemplateCallbacks.JoinShareTemplateListener;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.DigitEditText;
import com.yy.pomodoro.widget.DigitEditText.InputCompleteListener;
import com.yy.pomodoro.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class JoinMultiPersistActivity extends BaseFragmentActivity implements GetShareTemplateListener,
		JoinShareTemplateListener {

	/**
	 * Id from the last completed input, kept for the join call that follows a successful fetch.
	 */
	private String joinId;
	
	/**
	 * Set by onGetShareTemplate and read in onJoinShareTemplate, which follows the join request
	 * that onGetShareTemplate sends.
	 */
	private UserTemplate template;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_multi_persist);

		((DigitEditText) findViewById(R.id.dtv_join_id)).requestFocus();
		((DigitEditText) findViewById(R.id.dtv_join_id)).setInputListener(new InputCompleteListener() {

			@Override
			public void inputComplete(String joinId) {
				// A network type of -1 is treated as no connection: a toast is shown and no
				// request is sent.
				if (NetworkUtils.getNetworkType(JoinMultiPersistActivity.this) == -1) {
					ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.no_network_tip);
					return;
				}
				JoinMultiPersistActivity.this.joinId = joinId;
				AppModel.INSTANCE.getTemplateModel().getShareTemplate(joinId);
				// The progress dialog stays up until onGetShareTemplate dismisses it.
				AppModel.INSTANCE.getTaskDialogController().showProgressDialog(JoinMultiPersistActivity.this, getString(R.string.join_multi_persist_ing),
						true);
			}
		});

		((TitleBar) findViewById(R.id.tb_title)).setLeftButton(R.string.back, 0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onJoinShareTemplate(boolean success, int errorCode) {
		AppModel.INSTANCE.getTaskDialogController().dismissProgress();
		if (success) {
			template.multi = true;
			template.state = 1;
			// 为十分钟前已过去的时间生成记录
			List<PersistRecord> records = new ArrayList<PersistRecord>();
			// Example: at 10:00 with times 08:00, 09:55 and 11:00, the cutoff is 09:50, so 08:00
			// gets a record and the loop stops at 09:55, leaving that time and every later one
			// unrecorded.
			for (String time : template.time) {
				long millis = DateUtils.parseTimeOfDay(time);
				if (millis >= System.currentTimeMillis() - 600000L) {
					break;
				}
				records.add(new PersistRecord(millis, template.tid, -1));
			}
			// Records are added before the template is saved, and the alarm is scheduled after
			// both.
			AppModel.INSTANCE.getTemplateModel().addPersistRecords(records);
			AppModel.INSTANCE.getTemplateModel().addUserTemplate(template);
			
			ToastUtils.showToast(getApplicationContext(), getString(R.string.join_multi_persist_success));
			
			// 创建新的闹钟
	        Alarm.scheduleNextAlarm();
	        
	        Intent intent = new Intent(this, UserTemplateActivity.class);
			intent.putExtra("userTemplate", template);
			intent.putExtra("ModeType", 1);
			startActivity(intent);
			// Finishing removes this screen, so going back from the opened template does not
			// return here.
			finish();
			return;
		}

		// 发生异常
		if (errorCode == -2) {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.join_multi_persist_not_exsit));
		} else {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.join_multi_persist_fail));
		}
	}

	@Override
	public void onGetShareTemplate(boolean success, UserTemplate template) {
		// The dialog is dismissed here, and the join request that follows shows no new progress
		// dialog.
		AppModel.INSTANCE.getTaskDialogController().dismissProgress();
		if (success) {
			this.template = template;
			// 真正加入多习惯
			AppModel.INSTANCE.getTemplateModel().joinShareTemplate(joinId);
		} else {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.join_multi_persist_not_exsit));
		}
	}
}
