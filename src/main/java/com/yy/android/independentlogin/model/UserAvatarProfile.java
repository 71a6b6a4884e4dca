/*
 * Extends UserProfile with an avatar bitmap, which LoginUtils compresses and encodes into the
 * portrait.
 */
package com.yy.android.independentlogin.model;

import android.graphics.Bitmap;

/**
 * 带头像的用户信息
 */
public final class UserAvatarProfile extends UserProfile
{
    private Bitmap avatar;

    public final Bitmap getAvatar()
    {
        return avatar;
    }
}
