/*
 * Base of a chain of login steps: each run() performs one step on the DataChannel and returns the
 * task to run next. mSignal provides timed waits that wakeWaiter() or cancel() can end early.
 * mRunning marks the task as live until it is cancelled or execute() returns.
 */
package com.duowan.mobile.login.task;

import com.duowan.mobile.connection.DataChannel;
import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.login.policy.LoginPolicy;
import com.duowan.mobile.utils.TimedGate;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LoginTask {

    public enum TaskType {
        Check, Connect, DoLogin, Retry, Result
    }

    public abstract TaskType getType();

    protected final LoginPolicy mPolicy;
    protected final LoginRequest mRequest;
    protected final TimedGate mSignal = new TimedGate();
    protected final AtomicBoolean mRunning = new AtomicBoolean(true);

    protected abstract LoginTask run(DataChannel channel);

    public LoginTask(LoginPolicy policy, LoginRequest request) {
        mPolicy = policy;
        mRequest = request;
    }

    public final LoginRequest getRequest() {
        return mRequest;
    }

    public final LoginPolicy getPolicy() {
        return mPolicy;
    }

    public final LoginPolicy getEffectivePolicy() {
        // A ResultTask reports the policy's nextPolicy(); every other task reports its own policy.
        return mPolicy != null && getType() == TaskType.Result ? mPolicy.nextPolicy() : mPolicy;
    }

    public final LoginResult getResult() {
        // With no request, the result is INVALID_REQ.
        return mRequest != null ? mRequest.getState() : LoginResult.INVALID_REQ;
    }

    public void wakeWaiter() {
        mSignal.signal();
    }

    public boolean isRunning() {
        return mRunning.get();
    }

    /**
     * <p>
     * Description:stop current task.
     * </p>
     * 
     */
    public final void cancel() {
        // The flag is cleared before waking, so the woken step sees the cancellation when it
        // re-checks mRunning.
        mRunning.set(false);

        wakeWaiter();
    }

    public final LoginTask execute(DataChannel channel) {
        LoginTask task = run(channel);
        // After execute(), isRunning() reports false whichever path run() took.
        mRunning.set(false);
        return task;
    }

}
