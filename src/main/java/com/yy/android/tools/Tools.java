/*
 * Checks whether the package "com.yy.android.udbsec" is installed with a version code above a
 * given threshold. It does this by scanning every installed package through the PackageManager.
 */
package com.yy.android.tools;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class Tools {
    /**
     * 是否安装过udb2.4
     */
    public static boolean isUdb24Installed(Context context, int versionCode) {
        boolean is_installed = false;
        String strPkgName = "com.yy.android.udbsec";
        int nVersionCode = getInstalledVersionCode(strPkgName, context);

        // The comparison is strict. For example, with 30 installed, a threshold of 30 gives false
        // and 29 gives true. A missing package reads as -1, so the result is false for any
        // threshold of -1 or more.
        if (nVersionCode > versionCode) {
            is_installed = true;
        }
        return is_installed;
    }

    private static int getInstalledVersionCode(String packagename, Context context) {
        int nVersionCode = -1;

        List<PackageInfo> packInfos = context.getPackageManager()
                .getInstalledPackages(0);
        // The scan is linear and stops at the first matching package name. The value 0 passed to
        // getInstalledPackages requests no extra flags.
        for (PackageInfo info : packInfos) {
            if (info.packageName.equals(packagename)) {
                nVersionCode = info.versionCode;
                break;
            }
        }
        return nVersionCode;

    }

}
