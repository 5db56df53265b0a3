/*
 * Turns a string into an int, first as an integer, then as a decimal that is cut toward zero,
 * otherwise 0. The three other methods delegate to it.
 */
package com.belvelio.sasa.common.util.convert;

/**
 * Parses numeric text to int; blank or malformed text gives 0.
 */
public class NumberConverter {

    public static int parseInteger(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                // "12.7" gives 12 and "-3.9" gives -3. "3000000000" fails the integer parse, and
                // the double-to-int cast clamps it to Integer.MAX_VALUE.
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                // "" and "abc" give 0.
                return 0;
            }
        }
    }

    public static int convert(String text) {
        return parseInteger(text);
    }

    /**
     * Always non-null, because the int result is autoboxed.
     */
    public static Integer toInt(String text) {
        return parseInteger(text);
    }

    public static Integer toInteger(String text) {
        return parseInteger(text);
    }
}
