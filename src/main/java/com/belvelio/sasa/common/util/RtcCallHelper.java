/*
 * Holds static state for an RtcEngine video call: a context, the engine, the layout that receives
 * remote video, and the render mode. checkAllPermissions stores the context that every event
 * callback later uses, and that context must be a BaseActivity. The event handler posts some
 * callbacks to that activity's UI thread. It starts remote rendering when the first remote frame
 * is decoded, forwards user-offline and token-request events to the static listeners, and shows a
 * toast when network quality is poor.
 */
package com.belvelio.sasa.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseActivity;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class RtcCallHelper {
    private static Context context;
    private static RtcEngine rtcEngine;
    private static FrameLayout videoContainer;
    private static int renderMode;
    /**
     * When any one of these is missing, the whole array is requested together.
     */
    public static final String[] requiredPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static RtcCallHelper.UserOfflineListener userOfflineListener;

    public interface UserOfflineListener{
        void onUserOffline2();
    }

    static RtcCallHelper.TokenExpiredListener tokenExpiredListener;

    public interface TokenExpiredListener{
        void onTokenExpired();
    }

    /**
     * The join, first-frame and offline callbacks post their work with runOnUiThread because they
     * add views or call listeners. onRequestToken and onNetworkQuality run directly on the thread
     * that calls them.
     */
    private static final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            ((BaseActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Masking with 0xFFFFFFFFL prints the int uid as an unsigned 32-bit value; for
                    // example, -1 appears as 4294967295.
                    Log.i("ldw", "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            ((BaseActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("ldw", "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                    // The remote view is created only after a frame for this uid has been decoded.
                    setupRemoteVideo(uid);//这里开始渲染
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            ((BaseActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.i("ldw", "run: 主播离线回调");
                    Log.i("ldw", "User offline, uid: " + (uid & 0xFFFFFFFFL));

                    // Notifies the one statically held offline listener.
                    userOfflineListener.onUserOffline2();
                }
            });
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            Log.i("ldw", "onRequestToken Token 已过期回调");
            // The listener runs on the callback's own thread, so any UI work it does has to switch
            // threads itself.
            if (tokenExpiredListener!=null){
                tokenExpiredListener.onTokenExpired();
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            // 质量值 6：网络不可用，5：网络很差
            if (txQuality==6 || rxQuality==6){

                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_network_unavailable));
            }
            else if (txQuality==5 || rxQuality==5){

                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_network_err));
            }


        }
    };


    //Checks if the permissions are granted
    public static boolean checkAllPermissions(Context context) {
        // Stores the context for all later callbacks. && short-circuits at the first missing
        // permission, which requests all three with code 22 and returns false. The answer arrives
        // in the activity's onRequestPermissionsResult.
        RtcCallHelper.context = context;
        return checkPermission(requiredPermissions[0], 22) && checkPermission(requiredPermissions[1], 22)
                && checkPermission(requiredPermissions[2], 22);
    }

    private static boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((BaseActivity) context), requiredPermissions, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Each call adds a new SurfaceView to videoContainer. This relies on rtcEngine, videoContainer
     * and renderMode having been set.
     */
    private static void setupRemoteVideo(int uid) {
        SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
        videoContainer.addView(surfaceView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, renderMode, uid));
    }

}
