package com.yy.android.independentlogin;

import com.yy.android.independentlogin.callback.SnsLoginCallback;
import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.model.ErrorMessages;
import com.yy.android.independentlogin.model.LoginRequestParams;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.auth.AuthResponse;
import com.yy.android.sharesdk.auth.SnsPlatform;

final class LoginManager2$9 implements AuthListener {
	final LoginManager2 manager;
	final LoginRequestParams params;
	final SnsLoginCallback callback;

	LoginManager2$9(LoginManager2 manager, LoginRequestParams params, SnsLoginCallback callback) {
		this.manager = manager;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void onCompleteSuc(AuthResponse result, SnsPlatform platform, String sina) {
		Logger.info("LoginModel", " weiboSsoLogin success ");
		params.setSnsType(1);
		params.setCode((String) null);
		params.setAccessToken(result.getAccess());
		LoginManager.INSTANCE.loginThirdParty(params, callback);
	}

	@Override
	public void onFail(int errorCode) {
		Logger.info("LoginModel", " weiboSsoLogin onFail ,errorCode = %s", new Object[]{Integer.valueOf(errorCode)});
		callback.onFail(errorCode, ErrorMessages.getErrorMessage(errorCode));
	}

	@Override
	public void onCancel() {
		Logger.info("LoginModel", "weiboSsoLogin onCancel ");
		callback.onFail(-10126, ErrorMessages.getErrorMessage(-10126));
	}

	@Override
	public boolean isGetCode() {
		return false;
	}
}
