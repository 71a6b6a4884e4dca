/*
 * Stand-in for the Tencent QQ / QZone open SDK (obfuscated names as the share code calls them), which no registry
 * serves.
 * An error answer (UiError): a = code, b = message, c = detail.
 */
package com.tencent.tauth;

public class d {

    public int a;

    public String b;

    public String c;
}
