/*
 * Owns one android.hardware.Camera at a time, attaches it to a SurfaceHolder, and streams its
 * preview frames (640x480 NV21 at 15 fps) into the native conference layer through ConferenceMgr.
 * The SurfaceHolder.Callback methods drive the lifecycle: surfaceCreated stores the holder and
 * opens the camera if none is open, and surfaceDestroyed stops and releases it and clears the
 * holder. The open, switch and close methods share mCamera, currentHolder, iCurrentCameraId and
 * bIfPreview. The open methods need currentHolder set first, by surfaceCreated or
 * setCurrentHolder, so that preview has a display. The teardown runs in the same order everywhere:
 * clear the frame callback, stop preview, release, then null the field.
 */
package com.norvatix.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.belvelio.sasa.common.util.LogUtils;

/**
 * <p>
 * Description 摄像头开启关闭等
 */
public class CameraHelper implements SurfaceHolder.Callback {


    private Camera mCamera = null;
    /**
     * initCamera reads this flag: true configures and starts preview, false only stops it, so the
     * open and switch methods set it to true before calling initCamera.
     */
    private boolean bIfPreview = false;
    private boolean bCapture = false;
    private boolean isVoiceMeeting = false;
    /**
     * Used as the index passed to Camera.open, yet SwitchCamera toggles it between the two facing
     * constants, and the frame callback treats 1 as the front camera.
     */
    private int iCurrentCameraId = 1;//0表示后置摄像头，1表示前置摄像头
    private SurfaceHolder currentHolder = null;
    /**
     * Set only by setCameraDisplayOrientation; surfaceCreated corrects display orientation only
     * once this is non-null.
     */
    protected Context context;
    public final int CAMERA_FACING_BACK = 0;
    public final int CAMERA_FACING_FRONT = 1;
    private long ulUserID;
    private int surfaceStatus;

    Canvas canvas = null;
    private boolean isPortrait;
    private boolean isFrontCamera;
    /**
     * When false, surfaceCreated still records the holder but does not open the camera.
     */
    protected boolean isNotRcyle = true;
    /**
     * While true, surfaceCreated and surfaceDestroyed return at once, so neither the holder nor
     * the open camera changes across surface recreation.
     */
    private boolean isSwitch = false; //是否在切换过程中

    public CameraHelper(){

    }

    public CameraHelper(boolean isVoiceMeeting,int surfaceStatus){
        this.isVoiceMeeting = isVoiceMeeting;
        this.surfaceStatus = surfaceStatus;
    }

    public void setBIfPreview(boolean bIfPreview) {
        this.bIfPreview = bIfPreview;
    }

    public boolean getBIfPreview() {
        return bIfPreview;
    }

