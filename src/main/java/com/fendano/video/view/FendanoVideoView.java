/*
 * A VideoTextureView from the Twilio Video SDK that adds only logging on attach and detach,
 * calling super first in both so the SDK's own setup and release run before the log line.
 */
package com.fendano.video.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.LogUtils;
import com.twilio.video.VideoTextureView;

public class FendanoVideoView extends VideoTextureView {

    public FendanoVideoView(@NonNull Context context) {
        super(context);
    }

    public FendanoVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.logFormattedWithTag("videoAddRender","--------onAttachedToWindow-------egl init--");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.logFormattedWithTag("videoAddRender","--------onDetachedFromWindow-------eglRenderer.release()--");
    }
}
