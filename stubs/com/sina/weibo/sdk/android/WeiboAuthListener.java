/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * The answer of the older SDK's web sign-in.
 */
package com.sina.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onError(WeiboDialogError e);

    void onCancel();
}
