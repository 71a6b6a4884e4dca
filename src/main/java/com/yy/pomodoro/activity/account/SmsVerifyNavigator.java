/*
 * Declares one callback that moves on to verifying an SMS code for a country code and phone
 * number.
 */
package com.yy.pomodoro.activity.account;

/**
 * 短信验证跳转接口
 */
public interface SmsVerifyNavigator {

    void toVerifySmsPage(String countryCode, String phoneNumber);

}
