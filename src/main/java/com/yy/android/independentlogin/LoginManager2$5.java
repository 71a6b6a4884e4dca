package com.yy.android.independentlogin;

import com.yy.android.independentlogin.callback.SnsLoginCallback;
import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.model.ErrorMessages;
import com.yy.android.independentlogin.model.LoginRequestParams;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.auth.AuthResponse;
import com.yy.android.sharesdk.auth.SnsPlatform;

final class LoginManager2$5 implements AuthListener {
	final LoginManager2 manager;
	final LoginRequestParams params;
	final SnsLoginCallback callback;

	LoginManager2$5(LoginManager2 manager, LoginRequestParams params, SnsLoginCallback callback) {
		this.manager = manager;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void onCompleteSuc(AuthResponse response, SnsPlatform platform, String extra) {
		Logger.error("LoginModel", " weixin suc");
		params.setCode(response.getCode());
		params.setAccessToken(null);
		LoginManager.INSTANCE.loginThirdParty(params, callback);
	}

	@Override
	public void onFail(int errorCode) {
		Logger.error("LoginModel", " weixin onfail ");
		callback.onFail(errorCode, ErrorMessages.getErrorMessage(errorCode));
	}

	@Override
	public void onCancel() {
		Logger.error("LoginModel", " weixin onCancel ");
		callback.onFail(-10126, ErrorMessages.getErrorMessage(-10126));
	}

	@Override
	public boolean isGetCode() {
		return true;
	}
}
