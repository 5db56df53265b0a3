// Stand-in for PLDroidShortVideo's PLShortVideoRecorder (device SDK with native code, not served):
// keeps the settings and the preview/flash/camera state, records nothing. prepare(...) binds the
// preview; a()=resume, b()=pause, c()=destroy, i()=switchCamera, j()=isFlashSupport (back camera),
// b(boolean)=setFlashEnabled.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

public class PLShortVideoRecorder {
    private GLSurfaceView preview;
    private PLCameraSetting cameraSetting;
    private boolean resumed;
    private boolean flashEnabled;

    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting micSetting,
                        PLVideoEncodeSetting videoSetting, PLAudioEncodeSetting audioSetting,
                        PLFaceBeautySetting beautySetting, PLRecordSetting recordSetting) {
        this.preview = preview;
        this.cameraSetting = cameraSetting != null ? cameraSetting : new PLCameraSetting();
    }

    public void a() {
        resumed = preview != null;
    }

    public void b() {
        resumed = false;
        flashEnabled = false;
    }

    public void c() {
        b();
        preview = null;
    }

    public void i() {
        if (cameraSetting == null) {
            return;
        }
        cameraSetting.facing = cameraSetting.facing == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
                ? PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT : PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        flashEnabled = false;
    }

    public boolean j() {
        return cameraSetting != null && cameraSetting.facing == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    public boolean b(boolean enabled) {
        if (!j()) {
            return false;
        }
        flashEnabled = enabled;
        return true;
    }
}
