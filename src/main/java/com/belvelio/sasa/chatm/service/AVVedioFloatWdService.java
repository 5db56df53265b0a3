/*
 * Shows a small always-on-top window holding a camera GL view, and relays conference events that
 * arrive through the application's main handler. onCreate sets up the overlay layout parameters,
 * creates the CameraHelper, inflates and adds the window, then registers with the handler;
 * onDestroy unregisters, releases the camera and removes the window. The surface inside the window
 * has two uses: its holder callbacks go to the CameraHelper, and a video-type switch message hands
 * the same surface to ConferenceMgr for a member's video. Dragging moves the window, while a tap
 * or a short drag stops the service.
 */
package com.belvelio.sasa.chatm.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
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
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.LogUtils;
import com.norvatix.MainHandler;
import com.norvatix.bean.MeetingMemberBaseItem;
import com.norvatix.core.CameraHelper;
import com.norvatix.core.ConferenceMgr;

public class AVVedioFloatWdService extends Service implements MessageHandler
{
    Handler handler = null;
    String targetId;

    private WindowManager windowManager;
    /**
     * Shared with FloatTouchListener, which edits x and y in place and pushes them back through
     * updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;

    private View floatView;

    CameraHelper cameraHelper;

    protected AvCarmeraGLSurfaceView cameraView;

    /**
     * Taken from cameraView; the same surface feeds both the CameraHelper callbacks and
     * ConferenceMgr.MeetingSetSurface.
     */
    SurfaceView surfaceView;


    private Intent intent = null;
    private LocalBinder binder = null;

    /**
     * Set from the bind intent's ulMeetingID extra, which defaults to 0, and replaced whenever
     * message 51 arrives.
     */
    long meetingId = 0L;

    private AvStateListener listener;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        Log.d("kecai","Build.VERSION.SDK_INT"+Build.VERSION.SDK_INT);
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // With RIGHT gravity, x counts leftwards from the right screen edge, which is why the
        // touch listener subtracts horizontal finger movement.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // Not focusable leaves key input with the app behind; not touch modal lets touches outside
        // the window reach other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = (int) getResources().getDimension(R.dimen.av_v_pop_w);
        layoutParams.height = (int) getResources().getDimension(R.dimen.av_v_pop_h);
        layoutParams.format = PixelFormat.RGBA_8888;
        // Must exist before initFloatView, which registers it as the surface holder callback.
        cameraHelper = new CameraHelper();
        initFloatView();

