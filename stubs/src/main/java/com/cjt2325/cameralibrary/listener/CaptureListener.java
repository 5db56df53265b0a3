// Stand-in for the cameralibrary fork's listener.CaptureListener (not served): capture button events.
package com.cjt2325.cameralibrary.listener;

public interface CaptureListener {
    void takePictures();

    void recordShort(long time);

    void recordStart();

    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();

    void recordProgress(long time);
}
