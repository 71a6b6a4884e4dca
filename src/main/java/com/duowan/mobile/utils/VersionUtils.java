/*
 * Orders version names numerically through the nested comparator; the holder class has no state
 * and no instances.
 */
package com.duowan.mobile.utils;

import java.util.Comparator;

/**
 * Version name helpers.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * Orders dotted version names ("1.10.2") part by part as numbers; a missing or non-numeric
     * part counts as 0.
     */
    public static final class VerComparator implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            // A null name splits to no parts, so it compares equal to "0" and to "0.0".
            String[] pa = a == null ? new String[0] : a.split("\\.");
            String[] pb = b == null ? new String[0] : b.split("\\.");
            // Runs to the longer array so trailing parts still count: "1.2" against "1.2.0" ends
            // with 0 (equal), while "1.2" against "1.2.1" returns -1 at index 2 because the
            // missing part is 0.
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                int va = i < pa.length ? toInt(pa[i]) : 0;
                int vb = i < pb.length ? toInt(pb[i]) : 0;
                if (va != vb) {
                    return va < vb ? -1 : 1;
                }
            }
            return 0;
        }

        private static int toInt(String s) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
