/*
 * Holds the platform controllers in a SparseArray keyed by sdkId (2, 7, 3, 5 and 6) and acts as
 * the TokenManager passed to each of them, storing their tokens in SharedPreferences. A token is
 * saved as the string from TokenInfo.zipInfo under "key_token_" plus the id. It is restored
 * through unzipInfo into the TokenInfo class matching that id. The Context used for preferences
 * comes from setContext, so ShareSdk.init must run before any token call.
 */
package com.yy.android.sharesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.TokenManager;
import com.yy.android.sharesdk.a.ErrorInfo;
import com.yy.android.sharesdk.log.SdkLog;
import com.yy.android.sharesdk.prefs.ShareSdkPrefs;
import com.yy.android.sharesdk.qweibo.QWeiboPlatform;
import com.yy.android.sharesdk.qweibo.QWeiboToken;
import com.yy.android.sharesdk.qzone.QZoneTokenInfo;
import com.yy.android.sharesdk.qzone.QZoneV2Controller;
import com.yy.android.sharesdk.sina.SinaShareController;
import com.yy.android.sharesdk.sina.SinaSsoShareController;
import com.yy.android.sharesdk.sina.SinaTokenInfo;
import com.yy.android.sharesdk.weixin.WeixinAuthInfo;
import com.yy.android.sharesdk.weixin.WeixinController;

public final class ShareSdkModel implements TokenManager {
    private SparseArray<AbsSdkController> controllers;
    private Context context;
    private ShareSdkPrefs prefsHelper;

    public ShareSdkModel() {
        controllers = new SparseArray<AbsSdkController>();
        prefsHelper = new ShareSdkPrefs();
        controllers.put(2, new SinaShareController(this, 2));
        controllers.put(7, new SinaSsoShareController(this));
        controllers.put(3, new QWeiboPlatform(this));
        controllers.put(5, new WeixinController(this));
        controllers.put(6, new QZoneV2Controller(this));
    }

    public final AbsSdkController findController(int sdkId) {
        // Returns null for any id not put into the array in the constructor.
        return controllers.get(sdkId);
    }

    @Override
    public final void saveToken(TokenInfo tokenInfo, int sdkId) {
        SharedPreferences preferences = prefsHelper.getPreferences(context);
        String tokenInfoStr = tokenInfo.zipInfo();
        // Saving is skipped with an error log when preferences are unavailable, the zipped token
        // is empty or the id is 0. zipInfo runs before these checks, so tokenInfo must not be
        // null.
        if (preferences == null || TextUtils.isEmpty(tokenInfoStr) || sdkId == 0) {
            SdkLog.error("ShareSdkModel", " saveToken error");
        } else {
            String key = "key_token_" + sdkId;
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, tokenInfoStr);
            // commit writes synchronously on the calling thread.
            edit.commit();
        }
    }

    @Override
    public final TokenInfo obtainToken(int sdkId) {
        SharedPreferences preferences = prefsHelper.getPreferences(context);
        TokenInfo tokenInfo = null;
        String key = "key_token_" + sdkId;
        if (preferences != null) {
            // A missing key yields an empty string, which is still passed to unzipInfo.
            String tokenInfoStr = preferences.getString(key, "");
            SdkLog.info("ShareSdkModel", "tokenStr loaded, empty = " + TextUtils.isEmpty(tokenInfoStr));
            // Ids 2 and 7 both restore a SinaTokenInfo, but from separate keys. An id with no
            // branch here, such as 4, returns null.
            if (sdkId == 2 || sdkId == 7) {
                tokenInfo = new SinaTokenInfo();
            } else if (sdkId == 3) {
                tokenInfo = new QWeiboToken();
            } else if (sdkId == 6) {
                tokenInfo = new QZoneTokenInfo();
            } else if (sdkId == 5) {
                tokenInfo = new WeixinAuthInfo();
            }
            // A false from unzipInfo means the stored string could not be restored, so null is
            // returned instead of that token object.
            if (tokenInfo != null && !tokenInfo.unzipInfo(tokenInfoStr)) {
                tokenInfo = null;
            }
        }
        return tokenInfo;
    }

    @Override
    public final boolean clearToken(int sdkId) {
        boolean removed = false;
        SharedPreferences preferences = prefsHelper.getPreferences(context);
        String key = "key_token_" + sdkId;
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.remove(key);
            edit.commit();
            // True whenever preferences are available, even if no token was stored under the key.
            removed = true;
        }
        return removed;
    }

    public final void setContext(Context mContext) {
        this.context = mContext;
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    @Override
    public final void addErrorEntry(ErrorInfo errorInfo) {
        // Error messages are kept in prefsHelper.errorMessages, keyed by errorCode.
        prefsHelper.errorMessages.put(errorInfo.errorCode, errorInfo.errorMessage);
    }
}
