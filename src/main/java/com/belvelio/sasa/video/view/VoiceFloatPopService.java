/*
 * Puts a draggable floating call bubble in a system overlay window, with an avatar, either a
 * waiting animation or a call timer, and a hang-up button. onCreate builds the overlay parameters,
 * inflates the bubble and adds it to the window manager. onBind then reads the call state from the
 * binding intent and chooses between the waiting animation and a running timer before loading one
 * avatar or a group avatar. Bound clients use LocalBinder to reach the service or start the timer,
 * and register an OnHangUpListener through setCallback. A tap stops the service and opens the call
 * screen again; a drag moves the bubble, and on release it snaps to the nearer side edge.
 * onDestroy stops the timer and removes the bubble.
 */
package com.belvelio.sasa.video.view;

import android.app.Service;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Chronometer;

import androidx.annotation.Nullable;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.chatm.view.AVPointProgressBar;
import com.belvelio.sasa.chatm.view.PopLinearLayout;
import com.belvelio.sasa.common.bean.GroupImagePart;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.router.VideoRoomNavigator;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音弹窗服务
 */

public class VoiceFloatPopService extends Service {
    /**
     * The x and y values here are changed in place while dragging and then pushed to the window
     * with updateFloatLayout.
     */
    protected WindowManager.LayoutParams layoutParams;
    protected WindowManager windowManager;
    private View hangUpButton;
    protected View floatView;
    protected PopLinearLayout floatLayout;
    protected CircleImageView headView;
    protected Chronometer timeView;
    /**
     * Set by loadHeadImage in group mode to the JSON list of participant images.
     */
    protected String imageJson = "";
    protected String tempJson;

    protected AVPointProgressBar progressBar;
    protected boolean isVideo;
    protected boolean isOpenVideo;
    protected boolean singleMode;
    protected boolean isAccept;
    /**
     * Passed to Chronometer.setBase, so it is a SystemClock.elapsedRealtime value; 0 leaves the
     * chronometer's own base.
     */
    protected long baseTime;
    protected VideoRoomBean roomInfo;
    protected GestureDetector gestureDetector;

