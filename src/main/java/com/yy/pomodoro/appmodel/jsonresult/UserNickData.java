/*
 * Response payload carrying just a nickname on top of the common Data fields.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class UserNickData extends Data {
    public String nick;
}
