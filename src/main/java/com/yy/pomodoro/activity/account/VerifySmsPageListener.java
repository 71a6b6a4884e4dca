/*
 * Callback that opens the SMS verification page for a number.
 */
package com.yy.pomodoro.activity.account;

public interface VerifySmsPageListener {
    void toVerifySmsPage(String phoneNumber, String countryCode);
}
