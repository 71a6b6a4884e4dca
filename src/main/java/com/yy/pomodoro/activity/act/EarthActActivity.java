/*
 * Shows a countdown to a fixed one-hour time window and, once its start has passed, lets the user
 * launch a task from this screen. onResume starts refreshCountdown, which re-posts itself through
 * the shared Handler every second while the start still lies ahead. onPause removes the pending
 * callback, so the loop stops while the screen is hidden. Each refresh sets the canStart flag that
 * gates the start button, and onBackPressed either closes the tip panel or returns to
 * MainActivity.
 */
package com.yy.pomodoro.activity.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.ToastUtils;

import java.util.Calendar;
import java.util.Date;

public class EarthActActivity extends BaseFragmentActivity
{
    private TextView upcomingTipView;
    private TextView startButton;
    private View wxTipView;
    private Handler handler = new Handler();
    private Date startTime;
    private Date endTime;
    private boolean canStart;
    /**
     * Posted to handler; each run recomputes the countdown and, while the start still lies ahead,
     * schedules the next run one second later.
     */
    Runnable countdownTask = new Runnable()
    {
        @Override
        public void run()
        {
            refreshCountdown();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earth_act);
        
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based; both instants are built in the device's default time
        // zone, one hour apart.
        calendar.set(2015, 2, 28, 20, 30, 0);
        startTime = calendar.getTime();
        calendar.set(2015, 2, 28, 21, 30, 0);
        endTime = calendar.getTime();
        
        startButton = (TextView) findViewById(R.id.tv_start);
        upcomingTipView = (TextView) findViewById(R.id.tv_upcoming_tip);
        wxTipView = findViewById(R.id.rl_wx_tip);
        
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        findViewById(R.id.rl_start).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks before the start time do nothing. A new task is refused while another
                // task is running or a multiplayer session is ongoing.
                if (canStart)
                {
                    if (AppModel.INSTANCE.getTaskManager().isRunning())
                    {
                        ToastUtils.showToastById(getApplicationContext(), R.string.earth_act_warn_task);
                    }
                    else if (AppModel.INSTANCE.getMultiPlayerManager().isOngoing())
                    {
                        ToastUtils.showToastById(getApplicationContext(), R.string.earth_act_warn_multi_task);
                    }
                    else
                    {
                        AppModel.INSTANCE.getTaskManager().createTask(getString(R.string.plant_type_other), 60, AppModel.INSTANCE.getTaskManager().getPlantType());
                        // If the tip panel is visible at this moment, onBackPressed only hides it;
                        // otherwise it navigates to MainActivity.
                        onBackPressed();
                    }
                }
            }
        });
        
        // hide wx tip
        findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                wxTipView.setVisibility(View.GONE);
            }
        });
        
        // show wx tip
        findViewById(R.id.tv_care_wx).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                wxTipView.setVisibility(View.VISIBLE);
            }
        });
    }
    
    private void refreshCountdown()
    {
        Date now = new Date();
        // Splits the remaining milliseconds into days, hours, minutes and seconds, subtracting
        // each larger unit first; e.g. 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
        if (now.compareTo(startTime) < 0)
        {
            long remainDays = (startTime.getTime() - now.getTime()) / 86400000L;
            long remainHours = (startTime.getTime() - now.getTime() - remainDays * 1000 * 60 * 60 * 24) / 3600000L;
            long remainMinutes = (startTime.getTime() - now.getTime() - remainDays * 1000 * 60 * 60 * 24 - remainHours * 1000 * 60 * 60) / 60000L;
            long remainSeconds = (startTime.getTime() - now.getTime() - remainDays * 1000 * 60 * 60 * 24 - remainHours * 1000 * 60 * 60 - remainMinutes * 1000 * 60) / 1000L;
            upcomingTipView.setText(String.format(getString(R.string.earth_act_upcoming_tip),
                    String.valueOf(remainDays), String.valueOf(remainHours), String.valueOf(remainMinutes), String.valueOf(remainSeconds)));
            
            startButton.setText(R.string.upcoming_earth_act);
            // Re-arms the one-second loop; onPause removes it, and onResume restarts it by calling
            // this method again.
            handler.postDelayed(countdownTask, 1000);
            
            startButton.setEnabled(false);
            canStart = false;
        }
        else
        {
            // Once the start is reached, the countdown text is hidden and pending runs are
            // cancelled, so the loop ends here.
            upcomingTipView.setVisibility(View.GONE);
            startButton.setText(R.string.start_earth_act);
            startButton.setEnabled(true);
            handler.removeCallbacks(countdownTask);
            
            canStart = true;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshCountdown();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the countdown loop so it does not run while the activity is not in the foreground.
        handler.removeCallbacks(countdownTask);
    }
    
    @Override
    public void onBackPressed()
    {
        // Back first dismisses the tip panel. This method never calls super, so the activity is
        // not finished directly.
        if (wxTipView.getVisibility() == View.VISIBLE)
        {
            wxTipView.setVisibility(View.GONE);
        }
        else
        {
            // 跳转主页
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP closes activities above an existing MainActivity in the task, so this
            // screen leaves the back stack when MainActivity is beneath it; the extras pass false
            // and 0 under the notification keys.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("LAUNCH_FROM_NOTIFICATION", false);
            intent.putExtra("NotificationType", 0);
            startActivity(intent);
        }
    }
}