    /**
     * Applies fixed preview parameters, registers the frame callback and starts preview; otherwise
     * it only stops preview, depending on bIfPreview.
     */
    private void initCamera() {
        if (bIfPreview == false) {
            mCamera.stopPreview();
        } else if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewFrameRate(15);
                parameters.setPreviewSize(640, 480);
                parameters.setPreviewFormat(ImageFormat.NV21);

                parameters.set("orientation", "portrait");// 强制竖屏，横屏也显示成竖屏
                parameters.set("rotation", 90);// 图像旋转90°
                // setDisplayOrientation接口的设置角度只影响本地显示，不影响其他端显示
                mCamera.setDisplayOrientation(90);

                // An exception from setParameters is swallowed, so preview still starts with
                // whatever parameters the device kept.
                try {
                    mCamera.setParameters(parameters);
                } catch (Exception e) {
                }
                // 每一帧预览数据交给底层编码发送
                mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {

                        // Empty frames are skipped; each non-empty frame goes to native code with
                        // a fixed angle argument of 1, and the front/back flag is re-sent with
                        // every frame.
                        if (data.length != 0) {
                            ConferenceMgr.MTAVVideoCaptureNotifyFrame(data, data.length, 1);
                            ConferenceMgr.MeetingSetIsCameraFront(iCurrentCameraId == CAMERA_FACING_FRONT);
                        }
                    }
                });
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                // Wrapping in RuntimeException lets openCamera, openCameraOnly and SwitchCamera
                // catch it and release the half-configured camera.
                throw new RuntimeException(e);
            }
        }
    }

    public void setCapture(boolean bCapture) {
        this.bCapture = bCapture;
    }

    public int GetCameraNumber() {
        return Camera.getNumberOfCameras();
    }

    public void CameraAutoFocus() {
        if (mCamera != null) {
            // A null callback means no focus result is delivered back.
            mCamera.autoFocus(null);
            return;
        }
    }

    public void closeCamera(long ulUserID) {
        if (mCamera != null) {
            Log.d("CameraDebug", "CCC==关闭camera");
            // The callback is cleared before stopPreview and release so no frame reaches native
            // code for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Camera.open runs outside the try block here, so an open failure propagates to the caller,
     * unlike openCameraOnly where it is caught.
     */
    public void openCamera(long ulUserID, long ulMeetingID) {

        setBIfPreview(true);
        if (mCamera == null)
            mCamera = Camera.open(iCurrentCameraId);
        try {
            isVoiceMeeting();
            mCamera.setPreviewDisplay(currentHolder);
            initCamera();
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void openCameraOnly() {

        setBIfPreview(true);
        Log.d("MYDEBUG", "CCC==只打开camera，不广播音视频");
        try {
            if (mCamera == null)
                mCamera = Camera.open(iCurrentCameraId);
            mCamera.setPreviewDisplay(currentHolder);
            initCamera();
        } catch (Exception e) {
            Log.d("MYDEBUG", "CCC==" + e.getMessage());
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void closeCameraOnly() {
        if (mCamera != null) {
            Log.d("MYDEBUG", "CCC==关闭camera");
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Logs the camera reference before and inside the null check, then does the same teardown as
     * closeCamera.
     */
    public void realseCamera() {
        LogUtils.logFormatted("out===realseCamera===mCamera" + mCamera);
        if (mCamera != null) {
            LogUtils.logFormatted("in===realseCamera===");
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Does nothing with a single camera or no holder; otherwise it toggles the index (1 becomes
     * 0), releases the old device before opening the new one, and on failure leaves mCamera null
     * with the index already toggled.
     */
    public void SwitchCamera() {
        if (Camera.getNumberOfCameras() == 1 || null == currentHolder) {
            return;
        }
        iCurrentCameraId = iCurrentCameraId == CAMERA_FACING_BACK ? CAMERA_FACING_FRONT
                : CAMERA_FACING_BACK;

        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            bIfPreview = false;
            mCamera.release();
            mCamera = null;
        }

        try {

            bIfPreview = true;

            mCamera = Camera.open(iCurrentCameraId);

            mCamera.setPreviewDisplay(currentHolder);

            isVoiceMeeting();
            initCamera();
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Picks the first camera whose facing equals serial (CameraInfo uses 0 for back, 1 for front);
     * if none matches, the index is unchanged, and an open camera is not reopened.
     */
    public void SelectVideoCapture(int serial) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {

            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == serial) {
                iCurrentCameraId = i;
                break;
            }
        }
    }

    public void setUlUserID(long ulUserID) {
        this.ulUserID = ulUserID;
    }

    public long getUlUserID() {
        return ulUserID;
    }

    private int getSurfaceStatus() {
        return surfaceStatus;
    }

    public void setSurfaceStatus(int surfaceStatus) {
        this.surfaceStatus = surfaceStatus;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * Stops and releases the camera so it is not held after its display surface is gone.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	
    	if(isSwitch) {
    		return;
    	}
    	
        if (mCamera != null) {
            // surfaceView销毁的时候关闭预览
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            bIfPreview = false;
            mCamera.release();
            mCamera = null;
        }
        currentHolder = null;
        Log.d("MYDEBUG", "surfaceDestroyed exec...");
    }

    public boolean isVoiceMeeting() {
        return isVoiceMeeting;
    }

    public void setVoiceMeeting(boolean isVoiceMeeting) {
        this.isVoiceMeeting = isVoiceMeeting;
    }


    /**
     * Computes the display rotation that keeps preview upright for the current screen rotation and
     * records isPortrait and isFrontCamera. Front cameras add the screen angle and mirror the
     * result: sensor 270 with screen 90 gives (270+90)%360=0, then (360-0)%360=0. Back cameras
     * subtract: sensor 90 with screen 0 gives 90. An unrecognised rotation value leaves degrees at
     * 0.
     */
    public void setCameraDisplayOrientation(Context context, int cameraId, Camera camera) {
        if (camera == null) {
            return;
        }

        this.context = context;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int orientation = 0;
        // Portrait is read from the resource configuration, separately from the rotation used
        // above.
        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        isFrontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (info.orientation + degrees) % 360;
            orientation = (360 - orientation) % 360;
        } else {
            orientation = (info.orientation - degrees + 360) % 360;
        }


        camera.setDisplayOrientation(orientation);
    }

    /**
     * Opens the camera only when none is open and recycling is allowed, then corrects its
     * orientation if a context was supplied earlier.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(isSwitch) {
            return;
        }

        currentHolder = holder;
        if (!isNotRcyle) {
            return;
        }
        if (mCamera == null) {
            openCameraOnly();
            if (context != null) {
                setCameraDisplayOrientation(context, iCurrentCameraId, getmCamera());
            }
        }

        Log.d("MYDEBUG", "surfaceCreated exec...");
    }

    public Camera getmCamera() {
        return mCamera;
    }

    public SurfaceHolder getCurrentHolder() {
        return currentHolder;
    }

    public void setCurrentHolder(SurfaceHolder currentHolder) {
        this.currentHolder = currentHolder;
    }


    public boolean isNotRcyle() {
        return isNotRcyle;
    }


    public void setNotRcyle(boolean notRcyle) {
        isNotRcyle = notRcyle;
    }

    public void setmCameraSurfaceTexture() {
    }


    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public int getiCurrentCameraId() {
        return iCurrentCameraId;
    }

    public void setiCurrentCameraId(int iCurrentCameraId) {
        this.iCurrentCameraId = iCurrentCameraId;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }

    /**
     * SwitchCamera toggles the index it receives, so f names the camera being left: f=1 opens
     * camera 0. If SwitchCamera returns early, the index simply stays f.
     */
    public void SwitchCameraFront(int f) {
        iCurrentCameraId = f;
        SwitchCamera();
    }
}
