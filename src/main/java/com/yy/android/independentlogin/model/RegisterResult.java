/*
 * Registration response exposing the account name, password and password hash as public fields.
 */
package com.yy.android.independentlogin.model;

public final class RegisterResult extends BaseResult {
    public String accountName;
    public String password;
    public String passwordHash;
}
