/*
 * Event keys used to post podcast upload status and progress on LiveBus.
 */
package com.belvelio.sasa.common.filehttp.podcast.filehttp;

/**
 *<pre>
 *      @desc  : 推文上传事件Key
 * </pre>
 */
public class PodCastPushLiveBusKey {
    public static final String KEY_PUSH_STATUS = "podcast_push_key_down_status";
    public static final String KEY_PUSH_PROGRESS = "podcast_push_key_down_progress";
}
