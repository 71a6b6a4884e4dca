package com.yy.android.sharesdk.c;

/**
 * auth listener
 */
public interface AuthListener {

    /**
     * 授权操作结束
     * 
     * @param token token info
     * @param userInfo user info
     * @param openId openid
     */
    void onCompleteSuc(TokenInfo token, UserInfo userInfo, String openId);

    /**
     * 授权过程中出错
     * 
     * @param errorCode 错误码
     */
    void onFail(int errorCode);

    /**
     * 授权取消
     */
    void onCancel();

    /**
     * 是否直接得到code
     * 
     * @return true 直接得到了code
     */
    boolean isGetCode();
}
