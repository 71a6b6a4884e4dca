/*
 * Runs one user's New-Year planting act as a three-state machine (ACT_INIT, then ACT_GOING, then
 * ACT_FINISH, then back to ACT_INIT) whose state, start time and second totals are saved to
 * preferences on every change and reloaded in init. While the act goes, a main-looper runnable
 * ticks once a second and pushes the elapsed seconds and picture changes to the page observers.
 * Calls to the event server share one request helper that sends uid and guid, refreshes the cached
 * ambassador, online and total figures, and posts the outcome back to the main looper for the
 * query observers.
 */
package com.yy.pomodoro.appmodel.act;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.mime.HttpClient;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.act.NewYearActActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.AppModule;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.listener.ActivityCallbacks;
import com.yy.pomodoro.util.AppInfo;
import com.yy.pomodoro.util.NotificationHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The New-Year planting event: the user starts an act, plants along with everyone while the act page is open, and
 * finishes it. Keeps the act's state, start time and the user's accumulated time in preferences, ticks the elapsed time
 * and the growing act picture to the page (ActivityCallbacks.ImageProgressListener), reports presence (heartbeat) and
 * the finished time to the event server, and reads the global state (ambassadors, people planting now, total time)
 * from it (ActivityCallbacks.ActivityQueryListener).
 */
public final class NewYearActManager extends AppModule {

    public enum ActState {
        ACT_INIT, ACT_GOING, ACT_FINISH
    }

    /**
     * Each request URL is this base followed by a method name ("upload", "info", "heartbeat") or
     * "share.html".
     */
    private static final String BASE_URL = "http://activity.service.example/zx/newyear/";
    private static final String PREFS = "new_year_act";
    /** The picture grows one stage per this many seconds of the act. */
    private static final int IMAGE_STAGE_SECONDS = 10 * 60;
    /**
     * Indexed by elapsed seconds divided by IMAGE_STAGE_SECONDS and clamped to the last entry, so
     * adding a drawable here adds one more stage.
     */
    private static final int[] ACT_IMAGES = {R.drawable.new_year_act_0, R.drawable.new_year_act_1,
            R.drawable.new_year_act_2, R.drawable.new_year_act_3};

