package com.yy.android.independentlogin;

import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.util.ResponseParser;
import com.yy.androidlib.util.mime.HttpClient;

final class LoginManager2$8 implements HttpClient.ResultListener {
	final LoginManager2 manager;
	final BaseCallback callback;

	LoginManager2$8(LoginManager2 manager1, BaseCallback callback) {
		this.manager = manager1;
		this.callback = callback;
	}

	@Override
	public void onResult(String requestUrl, boolean downloadSuc, int responseCode, String result) {
		if (downloadSuc) {
			Logger.info("LoginModel", " Result = %s ", new Object[]{result});
			BaseResult baseResult = ResponseParser.parseBaseResult(result);
			LoginManager2.dispatchResult(manager, baseResult, callback);
		} else {
			manager.notifyFailure(-10090, callback);
		}

	}
}
