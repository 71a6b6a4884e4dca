/*
 * Holds a Weixin profile that WeixinController.getUserInfo fills in. getName and getNick both
 * return nickname, and getSnsId returns unionId. openId is stored, but no getter returns it.
 */
package com.yy.android.sharesdk.weixin;

public final class UserInfo implements com.yy.android.sharesdk.c.UserInfo {

	public int gender;

	public String openId;

	public String nickname;

	public String headImageUrl;

	public String unionId;

	@Override
	public String getName() {
		return nickname;
	}

	@Override
	public String getNick() {
		return nickname;
	}

	@Override
	public String getPortraitUrl() {
		return headImageUrl;
	}

	@Override
	public int getGender() {
		return gender;
	}

	@Override
	public String getSnsId() {
		return unionId;
	}

}
