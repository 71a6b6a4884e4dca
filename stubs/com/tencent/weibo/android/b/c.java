/*
 * Stand-in for the Tencent Weibo SDK (obfuscated names as the share code calls them), which no registry serves.
 * The result of an API call: a() = the token has expired, b() = the answer, c() = it succeeded.
 */
package com.tencent.weibo.android.b;

public class c {

    private final boolean expired;
    private final Object answer;
    private final boolean success;

    public c(boolean expired, Object answer, boolean success) {
        this.expired = expired;
        this.answer = answer;
        this.success = success;
    }

    public boolean a() {
        return expired;
    }

    public Object b() {
        return answer;
    }

    public boolean c() {
        return success;
    }

    @Override
    public String toString() {
        return String.valueOf(answer);
    }
}
