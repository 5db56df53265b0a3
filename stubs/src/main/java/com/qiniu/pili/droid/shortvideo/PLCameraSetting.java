// Stand-in for Qiniu PLDroidShortVideo's PLCameraSetting (device SDK, not served): camera choice and preview presets.
package com.qiniu.pili.droid.shortvideo;

public class PLCameraSetting {
    public enum CAMERA_FACING_ID { CAMERA_FACING_BACK, CAMERA_FACING_FRONT }

    CAMERA_FACING_ID facing = CAMERA_FACING_ID.CAMERA_FACING_BACK;
    int previewSizeRatio;
    int previewSizeLevel;

    public PLCameraSetting setCameraId(CAMERA_FACING_ID facing) {
        this.facing = facing;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeRatio(int previewSizeRatio) {
        this.previewSizeRatio = previewSizeRatio;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeLevel(int previewSizeLevel) {
        this.previewSizeLevel = previewSizeLevel;
        return this;
    }
}
