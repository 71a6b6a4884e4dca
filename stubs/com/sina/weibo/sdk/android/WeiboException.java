/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * An error the older SDK reports; its message is the server's error text.
 */
package com.sina.weibo.sdk.android;

public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
