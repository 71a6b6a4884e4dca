/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * An error of the sign-in web page.
 */
package com.sina.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

    public WeiboDialogError(String message) {
        super(message);
    }
}
