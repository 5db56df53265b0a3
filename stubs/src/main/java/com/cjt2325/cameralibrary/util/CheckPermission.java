// Stand-in for the cameralibrary fork's util.CheckPermission (not served): getRecordState answers 1
// when the app holds RECORD_AUDIO and -2 (no permission) otherwise. The library probed the
// microphone with an AudioRecord; the stand-in asks the permission system only.
package com.cjt2325.cameralibrary.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class CheckPermission {
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_PERMISSION = -2;

    public static int getRecordState(Activity activity) {
        if (activity == null) {
            return STATE_NO_PERMISSION;
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED ? STATE_SUCCESS : STATE_NO_PERMISSION;
    }
}
