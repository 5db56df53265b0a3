package com.fendano.video.call;

import android.content.Context;

import com.belvelio.sasa.video.call.CameraCapturer;

/**
 * Local camera of a room call (front or back), feeding the local video track.
 */
public class LocalCameraManager extends CameraCapturer {

    public LocalCameraManager(Context context, com.twilio.video.CameraCapturer.CameraSource source) {
        super(context, source);
    }
}
