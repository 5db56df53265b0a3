// Stand-in for PLDroidShortVideo's PLShortVideoRecorder under its obfuscated name v: a(...) = prepare.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

public class v extends PLShortVideoRecorder {

    public void a(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting micSetting,
                  PLVideoEncodeSetting videoSetting, PLAudioEncodeSetting audioSetting,
                  PLFaceBeautySetting beautySetting, PLRecordSetting recordSetting) {
        prepare(preview, cameraSetting, micSetting, videoSetting, audioSetting, beautySetting, recordSetting);
    }
}
