/*
 * Shortens a display name to a short label. It branches on whether the text holds CJK ideographs
 * and whether it contains '&'. Without '&', Chinese text is returned whole and other text is cut
 * to its first two characters, so "Alice" becomes "Al". With '&', the text is split on whitespace:
 * Chinese text gives its last word and other text goes through initials().
 */
package com.fendano.video.call;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameAbbreviationUtil {

    public static String abbreviate(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        if (containsChinese(text)) {
            if (text.indexOf("&") == -1) {
                return text;
            } else {
                String[] words = text.split("\\s+");
                if (words != null) {
                    return words[words.length - 1];
                }
            }
        } else {
            if (text.indexOf("&") == -1) {
                if (text.length() > 2) {
                    return text.substring(0, 2);
                }
                return text;
            } else {
                // Trimming first keeps a leading space from producing an empty first word; for
                // example "Ann & Bob" splits into [Ann, &, Bob], and initials() then joins 'A' and
                // '&' into "A&".
                String[] words = text.trim().split("\\s+");
                if (words != null) {
                    return initials(words);
                }
            }
        }

        return text;
    }

    public static boolean containsChinese(String text) {
        // Matches one character in the range U+4E00 to U+9FA5; a single such character anywhere in
        // the text is enough for true.
        String regex = "[\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the first character of each of the first two words, or the first two characters of a
     * lone word, so ["Bob"] gives "Bo". It expects at least one word, which abbreviate() provides
     * because its text is non-empty and contains '&'.
     */
    public static String initials(String[] words) {
        String initials = "";

        if (words.length > 1) {
            // it's at least 2 words
            initials = initials + words[0].charAt(0) + words[1].charAt(0);

        } else {
            // it's a single word
            if (words[0].length() > 2) {
                initials = words[0].substring(0, 2);
            } else {
                initials = words[0];
            }
        }

        return initials;
    }
}
