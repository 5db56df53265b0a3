/*
 * Drives a JCameraView inside a tabbed shoot screen and returns what it captures to the hosting
 * activity. readArguments supplies the save directory, request code and tab index, and initCamera
 * runs once on the first onStart to wire the view's callbacks and ask for write, audio and camera
 * permissions. The camera is opened 500 ms after setup when this is the selected tab. While
 * permissions are held, it is also reopened 500 ms after each time the fragment becomes visible,
 * and it is paused when the fragment is hidden. A capture that is not cropped, or a recording,
 * sets RESULT_OK with the file path and size and finishes the activity. The left button instead
 * broadcasts an album action and finishes with result 1001.
 */
package com.belvelio.sasa.post.business.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class PostTakePhotoFragment extends BaseFragment {
    private JCameraView cameraView;//相机视图
    private View closeView;
    /**
     * Request code for the combined permission request; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private final int permissionRequestCode = 100;
    /**
     * Created in initCamera and used for the delayed camera opens; onDestroy drops everything
     * still queued on it.
     */
    private Handler handler;
    /**
     * Caller's request code from the arguments; 50 selects the ACTION_GO_ALBUM_SHOOT broadcast in
     * onLeftClick, and any other value selects ACTION_GO_ALBUM.
     */
    private int requestCode;//请求的码
    /**
     * Filled in initCamera from the fixed mode, so it ends up as 257.
     */
    private int features;
    /**
     * True once all three permissions are held; onVisible reopens the camera only while it is set.
     */
    private boolean permissionsGranted = false;
    /**
     * Lets onStart run initCamera only the first time, so listeners and the handler are not set up
     * again after a stop and restart.
     */
    private boolean needsInit = true;
    /**
     * Base directory from the arguments; videos are saved in it directly and photos in its image
     * subfolder.
     */
    private String filePath = "";
    /**
     * Tab position of this fragment, compared with PostShootVideoActivity.photoTabIndex to decide
     * whether to open the camera at setup.
     */
    private int index;
    /**
     * 是否能裁剪
     */
    private boolean cropEnabled = false;

    @Override
    public int getLayoutId() {
        return R.layout.post_fragment_camera_photo;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        if (bundle != null) {
            requestCode = bundle.getInt("requestCode");
            filePath = bundle.getString("filePath");
            index = bundle.getInt("index");
        }
    }

    private void initCamera() {
        // mode is fixed at 2, so the switch always takes the last case and features becomes 257.
        int mode = 2;
        switch (mode) {
            case 0:
                features = 259;
                break;
            case 1:
                features = 258;
                break;
            case 2:
                features = 257;
                break;
        }
        cameraView = (JCameraView) findView(R.id.jcameraview);
        //设置视频保存路径
        cameraView.setSaveVideoPath(filePath);
        //设置只能录像or只能拍照or两种都可以
        cameraView.setFeatures(features);
        //设置视频质量
        cameraView.setMediaQuality(2000000);
        //设置录像时间 单位毫秒
        cameraView.setDuration(120000);
        // The open-failure toast goes through runOnUiThread, so it is shown on the main thread
        // whichever thread reports the error.
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //有相机权限时才提示打开失败
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getActivity(), getString(com.cjt2325.cameralibrary.R.string.tip_open_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                Log.i("CJT", "open camera error");
            }

            @Override
            public void AudioPermissionError() {
                // An audio permission error re-runs checkPermissions, which asks again for all
                // three permissions if any is missing and updates permissionsGranted.
                checkPermissions();
                Log.i("CJT", "AudioPermissionError");
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                Log.e("JCameraView", "************bitmap = " + bitmap.getWidth());
                // saveBitmap writes the bitmap under getImageSavePath(), and both branches below
                // work from the path it returns.
                String path = FileUtil.saveBitmap(getActivity(), getImageSavePath(), bitmap);
                // Cropping starts only when cropEnabled is set and the saved path ends in .png or
                // .jpg; otherwise the photo is returned as saved.
                if (cropEnabled && (path.endsWith(".png") || path.endsWith(".jpg"))) {
                    // The cropped copy goes to a new PNG in the temp directory, named by the
                    // current time in milliseconds, so crops started in different milliseconds get
                    // different names.
                    UCrop uCrop = UCrop.of(
                            Uri.fromFile(new File(path)),
                            Uri.fromFile(new File(FileUtils2.getTempDir(), System.currentTimeMillis() + "_temp." + "png")));
                    uCrop = applyCropOptions(uCrop, getActivity());
                    //得到宽高比
                    float whRatio = 1.0f;
                    // Both ratio values are 1.0f, so the crop frame is square.
                    uCrop.withAspectRatio(1.0f, whRatio);
                    // UCrop is started from the activity, so its result is delivered to the
                    // activity, and this branch leaves the activity open.
                    uCrop.start(getActivity());
                } else {
                    // The result carries the saved path under url and the bitmap's width and
                    // height under wh, as a two-element int array.
                    Intent intent = new Intent();
                    intent.putExtra("url", path);
                    intent.putExtra("wh", new int[]{bitmap.getWidth(), bitmap.getHeight()});
                    FileUtil.notifyPhotoChanged(getActivity(), new File(path));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame, int duration) {
                //获取视频路径
                Intent intent = new Intent();
                // A recording adds the duration reported by the view under time, and wh comes from
                // the first frame's size.
                intent.putExtra("url", url);
                intent.putExtra("time", duration);
                intent.putExtra("wh", new int[]{firstFrame.getWidth(), firstFrame.getHeight()});
                FileUtil.notifyVideoChanged(getActivity(), new File(url));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                Log.e("CJT", "************url = " + url);
            }
        });

        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                onLeftClick();
            }
        });
        cameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // The right button only switches between cameras.
                cameraView.switchCamera();
            }
        });

        // The close control comes from the camera library's layout, and its click finishes the
        // activity without setting a result.
        closeView = findView(com.cjt2325.cameralibrary.R.id.rl_close);
        closeView.setOnClickListener(this::onCloseClick);

        // The close control is hidden from a recording's onStart until its onEnd.
        cameraView.setRecordCallback(new JCameraView.RecordCallback() {
            @Override
            public void onStart() {
                closeView.setVisibility(View.GONE);
            }

            @Override
            public void onEnd() {
                closeView.setVisibility(View.VISIBLE);
            }
        });

        // Permissions are checked before the handler exists; if a request is shown here, its
        // answer arrives in onRequestPermissionsResult, which opens the camera itself.
        checkPermissions();
        handler = new Handler();
        // Only the selected tab opens the camera at setup; otherwise opening is left to onVisible
        // or to the permission result.
        if (index == PostShootVideoActivity.photoTabIndex) {
            scheduleOpenCamera();
        }
    }

    private void onCloseClick(View view) {
        getActivity().finish();
    }

    /**
     * The queued open is dropped if onDestroy clears the handler before it runs; unlike onVisible,
     * it does not call cameraView.onResume first.
     */
    private void scheduleOpenCamera() {
        //延迟500毫秒打开相机
        handler.postDelayed(() -> {
            openCamera();
        }, 500);
    }

    private void openCamera() {
        cameraView.doOpenCamera();
    }

    /**
     * Request code 50 sends ACTION_GO_ALBUM_SHOOT and anything else sends ACTION_GO_ALBUM; in both
     * cases the activity finishes 200 ms later on the camera view's queue, with result code 1001.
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
     * 图片保存地址
     */
    private String getImageSavePath() {
        // Photos go to an image folder below filePath, so a filePath of dir gives dir/image.
        return filePath + "/image";
    }

    /**
     * All three permissions are asked for together when any one is missing.
     * onRequestPermissionsResult reads the results by this order: 0 write, 1 audio, 2 camera.
     * Below API 23 the permissions are granted at install, so the flag is set to true.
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

        // Results for other request codes get only the super call.
        if (requestCode == permissionRequestCode) {
            // An empty result array leaves the flag and the camera unchanged.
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

                // The non-short-circuit | evaluates all three flags; a single denial is enough to
                // show the settings hint and close the activity.
                if (!writeGranted | !recordPermissionGranted | !cameraPermissionGranted) {

                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.tip_setting));
                    getActivity().finish();
                } else {
                    // With all three granted, the camera is resumed and opened at once, without
                    // the delay used elsewhere.
                    permissionsGranted = true;
                    cameraView.onResume();
                    cameraView.doOpenCamera();
                }
            }
        }
    }

    /**
     * Resumes and reopens the camera 500 ms after becoming visible, but only when permissions are
     * held and initCamera has already built the view.
     */
    @Override
    protected void onVisible() {//当前fragment可见时调用
        super.onVisible();
        isVisible = true;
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

    /**
     * Pausing the view on hide stops the preview until onVisible reopens it.
     */
    @Override
    protected void onInvisible() {//当前fragment不可见时调用
        super.onInvisible();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * initCamera runs from the first onStart only, guarded by needsInit.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (needsInit) {
            needsInit = false;
            initCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Queued opens are removed so none runs against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets fixed UCrop options: PNG output at quality 100, no bottom controls, no rotation, a
     * fixed-ratio frame that can be dragged and scaled, a visible grid, a black status bar, and
     * the library's clear and check icons in the toolbar. It returns the builder that withOptions
     * gives back.
     */
    private static UCrop applyCropOptions(@NonNull UCrop uCrop, Activity ctx) {
        final UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setStatusBarColor(ctx.getResources().getColor(com.cjt2325.cameralibrary.R.color.color_black));
        options.setShowCropGrid(true);
        options.setToolbarCancelDrawable(com.cjt2325.cameralibrary.R.drawable.toasty_ic_clear_white_48dp);
        options.setToolbarCropDrawable(com.cjt2325.cameralibrary.R.drawable.toasty_ic_check_white_48dp);
        options.setRotateEnabled(false);
        options.setDragFrameEnabled(true);
        options.setScaleEnabled(true);
        uCrop = uCrop.withOptions(options);

        return uCrop;
    }
}
