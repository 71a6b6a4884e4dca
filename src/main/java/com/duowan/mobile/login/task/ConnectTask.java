/*
 * Makes sure a socket is open before the login request is sent, waiting for the network when it is
 * down. Each step is guarded by mRunning, which cancel() clears and which also ends any pending
 * wait on mSignal.
 */
package com.duowan.mobile.login.task;

import android.os.SystemClock;

import com.duowan.mobile.connection.DataChannel;
import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.login.policy.LoginPolicy;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;

import java.util.concurrent.TimeUnit;

/**
 * Opens the socket. Success leads to DoLoginTask, failure to RetryTask with failedStage 0, and
 * cancellation to ResultTask.
 */
public final class ConnectTask extends LoginTask {

    /**
     * Longest single wait for the network. The loop re-checks its conditions after every wake or
     * timeout.
     */
    private static final long CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);

    public ConnectTask(LoginPolicy policy, LoginRequest request) {
        super(policy, request);
    }

    @Override
    public final TaskType getType() {
        return TaskType.Connect;
    }

    @Override
    protected final LoginTask run(DataChannel channel) {
        Logger.info("login", "ConnectTask.run begin, mPolicy = %s, mRequest = %s", mPolicy, mRequest);

        // An already connected socket skips the whole attempt, including the policy notification,
        // and goes straight on to DoLoginTask.
        boolean isConnected = channel.isSocketConnected();
        long connectStartMs = 0;

        if (!isConnected) {
            // Waiting stops once the task is cancelled, the network returns, or the policy allows
            // no more retries. In the last case the attempt below fails immediately, because the
            // network check short-circuits channel.connect().
            while (mRunning.get() && !NetworkUtils.isNetworkAvailable() && mPolicy.canRetry()) {
                Logger.info("login", "ConnectTask, network unavailable, wait for network");
                mSignal.awaitWithTimeout(CONNECT_TIMEOUT_MS);
            }

            if (!mRunning.get()) {
                mRequest.setState(LoginResult.CANCELED);
                return new ResultTask(mPolicy, mRequest);
            }

            connectStartMs = SystemClock.elapsedRealtime();
            if (!NetworkUtils.isNetworkAvailable() || !channel.connect()) {
                isConnected = false;
            } else {
                isConnected = true;
            }

            if (isConnected) {
                mPolicy.resetReconnectCount();
                Logger.info("login", "ConnectTask.run, connected");
            } else {
                mRequest.setState(LoginResult.NETWORK_ERROR);
                Logger.info("login", "ConnectTask.run, fail to connect, return RetryTask");
            }

            // Tells the policy the outcome and how many milliseconds the attempt took.
            mPolicy.onNetworkChanged(isConnected, SystemClock.elapsedRealtime() - connectStartMs);
        }

        LoginTask nextTask;
        // Cancellation may arrive during connect(), so it is checked again here and any socket
        // just opened is closed.
        if (!mRunning.get()) {
            channel.disconnect();
            mRequest.setState(LoginResult.CANCELED);
            nextTask = new ResultTask(mPolicy, mRequest);
        } else {
            nextTask = isConnected ? new DoLoginTask(mPolicy, mRequest) : new RetryTask(mPolicy, mRequest, 0);
        }
        return nextTask;
    }

}
