/*
 * Drives a JCameraView2 for the video tab of the shoot screen and hands each finished recording to
 * trimming or to an edit dialog. readArguments fills in the save path, maximum duration,
 * first-entry flag and tab index. initCamera runs on the first onStart: it wires the view, asks
 * for write, audio and camera permissions, and shows a frame of the newest video in the media
 * store as the album thumbnail. The camera opens 800 ms after setup when this is the selected tab,
 * and 500 ms after each time the fragment becomes visible while permissions are held. Once the
 * switch layout is tapped, an accelerometer listener posts angles to orientationHandler, which
 * turns the controls in 90-degree steps; the listener is unregistered while the fragment is
 * hidden.
 */
package com.belvelio.sasa.post.business.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cjt2325.cameralibrary.JCameraView2;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.R;
import com.qiniu.video.activity.VideoTrimActivity;
import com.qiniu.video.b.VideoAlbum;

import java.io.File;

public class PostVideoFragment extends BaseFragment {
    private JCameraView2 cameraView;//相机视图

    /**
     * Tip views from the camera view, fetched in onSwitchLayoutClick before any orientation
     * message can arrive, and rotated by rotateViews.
     */
    private View tipView;
    private View shortTipView;


    /**
     * Angle reported while the device lies flat; -1 falls in none of orientationHandler's ranges,
     * so the controls keep their rotation.
     */
    private static int defaultOrientation = -1;

    /**
     * Shown only on first entry; tapping it starts orientation tracking.
     */
    private View switchContainer;
    private ImageView albumView;
    private View switchButton;

    /**
     * These three stay null until onSwitchLayoutClick runs, and onVisible and onInvisible skip the
     * sensor calls while sensorManager is null.
     */
    private OrientationListener orientationListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    private final int permissionRequestCode = 100;
    private int requestCode;//请求的码
    private boolean permissionsGranted = false;
    private String filePath = "";
    /**
     * Maximum recording length in milliseconds, handed to the camera view.
     */
    int duration;
    boolean isFirst;//是否是第一次进入
    private Handler handler;
    private boolean needsInit = true;
    private int index;

    @Override
    public int getLayoutId() {
        return R.layout.post_fragment_camera_video;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        isFirst = true;
        // The preference is multiplied by 60 * 1000, so it is read as minutes; a value of 5 gives
        // 300000 ms.
        duration = PostPrefs.getInstance().getMomentVideoMaxDuration() * 60 * 1000;

        // With a bundle, every field is replaced from it, so a missing isFirst becomes false and a
        // missing duration becomes 0; the defaults above survive only a null bundle.
        if (bundle != null) {
            requestCode = bundle.getInt("requestCode");
            filePath = bundle.getString("filePath");
            isFirst = bundle.getBoolean("isFirst", false);
            duration = bundle.getInt("duration");
            index = bundle.getInt("index");
        }
    }

