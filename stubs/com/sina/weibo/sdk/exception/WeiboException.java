/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * An error the newer SDK reports.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