        // Registration happens only when the returned handler is a MainHandler; onDestroy clears
        // it under the same check.
        handler = BaseApplication.c();
        if (handler instanceof MainHandler) {
            ((MainHandler) handler).setHandleLister(this);
        }
    }



    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        return super.onStartCommand(intent, flags, startId);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initFloatView() {
        floatView = LayoutInflater.from(this).inflate(R.layout.av_videocall_pop_layout, null);
        cameraView = (AvCarmeraGLSurfaceView) floatView.findViewById(R.id.mAvCarmeraGLSurfaceView);
        surfaceView = cameraView.getSurfaceview();
        // addView relies on layoutParams being fully set in onCreate before this call.
        windowManager.addView(floatView, layoutParams);
        floatView.setOnTouchListener(new FloatTouchListener());
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // From here on, CameraHelper receives the surface's created, changed and destroyed events.
        surfaceView.getHolder().addCallback(cameraHelper);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null intent leaves targetId null and meetingId at its previous value.
        if(intent!=null){
            targetId= intent.getStringExtra("targetId");
            meetingId= intent.getLongExtra("ulMeetingID",0);
        }

        // A fresh binder is returned on each bind and exposes no methods.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops the handler from calling into a destroyed service.
        if (handler instanceof MainHandler) {
            ((MainHandler) handler).clearHandleLister(this);
        }
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
            // Nulling the helper makes restartCamera and switchCameraIfIdle return early if a
            // message still arrives.
            cameraHelper = null;

        }

        if (floatView != null && windowManager != null) {
            windowManager.removeView(floatView);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void closeSelf() {
        stopSelf();
    }


    // Drags the floating window; a touch that ends near its start position closes the service.
    private class FloatTouchListener implements View.OnTouchListener {
        int startX;
        int startY;
        int dragged = 0;
        float downX;
        float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float x = event.getRawX();
            float y = event.getRawY();
            // Until a move happens, the start point is re-read on every event, so it ends up fixed
            // at the window's position when the drag began.
            if (dragged == 0) {
                startX = layoutParams.x;
                startY = layoutParams.y;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                downX = x;
                downY = y;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // The cast binds before the division: a 7 px rightward offset from the down point
                // gives 7/3 = 2, so x drops by 2, and offsets under 3 px change nothing. Each move
                // event applies the whole offset measured from ACTION_DOWN, because downX stays
                // unchanged during the drag.
                layoutParams.x -= (int) (x - downX) / 3;
                layoutParams.y += (int) (y - downY) / 3;
                dragged = 1;
                windowManager.updateViewLayout(v, layoutParams);
            } else if (action == MotionEvent.ACTION_UP) {
                int lastX = layoutParams.x;
                int lastY = layoutParams.y;

                // A window that ends within 20 px of its start on both axes counts as a tap. A 15
                // px move still closes the service, while a 25 px move keeps it open and resets
                // the start point for the next gesture.
                if (Math.abs(startX - lastX) <= 20 && Math.abs(startY - lastY) <= 20) {
                    closeSelf();
                } else {
                    dragged = 0;
                }
            }
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }
    }


    // Forwards conference messages from the main handler to the listener.
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 61:
                if (listener != null) {
                    listener.onMemberStatusChanged(
                            msg.getData().getLong("ulMeetingID"),
                            msg.getData().getLong("ulUserID"),
                            msg.getData().getLong("ucStatus"));
                }
                break;
            case 151: {
                // getSerializable yields null when the extra is absent, and that null is passed to
                // the listener unchanged.
                MeetingMemberBaseItem member = (MeetingMemberBaseItem) msg.getData().getSerializable("member");
                if (listener != null) {
                    listener.onMemberJoined(member);
                }
                break;
            }
            case 121:
                if (listener != null) {
                    listener.onMeetingClosed(
                            msg.getData().getLong("ulMeetingID"));
                }
                break;


            case 101:
                if (listener != null) {
                    listener.onCameraRestart();
                }
                // Runs after the listener has been notified, and only acts when no preview is
                // running.
                switchCameraIfIdle();
                break;

            case 121212:
                // Points the conference video for memberId at the same surface the camera
                // callbacks use.
                ConferenceMgr.MeetingSetSurface(surfaceView.getHolder().getSurface(), msg.getData().getLong("memberId"));
                LogUtils.logWithTag("AVVedioFloatWdService", "AV_CALL_SWITCH_VIDEO_TYPE-----------切换----" + msg.getData().getLong("memberId"));
                if (listener != null) {
                    listener.onVideoTypeSwitched();
                }
                break;

            case 91: {
                // This local shadows the field, so within this method only case 51 updates the
                // stored meeting id.
                long meetingId = msg.getData().getLong("ulMeetingID");
                long errorCode = msg.getData().getLong("ulError");
                if (listener != null) {
                    listener.onError(meetingId, errorCode);
                }
                break;
            }

            case 161: {
                long broadcastState = msg.getData().getLong("uBrocastState");
                long ulMeetingId = msg.getData().getLong("ulMeetingID");
                long Memberid = msg.getData().getLong("uMemberid");
                if (listener != null) {
                    listener.onMemberLeft(ulMeetingId, Memberid);
                }
                break;
            }
            case 51:
                // Unlike the other codes, this one reaches no listener; it records the meeting and
                // reworks the camera.
                meetingId = msg.getData().getLong("ulMeetingID");
                restartCamera();
                break;

        }
    }

    /**
     * This opens the camera, then switches it. If preview is running, it reopens a null camera
     * before setting orientation, which is passed the current camera id.
     */
    protected void restartCamera() {
        if (cameraHelper == null) {
            return;
        }
        // Open and switch run unconditionally. Orientation is applied only when the helper reports
        // a running preview, and the camera is reopened first if its reference is null, because
        // setCameraDisplayOrientation is given that reference.
        cameraHelper.openCameraOnly();
        cameraHelper.SwitchCamera();

        if (cameraHelper.getBIfPreview()) {
            if (cameraHelper.getmCamera() == null) {
                cameraHelper.openCameraOnly();
            }
            cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
        }
    }


    /**
     * Switches camera only while no preview runs. If the switch starts a preview, it makes sure a
     * camera is open and sets its display orientation for the current camera id.
     */
    protected void switchCameraIfIdle() {
        if (cameraHelper == null) {
            return;
        }
        if (!cameraHelper.getBIfPreview()) {
            cameraHelper.SwitchCamera();
            if (cameraHelper.getBIfPreview()) {
                if (cameraHelper.getmCamera() == null) {
                    cameraHelper.openCameraOnly();
                }
                cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
            }

        }
    }

    /**
     * Receives the forwarded messages, one callback per code: 61 status, 151 join, 121 close, 101
     * camera restart, 121212 video switch, 91 error, 161 leave.
     */
    public interface AvStateListener {
        void onCameraRestart();
        void onVideoTypeSwitched();
        void onError(long meetingId, long errorCode);
        void onMemberJoined(MeetingMemberBaseItem member);
        void onMemberLeft(long meetingId, long memberId);
        void onMeetingClosed(long meetingId);
        void onMemberStatusChanged(long meetingId, long userId, long status);
    }
}
