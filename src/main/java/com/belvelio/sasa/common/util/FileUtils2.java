/*
 * Locates the app's folders and does small file tasks: existence checks, extensions and icons,
 * sizes, MD5 digests, copying, reading assets and deleting trees. Most folder getters go through
 * dir(), which builds the path and creates missing folders on every call, so callers can write
 * into the result at once. The public-media getters put an APP_FOLDER subfolder in the shared
 * Pictures, Movies or DCIM directory, or under filesRoot() when that directory is null. Many
 * public methods simply return another method's result.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.os.Environment;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.user.UserCookies;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * The app's directories (created on first use), file checks, sizes and hashes.
 * Private data lives under the app's external files dir (internal files dir when there is no
 * external storage); caches under the cache dir; saved media under the public Pictures, Movies
 * and DCIM folders.
 */
public class FileUtils2 {

    /**
     * Name of the app's subfolder inside each public media directory.
     */
    private static final String APP_FOLDER = "Sasai";

    private static Context context() {
        // The application instance, so no caller context is needed and no activity is retained.
        return BaseApplication.getInstance();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            // mkdirs also creates missing parents. The File is returned whether or not creation
            // succeeded.
            dir.mkdirs();
        }
        return dir;
    }

    private static File filesRoot() {
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // used then.
        File root = context().getExternalFilesDir(null);
        return root != null ? root : context().getFilesDir();
    }

    private static File cacheRoot() {
        File root = context().getExternalCacheDir();
        return root != null ? root : context().getCacheDir();
    }

    private static File publicDir(String type, String name) {
        File base = Environment.getExternalStoragePublicDirectory(type);
        // For example, DIRECTORY_PICTURES gives Pictures/APP_FOLDER, created if missing.
        return dir(base == null ? filesRoot() : base, name);
    }

    // ---------- storage state ----------

    public static boolean hasSdCard() {
        // Only the MEDIA_MOUNTED state counts, so a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return hasSdCard();
    }

    public static boolean isSdcardAvailable() {
        return hasSdCard();
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // ---------- private directories ----------

    public static File getStorageDir() {
        // The root itself, without going through dir().
        return filesRoot();
    }

    public static File getAudioDir() {
        return dir(filesRoot(), "audio");
    }

    public static File getVoiceDir() {
        return dir(filesRoot(), "voice");
    }

    public static File getVideoDir() {
        return dir(filesRoot(), "video");
    }

    public static File getImageDir() {
        return dir(filesRoot(), "image");
    }

    public static File getFileDir() {
        return dir(filesRoot(), "file");
    }

    public static File getTempDir() {
        return dir(filesRoot(), "temp");
    }

    public static File getCropDir() {
        return dir(filesRoot(), "crop");
    }

    public static File getCameraDir() {
        return dir(filesRoot(), "camera");
    }

    public static File getShootDir() {
        return getCameraDir();
    }

    public static File getCaptureDir() {
        return getCameraDir();
    }

    public static File getPhotoDir() {
        return getCameraDir();
    }

    public static File getDownloadDir() {
        return dir(filesRoot(), "download");
    }

    public static File getLanguageDir() {
        return dir(filesRoot(), "language");
    }

    public static File getEncryptDir() {
        return dir(filesRoot(), "encrypt");
    }

    public static File getBackupDir() {
        return dir(filesRoot(), "backup");
    }

    public static File getRestoreDir() {
        return dir(filesRoot(), "restore");
    }

    public static String getCompressDir() {
        // Unlike the neighbouring getters, this returns the absolute path string rather than a
        // File.
        return dir(filesRoot(), "compress").getAbsolutePath();
    }

    /** A folder of the given name beside the app's folders, or null when it does not exist. */
    public static File getExternalDir(String name) {
        File dir = new File(filesRoot(), name);
        // Unlike the other getters, this never creates the folder; null means it is absent.
        return dir.exists() ? dir : null;
    }

    /** Key file packed into every chat backup. */
    public static File getKeyFile() {
        // getEncryptDir creates the folder first, so the write below has a parent.
        File file = new File(getEncryptDir(), "backup.key");
        // Written only when absent, so an existing file keeps its bytes: the UTF-8 user id of
        // whoever was current when it was created. Any exception while reading the id or writing
        // is swallowed, and the File is returned even if it was not created.
        if (!file.exists()) {
            try {
                writeBytes(file, UserCookies.getUserInfo().getUserId().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
        return file;
    }

    // ---------- cache directories ----------

    public static File getCacheDir() {
        return dir(cacheRoot(), "cache");
    }

    public static File getCachePath() {
        // Returns the video cache folder, not the general cache folder.
        return getVideoCacheDir();
    }

    public static File getImageCacheDir() {
        // These reuse the private folder names, but under cacheRoot().
        return dir(cacheRoot(), "image");
    }

    public static File getVideoCacheDir() {
        return dir(cacheRoot(), "video");
    }

    public static File getAudioCacheDir() {
        return dir(cacheRoot(), "audio");
    }

    public static File getFileCacheDir() {
        return dir(cacheRoot(), "file");
    }

    // ---------- public media folders ----------

    public static File getPictureDir() {
        return publicDir(Environment.DIRECTORY_PICTURES, APP_FOLDER);
    }

    public static File getSaveDir() {
        return getPictureDir();
    }

    public static File getImageSaveDir() {
        return getPictureDir();
    }

    public static File getImageDirNew() {
        return getPictureDir();
    }

    public static File getVideoDirNew() {
        return publicDir(Environment.DIRECTORY_MOVIES, APP_FOLDER);
    }

    public static File getCameraRollDir() {
        return publicDir(Environment.DIRECTORY_DCIM, APP_FOLDER);
    }

    public static File getLiveVideoDir() {
        return getCameraRollDir();
    }

    // ---------- new files ----------

    public static File getCaptureFile() {
        // A fixed name, so each capture replaces the previous one.
        return new File(getCameraDir(), "capture.jpg");
    }

    public static File createVideoFile() {
        // Named by System.currentTimeMillis() plus .mp4. Only the folder is created here, not the
        // file.
        return new File(getCameraDir(), System.currentTimeMillis() + ".mp4");
    }

    public static File getVideoFile() {
        return createVideoFile();
    }

    public static File getTempVideoFile() {
        return new File(getTempDir(), System.currentTimeMillis() + ".mp4");
    }

    /** The folder where edited audio (a cut recording) is written. */
    public static File getTempAudioFile() {
        // A subfolder of the temp folder, created on demand.
        return dir(getTempDir(), "audio");
    }

    // ---------- checks ----------

    public static boolean exists(String path) {
        // Null and empty paths give false without touching the file system.
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** A path or file: URI of an existing file on this device. */
    public static boolean isLocalFile(String path) {
        if (path == null) {
            return false;
        }
        String p = path.startsWith("file://") ? path.substring(7) : path;
        return p.startsWith("/") && new File(p).exists();
    }

    // ---------- names ----------

    /** Extension without the dot, lower case; "" when there is none. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int slash = fileName.lastIndexOf('/');
        int dot = fileName.lastIndexOf('.');
        // dot > slash ignores dots in folder names, and the last-character test rejects a trailing
        // dot. For example, a.b/c gives an empty string, photo.JPG gives jpg, and name. gives an
        // empty string.
        return dot > slash && dot < fileName.length() - 1 ? fileName.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public static String getSuffix(String fileName) {
        return getFileExtension(fileName);
    }

    /** Icon of a file type, by extension. */
    public static int getFileIconRes(String path) {
        // Matches the lower-cased extension, so upper-case names map too. Unknown or missing
        // extensions get the generic icon.
        switch (getFileExtension(path)) {
            case "pdf":
                return R.drawable.util_file_pdf;
            case "doc":
            case "docx":
                return R.drawable.util_file_doc;
            case "xls":
            case "xlsx":
                return R.drawable.util_file_xls;
            case "ppt":
            case "pptx":
                return R.drawable.util_file_ppt;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.util_file_zip;
            case "txt":
                return R.drawable.util_file_txt;
            default:
                return R.drawable.util_file_other;
        }
    }

    public static int getFileIcon(String path) {
        return getFileIconRes(path);
    }

    // ---------- sizes ----------

    public static long getFileSize(File file) {
        // Directories, missing files and null all count as 0.
        return file != null && file.isFile() ? file.length() : 0L;
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        if (dir.isFile()) {
            // A plain file passed in returns its own length.
            return dir.length();
        }
        long size = 0L;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Sums recursively. A folder whose listFiles returns null adds 0.
                size += getDirSize(f);
            }
        }
        return size;
    }

    /** 512B, 1.5KB, 2.3MB, 1.1GB. */
    public static String formatSize(long size) {
        if (size < 1024) {
            // Below 1024 the byte count is shown whole. Negative sizes show as 0B.
            return Math.max(0, size) + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Runs at least once, since size is at least 1024 here, and divides by 1024 until the
        // value is below 1024 or the unit is TB. For example, 1536 gives 1.5KB and 5 GiB gives
        // 5.0GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    /** Size of the current user's chat database files. */
    public static String getBackupSize(Context context) {
        // The base name comes from DbManager for the current user's id.
        String dbName = DbManager.buildDbName(UserCookies.getUserInfo().getUserId()) + ".db";
        File db = context.getDatabasePath(dbName);
        // Adds the -wal, -shm and -journal companion files. Missing ones count 0 through
        // getFileSize.
        long size = getFileSize(db) + getFileSize(new File(db.getPath() + "-wal"))
                + getFileSize(new File(db.getPath() + "-shm")) + getFileSize(new File(db.getPath() + "-journal"));
        return formatSize(size);
    }

    // ---------- hashes ----------

    public static String hashString(String text) {
        return MD5Utils.md5(text);
    }

    /** MD5 of the file content in lower-case hex; "" when it cannot be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lower-case hex digits per byte, so the result is 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String fileMd5(File file) {
        return getFileMd5(file);
    }

    public static String md5(File file) {
        return getFileMd5(file);
    }

    // ---------- copy, read, delete ----------

    public static boolean copyFile(String fromPath, String toPath) {
        File to = new File(toPath);
        // Creates the destination's folders. An existing target is overwritten.
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void writeBytes(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** Text of an asset file; "" when it cannot be read. */
    public static String readFileToString(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are collected keeps multi-byte UTF-8 characters intact
            // across buffer boundaries.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean deleteFile(String path) {
        // Deletes a file or an empty folder; null or a failed delete gives false.
        return path != null && new File(path).delete();
    }

    /** Deletes the directory and everything in it. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Recurses into subfolders first, because File.delete removes only empty
                    // folders. Failures on the children are not reported.
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        // The result comes from the top folder alone, so it is false if anything inside remained.
        return dir.delete();
    }
}
