/*
 * Runs the synchronized pomodoro event screen. It reads state and figures from the act manager in
 * AppModel, switches a ViewAnimator between two pages, and hands off to the completion screen once
 * the event is finished. The manager drives the display through the listener callbacks: onProgress
 * for the elapsed timer and encouragement text, onActImageChange for the picture, and
 * onQueryActInfo for the totals. onResume resumes the manager's progress and starts a one-minute
 * heartbeat timer, and onPause pauses progress and cancels that timer, so the two must stay
 * paired.
 */
package com.yy.pomodoro.activity.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.BitmapCache;
import com.yy.pomodoro.util.NotificationHelper;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.listener.ActivityCallbacks;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.act.NewYearActManager.ActState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 同步番茄钟活动
 */
public class NewYearActActivity extends BaseFragmentActivity implements ActivityCallbacks.ActivityQueryListener, ActivityCallbacks.ImageProgressListener {
    /**
     * Child positions in the va_act ViewAnimator: index 1 is shown only for ACT_GOING, and index 0
     * for every other state.
     */
    private final int firstIndex = 0;
    private final int secondIndex = 1;
    private TextView shareView;
    private TextView timerView;
    private ImageView actImage;
    /**
     * Timer and handler are created in onResume and stopped in onPause; the timer thread only
     * posts message 0, and the handler sends the heartbeat on the thread that created it.
     */
    private Timer actTimer;
    private Handler handler;
    private TextView encourageView;
    private TextView statusView;
    //激励文本
    private final int[] encourageMessageIds = new int[] { R.string.act_encourage_message_0, R.string.act_encourage_message_1,
            R.string.act_encourage_message_2, R.string.act_encourage_message_3, R.string.act_encourage_message_4,
            R.string.act_encourage_message_5, R.string.act_encourage_message_6, R.string.act_encourage_message_7,
            R.string.act_encourage_message_8, R.string.act_encourage_message_9, R.string.act_encourage_message_10,
            R.string.act_encourage_message_11, R.string.act_encourage_message_12, R.string.act_encourage_message_13,
            R.string.act_encourage_message_14, R.string.act_encourage_message_15, R.string.act_encourage_message_16,
            R.string.act_encourage_message_17, R.string.act_encourage_message_18, R.string.act_encourage_message_19,
            R.string.act_encourage_message_20, R.string.act_encourage_message_21, R.string.act_encourage_message_22,
            R.string.act_encourage_message_23, R.string.act_encourage_message_24 };
    private TextView accumulateTimeView;
    /**
     * Set when the finish button opens the completion page, and consumed and cleared in onStop.
     */
    private boolean actFinished = false;// 活动结束标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When launched with act_finished true, the screen forwards straight to the completion
        // page and finishes without inflating a layout, so none of the view fields or listeners
        // below are set up.
        if (getIntent() != null && getIntent().getBooleanExtra("act_finished", false)) {
            // 直接跳转到活动结束界面
            startActivity(new Intent(this, NewYearActCompleteActicity.class));
            finish();
        } else {
            setContentView(R.layout.activity_new_year_act);

            shareView = (TextView) findViewById(R.id.tv_share);
            accumulateTimeView = (TextView) findViewById(R.id.tv_accumulate_time);
            timerView = (TextView) findViewById(R.id.tv_timer);
            encourageView = (TextView) findViewById(R.id.tv_encourage_message);
            statusView = (TextView) findViewById(R.id.tv_global_act_status);
            actImage = (ImageView) findViewById(R.id.view_act);
            Typeface typeface = TypefaceCache.getTypeface(this, "fonts/Helvetica-LT-25-Ultra-Light.ttf");
            timerView.setTypeface(typeface);
            findViewById(R.id.tv_back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            shareView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share text is the act_share_text format filled with the manager's ambassador
                    // count; the completion page builds the same text.
                    String text = getString(R.string.act_share_text, AppModel.INSTANCE.getActManager().getAmbassadorNum());
                    AppModel.INSTANCE.getActManager().share(NewYearActActivity.this, text);
                }
            });
            // Picks the starting page from the manager's current state before any click happens.
            updateActViewState();
            findViewById(R.id.btn_begin).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share is hidden once the event starts, matching onResume, which shows it
                    // only in ACT_INIT; updateActViewState runs after startAct so the page
                    // reflects whatever state startAct leaves.
                    shareView.setVisibility(View.GONE);
                    AppModel.INSTANCE.getActManager().startAct();
                    updateActViewState();
                }
            });
            findViewById(R.id.btn_finish).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This screen is not finished here, and actFinished makes onStop reset the
                    // timer text once the completion page covers it; onResume's finished branch
                    // never rewrites the timer, so without that reset the old elapsed time would
                    // remain.
                    AppModel.INSTANCE.getActManager().finishAct();
                    Intent intent = new Intent(NewYearActActivity.this, NewYearActCompleteActicity.class);
                    startActivity(intent);
                    actFinished = true;
                    AppModel.INSTANCE.getActManager().refreshActNotification();
                }
            });
            accumulateTimeView.setText(getString(R.string.accumulate_accompany_time, AppModel.INSTANCE.getActManager().getAccumulateTime()));
            statusView.setText(AppModel.INSTANCE.getActManager().getGlobalActStatus());
            // onQueryActInfo refreshes the same two texts set just above when the query succeeds.
            AppModel.INSTANCE.getActManager().queryActInfo();
            AppModel.INSTANCE.getActManager().refreshActNotification();
            AppModel.INSTANCE.getActManager().onActPageCreated();
            ShareManager.registerWxApp();
        }

    }

    @Override
    public void onQueryActInfo(boolean success) {
        // On failure the texts set in onCreate are left as they are.
        if (success) {
            statusView.setText(AppModel.INSTANCE.getActManager().getGlobalActStatus());
            accumulateTimeView.setText(getString(R.string.accumulate_accompany_time, AppModel.INSTANCE.getActManager().getAccumulateTime()));
        }
    }

    private void updateActViewState() {
        ActState actState = AppModel.INSTANCE.getActManager().getActState();
        // ACT_INIT and ACT_FINISH both fall to the first child.
        int current = actState.equals(ActState.ACT_GOING) ? secondIndex : firstIndex;
        ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.va_act);
        viewAnimator.setDisplayedChild(current);
    }

    @Override
    public void onProgress(long elapsed) {
        timerView.setText(formatElapsed(elapsed));
        // The cast binds to elapsed before the division, so this is whole minutes modulo the 25
        // messages: for example 3725 seconds gives 62 minutes and index 12, and the cycle restarts
        // every 25 minutes.
        int messageIndex = (int) elapsed / 60 % encourageMessageIds.length;// 每一分钟更换一次激励文本
        encourageView.setText(encourageMessageIds[messageIndex]);
        accumulateTimeView.setText(getString(R.string.accumulate_accompany_time, AppModel.INSTANCE.getActManager().getAccumulateTime()));
    }

    @Override
    public void onActImageChange(int index) {
        Bitmap bitmap = BitmapCache.getInstance(this).getBitmap(index);
        actImage.setImageBitmap(bitmap);
    }

    /**
     * Formats a count of seconds as HH:MM:SS, padding each part to two digits; hours are not
     * capped, so 100 hours or more print with three digits. Example: 3725 gives second 5 and
     * minute 62, then hour 1 and minute 2, so "01:02:05".
     */
    private static String formatElapsed(long elapsed) {
        int second = (int) (elapsed % 60);
        int minute = (int) (elapsed / 60);
        int hour = minute / 60;
        minute = minute % 60;
        StringBuilder stringBuilder = new StringBuilder();
        if (hour < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(hour);
        stringBuilder.append(":");
        if (minute < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(minute);
        stringBuilder.append(':');
        if (second < 10) {
            stringBuilder.append('0');
        }
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only true after the finish button; an ordinary stop while the event runs keeps the
        // displayed time.
        if (actFinished) {
            // 活动结束后重置
            timerView.setText("00:00:00");
            actFinished = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances resumeProgress and the new Timer in onResume; a cancelled java.util.Timer
        // cannot be scheduled again, which is why onResume always builds a fresh one.
        AppModel.INSTANCE.getActManager().pauseProgress();
        if (actTimer != null) {
            actTimer.cancel();
        }
        if (handler != null) {
            // Drops any heartbeat message the timer has queued but the handler has not yet
            // handled.
            handler.removeMessages(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActState actState = AppModel.INSTANCE.getActManager().getActState();
        if (actState.equals(ActState.ACT_INIT)) {
            // 活动初始化
            timerView.setText("00:00:00");
            shareView.setVisibility(View.VISIBLE);
        } else if (actState.equals(ActState.ACT_GOING)) {
            // 活动进行中
            timerView.setText(formatElapsed(AppModel.INSTANCE.getActManager().getElapsedTime()));
            shareView.setVisibility(View.GONE);
        } else if (actState.equals(ActState.ACT_FINISH)) {
            // 活动结束
            Intent intent = new Intent(this, NewYearActCompleteActicity.class);
            // Returning here skips the image, the progress resume and the heartbeat timer, while
            // this screen itself stays open under the completion page.
            startActivity(intent);
            // Clears the notification with punchNotificationId once the event is over.
            NotificationHelper.cancelNotification(getApplicationContext(), NotificationHelper.punchNotificationId);
            return;
        }
        updateActViewState();
        // Reloads the image the manager currently reports, using the same BitmapCache lookup as
        // onActImageChange.
        Bitmap bitmap = BitmapCache.getInstance(this).getBitmap(AppModel.INSTANCE.getActManager().getActImageResId());
        actImage.setImageBitmap(bitmap);
        AppModel.INSTANCE.getActManager().resumeProgress();
        AppModel.INSTANCE.getActManager().sendActHeartbeat();
        // 启用定时器
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AppModel.INSTANCE.getActManager().sendActHeartbeat();
            }
        };
        actTimer = new Timer();
        // 每分钟通知一次
        int communicateTime = 1000 * 60;
        // A zero initial delay means one heartbeat is queued right away, in addition to the direct
        // call above, and then one every 60,000 ms while the screen stays resumed.
        actTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, communicateTime);
    }

    /**
     * Acknowledgement and upload results change nothing on this screen.
     */
    @Override
    public void onQueryActAck(boolean success) {

    }

    @Override
    public void onUploadMyActTime(boolean success) {

    }
}
