/*
 * A login request value: type, username and a password normalized at construction. It also carries
 * a thread-safe result state that starts as INVALID_REQ. LoginManager compares requests through
 * equals to skip duplicate logins.
 */
package com.duowan.mobile.login;

import com.duowan.mobile.utils.StringUtils;

import java.util.concurrent.atomic.AtomicReference;

public class LoginRequest implements Cloneable {

    @Override
    public Object clone() {
        // The clone is built through the constructor, so the state is not copied and starts again
        // at INVALID_REQ, and the stored password goes through the constructor's handling once
        // more.
        return new LoginRequest(type, username, password);
    }

    private LoginType type;

    private final String username;

    private final String password;

    private AtomicReference<LoginResult> state = new AtomicReference<LoginResult>(LoginResult.INVALID_REQ);
    
    public LoginRequest(LoginType t, String username, String password) {
        type = t;
        this.username = username;
        // Third-party passwords are kept exactly as given; other passwords pass through
        // hashIfShort. A null password stays null.
        if (password != null
                && (t == LoginType.ThirdParty || t == LoginType.ThirdPartyAuto)) {
            this.password = password;
        } else {
            this.password = password != null ? StringUtils.hashIfShort(password) : null;
        }
    }

    public final LoginType getType() {
        return type;
    }

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

    public final void setState(LoginResult s) {
        state.set(s);
    }
    
    public final LoginResult getState() {
    	return state.get();
    }
    
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null && o instanceof LoginRequest) {
            LoginRequest ur = (LoginRequest) o;
            // Any Guest request equals any other Guest request. Otherwise only username and
            // password are compared and the type is ignored, so User and UserAuto requests with
            // the same credentials are equal.
            if (type == LoginType.Guest) {
                ret = ur.type == LoginType.Guest;
            } else {
                ret = StringUtils.isEqual(username, ur.getUsername(), false) &&
                      StringUtils.isEqual(password, ur.getPassword(), false);
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Guest requests share the type's hash. Other requests hash the concatenated username and
        // password, where a null field contributes "null".
        return type == LoginType.Guest ? type.hashCode() : (username + password)
                .hashCode();
    }
}
