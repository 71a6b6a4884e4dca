/*
 * Gives apps one entry point to the login flow: SMS codes, registration, password and SMS login,
 * password reset, email codes and third-party login. init must run first, because it stores the
 * context and app credentials in LoginConfig and creates the LoginModel that the other methods
 * delegate to. It also prepares account storage and the share SDK and registers a connectivity
 * receiver. Most operations first ask NetworkUtils whether a network is available; if none is,
 * they report code -10084 and its message through the callback instead of calling the model.
 * Results come back through callbacks, and only getCountryCode returns a value.
 */
package com.yy.android.independentlogin;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.callback.CheckCallback;
import com.yy.android.independentlogin.callback.GrantCallback;
import com.yy.android.independentlogin.callback.RegisterCallback;
import com.yy.android.independentlogin.callback.SnsLoginCallback;
import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.android.independentlogin.model.CheckResult;
import com.yy.android.independentlogin.model.ErrorMessages;
import com.yy.android.independentlogin.model.GrantResult;
import com.yy.android.independentlogin.model.LoginRequestParams;
import com.yy.android.independentlogin.model.UserAvatarProfile;
import com.yy.android.independentlogin.net.AccountStorage;
import com.yy.android.independentlogin.receiver.ConnectionChangeReceiver;
import com.yy.android.independentlogin.util.NetworkUtils;
import com.yy.android.sharesdk.ShareSdk;

public enum LoginManager
{
    INSTANCE;

    /**
     * Null until init runs, so any call that reaches the model before init throws a
     * NullPointerException.
     */
    private LoginModel loginHandler = null;
	private int connectionState = 0;
	private ConnectionChangeReceiver connectionReceiver;
	
	/**
	 * LoginConfig gets the context before LoginModel is built from it. Each call to init registers
	 * a new receiver on the given context.
	 */
	public final void init(Context context, String appId, String appSecret)
	{
		// init login config
		LoginConfig.INSTANCE.setContext(context);
		LoginConfig.INSTANCE.setAppIdAndSecret(appId, appSecret);
		loginHandler = new LoginModel(context);
		
		// init account storage
		AccountStorage.init(context);
		
		// init share sdk
		ShareSdk.INSTANCE.init(context);
		
		// init receiver
        connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // The platform's connectivity-change broadcast action, written out as a string.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(connectionReceiver, filter);
	}
	
	/**
	 *  注册时,请求短信验证码接口
	 */
	public final void requestSmsCode(String phoneNum, int operType, BaseCallback callback)
	{
		//  检查网络连接
		if (!NetworkUtils.isNetworkAvailable()) {
		    // A null callback gets no notice, and the request is still dropped.
		    if(null!= callback) {
		        callback.onFail(-10084, ErrorMessages.getErrorMessage(-10084));
		    }
		    return;
		}
		loginHandler.smsGet(phoneNum, operType, callback);
	}
	
	/**
	 * 检查验证码
	 * @param phoneNum
	 * @param operType
	 * @param verifyCode
	 * @param callback
	 */
	public final void verifySmsCode(String phoneNum, int operType, String verifyCode, CheckCallback callback)
	{
	    //  检查网络连接
	    if (!NetworkUtils.isNetworkAvailable())
        {
            if(null!= callback) {
                callback.onFail(-10084, ErrorMessages.getErrorMessage(-10084));
            }
            return;
        }
	    loginHandler.smsCheck(phoneNum, operType, verifyCode, callback);
	}
	
	/**
	 * 注册
	 * @param account
	 * @param accountType
	 * @param accountPassword
	 * @param countryCode
	 * @param authCode
	 * @param userProfile
	 * @param callback
	 */
    public final void registerAccount(String account, int accountType, String accountPassword, String countryCode, String authCode, UserAvatarProfile userProfile, RegisterCallback callback)
    {
        //  检查网络连接
    	if (!NetworkUtils.isNetworkAvailable())
    	{
    	    if(null!= callback) {
    	        callback.onFail(-10084, ErrorMessages.getErrorMessage(-10084));
    	    }
    	    return;
    	}
    	//  含中文的密码或均为数字的密码均无效，返回无效密码
    	if(accountPassword.matches("([\u4e00-\u9fa5]|\\w|\\s)*[\u4e00-\u9fa5]+([\u4e00-\u9fa5]|\\w|\\s)*"))
    	{
    	    callback.onFail(-10123, ErrorMessages.getErrorMessage(-10123));
            return;
    	}
    	// An all-digit password such as "123456" gets -10124, while one mixing digits and a letter
    	// passes both checks.
    	if(accountPassword.matches("\\d+"))
    	{
    	    callback.onFail(-10124, ErrorMessages.getErrorMessage(-10124));
            return;
    	}
        loginHandler.registerV2(account, accountType, accountPassword, countryCode, authCode, userProfile, callback);
	}
	
