// Stand-in for Qiniu PLDroidShortVideo's PLCameraSetting (device SDK, not served): camera choice and preview presets.
package com.qiniu.pili.droid.shortvideo;

public class PLCameraSetting {
    public enum CAMERA_FACING_ID { CAMERA_FACING_BACK, CAMERA_FACING_FRONT }

    CAMERA_FACING_ID facing = CAMERA_FACING_ID.CAMERA_FACING_BACK;
    int preset;

    public PLCameraSetting a(CAMERA_FACING_ID facing) {
        this.facing = facing;
        return this;
    }

    /** Preview size ratio or level preset. */
    public PLCameraSetting a(int preset) {
        this.preset = preset;
        return this;
    }
}
