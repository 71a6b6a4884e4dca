package com.yy.pomodoro.appmodel;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
 * Base of the model's modules. AppModel builds each module, hands it the application and the
 * IO thread's handler through init(), and init() then runs the module's start hooks in order:
 * onAppInit, initialize, attach.
 */
public abstract class AppModule {

    private Application application;
    private Handler handler;

    public void init(Application app, Handler handler) {
        this.application = app;
        this.handler = handler;
        onAppInit(app, handler);
        initialize(app, handler);
        attach(app, handler);
    }

    /** Start hook: runs once the application is known. */
    public void onAppInit(Application app, Handler handler) {
    }

    /** Start hook: runs after onAppInit. */
    public void initialize(Application app, Handler handler) {
    }

    /** Start hook: runs last. */
    public void attach(Application app, Handler handler) {
    }

    public Context getContext() {
        return application;
    }

    public String getString(int resId, Object... formatArgs) {
        return application.getString(resId, formatArgs);
    }

    /** Runs the task on the module's (IO) thread after what is already queued there. */
    public void post(Runnable task) {
        handler.post(task);
    }

    /** Runs the task off the caller's thread, on the module's thread. */
    public void runAsync(Runnable task) {
        handler.post(task);
    }

    public Application getApplication() {
        return application;
    }

    public Handler getHandler() {
        return handler;
    }
}
