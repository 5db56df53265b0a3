/*
 * A floating video window service built on VoiceFloatPopService, whose inherited fields it fills.
 * onCreate sets up overlay parameters, creates the float view, adds it to the window manager,
 * attaches the current participant's first remote video track to it and installs drag handling
 * that snaps to a screen side on release; clicking the window stops the service and reopens the
 * room. onBind copies intent extras into inherited fields, sets up the float view when room info
 * and an identity are present, and returns a PopBinder whose calls reach the float view only for
 * the matching identity.
 */
package com.fendano.video.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.router.VideoRoomNavigator;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.video.view.VoiceFloatPopService;
import com.fendano.video.call.ParticipantManager;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;

public class VideoPopService extends VoiceFloatPopService {
    @Override
    public void onCreate() {
        super.onCreate();
        // 加载悬浮窗的布局，并且显示
        windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        layoutParams = new WindowManager.LayoutParams();
        Log.d("kecai","Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
        // TYPE_APPLICATION_OVERLAY is required for overlays from Android 8.0 (API 26); older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // With RIGHT gravity, x is the distance from the right edge of the screen, which is why
        // dragging subtracts the horizontal finger movement.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // Not focusable, so key input stays with the app behind; not touch modal, so touches
        // outside the window pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = ScreenUtil.dpToPx(118.0F);
        layoutParams.height = ScreenUtil.dpToPx(165.0F);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = ScreenUtil.dpToPx(120.0F);
        layoutParams.y = ScreenUtil.dpToPx(120.0F);
        gestureDetector = new GestureDetector(this, new FloatGestureListener());
        initFloatView2();

    }

    protected void initFloatView2() {
        // floatView must be assigned and added before the next two calls, which both dereference
        // it.
        floatView = createFloatView(this);
        windowManager.addView(floatView, layoutParams);
        addRemoteRenderer(ParticipantManager.getInstance().getCurrentParticipant());
        initTouchListener();
        floatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopSelf();
                // roomInfo comes from the extras read in onBind.
                VideoRoomNavigator.toRoomVideoReceive(roomInfo);
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            // Boolean extras fall back to false, while time and identity below overwrite earlier
            // values only when present.
            isVideo = intent.getBooleanExtra("isVideo", false);
            isOpenVideo = intent.getBooleanExtra("isOpenVideo", false);
            singleMode = intent.getBooleanExtra("singleMode", false);
            isAccept = intent.getBooleanExtra("isAccept", false);
            roomInfo = (VideoRoomBean) intent.getSerializableExtra("mRoomInfo");

            if (intent.hasExtra("time")) {
                this.baseTime = intent.getLongExtra("time", 0L);
            }
            if (intent.hasExtra("identity")) {
                this.tempJson = intent.getStringExtra("identity");
            }
            // The view is initialised only when both room info and an identity string arrived.
            if (roomInfo != null && !TextUtils.isEmpty(this.tempJson)) {
                if (floatView != null) {
                    if (floatView instanceof VideoSafaceView) {
                        ((VideoSafaceView) floatView).setState(0);
                        ((VideoSafaceView) floatView).setIdentity(tempJson);
                        ((VideoSafaceView) floatView).getUserInfoDetails();
                    }

                }
            }
        }
        return new PopBinder();
    }

    public VideoSafaceView createFloatView(Context context) {
        return new VideoSafaceView(context);
    }

