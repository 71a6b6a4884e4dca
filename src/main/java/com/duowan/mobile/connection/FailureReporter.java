/*
 * Reports a failed connection attempt. The socket error text is classified into an ErrorCode, and
 * its name, the raw text and an endpoint string are passed to com.yy.b.a.b.a().a under the event
 * key "sjyysdkconnect". The shorter overload reports with no proxy.
 */
package com.duowan.mobile.connection;

import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;

public final class FailureReporter {
    public enum ErrorCode {
        RSADECRYPTFAIL(-4),
        PARSEKEYFAIL(-3),
        NOPROTO(-2),
        UNKNOWN(-1),
        EAGAIN(11),
        EINVAL(22),
        EPIPE(32),
        ENETDOWN(100),
        ENETUNREACH(101),
        ENETRESET(102),
        ECONNABORTED(103),
        ECONNRESET(104),
        ENOBUFS(105),
        EISCONN(106),
        ENOTCONN(107),
        ESHUTDOWN(108),
        ETOOMANYREFS(109),
        ETIMEDOUT(110),
        ECONNREFUSED(111),
        EHOSTDOWN(112),
        EHOSTUNREACH(113);

        private int code;

        private ErrorCode(int code) {
            this.code = code;
        }

        /**
         * Scans the constants in declaration order and returns the first one with a positive code
         * whose name appears anywhere in socketError; for example, "connect failed: ECONNREFUSED"
         * gives ECONNREFUSED. Constants with negative codes are never matched, so text with no
         * match gives UNKNOWN. socketError must be non-null.
         */
        public static ErrorCode fromString(String socketError) {
            for (ErrorCode error : values()) {
                if (error.code > 0 && socketError.indexOf(error.name()) != -1) {
                    return error;
                }
            }
            return UNKNOWN;
        }
    }


    public final void reportFailure(String ip, int port, String socketError) {
        reportFailure(ip, port, socketError, null, 0);
    }
    public final void reportFailure(String ip, int port, String socketError, String proxy, int proxyport) {
        StringBuilder detail = new StringBuilder(ip);
        detail.append("-").append(port);
        // The endpoint reads "ip-port". When proxy is non-empty it is extended with the proxy host
        // and port: h, 80, p, 8080 gives "h-80-proxy-p-8080".
        if (!ListUtils.isEmpty(proxy)) {
            detail.append("-proxy-").append(proxy).append("-").append(proxyport);
        }
        ErrorCode error = ErrorCode.fromString(socketError);
        // Exceptions from the reporting call are logged and swallowed, so they never reach the
        // caller.
        try {
            com.yy.b.a.b.a().a("sjyysdkconnect", "", error.name(), socketError, detail.toString());
        } catch (Exception e) {
            Logger.error(this, "HiidoSDK reportFailure has error, %s", e);
        }
    }
}
