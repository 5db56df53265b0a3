/*
 * Shows a draggable floating call window over other apps while an audio or video call runs, and
 * relays call events from the app's main handler to one CallListener. onCreate builds the overlay
 * and registers the service with the MainHandler. onBind then reads the call details from the bind
 * Intent, refreshes the timer or waiting animation and the avatar, and may start the camera
 * preview. handleMessage2 turns incoming message codes into listener callbacks and starts the
 * timer once the call is answered. Tapping the window calls stopSelf and routes back to the full
 * call screen chosen by callMode; the hang-up button calls stopSelf too, and onDestroy removes the
 * window and releases the camera.
 */
package com.belvelio.sasa.chatm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.chatm.view.AVPointProgressBar;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.norvatix.MainHandler;
import com.norvatix.bean.MeetingMemberBaseItem;
import com.norvatix.core.CameraHelper;

import java.util.ArrayList;

/**
 * 创建悬浮窗服务类
 */
public class AVVoiceFloatWdService extends Service implements MessageHandler {

    private LinearLayout floatPopView;
    private Intent intent = null;
    /**
     * Set from the bind Intent and replaced by message 51; it is passed to routing, to onHangUp
     * and to onError.
     */
    long meetingId = 0;
    String targetId = "";
    String targetName;
    String targetImage;
    boolean isPrivate = false;
    int targetType;
    /**
     * Read from the time extra and used as the chronometer base in updateUi when the call is
     * already accepted.
     */
    protected long startTime;
    protected Handler handler;
    String nickName;
    long meetingType;
    long userId;
    boolean isGroup = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;
    /**
     * Becomes true from the isAccpet extra or when message 81 names targetId. updateUi uses it to
     * choose between the running timer and the waiting animation, and message 151 is ignored while
     * it is false.
     */
    boolean accepted = false;
    String groupImages = "";
    private boolean tapFlag;
    GestureDetector gestureDetector;
    /**
     * Read from the isVideoOrVoice extra; its value, compared ignoring case, picks the screen that
     * a tap on the window routes to.
     */
    protected String callMode;
    /**
     * Set from the isOpenVideo extra; when true, onBind starts the camera preview on surfaceView.
     */
    private boolean openVideo = false;
    SurfaceView surfaceView;
    CircleImageView headImage;
    private LocalBinder binder = null;
    Chronometer timer;
    AVPointProgressBar progressBar;
    private View hangUpView;

