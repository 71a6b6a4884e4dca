package com.yy.android.independentlogin;

import com.yy.android.independentlogin.callback.CheckCallback;
import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.model.CheckResult;
import com.yy.android.independentlogin.util.ResponseParser;
import com.yy.androidlib.util.mime.HttpClient;

final class LoginManager2$12 implements HttpClient.ResultListener {
	final LoginManager2 manager;
	final CheckCallback callback;

	LoginManager2$12(LoginManager2 model, CheckCallback callback) {
		this.manager = model;
		this.callback = callback;
	}

	@Override
	public void onResult(String requestUrl, boolean downloadSuc, int responseCode, String result) {
		if (downloadSuc) {
			Logger.info("LoginModel", " result = %s ", new Object[]{result});
			CheckResult ret = ResponseParser.parseCheckResult(result);
			LoginManager2.dispatchResult(manager, ret, callback);
		} else {
			manager.notifyFailure(-10090, callback);
		}
	}
}
