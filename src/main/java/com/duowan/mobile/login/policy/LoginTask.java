/*
 * Shared base for the concrete strategies. It turns lifecycle hooks into codes posted on the event
 * bus under ConnectManager, and tracks one login attempt's report object. startLogin creates a
 * fresh LoginReport and posts the subclass start code. onLoginResult drops the report and posts
 * the end code with the result converted to the ack enum, while response handlers call
 * notifyPolicy to convert the other way before reaching the callback. Network changes,
 * connections, user events and disconnects are forwarded in the same manner.
 */
package com.duowan.mobile.login.policy;

import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.parser.LoginProtoParser.LoginAckResult;
import com.duowan.mobile.service.ConnectManager;
import com.duowan.mobile.service.EventBus;
import com.duowan.mobile.service.YService;
import com.duowan.mobile.utils.LoginReport;
import com.duowan.mobile.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public abstract class LoginTask extends LoginPolicy {

    /**
     * Captured once when the task is built; every request packet is written to this connection.
     */
    protected final ConnectManager loginService = YService.getCore();

    /**
     * 没有 Proto 回调，或者回调已经触发，即为 null。
     */
    protected final AtomicReference<LoginReport> listenerRef = new AtomicReference<LoginReport>();

    /**
     * 记录连接在登录过程中有多少次变化。
     */
    private final AtomicInteger changeCount = new AtomicInteger();

    protected abstract int getStartCode();

    protected abstract int getEndCode();

    /* ************************** LoginPolicy 实现 ************************** */

    @Override
    public final void startLogin() {
        listenerRef.set(new LoginReport());
        Logger.info("login", "login begin for %s", getLoginType());
        EventBus.post(ConnectManager.class, getStartCode(), (Object) null);
    }

    @Override
    public final void onLoginResult(LoginResult loginResult) {
        // Cleared first, so user events arriving after the result are no longer reported against
        // this attempt.
        listenerRef.set(null);

        LoginAckResult result;
        if (loginResult != null) {
            // Conversion is by ordinal, so it relies on both enums listing their shared values in
            // the same order; a null or an ordinal past the end of the target enum becomes
            // INVALID_REQ.
            LoginAckResult[] allResults = LoginAckResult.values();
            if (loginResult.ordinal() < allResults.length) {
                result = allResults[loginResult.ordinal()];
            } else {
                Logger.warn(this, "LoginResult %s has no counterpart in LoginAckResult", loginResult);
                result = LoginAckResult.INVALID_REQ;
            }
        } else {
            result = LoginAckResult.INVALID_REQ;
        }
        Logger.info("login", "login end for %s, result = %s", getLoginType(), result);

        EventBus.post(ConnectManager.class, getEndCode(), result);
    }

    /**
     * Mirror of the conversion in onLoginResult, applied to an ack result before it reaches the
     * callback, with the same INVALID_REQ fallback.
     */
    protected final void notifyPolicy(LoginAckResult ack, RetryAction action) {
        LoginResult result;
        if (ack != null) {
            LoginResult[] allResults = LoginResult.values();
            if (ack.ordinal() < allResults.length) {
                result = allResults[ack.ordinal()];
            } else {
                Logger.warn(this, "LoginAckResult %s has no counterpart in LoginResult", ack);
                result = LoginResult.INVALID_REQ;
            }
        } else {
            result = LoginResult.INVALID_REQ;
        }
        notifyCallback(result, action);
    }

    @Override
    public void sendRequest(LoginRequest request) {
    }

    /**
     * 默认不限重试次数。
     */
    @Override
    protected int getMaxRetry() {
        return -1;
    }

    @Override
    public final void onNetworkChanged(boolean isWifi, long timeMillis) {
        // Counts changes since the last Wi-Fi change: cellular, cellular, Wi-Fi posts 1, 2 and 3
        // and then resets, so the next change posts 1.
        int changeCount = this.changeCount.incrementAndGet();
        LoginReport listener = listenerRef.get();
        if (listener != null) {
            listener.onConnect(isWifi, timeMillis);
        }
        EventBus.post(ConnectManager.class, 14, getLoginType(), changeCount, isWifi, timeMillis);

        if (isWifi) {
            this.changeCount.set(0);
        }
    }

    @Override
    public final void onConnected() {
        EventBus.post(ConnectManager.class, 15);
    }

    @Override
    public final void onDisconnected() {
        // Auto reconnect is switched off before the synchronous logout starts.
        YService.getCore().setAutoReconnect(false);
        YService.getInstance().syncLogout();
    }

    @Override
    public void onUserEvent(Object event) {
        EventBus.post(ConnectManager.class, 16, event);
    }

    @Override
    public void onUserEventError(Object event, LoginResult result) {
        EventBus.post(ConnectManager.class, 17, event);
    }
}
