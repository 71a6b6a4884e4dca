/*
 * First step of a login. It validates the request, then either ends the attempt through ResultTask
 * or drops the current connection and hands over to ConnectTask. The do/while(false) block lets
 * each failed check break out to the shared ResultTask exit.
 */
package com.duowan.mobile.login.task;

import com.duowan.mobile.connection.DataChannel;
import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.login.LoginType;
import com.duowan.mobile.login.policy.LoginPolicy;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;

import java.util.EnumSet;

public final class CheckTask extends LoginTask {

    /**
     * Request types that may proceed without a username or password.
     */
    private static EnumSet<LoginType> SKIP_CHECK_STATES = EnumSet.of(LoginType.None, LoginType.Guest, LoginType.Other);

    public CheckTask(LoginPolicy policy, LoginRequest request) {
        super(policy, request);
    }

    @Override
    public final TaskType getType() {
        return TaskType.Check;
    }

    @Override
    protected final LoginTask run(DataChannel channel) {
        Logger.info("login", "CheckTask.run begin, mPolicy = %s, mRequest = %s", mPolicy, mRequest);

        do {
            if (mPolicy == null || mRequest == null) {
                Logger.error("login", "null policy or request, break");
                break;
            }

            // Starts the retry count from zero for this new attempt.
            mPolicy.resetRetries();

            if (!SKIP_CHECK_STATES.contains(mRequest.getType())
                    && (ListUtils.isEmpty(mRequest.getUsername()) || ListUtils.isEmpty(mRequest.getPassword()))) {
                // An empty username is checked before an empty password. Both empty gives
                // USER_NONEXIST; a username with an empty password gives PASSWD_ERROR.
                mRequest.setState(ListUtils.isEmpty(mRequest.getUsername()) ? LoginResult.USER_NONEXIST : LoginResult.PASSWD_ERROR);
                break;
            }

            Logger.info("login", "CheckTask.run, try connect");

            mPolicy.startLogin();
            LoginPolicy.isEnabled();
            // ConnectTask skips connecting while the socket still reports connected, so dropping
            // it here makes the login open a fresh connection.
            channel.disconnect();
            mPolicy.onDisconnected();
            return new ConnectTask(mPolicy, mRequest);
        } while (false);

        Logger.info("login", "CheckTask.run, completed");
        return new ResultTask(mPolicy, mRequest);
    }

}
