/*
 * Runs a login as a chain of LoginTask steps on a background executor. Each run starts with a
 * CheckTask. Each task's execute returns the next task until a Result-type task has run or the run
 * is cancelled. currentTask is shared between caller threads and the worker thread. Every run has
 * its own AtomicBoolean flag, so cancel can stop an older run without affecting the next one.
 * Network callbacks wake tasks that are waiting for connectivity.
 */
package com.duowan.mobile.login;

import android.util.Log;

import com.duowan.mobile.connection.DataChannel;
import com.duowan.mobile.login.policy.LoginPolicy;
import com.duowan.mobile.login.task.CheckTask;
import com.duowan.mobile.login.task.DoLoginTask;
import com.duowan.mobile.login.task.LoginTask;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.utils.ExecutorHelper;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkMonitor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class LoginManager implements NetworkMonitor.NetworkListener {
    private final ExecutorService executor = ExecutorHelper.newTrackedExecutor();

    /**
     * The task now being executed, or the last one executed; null after reset.
     */
    private final AtomicReference<LoginTask> currentTask = new AtomicReference<LoginTask>();

    /**
     * Holds the flag of the latest run. A flag is true while its run should keep looping, and
     * cancel clears it and removes it from here.
     */
    private final AtomicReference<AtomicBoolean> cancelFlag = new AtomicReference<AtomicBoolean>();

    private final PolicyProvider controller;

    private final DataChannel connection;

    public LoginManager(PolicyProvider controller, DataChannel connection) {
        this.controller = controller;
        this.connection = connection;
    }

    public final void login(LoginRequest lr) {
        Logger.debug(
                "login",
                "login begin, lr.type = %s, username = %s",
                lr.getType(), lr.getUsername());
        Logger.debug("login", "login traces, " + Logger.getTrace());

        if (controller == null) {
            Logger.debug("login", "mHelper is null, break login");
            return;
        }
        LoginPolicy policy = controller.getPolicyByRequest(lr);
        Log.i("jdoe", "login, lr.type = " + lr.getType()
                + ", username = " + lr.getUsername() + ", policy = " + policy);
        Logger.debug("login", "login begin, policy = %s", policy);
        if (policy != null) {
            startLogin(policy, lr);
        }
    }

    public final void relogin() {
        // Relogin is pointless while the connection is already ready.
        if (connection.isReady()) {
            Logger.debug(this, "relogin canceled for current user is online");
            return;
        }

        LoginTask task = currentTask.get();
        if (task != null) {
            // A finished task is restarted with its effective policy and the same request. A
            // running non-DoLoginTask is only woken. A running DoLoginTask is left alone.
            if (!task.isRunning()) {
                Logger.debug(this, "relogin, doLogin");
                startLogin(task.getEffectivePolicy(), task.getRequest());
            } else if (!(task instanceof DoLoginTask)) {
                stopTask();
            }
        } else {
            Logger.warn(this, "received relogin but there is no current task");
        }
    }

    public final boolean dispatchProto(IProto p) {
        LoginTask task = currentTask.get();
        // Packets go to the current task's policy; with no task nothing is consumed.
        return task != null && task.getPolicy().handleProto(p);
    }

    public final LoginRequest getCurrentRequest() {
        LoginTask task = currentTask.get();
        return task != null ? task.getRequest() : null;
    }

    public final LoginType getLoginType() {
        LoginType ret = LoginType.None;
        LoginTask task = currentTask.get();
        if (task != null) {
            LoginPolicy policy = task.getPolicy();
            if (policy != null) {
                ret = policy.getLoginType();
            }
        }
        return ret;
    }

    public final boolean isOnline() {
        LoginTask task = currentTask.get();
        return task != null && task.isRunning();
    }

    public final void cancel() {
        NetworkMonitor.getInstance().unregisterListener(this);
        // getAndSet(null) clears only the run that was current. A second cancel finds null and
        // leaves the next run's fresh flag untouched.
        AtomicBoolean cancelFlag = this.cancelFlag.getAndSet(null);
        if (cancelFlag != null) {
            cancelFlag.set(false);
        }

        LoginTask task = currentTask.get();
        // The CANCELED result is reported only for a running task, so a finished login is not
        // reported twice.
        if (task != null && task.isRunning()) {
            task.cancel();

            LoginPolicy policy = task.getPolicy();
            if (policy != null) {
                policy.onLoginResult(LoginResult.CANCELED);
            }
        }
    }

    private void startLogin(final LoginPolicy policy, final LoginRequest request) {
        Logger.debug("login", "startLogin, policy = %s, username = %s", policy,
                request.getUsername());
        Log.i("jdoe", "startLogin, policy = " + policy + ", username = "
                + request.getUsername());
        boolean sameRequest = false;
        LoginTask task = currentTask.get();
        if (task != null) {
            LoginPolicy oldPolicy = task.getPolicy();
            LoginRequest oldRequest = task.getRequest();
            // Duplicate detection applies only when the old task has a policy and either is still
            // running or the connection is ready. A new Guest request is then a duplicate
            // regardless of the old request, and any other request is a duplicate when it equals
            // the old one.
            if (!((oldPolicy == null) || (!task.isRunning() && !connection
                    .isReady()))) {
                if (request.getType() == LoginType.Guest) {
                    Log.i("jdoe", "login, guest, but login is running");
                    sameRequest = true;
                    Logger.info("login",
                            "login is running, no need to run guest login again");
                } else if (oldRequest != null && oldRequest.equals(request)) {
                    Log.i("jdoe", "login, user, but login is running");
                    sameRequest = true;
                    Logger.info("login",
                            "same login is running, no need to do it again");
                }
            }
        }
        if (sameRequest) {
            LoginTask dologin = currentTask.get();
            // A duplicate is still restarted when the current task is a DoLoginTask that is
            // waiting; otherwise it is ignored.
            if (dologin == null || !(dologin instanceof DoLoginTask) || !((DoLoginTask) dologin).isWaiting()) {
                Logger.debug("login",
                        "same login is running, ignore current request");
                return;
            }
        }
        Logger.debug("login", "startLogin, stop current login");
        // cancel unregisters the network listener, so registration has to come after it.
        cancel();

        NetworkMonitor.getInstance().registerListener(this);

        // The flag is created before the job is queued. If cancel runs before the job starts, the
        // flag is already false and the job does nothing.
        final AtomicBoolean cancelFlag = new AtomicBoolean(true);
        this.cancelFlag.set(cancelFlag);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("login", "startLogin, login begin for %s",
                        request.getUsername());
                if (cancelFlag.get()) {
                    LoginTask initialTask = new CheckTask(policy, request);
                    currentTask.set(initialTask);

                    Log.i("jdoe", "doLogin begin, task = "
                            + currentTask.get());
                    Logger.debug("login", "LoginManager.doLogin begin, thread = %d", Thread.currentThread().getId());

                    // Trace: the CheckTask runs and returns a subtask, which becomes current
                    // because the CheckTask is not a Result task. When a Result task has executed,
                    // or currentTask is null, the flag is cleared and the loop ends. A cancel
                    // during execute makes the loop exit at its next check, leaving the executed
                    // task as current.
                    while (cancelFlag.get()) {
                        LoginTask task = currentTask.get();
                        if (task != null) {
                            LoginTask subTask = task.execute(connection);
                            if (!cancelFlag.get()) {
                                continue;
                            }

                            if (task.getType() != LoginTask.TaskType.Result) {
                                currentTask.set(subTask);
                                continue;
                            }
                        }

                        cancelFlag.set(false);
                    }

                    Log.i("jdoe", "doLogin end");
                    Logger.debug(LoginManager.this, "LoginManager.doLogin end, thread = %d", Thread.currentThread().getId());
                }
            }
        });
    }

    private void stopTask() {
        LoginTask task = currentTask.get();
        // Only tasks that can still lead somewhere are woken; a Result task is left as it is.
        if (task != null && task.getType() != LoginTask.TaskType.Result) {
            task.wakeWaiter();
        }
    }

    public final void reset() {
        cancel();
        // Clearing the task makes relogin, getCurrentRequest and dispatchProto behave as if no
        // login ever ran.
        currentTask.set(null);
    }

    @Override
    public final void onConnecting(int status) {
    }

    @Override
    public final void onDisconnected(int status) {
        // Losing the network wakes a waiting task so it can react instead of waiting on.
        stopTask();
    }

    @Override
    public final void onConnected(int status) {
        LoginTask task = currentTask.get();
        // Only a task waiting for a connection is woken when the network comes back.
        if (task != null && task.getType() == LoginTask.TaskType.Connect) {
            task.wakeWaiter();
        }
    }
}
