/*
 * Wraps the Logan library. init configures its directories and encryption. The log methods append
 * entries tagged with a numeric type, and some of them flush at once. The upload methods give
 * Logan.s an array of yyyy-MM-dd dates and a LogUploader aimed at the upload URL. The date helpers
 * turn timestamps and file names into those strings, which LogUploader also uses for its headers.
 */
package com.belvelio.sasa.common.mvvm.event;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoganUtils {
    //日志上传地址
    private static final String uploadConfigPath = AppConfig.authToken + "/fendano_logan/logan/upload.json";
    /**
     * Shared by formatDate, and so by toDateString. It yields the same yyyy-MM-dd form that
     * getRecentDates produces.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 初始化日志
     *
     * @param application
     */
    public static void init(Application application) {
        // Logan keeps its cache in the storage directory and writes logs to a video_v1 subfolder
        // of it. Call init before the log and upload methods use Logan.
        LoganConfig config = new LoganConfig.Builder()
                .setCachePath(FileUtils2.getStorageDir().getAbsolutePath())
                .setPath(FileUtils2.getStorageDir().getAbsolutePath() + File.separator + "video_v1")
                .setEncryptKey16("0123456789012345".getBytes())
                .setEncryptIV16("0123456789012345".getBytes())
                .build();
        //调试模式设置
        Logan.setDebug(true);
        //初始化Logan
        Logan.init(config);
    }

    /**
     * The map is written through its toString, so entries follow HashMap iteration order, not
     * insertion order.
     */
    public static void logMap(HashMap<String, Object> map) {
        log(map.toString());
    }

    /**
     * 写入日志，默认只进行写入操作，并不上传
     *
     * @param log 如果是json建议使用toString,以便进行查看。
     */
    public static void log(String log) {
        // Each entry is also echoed to LogUtils with a dashed prefix. Logan gets the text
        // unchanged, with type 100 and no flush.
        LogUtils.logFormattedWithTag("LoganProduceUtil", "-------" + log);
        //写入日志到本地，可以自行做格式化，方便查看
        Logan.w(log, 100);
    }

    /**
     * 写入日志并保存到文件
     *
     * @param log 日志内容
     */
    public static void logUrgent(String log) {
        // This method and logNormal differ from log by flushing straight after the write; they use
        // types 102 and 101.
        Logan.w(log, 102);
        flush();

    }

    /**
     * 写入一般日志并保存到文件
     *
     * @param log 日志内容
     */
    public static void logNormal(String log) {
        Logan.w(log, 101);
        flush();
    }

    /**
     * 保存所有内存的日志到文件，不建议频繁调用该方法
     */
    public static void flush() {
        Logan.f();
    }

    /**
     * 获取本地日志文件存储情况
     *
     * @return 每个日志文件的日期和大小
     */
    public static String getLogFileSummary() {
        // Each file's key is printed with its size in bytes, one line per file. A null map gives
        // an empty string.
        Map<String, Long> mapFile = Logan.getAllFilesInfo();
        StringBuilder sb = new StringBuilder();
        if (mapFile != null) {
            for (Map.Entry<String, Long> me : mapFile.entrySet()) {
                sb.append("文件日期：");
                sb.append(me.getKey())
                        .append("  文件大小（bytes）：").append(me.getValue())
                        .append("\n");
            }

            return sb.toString();
        }
        return "";
    }

    /**
     * 上传最近days天的日志
     *
     * @param days 到今天为止的天数
     */
    public static void uploadLogs(int days) {
        // Flushing first moves entries still held in memory into the files before Logan collects
        // them.
        flush();
        LogUploader l = new LogUploader();//创建本地日志上传类
        l.setUploadUrl(uploadConfigPath);//设置日志上传地址
        //调用默认上传方法
        Logan.s(getRecentDates(days), l);
    }

    public static void uploadDay(String date) {
        // The date string is passed through unchanged. Unlike uploadLogs, nothing is flushed
        // first.
        uploadLog(date);
    }

    public static void uploadDays(int days) {
        uploadLogs(days);
    }

    public static String getLogInfo() {
        return getLogFileSummary();
    }

    public static void uploadLog(String log) {
        // The one string becomes the only entry in the array that Logan.s is asked to send. No
        // flush runs before it.
        String[] paths = new String[]{log};
        LogUploader l = new LogUploader();//创建本地日志上传类
        l.setUploadUrl(uploadConfigPath);//设置日志上传地址
        //调用默认上传方法
        Logan.s(paths, l);
    }

    public static String formatDate(long time) {
        return dateFormat.format(new Date(time));
    }

    /**
     * 获取最近的N天的日期
     * 该方法返回的时间为 ：yyyy-MM-dd
     *
     * @param days 到今天为止的最近日期
     * @return 最近days天的日期
     */
    public static String[] getRecentDates(int days) {
        // For days = 3 the loop uses offsets -2, -1 and 0, giving the two previous days and then
        // today, in ascending order. days = 0 gives an empty array, and a negative count throws
        // NegativeArraySizeException.
        String[] dates = new String[days];
        for (int i = 1; i < days + 1; i++) {
            dates[i - 1] = getDateOffset(i - days);
        }
        return dates;
    }

    /**
     * 计算当前时间加减天数后的时间
     *
     * @param dayOffset 时间偏移天数  +号为加  -号为减
     * @return 返回时间yyyy-MM-dd
     */
    public static String getDateOffset(int dayOffset) {

        // The L suffixes keep the product a long. One day is 86,400,000 ms, so 30 days
        // (2,592,000,000) would overflow an int. The date uses the device's default time zone.
        return formatTimestamp(String.valueOf(System.currentTimeMillis() + dayOffset * 24L * 60L * 60L * 1000L), "yyyy-MM-dd");
    }

    /**
     * 把时间戳按指定格式转换
     *
     * @param timestamp
     * @param pattern
     * @return
     */
    public static String formatTimestamp(String timestamp, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Throws NumberFormatException when timestamp is not a decimal long.
        long stamp = Long.valueOf(timestamp);

        return format.format(new Date(stamp));
    }

    /**
     * 文件名转换为时间
     *
     * @return
     */
    public static String toDateString(String s) {
        // Returns "" for empty or non-numeric names. Digits alone, or digits before the last dot,
        // are read as epoch milliseconds, so 123.copy uses 123. A digit run too long for a long
        // makes parseLong throw.
        String date = "";
        if (!TextUtils.isEmpty(s)) {
            if (isDigits(s)) {
                date = formatDate(Long.parseLong(s));
            } else if (s.contains(".")) {
                s = s.substring(0, s.lastIndexOf("."));
                if (!TextUtils.isEmpty(s) && isDigits(s)) {
                    date = formatDate(Long.parseLong(s));
                }
            }
        }

        return date;
    }

    /**
     * 验证是否为数字
     *
     * @param str
     * @return
     */
    public static boolean isDigits(String str) {
        boolean isDigits = true;
        // The pattern also matches the empty string, so toDateString checks for emptiness before
        // it calls this method.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        if (m.matches()) {
            isDigits = true;
        } else {
            isDigits = false;
        }

        return isDigits;
    }

    public static void logEvent(String tag, String methodState, String roomSid) {
        // The current user's nickname and id are added from UserCookies. Because the map goes
        // through logMap, it is written with type 100 and not flushed.
        HashMap<String, Object> map = new HashMap<>();
        map.put("tag", tag);
        map.put("methodState", methodState);
        map.put("roomSid", roomSid);
        map.put("currentName", UserCookies.getUserInfo().getNickname());
        map.put("currentId", UserCookies.getUserInfo().getUserId());
        LoganUtils.logMap(map);
    }
}
