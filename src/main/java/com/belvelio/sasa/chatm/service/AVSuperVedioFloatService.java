/*
 * Keeps a small draggable overlay window on screen during a call, showing the remote video surface
 * with a local camera preview over it. onCreate sets up the window parameters and adds the view
 * only when overlay permission is granted, then registers this service with the application's main
 * handler. onBind reads the call parameters from the intent. Meeting events arrive through
 * handleMessage2, which forwards them to the one registered MeetingEventListener and, for some
 * codes, rebinds the remote surface. Clients reach the service through LocalBinder to switch or
 * release the camera; tapping the video releases the camera and opens a call screen chosen from
 * videoOrVoice or flag.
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.LogUtils;
import com.norvatix.MainHandler;
import com.norvatix.bean.MeetingMemberBaseItem;
import com.norvatix.core.CameraHelper;
import com.norvatix.core.ConferenceMgr;

public class AVSuperVedioFloatService extends Service implements MessageHandler {

    /**
     * Inflated overlay, left null when overlay permission is missing; onDestroy checks it before
     * removing.
     */
    private View               rootView;
    /**
     * Set on ACTION_UP by TouchDragListener when the finger moved, reset on each ACTION_DOWN, and
     * read by TapGestureListener.
     */
    private boolean            dragged;
    /**
     * Shared window parameters; dragging changes x and y in place and pushes them back through
     * updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager      windowManager;
    private Intent             intent      = null;
    private LocalBinder        binder      = null;
    protected AvCarmeraGLSurfaceView cameraView;
    /**
     * Remote video surface whose Surface is handed to ConferenceMgr.MeetingSetSurface.
     */
    SurfaceView      meetingSurface;
    /**
     * Local camera preview; its holder callbacks go to cameraHelper while the camera is held.
     */
    SurfaceView      localSurface;
    /**
     * Parsed with Long.parseLong in several places, so it must hold a decimal number by then or a
     * NumberFormatException is thrown.
     */
    String           targetId;
    /**
     * Taken from the bind intent and overwritten when message 51 arrives.
     */
    long             meetingId   = 0;
    String           flag        = "";
    Handler          handler     = null;
    String           targetImage = "";
    GestureDetector      gestureDetector;
    /**
     * Created lazily by initCamera or doSwitchCamera and set back to null by releaseCamera and
     * onDestroy.
     */
    CameraHelper         cameraHelper;
    protected String     videoOrVoice;
    /**
     * Single receiver of meeting events; while null, handleMessage2 drops them.
     */
    private MeetingEventListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        if(intent != null) {
            targetId = intent.getStringExtra("targetId");
            meetingId = intent.getLongExtra("ulMeetingID",0);
            flag = intent.getStringExtra("flage");
            // The hasExtra checks keep the previous values when an extra is absent.
            if(intent.hasExtra("isVideoOrVoice")){
                videoOrVoice = intent.getStringExtra("isVideoOrVoice");
            }
            if(intent.hasExtra("targetImage")){
                targetImage = intent.getStringExtra("targetImage");
            }

            // onCreate has already run at this point, so cameraView exists whenever the overlay
            // was shown.
            updateMemberId();
        }
        return new LocalBinder();
    }

    /**
     * Does nothing for an empty targetId or when no view was created for lack of permission.
     */
    protected void updateMemberId() {
        if(!TextUtils.isEmpty(targetId)){
            if(cameraView != null) {
                cameraView.setMemberId(Long.parseLong(targetId));
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        Log.d("dmorel","Build.VERSION.SDK_INT"+Build.VERSION.SDK_INT);
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases use
        // the system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//8.0新特性
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // With RIGHT gravity, x is measured leftward from the right edge, which is why dragging
        // negates the horizontal delta.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // Not focusable and not touch modal, so touches outside the small window reach the apps
        // beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = (int) getResources().getDimension(R.dimen.av_v_pop_w);
        layoutParams.height = (int) getResources().getDimension(R.dimen.av_v_pop_h);
        layoutParams.format = PixelFormat.RGBA_8888;
        // Starts 120 px in from the top-right corner.
        layoutParams.x = 120;
        layoutParams.y = 120;
        gestureDetector = new GestureDetector(AVSuperVedioFloatService.this, new TapGestureListener());

        // Has to follow the layoutParams setup, since addView uses them.
        ensureOverlayAndShow();
        // Registration only happens when the main handler is a MainHandler; otherwise no meeting
        // messages reach this service.
        handler = BaseApplication.getMainHandler();
        if (handler != null && handler instanceof MainHandler) {
            ((MainHandler) handler).setHandleLister(this);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Without overlay permission nothing is added, and rootView, cameraView and localSurface all
     * stay null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void ensureOverlayAndShow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Log.d("dmorel","overlay permission not granted");
            } else {
                createFloatView();
            }
        } else {
            createFloatView();
        }
    }

    protected void createFloatView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.av_videocall_pop_layout, null);
        cameraView = (AvCarmeraGLSurfaceView) rootView.findViewById(R.id.mAvCarmeraGLSurfaceView);
        meetingSurface = cameraView.getSurfaceview();
        localSurface = (SurfaceView) rootView.findViewById(R.id.mySurfaceView);
        cameraView.reset();
        // SurfaceView Z-order must be set before the view's window is attached, so these calls
        // come before addView.
        localSurface.setZOrderOnTop(true);
        localSurface.setZOrderMediaOverlay(true);
        windowManager.addView(rootView, layoutParams);
        rootView.setOnTouchListener(new TouchDragListener());
        // Runs after addView so the local surface's holder is live when the camera helper
        // registers as its callback.
        initCamera();
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the local camera, then chooses a destination: videoOrVoice is tested
                // first, flag only when it matches neither value, and if nothing matches the
                // camera is released with no navigation.
                releaseCamera();
                if(!TextUtils.isEmpty(videoOrVoice) && videoOrVoice.equalsIgnoreCase("isVideoVoiceCall")){
                    RouteNavigator.toVoiceVideoCall(4, targetId, "", "", true, meetingId,"");
                }else if(!TextUtils.isEmpty(videoOrVoice) && videoOrVoice.equalsIgnoreCase("isVideoVoiceAccept")){
                    RouteNavigator.toVoiceVideoCalled(meetingId, Long.parseLong(targetId), 4, "");
                }else if(!TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("send") ){
                    RouteNavigator.toGroupSingleVideoCall(0, "", "", "", true, "");
                }else if(!TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("accept") ){
                    RouteNavigator.toGroupOnlyVideoAcc(meetingId,0,5,"");
                }
            }
        });
    }

    /**
     * Binds the remote surface to the member in targetId; skipped only when no view was created.
     */
    protected void setMeetingSurface() {
        if (meetingSurface != null) {
            ConferenceMgr.MeetingSetSurface(meetingSurface.getHolder().getSurface(), Long.parseLong(targetId));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters first so later meeting messages stop reaching this destroyed service.
        LogUtils.logFormattedWithTag("asolberg", "-=0=-0=0=onDestroy()-0-=00=0=");
        if (handler instanceof MainHandler) {
            ((MainHandler) handler).clearHandleLister(this);
        }
        // Guards the case where permission was missing and the view was never added.
        if(rootView != null && windowManager != null){
            windowManager.removeView(rootView);
        }
        if(cameraHelper != null) {
            cameraHelper.realseCamera();
            cameraHelper = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Creates the helper once and registers it for the local surface's holder events, then opens
     * the camera.
     */
    public void initCamera(){
        if(cameraHelper == null) {
            cameraHelper = new CameraHelper();
            SurfaceHolder holder = localSurface.getHolder();
            holder.addCallback(cameraHelper);
        }
        openCamera();
    }

    /**
     * A no-op after releaseCamera until a new helper is created.
     */
    protected void openCamera() {
        if (cameraHelper == null) {
            return;
        }
        cameraHelper.openCameraOnly();

    }

    /**
     * Dispatches on msg.what, reads values from the message Bundle, and forwards them to the
     * listener when one is set; unknown codes are ignored.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 121://会议结束
                // Clears the app-wide meeting id before notifying, so listeners already see it
                // reset.
                AppState.currentMeetingId = 0;
                if(listener != null) {
                    listener.onMeetingClosed(msg.getData().getLong("ulMeetingID"));
                }
                break;
            case 91:
                Bundle bundle5 = msg.getData();
                long ulMeetingID1 = bundle5.getLong("ulMeetingID");
                long ulError = bundle5.getLong("ulError");
                long ulMemberID = bundle5.getLong("ulMemberID");
                // Compares as decimal text, e.g. targetId "42" matches ulMemberID 42 and reports
                // an error; any other member is reported as having left with leave type 3.
                if(!TextUtils.isEmpty(targetId) && targetId.equalsIgnoreCase(""+ulMemberID)) {
                    if (listener != null) {
                        listener.onError(ulMeetingID1, ulError);
                    }
                }else{
                    if (listener != null) {
                        listener.onMemberLeft( ulMemberID,ulMeetingID1,3);
                    }
                }
                break;
            case 151://用户进入
                MeetingMemberBaseItem item = (MeetingMemberBaseItem) msg.getData().getSerializable("member");
                if (listener != null) {
                    listener.onMemberJoined(item);
                }
                break;
            case 101:
                Bundle bundle4 = msg.getData();
                long ulMeetingID3 = bundle4.getLong("ulMeetingID");
                long ulMemberID1 = bundle4.getLong("ulMemberID");
                if (listener != null) {
                    listener.onMemberRemoved(ulMeetingID3,ulMemberID1);
                }
                break;
            case 61:
                Bundle bundle3 = msg.getData();
                long ulMeetingID2 = bundle3.getLong("ulMeetingID");
                long ulUserID = bundle3.getLong("ulUserID");
                long status = bundle3.getLong("ucStatus");
                if (listener != null) {
                    listener.onMemberStatusChanged( ulMeetingID2,ulUserID,status);
                }
                break;
            case 131://用户离开
                Bundle bundle2 = msg.getData();
                // The first argument carries the member id and the second the meeting id, the same
                // order used in case 91.
                long ulMeetingID4 = bundle2.getLong("ulMemberID");
                long ulMemberID2 = bundle2.getLong("ulMeetingID");
                long leaveType = bundle2.getLong("leaveType");
                if (listener != null) {
                    listener.onMemberLeft( ulMeetingID4,ulMemberID2,leaveType);
                }
                break;
            case 161:
                Bundle bundle1 = msg.getData();

                long uBrocastState = bundle1.getLong("uBrocastState");
                long ulMeetingID5 = bundle1.getLong("ulMeetingID");
                long ulMemberID3 = bundle1.getLong("uMemberid");
                if (listener != null) {
                    listener.onBroadcastStateChanged( ulMeetingID5,ulMemberID3,uBrocastState);
                }
                // Pushes the new broadcast state into the video view and schedules redraws;
                // rootView is non-null whenever cameraView is.
                if(cameraView != null) {
                    cameraView.setuBrocastStateVideoView(uBrocastState);
                    cameraView.postInvalidate();
                    rootView.postInvalidate();
                }
                // Rebinds the remote surface to targetId after every broadcast state change.
                setMeetingSurface();
                break;
            case 81:
                if (listener != null) {
                    listener.onMessageReceived(msg);
                }
                break;
            case 121212:
                // Binds the remote surface to the member id carried in the message rather than
                // targetId, then notifies the listener.
                long ulMeetingID = msg.getData().getLong("memberId");
                ConferenceMgr.MeetingSetSurface(meetingSurface.getHolder().getSurface(), ulMeetingID);
                if (listener != null) {
                    listener.onSurfaceSet();
                }
                break;
            case 51://会议创建
                meetingId = msg.getData().getLong("ulMeetingID");
                break;
            case 0x2b67:
                // Makes the signed-in user the broadcast member, parsing the user id from
                // UserCookies.
                ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), 0);
                break;
        }
    }

    /**
     * Callbacks that handleMessage2 forwards; each argument order follows its call site there.
     */
    public interface MeetingEventListener{
        void onError(long meetingId, long errorCode);
        void onMemberJoined(MeetingMemberBaseItem item);
        void onMemberRemoved(long meetingId, long memberId);
        void onMemberStatusChanged(long ulMeetingID2,long ulUserID,long status);
        void onMemberLeft(long ulMemberID4, long ulMemberID2, long leaveType);
        void onBroadcastStateChanged(long ulMeetingID5, long ulMemberID3, long uBrocastState);
        void onMessageReceived(Message message);
        void onSurfaceSet();
        void onMeetingClosed(long ulMeetingID);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setListener(MeetingEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returned by onBind; getService gives clients direct access, e.g. to call setListener.
     */
    public class LocalBinder extends Binder{
        public AVSuperVedioFloatService getService(){
            return AVSuperVedioFloatService.this;
        }

        //切换前后摄像头
        public void switchCamera(int status) {
            setMeetingSurface();
            doSwitchCamera(status);

        }

        //切换前后摄像头
        protected void doSwitchCamera(int status) {
            if(cameraHelper == null) {
                cameraHelper = new CameraHelper();
                SurfaceHolder holder = localSurface.getHolder();
                holder.addCallback(cameraHelper);
            }
            if (status != 1) {
                cameraHelper.SwitchCamera();
            } else {
                cameraHelper.SwitchCameraFront(0);
            }
            updateOrientation();
        }

        //切换摄像头后更新方向
        protected void updateOrientation() {
            if (cameraHelper == null) {
                return;
            }
            if (cameraHelper.getBIfPreview() && cameraHelper.getmCamera() != null) {
                cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
            }
        }

        /**
         * Releases only the camera; the window stays until the service is destroyed.
         */
        public void stopFloat() {
            releaseCamera();
        }
    }

    protected void releaseCamera() {
        if(cameraHelper != null) {
            if (localSurface != null) {
                // Removes the holder callback before releasing, so later surface events do not
                // reach the released helper.
                localSurface.getHolder().removeCallback(cameraHelper);
            }
            cameraHelper.realseCamera();
            // Nulling lets initCamera and doSwitchCamera build a fresh helper.
            cameraHelper = null;
        }
    }

    /**
     * Returning true from onDown makes GestureDetector accept the gesture; onTouch returns that
     * result, so the view keeps getting MOVE and UP events.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(dragged) {

            }
            return super.onSingleTapConfirmed(e);
        }
    }


    private class TouchDragListener implements View.OnTouchListener{
        private int lastRawX;
        private int lastRawY;
        private int downX;
        private int downY;
        private int upX;
        private int upY;
        private int rawX;
        private int rawY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Each new touch sequence starts out as a tap.
                    dragged = false;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    // A finger moved 30 px right gives rawX - lastRawX = 30, so x drops by 30 and
                    // the right-anchored window moves right; y follows the finger directly.
                    layoutParams.x += -(rawX-lastRawX);
                    layoutParams.y += rawY - lastRawY;
                    windowManager.updateViewLayout(view,layoutParams);
                    // Updating the last position makes each MOVE apply only its own increment.
                    lastRawX = rawX;
                    lastRawY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    // Compares view-local down and up positions after truncation to int; a
                    // difference of 1 px or more on either axis marks the gesture as dragged.
                    if (Math.abs(downX - upX) < 1 && Math.abs(downY - upY) < 1) {
                    } else {
                        dragged = true;
                    }
                    break;
            }
            // Every event also goes to the gesture detector, whose result decides whether the view
            // keeps receiving the gesture.
            return gestureDetector.onTouchEvent(event);
        }
    }

}
