package com.yy.pomodoro.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.appmodel.ApiRequester;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.Result;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Users and plants for the farm, report and ranking tests: the current user's plants go through the app's record
 * store (saved, then uploaded by it); other users' data reach the replacement server through the app's backend client.
 */
public final class Plantings {
    public static final long HOUR = 3600000L;
    public static final long DAY = 24 * HOUR;

    private Plantings() {
    }

    /** The user the app runs as, set the way a login leaves it. */
    public static void login(long uid) {
        AppModel.INSTANCE.getUserSession().setUserId(uid);
        AppModel.INSTANCE.getUserSession().setLoggedIn(true);
        NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginSuccess();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finished focus of the current user, as the plant timer hands it to the record store. */
    public static void plant(long time, String task, int plantType, int success, int fail, int minutes) {
        AppModel.INSTANCE.getRecordManager().saveTaskRecord(time, task, plantType, success, fail, minutes);
    }

    /**
     * Lets the record store send what it still holds (it sends one batch at a time) until the server has it.
     */
    public static void uploaded(final java.util.concurrent.Callable<Boolean> serverHasIt) throws Exception {
        Screens.waitFor(() -> {
            AppModel.INSTANCE.getRecordManager().uploadPendingRecords();
            return serverHasIt.call();
        });
    }

    /** One record as the app uploads it. */
    public static Map<String, Object> record(long time, int plantType, int success) {
        Map<String, Object> r = new HashMap<>();
        r.put("time", time);
        r.put("actionName", "Work");
        r.put("plantType", plantType);
        r.put("success", success);
        r.put("fail", 0);
        r.put("minute", 25 * success);
        return r;
    }

    /** A request another user's app makes, sent through the app's backend client; waits for its answer. */
    public static void send(String method, Object... params) throws Exception {
        final List<Boolean> answers = new ArrayList<>();
        new ApiRequester().request(new ApiRequester.ResultCallback<Data>() {
            @Override
            public void onResult(Result<Data> result) {
                answers.add(result.isSuccess());
            }
        }, new TypeReference<Result<Data>>() {
        }, method, params);
        Screens.waitFor(() -> !answers.isEmpty());
        if (!answers.get(0)) {
            throw new AssertionError(method + " failed");
        }
    }

    /** A private field of a widget (the charts keep their data to themselves). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
