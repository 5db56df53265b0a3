/*
 * Opens the video camera, lets the camera hand off to a video picker by broadcast, and passes the
 * recorded or picked video with its duration to CreateWorkActivity. Results arrive in
 * onActivityResult under two request codes: 20 for the camera and 4098 for the picker. A receiver
 * registered after each camera launch turns an "ACTION_GO_ALBUM" broadcast into the picker launch.
 * The activity finishes after handing off a video or on most failures. It stays open when the
 * camera returns 1001, and it reopens the camera when the picker is cancelled.
 */
package com.belvelio.sasa.watch.business.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cjt2325.cameralibrary.WatchShootVideoActivity;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.watch.business.profile.works.CreateWorkActivity;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JumpShootVideoActivity extends BaseActivity {
    private GoAlbumReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guide is shown only for the first recording. Its flag is cleared once the camera has
        // been launched with it.
        if (WatchSp.getInstance().isFirstShootVideo()) {
            launchCamera(true);
        } else {
            launchCamera(false);
        }
    }

    private void launchCamera(boolean isShowGuide) {
        // During a call the camera is not opened. A toast is shown and the activity finishes
        // without registering a receiver.
        if (!StatusBarUtil.isNotInCall()) {
            ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
            finish();
        } else {
            // Recording is capped at 120 * 1000 ms, which is 120 seconds. The last argument is the
            // same 20 that onActivityResult checks for the camera result.
            WatchShootVideoActivity.launchDuration(this, FileUtils2.getVideoDir().getPath(), 120 * 1000, isShowGuide, 20);
            if (isShowGuide) {
                WatchSp.getInstance().setFirstShootVideo(false);
            }
            // Every successful launch registers a fresh receiver, including the relaunch after a
            // cancelled picker.
            registerAlbumReceiver();
        }
    }

    /**
     * Each call registers a new receiver and overwrites the field. Only the receiver held in the
     * field is unregistered, when the result for request code 20 comes back or the activity is
     * destroyed.
     */
    private void registerAlbumReceiver() {
        receiver = new GoAlbumReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GO_ALBUM");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if the camera result has not already done so. Resetting the field to
        // null keeps the two paths from unregistering the same receiver twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            // Once the camera result is back, album broadcasts are no longer listened for.
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
            // A recorded video comes back as the "url" extra. Its "time" extra defaults to 0 when
            // absent.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("url")) {
                String path = data.getStringExtra("url");
                int time = data.getIntExtra("time", 0);
                CreateWorkActivity.start(mActivity, path, time);
                finish();
            } else if (resultCode != 1001){
                finish();
            }
        } else if (requestCode == 4098) {
            if (resultCode == RESULT_OK){
                //打开相册
                List<String> pathList = Matisse.obtainPathResult(data);
                // Duration defaults to 0. It is taken from the first entry of "times" only when
                // that list exists and is non-empty.
                int time = 0;
                ArrayList<Integer> times = data.getIntegerArrayListExtra("times");
                // Only the first selected path is used.
                String path = pathList.get(0);
                File file = new File(path);
                // A file larger than AppConfig.maxCacheBytes is rejected with a toast, and the
                // activity finishes without creating a work.
                if (file.length() > AppConfig.maxCacheBytes) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.watch.R.string.watch_tip_file_max_size));
                    finish();
                    return;
                }
                if (times != null && times.size() > 0){
                    time = times.get(0);
                }
                CreateWorkActivity.start(mActivity, path, time);
                finish();
            } else {
                // Cancelling the picker returns to the camera without the guide, which also
                // registers a new receiver.
                launchCamera(false);
            }
        }
    }

    private class GoAlbumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The picker result comes back under request code 4098, which onActivityResult
            // handles.
            ImagePickerHelper.pickVideoWithDurationLimit(JumpShootVideoActivity.this, 4098, false);
        }
    }
}
