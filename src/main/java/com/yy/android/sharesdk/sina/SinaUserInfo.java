/*
 * Plain holder for a Weibo profile, filled by SinaShareController.parseUserInfo and read through
 * the UserInfo getters.
 */
package com.yy.android.sharesdk.sina;

import com.yy.android.sharesdk.c.UserInfo;

/**
 * 新浪用户信息
 */
public final class SinaUserInfo implements UserInfo {

    private String name;
    private String nick;
    private String portraitUrl;
    /**
     * One of UserInfo.MALE, FEMALE or UNKNOWN when set by parseUserInfo; before setGender is
     * called it holds the int default 0.
     */
    private int gender;
    private String snsId;

    public SinaUserInfo() {
    }

    public final void setGender(int gender) {
        this.gender = gender;
    }

    public final void setSnsId(String id) {
        snsId = id;
    }

    public final void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getNick() {
        return nick;
    }

    @Override
    public final String getPortraitUrl() {
        return portraitUrl;
    }

    @Override
    public final int getGender() {
        return gender;
    }

    @Override
    public final String getSnsId() {
        return snsId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNick(String nick) {
        this.nick = nick;
    }
}
