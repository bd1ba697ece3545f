/*
 * Compares two character sequences by content, whatever their concrete types.
 */
package com.belberio.equalizerplus.util;

public class CharSequenceUtils {
    public static boolean contentEquals(CharSequence cs1, CharSequence cs2) {
        // The same reference, including two nulls, counts as equal, and a single null does not.
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        final int length1 = cs1.length();
        final int length2 = cs2.length();
        if (length1 != length2) {
            return false;
        }

        if (cs1 instanceof String && cs2 instanceof String) {
            return cs1.equals(cs2);
        }

        // Mixed types fall through to a char-by-char check, so a StringBuilder holding ab equals
        // the String ab.
        for (int i = 0; i < length1; i++) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
