package com.belvelio.sasa.common.util.time;

/**
 * Parses numeric text (ids, timestamps) to long; blank or malformed text gives 0.
 */
public class DateParser {

    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    public static long parse(String text) {
        return parseLong(text);
    }

    public static Long toLong(String text) {
        return parseLong(text);
    }

    /** A server time as sent (seconds) to long. */
    public static long parseTime(String serverTime) {
        return parseLong(serverTime);
    }

    public static long parseMillis(String text) {
        return parseLong(text);
    }
}
