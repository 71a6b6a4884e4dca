/*
 * Base of the login strategies: it keeps the per-strategy retry and reconnect counters and the
 * callback that receives each handled response's outcome. Subclasses decide the login type, which
 * strategy follows, whether and how often to retry, how a request is sent and which protocol
 * messages to claim. A response accepted by handleProto ends in notifyCallback, which hands a
 * LoginResult and a RetryAction to the registered ProtoCallback. canRetry, needReconnect and
 * getReconnectDelay answer the follow-up questions, and the counters and callback are held in
 * atomic holders.
 */
package com.duowan.mobile.login.policy;

import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.login.LoginType;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.utils.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 登录策略，保存登录状态和一些通用操作。
 */
public abstract class LoginPolicy {

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Receives the outcome of a handled response together with whether to end, retry or wait.
     */
    public interface ProtoCallback {
        void onProto(final LoginResult result, final RetryAction action);
    }

    /**
     * 重连时间间隔。
     */
    public static final long RECONNECT_DELAY = TimeUnit.SECONDS.toMillis(2);

    /**
     * 重连次数。
     */
    protected AtomicInteger reconnectCount = new AtomicInteger();

    /**
     * 重试次数。
     */
    protected AtomicInteger retryCount = new AtomicInteger();

    /**
     * 结果回调设置。
     */
    protected AtomicReference<ProtoCallback> callback = new AtomicReference<ProtoCallback>();

    /**
     * 获取当前登录的类型。
     */
    public abstract LoginType getLoginType();

    /**
     * 取下一个的策略。一般返回自身，{@link UserLoginPolicy}返回{@link ReloginLoginPolicy}。
     */
    public abstract LoginPolicy nextPolicy();

    /**
     * 获取服务器通信出错时的重连时间。
     */
    public long getReconnectDelay() {
        return RECONNECT_DELAY;
    }

    /**
     * 更新重连次数。
     */
    public final void resetReconnectCount() {
        // Setting the count back to 0 makes needReconnect true again.
        reconnectCount.set(0);
    }

    /**
     * 更新重连次数。
     */
    public final void incrementReconnectCount() {
        int count = reconnectCount.incrementAndGet();
        Logger.debug("login", "addReconnectCount, old count = %d", count);

    }

    /**
     * 是否需要重连。
     */
    public final boolean needReconnect() {
        int reconnect = reconnectCount.get();
        Logger.debug("login", "needReconnect, count = %d, max = %d", reconnect, 1);
        // True only while no reconnect has been counted: 0 gives true, and after one
        // incrementReconnectCount it stays false until resetReconnectCount or resetRetries runs.
        return reconnect <= 0;
    }

    /**
     * 设置回调。
     * 
     * @param callback 回调
     */
    public final void setCallback(ProtoCallback callback) {
        this.callback.set(callback);
    }

    /**
     * 在回调前对回调判非空。
     * 
     * @param result 重试结果
     * @param action 对应的动作
     */
    protected final void notifyCallback(LoginResult result, RetryAction action) {
        // The reference is read once, so a callback cleared at the same moment is either called or
        // skipped, never dereferenced as null.
        ProtoCallback callback = this.callback.get();
        if (callback != null) {
            callback.onProto(result, action);
        }
    }

    /**
     * 启动登录。
     */
    public abstract void startLogin();

    /**
     * 登录结果通知。
     */
    public abstract void onLoginResult(LoginResult result);

    /**
     * 是否允许失败后重试。
     */
    protected abstract boolean allowsRetry();

    /**
     * 获取最大重试次数，-1 表示不限。
     */
    protected abstract int getMaxRetry();

    /**
     * 更新重试次数。
     */
    public final void resetRetries() {
        // Clears both counters, so a new attempt gets its full retry budget and needReconnect is
        // true again.
        retryCount.set(0);
        resetReconnectCount();
    }

    /**
     * 更新重试次数。
     */
    public final void incrementRetryCount() {
        int newCount = retryCount.incrementAndGet();
        Logger.debug("login", "addRetryCount, old retry = %d", newCount);
    }

    /**
     * 是否允许重试。
     */
    public final boolean canRetry() {
        Logger.debug("login", "canRetry begin");
        // allowsRetry is checked first, so a policy that disallows retries returns false even when
        // its maximum is -1.
        if (allowsRetry()) {
            int max = getMaxRetry();
            Logger.debug("login", "canRetry, maxRetry = %d", max);
            if (max == -1)
                return true;

            int maxRetry = getMaxRetry();
            int retry = retryCount.get();
            Logger.debug("login", "canRetry, retry = %d, maxRetry = %d", retry, maxRetry);
            // With a maximum of 3, retry counts 0, 1 and 2 allow another try and 3 does not; a
            // maximum of 0 never allows one.
            return retry < maxRetry;
        } else {
            Logger.debug("login", "canRetry, don't retry after fail");
            return false;
        }
    }

    /**
     * 发送登录请求。
     */
    public abstract void sendRequest(LoginRequest request);

    /**
     * 网络变化回调。
     */
    public void onNetworkChanged(boolean isWifi, long timeMillis) {
    }

    /**
     * 连接建立成功回调。
     */
    public void onConnected() {
    }

    /**
     * 网络断开回调。
     */
    public abstract void onDisconnected();

    /**
     * 用户操作事件回调。
     * 
     * @param event 产生该结果的操作。
     */
    public void onUserEvent(Object event) {
    }

    /**
     * 用户操作事件出错回调。
     * 
     * @param event 产生该结果的操作。
     * @param result 失败原因。
     */
    public void onUserEventError(Object event, LoginResult result) {
    }

    /**
     * 请求重试时的执行动作，包括结束、重试和等待。
     * 
     */
    public enum RetryAction {
        END, RETRY, WAIT
    }

    /**
     * 处理登录响应。
     * 
     * @param proto 协议类
     * @return 是否处理了协议
     */
    public boolean handleProto(IProto proto) {
        // Returns false by default, meaning the message was not claimed by this policy.
        return false;
    }
}
