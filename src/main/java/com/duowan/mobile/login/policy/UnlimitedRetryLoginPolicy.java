/*
 * Account login that always allows a retry and sets no retry limit.
 */
package com.duowan.mobile.login.policy;

public final class UnlimitedRetryLoginPolicy extends UserLoginPolicy {

    @Override
    protected final boolean allowsRetry() {
        return true;
    }

    @Override
    protected final int getMaxRetry() {
        return -1;
    }
}
