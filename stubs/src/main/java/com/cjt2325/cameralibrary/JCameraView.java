// Stand-in for the cameralibrary fork's JCameraView (not served; a camera is a device): a black
// preview area with the capture bar (CaptureLayout2). No camera is opened here: doOpenCamera
// reports ErrorListener.onError() and the shutter button is disabled, so no capture or recording
// (nor RecordCallback) ever starts; the album button (left) reaches its listener as on the device.
// Features: 257 photo, 258 video, 259 both.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {

    public interface RecordCallback {
        void onStart();

        void onEnd();
    }

    protected final CaptureLayout2 captureLayout;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private RecordCallback recordCallback;
    private ClickListener rightClickListener;
    private String saveVideoPath;
    private int features = 259;
    private int mediaQuality;
    private boolean frontCamera;
    private boolean resumed = true;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        captureLayout = new CaptureLayout2(context);
        addView(captureLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Without a camera there is nothing to capture: the shutter button is shown disabled.
        View shutter = captureLayout.findViewById(R.id.capture_button);
        shutter.setEnabled(false);
        shutter.setAlpha(0.4f);
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int state) {
        features = state;
        captureLayout.setButtonFeatures(state);
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setDuration(int duration) {
        captureLayout.setDuration(duration);
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        captureLayout.setLeftClickListener(listener);
    }

    public void setRightClickListener(ClickListener listener) {
        this.rightClickListener = listener;
        captureLayout.setRightClickListener(listener);
    }

    public void setRecordCallback(RecordCallback callback) {
        this.recordCallback = callback;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** There is no camera device behind this view: reports the open failure. */
    public void doOpenCamera() {
        if (resumed && errorListener != null) {
            post(() -> errorListener.onError());
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }
}
