/*
 * Soft null check: when CrashGuard reports it is enabled, a null argument is logged as an error
 * instead of throwing.
 */
package com.duowan.mobile.utils;

import com.duowan.mobile.net.CrashGuard;

public final class Assertions {
    
    public static void assertNotNull(Object object) {
        
        CrashGuard.getInstance();
        if (CrashGuard.isEnabled() && object == null) {
            
            Logger.error(AssertionError.class, "assert failed : object is null");
        }
    }

}