    /**
     * Bound to the main looper, so the ticks and every Answer callback run on the main thread.
     */
    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
            // Reposts itself, so the tick goes on until pauseProgress removes it.
            tickHandler.postDelayed(this, 1000);
        }
    };

    private ActState actState = ActState.ACT_INIT;
    private long startTime;
    /** Seconds of the finished acts of this user. */
    private long accumulateTime;
    /** Seconds of the act last finished. */
    private long lastActTime;
    /**
     * Saved and sent by the server; the next three fields are only cached from the latest server
     * answer and are not saved.
     */
    private int ambassadorNum;
    private int onlineNum;
    private long globalMinutes;
    /**
     * Starts at -1, a value no drawable id matches, so the first tick always reports a picture.
     */
    private int imageResId = -1;
    private boolean completePageOpen;

    @Override
    public void init(android.app.Application app, Handler handler) {
        super.init(app, handler);
        SharedPreferences prefs = prefs();
        // The state is stored by its ordinal, so reordering ActState would change what stored
        // values mean; a missing key gives 0, ACT_INIT.
        actState = ActState.values()[prefs.getInt("state", 0)];
        startTime = prefs.getLong("start", 0);
        accumulateTime = prefs.getLong("accumulate", 0);
        lastActTime = prefs.getLong("last", 0);
        ambassadorNum = prefs.getInt("ambassador", 0);
    }

    public ActState getActState() {
        return actState;
    }

    /**
     * Any earlier start time is overwritten, even if an act is already going.
     */
    public void startAct() {
        actState = ActState.ACT_GOING;
        startTime = System.currentTimeMillis();
        save();
        resumeProgress();
        // Runs after the state is ACT_GOING, since sendActHeartbeat returns without a request in
        // any other state.
        sendActHeartbeat();
    }

    /** Ends the act, adds its time to the user's total and reports it (onUploadMyActTime). */
    public void finishAct() {
        if (actState != ActState.ACT_GOING) {
            return;
        }
        // The elapsed time must be read before the state leaves ACT_GOING, because getElapsedTime
        // returns 0 in any other state.
        pauseProgress();
        lastActTime = getElapsedTime();
        accumulateTime += lastActTime;
        actState = ActState.ACT_FINISH;
        // Saved before the upload, so the local total is kept whether or not the server takes it.
        save();
        request("upload", lastActTime, new Answer() {
            @Override
            public void onAnswer(boolean success) {
                NotificationCenter.INSTANCE.getObserver(ActivityCallbacks.ActivityQueryListener.class)
                        .onUploadMyActTime(success);
            }
        });
    }

    /** Seconds since the act started; 0 when none is going. */
    public long getElapsedTime() {
        // The max keeps the result at 0 if the clock now reads earlier than startTime; a start 90
        // s ago gives 90.
        return actState == ActState.ACT_GOING ? Math.max(0, (System.currentTimeMillis() - startTime) / 1000) : 0;
    }

    /** Minutes the user planted in the event, the going act included. */
    public long getAccumulateTime() {
        // Adds seconds and only then divides, e.g. 1500 saved plus 330 going gives 1830 / 60 = 30
        // minutes.
        return (accumulateTime + getElapsedTime()) / 60;
    }

    public int getAmbassadorNum() {
        return ambassadorNum;
    }

    public String getGlobalActStatus() {
        return getString(R.string.act_global_status, onlineNum, globalMinutes);
    }

    public String getCurrentTimeDes() {
        // Whole minutes of the act last finished: 125 seconds shows as 2.
        return getString(R.string.act_current_time_des, lastActTime / 60);
    }

    /** The drawable of the act picture for the time planted so far. */
    public int getActImageResId() {
        // Uses the live time while going and the last act's length otherwise; 1500 s gives 1500 /
        // 600 = 2, the third picture, and from 1800 s on it stays at the last one.
        long seconds = actState == ActState.ACT_GOING ? getElapsedTime() : lastActTime;
        return ACT_IMAGES[(int) Math.min(ACT_IMAGES.length - 1, seconds / IMAGE_STAGE_SECONDS)];
    }

    public void pauseProgress() {
        tickHandler.removeCallbacks(tick);
    }

    public void resumeProgress() {
        // Removing first keeps a second resume from starting a second tick chain.
        tickHandler.removeCallbacks(tick);
        if (actState == ActState.ACT_GOING) {
            tickHandler.post(tick);
        }
    }

    private void onTick() {
        long elapsed = getElapsedTime();
        ActivityCallbacks.ImageProgressListener observer =
                NotificationCenter.INSTANCE.getObserver(ActivityCallbacks.ImageProgressListener.class);
        observer.onProgress(elapsed);
        int resId = getActImageResId();
        if (resId != imageResId) {
            imageResId = resId;
            observer.onActImageChange(resId);
        }
    }

    /** Asks the server for the global state (onQueryActInfo). */
    public void queryActInfo() {
        request("info", -1, new Answer() {
            @Override
            public void onAnswer(boolean success) {
                NotificationCenter.INSTANCE.getObserver(ActivityCallbacks.ActivityQueryListener.class)
                        .onQueryActInfo(success);
            }
        });
    }

    /** Tells the server that the user is planting with everyone now. */
    public void sendActHeartbeat() {
        if (actState != ActState.ACT_GOING) {
            return;
        }
        request("heartbeat", -1, null);
    }

    /** An ongoing notification while the act goes; none otherwise. */
    public void refreshActNotification() {
        Context context = getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is dropped whenever no act is going, so calling this after any state
        // change keeps it in line with the state.
        if (actState != ActState.ACT_GOING) {
            nm.cancel(NotificationHelper.punchNotificationId);
            return;
        }
        Intent intent = new Intent(context, NewYearActActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotificationHelper.punchNotificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.default_notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.act_going_notice))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        nm.notify(NotificationHelper.punchNotificationId, notification);
    }

    /** Shares the event page with the text through WeChat moments. */
    public void share(Activity activity, String text) {
        ShareManager.registerWxApp();
        // Share target 5 is the same number ShareManager registers for WeChat, which is why
        // registerWxApp runs first.
        ShareInfo info = new ShareInfo(5, activity.getString(R.string.share_title), text, ShareManager.shareImageUrl);
        info.targetUrl = BASE_URL + "share.html";
        info.displayMode = 1;
        // The outcome is only logged; no observer is told of it.
        ShareSdk.INSTANCE.share(activity, info, new AuthListener() {
            @Override
            public void onCompleteSuc(TokenInfo token, UserInfo userInfo, String openId) {
                LogUtil.info(NewYearActManager.this, "act shared");
            }

            @Override
            public void onFail(int errorCode) {
                LogUtil.info(NewYearActManager.this, "act share failed: %d", errorCode);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public boolean isGetCode() {
                return false;
            }
        });
    }

    /** The act pages were opened: the notification that led there is done with. */
    public void onActPageCreated() {
        NotificationHelper.cancelNotification(getContext(), NotificationHelper.channelNotificationId);
    }

    public void onCompletePageOpened() {
        completePageOpen = true;
    }

    /** Leaving the completion page ends the finished act, so the user may start another. */
    public void onCompletePageClosed() {
        completePageOpen = false;
        // Only a finished act is reset; leaving the page while in another state changes nothing.
        if (actState == ActState.ACT_FINISH) {
            actState = ActState.ACT_INIT;
            save();
        }
    }

    private interface Answer {
        void onAnswer(boolean success);
    }

    /**
     * Sends uid, guid and, when seconds is 0 or more, the seconds, all as one URL-encoded JSON
     * query parameter; -1 leaves the seconds out.
     */
    private void request(String method, long seconds, final Answer answer) {
        String url;
        try {
            JSONObject data = new JSONObject();
            data.put("uid", AppModel.INSTANCE.getUserSession().getUid());
            data.put("guid", AppInfo.getGuid(getContext()));
            if (seconds >= 0) {
                data.put("seconds", seconds);
            }
            url = BASE_URL + method + "?data=" + URLEncoder.encode(data.toString(), "UTF-8");
        } catch (Exception e) {
            LogUtil.error(this, "act request %s: %s", method, e);
            // If the data can't be built, no request is sent and the answer is never called.
            return;
        }
        HttpClient.get(url, new HttpClient.ResultListener() {
            @Override
            public void onResult(String requestUrl, boolean success, int code, final String result) {
                boolean ok = false;
                if (success) {
                    try {
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        // Success needs both a transport success and a code of 1 inside the
                        // answer's data object; a parse error leaves it false.
                        ok = data.optInt("code") == 1;
                        if (ok) {
                            // Only a positive count overwrites the saved ambassador number, so an
                            // answer without one keeps the old value.
                            if (data.optInt("ambassadorNum") > 0) {
                                ambassadorNum = data.optInt("ambassadorNum");
                                save();
                            }
                            onlineNum = data.optInt("onlineNum");
                            globalMinutes = data.optLong("totalMinutes");
                        }
                    } catch (Exception e) {
                        LogUtil.error(NewYearActManager.this, "act %s answer: %s", requestUrl, e);
                    }
                }
                final boolean done = ok;
                if (answer != null) {
                    // The answer is posted to the main looper instead of being called where the
                    // HTTP result arrives.
                    tickHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onAnswer(done);
                        }
                    });
                }
            }
        });
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void save() {
        // Writes every saved field at once, so each state change also saves the current times and
        // ambassador count.
        prefs().edit().putInt("state", actState.ordinal()).putLong("start", startTime)
                .putLong("accumulate", accumulateTime).putLong("last", lastActTime)
                .putInt("ambassador", ambassadorNum).commit();
    }
}
