package com.yy.android.sharesdk.c;

import android.content.Context;

import com.yy.android.sharesdk.a.ErrorInfo;

/**
 * token 存储
 */
public interface TokenManager {

    /**
     * 存储access_token
     * 
     * @param token token info
     * @param type sns type
     */
    void saveToken(TokenInfo token, int type);

    /**
     *
     * @return token info
     */
    TokenInfo obtainToken(int type);

    /**
     * Takes the same sns type as saveToken and obtainToken and reports the outcome as a boolean.
     */
    boolean clearToken(int type);

    void addErrorEntry(ErrorInfo errorInfo);

    // Context
    Context getContext();

}
