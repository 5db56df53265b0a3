package com.belvelio.sasa.video.call;

import android.content.Context;

import com.twilio.video.VideoCapturer;

/**
 * Local camera of a call: owns the Twilio camera capturer that feeds the local video track.
 */
public class CameraCapturer implements CameraConfig {

    private final com.twilio.video.CameraCapturer capturer;

    public CameraCapturer(Context context, com.twilio.video.CameraCapturer.CameraSource source) {
        capturer = new com.twilio.video.CameraCapturer(context, source);
    }

    public VideoCapturer getCapturer() {
        return capturer;
    }

    @Override
    public com.twilio.video.CameraCapturer.CameraSource getCameraSource() {
        return capturer.getCameraSource();
    }

    public void switchCamera() {
        capturer.switchCamera();
    }
}
