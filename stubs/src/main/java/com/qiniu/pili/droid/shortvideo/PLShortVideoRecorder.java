// Stand-in for PLDroidShortVideo's PLShortVideoRecorder (device SDK with native code, not served):
// keeps the settings and the preview/flash/camera state, records nothing. prepare(...) binds the
// preview; resume, pause, destroy, switchCamera, isFlashSupport (back camera), setFlashEnabled.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

/**
 * Unlike the SDK recorder, which drives the camera, microphone and encoder, this stub opens no
 * camera and records nothing: prepare keeps only the preview and camera setting and ignores the
 * other five settings.
 */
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

    public void resume() {
        resumed = preview != null;
    }

    public void pause() {
        resumed = false;
        flashEnabled = false;
    }

    public void destroy() {
        pause();
        preview = null;
    }

    public void switchCamera() {
        if (cameraSetting == null) {
            return;
        }
        cameraSetting.facing = cameraSetting.facing == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
                ? PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT : PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        flashEnabled = false;
    }

    public boolean isFlashSupport() {
        return cameraSetting != null && cameraSetting.facing == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    public boolean setFlashEnabled(boolean enabled) {
        if (!isFlashSupport()) {
            return false;
        }
        flashEnabled = enabled;
        return true;
    }
}