    /**
     * 分配账号接口
     * @param account
     *            手机号
     * @param accountType
     * @param callback
     *            回调
     */
    public final void requestSmsCheck(String account, int accountType, BaseCallback callback)
	{
        //  检查网络连接
        if (!NetworkUtils.isNetworkAvailable()) {
            if (null != callback) {
                callback.onFail(-10084, ErrorMessages.getErrorMessage(-10084));
            }
            return;
        }
		loginHandler.queryAccount(account, accountType, callback);
	}

    /** 登陆, 先尝试使用本地缓存的授权
	 *  @param account
	 *  @param accountPwd
	 *  @param callback
	 */
    public final void login(String account, String accountPwd, GrantCallback callback)
	{
	    // The cached grant is set on LoginInfo first and isExpired is then asked there; an expired
	    // grant is cleared from both LoginInfo and the local variable.
	    GrantResult cachedGrant = null;
        cachedGrant = loginHandler.getGrantCache(account);
        if (null != cachedGrant) {
            LoginInfo.getInstance().setGrantResult(cachedGrant);
            if (LoginInfo.getInstance().isExpired()) {
                LoginInfo.getInstance().setGrantResult(null);
                cachedGrant = null;
            }
        }
        // A usable cached grant goes to checkGrant without the network test that the other path
        // uses.
        if (null != cachedGrant) {
            //  授权验证
            final GrantResult cachedGrant2 = cachedGrant;
            loginHandler.checkGrant(account, accountPwd, new GrantCallback() {
                @Override
                public void onSuc(BaseResult result) {
                    
                }

                // Success reports the cached grant, not the one passed in, and sets it on
                // LoginInfo again.
                @Override
                public void onGrantSuc(GrantResult grantResult) {
                    LoginInfo.getInstance().setGrantResult(cachedGrant2);
                    callback.onGrantSuc(cachedGrant2);
                }

                // Any failure clears the grant set on LoginInfo before forwarding the code and
                // message.
                @Override
                public void onFail(int retResult, String retMessage) {
                    LoginInfo.getInstance().setGrantResult(null);
                    callback.onFail(retResult, retMessage);
                }
            });
        } else {
            //  检查网络连接
            if (!NetworkUtils.isNetworkAvailable()) {
                if(null!= callback) {
                    callback.onFail(-10084, ErrorMessages.getErrorMessage(-10084));
                }
                return;
            }
            // With no usable cache, a fresh grant is requested through grantAuth with the caller's
            // own callback.
            loginHandler.grantAuth(account, accountPwd, callback);
        }
	}
    
    /**
     * 根据验证码登陆
     * 验证短信验证码 , 然后使用 verifyLogin 接口 , operType = 0, 使用 authCode 登陆
     * @param phoneNum
     * @param smsVefifyCode
     * @param callback
     */
    public final void loginWithSmsCode(final String phoneNum, final String smsVefifyCode, final String newPassword, final BaseCallback callback)
    {
        //  检查网络连接
        if (!NetworkUtils.isNetworkAvailable()) {
            if (null != callback) {
                callback.onFail(-10084, ErrorMessages.getErrorMessage(-10084));
            }
            return;
        }
        // The code is checked with operType 1, and the verify code in the check result is then
        // reused as the auth code; verifySmsCode repeats the network check.
        this.verifySmsCode(phoneNum, 1, smsVefifyCode, new CheckCallback() {
            @Override
            public void onSuc(BaseResult result) {
            }

            @Override
            public void onFail(int retResult, String retMessage) {
                Logger.error("LoginDebug", " 验证短信验证码失败2");
                if (null != callback) {
                    callback.onFail(retResult, retMessage);
                }
            }

            @Override
            public void onCheckSuc(CheckResult loginResult) {
                // A missing result or an empty verify code is reported as -10122 instead of
                // continuing to the login.
                if (null == loginResult || TextUtils.isEmpty(loginResult.getVerifyCode())) {
                    Logger.error("LoginDebug", " 验证短信验证码失败1 ");
                    if (null != callback) {
                        callback.onFail(-10122, ErrorMessages.getErrorMessage(-10122));
                    }
                    return;

                }
                //  获取到了 authCode
                String authCode = loginResult.getVerifyCode();
                Logger.error("LoginDebug", " 验证短信验证码正确 ");
                // operType 0 logs in with the auth code, an empty old password and the given new
                // password.
                loginHandler.verifyLogin(phoneNum, authCode, "", newPassword, 0, callback);
            }
        });
    }

