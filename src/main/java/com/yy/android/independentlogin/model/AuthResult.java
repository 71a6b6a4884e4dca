/*
 * Server response that adds an authserver session and an auth token, both plain strings, to the
 * result code and description inherited from BaseResult.
 */
package com.yy.android.independentlogin.model;

public final class AuthResult extends BaseResult {


    public final String getAsSession() {
        return asSession;
    }

    public final void setAsSession(String asSession) {
        this.asSession = asSession;
    }

    public final String getAuthToken() {
        return authToken;
    }

    public final void setAuthToken(String authToken) {
        this.authToken = authToken;
    }


    private String asSession;
    private String authToken;

}
