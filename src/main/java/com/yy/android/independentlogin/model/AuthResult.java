package com.yy.android.independentlogin.model;

public final class AuthResult extends BaseResult {


    public final String getAuthCode() {
        return authCode;
    }

    public final void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public final String getAuthToken() {
        return authToken;
    }

    public final void setAuthToken(String authToken) {
        this.authToken = authToken;
    }


    private String authCode;
    private String authToken;

}
