/*
 * Carries the Tencent Weibo account name and nickname set by QWeiboPlatform's profile parsing; the
 * portrait and SNS id are null and the gender is UNKNOWN.
 */
package com.yy.android.sharesdk.qweibo;

import com.yy.android.sharesdk.c.UserInfo;

public final class QWeiboUserInfo implements UserInfo {
    /** 微博昵称 */
    private String nick;
    /** 账户名 */
    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNick() {
        return nick;
    }

    @Override
    public String getPortraitUrl() {
        return null;
    }

    @Override
    public int getGender() {
        return UNKNOWN;
    }

    @Override
    public String getSnsId() {
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

}
