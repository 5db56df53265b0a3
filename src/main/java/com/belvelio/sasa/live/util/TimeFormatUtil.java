/*
 * Formats millisecond durations as HH:MM:SS and detects the first second after each quarter hour
 * of elapsed time.
 */
package com.belvelio.sasa.live.util;

public class TimeFormatUtil {

    /**
     * One builder is shared by every call and is emptied at the start of formatDuration before
     * reuse.
     */
    private static StringBuilder builder = new StringBuilder();

    /**
     * 格式化时长，如：01:02:33
     *
     * @param duration
     */
    public static String formatDuration(long duration) {

        // Example: 3,753,000 ms gives 1 hour, 2 minutes and 33 seconds, formatted as 01:02:33;
        // hours are not capped, so 100 hours print as 100.
        int hours = (int) (duration / (60 * 60 * 1000));
        int minutes = (int) ((duration % (60 * 60 * 1000)) / (60 * 1000));
        int seconds = (int) ((duration % (60 * 1000)) / (1000));

        builder.delete(0, builder.length());

        if (hours > 0) {
            if (hours < 10) {
                builder.append("0");
            }
            builder.append(String.valueOf(hours));
            builder.append(":");
        } else {
            builder.append("00:");
        }
        if (minutes > 0) {
            if (minutes < 10) {
                builder.append("0");
            }
            builder.append(String.valueOf(minutes));
            builder.append(":");
        } else {
            builder.append("00:");
        }
        if (seconds > 0) {
            if (seconds < 10) {
                builder.append("0");
            }
            builder.append(String.valueOf(seconds));
        } else {

            builder.append("00");
        }

        return builder.toString();
    }

    public static boolean isQuarterHourMark(long time) {
        // True only when the minute within the hour is 0, 15, 30 or 45 and the second is 1, as at
        // 901,000 ms (15:01); the > 1000 check still lets 1,001 ms count.
        if (time > 1000) {
            int mins = (int) ((time % (60 * 60 * 1000)) / (60 * 1000));
            if (mins % 15 == 0) {
                int seconds = (int) ((time % (60 * 1000)) / (1000));
                if (seconds == 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
