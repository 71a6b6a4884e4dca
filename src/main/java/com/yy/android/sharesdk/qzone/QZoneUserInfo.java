/*
 * Holds a profile's name, avatar URL and gender, which the controller fills from the user-info
 * response.
 */
package com.yy.android.sharesdk.qzone;

import com.yy.android.sharesdk.c.UserInfo;

public final class QZoneUserInfo implements UserInfo {
    private String name;

    private String portraitUrl;

    private int    gender;

    /**
     * @param gender 性别
     */
    public final void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * Nick and name return the same stored value.
     */
    @Override
    public final String getNick() {
        return name;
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
        // No SNS id is kept, so this always returns null.
        return null;
    }

    /**
     * @param name 用户名
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @param portraitUrl 头像
     */
    public final void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }
}
