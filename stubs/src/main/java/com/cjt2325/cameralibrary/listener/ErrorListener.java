// Stand-in for the cameralibrary fork's listener.ErrorListener (not served): camera open failure and
// missing microphone permission.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
