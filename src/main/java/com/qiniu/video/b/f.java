package com.qiniu.video.b;

/**
 * Recording presets handed to the PLDroidShortVideo settings (obfuscated name f, the module's
 * RecordSettings). Callers take the entries they need by index.
 */
public class f {
    /** Preview size ratio: 0 = 4:3, 1 = 16:9. */
    public static final int[] h = {0, 1};
    /** Preview size level, as the preview height in pixels. */
    public static final int[] i = {240, 360, 480, 720, 960, 1080, 1200};
    /** Encoding size level, as the encoded height in pixels; the first is the one used. */
    public static final int[] j = {720, 480, 1080};
    /** Encoding bitrate in bits per second; the first is the one used. */
    public static final int[] k = {2000 * 1000, 1000 * 1000, 4000 * 1000};
    /** Audio channel count: 1 = mono, 2 = stereo. */
    public static final int[] n = {1, 2};
}
