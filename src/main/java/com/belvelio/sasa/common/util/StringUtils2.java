/*
 * Gathers static text helpers that resolve resources through the application instance from
 * BaseApplication. They cover resource and formatted strings, emptiness and format checks built on
 * three precompiled patterns, compact count and money formatting with US symbols, phone and card
 * grouping and masking, and labels for privacy and recipient codes. They also copy to the
 * clipboard and do case-insensitive keyword matching and highlighting for friend and group search.
 * Matching normalizes the keyword once and lower-cases each value in the default locale. Many
 * public methods are aliases of one implementation, so a change in behaviour belongs there.
 */
package com.belvelio.sasa.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String resources, text checks, number and phone formatting, and keyword matching for the
 * contact and search lists.
 */
public class StringUtils2 {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * ASCII digits only, at least one, so "" fails.
     */
    private static final Pattern DIGITS = Pattern.compile("^[0-9]+$");
    /**
     * Optional leading minus and optional fraction; digits must stand on both sides of the dot, so
     * "12." and ".5" fail.
     */
    private static final Pattern NUMBER = Pattern.compile("^-?[0-9]+(\\.[0-9]+)?$");

    // ---------- resources ----------

    private static Context context() {
        // Every lookup below goes through the application instance, so these helpers need no
        // caller context but require the application to exist.
        return BaseApplication.getInstance();
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        // args fill the resource's format placeholders; a call without args binds to the
        // one-argument overload instead.
        return context().getString(resId, args);
    }

    public static String getStringRes(int resId) {
        return getString(resId);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static String resString(int resId) {
        return getString(resId);
    }

    public static String resToString(int resId) {
        return getString(resId);
    }

    public static String getText(int resId) {
        return getString(resId);
    }

    /**
     * Same as getString(int); b(String) below shares the name but is an emptiness check.
     */
    public static String b(int resId) {
        return getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return context().getString(resId, args);
    }

    public static String format(int resId, Object... args) {
        return formatString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return formatString(resId, args);
    }

    public static String getFormatString(int resId, Object... args) {
        return formatString(resId, args);
    }

    /** Text with HTML markup (such as &lt;b&gt;) as styled text. */
    public static Spanned toStyledText(String html) {
        // A null input is parsed as "", giving empty styled text rather than an exception.
        return Html.fromHtml(html == null ? "" : html);
    }

    // ---------- emptiness ----------

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean b(String text) {
        return isEmpty(text);
    }

    public static boolean checkEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isEmptyString(String text) {
        // Also counts the literal "null" in any case as empty, compared without trimming, so "
        // null" is not empty.
        return isEmpty(text) || "null".equalsIgnoreCase(text);
    }

    public static boolean isNotEmptyText(CharSequence text) {
        return isNotEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        // trim drops leading and trailing characters up to the space, so "  " is blank.
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean hasText(CharSequence text) {
        return isNotBlank(text);
    }

    /** Not empty and not the text "null". */
    public static boolean isValid(String text) {
        // Trims before comparing, so " NULL " is invalid as well.
        return isNotBlank(text) && !"null".equalsIgnoreCase(text.trim());
    }

    /** A registered user id: set and not "0". */
    public static boolean hasUserId(String userId) {
        // Treats "0", also with surrounding spaces, as no user id.
        return isNotBlank(userId) && !"0".equals(userId.trim());
    }

    // ---------- checks ----------

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isPureNumber(String text) {
        // No trim, so " 12" fails here but passes isNumeric.
        return text != null && DIGITS.matcher(text).matches();
    }

    public static boolean isNumeric(String text) {
        return text != null && DIGITS.matcher(text.trim()).matches();
    }

    /** A decimal number such as 12 or 12.50. */
    public static boolean isValidNumber(String text) {
        return text != null && NUMBER.matcher(text.trim()).matches();
    }

    /** 12 to 19 digits, spaces ignored. */
    public static boolean isValidCardNumber(String cardNumber) {
        if (cardNumber == null) {
            return false;
        }
        // Only spaces are removed; dashes or other separators make the digit check fail.
        String digits = cardNumber.replace(" ", "");
        // "4111 1111 1111 1111" becomes 16 digits and passes; 11 or 20 digits fail.
        return DIGITS.matcher(digits).matches() && digits.length() >= 12 && digits.length() <= 19;
    }

    /** Not blank and at most 50 characters. */
    public static boolean isValidName(String name) {
        // Length is counted in UTF-16 units after trimming, so a character outside the basic plane
        // counts as two.
        return isNotBlank(name) && name.trim().length() <= 50;
    }

    public static boolean isUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    public static boolean isValidUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    public static boolean isImagePath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        // Suffix test on the whole string, so a trailing query as in "a.jpg?x=1" fails.
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".webp") || lower.endsWith(".bmp");
    }

