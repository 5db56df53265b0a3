package com.qiniu.video.b;

/**
 * Recording presets handed to the PLDroidShortVideo settings. Callers take the entries they need
 * by index.
 */
public class RecordSettings {
    /** Preview size ratio: 0 = 4:3, 1 = 16:9. */
    public static final int[] PREVIEW_SIZE_RATIOS = {0, 1};
    /** Preview size level, as the preview height in pixels. */
    public static final int[] PREVIEW_SIZE_LEVELS = {240, 360, 480, 720, 960, 1080, 1200};
    /** Encoding size level, as the encoded height in pixels; the first is the one used. */
    public static final int[] ENCODING_SIZE_LEVELS = {720, 480, 1080};
    /** Encoding bitrate in bits per second; the first is the one used. */
    public static final int[] ENCODING_BITRATES = {2000 * 1000, 1000 * 1000, 4000 * 1000};
    /** Audio channel count: 1 = mono, 2 = stereo. */
    public static final int[] AUDIO_CHANNEL_COUNTS = {1, 2};
}
