/*
 * Stand-in for the Tencent QQ / QZone open SDK (obfuscated names as the share code calls them), which no registry
 * serves.
 * The answer of the older QZone SDK's open id look-up.
 */
package com.tencent.zone.tauth.b;

public interface c {

    void onSuccess(Object result);

    void onFail(int code, String message);

    void onCancel(int code);
}
