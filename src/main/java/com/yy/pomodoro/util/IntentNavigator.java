/*
 * Static helpers that build explicit Intents for the app's screens, passing each screen its text
 * or objects as extras. openOutsideWebView decides whether a link clicked in a web page leaves the
 * page. Methods that take a Context or use AppModel's context add FLAG_ACTIVITY_NEW_TASK, and
 * those taking an Activity start the screen in the caller's task.
 */
package com.yy.pomodoro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.activity.CommonChannelActActivity;
import com.yy.pomodoro.activity.global.PlantSuccessDialogActivity;
import com.yy.pomodoro.activity.global.SystemPromptActivity;
import com.yy.pomodoro.activity.habit.HabitCreateOrSettingActivity;
import com.yy.pomodoro.activity.schedule.ScheduleActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.wxapi.WXEntryActivity;

/**
 * Intent调用导航器，导航到各种Activity
 */
public final class IntentNavigator {

    /**
     * 打开微信入口页
     */
    public static void openWxEntry(Context context){
        Intent intent = new Intent(context, WXEntryActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, and callers may pass such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳到H5活动页面
     */
    public static void openChannelAct(Context context,String url,String title){
        Intent intent = new Intent(context, CommonChannelActActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * 显示系统提示
     */
    public static void showSystemPrompt(String msg){
        // The application-wide context is used, so callers need no Activity, and the flag added
        // below is required.
        Context context = AppModel.INSTANCE.getContext();
        Intent sysPrompt = new Intent(context, SystemPromptActivity.class);
        sysPrompt.putExtra("msgId", 0);
        sysPrompt.putExtra("msg", msg);
        sysPrompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sysPrompt);
    }

    /**
     * 提示种植成功
     */
    public static void showPlantSuccessDialog(String msg){
        Context context = AppModel.INSTANCE.getContext();
        Intent plantSuccess = new Intent(context, PlantSuccessDialogActivity.class);
        plantSuccess.putExtra("msg", msg);
        plantSuccess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(plantSuccess);
    }

    public static void openHabitSetting(Activity activity, UserHabit userHabit){
        Intent habitSetting = new Intent(activity, HabitCreateOrSettingActivity.class);
        // The habit is passed whole as an extra, so UserHabit must be Serializable or Parcelable.
        habitSetting.putExtra("UserHabit", userHabit);
        activity.startActivity(habitSetting);
    }
    public static void openSchedule(Activity activity){
        Intent intent = new Intent(activity, ScheduleActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A web page's link that is not http or https (tel:, mailto:, an app's scheme), or a web address
     * on another host than pageUrl (the page the screen was opened with), goes to the app that
     * handles it; returns false for a web address on pageUrl's host (any host if pageUrl is null),
     * which the page loads itself.
     */
    public static boolean openOutsideWebView(Activity activity, String url, String pageUrl) {
        Uri uri = Uri.parse(url);
        // Schemes and hosts compare ignoring case; when pageUrl is given, a web link with no host
        // fails the host test and is sent out too.
        if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && (pageUrl == null
                        || uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(pageUrl).getHost()))) {
            return false;
        }
        // The result is true even when no app can open the link; that case is only logged.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.error(IntentNavigator.class, "no activity for url", e);
        }
        return true;
    }

}
