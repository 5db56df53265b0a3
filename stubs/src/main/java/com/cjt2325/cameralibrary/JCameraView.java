// Stand-in for the cameralibrary fork's JCameraView (not served; a camera is a device): a black
// preview area with the capture bar (CaptureLayout2) over a stand-in camera that takes photos and
// records no video. doOpenCamera opens it; where a photo can be taken (features 257 photo, 259 both)
// the shutter (CaptureButton2, whose press reports recordStart) then hands back a picture of the
// preview's size (a plain field, darker from the front camera) through JCameraListener.captureSuccess;
// in video-only mode (258) the shutter stays disabled and no recording (nor RecordCallback) ever
// starts. The album button (left) reaches its listener as on the device.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.listener.CaptureListener;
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
    private boolean open;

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
        // Until the camera is open (and in video-only mode) there is nothing to capture: the shutter is shown disabled.
        enableShutter(false);
        captureLayout.setCaptureLisenter(new CaptureListener() {
            @Override
            public void takePictures() {
                takePicture();
            }

            @Override
            public void recordStart() {
                takePicture();
            }

            @Override
            public void recordShort(long time) {
            }

            @Override
            public void recordEnd(long time) {
            }

            @Override
            public void recordZoom(float zoom) {
            }

            @Override
            public void recordError() {
            }

            @Override
            public void recordProgress(long time) {
            }
        });
    }

    private void enableShutter(boolean on) {
        View shutter = captureLayout.findViewById(R.id.capture_button);
        shutter.setEnabled(on);
        shutter.setAlpha(on ? 1f : 0.4f);
    }

    /** The stand-in camera's photo: a picture of the preview's size, handed to the listener. */
    private void takePicture() {
        if (!open || features == 258 || cameraListener == null) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 720, getHeight() > 0 ? getHeight() : 1280,
                Bitmap.Config.ARGB_8888);
        picture.eraseColor(frontCamera ? 0xFF405060 : 0xFF6080A0);
        captureLayout.resetCaptureLayout();
        cameraListener.captureSuccess(picture);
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

    /** Opens the stand-in camera while the view is resumed; the shutter works where a photo can be taken. */
    public void doOpenCamera() {
        if (resumed) {
            open = true;
            enableShutter(features != 258);
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
        open = false;
        enableShutter(false);
    }
}
