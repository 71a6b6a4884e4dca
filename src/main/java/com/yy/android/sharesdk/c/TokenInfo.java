package com.yy.android.sharesdk.c;

/**
 * token info of one sns platform, stored by TokenManager as the string that zipInfo gives
 */
public interface TokenInfo {

    /**
     * @return the token as a string for storage, null when there is nothing to keep
     */
    String zipInfo();

    /**
     * fills the token from a string that zipInfo gave
     *
     * @return true when the restored token is still usable
     */
    boolean unzipInfo(String info);

    boolean isTokenValid();

    /**
     * access token
     */
    String getAccess();

    /**
     * user id on the sns platform
     */
    String getSnsUid();

    /**
     * authorization code, for platforms that hand out a code instead of a token
     */
    String getCode();
}
