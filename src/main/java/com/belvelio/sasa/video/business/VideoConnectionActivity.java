/*
 * Shows a full-screen notice, even over the lock screen, while a connection sound loops, then
 * closes itself after 4 seconds. A non-zero "type" extra switches the notice to the failure image
 * and text. A delayed Runnable sends a HANGUP message to TimeoutHandler, which finishes the
 * activity only if it is still reachable. On destroy, a LiveBus event asks the call log to
 * refresh, and both players are released.
 */
package com.belvelio.sasa.video.business;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.video.R;

import java.lang.ref.WeakReference;

public class VideoConnectionActivity extends BaseActivity {
    protected TimeoutHandler timeoutHandler = null;
    /**
     * Marker carried in msg.arg1 so handleMessage can tell the timeout message apart.
     */
    protected static final int HANGUP = 1;

    protected ImageView errorImage;
    protected TextView infoText;
    protected int errorType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_connect_error_layout);
        // With the default 0, the layout's own image and text stay in place.
        errorType = getIntent().getIntExtra("type", 0);
        initViews();
        playConnectSound(this);
    }

    private void initViews() {
        timeoutHandler = new TimeoutHandler(this);
        errorImage = findViewById(R.id.error_img);
        infoText = findViewById(R.id.info_tv);
        if (0 != errorType) {
            errorImage.setImageResource(R.drawable.video_room_connect_fail);
            infoText.setText(StringUtils2.getString(R.string.video_connect_failed_error_info));
        }

        // After 4000 ms the Runnable sends a message instead of finishing directly, so the finish
        // goes through the weak-reference check in handleMessage.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = timeoutHandler.obtainMessage();
                msg.arg1 = HANGUP;
                timeoutHandler.sendMessage(msg);
            }
        }, 4000);
    }

    protected static class TimeoutHandler extends Handler {
        /**
         * Held weakly so a pending timeout message does not keep a destroyed activity in memory.
         */
        private WeakReference<VideoConnectionActivity> activityRef;

        public TimeoutHandler(VideoConnectionActivity activity) {
            activityRef = new WeakReference<VideoConnectionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            VideoConnectionActivity activity = activityRef.get();
            if (null != activity) {
                if (msg.arg1 == VideoConnectionActivity.HANGUP) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sent on every destroy, whether the timeout finished the activity or the user left
        // earlier.
        LiveBus.getInstance().send(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, "result");

        // The current player is stopped before release. The queued next player is only released.
        if (null != connectPlayer) {
            connectPlayer.stop();
            connectPlayer.release();
            connectPlayer = null;
        }

        if (null != nextPlayer) {
            nextPlayer.release();
            nextPlayer = null;
        }
    }


    private MediaPlayer connectPlayer, nextPlayer;

    private Uri getConnectSoundUri() {
        int rawId = com.belvelio.sasa.common.R.raw.fendano_poor_networking;
        // Builds an android.resource URI from the package name and the raw resource id.
        String uriPath = "android.resource://" + BaseApplication.getInstance().getPackageName() + "/" + rawId;
        return Uri.parse(uriPath);
    }

    public void playConnectSound(Context context) {
        // Both players are created for the same raw sound, which gives the loop.
        connectPlayer = MediaPlayer.create(context, getConnectSoundUri());
        connectPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                connectPlayer.start();
            }
        });
        playNextSound(context);
    }

    /**
     * setNextMediaPlayer makes the platform start nextPlayer when connectPlayer ends. On
     * completion, the finished player is released, nextPlayer becomes current, and this method
     * runs again to queue a fresh next player and listener. The loop keeps going until onDestroy
     * releases both players.
     */
    private void playNextSound(Context context) {
        nextPlayer = MediaPlayer.create(context, getConnectSoundUri());
        connectPlayer.setNextMediaPlayer(nextPlayer);
        connectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                connectPlayer = nextPlayer;
                playNextSound(context);
            }
        });
    }
}
