/*
 * Foreground overlay service that shows a small video window above other apps during a call,
 * reusing the window manager, layout parameters, gesture detector, float view and call-state
 * fields of VoiceFloatPopService. onCreate configures the overlay and shows it at once, and onBind
 * later reads the call flags, room info, start time and identity string from the binding intent.
 * Dragging moves the window, a short still press stops the service and reopens the call screen
 * with the bound room info, and on release the window snaps to the nearer side edge.
 */
package com.belvelio.sasa.video.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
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
import com.belvelio.sasa.video.review.RemoteParticipantWrapper;

public class VideoFloatPopService extends VoiceFloatPopService {

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager ) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        Log.d("devtag","Build.VERSION.SDK_INT"+Build.VERSION.SDK_INT);
        // From Android O onward overlay windows must use TYPE_APPLICATION_OVERLAY; earlier
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // With RIGHT gravity, layoutParams.x counts from the right screen edge, which is why the
        // drag code subtracts horizontal movement.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // Not focusable keeps key input with the app underneath, and not touch-modal lets touches
        // outside the small window reach other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        //设置悬浮框长宽
        layoutParams.width = ScreenUtil.dpToPx(118.0F);
        // A 118 by 165 dp window, converted to pixels for the current screen density.
        layoutParams.height = ScreenUtil.dpToPx(165.0F);

// 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;

        // Starts 120 dp in from the right edge and 120 dp down from the top.
        layoutParams.x = ScreenUtil.dpToPx(120.0F);
        layoutParams.y = ScreenUtil.dpToPx(120.0F);

        gestureDetector = new GestureDetector(this, new FloatGestureListener());
        // The view appears during onCreate, before onBind has supplied roomInfo, so roomInfo is
        // only read later when the window is clicked.
        showFloatView();
    }

    protected void showFloatView() {
        // createVideoView is the hook for the view class; the window is added before touch and
        // click listeners are set.
        floatView = createVideoView(this);
        windowManager.addView(floatView, layoutParams);
        initTouchListener();

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service stops before navigating, and roomInfo is whatever the last bind
                // supplied, which is null if no bind provided one.
                stopSelf();
                VideoRoomNavigator.toRoomVideoReceive(roomInfo);
            }
        });
    }

    @Override
    protected void initFloatView() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (null != intent) {
            // The boolean flags default to false when missing, while baseTime and tempJson are
            // replaced only when their extras are present and otherwise keep earlier values.
            isVideo = intent.getBooleanExtra("isVideo", false);
            isOpenVideo = intent.getBooleanExtra("isOpenVideo", false);
            singleMode = intent.getBooleanExtra("singleMode", false);
            isAccept = intent.getBooleanExtra("isAccept", false);
            roomInfo = (VideoRoomBean)intent.getSerializableExtra("mRoomInfo");
            if (intent.hasExtra("time")) {
                baseTime = intent.getLongExtra("time", 0);
            }
            if (intent.hasExtra("identity")){
                tempJson = intent.getStringExtra("identity");
            }
        }

        // Each bind returns a new binder whose getService gives this same service instance.
        return new FloatPopBinder();
    }

    protected VideoViewForSingle createVideoView(Context context) {
        return new VideoViewForSingle(context);
    }

    public class FloatPopBinder extends Binder {
        public VideoFloatPopService getService() {
            return VideoFloatPopService.this;
        }
        public void setParticipant(RemoteParticipantWrapper participant) {

        }
    }

    @Override
    protected void initTouchListener() {

        // Measuring with UNSPECIFIED specs gives getMeasuredWidth a value for the edge-snap math
        // even before the window's first layout pass.
        floatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ViewConfiguration configuration = ViewConfiguration.get(this);
        // The touch slop is in pixels already scaled for screen density, and the tap test compares
        // raw pixel movement against it.
        int SCALED_TOUCH_SLOP = configuration.getScaledTouchSlop();

        floatView.setOnTouchListener(new View.OnTouchListener() {
            //坐标
            int downRawX;
            int downRawY;
            int upX;
            int upY;
            long downTime;

            int snapX;//松开后靠边的位置

            // Held in dp and converted with dpToPx each time it is used.
            int snapMargin = 15;//靠边悬浮窗与屏幕的间隔

            private int touchRawX;
            private int touchRawY;

            int startWindowX = 0;
            int startWindowY = 0;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Down records the raw screen position and the window origin; later moves are
                    // computed from these starting values instead of step by step, so rounding
                    // does not accumulate.
                    case MotionEvent.ACTION_DOWN:
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();

                        touchRawX = (int) event.getRawX();
                        touchRawY = (int) event.getRawY();

                        startWindowX = layoutParams.x;
                        startWindowY = layoutParams.y;
                        downTime = System.currentTimeMillis();//记录初始按下时间
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(downRawX - event.getX()) < SCALED_TOUCH_SLOP && Math.abs(downRawY - (event.getY())) < SCALED_TOUCH_SLOP) {
                        } else {
                            LogUtils.logFormattedWithTag("VideoLongMove","---------------------\u8ddd\u79bb\u8ddd\u79bb---------");
                        }

                        // Dragging right by 40 px from x = 300 gives x = 260, which moves the
                        // window 40 px closer to the right edge; y grows downward because it
                        // counts from the top.
                        layoutParams.x = startWindowX - (int) (event.getRawX() - downRawX);
                        layoutParams.y = startWindowY + (int) (event.getRawY() - downRawY);

                        updateFloatLayout(v);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a press lasting between 50 and 200 ms with the finger within the
                        // touch slop counts as a tap; anything else is treated as a drag.
                        long interval = System.currentTimeMillis() - downTime;
                        if (interval > 50 && interval < 200
                                && Math.abs(event.getRawX() - downRawX) < SCALED_TOUCH_SLOP
                                && Math.abs(event.getRawY() - downRawY) < SCALED_TOUCH_SLOP) {
                            LogUtils.logFormattedWithTag("VideoLongMove",downRawX+"x---->"+layoutParams.x+"y---->"+layoutParams.y+"--------"+downRawY+"------------------------------"+interval);
                            //值按的时间比较长的话 就视为移动 忽略 点击事件

                            floatView. performClick();
                        }
                        upX = (int) event.getRawX();
                        upY = (int) event.getRawY();
                        //吸边
                        if (layoutParams.x + floatView.getMeasuredWidth()/2 >= (windowManager.getDefaultDisplay().getWidth() / 2)) {
                            //靠右吸附
                            snapX = windowManager.getDefaultDisplay().getWidth() - floatView.getMeasuredWidth() - ScreenUtil.dpToPx(snapMargin);
                        } else {
                            //靠左吸附
                            snapX = ScreenUtil.dpToPx(snapMargin);
                        }
                        // The test checks whether the window's centre lies in the left half,
                        // counting from the right edge: on a 1080 px screen with a 300 px window
                        // and a 45 px margin, x = 500 gives 650 >= 540 and snaps to x = 735, 45 px
                        // from the left edge; x = 100 gives 250 and snaps to 45 px from the right
                        // edge.
                        layoutParams.x = snapX;
                        updateFloatLayout(v);
                        // The early break returns false, so the view's own click fires for a still
                        // finger; a 50-200 ms press already clicked above, so it is consumed.
                        if (Math.abs(downRawX - upX) < 9 && Math.abs(downRawY - upY) < 9 && !(interval > 50 && interval < 200)) {
                            break;
                        }
                        return true;
                }
                // Returning false for down and move lets the view's own touch handling run; the
                // click listener made the view clickable, so it consumes down and later move and
                // up events still reach this listener.
                return false;
            }
        });
    }
}
