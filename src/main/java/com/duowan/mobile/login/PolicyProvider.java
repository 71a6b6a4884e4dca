/*
 * Supplies the LoginPolicy that LoginManager runs for a request; a null policy means the login is
 * not started.
 */
package com.duowan.mobile.login;

import com.duowan.mobile.login.policy.LoginPolicy;

public interface PolicyProvider {
    LoginPolicy getPolicyByRequest(LoginRequest lr);
}