    /**
     * 重置密码
     * 使用 verifyLogin 接口 , operType = 1, 使用 oldPassword 和 newPassword 修改密码
     * @param account
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public final void resetPassword(final String account, final String oldPassword, final String newPassword, final BaseCallback callback)
    {
        // 检查网络连接
        if (!NetworkUtils.isNetworkAvailable()) {
            if (null != callback) {
                callback.onFail(-10084,
                        ErrorMessages.getErrorMessage(-10084));
            }
            return;
        }
        // operType 1 with an empty auth code changes the password from oldPassword to newPassword.
        loginHandler.verifyLogin(account, "", oldPassword, newPassword, 1, callback);
            
    }
    
    /**
     *  发送邮箱验证码接口
     * @param strEmail
     * @param callback
     */
    public final void sendEmailCode(final String strEmail ,  BaseCallback callback)
    {
        //  检查网络连接
        if (!NetworkUtils.isNetworkAvailable()) {
            if (null != callback) {
                callback.onFail(-10084,
                        ErrorMessages.getErrorMessage(-10084));
            }
            return;
        }
        //  匹配邮箱，不符合则返回邮箱格式错误
        if (!strEmail.matches("[\\w.]+@(\\w+.)+[a-z]{2,}"))
        {
            callback.onFail(-10113, ErrorMessages.getErrorMessage(-10113));
            return;
        }
        loginHandler.queryEmail(strEmail, callback);
    }
    /**
     * 第三方登陆
     * @param loginRequestParams
     * @param callback
     */
    public final void thirdPartyLogin(Activity ctx, LoginRequestParams loginRequestParams, SnsLoginCallback callback)
    {
        // 检查第三方参数
        if (null == loginRequestParams) {
            callback.onFail(-10092, ErrorMessages.getErrorMessage(-10092));
            return;
        }
        // Parameters are checked before the network, so a missing open key or open id gives -10092
        // even when offline.
        if(TextUtils.isEmpty(loginRequestParams.getOpenKey()) || TextUtils.isEmpty(loginRequestParams.getOpenId()))
        {
            callback.onFail(-10092, ErrorMessages.getErrorMessage(-10092));
            return;
        }
        // 检查网络连接
        if (!NetworkUtils.isNetworkAvailable()) {
            if (null != callback) {
                callback.onFail(-10084, ErrorMessages.getErrorMessage(-10084));
            }
            return;
        }
        // Open sources 1, 2, 3 and -4 all make the same model call, and any other value fails with
        // -10127.
        if (loginRequestParams.getOpenSource() == 1) {
            loginHandler.doThirdPartyLogin(ctx, loginRequestParams, callback);
        }
        else if (loginRequestParams.getOpenSource() == 2) {
            loginHandler.doThirdPartyLogin(ctx, loginRequestParams, callback);
        }
        else if (loginRequestParams.getOpenSource() == 3) {
            loginHandler.doThirdPartyLogin(ctx, loginRequestParams, callback);
        }
        else if (loginRequestParams.getOpenSource() == -4) {
            loginHandler.doThirdPartyLogin(ctx, loginRequestParams, callback);
        }
        else {
            callback.onFail(-10127, ErrorMessages.getErrorMessage(-10127));
        }
    }

	public final String getCountryCode(String country)
	{
	    // Returns directly, unlike the callback-based operations.
	    return loginHandler.getCountryCode(country);
	}
	
	final void loginThirdParty(LoginRequestParams loginRequestParams, SnsLoginCallback callback)
    {
	    // Package-private path with no network check or parameter check; it hands the parameters
	    // straight to snsCodeLogin.
	    Logger.error("Login"," thirdPartyLogin ");
        this.loginHandler.snsCodeLogin(loginRequestParams, callback);
    }
	
	public final void refreshIpList()
	{
	    // Needs init to have run; LoginModel does the refresh itself.
	    loginHandler.refreshIpList();
	}
}
