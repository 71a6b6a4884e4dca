/*
 * Declares the login listener, which hears success, a failure code, a verification step and
 * logout, plus a listener told whether fetching user info succeeded.
 */
package com.yy.pomodoro.appmodel.callback;

/**
 * 登录回调
 */
public interface LoginCallbacks {

    /**
     * 登录回调
     */
    public interface LoginListener {
        void onLoginSuccess();
        
        void onLoginFail(int code);
        
        void onLoginVerify();
        
        void onLogout();
    }

    /**
     * 用户信息获取回调
     */
    public interface UserInfoListener {
        void onGetUserInfo(boolean success);
    }
    
}
