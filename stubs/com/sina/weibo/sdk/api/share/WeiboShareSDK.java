/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * The share API factory of the newer SDK. The Weibo app counts as installed when the device has the
 * package com.sina.weibo; its API level is that package's version code (-1 when it is missing).
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class WeiboShareSDK {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return installed() != null;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                PackageInfo info = installed();
                return info == null ? -1 : info.versionCode;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return getWeiboAppSupportAPI() > 0;
            }

            private PackageInfo installed() {
                try {
                    return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        };
    }
}
