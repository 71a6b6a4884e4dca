/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * The class the share code looks up by name to tell whether the SDK is present; it holds nothing.
 */
package com.tencent.mm.sdk.g;

public final class a {
    private a() {
    }
}
