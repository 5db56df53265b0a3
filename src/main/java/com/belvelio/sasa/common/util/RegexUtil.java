package com.belvelio.sasa.common.util;

/**
 * Input rules of the remit forms.
 */
public class RegexUtil {

    /** At least one letter and one digit, no spaces. */
    public static boolean isValidPassword(String password) {
        return EmailUtils.isValidPassword(password);
    }
}