    public static boolean isAlphabetic(String text) {
        // Character.isLetter accepts letters of any script, unlike startsWithLetter, which takes
        // only ASCII A to Z.
        return isNotEmpty(text) && text.chars().allMatch(Character::isLetter);
    }

    public static boolean startsWithLetter(String text) {
        if (isEmpty(text)) {
            return false;
        }
        char c = text.charAt(0);
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /** Upper-case first letter A to Z, otherwise "#". */
    public static String getFirstSpelling(String name) {
        if (isBlank(name)) {
            return "#";
        }
        // "  bob" gives "B"; "1bob" and "é" give "#", since their upper case lies outside A to Z.
        String first = name.trim().substring(0, 1).toUpperCase(Locale.US);
        return startsWithLetter(first) ? first : "#";
    }

    public static String getFirstLetter(String name) {
        return getFirstSpelling(name);
    }

    // ---------- numbers ----------

    /** 999, 1.2K, 3.4M, 1.1B. */
    public static String formatCount(long count) {
        // Counts below 1000, every negative count included, come back unchanged: -5000 gives
        // "-5000".
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        // Divides by 1000 at most three times, so values past billions stay in B:
        // 2,500,000,000,000 gives "2500B".
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Rounds down to one decimal and drops a trailing .0: 1,250,000 becomes 1.25 and then
        // "1.2M", 1000 becomes "1K", and 999,999 becomes "999.9K", never "1M". toPlainString
        // avoids the 1E+3 form that stripTrailingZeros gives for 1000.0.
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(1, RoundingMode.DOWN).stripTrailingZeros();
        return rounded.toPlainString() + units[unit];
    }

    public static String formatCount(String count) {
        return formatCount(toLong(count));
    }

    public static String formatNumber(long count) {
        return formatCount(count);
    }

    public static String formatNumber(String count) {
        return formatCount(count);
    }

    public static String formatLiveCount(long count) {
        return formatCount(count);
    }

    public static String formatLiveCount(String count) {
        return formatCount(count);
    }

    public static String formatViewCount(long count) {
        return formatCount(count);
    }

    public static String formatViewCount(String count) {
        return formatCount(count);
    }

    public static String formatWatchCount(long count) {
        return formatCount(count);
    }

    public static String formatWatchCount(String count) {
        return formatCount(count);
    }

    private static long toLong(String text) {
        try {
            // Parses through double, so "1.5e3" gives 1500 and the cast cuts "12.9" to 12; null or
            // unreadable text gives 0.
            return text == null ? 0 : (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Two decimals with thousands separators, e.g. 1,234.50; unreadable text gives 0.00. */
    public static String formatAmount(double amount) {
        // US symbols keep comma grouping and a dot decimal whatever the device locale;
        // DecimalFormat rounds half-even, so 0.125 gives "0.12" and 1234.5 gives "1,234.50".
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    public static String formatAmount(String amount) {
        try {
            // Grouping commas are stripped before parsing, so "1,234.5" gives "1,234.50"; null
            // gives "0.00".
            return formatAmount(amount == null ? 0 : Double.parseDouble(amount.trim().replace(",", "")));
        } catch (NumberFormatException e) {
            return formatAmount(0);
        }
    }

    /** Two decimals without separators, as an amount input field holds it. */
    public static String formatPrice(double amount) {
        // No grouping: 1234.5 gives "1234.50".
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    public static String formatPrice(String amount) {
        try {
            return formatPrice(amount == null ? 0 : Double.parseDouble(amount.trim().replace(",", "")));
        } catch (NumberFormatException e) {
            return formatPrice(0);
        }
    }

    /** Seconds as m:ss. */
    public static String formatDuration(int seconds) {
        int s = Math.max(0, seconds);
        // Negative input is clamped to 0 and minutes are not capped at an hour: 75 gives "1:15"
        // and 3605 gives "60:05".
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
    }

    // ---------- phone, card and account numbers ----------

    /** Digits in groups of 3-3-4 (e.g. 771 234 5678); other text is returned as it is. */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replace(" ", "");
        // A plus sign or other non-digit, or fewer than seven digits, returns the input untouched,
        // spaces included.
        if (!isPureNumber(digits) || digits.length() < 7) {
            return phone;
        }
        // The last seven digits always form the 3-4 tail, and whatever precedes them becomes one
        // leading group: "07712345678" gives "0771 234 5678", and "1234567" gives "123 4567".
        int first = digits.length() - 7;
        StringBuilder sb = new StringBuilder();
        if (first > 0) {
            sb.append(digits, 0, first).append(' ');
        }
        sb.append(digits, first, first + 3).append(' ').append(digits.substring(first + 3));
        return sb.toString();
    }

    public static String formatMobile(String mobile) {
        return formatPhone(mobile);
    }

    public static String formatAccount(String account) {
        return formatPhone(account);
    }

    public static String normalizePhone(String phone) {
        // Keeps digits and every plus sign wherever it stands: "+1 (771) 234" becomes "+1771234".
        return phone == null ? "" : phone.replaceAll("[^0-9+]", "");
    }

    /** Keeps the last four characters and masks the rest with '*'. */
    public static String maskNumber(String number) {
        if (number == null) {
            return "";
        }
        // Spaces are removed first, so "1234 5678 9012" masks to "********9012"; four characters
        // or fewer come back unmasked.
        String text = number.replace(" ", "");
        if (text.length() <= 4) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - 4)).toString();
    }

    /** "**** 1234". */
    public static String maskCardNumber(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        String text = cardNumber.replace(" ", "");
        // Always four stars whatever the length, so the output does not show how many characters
        // were hidden.
        return text.length() <= 4 ? text : "**** " + text.substring(text.length() - 4);
    }

    /** The last four characters. */
    public static String showStrLastChar(String number) {
        if (number == null) {
            return "";
        }
        // Unlike the masks above, spaces are not removed, so they count towards the four.
        return number.length() <= 4 ? number : number.substring(number.length() - 4);
    }

    /** Keeps the first three and last three digits, e.g. 771****678. */
    public static String maskMobile(String mobile) {
        // Spaces are not removed; fewer than seven characters come back unmasked, and null gives
        // "".
        if (mobile == null || mobile.length() < 7) {
            return mobile == null ? "" : mobile;
        }
        StringBuilder sb = new StringBuilder(mobile.substring(0, 3));
        for (int i = 3; i < mobile.length() - 3; i++) {
            sb.append('*');
        }
        return sb.append(mobile.substring(mobile.length() - 3)).toString();
    }

    /** Card number in groups of four. */
    public static String formatCardNumber(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        String text = cardNumber.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // A space goes before every fourth character, with no digit check: "1234567890123"
            // gives "1234 5678 9012 3".
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    // ---------- labels ----------

    /** Moment privacy 1 to 5: public, private, followers, these friends, all except. */
    public static String getMomentPrivacyText(int type) {
        // Codes outside 1 to 5 give ""; the numbering differs from getWatchPrivacyText, where
        // public is 0 and followers is 2.
        switch (type) {
            case 1:
                return getString(R.string.util_privacy_public);
            case 2:
                return getString(R.string.util_privacy_private);
            case 3:
                return getString(R.string.util_privacy_followers);
            case 4:
                return getString(R.string.util_privacy_these_friends);
            case 5:
                return getString(R.string.util_privacy_except_friends);
            default:
                return "";
        }
    }

    public static String getPrivacyLabel(int type) {
        return getMomentPrivacyText(type);
    }

    /** Watch permission 0 to 3: public, subscribers only, followers, just me. */
    public static String getWatchPrivacyText(int permission) {
        // Codes outside 0 to 3 give "".
        switch (permission) {
            case 0:
                return getString(R.string.util_privacy_public);
            case 1:
                return getString(R.string.util_privacy_subscribers_only);
            case 2:
                return getString(R.string.util_privacy_followers);
            case 3:
                return getString(R.string.util_privacy_just_me);
            default:
                return "";
        }
    }

    public static String getViewableLabel(int permission) {
        return getWatchPrivacyText(permission);
    }

    /** Remit recipient type: "P" a person, "E" a business. */
    public static String recipientTypeText(String recipientType) {
        if ("P".equalsIgnoreCase(recipientType)) {
            return getString(R.string.util_recipient_individual);
        }
        if ("E".equalsIgnoreCase(recipientType)) {
            return getString(R.string.util_recipient_business);
        }
        // Any other code is shown as given; null gives "".
        return recipientType == null ? "" : recipientType;
    }

    /** IM command code in hex, for logs. */
    public static String formatCmd(long cmd) {
        // At least four upper-case hex digits, then the decimal value: 255 gives "0x00FF(255)" and
        // 4097 gives "0x1001(4097)".
        return String.format(Locale.US, "0x%04X(%d)", cmd, cmd);
    }

    public static String formatUri(long uri) {
        return formatCmd(uri);
    }

    public static String uriToName(long uri) {
        return formatCmd(uri);
    }

    // ---------- paths ----------

    /** A path quoted for an ffmpeg command line. */
    public static String quotePath(String path) {
        // Embedded double quotes get a backslash before the whole path is wrapped in quotes: a"b
        // becomes "a\"b"; null becomes two quotes with nothing between.
        return "\"" + (path == null ? "" : path.replace("\"", "\\\"")) + "\"";
    }

    public static String escapePath(String path) {
        return quotePath(path);
    }

    // ---------- clipboard ----------

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Null text is copied as an empty clip labelled "text"; without a clipboard service
            // the call does nothing.
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static void copyText(String text) {
        copyToClipboard(text);
    }

    // ---------- search ----------

    /** Lower case and trimmed, for matching. */
    public static String normalizeKeyword(String keyword) {
        // Lower-cases in the default locale, the same locale contains uses on each value, so both
        // sides are folded alike.
        return keyword == null ? "" : keyword.trim().toLowerCase(Locale.getDefault());
    }

    public static String toSearchKey(String keyword) {
        return normalizeKeyword(keyword);
    }

    public static String normalize(String text) {
        return normalizeKeyword(text);
    }

    private static boolean contains(String value, String key) {
        // A null value or key never matches; the value is lower-cased anew on every call.
        return value != null && key != null && value.toLowerCase(Locale.getDefault()).contains(key);
    }

    /** True when any value contains the keyword, ignoring case. */
    public static boolean containsAny(String keyword, String... values) {
        // An empty keyword normalizes to "", which every non-null value contains, so it matches
        // any non-null value.
        String key = normalizeKeyword(keyword);
        // A null array, as when a caller passes null explicitly, gives false.
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (contains(value, key)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesAny(String keyword, String[] values) {
        return containsAny(keyword, values);
    }

    public static boolean matchesKeyword(String keyword, String[] values) {
        return containsAny(keyword, values);
    }

    /** Matches remark or nickname, contact name, id and mobile of a friend. */
    public static boolean matchesKeyword(String keyword, Friend friend) {
        // An empty keyword is rejected here, so it does not match every friend as containsAny
        // alone would; null fields are skipped by contains.
        if (friend == null || isEmpty(keyword)) {
            return false;
        }
        return containsAny(keyword, friend.getRemarkOrNickName(), friend.getNickname(),
                friend.getContactName(), friend.getUserId(), friend.getTargetId(),
                friend.getMobile(), friend.getContactMobile());
    }

    /** Matches the group name and id. */
    public static boolean matchesKeyword(String keyword, GroupBean group) {
        if (group == null || isEmpty(keyword)) {
            return false;
        }
        return containsAny(keyword, group.getTargetName(), group.getGroupId());
    }

    public static boolean matches(String keyword, Friend friend) {
        return matchesKeyword(keyword, friend);
    }

    public static boolean matches(String keyword, GroupBean group) {
        return matchesKeyword(keyword, group);
    }

    public static boolean matchesFriend(String keyword, Friend friend) {
        return matchesKeyword(keyword, friend);
    }

    public static boolean matchFriend(String keyword, Friend friend) {
        return matchesKeyword(keyword, friend);
    }

    public static boolean matchContact(String keyword, Friend friend) {
        return matchesKeyword(keyword, friend);
    }

    /** The text with every occurrence of the keyword coloured, ignoring case. */
    public static SpannableString highlight(String text, String keyword) {
        // A null text gives an empty span.
        SpannableString span = new SpannableString(text == null ? "" : text);
        String key = normalizeKeyword(keyword);
        if (text == null || key.isEmpty()) {
            return span;
        }
        // The colour is resolved once from the app resources and reused for each match.
        int color = ContextCompat.getColor(context(), R.color.util_highlight);
        int index = indexOfIgnoreCase(text, key, 0);
        while (index >= 0) {
            // Each match needs its own span object; setting one span instance again would move it
            // rather than add a second.
            span.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the match, so overlapping hits are not coloured: "aaa" with
            // "aa" colours only 0 to 2.
            index = indexOfIgnoreCase(text, key, index + key.length());
        }
        return span;
    }

    public static int indexOfIgnoreCase(String text, String key, int from) {
        // Linear scan comparing case-insensitively; it expects non-null text and key, and returns
        // -1 once the key no longer fits, as with a key longer than the text.
        for (int i = from; i + key.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, key, 0, key.length())) {
                return i;
            }
        }
        return -1;
    }

    public static SpannableString highlightKeyword(String text, String keyword) {
        // Reuses highlight for the colour spans, then searches again to make only the first
        // occurrence bold.
        SpannableString span = highlight(text, keyword);
        String key = normalizeKeyword(keyword);
        if (text != null && !key.isEmpty()) {
            int index = indexOfIgnoreCase(text, key, 0);
            if (index >= 0) {
                span.setSpan(new StyleSpan(Typeface.BOLD), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
