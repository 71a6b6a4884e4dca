/*
 * Extends LoginRequest with a requested presence state and a token. LoginAckHandler stores both on
 * a non-guest login, and LoginController replaces the state after a successful state-change ack.
 */
package com.duowan.mobile.login;

import com.duowan.mobile.parser.BaseNativeParser;

public final class UserLoginRequest extends LoginRequest {

    /**
     * Shared guest request with null credentials; by LoginRequest.equals it matches every Guest
     * request.
     */
    public static final UserLoginRequest GUEST = new UserLoginRequest(
            LoginType.Guest, null, null);

    /**
     * New requests ask to be online unless a different state is set before login.
     */
    private BaseNativeParser.UserStateDetail userState = BaseNativeParser.UserStateDetail.STATE_ONLINE;
    private String token;

    public UserLoginRequest(LoginType t, String username, String password) {
        super(t, username, password);
    }

    public final void setUserState(BaseNativeParser.UserStateDetail state) {
        userState = state;
    }

    public final BaseNativeParser.UserStateDetail getUserState() {
        return userState;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getToken() {
        return token;
    }
}
