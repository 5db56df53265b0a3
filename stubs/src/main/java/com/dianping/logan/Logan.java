// Stand-in for Meituan-Dianping Logan (not served; the real one is native code with an mmap cache and
// AES-encrypted, gzipped files). w() appends each entry as a JSON line to a cache file in the cache
// path; f() moves the cached lines into the day's log file in the log path (named by the day's start in
// epoch ms, as Logan names them); s() copies each requested day's file to "<name>.copy" and hands it to
// the SendLogRunnable. Lines are stored as plain text. All work runs in order on one worker thread.
package com.dianping.logan;

import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logan {
    private static final String TAG = "Logan";
    private static final String CACHE_FILE = "logan.cache";
    private static final long CACHE_FLUSH_SIZE = 64 * 1024;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long KEEP_DAYS = 7;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static LoganConfig config;
    private static boolean debug;

    public static void init(LoganConfig loganConfig) {
        config = loganConfig;
        worker.execute(() -> {
            new File(config.cachePath).mkdirs();
            new File(config.path).mkdirs();
            deleteOldFiles();
        });
    }

    public static void setDebug(boolean debug) {
        Logan.debug = debug;
    }

    /** Writes one entry of the given type. */
    public static void w(String log, int type) {
        if (config == null || log == null) {
            return;
        }
        final String line;
        try {
            line = new JSONObject()
                    .put("c", log)
                    .put("f", type)
                    .put("l", System.currentTimeMillis())
                    .put("n", Thread.currentThread().getName())
                    .put("i", Thread.currentThread().getId())
                    .put("m", Looper.myLooper() == Looper.getMainLooper())
                    .toString() + "\n";
        } catch (Exception e) {
            return;
        }
        worker.execute(() -> {
            File cache = new File(config.cachePath, CACHE_FILE);
            append(cache, line.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            if (cache.length() >= CACHE_FLUSH_SIZE) {
                flushCache();
            }
        });
    }

    /** Moves the cached entries into today's log file. */
    public static void f() {
        if (config == null) {
            return;
        }
        worker.execute(Logan::flushCache);
    }

    /** Sends the files of the given days ("yyyy-MM-dd"; an existing file path is sent as it is). */
    public static void s(String[] dates, SendLogRunnable runnable) {
        if (config == null || dates == null || runnable == null) {
            return;
        }
        worker.execute(() -> {
            flushCache();
            for (String date : dates) {
                File file = fileOf(date);
                if (file == null || !file.isFile()) {
                    continue;
                }
                File copy = new File(file.getParentFile(), file.getName() + ".copy");
                if (!copyFile(file, copy)) {
                    continue;
                }
                runnable.setLogFile(copy);
                runnable.run();
            }
        });
    }

    /** Date ("yyyy-MM-dd") to size in bytes of each log file. */
    public static Map<String, Long> getAllFilesInfo() {
        if (config == null) {
            return null;
        }
        Map<String, Long> info = new HashMap<>();
        File[] files = new File(config.path).listFiles();
        if (files == null) {
            return info;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (File f : files) {
            if (f.getName().matches("\\d+")) {
                info.put(format.format(Long.parseLong(f.getName())), f.length());
            }
        }
        return info;
    }

    private static File fileOf(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return new File(config.path, String.valueOf(format.parse(date).getTime()));
        } catch (ParseException e) {
            File file = new File(date);
            return file.isFile() ? file : null;
        }
    }

    private static long todayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void flushCache() {
        File cache = new File(config.cachePath, CACHE_FILE);
        if (!cache.isFile() || cache.length() == 0) {
            return;
        }
        File day = new File(config.path, String.valueOf(todayStart()));
        if (copyInto(cache, day, true)) {
            cache.delete();
        }
    }

    private static void deleteOldFiles() {
        File[] files = new File(config.path).listFiles();
        if (files == null) {
            return;
        }
        long oldest = todayStart() - KEEP_DAYS * DAY_MS;
        for (File f : files) {
            String name = f.getName();
            String digits = name.endsWith(".copy") ? name.substring(0, name.length() - 5) : name;
            if (digits.matches("\\d+") && Long.parseLong(digits) < oldest) {
                f.delete();
            }
        }
    }

    private static void append(File file, byte[] bytes) {
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(bytes);
        } catch (Exception e) {
            if (debug) {
                Log.w(TAG, "write failed: " + e);
            }
        }
    }

    private static boolean copyFile(File from, File to) {
        return copyInto(from, to, false);
    }

    private static boolean copyInto(File from, File to, boolean appendTo) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to, appendTo)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            if (debug) {
                Log.w(TAG, "copy failed: " + e);
            }
            return false;
        }
    }
}
