/*
 * Stand-in for the Tencent QQ / QZone open SDK (obfuscated names as the share code calls them), which no registry
 * serves.
 * The open id a successful look-up gives: a() is the open id.
 */
package com.tencent.zone.tauth.a;

public class a_2 {

    private final String openId;

    public a_2(String openId) {
        this.openId = openId;
    }

    public String a() {
        return openId;
    }
}