    private void initCamera() {
        switchContainer = findView(R.id.ll_switch);
        switchContainer.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        cameraView = (JCameraView2) findView(R.id.jcameraview);
        switchButton = findView(R.id.rl_switch);
        //设置视频保存路径
        cameraView.setSaveVideoPath(filePath);
        //设置只能录像
        cameraView.setFeatures(258);
        //设置录像时间 单位毫秒
        cameraView.setDuration(duration);
        //设置视频质量
        cameraView.setMediaQuality(2000000);
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //有相机权限时才提示打开失败
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getActivity(), getString(R.string.tip_open_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                Log.i("CJT", "open camera error");
            }

            @Override
            public void AudioPermissionError() {
                checkPermissions();
                Log.i("CJT", "AudioPermissionError");
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
            }

            // The recording is not returned as an activity result; it is announced with
            // notifyVideoChanged and passed to openVideoEditor, and the activity stays open.
            @Override
            public void recordSuccess(String url, Bitmap firstFrame, int duration) {
                //获取视频路径
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("time", duration);
                intent.putExtra("wh", new int[]{firstFrame.getWidth(), firstFrame.getHeight()});
                FileUtil.notifyVideoChanged(getActivity(), new File(url));

                openVideoEditor(url);
                Log.e("CJT", "************url = " + url);
            }
        });

        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                onLeftClick();
            }
        });
        // The view is given the switch and close controls, and the fragment also sets their click
        // handlers; the close click finishes the activity without a result.
        cameraView.setSwitchCamera(switchButton);
        cameraView.setCloseView(findView(R.id.rl_close));
        findView(R.id.rl_close).setOnClickListener(this::onCloseClick);
        switchContainer.setOnClickListener(this::onSwitchLayoutClick);
        switchButton.setOnClickListener(this::onSwitchCameraClick);
        // albumView has to be taken from the view before refreshAlbumThumbnail runs, because the
        // thumbnail is skipped while it is null.
        albumView = cameraView.getAlbumView();
        checkPermissions();
        // The handler must exist before scheduleOpenCamera queues on it.
        handler = new Handler();

        // Only the selected tab opens the camera at setup, 800 ms later, and only if permissions
        // are granted by then.
        if (index == PostShootVideoActivity.videoTabIndex) {
            scheduleOpenCamera();
        }

        refreshAlbumThumbnail();
    }

    private void onCloseClick(View view) {
        getActivity().finish();
    }

    /**
     * Hides the switch layout and starts accelerometer updates at UI rate. The tip views are
     * cached here because rotateViews uses them, and orientation messages begin only after this
     * registration.
     */
    private void onSwitchLayoutClick(View view) {
        switchContainer.setVisibility(View.GONE);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationListener();
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        tipView = cameraView.getTipView();
        shortTipView = cameraView.getShortTipView();
    }

    private void onSwitchCameraClick(View view) {
        cameraView.switchCamera();
    }

    /**
     * A video whose duration is 300000 or more, or whose file is at least 100 * 1024 * 1024 =
     * 104857600 bytes, goes straight to VideoTrimActivity. Smaller ones get a dialog: edit opens
     * the trimmer, upload posts the path on LiveBus under post_moment_video_edit_update, and
     * cancel does nothing. For example, a 50 MB file with duration 120000 shows the dialog.
     */
    private void openVideoEditor(String url) {
        long videoLength = MediaUtil.getVideoDuration(url);
        long videoSize = new File(url).length();
        if (videoLength >= 300000 || videoSize >= 100 * 1024 * 1024) {
            VideoTrimActivity.start(activity, url);
        } else {
            MomentDialogHelper.showEditVideoDialog(activity, new VideoAlbum.EditVideoListener() {
                @Override
                public void onEdit() {
                    VideoTrimActivity.start(activity, url);
                }

                @Override
                public void onUpload() {
                    LiveBus.getInstance().post("post_moment_video_edit_update", url);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void scheduleOpenCamera() {
        //延迟800毫秒打开相机
        handler.postDelayed(() -> {
            openCameraIfGranted();
        }, 800);
    }

    /**
     * The check runs when the delayed task fires, not when it is queued, so permissions granted in
     * the meantime still let the camera open.
     */
    private void openCameraIfGranted() {
        if (permissionsGranted && cameraView != null) {
            cameraView.doOpenCamera();
        }
    }

    /**
     * Request code 50 sends ACTION_GO_ALBUM_SHOOT and anything else sends ACTION_GO_ALBUM; either
     * way the activity finishes 200 ms later with result code 1001.
     */
    private void onLeftClick() {
        if (requestCode == 50) {
            getActivity().sendBroadcast(new Intent("ACTION_GO_ALBUM_SHOOT"));
            cameraView.postDelayed(() -> {
                finishForShootAlbum();
            }, 200);
        } else {
            getActivity().sendBroadcast(new Intent("ACTION_GO_ALBUM"));
            cameraView.postDelayed(() -> {
                finishForAlbum();
            }, 200);
        }
    }

    private void finishForShootAlbum() {
        getActivity().setResult(1001);
        getActivity().finish();
    }

    /**
     * 结束返回
     */
    private void finishForAlbum() {
        getActivity().setResult(1001);
        getActivity().finish();
    }

    /**
     * Makes one combined request when any of the three permissions is missing; when none is
     * missing, or below API 23, the flag is set to true at once.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, permissionRequestCode);

                permissionsGranted = false;
            } else {
                permissionsGranted = true;
            }
        } else {
            permissionsGranted = true;
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only answers to request code 100 are handled.
        if (requestCode == permissionRequestCode) {

            if (grantResults.length >= 1) {
                int writeResult = grantResults[0];
                //读写内存权限
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;
                //录音权限
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
                //相机权限
                int cameraPermissionResult = grantResults[2];
                boolean cameraPermissionGranted = cameraPermissionResult == PackageManager.PERMISSION_GRANTED;

                // A single denial shows the settings hint and finishes the activity. With all
                // three granted, the camera is resumed and opened immediately and the album
                // thumbnail is loaded again.
                if (!writeGranted | !recordPermissionGranted | !cameraPermissionGranted) {

                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.tip_setting));
                    getActivity().finish();
                } else {
                    permissionsGranted = true;
                    cameraView.onResume();
                    cameraView.doOpenCamera();
                    refreshAlbumThumbnail();
                }
            }
        }
    }

    /**
     * Returns early when the rotation is unchanged, so the stream of sensor messages touches the
     * views only when the quadrant changes; all four views are set once onSwitchLayoutClick has
     * run.
     */
    private void rotateViews(int rotation) {
        if (currentRotation == rotation) return;
        currentRotation = rotation;
        switchButton.setRotation(rotation);
        albumView.setRotation(rotation);
        tipView.setRotation(rotation);
        shortTipView.setRotation(rotation);
    }

    /**
     * Reads the file paths of external videos, newest first by DATE_ADDED, and shows a frame of
     * the first one whose file still exists, or the album icon if no frame can be read. It returns
     * false only when the query gives no cursor; an empty result or no existing file still returns
     * true and leaves the thumbnail unchanged.
     */
    private boolean refreshAlbumThumbnail() {
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getActivity().getContentResolver();
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (new File(path).exists() && albumView != null) {

                    Bitmap bitmap = FileUtil.getFrameImageByVideo(path);
                    if (bitmap != null) {
                        albumView.setImageBitmap(bitmap);
                    } else {
                        albumView.setBackgroundResource(R.drawable.chat_icon_showalbum);
                    }
                    // The cursor is closed before this early return as well as at the end.
                    cursor.close();
                    return true;
                }
            }
        }
        cursor.close();
        return true;
    }

    /**
     * Drops all queued camera opens so none runs against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHide() {
        super.onHide();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // initCamera runs from the first onStart only, guarded by needsInit.
        if (needsInit) {
            needsInit = false;
            initCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onVisible() {//当前fragment可见时调用
        super.onVisible();
        // The sensor is re-registered only if orientation tracking was started by
        // onSwitchLayoutClick.
        if (sensorManager != null) {
            sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        // The reopen runs 500 ms later and is cancelled if the fragment is hidden again first,
        // since onInvisible clears the handler.
        if (permissionsGranted && cameraView != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraView.onResume();
                    cameraView.doOpenCamera();
                }
            }, 500);
        }
    }

    @Override
    protected void onInvisible() {//当前fragment不可见时调用
        super.onInvisible();
        if (sensorManager != null) {
            sensorManager.unregisterListener(orientationListener);
        }

        // Clearing the handler drops any pending camera open, including the 800 ms one from setup,
        // before the view is paused.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    /**
     * Turns accelerometer readings into a screen angle from 0 to 359 and posts it as message 888;
     * a device lying flat sends defaultOrientation instead.
     */
    class OrientationListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = defaultOrientation;
            float X = -values[0];
            float Y = -values[1];
            float Z = -values[2];
            // Only readings with 4 * (X*X + Y*Y) >= Z*Z get an angle, that is, readings whose
            // in-plane part is at least half the part along the screen normal; flatter readings
            // keep -1.
            float magnitude = X * X + Y * Y;
            if (magnitude * 4 >= Z * Z) {
                float oneEightyOverPi = 57.29577957855f;
                // Upright portrait, values (0, 9.8, 0): X = 0 and Y = -9.8, atan2(9.8, 0) is 90
                // degrees, so orientation = 0. With values (9.8, 0, 0): X = -9.8 and Y = 0, the
                // angle is 180, and 90 - 180 = -90, which the loops below wrap to 270.
                double angle = Math.atan2(-Y, X) * oneEightyOverPi;
                orientation = 90 - (int) Math.round(angle);
                // These two loops bring the result into 0..359.
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // Every reading is forwarded as a message, so the view changes happen in
            // orientationHandler.
            Message message = orientationHandler.obtainMessage();
            message.arg1 = orientation;
            message.what = 888;
            orientationHandler.sendMessage(message);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Maps the angle to quadrants with exclusive bounds: 46..134 gives -90, 136..224 gives -180,
     * 226..314 gives -270, and 316..359 or 1..44 gives 0. Exactly 0, 45, 135, 225, 315 and the
     * flat value -1 match nothing and leave the rotation as it is; for example, 270 calls
     * rotateViews(-270).
     */
    private final Handler orientationHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 888) {
                int orientation = msg.arg1;
                if (orientation > 45 && orientation < 135) {
                    rotateViews(-90);
                } else if (orientation > 135 && orientation < 225) {
                    rotateViews(-180);
                } else if (orientation > 225 && orientation < 315) {
                    rotateViews(-270);
                } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                    rotateViews(0);
                }
            }
        }
    };

    /**
     * Starts at 0 to match the unrotated views, so rotateViews skips a first message that maps to
     * 0.
     */
    private int currentRotation = 0;
}
