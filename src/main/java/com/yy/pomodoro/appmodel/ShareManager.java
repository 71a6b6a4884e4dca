package com.yy.pomodoro.appmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.pomodoro.appmodel.callback.BindCallbacks;

/**
 * The app's keys for the account and share SDKs, and their set-up: the account SDK, the share SDK
 * with each platform's keys, the WeChat app registration; binding a social account.
 */
public final class ShareManager extends AppModule {

	public static String sinaAppId = "YOUR_SINA_APP_ID";
	public static String sinaAppSecret = "YOUR_SINA_APP_SECRET";
	public static String sinaRedirectUrl = "http://share.example/sina/callback";
	public static String qzoneAppId = "YOUR_QZONE_APP_ID";
	public static String qzoneAppSecret = "YOUR_QZONE_APP_SECRET";
	public static String qweiboAppKey = "YOUR_QWEIBO_APP_KEY";
	public static String qweiboAppSecret = "YOUR_QWEIBO_APP_SECRET";
	public static String qweiboRedirectUrl = "http://share.example/qweibo/callback";
	public static String wxAppId = "YOUR_WX_APP_ID";
	public static String wxAppSecret = "YOUR_WX_APP_SECRET";
	public static String shareImageUrl = "http://share.example/pomodoro/share.png";
	/** The app's id and secret at the account server. */
	public static String loginAppId = "YOUR_APP_ID";
	public static String loginAppSecret = "YOUR_LOGIN_APP_SECRET";

	/** Share SDK ids of the platforms. */
	private static final int SDK_SINA = 2;
	private static final int SDK_SINA_SSO = 7;
	private static final int SDK_QWEIBO = 3;
	private static final int SDK_WEIXIN = 5;
	private static final int SDK_QZONE = 6;

	private static Context context;

	@Override
	public void init(Application app, Handler handler) {
		super.init(app, handler);
		context = app;
		init();
	}

	/** Sets up the account SDK and the share SDK with the app's keys; again after a key change. */
	public static void init() {
		Context ctx = context;
		LoginManager.INSTANCE.init(ctx, loginAppId, loginAppSecret);
		ShareSdk.INSTANCE.init(ctx);
		ShareSdk.INSTANCE.setShareData(SDK_SINA, sinaAppId, sinaAppSecret, sinaRedirectUrl, null);
		ShareSdk.INSTANCE.setShareData(SDK_SINA_SSO, sinaAppId, sinaAppSecret, sinaRedirectUrl, null);
		ShareSdk.INSTANCE.setShareData(SDK_QZONE, qzoneAppId, qzoneAppSecret, "", null);
		ShareSdk.INSTANCE.setShareData(SDK_QWEIBO, qweiboAppKey, qweiboAppSecret, qweiboRedirectUrl, null);
		registerWxApp();
	}

	/** Registers the app with WeChat, so that shares and sign-in can go through it. */
	public static void registerWxApp() {
		ShareSdk.INSTANCE.setShareData(SDK_WEIXIN, wxAppId, wxAppSecret, "", null);
	}

	public static boolean isWeixinInstalled() {
		Context ctx = context;
		try {
			ctx.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Signs the user out of a social platform (7 Sina, 6 QZone) at sign-out; the result is not waited for. */
	public void logout(int type) {
		ShareSdk.INSTANCE.logout(type, new AuthListener() {
			@Override
			public void onCompleteSuc(TokenInfo token, UserInfo userInfo, String openId) {
			}

			@Override
			public void onFail(int errorCode) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public boolean isGetCode() {
				return false;
			}
		});
	}

	/**
	 * Binds the user's account on a social platform (7 Sina, 6 QZone, 3 Tencent Weibo) through the
	 * share SDK's authorization.
	 */
	public void bindAccount(int type, Activity activity, final BindCallbacks.BindListener callback) {
		int sdkId = type == SDK_SINA_SSO ? SDK_SINA_SSO : type == SDK_QZONE ? SDK_QZONE : SDK_QWEIBO;
		ShareSdk.INSTANCE.authorize(sdkId, activity, new AuthListener() {
			@Override
			public void onCompleteSuc(TokenInfo token, UserInfo userInfo, String openId) {
				if (callback != null) {
					callback.onBindSuccess();
				}
			}

			@Override
			public void onFail(int errorCode) {
				if (callback != null) {
					callback.onBindFail();
				}
			}

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onBindFail();
				}
			}

			@Override
			public boolean isGetCode() {
				return false;
			}
		});
	}
}
