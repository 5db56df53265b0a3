/*
 * Gathers static media helpers around the application instance from BaseApplication. They cover
 * extension-based type checks that ignore a URL query, a header-based image sniffer that falls
 * back to those extensions, MediaMetadataRetriever reads of duration and first frame, a Glide
 * bitmap load, and random or Snowflake-based names and ids. The retriever-based methods swallow
 * failures and return 0 or an empty string, and release the retriever in finally. Several public
 * methods are aliases that forward to one implementation.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Patterns;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.nio.idgen.SnowflakeIdGenerator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * Media file checks, durations, video frames, generated names and ids.
 */
public class MediaUtil {

    /**
     * Compared by exact equality with the extension text; stream formats such as m3u8 and ts make
     * playlist and segment paths count as video.
     */
    private static final String[] VIDEO_EXT = {"mp4", "3gp", "mov", "mkv", "avi", "webm", "m3u8", "ts", "flv"};
    /**
     * heic is accepted here but is not in StringUtils2.isImagePath's suffix list.
     */
    private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "webp", "bmp", "heic"};

    public static Context getContext() {
        return BaseApplication.getInstance();
    }

    public static Context getAppContext() {
        return BaseApplication.getInstance().getApplicationContext();
    }

    public static boolean isAppInBackground() {
        // Inverts DeviceUtils.isAppForeground, so any state it does not report as foreground
        // counts as background.
        return !DeviceUtils.isAppForeground(getContext());
    }

    // ---------- types ----------

    private static String extension(String path) {
        // A null path yields "", which equals no list entry, so the type checks return false for
        // null.
        if (path == null) {
            return "";
        }
        // Cuts everything from the first '?', so a/v.mp4?sig=1 is judged by "mp4" rather than by
        // the query text.
        int query = path.indexOf('?');
        String clean = query >= 0 ? path.substring(0, query) : path;
        return FileUtils2.getFileExtension(clean);
    }

    private static boolean hasExtension(String path, String[] extensions) {
        String ext = extension(path);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideo(String path) {
        return hasExtension(path, VIDEO_EXT);
    }

    public static boolean isVideoUrl(String url) {
        return hasExtension(url, VIDEO_EXT);
    }

    public static boolean isImage(String path) {
        return hasExtension(path, IMAGE_EXT);
    }

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /** Image format from the file header: gif, png, webp or jpeg; else the extension. */
    public static String getFileType(String path) {
        // Twelve bytes cover the longest signature checked: WebP needs RIFF at offsets 0 to 3 and
        // W at offset 8.
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            // One read may return fewer bytes than asked; at least four are required, and unfilled
            // bytes stay 0, so a file shorter than nine bytes cannot pass the WebP test.
            if (in.read(head) >= 4) {
                if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
                    return "gif";
                }
                // Masking with 0xFF compares the first byte as unsigned; a plain signed byte would
                // never equal 0x89.
                if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
                    return "png";
                }
                if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F' && head[8] == 'W') {
                    return "webp";
                }
                if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
                    return "jpeg";
                }
            }
        } catch (Exception ignored) {
        }
        // Reached on an unknown header and on a missing or unreadable file, including a null path,
        // whose FileInputStream throws and is caught.
        return extension(path);
    }

    // ---------- durations and frames ----------

    /** Duration of an audio or video file in milliseconds; 0 when unreadable. */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws on a missing or unsupported file; the catch turns that into 0.
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration key holds milliseconds as text; a missing key gives 0, and non-numeric
            // text throws NumberFormatException, which is also caught.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        } finally {
            // release is wrapped because it may throw itself, and a failure there must not replace
            // the value being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static int getVideoDuration(String path) {
        return getDuration(path);
    }

    /** First frame of the video saved as a JPEG in the temp folder; "" when none can be taken. */
    public static String getVideoFramePath(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The time is in microseconds, so 0 asks for a frame at the very start.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return "";
            }
            // Named by the current millisecond, so two frames taken in the same millisecond share
            // a file and the later one overwrites the earlier.
            File out = new File(FileUtils2.getTempDir(), "frame_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                // JPEG quality 90 of 100; try-with-resources closes the stream before the path is
                // returned.
                frame.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Loads the image at the path (or URL) as a bitmap into the target. */
    public static void loadBitmap(String path, CustomTarget<Bitmap> target) {
        // Glide calls the target back on load or failure; the String model may be a local path or
        // a URL.
        Glide.with(getContext()).asBitmap().load(path).into(target);
    }

    // ---------- names and ids ----------

    /** Unique file name without extension. */
    public static String createFileName() {
        // A random UUID without its four dashes: 36 characters become 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.US);
    }

    public static String generateFileName() {
        return createFileName();
    }

    public static String createUuid() {
        // Keeps the 36-character dashed form, unlike createFileName.
        return UUID.randomUUID().toString();
    }

    public static String generateUuid() {
        return createUuid();
    }

    public static String randomUuid() {
        return createUuid();
    }

    /** A new message id. */
    public static String generateMessageId() {
        // Takes the next id as text from the instance returned by
        // SnowflakeIdGenerator.getInstance().
        return SnowflakeIdGenerator.getInstance().nextIdText();
    }
}
