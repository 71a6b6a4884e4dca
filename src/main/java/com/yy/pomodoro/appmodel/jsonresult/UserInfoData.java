/*
 * Response payload wrapping a single user profile on the common Data base.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class UserInfoData extends Data {
    public UserInfo user;
}
