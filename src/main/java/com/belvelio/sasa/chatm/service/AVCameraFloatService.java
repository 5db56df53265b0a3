/*
 * Shows a draggable 1×1 pixel overlay window while the service runs and uses it as a tap target.
 * onCreate prepares the window parameters and adds a SurfaceView if overlay permission is granted.
 * onBind stores the meeting id, target id and flag from the binding intent, and the flag decides
 * which call screen a click opens. DragTouchListener moves the window on drag and stops the
 * service on a tap, after which onDestroy removes the view and releases any camera helper.
 */
package com.belvelio.sasa.chatm.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.LogUtils;
import com.norvatix.core.CameraHelper;

/**
 * 媒体服务：启动后显示悬浮窗
 */
public class AVCameraFloatService extends Service implements MessageHandler {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Intent startIntent = null;
    private LocalBinder localBinder = null;
    protected AvCarmeraGLSurfaceView cameraView;
    long meetingId = 0;// 音视频会议ID
    String targetId;
    CameraHelper cameraHelper;
    SurfaceView surfaceView;
    /**
     * Set from the binding intent's "flage" extra; "send" and "accept", in any case, choose the
     * click target, and any other value, including null, makes clicks do nothing.
     */
    String flag = "";
    /**
     * Marked for API 23 because addFloatView calls Settings.canDrawOverlays, which was added at
     * that level.
     */
    @RequiresApi(api = 23)
    @Override
    public void onCreate() {
        super.onCreate();
        //获取WindowManager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        //设置LayoutParam
        layoutParams = new WindowManager.LayoutParams();
        Log.d("jdoe","Build.VERSION.SDK_INT"+Build.VERSION.SDK_INT);
        // From Android 8.0, apps may only add overlays of TYPE_APPLICATION_OVERLAY; TYPE_PHONE is
        // used on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable and not touch-modal, so keys and touches outside the window still reach
        // the apps beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutParams.format = PixelFormat.RGBA_8888;
        addFloatView();
    }
    @RequiresApi(api = 23)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only stores the start intent; the extras that the click uses come from onBind instead.
        this.startIntent = intent;
        return super.onStartCommand(intent, flags, startId);
    }
    @RequiresApi(api = 23)
    private void addFloatView() {
        // Without overlay permission no view is added and surfaceView stays null, which onDestroy
        // checks before removing it.
        if (Settings.canDrawOverlays(this)) {
            surfaceView = new SurfaceView(this);
            windowManager.addView(surfaceView, layoutParams);
            surfaceView.setOnTouchListener(new DragTouchListener());
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("send")){
                        RouteNavigator.toGroupSingleVideoCall(0,"","","",true,"");
                    }else if (!TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("accept")){
                        RouteNavigator.toVoiceVideoCalled(meetingId,0,0,"");
                    }
                }
            });
        }
    }

    // 拖动悬浮窗，轻点时停止服务
    private class DragTouchListener implements View.OnTouchListener {
        int moved = 0;
        float downX;// 按下时刻的触摸位置x
        float downY;// 按下时刻的触摸位置y
        int originX;
        int originY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();

            // The first event of each gesture records where the window started, since moved stays
            // 0 until a move happens.
            if (moved == 0) {
                originX = layoutParams.x;
                originY = layoutParams.y;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves the window by one third of the finger's offset from the down point: a
                    // finger 30 px right of it shifts x by 10, and 31 px also gives 10 because of
                    // integer division.
                    layoutParams.x += (int) (x - downX) / 3;
                    layoutParams.y += (int) (y - downY) / 3;
                    moved = 1;
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    int totalX = layoutParams.x;
                    int totalY = layoutParams.y;
                    // A release within 20 px of the start on both axes counts as a tap and stops
                    // the service; a longer drag resets moved so the next gesture records a fresh
                    // origin.
                    if (Math.abs(originX - totalX) <= 20 && Math.abs(originY - totalY) <= 20) {
                        finishSelf();
                    } else {
                        moved = 0;
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener set in
            // addFloatView still receives taps.
            return false;
        }
    }

    /**
     * 当前服务Binder
     */
    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            targetId = intent.getStringExtra("targetId");
            meetingId = intent.getLongExtra("ulMeetingID", 0);
            flag = intent.getStringExtra("flage");
        }
        // Each bind returns a new, empty LocalBinder, so clients get no methods through it.
        return new AVCameraFloatService.LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logFormattedWithTag("rroe", "-=0=-0=0=onDestroy()-0-=00=0=");

        // Removing the overlay here keeps the window from outliving the service.
        if (surfaceView != null && windowManager != null) {
            windowManager.removeView(surfaceView);
        }
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
            cameraHelper = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void finishSelf() {

        AVCameraFloatService.this.stopSelf();
    }

    @Override
    public void handleMessage2(Message message) {

    }
}
