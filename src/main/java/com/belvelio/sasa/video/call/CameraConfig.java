package com.belvelio.sasa.video.call;

import com.twilio.video.CameraCapturer;

/**
 * Which camera a capturer currently uses.
 */
public interface CameraConfig {

    CameraCapturer.CameraSource getCameraSource();
}
