/*
 * Shows a reminder dialog, also over the lock screen, for either a plant reminder (type 0) or a
 * punch-card reminder (type 1, the default). The "msg" extra is a resource id, and if it is
 * missing the activity finishes at once. The right button either punches the template of the last
 * alarm or opens MainActivity; the left button and back only finish. As a PunchTimeListener, the
 * activity also closes itself once no template can be punched.
 */
package com.yy.pomodoro.activity.persistent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;

import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.Persist.PersistModel;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.appmodel.listener.PersistCallbacks;
import com.yy.pomodoro.util.ToastUtils;

import java.util.Map;

public class PunchActivity extends BaseFragmentActivity implements PunchCardDialog.OnBackClickListener, PersistCallbacks.PunchTimeListener {
    private PunchCardDialog punchDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The Wallpaper theme is applied only when the screen is off at creation time.
        if (!pm.isScreenOn()) {
            setTheme(R.style.Wallpaper);
        }

        // 0 表示 plant 提醒，1 表示打卡提醒
        int type = getIntent().getIntExtra("type", 1);

        // For type 0, msg is used directly as a string resource; for type 1 it is passed to
        // PersistModel.getPunchNotifyText.
        int msg = getIntent().getIntExtra("msg", -1);
        if (msg == -1) {
            finish();
        } else {
            final String message;
            if (type == 0) {
                message = getString(msg);
            } else {
                AppModel.INSTANCE.getTemplateModel();
                message = PersistModel.getPunchNotifyText(this, msg);
            }
            punchDialog = new PunchCardDialog(this, type, message,
                    new PunchCardDialog.OnRightButtonClickListener() {
                        @Override
                        public void onRightButtonClick(int type) {
                            if (type == 1) {
                                // Alarm.lastTypeId selects the template of the most recent alarm,
                                // and the result may be null.
                                UserTemplate template = AppModel.INSTANCE.getTemplateModel().getTemplate(Alarm.lastTypeId);
                                Logger.info("on punch card dialog", "tid: " + Alarm.lastTypeId + (template == null));
                                // The acknowledgement is broadcast to PunchTimeListener observers
                                // whether or not the template was found, and before its punch
                                // state is checked.
                                NotificationCenter.INSTANCE.getObserver(PersistCallbacks.PunchTimeListener.class).onPunchTimeAck();
                                if (template != null) {
                                    // Only a template in the CAN_PUNCH state is punched; any other
                                    // state shows the over-time toast instead.
                                    if (template.getPunchState() == UserTemplate.PunchState.CAN_PUNCH) {
                                        template.punch();
                                    } else {
                                        ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.over_punch_time_tips);
                                    }
                                }
                            } else {
                                Logger.info("on plant dialog", message);
                                Intent intent = new Intent(PunchActivity.this,MainActivity.class);
                                // CLEAR_TOP brings an existing MainActivity to the front and
                                // clears the activities above it, and NotificationType 0 marks
                                // this as a plant notification.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("NotificationType", 0);
                                PunchActivity.this.startActivity(intent);
                            }
                            // Both branches end by finishing this activity, so the dialog never
                            // outlives a right-button tap.
                            PunchActivity.this.finish();
                        }
                    });
            punchDialog.setLeftButtonListener(new PunchCardDialog.OnLeftButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    PunchActivity.this.finish();
                }
            });
            punchDialog.setBackListener(this);

            punchDialog.show();

            Display display = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            android.view.WindowManager.LayoutParams params = punchDialog.getWindow().getAttributes();
            // The width is set after show() to 90% of the screen width, so a 1080-pixel display
            // gives 972.
            params.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
            punchDialog.getWindow().setAttributes(params);
        }
    }

    @Override
    public void onPunchTimeAck() {
        // The dialog closes only when no user template is still in the CAN_PUNCH state. The null
        // check covers the path where a missing msg skipped creating the dialog.
        AppModel instance = AppModel.INSTANCE;
        Map<?, UserTemplate> persistTemplates = instance.getTemplateModel().getUserTemplates();
        boolean hasAlive = false;
        for (UserTemplate template : persistTemplates.values()) {
            if (template.getPunchState() == UserTemplate.PunchState.CAN_PUNCH) {
                hasAlive = true;
                break;
            }
        }
        if (!hasAlive && (punchDialog != null)) {
            punchDialog.dismiss();
            finish();
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so its window does not outlive the finished activity.
        if (punchDialog != null) {
            punchDialog.dismiss();
        }
    }
}
