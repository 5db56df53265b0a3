// Stand-in for the cameralibrary fork's JCameraView (not served; a camera is a device): a black
// preview area with the capture bar (CaptureLayout2) over a stand-in camera. doOpenCamera opens it;
// where a photo can be taken (features 257 photo, 259 both) the shutter (CaptureButton2, whose press
// reports recordStart) then hands back a picture of the preview's size (a plain field, darker from
// the front camera) through JCameraListener.captureSuccess. In video-only mode (258) the shutter's
// press starts a recording (RecordCallback.onStart) and its end (recordEnd, as long as it ran on the
// button's timer) stops it: the camera sees the same plain field and the microphone a steady tone,
// which Debian's ffmpeg encodes into an mp4 file in the save folder; the done panel's confirm hands
// it on through JCameraListener.recordSuccess with its first picture, its back deletes it. The album
// button (left) reaches its listener as on the device.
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
import com.cjt2325.cameralibrary.listener.TypeListener;

import java.io.File;
import java.io.IOException;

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
    private boolean recording;
    /** the recording waiting for confirm or back, and its length (ms) */
    private File video;
    private int videoMs;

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
        listenToDonePanel();
        captureLayout.setCaptureLisenter(new CaptureListener() {
            @Override
            public void takePictures() {
                takePicture();
            }

            @Override
            public void recordStart() {
                if (features == 258) {
                    startRecording();
                } else {
                    takePicture();
                }
            }

            @Override
            public void recordShort(long time) {
            }

            @Override
            public void recordEnd(long time) {
                stopRecording(time);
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

    /** Confirm hands the recording on; back throws it away and the camera is ready again. */
    private void listenToDonePanel() {
        captureLayout.setTypeLisenter(new TypeListener() {
            @Override
            public void cancel() {
                if (video != null) {
                    video.delete();
                    video = null;
                }
            }

            @Override
            public void confirm() {
                if (video == null || cameraListener == null) {
                    return;
                }
                File recorded = video;
                video = null;
                captureLayout.resetCaptureLayout();
                cameraListener.recordSuccess(recorded.getPath(), field(), videoMs);
            }
        });
    }

    private void startRecording() {
        if (!open || recording) {
            return;
        }
        recording = true;
        if (recordCallback != null) {
            recordCallback.onStart();
        }
    }

    /** Encodes what the camera and microphone took in this long (ms) into the save folder's next video file. */
    private void stopRecording(long ms) {
        if (!recording) {
            return;
        }
        recording = false;
        if (recordCallback != null) {
            recordCallback.onEnd();
        }
        File folder = new File(saveVideoPath != null ? saveVideoPath : getContext().getCacheDir().getPath());
        folder.mkdirs();
        File out = new File(folder, "VID_" + System.currentTimeMillis() + ".mp4");
        int width = (getWidth() > 0 ? getWidth() : 720) / 2 * 2;
        int height = (getHeight() > 0 ? getHeight() : 1280) / 2 * 2;
        String seconds = String.valueOf(Math.max(1, ms) / 1000.0);
        try {
            Process encode = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                    "color=c=0x" + Integer.toHexString(fieldColor() & 0xFFFFFF) + ":s=" + width + "x" + height + ":d=" + seconds,
                    "-f", "lavfi", "-i", "sine=frequency=330:sample_rate=44100:duration=" + seconds,
                    "-pix_fmt", "yuv420p", "-shortest", out.getPath()).redirectErrorStream(true).start();
            encode.getInputStream().readAllBytes();
            if (encode.waitFor() != 0) {
                throw new IOException("ffmpeg failed");
            }
        } catch (IOException e) {
            out.delete();
            captureLayout.resetCaptureLayout();
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        video = out;
        videoMs = (int) ms;
    }

    private int fieldColor() {
        return frontCamera ? 0xFF405060 : 0xFF6080A0;
    }

    /** What the camera sees: a plain field of the preview's size. */
    private Bitmap field() {
        Bitmap picture = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 720, getHeight() > 0 ? getHeight() : 1280,
                Bitmap.Config.ARGB_8888);
        picture.eraseColor(fieldColor());
        return picture;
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
        captureLayout.resetCaptureLayout();
        cameraListener.captureSuccess(field());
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

    /** Opens the stand-in camera while the view is resumed; the shutter takes a photo or records. */
    public void doOpenCamera() {
        if (resumed) {
            open = true;
            enableShutter(true);
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
        open = false;
        recording = false;
        enableShutter(false);
    }
}
