/*
 * Adds onSnsRefreshSuc, which delivers an SnsLoginSession to the listener.
 */
package com.yy.android.independentlogin.callback;

import com.yy.android.independentlogin.model.SnsLoginSession;

public interface SnsRefreshCallback extends BaseCallback{
    void onSnsRefreshSuc(SnsLoginSession result);
}
