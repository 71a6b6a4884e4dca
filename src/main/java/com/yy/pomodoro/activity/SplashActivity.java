/*
 * Shows a channel-specific splash image for 1500 ms before opening GuideActivity; for channels
 * without an image of their own, the guide opens at once. If the splash starts in a task that
 * already holds other activities, it finishes straight away and starts nothing. The delayed start
 * is a Runnable posted on a Handler and guarded by guideStartPending. onStop removes the post and
 * onStart posts it again while the flag is still set, so the guide never opens while the splash is
 * stopped, and the full delay starts over when it returns.
 */
package com.yy.pomodoro.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.file.ChannelUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.AppInfo;
import com.yy.pomodoro.util.EmptyCheck;

import java.util.List;

public class SplashActivity extends Activity {
    private final Handler handler = new Handler();
    /**
     * Clears the flag first, so a later onStart does not post again once the guide has been
     * started.
     */
    private final Runnable guideStart = new Runnable() {
        @Override
        public void run() {
            guideStartPending = false;
            startGuideActivity();
        }
    };
    private boolean guideStartPending;

    @Override
    protected void onStart() {
        super.onStart();
        if (guideStartPending) {
            scheduleGuideStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The callback is removed but guideStartPending stays set, which is what lets onStart post
        // it again.
        handler.removeCallbacks(guideStart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView splash = (ImageView)findViewById(R.id.iv_splash);
        boolean isNotCurrentActivity = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the top task is asked for. More than one activity in it means the splash sits above
        // an existing screen, and finishing returns to that screen instead of running the start-up
        // flow again.
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        if(!EmptyCheck.isEmpty(taskInfo)){
            ActivityManager.RunningTaskInfo runningTaskInfo = taskInfo.get(0);
            if(runningTaskInfo.numActivities > 1){
                isNotCurrentActivity = true;
                LogUtil.debug(this, "not current activity");
            }
        }

        if(isNotCurrentActivity) {
            this.finish();
        } else {
            String channel = AppInfo.getChannel(this);
            if(ChannelUtil.matches(channel, "91")) {
                splash.setImageResource(R.drawable.bg_splash_91);
                scheduleGuideStart();
            } else if(ChannelUtil.matches(channel, "anzhuo")) {
                splash.setImageResource(R.drawable.bg_splash_anzhuo);
                scheduleGuideStart();
            } else if(ChannelUtil.matches(channel, "baidu")) {
                splash.setImageResource(R.drawable.bg_splash_baidu);
                scheduleGuideStart();
            } else if(ChannelUtil.matches(channel, "hw")) {
                splash.setImageResource(R.drawable.bg_splash_hw);
                scheduleGuideStart();
            } else if(ChannelUtil.matches(channel, "lianxiang")) {
                splash.setImageResource(R.drawable.bg_splash_lianxiang);
                scheduleGuideStart();
            } else if(ChannelUtil.matches(channel, "pp")) {
                splash.setImageResource(R.drawable.bg_splash_pp);
                scheduleGuideStart();
            } else if(ChannelUtil.matches(channel, "360")) {
                splash.setImageResource(R.drawable.bg_splash_360);
                scheduleGuideStart();
            } else {
                // No dedicated image for this channel, so the delay is skipped.
                startGuideActivity();
            }
        }
    }

    private void startGuideActivity(){
        Intent intent = new Intent(this, GuideActivity.class);
        intent.putExtra("guide_user", false);
        // With CLEAR_TOP and SINGLE_TOP, a GuideActivity already in the task is reused and
        // anything above it is dropped, instead of stacking a second copy. finish then takes the
        // splash off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.finish();
    }
    private void scheduleGuideStart() {
        guideStartPending = true;
        // Removing first keeps at most one post pending, so a repeated call restarts the 1500 ms
        // wait instead of queueing two starts.
        handler.removeCallbacks(guideStart);
        handler.postDelayed(guideStart, 1500);
    }
}