    protected OnHangUpListener callback;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The views used below already exist here, because Android calls onCreate before onBind.
        if (intent != null) {
            isVideo = intent.getBooleanExtra("isVideo", false);
            isOpenVideo = intent.getBooleanExtra("isOpenVideo", false);
            singleMode = intent.getBooleanExtra("singleMode", false);
            isAccept = intent.getBooleanExtra("isAccept", false);
            roomInfo = (VideoRoomBean) intent.getSerializableExtra("mRoomInfo");
            // If the extra is missing, the previous baseTime is kept.
            if (intent.hasExtra("time"))
                baseTime = intent.getLongExtra("time", 0l);

            // 是否已接听
            if (!isAccept) {
                //未接听就显示等待
                progressBar.setVisibility(View.VISIBLE);
                // While the call is unanswered, the timer is hidden and only the progress
                // animation shows.
                timeView.setVisibility(View.GONE);
                progressBar.startAnimation();
            } else {
                //已接听就开始计时
                startTimer();
            }
            // The avatar is loaded in both the waiting and the answered state.
            loadHeadImage(roomInfo);
        }
        return new LocalBinder();
    }

    /**
     * 加载头像
     */
    protected void loadHeadImage(VideoRoomBean roomInfo) {
        // With no room info, no avatar is loaded.
        if (roomInfo != null) {
            // In single mode, one avatar is built from the caller's id and head image.
            if (singleMode) {
                ImageUtils.loadAvatar(headView, roomInfo.getFromId(), roomInfo.getFromHeadImg());
            } else {
                // 多人头像
                ArrayList<VideoRoomUserBean> roomUserBeans = roomInfo.getParticipantList();
                // Each participant becomes a GroupImagePart with an image and a user id, and the
                // list is serialized with Gson for loadGroupAvatar. The participant list must be
                // non-null.
                List<GroupImagePart> imagePartList = new ArrayList<>();
                for (VideoRoomUserBean bean : roomUserBeans) {
                    GroupImagePart part = new GroupImagePart();
                    part.setImage(bean.getImage());
                    part.setUserId(bean.getUserId());
                    imagePartList.add(part);
                }
                this.imageJson = new Gson().toJson(imagePartList);

                // Gson writes an empty list as "[]", so this check only skips loading when
                // headView is null.
                if (headView != null && !TextUtils.isEmpty(imageJson)) {
                    ImageUtils.loadGroupAvatar(headView, imageJson);
                }
            }
        }
    }

    /**
     * 开始计时
     */
    protected void startTimer() {
        if (timeView != null) {
            // A base of 0 means the chronometer keeps the base it already has.
            if (baseTime != 0) {
                timeView.setBase(baseTime);
            }
            timeView.start();
            timeView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            // Turns off the waiting animation that onBind started for an unanswered call.
            progressBar.stopAnimation();
        }
    }

    /**
     * 停止计时
     */
    protected void stopTimer() {
        if (timeView != null) {
            timeView.stop();
        }
    }

    /**
     * Gives bound clients the service instance and a way to switch from waiting to counting once
     * the call is answered.
     */
    public class LocalBinder extends Binder {
        public VoiceFloatPopService getService() {
            return VoiceFloatPopService.this;
        }

        public void startTimer() {
            VoiceFloatPopService.this.startTimer();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        Log.d("kecai", "Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
        // From API 26, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT. Both need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // With RIGHT gravity, layoutParams.x is the distance from the right edge of the screen,
        // which the drag and snap math depends on.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // Not focusable, so keys go to the app underneath; not touch modal, so touches outside the
        // bubble pass through to windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        // The bubble starts 120 dp from the right edge and 120 dp from the top.
        layoutParams.x = ScreenUtil.dpToPx(120);
        layoutParams.y = ScreenUtil.dpToPx(120);
        gestureDetector = new GestureDetector(VoiceFloatPopService.this, new FloatGestureListener());
        // initFloatView adds the view with layoutParams, so the parameters must be complete before
        // this call.
        initFloatView();
    }

    protected void initFloatView() {
        floatView = LayoutInflater.from(this).inflate(R.layout.av_call_pop_window, null);
        floatLayout = floatView.findViewById(R.id.mFloatPopView);
        hangUpButton = floatView.findViewById(R.id.av_handup);
        timeView = floatView.findViewById(R.id.avTvTime);
        progressBar = floatView.findViewById(R.id.avCallProgress);
        headView = floatView.findViewById(R.id.avImagHead);
        // The progress bar stays hidden until onBind decides which state to show.
        progressBar.setVisibility(View.GONE);
        progressBar.stopAnimation();

        // Adds the bubble as an overlay window using the parameters built in onCreate.
        windowManager.addView(floatView, layoutParams);

        // 初始化点击和滑动监听
        initTouchListener();

        // Stops the service, then opens the create screen if the call was not yet accepted, or the
        // receive screen if it was, passing roomInfo.
        floatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
                if (!isAccept) {
                    VideoRoomNavigator.toRoomVideoCreateWithInfo(roomInfo, new ArrayList<>());
                } else {
                    VideoRoomNavigator.toRoomVideoReceive(roomInfo);
                }
            }
        });

        // Hang-up only notifies the registered callback; with no callback set, the tap does
        // nothing.
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onHangUp();
                }
            }
        });
    }

    public class FloatGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }

    public interface OnHangUpListener {
        void onHangUp();
    }

    public void setCallback(OnHangUpListener callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        // Removes the overlay added in initFloatView so no window is left behind after the service
        // ends.
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
    }

    /**
     * 对float布局进行触屏监听
     */
    protected void initTouchListener() {

        // Measures with no size limits, so getMeasuredWidth is valid for the edge-snapping math on
        // release.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The platform's touch slop in pixels; finger movement below it still counts as a tap.
        final int touchSlop = ViewConfiguration.get(VoiceFloatPopService.this).getScaledTouchSlop();
        floatLayout.setOnTouchListener(new View.OnTouchListener() {
            //起始的x，y
            int downRawX;
            int downRawY;
            private int lastRawX;
            private int lastRawY;

            int startX = 0;
            int startY = 0;

            //mView抬起的瞬间手指的x，y值
            int upX;
            int upY;
            long downTime;

            // Gap kept between the bubble and the screen edge after snapping.
            int edgeMarginDp = 15;
            int targetX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates and the window position are recorded at
                        // touch-down so that later moves are applied as offsets from them.
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //判断一下滑动距离
                        if (Math.abs(downRawX - event.getX()) >= touchSlop || Math.abs(downRawY - event.getY()) >= touchSlop) {
                            LogUtils.log("VideoLongMove", "---------------------距离距离---------");
                        }
                        // x subtracts the finger's offset because x is measured from the right
                        // edge. Example: startX 300 and a 40 px move to the right gives x = 260,
                        // which moves the bubble 40 px to the right. y adds its offset as usual.
                        layoutParams.x = startX - (int) (event.getRawX() - downRawX);
                        layoutParams.y = startY + (int) (event.getRawY() - downRawY);
                        updateFloatLayout(v);
                        break;
                    case MotionEvent.ACTION_UP:
                        //结束move事件，按下时间较短时当作点击
                        long upTime = System.currentTimeMillis() - downTime;
                        // A press that lasts between 50 and 200 ms counts as a tap and fires the
                        // click listener if the finger stayed within the touch slop.
                        if (upTime > 50 & upTime < 200
                                && Math.abs(event.getRawX() - downRawX) < touchSlop
                                && Math.abs(event.getRawY() - downRawY) < touchSlop) {
                            LogUtils.log("VideoLongMove", downRawX + "x---->" + layoutParams.x + "y---->" + layoutParams.y + "--------" + downRawY + "------------------------------" + upTime);
                            floatLayout.performClick();
                        }
                        // Decides which half of the screen the bubble's center is in. Its distance
                        // from the right edge is x + width / 2, so a value of at least half the
                        // screen width means the bubble is in the left half.
                        upX = (int) event.getRawX();
                        upY = (int) event.getRawY();
                        if (layoutParams.x + floatView.getMeasuredWidth() / 2 >= windowManager.getDefaultDisplay().getWidth() / 2) {
                            // Snaps to the left edge. Example: on a 1080 px screen with a 200 px
                            // bubble and a 45 px margin, targetX = 1080 - 200 - 45 = 835, which
                            // leaves 45 px on the left.
                            targetX = windowManager.getDefaultDisplay().getWidth() - floatView.getMeasuredWidth() - ScreenUtil.dpToPx(edgeMarginDp);
                        } else {
                            // Snaps to the right edge, the margin away from it.
                            targetX = ScreenUtil.dpToPx(edgeMarginDp);
                        }
                        layoutParams.x = targetX;
                        updateFloatLayout(v);
                        // A still finger's tap is left to the layout's own click, unless the
                        // 50-200 ms press already clicked above.
                        if (Math.abs(downRawX - upX) < 9 && Math.abs(downRawY - upY) < 9 && !(upTime > 50 & upTime < 200)) {
                            break;
                        }
                        // Consumes the release so the layout's own click does not also fire after
                        // a drag or after the performClick above.
                        return true;
                }

                // DOWN and MOVE return false, so the layout's own touch handling still sees the
                // gesture and can fire its click on an unconsumed release.
                return false;
            }
        });

    }

    /**
     * 更新floatView布局参数
     */
    protected void updateFloatLayout(View v) {
        // Only updates once the view, the parameters and the window manager all exist; it pushes
        // the changed x and y to the overlay window.
        if (floatView != null && layoutParams != null && windowManager != null) {
            windowManager.updateViewLayout(v, layoutParams);
        }
    }

}
