package com.yy.android.sharesdk.c;

/**
 * UserInfo 
 */
public interface UserInfo {

    /**
     * Codes returned by getGender; UNKNOWN is 0, the same as an unset int.
     */
    int UNKNOWN = 0;
    int MALE = 1;
    int FEMALE = 2;

    /**
     * sns id
     */
    String getSnsId();

    /**
     * username
     */
    String getName();

    /**
     * nick that used in app
     */
    String getNick();

    String getPortraitUrl();

    /**
     * one of UNKNOWN, MALE, FEMALE
     */
    int getGender();
}
