/*
 * Chooses between reconnecting, retrying the login or giving up, based on the policy's reconnect
 * and retry counters. Before a new ConnectTask, it waits for the policy's reconnect delay.
 */
package com.duowan.mobile.login.task;

import com.duowan.mobile.connection.DataChannel;
import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.login.policy.LoginPolicy;
import com.duowan.mobile.utils.Logger;

/**
 * Decides after a failure whether to reconnect, retry login or report. failedStage 0 means the
 * connect failed; any other value means the login failed.
 */
public final class RetryTask extends LoginTask {

    private final int failedStage;

    public RetryTask(LoginPolicy policy, LoginRequest request, int failedStage) {
        super(policy, request);

        this.failedStage = failedStage;
    }

    @Override
    public final TaskType getType() {
        return TaskType.Retry;
    }

    @Override
    protected final LoginTask run(DataChannel channel) {
        Logger.debug("login", "RetryTask.run begin, mPolicy = %s, mRequest = %s", mPolicy, mRequest);

        boolean doRetry = true;

        do {
            // If the channel is already ready, the earlier failure no longer matters and the
            // request is marked LOGIN_SUCCESS without a retry.
            if (channel.isReady()) {
                Logger.debug("login", "RetryTask, online, set succ");
                mRequest.setState(LoginResult.LOGIN_SUCCESS);
                doRetry = false;
                break;
            }

            // The reconnect path is used only for connect failures, and it raises the reconnect
            // count each time.
            if (failedStage == 0 && mPolicy.needReconnect()) {
                Logger.debug("login", "RetryTask, connect fail, retry");
                mPolicy.incrementReconnectCount();
                break;
            }

            // For example, a login failure with retries left resets the reconnect count, raises
            // the retry count, waits and returns ConnectTask.
            mPolicy.resetReconnectCount();

            if (mPolicy.canRetry()) {
                Logger.debug("login", "RetryTask, login fail, retry");
                mPolicy.incrementRetryCount();
                break;
            }

            Logger.debug("login", "RetryTask, fail, report result");
            // Giving up keeps the failure state set earlier, such as NETWORK_ERROR or TIMEOUT, for
            // ResultTask to report.
            doRetry = false;
        } while (false);

        if (doRetry) {
            // cancel() can end this delay early. The task then reports CANCELED instead of
            // reconnecting.
            mSignal.awaitWithTimeout(mPolicy.getReconnectDelay());

            Logger.debug("login", "RetryTask.run, return ConnectTask");
            if (mRunning.get()) {
                return new ConnectTask(mPolicy, mRequest);
            } else {
                mRequest.setState(LoginResult.CANCELED);
            }
        }
        return new ResultTask(mPolicy, mRequest);
    }

}
