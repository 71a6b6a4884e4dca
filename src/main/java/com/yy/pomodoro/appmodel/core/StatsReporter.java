/*
 * Reports focus session and dialog and share events to HiidoStats, each tagged with the current
 * uid. init sets up HiidoStats with the app channel and a uid provider and installs a
 * HiidoReporter into StatsAgent. setSession must be called before any report or uid lookup, since
 * every call reads the uid from that session at the time it runs. Events come in three forms:
 * plain events, value events for durations, and label events for success or failure.
 */
package com.yy.pomodoro.appmodel.core;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.yy.androidlib.report.HiidoReporter;
import com.yy.androidlib.util.stats.StatsAgent;
import com.yy.hiido.stats.HiidoStats;
import com.yy.hiido.stats.UidProvider;
import com.yy.pomodoro.appmodel.UserSession;
import com.yy.pomodoro.util.AppInfo;

public final class StatsReporter extends AppCoreModule {

    /**
     * Set through setSession after init and read on each report.
     */
    UserSession session;

    @Override
    public final void init(Application app, Handler handler) {
        super.init(app, handler);
        // The install channel is passed to HiidoStats as the "from" source and logged.
        String from = AppInfo.getChannel(app);
        Log.i("pomodoro", "hiido from=" + from);
        HiidoStats.instance().init(app, "YOUR_HIIDO_APP_KEY", "pomodoro", from, new UidProvider() {
            @Override
            public final long getCurrentUid() {
                // Read at call time, so a login or logout changes the uid attached to later
                // events.
                long curUid = session.getUid();
                Log.i("hiido", String.format("-- APP uid = %s --", curUid));
                return curUid;
            }
        });
        StatsAgent.setReporter(new HiidoReporter("pomodoro"));
    }

    public final void setSession(UserSession session) {
        this.session = session;
    }

    /**
     * 多人专注开始
     */
    public final void startMultiFocus() {
        HiidoStats.instance().reportEvent(session.getUid(), "start_multi_focus");
    }

    /**
     * 多人专注时长
     */
    public final void reportMultiFocusTime(int value) {
        // The value is passed unchanged; its unit is set by the caller.
        HiidoStats.instance().reportValueEvent(session.getUid(), "multi_focus_time", value);
    }

    /**
     * 多人专注结果
     */
    public final void reportMultiFocusResult(boolean isSucced) {
        // The boolean becomes the label "success" or "failure".
        HiidoStats.instance().reportLabelEvent(session.getUid(), "multi_focus_result", isSucced ? "success" : "failure");
    }

    /**
     * 单人专注开始
     */
    public final void startSingleFocus() {
        HiidoStats.instance().reportEvent(session.getUid(), "start_single_focus");
    }

    /**
     * 单人专注时长
     */
    public final void reportSingleFocusTime(int value) {
        HiidoStats.instance().reportValueEvent(session.getUid(), "single_focus_time", value);
    }

    /**
     * A button of a dialog (the habit reminder-time confirmation) was pressed.
     */
    public final void recordDialogAction() {
        HiidoStats.instance().reportEvent(session.getUid(), "dialog_action");
    }

    /**
     * A share target of the share dialog was pressed.
     */
    public final void reportClick() {
        HiidoStats.instance().reportEvent(session.getUid(), "share_click");
    }

    /**
     * 单人专注结果
     */
    public final void reportSingleFocusResult(boolean isSucced) {
        // Same success or failure labels as the multi-player result, under the single-player event
        // name.
        HiidoStats.instance().reportLabelEvent(session.getUid(), "single_focus_result", isSucced ? "success" : "failure");
    }
}
