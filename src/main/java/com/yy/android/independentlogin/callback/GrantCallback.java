/*
 * Adds onGrantSuc, which delivers the GrantResult that LoginInfo can store.
 */
package com.yy.android.independentlogin.callback;

import com.yy.android.independentlogin.model.GrantResult;

public interface GrantCallback extends BaseCallback {
    void onGrantSuc(GrantResult result);
}
