package com.belvelio.sasa.live.views;

public class LiveConfig {
    public static boolean enableBeauty = true;
    public static boolean recordEnabled = true;
    public static boolean enableMirror = false;
    /**
     * LiveStreamView hides the streaming-key rows when this equals 2.
     */
    public static int liveMode = 2;
    public static boolean useAltLayout = false;
    public static boolean debugMode = false;
    /** Set by the moment composer when it posts a platform (web) live stream. */
    public static boolean isPlatformPush = false;
}
