/*
 * Adds retries and backup URLs on top of BaseRequest. configure swaps in a RetryListener. On a
 * non-2xx code or a connection failure, the listener clones the request, moves to the next backup
 * URL and hands the clone to the RetryExecutor. The outer callback hears only the final outcome,
 * and a request makes at most three attempts in all.
 */
package com.yy.update.http;

import com.yy.update.http.HttpExecutor.ResponseCallback;
import com.yy.update.log.AppLog;

import java.net.HttpURLConnection;
import java.util.Arrays;

/**
 * 可重试的Request
 *
 * result code callback
 */
abstract class RetryableRequest extends BaseRequest {

    // 已重试次数
    private int retryCount;

    private String[] backupUrls;
    /**
     * Position in backupUrls of the address in use, meaningful only when backupUrls is set.
     */
    private int backupIndex;
    private ResponseCallback responseCallback;

    private RetryExecutor retryExecutor;

    public RetryableRequest(String url, ResponseCallback callback, RetryExecutor executor) {
        // 从构造函数传递url
        super(url);

        responseCallback = callback;
        retryExecutor = executor;
    }

    public RetryableRequest(String[] backupUrls, ResponseCallback callback, RetryExecutor executor) {
        // backupUrls needs at least one entry, because element 0 is read at once as the first
        // address.
        this(backupUrls[0], callback, executor);

        this.backupIndex = 0;
        this.backupUrls = backupUrls;
    }

    @Override
    void configure(HttpURLConnection connection) {
        // 子类override，执行完配置后再使用新的Callback
        super.setCallback(new RetryListener());
    }

    @Override
    public String toString() {
        return super.toString() +
                " mRetryCount=" + retryCount +
                " mBackupUrls=" + Arrays.toString(backupUrls);
    }

    /**
     * 当返回非2xx或连接失败时重试
     *
     * @return 返回是否成功提交重新请求
     */
    final boolean retry() {
        boolean result = false;

        // The clone carries the incremented count, so the limit holds across the chain: counts 0
        // and 1 may retry and count 2 stops.
        if (retryCount < 2 && retryExecutor != null) {
            RetryableRequest newRequest = (RetryableRequest) this.cloneRequest();
            if (newRequest != null) {
                // 处理备用链接
                if (newRequest.backupUrls != null) {
                    // 备用链接走完了，从头再来
                    newRequest.backupIndex = (newRequest.backupIndex + 1 == newRequest.backupUrls.length)
                            ? 0 :
                            newRequest.backupIndex + 1;

                    // The index computed above wraps. With three URLs it goes 0, 1, 2, 0, and with
                    // one URL it stays 0, so the same address is tried again.
                    newRequest.url = newRequest.backupUrls[newRequest.backupIndex];
                }
                // 计数器
                newRequest.retryCount++;

                // true means only that the clone was handed off, not that it succeeded. The
                // listener then stays silent, so the caller is not told twice.
                retryExecutor.executeRetryTask(newRequest);

                result = true;
            }
        } else {
            // 停止重联
            AppLog.logError("stop retry http connect, this=" + this.toString());
        }
        return result;
    }

    private final class RetryListener implements ResponseCallback {

        @Override
        public final void onHttpConnectedSuccess(int resCode, Response response) {
            // Any code from 200 to 299 counts as success. Others, e.g. 404 or 503, trigger a retry
            // and reach the outer callback only when no retry was submitted.
            boolean ok = (resCode / 100) == 2;
            if (!ok) {
                // 如果不成功，则尝试重试
                AppLog.logError("need retry resCode=" + resCode + " this=" + RetryableRequest.this.toString());

                if (retry()) {
                    // 重试成功直接返回，不通知
                    return;
                }
            }
            // 通知外部
            if (responseCallback != null) {
                responseCallback.onHttpConnectedSuccess(resCode, response);
            }
        }

        @Override
        public final void onHttpConnectedFailed(String message) {
            // The failure is reported outward only after retries run out, so the caller sees one
            // message, from the last attempt.
            if (!retry()) {
                // 连接中断，网络超时,Socket 超时会抛SocketException
                if (responseCallback != null) {
                    responseCallback.onHttpConnectedFailed(message);
                }
            }
        }
    }

    /**
     * 可重试的Request持有的回调
     */
    interface RetryExecutor {
        void executeRetryTask(Runnable r);
    }
}
