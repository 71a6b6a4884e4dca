/*
 * Retry strategy that resends the account credentials while the stored password is still marked
 * valid. It reuses UserLoginPolicy's request writing and response handling, posts codes 4 and 5,
 * and keeps itself as the next strategy.
 */
package com.duowan.mobile.login.policy;

import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginType;
import com.duowan.mobile.login.UserLoginRequest;
import com.duowan.mobile.model.LoginInfoStore;

import java.util.concurrent.TimeUnit;

/** 重新登录策略，密码有效时不限次数重试，重连间隔逐步增加。 */
public final class ReloginLoginPolicy extends UserLoginPolicy {

    private static final long BASE_DELAY = TimeUnit.SECONDS.toMillis(10);
    private static final long MAX_DELAY = TimeUnit.SECONDS.toMillis(60);

    private int attemptCount;

    @Override
    public final long getReconnectDelay() {
        attemptCount++;
        // The delay cycles with the attempt count: calls 1 to 4 give about 12.8, 16.5, 21.2 and
        // 27.2 seconds, and call 5 gives 10 seconds again because 5 % 5 is 0.
        double delay = BASE_DELAY * Math.exp(attemptCount % 5 * 0.25);
        return Math.min((long) delay, MAX_DELAY);
    }

    @Override
    public final LoginType getLoginType() {
        return LoginType.UserRelogin;
    }

    @Override
    public final int getStartCode() {
        return 4;
    }

    @Override
    public final int getEndCode() {
        // Reading the end code also restarts the delay cycle from the first step.
        attemptCount = 0;
        return 5;
    }

    @Override
    public final boolean allowsRetry() {
        return LoginInfoStore.getInstance().isPasswordValid();
    }

    @Override
    protected final int getMaxRetry() {
        return -1;
    }

    @Override
    public final LoginPolicy nextPolicy() {
        return this;
    }

    /* ************************** LoginPolicy 实现 ************************** */

    @Override
    public final void sendRequest(LoginRequest request) {
        // Once a rejected ack has marked the password invalid, nothing is sent.
        if (LoginInfoStore.getInstance().isPasswordValid()) {
            writeLoginRequest((UserLoginRequest) request);
        }
    }
}
