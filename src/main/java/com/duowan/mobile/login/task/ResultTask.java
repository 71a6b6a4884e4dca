/*
 * Final step of a login chain. It resets the policy's retry count and passes the request's result
 * to the policy through onLoginResult, or CANCELED when there is no request.
 */
package com.duowan.mobile.login.task;

import com.duowan.mobile.connection.DataChannel;
import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.login.policy.LoginPolicy;
import com.duowan.mobile.utils.Logger;

public final class ResultTask extends LoginTask {

    public ResultTask(LoginPolicy policy, LoginRequest request) {
        super(policy, request);
    }

    @Override
    public final TaskType getType() {
        return TaskType.Result;
    }

    @Override
    protected final LoginTask run(DataChannel channel) {

        // With no policy, nothing is reported.
        if (mPolicy != null) {
            mPolicy.resetRetries();

            if (mRequest != null) {
                LoginResult result = getResult();
                Logger.debug("login", "ResultTask.run begin, mPolicy = %s, mRequest = %s, result = %s", mPolicy, mRequest, result);

                mPolicy.onLoginResult(result);
            } else {
                Logger.debug("login", "ResultTask.run, invalid request");
                mPolicy.onLoginResult(LoginResult.CANCELED);
            }

        }

        // Returns itself rather than a new successor.
        return this;
    }

    @Override
    public final boolean isRunning() {
        return false;
    }

}
