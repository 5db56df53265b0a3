/*
 * Shows a draggable overlay window with the remote video surface for an accepted video call.
 * onBind records the target member and meeting id, and onCreate adds the window at the top-right
 * corner. In handleMessage2, message 51 updates the meeting id, and message 161 binds the remote
 * surface to targetId when its meeting id matches. A touch that ends with the window nearly in
 * place stops the service, and onDestroy removes the window.
 */
package com.belvelio.sasa.chatm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.common.util.LogUtils;
import com.norvatix.core.ConferenceMgr;

public class AVVedioAcceptFloatWdService extends Service implements MessageHandler {

    private View               rootView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager      windowManager;
    private Intent             intent  = null;
    private AVVedioAcceptFloatWdService self    = null;
    protected AvCarmeraGLSurfaceView cameraView;
    /**
     * Remote video surface taken from the camera view and given to ConferenceMgr.
     */
    SurfaceView surface;
    /**
     * Set from the bind intent, replaced by message 51, and compared against message 161.
     */
    long meetingId = 0;
    String targetId;

    @Override
    public IBinder onBind(Intent intent) {
        if(intent != null) {
            targetId = intent.getStringExtra("targetId");
            meetingId = intent.getLongExtra("ulMeetingID",0);
        }
        return new VideoAcceptBinder();
    }
    /**
     * Declares no methods; clients can only bind and unbind.
     */
    public class VideoAcceptBinder extends Binder {

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // x and y keep their default of 0, so the window starts flush in the top-right corner.
        layoutParams = new WindowManager.LayoutParams();
        Log.d("dmorel","Build.VERSION.SDK_INT"+Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//8.0新特性
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = (int) getResources().getDimension(R.dimen.av_v_pop_w);
        layoutParams.height = (int) getResources().getDimension(R.dimen.av_v_pop_h);
        layoutParams.format = PixelFormat.RGBA_8888;
        createFloatView();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        return super.onStartCommand(intent, flags, startId);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void createFloatView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.av_videocall_pop_layout, null);
        cameraView = (AvCarmeraGLSurfaceView) rootView.findViewById(R.id.mAvCarmeraGLSurfaceView);
        surface = cameraView.getSurfaceview();
        windowManager.addView(rootView, layoutParams);
        rootView.setOnTouchListener(new DragTouchListener());
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(rootView);
        Log.e("dmorel","service-----------onDestroy");
    }

    private class DragTouchListener implements View.OnTouchListener{
        float downRawX;
        float downRawY;
        int startX;
        int startY;
        /**
         * While 0, the next event snapshots the window position as the gesture's start.
         */
        int moved = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            float rX = event.getRawX();
            float rY = event.getRawY();
            if(moved == 0){
                startX = layoutParams.x;
                startY = layoutParams.y;
            }
            if(action == MotionEvent.ACTION_DOWN){
                downRawX = rX;
                downRawY = rY;
            }else if(action == MotionEvent.ACTION_MOVE){
                // The delta is measured from the down point, not the last event, and then divided
                // by 3: a finger 30 px right of the down point subtracts 10, and at 60 px a
                // further 20 comes off.
                layoutParams.x -= (int) (rX - downRawX)/3;
                layoutParams.y += (int) (rY - downRawY)/3;
                moved = 1;
                windowManager.updateViewLayout(view,layoutParams);
            }else if(action == MotionEvent.ACTION_UP){
                // Compares the window's position rather than the finger's, e.g. a start x of 0 and
                // an end x of 15 count as a tap.
                int endX = layoutParams.x;
                int endY = layoutParams.y;
                // a tap without noticeable movement closes the window
                if (Math.abs(startX - endX) <= 20 && Math.abs(startY - endY) <= 20) {
                    closeSelf();
                }else{
                    // Resetting lets the next gesture take a fresh start snapshot.
                    moved = 0;
                }
            }
            return true;
        }
    }

    /**
     * stopSelf destroys the service only once no client is still bound, and onDestroy then removes
     * the window.
     */
    private void closeSelf() {
        stopSelf();
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 161:
                Bundle bundle1 = msg.getData();

                long uBrocastState = bundle1.getLong("uBrocastState");
                long ulMeetingID5 = bundle1.getLong("ulMeetingID");
                LogUtils.logFormattedWithTag("tarndmorel", targetId+"0000000tarn00"+(meetingId));
                // Acts only for this call's meeting; targetId must hold a decimal number because
                // it is parsed as the member id.
                if(ulMeetingID5 == meetingId) {
                    ConferenceMgr.MeetingSetSurface(surface.getHolder().getSurface(), Long.parseLong(targetId));

                }
                break;
            case 51://会议创建
                meetingId = msg.getData().getLong("ulMeetingID");
                break;
        }
    }
}
