/*
 * Adds onUserInfoAck, whose data arrives typed as SnsLoginErrorResult.
 */
package com.yy.android.independentlogin.callback;

import com.yy.android.independentlogin.model.SnsLoginErrorResult;

public interface UserInfoCallback extends BaseCallback {
    void onUserInfoAck(SnsLoginErrorResult userInfo);
}
