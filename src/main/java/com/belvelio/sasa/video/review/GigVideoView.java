/*
 * Renders video like the Twilio VideoView it extends, but writes a log line under the
 * SasaVideoView tag after each frame handed to renderFrame or onFrame. setFrameLister exposes the
 * first-frame and dimension-change events through the simpler FrameListener interface. Layout and
 * measuring go straight to the parent.
 */
package com.belvelio.sasa.video.review;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.LogUtils;
import com.twilio.video.VideoView;

import tvi.webrtc.VideoFrame;
import tvi.webrtc.VideoRenderer;

public class GigVideoView extends VideoView {

    public GigVideoView(@NonNull Context context) {
        super(context);
    }

    public GigVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame i420Frame) {
        super.renderFrame(i420Frame);
        // Logging happens after the parent has handled the frame, so each frame adds one log line.
        LogUtils.logFormattedWithTag( "SasaVideoView","====renderFrame=====");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        super.onFrame(videoFrame);
        // This is the same per-frame log as renderFrame, written after the parent has processed
        // the VideoFrame.
        LogUtils.logFormattedWithTag( "SasaVideoView","====onFrame=====");

    }


    /**
     * 远端视频帧监听
     */
    public void setFrameLister(FrameListener listener) {

        // This replaces any renderer listener already set on the view. A null listener is
        // accepted: both events then do nothing, because each callback checks it.
        setListener(new com.twilio.video.VideoRenderer.Listener() {
            @Override
            public void onFirstFrame() {
                if (listener != null) {
                    listener.firstFrame();
                }
            }

            @Override
            public void onFrameDimensionsChanged(int i, int i1, int i2) {
                if (listener != null) {
                    // The three values are forwarded in order as width, height and rotation.
                    listener.frameDimensionsChanged(i, i1, i2);
                }
            }
        });
    }


    /**
     * Listeners receive only these two events. Frame data itself never reaches them.
     */
    public interface FrameListener {
        /**
         * 收到首帧监听
         */
        void firstFrame();

        /**
         * 视频帧尺寸改变
         */
        void frameDimensionsChanged(int width, int height, int rotation);
    }


}
