/*
 * Static helpers for the current date and time, durations, and a few string checks. The Calendar
 * getters each read the current local time. formatDuration and parseElapsedTime convert between
 * millisecond values and clock-style text. The last three methods format dates, and two of them
 * forward to TimeUtil.
 */
package com.belvelio.sasa.common.util;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新增时间相关计算
 *
 */
public class TimeUtil2 {
    static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar months start at 0, so 1 is added to give 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static int getSecond() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }


    /**
     * Fields are not zero-padded: hour 9, minute 5, second 3 gives "9:5:3". Each getter reads
     * Calendar separately, so the fields can come from either side of a second boundary.
     */
    public static String getCurrentTimeText() {
        return getHour() + ":" + getMinute() + ":" + getSecond() + "  " +
                getDayOfMonth() + "/" + getMonth() + "/" + getYear();
    }

    public static String formatDuration(long duration) {

        // Splits the ms value into days, hours, minutes and seconds. Days are left out of the
        // text, and hours appear only when above zero. For example, 3,725,000 ms is 1 h, 2 min and
        // 5 s, giving "01:02:05 " with a trailing space. 65,000 ms gives "01:05 ".
        long days = duration / (1000 * 60 * 60 * 24);
        long hours = (duration / (1000 * 60 * 60)) - (days * 24);
        long minutes = (duration / (1000 * 60)) - (days * 24 * 60)
                - (hours * 60);

        long seconds = duration / 1000 - (days * 24 * 60 * 60)
                - (hours * 60 * 60) - (minutes * 60);

        String minutesStr;
        if (minutes < 10) {
            minutesStr = ("0" + minutes);
        } else {
            minutesStr = minutes + "";
        }
        String secondsStr;
        if (seconds < 10) {
            secondsStr = ("0" + seconds);
        } else {
            secondsStr = seconds + "";
        }

        String hourStr;
        // Hours 1 to 9 get a leading zero, and 10 to 23 are printed as they are.
        if (hours > 0 && hours < 10) {
            hourStr = ("0" + hours);
        } else {
            hourStr = hours + "";
        }

        String duration_format;

        if (hours > 0) {
            duration_format = hourStr + ":" + minutesStr + ":" + secondsStr + " ";
        } else {
            duration_format = minutesStr + ":" + secondsStr + " ";
        }
        LogUtils.logFormattedWithTag("chenkecai", duration + "---------------------"+duration_format);
        return duration_format;
    }

    /**
     * Returns the milliseconds from time to now, which is negative for a future time.
     */
    public static long getTimeSince(long time) {
        Date date = new Date(time);

        Date curDate = new Date(System.currentTimeMillis());
        return curDate.getTime() - date.getTime();

    }

    /**
     * Parses "mm:ss" or "hh:mm:ss" into ms and subtracts that from elapsedRealtime. For "01:30"
     * this is 90,000 ms, so the result is elapsedRealtime minus 90,000. Any other number of parts
     * subtracts 0, and non-numeric parts throw NumberFormatException.
     */
    public static long parseElapsedTime(String time) {
        long time_second = 0;
        String tmp[] = time.split(":");
        if (tmp.length == 2) {//mm:ss
            time_second = Integer.parseInt(tmp[0]) * 1000 * 60 + Integer.parseInt(tmp[1]) * 1000;

        } else if (tmp.length == 3) { //hh:mm:ss

            time_second = Integer.parseInt(tmp[0]) * 1000 * 60 * 60 + Integer.parseInt(tmp[1]) * 1000 * 60 + Integer.parseInt(tmp[2]) * 1000;

        }

        return SystemClock.elapsedRealtime() - time_second;
    }


    public static boolean containsChinese(String source) {
        // Matches any single character from U+4E00 to U+9FA5; one match anywhere in the string is
        // enough.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(source);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static String toUtf8(String source) {
        String s = "";
        // Encodes with the platform default charset and decodes as UTF-8. When the default charset
        // is UTF-8, the result equals the input.
        byte[] bytes = source.getBytes();
        try {
            s = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.logFormattedWithTag("kecai", "kecai--------" + s);
        return s;
    }

    public static long getTimestampDaysAgo(int daysAgo,long oldTimestamp  ){
        // Moves the day of the year back by daysAgo and keeps the current time of day; the lenient
        // Calendar rolls into earlier years when needed. The result is in seconds since the epoch,
        // not milliseconds.
        Calendar c = Calendar.getInstance();
        int currYear = c.get(Calendar.DAY_OF_YEAR);
        c.set(Calendar.DAY_OF_YEAR, currYear - daysAgo);
        return c.getTimeInMillis()/1000;

    }

    /**
     * Adds 1000 when addOrDelete is true and subtracts 1000 when false, but only when time is
     * above 3000. So 5000 becomes 6000 or 4000, while 3000 stays 3000.
     */
    public static long adjustTimeOffset(long time,boolean addOrDelete){
           if(addOrDelete){
              if(time>3*1000)
                  return time + 1000;
              else
                  return time;
           }else{
              if(time>3000)
                  return time - 1000;
              else
                  return time;
           }
    }

    /** Today's date as yyyy-MM-dd. */
    public static String currentDateText() {
        // A new formatter is built on each call, using local time and the default locale.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new Date());
    }

    /** Same as TimeUtil.formatSmartDateTime. */
    public static String formatSmartDateTime(String time) {
        return TimeUtil.formatSmartDateTime(time);
    }

    /** Same as TimeUtil.formatWithPattern. */
    public static String formatWithPattern(String time, String pattern) {
        return TimeUtil.formatWithPattern(time, pattern);
    }
}