    public void addRemoteRenderer(RemoteParticipant remotePrticipant) {
        if (remotePrticipant != null && floatView != null) {
            // Only the first video track publication is used; participants without tracks leave
            // the window as it is.
            if (remotePrticipant.getRemoteVideoTracks() == null) {
                return;
            }
            if (remotePrticipant.getRemoteVideoTracks().size() <= 0) {
                return;
            }
            RemoteVideoTrackPublication publication = remotePrticipant.getRemoteVideoTracks().get(0);
            RemoteVideoTrack videoTrack = publication.getRemoteVideoTrack();
            if (videoTrack != null) {
                if (floatView instanceof VideoSafaceView) {
                    videoTrack.addRenderer(((VideoSafaceView) floatView).getParticipantView());
                    floatView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initTouchListener() {
        // Measured with no limits so getMeasuredWidth is available for the snap calculation on
        // release.
        floatView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        floatView.setOnTouchListener(new View.OnTouchListener() {
            // Side margin in dp kept after snapping.
            int marginDp = 15;
            int startWindowX = 0, startWindowY = 0;
            int downX, downY, upX, upY, snapX;
            private int startRawX;
            private int startRawY;
            long downTime;

            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                boolean isMove = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        startRawX = (int) event.getRawX();
                        startRawY = (int) event.getRawY();
                        startWindowX = layoutParams.x;
                        startWindowY = layoutParams.y;
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // This test only chooses whether to log; the window moves either way.
                        if (Math.abs(downX - event.getX()) < mTouchSlop && Math.abs(downY - event.getY()) < mTouchSlop) {

                        } else {
                            LogUtils.logFormattedWithTag("VideoLongMove", "---------------------距离距离---------");
                        }

                        // Example: start x 120 px and the finger moves 30 px right gives x 90, so
                        // the window, measured from the right, moves right too; y adds the delta
                        // because gravity is TOP.
                        layoutParams.x = startWindowX
                                - (int) (event.getRawX() - downX);
                        layoutParams.y = startWindowY
                                + (int) (event.getRawY() - downY);
                        updateFloatLayout(v);

                        break;
                    case MotionEvent.ACTION_UP:
                        // A press lasting more than 50 ms and less than 200 ms counts as a tap
                        // if the finger stayed within the touch slop.
                        long upTime = System.currentTimeMillis() - downTime;
                        if (upTime > 50 && upTime < 200
                                && Math.abs(event.getRawX() - downX) < mTouchSlop
                                && Math.abs(event.getRawY() - downY) < mTouchSlop) {
                            LogUtils.logFormattedWithTag("VideoLongMove", "" + downX + "x---->" +
                                    layoutParams.x + "y---->" + layoutParams.y + "--------" + downY + "------------------------------" + upTime);
                            floatView.performClick();
                        }

                        upX = (int) event.getRawX();
                        upY = (int) event.getRawY();
                        // 判断手指在Layout的左方还是右方
                        if (layoutParams.x + floatView.getMeasuredWidth() / 2 >= windowManager
                                .getDefaultDisplay().getWidth() / 2) {
                            snapX = windowManager.getDefaultDisplay().getWidth()
                                    - floatView.getMeasuredWidth() - ScreenUtil.dpToPx(marginDp);
                        } else {
                            snapX = ScreenUtil.dpToPx(marginDp);
                        }
                        layoutParams.x = snapX;
                        updateFloatLayout(v);
                        // A still finger's tap is left to the view's own click, unless the
                        // 50-200 ms press already clicked above.
                        if (Math.abs(downX - upX) < 9 && Math.abs(downY - upY) < 9 && !(upTime > 50 && upTime < 200)) {
                        }else {
                            // Consuming the release here stops the view's own click handling from
                            // firing after a drag or a clicked short press.
                            return true;
                        }

                        break;
                }
                // isMove is never set true, so every other event, including DOWN, is reported
                // unconsumed.
                return isMove;
            }
        });

    }

    @Override
    protected void initFloatView() {

    }

    /**
     * Bound clients use this to reach the service and forward updates to the float view.
     */
    public class PopBinder extends Binder {
        public VideoPopService getService() {
            return VideoPopService.this;
        }

        public void addRemoteRenderer(RemoteParticipant remoteParticipant) {
            VideoPopService.this.addRemoteRenderer(remoteParticipant);
        }

        /**
         * Ignored unless identity is non-empty, an identity was received in onBind, and the two
         * match ignoring case; e.g. "ABC" matches "abc".
         */
        public void setStubForIdentity(String identity, boolean enable) {
            if (TextUtils.isEmpty(identity)) {

                return;
            }
            if (TextUtils.isEmpty(tempJson)) {

                return;
            }
            if (!identity.equalsIgnoreCase(tempJson)) {

                return;
            }
            if (floatView != null) {
                if (floatView instanceof VideoSafaceView) {
                    ((VideoSafaceView) floatView).setAvatarState(enable);
                }

            }
        }

        /**
         * Same identity checks as setStubForIdentity before the mute state reaches the float view.
         */
        public void setMutedForIdentity(String identity, boolean mute) {
            if (TextUtils.isEmpty(identity)) {

                return;
            }
            if (TextUtils.isEmpty(tempJson)) {

                return;
            }
            if (!identity.equalsIgnoreCase(tempJson)) {

                return;
            }
            if (floatView != null) {
                if (floatView instanceof VideoSafaceView) {
                    ((VideoSafaceView) floatView).setVideoMute(mute);
                }
            }
        }
    }
}
