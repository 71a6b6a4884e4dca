/*
 * Sends the login request over a connected socket and waits for the policy to report the reply
 * through onProto. onProto fills nextTask and the waiting flag and then wakes mSignal; run reads
 * both after each wake. If no decisive reply arrives, the request keeps the TIMEOUT state set
 * before waiting, and the socket is dropped for a login-stage retry.
 */
package com.duowan.mobile.login.task;

import com.duowan.mobile.connection.DataChannel;
import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.login.policy.LoginPolicy;
import com.duowan.mobile.utils.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class DoLoginTask extends LoginTask implements LoginPolicy.ProtoCallback {

    private static final long LOGIN_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20);

    /**
     * Successor chosen by onProto. If it is still null after the wait, no decisive reply arrived.
     */
    private AtomicReference<LoginTask> nextTask = new AtomicReference<LoginTask>();
    /**
     * True while the last reply asked to keep waiting. Any other reply clears it, and so does
     * wakeWaiter().
     */
    private AtomicBoolean waiting = new AtomicBoolean(false);

    public DoLoginTask(LoginPolicy policy, LoginRequest request) {
        super(policy, request);
    }

    @Override
    public final TaskType getType() {
        return TaskType.DoLogin;
    }

    @Override
    protected final LoginTask run(DataChannel channel) {
        Logger.info("login", "DoLoginTask.run begin");

        LoginResult result;
        if (!channel.isSocketConnected()) {
            Logger.info("login", "DoLoginTask.run, not connect, run RetryTask");
            return new RetryTask(mPolicy, mRequest, 0);
        }

        // The callback is registered before sending, so a reply always finds this task as its
        // receiver.
        mPolicy.setCallback(this);

        mPolicy.onUserEvent((Object) this);
        mPolicy.sendRequest(mRequest);
        // Preset state: if no reply changes it, the attempt counts as TIMEOUT.
        mRequest.setState(LoginResult.TIMEOUT);

        // Always waits at least once, for up to 20 seconds. Each WAIT reply received while the
        // socket is still up allows up to another 20 seconds.
        do {
            Logger.info(this, "DoLoginTask, wait for 20 secs");
            mSignal.awaitWithTimeout(LOGIN_TIMEOUT_MS);
        } while (waiting.get() && channel.isSocketConnected());

        Logger.debug("login", "DoLoginTask, after request login, isConnected = %b", channel.isSocketConnected());

        mPolicy.setCallback(null);

        result = mRequest.getState();

        if (!mRunning.get()) {
            Logger.debug("login", "login is cancelled");
            result = LoginResult.CANCELED;
            mRequest.setState(result);
        }

        Logger.debug("login", "DoLoginTask, isRunning = %b, result = %s", mRunning.get(), result);

        mPolicy.onUserEventError(this, result);

        if (!mRunning.get()) {
            Logger.debug("login", "DoLoginTask, stopped, return ResultTask");
            return new ResultTask(mPolicy, mRequest);
        }

        // getAndSet(null) consumes the successor, so it is handed out only once.
        LoginTask nextTask = this.nextTask.getAndSet(null);
        if (nextTask == null) {
            Logger.info("login", "DoLoginTask.run, timeout, retry");
            channel.disconnect();
            // failedStage 1 marks a login failure rather than a connect failure in RetryTask.
            return new RetryTask(mPolicy, mRequest, 1);
        }

        Logger.info("login", "DoLoginTask.run completed, return %s", nextTask);
        return nextTask;
    }

    @Override
    public final void onProto(LoginResult result, LoginPolicy.RetryAction op) {
        Logger.info("login", "DoLoginTask.onProto, result = %s, op = %s", result, op);

        final boolean isWaiting = op == LoginPolicy.RetryAction.WAIT;

        if (!isWaiting) {
            mRequest.setState(result);
            LoginTask nextTask;
            // A success, or any action other than RETRY, ends at ResultTask. A non-success with
            // RETRY goes to a login-stage RetryTask.
            if (result == LoginResult.LOGIN_SUCCESS || op != LoginPolicy.RetryAction.RETRY) {
                nextTask = new ResultTask(mPolicy, mRequest);
            }else {
                nextTask = new RetryTask(mPolicy, mRequest, 1);
            }
            this.nextTask.set(nextTask);
        }

        waiting.set(isWaiting);
        mSignal.signal();
    }

    @Override
    public final void wakeWaiter() {
        waiting.set(false);
        super.wakeWaiter();
    }

    public final boolean isWaiting() {
        return waiting.get();
    }

}
