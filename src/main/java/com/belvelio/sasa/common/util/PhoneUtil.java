package com.belvelio.sasa.common.util;

/**
 * Phone formatting and text helpers; the implementation is StringUtils2.
 */
public class PhoneUtil extends StringUtils2 {

    /** True when any value contains the keyword, ignoring case. */
    public static boolean containsKeyword(String keyword, String[] values) {
        return containsAny(keyword, values);
    }
}
