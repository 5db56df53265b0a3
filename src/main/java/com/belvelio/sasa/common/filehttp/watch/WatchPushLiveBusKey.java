/*
 * Holds two public string constants, named as keys for watch push progress and status.
 */
package com.belvelio.sasa.common.filehttp.watch;

public class WatchPushLiveBusKey {
    public static final String KEY_PUSH_PROGRESS = "watch_push_key_down_progress";//下载进度
    public static final String KEY_PUSH_STATUS = "watch_push_key_down_status";
}
