/*
 * Video view that renders exactly as the Twilio VideoView base does and also writes a log line for
 * every frame, through both the renderFrame and the onFrame paths. The layout and measure
 * overrides only call the superclass.
 */
package com.belvelio.sasa.video.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.LogUtils;
import com.twilio.video.VideoView;

import tvi.webrtc.VideoFrame;
import tvi.webrtc.VideoRenderer;

public class SasaVideoView extends VideoView {


    public SasaVideoView(@NonNull Context context) {
        super(context);
    }

    public SasaVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Logs once per frame after the base renders it; at 30 frames per second this is about 30 log
     * lines each second for every active view.
     */
    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        super.renderFrame(frame);
        LogUtils.logFormattedWithTag("SasaVideoView","====renderFrame=====");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        super.onFrame(videoFrame);
        LogUtils.logFormattedWithTag("SasaVideoView","====onFrame=====");
    }
}
