package com.belvelio.sasa.common.util;

import java.util.regex.Pattern;

/**
 * Email and password checks of the register and login forms.
 */
public class EmailUtils {

    /** At least one letter and one digit, no spaces. */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])\\S+$");

    public static boolean isEmail(String email) {
        return StringUtils2.isEmail(email);
    }

    public static boolean isValidEmail(String email) {
        return StringUtils2.isEmail(email);
    }

    public static boolean isValid(String email) {
        return StringUtils2.isEmail(email);
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
