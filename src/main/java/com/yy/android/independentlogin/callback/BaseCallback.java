/*
 * Common result contract: onSuc receives a result, onFail an error code and message.
 */
package com.yy.android.independentlogin.callback;

import com.yy.android.independentlogin.model.BaseResult;

public interface BaseCallback {
    void onSuc(BaseResult result);

    void onFail(int errorCode, String error);

}