    CameraHelper cameraHelper;
    private CallListener listener;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate() {
        super.onCreate();
        // 获取WindowManager
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 创建WindowManager.LayoutParams
        layoutParams = new WindowManager.LayoutParams();
        Log.d("AvService", "Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps; earlier versions take TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
        // NOT_FOCUSABLE keeps key input with the app below, and NOT_TOUCH_MODAL lets touches
        // outside the window's bounds reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // With RIGHT|TOP gravity these are offsets from the right and top edges, 120dp each, e.g.
        // 360px at a density of 3.
        layoutParams.x = ScreenUtil.dpToPx(120.0F);
        layoutParams.y = ScreenUtil.dpToPx(120.0F);
        gestureDetector = new GestureDetector(this, new GestureListener());
        initView();

        // Registering with the shared MainHandler is how handleMessage2 receives call events;
        // onDestroy clears it again so the handler no longer calls into this service.
        handler = BaseApplication.getMainHandler();
        if(handler instanceof MainHandler){
            ((MainHandler) handler).setHandleLister(this);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Inflates the call layout, adds it to the WindowManager at once so the window shows before
     * any call data arrives, and wires the tap and hang-up handlers. windowManager and
     * layoutParams must already be set, which is why onCreate calls this last.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView() {
        floatView = LayoutInflater.from(this).inflate(R.layout.av_call_pop_window, null);

        floatPopView = (LinearLayout) floatView
                .findViewById(R.id.mFloatPopView);
        hangUpView = floatView.findViewById(R.id.av_handup);
        timer = (Chronometer) floatView.findViewById(R.id.avTvTime);
        progressBar = (AVPointProgressBar) floatView.findViewById(R.id.avCallProgress);
        headImage = (CircleImageView) floatView.findViewById(R.id.avImagHead);
        surfaceView = (SurfaceView) floatView.findViewById(R.id.mySurfaceView);
        // Both Z-order calls place the camera preview surface above the rest of the window's
        // content so the preview stays visible.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        // The waiting animation stays hidden until updateUi runs after binding.
        progressBar.setVisibility(View.GONE);
        progressBar.stopAnimation();
        windowManager.addView(floatView, layoutParams);
        setupTouch();
        if (openVideo) {
            startCamera();
        }

        // Runs for a real tap and for the performClick fired from the touch listener's ACTION_UP.
        // It ends the floating state and reopens a full call screen.
        floatPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseCamera();
                AVVoiceFloatWdService.this.stopSelf();
                stopSelf();
                stopTimer();
                // The callMode values are tried in order. An empty or unknown mode falls back to
                // isGroup, then to the called screen when nickName is set, and otherwise to the
                // calling screen.
                if(!TextUtils.isEmpty(callMode)&&callMode.equalsIgnoreCase("isVideoGroup")){
                    RouteNavigator.toGroupGroupVideoCall(null,"");
                }else if(!TextUtils.isEmpty(callMode)&&callMode.equalsIgnoreCase("isVideo")){
                    RouteNavigator.toGroupSingleVideoCall(0,"", "", "",true,"");
                }else if(!TextUtils.isEmpty(callMode)&&callMode.equalsIgnoreCase("isVideoAccept")){
                    RouteNavigator.toGroupOnlyVideoAcc(0L,userId, meetingType, nickName);

                }else if(!TextUtils.isEmpty(callMode)&&callMode.equalsIgnoreCase("isVideoVoiceCall")){

                    RouteNavigator.toVoiceVideoCall(targetType, targetId, targetName, targetImage, isPrivate,meetingId,"");
                }else if(!TextUtils.isEmpty(callMode)&&callMode.equalsIgnoreCase("isVideoVoiceGroup")){
                    RouteNavigator.toGroupVoiceVideoCall(null, "");
                }else if(!TextUtils.isEmpty(callMode)&&callMode.equalsIgnoreCase("isVideoVoiceAccept")){
                    RouteNavigator.toVoiceVideoCalled(meetingId, userId, meetingType,
                            nickName);
                }else{
                    if (isGroup) {
                        RouteNavigator.toGroupVoiceVideoCall(new ArrayList<>(),"");
                    } else {
                        if (!TextUtils.isEmpty(nickName)) {
                            RouteNavigator.toVoiceVideoCalled(meetingId, userId, meetingType,
                                    nickName);
                        } else {

                            RouteNavigator.toVoiceVideoCall(targetType, targetId, targetName, targetImage, isPrivate,meetingId,"");
                        }
                    }
                }

                if (listener != null) {
                    // Passes the chronometer's base value to onCallEnded.
                    listener.onCallEnded(timer.getBase());
                }
            }
        });

        //挂断
        hangUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHangUp();
            }
        });
    }

    /**
     * Creates the CameraHelper only once and adds it to the surface holder so it receives the
     * surface's lifecycle callbacks; later calls only reopen the camera.
     */
    public void startCamera() {
        if (cameraHelper == null) {
            cameraHelper = new CameraHelper();
            surfaceView.getHolder().addCallback(cameraHelper);
        }
        openCamera();
    }

    protected void openCamera() {
        if (cameraHelper == null) {
            return;
        }
        cameraHelper.openCameraOnly();
    }

    /**
     * Extras read without a hasExtra check fall back to defaults when absent (meeting id 0, target
     * type 1). Those behind hasExtra keep their earlier values. updateUi must run after this so
     * the timer and avatar use the new values. Each bind returns a new LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        this.intent = intent;
        if (intent != null) {
            meetingId = intent.getLongExtra("ulMeetingID", 0);
            targetType = intent.getIntExtra("targetType", 1);
            targetId = intent.getStringExtra("targetId");
            targetName = intent.getStringExtra("targetName");
            targetImage = intent.getStringExtra("targetImage");
            isPrivate = intent.getBooleanExtra("isPrivate", false);
            if (intent.hasExtra("time")) {
                startTime = intent.getLongExtra("time", 0);
            }
            if (intent.hasExtra("strNickName")) {
                nickName = intent.getStringExtra("strNickName");
            }
            if (intent.hasExtra("mType")) {
                meetingType = intent.getLongExtra("mType", 0);
            }
            if (intent.hasExtra("ulUserID")) {
                userId = intent.getLongExtra("ulUserID", 0);
            }
            if (intent.hasExtra("isGroup")) {
                isGroup = intent.getBooleanExtra("isGroup", false);
            }
            if (intent.hasExtra("isVideoOrVoice")) {
                callMode= intent.getStringExtra("isVideoOrVoice");
            }
            if (intent.hasExtra("isAccpet")) {
                accepted = intent.getBooleanExtra("isAccpet", false);
            }

            if (intent.hasExtra("groupImages")) {
                groupImages = intent.getStringExtra("groupImages");
            }
            if (intent.hasExtra("isOpenVideo")) {
                openVideo = intent.getBooleanExtra("isOpenVideo", false);
            }
        }
        updateUi();
        if (openVideo) {
            startCamera();
        }
        return new LocalBinder();
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            boolean tapped = tapFlag;
            return super.onSingleTapConfirmed(motionEvent);
        }
    }

    int statusBarHeight = 0;

    /**
     * measure(0, 0) measures the window with unspecified size, so getMeasuredWidth has a value for
     * the snap step on ACTION_UP.
     */
    protected void setupTouch() {
        floatView.measure(0, 0);

        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // The touch slop is the distance a finger may drift before the gesture counts as a drag.
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        floatPopView.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state of the listener: the down position, the window position at down,
            // and the press start time used to tell a tap from a drag.
            int downX;
            private int rawDownX;
            private int rawDownY;
            int downY;
            int edgeMargin = 15; // 距屏幕两边的间距
            int startX = 0;
            long downTime;
            int snapX; // 吸附的目标X
            int startY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.logFormattedWithTag("AvDebug",
                        "-=-----------"+event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        rawDownX = (int) event.getRawX();
                        rawDownY = (int) event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        downTime = System.currentTimeMillis();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // 这里要注意一下，当手指按着不动时，也会触发此移动事件的
                        if (Math.abs(downX - event.getRawX()) < touchSlop && Math.abs(downY - event.getRawY()) < touchSlop) {
                        } else {
                            // Clearing downTime makes costTime on ACTION_UP equal to the whole
                            // clock value, far over 500ms, so a drag never fires the click.
                            downTime = 0;
                        }

                        float deltaX = event.getRawX() - downX;
                        float deltaY = event.getRawY() - downY;

                        // x is subtracted because of RIGHT gravity. For example, startX 300 and a
                        // 40px drag to the right give x 260, so the window follows the finger
                        // right. y = startY + deltaY, so startY 300 and a 40px drag down give
                        // 340.
                        layoutParams.x = startX - (int) deltaX;
                        layoutParams.y = startY + (int) deltaY;
                        LogUtils.logFormattedWithTag("AvDebug",
                                downX+"x---->"+layoutParams.x
                                        +"y---->"+layoutParams.y+"--------"+downY
                        );
                        updateLayout(v);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // 当从点击到弹起小于半秒的时候,则判定为点击,如果超过则不响应点击事件回调
                        long costTime = System.currentTimeMillis() - downTime;
                        // Only a press lasting 51 to 499ms counts as a tap. For example, down and
                        // up 200ms apart without moving calls performClick, while 30ms or 800ms
                        // does not.
                        if (costTime > 50 && costTime < 500) {
                            floatPopView.performClick();
                        }
                        // 判断吸附
                        if (layoutParams.x + floatView.getMeasuredWidth() / 2 >= (windowManager.getDefaultDisplay()
                                .getWidth() / 2)) {
                            // 吸附到屏幕右边
                            snapX = windowManager.getDefaultDisplay().getWidth()
                                    - floatView.getMeasuredWidth() - ScreenUtil.dpToPx(edgeMargin);
                        } else {
                            // 吸附到屏幕左边
                            snapX = ScreenUtil.dpToPx(edgeMargin);
                        }
                        // snapX comes from the midpoint test above. With display width 1080,
                        // window width 200 and a 15dp margin of 45px at density 3, x 500 gives 600
                        // ≥ 540 and snapX 835. x 200 gives 300 < 540 and snapX 45.
                        layoutParams.x = snapX;
                        updateLayout(v);
                        break;
                    }
                }
                // Returns true so the listener consumes every event and the click fires only from here.
                return true;
            }

        });
    }

    private void updateLayout(View v) {
        if (floatView != null && layoutParams != null && windowManager != null) {
            windowManager.updateViewLayout(v, layoutParams);
        }
    }

    /**
     * Unregisters from MainHandler so no further message reaches this service, then stops the
     * timer, removes the overlay window and releases the camera.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("AvService", "service-----------onDestroy");
        if (handler instanceof MainHandler) {
            ((MainHandler) handler).clearHandleLister(this);
        }
        if (floatView != null) {
            stopTimer();
            windowManager.removeView(floatView);
        }
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
            cameraHelper = null;
        }
    }

    /**
     * Maps each message code to state changes and listener calls; codes not listed are ignored.
     * Every case except 51 and 101 does nothing further while no listener is set.
     */
    @Override
    public void handleMessage2(Message msgObj) {
        switch (msgObj.what) {
            case 51: {// 会议信息变化通知
                meetingId = msgObj.getData().getLong("ulMeetingID");
                break;
            }
            // Acceptance and the timer start happen only when a listener is set. The message
            // counts as acceptance when its ulUserID as text equals targetId, e.g. 1001 and
            // "1001".
            case 81: {

                if (listener != null) {
                    long ulMeetingID = msgObj.getData().getLong("ulMeetingID");
                    long ulUserID1 = msgObj.getData().getLong("ulUserID");
                    long mType = msgObj.getData().getLong("mType");
                    String userIdLogin = targetId;
                    if (("" + ulUserID1).equalsIgnoreCase(userIdLogin)) {
                        accepted = true;
                        startTimer();
                    }
                    listener.onMessageReceived(msgObj);
                }
                break;
            }
            case 61:
                long uidStatus = msgObj.getData().getLong("ulUserID");
                long status = msgObj.getData().getLong("ucStatus");
                if (listener != null) {
                    listener.onStatusChanged(uidStatus, status);
                }
                break;
            case 151: {// 加入会议事件 通知
                // Join events are ignored before the call is accepted. Joins by the current user
                // or by targetId are dropped, so only other members reach onMemberJoined.
                if (!accepted) return;
                Bundle bundle = msgObj.getData();
                MeetingMemberBaseItem member = (MeetingMemberBaseItem) bundle.getSerializable("member");

                String myUserId = UserCookies.getUserInfo().getUserId();
                if(myUserId.equalsIgnoreCase(""+member.getUlUserID())){
                    return;
                }
                if (("" + member.getUlUserID()).equalsIgnoreCase(this.targetId)) {
                    return;
                }

                if (listener != null) {
                    listener.onMemberJoined(member);
                }
                break;
            }
            case 91: {// 错误回调
                Bundle bundle = msgObj.getData();
                long ulMeetingID = bundle.getLong("ulMeetingID");
                long ulerror = bundle.getLong("ulError");
                long ulMemberID = bundle.getLong("ulMemberID");
                // When the reported member is the call target, the error goes to onError with the
                // stored meetingId; any other member is reported as having left, with leave type
                // 3.
                if (!TextUtils.isEmpty(targetId) && targetId.equalsIgnoreCase("" + ulMemberID)) {
                    if (listener != null) {
                        listener.onError(meetingId, ulerror);
                    }
                } else if (listener != null) {
                    listener.onMemberLeft(ulMemberID, meetingId, 3);
                }
                break;
            }

            case 121: {
                if (listener != null) {
                    long ulMeetingID1 = msgObj.getData().getLong("ulMeetingID");
                    listener.onMeetingClosed(ulMeetingID1);
                }
                break;
            }
            case 131: {
                Bundle bundle = msgObj.getData();
                if (listener != null) {
                    listener.onMemberLeft(bundle.getLong("ulMemberID"), bundle.getLong("ulMeetingID"), bundle.getLong("leaveType"));
                }
                break;
            }

            case 101: {// 加入会议答复
                // Starts the timer even when no listener is set.
                startTimer();
                if (listener != null) {
                    listener.onMemberRemoved(msgObj.getData().getLong("ulMeetingID"), msgObj.getData().getLong("ulMemberID"));
                }
                break;
            }
            case 161: {// 广播状态变更通知
                Bundle bundle = msgObj.getData();
                if (listener != null) {
                    listener.onBroadcastChanged(bundle.getLong("ulMeetingID"), bundle.getLong("uMemberid"), bundle.getLong("uBrocastState"));
                }
                break;
            }
        }
    }

    /**
     * Calls stopSelf, resets AppState.callId to 0 and tells the listener, passing the current
     * meetingId.
     */
    protected void onHangUp() {
        this.stopSelf();
        AppState.callId = 0;
        if (listener != null) {
            listener.onHangUp(meetingId);
        }
    }

    /**
     * Swaps the waiting animation for the running chronometer. progressBar is used without a null
     * check because initView sets it together with timer.
     */
    protected void startTimer() {
        if (timer != null) {
            timer.start();
            timer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.stopAnimation();
        }
    }

    protected void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * An accepted call resumes the chronometer from startTime only when both startTime and
     * meetingId are non-zero. An unaccepted call shows the animated progress bar instead. The
     * avatar comes from groupImages for non-private calls and from the target's avatar for private
     * ones.
     */
    protected void updateUi() {
        if (accepted) {
            if (meetingId != 0 && startTime != 0) {
                timer.setBase(startTime);
                startTimer();
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            timer.setVisibility(View.GONE);
            progressBar.startAnimation();
        }
        if (!isPrivate) {
            if (headImage != null && !TextUtils.isEmpty(groupImages)) {
                ImageUtils.loadGroupAvatar(headImage, groupImages);
            }
        } else {
            if (headImage != null && !TextUtils.isEmpty(targetId)) {
                ImageUtils.loadAvatar(headImage, targetId, UserCookies.getUserInfo().getImage());
            }
        }
    }

    /**
     * Only one listener is held: a new call replaces the previous one, and null stops all
     * callbacks.
     */
    public void setListener(CallListener listener) {
        this.listener = listener;
    }

    /**
     * Setting cameraHelper to null lets startCamera or switchCameraTo create a fresh helper later.
     */
    protected void releaseCamera() {
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
            cameraHelper = null;
        }
    }

    /**
     * Handed out by onBind so clients in the same process can reach the service and drive its
     * camera.
     */
    public class LocalBinder extends Binder {
        public AVVoiceFloatWdService getService() {
            return AVVoiceFloatWdService.this;
        }

        public void switchCamera(int cameraType) {
            switchCameraTo(cameraType);
        }

        public void switchToFront() {
            switchCameraTo(1);
        }

        /**
         * Creates the helper on first use, as startCamera does. Type 1 selects the front camera,
         * any other value calls SwitchCamera, and the preview orientation is corrected afterwards.
         */
        protected void switchCameraTo(int cameraType) {
            if (cameraHelper == null) {
                cameraHelper = new CameraHelper();
                surfaceView.getHolder().addCallback(cameraHelper);
            }
            if (cameraType != 1) {
                cameraHelper.SwitchCamera();
            } else {
                cameraHelper.SwitchCameraFront(0);
            }
            adjustOrientation();
        }

        /**
         * The orientation is set only while the helper reports an active preview with an open
         * camera.
         */
        protected void adjustOrientation() {
            if (cameraHelper == null) {
                return;
            }
            if (cameraHelper.getBIfPreview()) {
                if (cameraHelper.getmCamera() != null) {
                    cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                }
            }
        }

        /**
         * Only releases the camera; it neither stops the service nor notifies the listener.
         */
        public void hangUp() {
            releaseCamera();
        }
    }

    /**
     * Callbacks a client registers through setListener; handleMessage2, the window tap and
     * onHangUp invoke them.
     */
    public interface CallListener {

        void onMessageReceived(Message msgObj);

        void onStatusChanged(long uidStatus, long status);

        void onHangUp(long meetingId);

        void onMemberRemoved(long meetingId, long memberId);

        void onMemberJoined(MeetingMemberBaseItem member);

        void onMemberLeft(long userId, long lMeetingid, long lLeaveReson);

        void onBroadcastChanged(long lMeetingid, long userId, long broadcast);

        void onError(long lMeetingid, long error);

        void onMeetingClosed(long lMeetingid);

        void onCallEnded(long callDuration);

    }
}
