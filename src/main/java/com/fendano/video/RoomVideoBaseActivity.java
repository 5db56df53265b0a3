/*
 * Runs a one-to-one or group audio/video call screen on top of a Twilio-based room and leaves the
 * call-specific UI to subclasses through empty hook methods. onCreate reads the launch intent,
 * starts a 60-second answer timeout, prepares the proximity sensor and binds the call listener
 * service. After permissions are granted, the caller creates or joins a room, and the room
 * callbacks publish local tracks, track remote peers and switch between single and group handling.
 * Two LiveData observers, for room actions and video notifications, feed server-side call events
 * into the same hooks. Every ending path (timeout, disconnect, rejection, hang-up from a floating
 * window) goes through scheduleFinish, which reports the duration and then finishes the activity
 * through a weakly held Handler.
 */
package com.fendano.video;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chatm.service.CallListenerService;
import com.belvelio.sasa.chatm.utils.CustomPhoneStateListener;
import com.belvelio.sasa.chatm.view.AvNetWorkDialog;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomActionBean;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.video.TyVideoNotifyBean;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.friend.IntStore;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.PushUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.video.listener.MediaListener;
import com.belvelio.sasa.video.call.CallSettings;
import com.belvelio.sasa.video.call.CallSettingsLoader;
import com.belvelio.sasa.video.call.VideoNetworkUtils;
import com.belvelio.sasa.video.review.AudioTrackHolder;
import com.belvelio.sasa.video.review.DataTrackHolder;
import com.belvelio.sasa.video.review.LocalParticipantManager;
import com.belvelio.sasa.video.review.RemoteDataTrackHolder;
import com.belvelio.sasa.video.review.RemoteParticipantWrapper;
import com.belvelio.sasa.video.review.RoomEventListener;
import com.belvelio.sasa.video.review.RoomWrapper;
import com.belvelio.sasa.video.review.TwilioExceptionWrapper;
import com.belvelio.sasa.video.review.TwilioRoomFactory;
import com.belvelio.sasa.video.review.VideoRoomManager;
import com.belvelio.sasa.video.review.VideoTrackHolder;
import com.belvelio.sasa.video.view.VoiceFloatPopService;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.fendano.video.business.RoomVideoViewModel;
import com.fendano.video.call.LocalCameraManager;
import com.fendano.video.call.ParticipantManager;
import com.fendano.video.view.VideoPopService;
import com.fendano.video.view.VideoSafaceView;
import com.twilio.video.CameraCapturer;
import com.twilio.video.RemoteParticipant;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the sensor, phone-state, media, room-event and floating-window hang-up listeners
 * itself. Most of these callbacks are empty here, so subclasses decide what the UI does.
 */
public class RoomVideoBaseActivity<T extends RoomVideoViewModel> extends AbsLifecycleActivity<RoomVideoViewModel> implements SensorEventListener,
        CustomPhoneStateListener.CallStateCallback, MediaListener, RoomEventListener
        , VoiceFloatPopService.OnHangUpListener {

    /**
     * Camera wrapper built lazily in initMediaEngine; its capturer feeds the local video track.
     */
    LocalCameraManager mediaEngine;
    /**
     * Starts as a standalone instance, is replaced by the room's own local participant in
     * onConnected, and is set to null in onDisconnected, so publishing only works against a
     * connected room.
     */
    protected LocalParticipantManager trackPublisher = new LocalParticipantManager();
    AudioTrackHolder localAudioTrack = null;
    VideoTrackHolder localVideoTrack = null;
    DataTrackHolder trackSourceFactory = null;

    /**
     * isCreator is overwritten in parseIntent from the "isCreate" extra, which defaults to false
     * there, so the initializer value here never survives onCreate.
     */
    protected boolean isCreator = true, isVideo;
    /**
     * 60-second answer timeout; markCallConnected cancels it once the call is established.
     */
    protected CountDownTimer timeoutTimer;
    /**
     * Stays 0 until markCallConnected runs; reportCallDuration treats 0 as "never connected" and
     * reports a duration of 0.
     */
    protected long startTime = 0;
    AvNetWorkDialog avNetWorkDialog;
    /**
     * Set when the network dialog is shown and cleared when it is dismissed, so one reconnect
     * episode shows the dialog only once.
     */
    boolean isNetDialogShown = false;
    boolean isNetConnected = true;
    /**
     * Becomes true only in markCallConnected. It gates the network dialog, the proximity wake
     * lock, the call-state report on abnormal disconnect and the rating event in onDestroy.
     */
    protected boolean isCallConnected = false;
    /**
     * Milliseconds scheduleFinish waits before finishing; onDisconnected lowers it to 100 after an
     * abnormal disconnect.
     */
    protected int disconnectDelay = 1000;

    /**
     * Either the generated "userId_timestamp" id of a room this side creates or, through
     * getRoomUniqueName, the room bean's unique name.
     */
    protected String roomId;
    protected VideoRoomBean roomBean;
    protected RoomWrapper room;
    protected RemoteParticipantWrapper remoteParticipant;
    protected VideoSafaceView localVideoView;
    protected VideoSafaceView remoteVideoView;
    protected boolean isHangupPending = false;
    /**
     * True for a call with at most two participants. parseIntent recomputes it from the room bean,
     * the friends list and the auto action, in that order, so the last applicable rule wins.
     */
    protected boolean isSingleMode = true;
    protected CallSettings mediaConfig;
    /**
     * Starts as the intent's group id and is replaced by the room bean's group id when that is
     * non-empty; originalGroupId keeps the intent value.
     */
    protected String groupId = "";
    protected ArrayList<Friend> friends;

    protected ActivityHandler handler = null;
    protected String originalGroupId = "";
    /**
     * Ids added through registerParticipant, kept free of duplicates and empty strings.
     */
    List<String> invitedUsers = new ArrayList<>();
    /**
     * Identities currently in the room, added on connect and join events and removed on leave and
     * reject events.
     */
    List<String> connectedUsers = new ArrayList<>();
    // Users announced as joined, so a repeated join event shows no second banner.
    protected List<String> joinedUsers = new ArrayList<>();
    // Identity of the first peer of a one-to-one call.
    protected String initialIdentity = "";

    /**
     * Holds the activity only weakly, so messages still queued after the activity is destroyed
     * neither keep it in memory nor act on it.
     */
    protected static class ActivityHandler extends Handler {
        private WeakReference<RoomVideoBaseActivity> activityRef;

        public ActivityHandler(RoomVideoBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RoomVideoBaseActivity activity = activityRef.get();
            if (activity != null) {
                // msg.arg1 selects the action: 1 finishes the activity (sent by scheduleFinish), 2
                // logs the Wi-Fi state; other values are ignored.
                switch (msg.arg1) {
                    case 1:
                        activity.finish();
                        break;
                    case 2:
                        VideoNetworkUtils.logWifiState();
                        break;
                }
            }
        }
    }

    // --- Proximity Sensor ---
    protected SensorManager sensorManager = null;
    /**
     * Null on devices without a proximity sensor; onResume then skips listener registration.
     */
    protected Sensor proximitySensor = null;
    protected PowerManager.WakeLock proximityWakeLock = null;
    /**
     * Tag passed to PowerManager when the proximity wake lock is created in initSensors.
     */
    protected String wakeLockTag = "DPA";

    protected boolean isVideoCall = false;
    /**
     * Number of reconnect attempts made after onConnectFailure; reset to 0 by onReconnected.
     */
    protected int connectRetryCount = 0;
    /**
     * removeConnectedUser also drops a leaving user from this list.
     */
    protected List<String> ringingUsers = new ArrayList<>();

    /**
     * Value of the "auto" intent extra. When non-empty it forces group mode and makes prepareRoom
     * skip audio-route reset and room fetching.
     */
    protected String autoAction = "";
    protected String groupName = "";
    /**
     * Once onDisconnected sets this to true, the shown code never clears it.
     */
    protected boolean isNormalOut = false;

    protected List<String> offlineUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the call screen show over, and wake from, a locked device
        // so an incoming call is visible at once.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The handler must exist before anything can call scheduleFinish, since that method posts
        // to it without a null check.
        handler = new ActivityHandler(this);

        // Clears room and participant state left by an earlier call before this call's intent is
        // parsed.
        VideoRoomManager.getInstance().release();
        ParticipantManager.getInstance().reset();

        parseIntent();
        // The timeout starts before any room connects, so an unanswered call ends after 60 seconds
        // unless markCallConnected cancels it first.
        startTimeoutTimer();
        initSensors();
        bindCallListener();
    }


    /**
     * 检查拨号权限
     */
    protected void requestCallPermissions() {
        // Asks for camera and microphone together. Only when both are granted does the call
        // service start and, for the caller, a room get created or joined; denial finishes the
        // screen.
        XXPermissions.with(activity).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> permissions, boolean isAll) {
                //开启服务
                try {
                    // A failure while setting up audio routing or the room is only printed, so the
                    // room connection below still proceeds.
                    initCallService();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isCreator) {
                    //创建媒体房间
                    if (roomBean == null) {
                        // A new room id joins the user id and the current milliseconds, e.g. user
                        // "u7" at 123456 ms gives "u7_123456".
                        roomId = UserCookies.getUserInfo().getUserId() + "_" + System.currentTimeMillis();
                        // The "isP2P" extra defaults to false when the intent lacks it.
                        viewModel.createRoom(roomId, friends, isVideo, groupId, getIntent().getBooleanExtra("isP2P", false));
                    } else {
                        connectRoom(roomBean);
                    }
                }

            }

            @Override
            public void noPermission(List<String> permissions, boolean isAll) {
                activity.finish();
                ToastUtil.showCustomToastRes(com.belvelio.sasa.video.R.string.permision_grant_failed);
            }
        });
    }

    /**
     * 初始化呼叫服务
     */
    protected void initCallService() {
        // Only the caller changes the speaker here: a video call saves the current setting and
        // turns the speaker on, an audio call restores the saved one.
        if (isCreator) {
            //保存和开启免提
            if (isVideo) {
                CallManager.initHandlers().saveAndEnableSpeaker(this);
            } else {
                CallManager.initHandlers().restoreSpeaker(this);
            }
        }

        //准备房间
        prepareRoom();
    }

    /**
     * 准备房间
     */
    protected void prepareRoom() {
        // With an auto action, neither the audio route is reset nor, for the callee, is the room
        // fetched from the server.
        if (TextUtils.isEmpty(autoAction)) {
            //重置媒体装置、激活自动音频路由
            viewModel.resetAudioRoute(this, isCreator);

            //若接受呼叫，修改服务器房间状态
            if (!isCreator && roomBean != null) {
                viewModel.fetchRoomBySid(roomBean);
            }
        }
    }

    /**
     * Prefers the front camera and falls back to the back camera only when no front camera is
     * available.
     */
    protected CameraCapturer.CameraSource getCameraSource() {
        return CameraCapturer.isSourceAvailable(CameraCapturer.CameraSource.FRONT_CAMERA)
                ? (CameraCapturer.CameraSource.FRONT_CAMERA) : (CameraCapturer.CameraSource.BACK_CAMERA);
    }

    /**
     * Order matters: the video track needs the capturer created by initMediaEngine. Each step is
     * skipped when its holder already exists, so repeated calls create nothing twice.
     */
    protected void prepareMedia() {
        initAudioReview();
        initVideoReview();
        initMediaEngine();
    }

    protected void initAudioReview() {
        if (localAudioTrack == null) {
            localAudioTrack = new AudioTrackHolder();
            localAudioTrack.createAudioTrack(this, true);
        }
    }

    protected void initVideoReview() {
        // connectRoom returns early while this holder is null, so it must be created before a room
        // connection is attempted.
        if (trackSourceFactory == null) {
            trackSourceFactory = new DataTrackHolder();
            trackSourceFactory.createDataTrack(this);
        }
    }

    protected void initMediaEngine() {
        if (mediaEngine == null) {
            // The camera manager is created once and reused; the video track below takes its
            // capturer.
            mediaEngine = new LocalCameraManager(this, getCameraSource());
        }

        if (localVideoTrack == null) {
            localVideoTrack = new VideoTrackHolder();
            localVideoTrack.createVideoTrack(this, isVideo, mediaEngine.getCapturer());
        }
    }

    /**
     * 解析Intent数据
     */
    private void parseIntent() {
        // Both flags default differently when absent: "isCreate" to false, "isVideo" to true.
        isCreator = getIntent().getBooleanExtra("isCreate", false);
        // The caller's room bean is under "createRoomInfo" and the callee's under
        // "receiveRoomInfo".
        roomBean = (VideoRoomBean) getIntent().getSerializableExtra(isCreator ? "createRoomInfo" : "receiveRoomInfo");
        isVideo = getIntent().getBooleanExtra("isVideo", true);
        friends = (ArrayList<Friend>) getIntent().getSerializableExtra("friends");
        groupId = getIntent().getStringExtra("groupId");
        originalGroupId = groupId;

        if (getIntent().hasExtra("auto")) {
            autoAction = getIntent().getStringExtra("auto");
        }

        if (roomBean != null) {
            // Bitrates come from the room bean as strings; without a room bean the defaults "10"
            // and "1000" are used.
            mediaConfig = CallSettingsLoader.getInstance().loadConfig(this, roomBean.getAudioBitrate() + "", roomBean.getVideoBitrate() + "");
            // More than two listed participants means group mode, e.g. 3 participants gives false
            // and 2 gives true.
            isSingleMode = roomBean.getParticipantList().size() > 2 ? false : true;
            viewModel.setRoomBean(roomBean);
            roomBean.setSingleMode(isSingleMode);
            viewModel.saveRoomRecord(roomBean, autoAction);

            if (!TextUtils.isEmpty(roomBean.getGroupId())) {
                groupId = roomBean.getGroupId();
            }

            viewModel.removeParticipantsNotMatching(roomBean.getParticipantList(), autoAction);
        } else {
            mediaConfig = CallSettingsLoader.getInstance().loadConfig(this, "10", "1000");
        }

        if (friends != null) {
            // When a friends list was passed, its result replaces the participant-count rule
            // above.
            isSingleMode = viewModel.isSingleFriend(friends);
            if (isSingleMode) {
                groupName = viewModel.getFirstFriendId(friends);
            }
        }

        CallManager.initHandlers().setInVideoCall(isCreator);

        if (isCreator) {
            CallManager.initHandlers().setProgressRoom(UserCookies.getUserInfo().getUserId());
        }

        // Stores 0 for the current user id in the shared integer store.
        IntStore.getInstance().put(UserCookies.getUserInfo().getUserId(), 0);

        if (!TextUtils.isEmpty(autoAction)) {
            // An auto action always forces group mode, whatever the two rules above decided.
            isSingleMode = false;
            roomBean.setSingleMode(isSingleMode);
        }

        isVideoCall = isVideo;

        if (isCreator) {
            CallManager.initHandlers().routeAudio(this, isCreator);
        }
    }

    /**
     * Does nothing when a room already exists or the data track has not been prepared. A retry
     * therefore has to clear room first, as onConnectFailure does.
     */
    protected void connectRoom(VideoRoomBean roomBean) {
        if (room != null) {
            return;
        }

        if (trackSourceFactory == null) {
            return;
        }

        room = TwilioRoomFactory.getInstance().connect(this, roomBean, mediaConfig, trackSourceFactory.getDataTrack(), this);
        // Registers the underlying room with ParticipantManager so participant bookkeeping refers
        // to this connection.
        ParticipantManager.getInstance().setRoom(room.getRoom());
    }

    /**
     * Prepares media first so the tracks exist. Publishing happens only while the room is
     * connected and a publisher is present; otherwise the tracks are created but stay unpublished.
     */
    protected void publishLocalTracks() {
        prepareMedia();

        if (room != null && room.isConnected() && trackPublisher != null && localAudioTrack != null && localVideoTrack != null) {
            trackPublisher.publishTracks(localAudioTrack, localVideoTrack, isVideo);
            viewModel.postEvent(this.getClass().getName(), "publishTrack localAudioTrack");
        }
    }

    @Override
    public void onConnected(@NonNull RoomWrapper roomWrapper) {
        // Returns early on null despite the @NonNull annotation.
        if (roomWrapper == null) return;
        ParticipantManager.getInstance().setRoom(roomWrapper.getRoom());

        // Switches publishing to the room's local participant before publishTracks is called.
        trackPublisher = roomWrapper.getLocalParticipantInfo();

        //发布本地音视频
        publishLocalTracks();

        viewModel.postEvent(this.getClass().getName(), "Room.Listener-> onConnected " + roomWrapper.getRoom().getSid());

        if (viewModel.hasRemoteParticipants(roomWrapper)) {
            ParticipantManager.getInstance().addParticipants(roomWrapper.getRemoteParticipants());

            boolean isMultipleRemoteRoom = viewModel.hasMultipleRemoteParticipants(roomWrapper);

            if (!isCreator) {
                //单人房接受请求（非被邀请加入群聊）
                for (RemoteParticipant remoteParticipant : roomWrapper.getRemoteParticipants()) {
                    if (roomBean != null && !TextUtils.isEmpty(remoteParticipant.getIdentity()) && !TextUtils.isEmpty(roomBean.getFromId()) && roomBean.getFromId().equalsIgnoreCase(remoteParticipant.getIdentity())) {
                        this.remoteParticipant = new RemoteParticipantWrapper(remoteParticipant);
                        initialIdentity = this.remoteParticipant.getIdentity();
                        ParticipantManager.getInstance().setCurrentParticipant(this.remoteParticipant.getParticipant());
                    }

                    if (isMultipleRemoteRoom) {
                        onUserJoined(remoteParticipant.getIdentity(), "");
                    }
                }
            } else {
                // The caller takes the first remote participant already in the room as its peer.
                this.remoteParticipant = new RemoteParticipantWrapper(roomWrapper.getRoom().getRemoteParticipants().get(0));
                initialIdentity = this.remoteParticipant.getIdentity();
            }

            // In group mode every participant present at connect time is added to the UI and to
            // connectedUsers.
            if (!isSingleMode) {
                for (RemoteParticipant remoteParticipant : roomWrapper.getRemoteParticipants()) {
                    onUserAdded(remoteParticipant.getIdentity());
                    addConnectedUser(remoteParticipant.getIdentity());
                }
            }
        }

        if (isSingleMode) {
            onRoomReady();
        }

        // Passes 3 as the new state; updateCallState decides from the stored state whether the
        // call now counts as connected.
        updateCallState(3);
    }

    @Override
    public void onConnectFailure(@NonNull RoomWrapper roomWrapper, @NonNull TwilioExceptionWrapper exception) {
        //3次重连机会
        if (connectRetryCount < 3) {
            connectRetryCount++;
            if (roomBean != null) {
                room = null;
                connectRoom(roomBean);
            }
            viewModel.postEvent(this.getClass().getName(), "Room.Listener-> onConnectFailure  and try to connect " + connectRetryCount);
        }

        if (exception != null && exception.getException() != null) {
            viewModel.postEvent(this.getClass().getName(), "Room.Listener-> onConnectFailure ---exceptionCode = " + exception.getException().getCode() + " explanation = " + exception.getException().getExplanation() + " getMessage = " + exception.getException().getMessage());
        }
    }

    @Override
    public void onReconnecting(@NonNull RoomWrapper roomWrapper, @NonNull TwilioExceptionWrapper exception) {
        // 重连中，显示网络异常弹窗
        setNetworkDialogVisible(false);
        viewModel.postEvent(this.getClass().getName(), "Room.Listener-> onReconnecting ");
    }

    @Override
    public void onReconnected(@NonNull RoomWrapper roomWrapper) {
        ParticipantManager.getInstance().setRoom(roomWrapper.getRoom());
        // A successful reconnect restores the full set of three connect retries.
        connectRetryCount = 0;
        dismissNetworkDialog();
        viewModel.postEvent(this.getClass().getName(), "Room.Listener-> onReconnected ");
    }

    @Override
    public void onDisconnected(@NonNull RoomWrapper roomWrapper, @Nullable TwilioExceptionWrapper exception) {
        // Stops publishLocalTracks from publishing to a room that is gone.
        trackPublisher = null;

        if (roomBean != null) {
            viewModel.postDisconnectEvent(this.getClass().getName(), "Room.Listener-> onDisconnected isNormalOut = " + isNormalOut, UserCookies.getUserInfo().getUserId(),
                    roomBean.getSid(), roomBean.getSid());
        }

        //已断开与房间的连接
        if (exception != null && exception.getException() != null) {
            // A disconnect counts as normal when there is no exception, or when the exception code
            // equals 53118.
            if (exception.getException().getCode() == 53118) {
                isNormalOut = true;
            }
        } else if (exception == null || exception.getException() == null) {
            isNormalOut = true;
        }

        // After an abnormal disconnect the screen closes after 100 ms instead of 1000 ms; when the
        // call had been connected, call state 0 is also sent through the view model.
        if (!isNormalOut) {
            disconnectDelay = 100;
            if (isCallConnected) {
                viewModel.sendCallState(this, 0);
            }
            scheduleFinish();
        } else {
            scheduleFinish();
            if (isHangupPending) {
            }
        }
    }

    @Override
    public void onParticipantConnected(@NonNull RoomWrapper roomWrapper, @NonNull RemoteParticipantWrapper remoteParticipantWrapper) {

        // Records the participant and refreshes ParticipantManager's room before any mode-specific
        // handling runs.
        addConnectedUser(remoteParticipantWrapper.getIdentity());
        ParticipantManager.getInstance().setRoom(roomWrapper.getRoom());
        ParticipantManager.getInstance().addParticipant(remoteParticipantWrapper.getParticipant());

        if (isSingleMode) {
            // In single mode the first participant to join becomes the peer and triggers
            // onRoomReady; anyone joining after that only gets onUserJoined.
            if (remoteParticipant == null) {
                this.remoteParticipant = remoteParticipantWrapper;
                initialIdentity = remoteParticipantWrapper.getIdentity();
                ParticipantManager.getInstance().setCurrentParticipant(this.remoteParticipant.getParticipant());
                onRoomReady();
            } else {
                onUserJoined(remoteParticipantWrapper.getIdentity(), null);
            }
        } else {
            onUserJoined(remoteParticipantWrapper.getIdentity(), null);
        }

        if (!isSingleMode) {
            onUserAdded(remoteParticipantWrapper.getIdentity());
        }
    }

    @Override
    public void onParticipantDisconnected(@NonNull RoomWrapper roomWrapper, @NonNull RemoteParticipantWrapper remoteParticipantWrapper) {
        //远程参与者已离开房间
        ParticipantManager.getInstance().setRoom(roomWrapper.getRoom());
        ParticipantManager.getInstance().removeParticipant(remoteParticipantWrapper.getIdentity());
        removeConnectedUser(remoteParticipantWrapper.getIdentity());

        // A peer leaving a single call goes to removeUserFromCall; in group mode the user returns
        // to the calling state through onUserCalling.
        if (isSingleMode) {
            removeUserFromCall(remoteParticipantWrapper.getIdentity());
        } else {
            onUserCalling(remoteParticipantWrapper.getIdentity(), null);
        }
    }

    /**
     * visible == false shows the network dialog and visible == true dismisses it. Before the call
     * is connected it does nothing at all.
     */
    protected void setNetworkDialogVisible(Boolean visible) {
        //当通话还没有建立时，没必要弹窗显示
        if (!isCallConnected) return;

        if (avNetWorkDialog == null) {
            avNetWorkDialog = new AvNetWorkDialog(this);
        }

        // Stores the value even when the dialog is already shown and the method returns early
        // below.
        isNetConnected = visible;

        if (!visible) {
            if (isCallConnected) {
                // The flag stops a second show during the same episode, even after the dialog has
                // been closed some other way, until a dismiss through this method or
                // dismissNetworkDialog clears it.
                if (isNetDialogShown) {
                    return;
                }

                if (avNetWorkDialog.isShowing()) {
                    return;
                }
                // Checks isShowing again inside the lock so two threads cannot both call show().
                synchronized (this) {
                    if (avNetWorkDialog.isShowing()) {
                        return;
                    }
                    avNetWorkDialog.show();
                }
                isNetDialogShown = true;
            }

        } else {
            if (avNetWorkDialog.isShowing()) {
                isNetDialogShown = false;
                avNetWorkDialog.dismiss();
            }
        }
    }

    /**
     * Used by onReconnected; unlike setNetworkDialogVisible(true) it works whether or not the call
     * is connected.
     */
    protected void dismissNetworkDialog() {
        if (avNetWorkDialog != null && avNetWorkDialog.isShowing()) {
            isNetDialogShown = false;
            avNetWorkDialog.dismiss();
        }
    }

    public String getRoomUniqueName() {
        // Returns the room bean's unique name when a bean exists and its name is non-empty;
        // otherwise it returns the generated roomId. The result is also stored in roomId.
        roomId = (roomBean == null) ? roomId : ((roomBean != null && TextUtils.isEmpty(roomBean.getUniqueName())) ? roomId : roomBean.getUniqueName());
        return roomId;
    }

    /**
     * Reports the duration at once, then waits disconnectDelay ms before sending message arg1 = 1,
     * which ActivityHandler turns into finish(). Each call reports the duration again.
     */
    public void scheduleFinish() {
        reportCallDuration();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }, disconnectDelay);
    }

    protected void updateCallState(int state) {
        // Reads the stored state for this room's sid. A stored 1 is replaced by the passed state;
        // a stored 2, 3 or 4 becomes 4 and the call is marked connected. Any other stored value
        // leaves everything unchanged. For example, stored 3 with state 3 gives 4 and the call
        // connects.
        if (1 == IntStore.getInstance().get(roomBean.getSid())) {
            IntStore.getInstance().put(roomBean.getSid(), state);
        } else if (3 == IntStore.getInstance().get(roomBean.getSid())) {
            IntStore.getInstance().put(roomBean.getSid(), 4);
            markCallConnected();
        } else if (2 == IntStore.getInstance().get(roomBean.getSid())) {
            IntStore.getInstance().put(roomBean.getSid(), 4);
            markCallConnected();
        } else if (4 == IntStore.getInstance().get(roomBean.getSid())) {
            IntStore.getInstance().put(roomBean.getSid(), 4);
            markCallConnected();
        }
    }

    /**
     * Stamps the start time used for the duration, stops audio playback and cancels the answer
     * timeout so onTimeout cannot end a connected call. It then marks the room status "2" on the
     * server side and sets isCallConnected.
     */
    protected void markCallConnected() {
        startTime = System.currentTimeMillis();
        CallManager.initHandlers().stopAudioPlayback();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        viewModel.updateRoomStatus(roomBean, "2");
        isCallConnected = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rating event is posted only for calls that actually connected; the call-log refresh
        // is posted for every call.
        if (isCallConnected)
            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_RATING_GET_DATA, 1);

        LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, "result");

        ParticipantManager.getInstance().reset();
        CallManager.initHandlers().stopAudioPlayback();

        if (roomBean != null) {
            CallManager.initHandlers().handleCallEnd(roomBean.getFromId(), roomBean.getSid());
        }

        releaseSensors();

        // Unbinds the call listener only when bindCallListener set up the intent, then clears it
        // so the unbind is not repeated.
        if (serviceIntent != null && callConnection != null) {
            unbindService(callConnection);
            serviceIntent = null;
        }

        unbindPopServices();
    }

    /**
     * Checks the same two permissions that requestCallPermissions asks for.
     */
    protected boolean hasCallPermissions() {
        return XXPermissions.isHasPermission(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    protected void notifyRoomStart() {
        // The room in progress is keyed by the room bean's msgId when it has one, and by the
        // current user id otherwise.
        if (roomBean != null) {
            if (!TextUtils.isEmpty(roomBean.getMsgId())) {
                CallManager.initHandlers().setProgressRoom(roomBean.getMsgId());
            } else {
                CallManager.initHandlers().setProgressRoom(UserCookies.getUserInfo().getUserId());
            }
        } else {
            CallManager.initHandlers().setProgressRoom(UserCookies.getUserInfo().getUserId());
        }
    }

    protected void onCallStart() {
    }

    protected void startTimeoutTimer() {
        // Counts down 60000 ms with 1000 ms ticks. The ticks do nothing; only onFinish acts.
        timeoutTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                onTimeout();
            }
        };
        timeoutTimer.start();
    }

    /**
     * Marks the message and the room state with 3. For the callee it also marks the call unread
     * and shows a missed-call notification whose id is the current time in seconds; both sides
     * then finish.
     */
    protected void onTimeout() {
        viewModel.postEvent(this.getClass().getName(), " timeOutFinish ");

        if (roomBean != null) {
            viewModel.updateMessageById(3, roomBean.getMsgId());
            viewModel.setRoomState(roomBean, 3);

            if (!isCreator) {
                viewModel.markVideoCallUnread(roomBean.getSid());
                PushUtil.showNotification(roomBean.getFromNickname(), StringUtils2.getString(com.belvelio.sasa.common.R.string.av_you_have_a_voice_video_miss_called)
                        , (int) (System.currentTimeMillis() / 1000)
                        , 0, new Object());
            }
        }

        scheduleFinish();
    }

    /**
     * Records someone invited to or expected in the call (the member picker shows them as
     * included). Empty ids and duplicates are ignored.
     */
    protected void registerParticipant(String userId) {
        if (!TextUtils.isEmpty(userId) && !invitedUsers.contains(userId)) {
            invitedUsers.add(userId);
        }
    }

    /**
     * Removes the first matching id; does nothing when the id is absent.
     */
    protected void unregisterParticipant(String userId) {
        invitedUsers.remove(userId);
    }

    /**
     * Ignores empty ids and ids already present, so the list stays free of duplicates.
     */
    protected void addConnectedUser(String connectedUser) {
        if (connectedUsers != null) {
            if (!TextUtils.isEmpty(connectedUser) && !connectedUsers.contains(connectedUser))
                connectedUsers.add(connectedUser);
        }
    }

    /**
     * Also removes the user from ringingUsers, so a user who rejects or leaves is no longer
     * treated as ringing.
     */
    protected void removeConnectedUser(String disconnectedUser) {
        if (connectedUsers != null) {
            if (!TextUtils.isEmpty(disconnectedUser) && connectedUsers.contains(disconnectedUser))
                connectedUsers.remove(disconnectedUser);
        }

        if (!TextUtils.isEmpty(disconnectedUser) && ringingUsers.contains(disconnectedUser)) {
            ringingUsers.remove(disconnectedUser);
        }
    }

    protected void reportCallDuration() {
        if (roomBean != null) {
            // Without a start time the duration is 0. Otherwise the time elapsed since startTime
            // is passed through TimeUtil2's offset adjustment.
            long duration = startTime > 0 ? TimeUtil2.adjustTimeOffset(TimeUtil2.getTimeSince(startTime), true) : 0;
            roomBean.setDuration(duration);
            viewModel.updateMessageSync("" + duration, roomBean.getMsgId(), autoAction);
            // A single call updates the room's time; a group call syncs the room's end status
            // instead.
            if (isSingleMode) {
                viewModel.updateRoomTime(roomBean, autoAction);
            } else {
                viewModel.syncRoomEndStatus(roomBean);
            }
        }
    }

    /**
     * No-op here; the observers call it for leave, kick and join notifications, so subclasses can
     * override it to react.
     */
    public synchronized void notifyCallEvent(String userId, String outMsgId, boolean nick, String networkTime, String operateInfo, String myUserId) {

    }

    protected void initSensors() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no proximity sensor.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A PROXIMITY_SCREEN_OFF wake lock turns the screen off while it is held and the sensor
        // reports the phone as near.
        proximityWakeLock = manager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, wakeLockTag);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading of 0.0 counts as near and acquires the lock; any other value releases it. Both
        // happen only once the call is connected, e.g. 0.0 turns the screen off and 5.0 turns it
        // back on.
        if (event.values[0] == 0.0) {
            if (isCallConnected) {
                if (!proximityWakeLock.isHeld()) {
                    proximityWakeLock.acquire();
                }
            }
        } else {
            if (isCallConnected) {
                if (proximityWakeLock.isHeld()) {
                    proximityWakeLock.release();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Empty, so the back key does nothing; the screen closes only through hang-up, timeout or
     * disconnect paths.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Unregisters the listener before dropping the wake lock, and releases a held lock so the
     * screen is not left off after the call.
     */
    protected void releaseSensors() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        if (proximityWakeLock != null) {
            if (proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
            proximityWakeLock = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers only when a proximity sensor was found in initSensors.
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 请求悬浮窗权限
     *
     * @param activity        请求悬浮窗权限的activity
     * @param isVideo         当前通话是否时视频通话
     * @param isShowVideo     是否悬浮显示视频通话
     * @param isSigleTalk     是否是单聊
     * @param requestCode     请求码
     */
    public void requestFloatWindow(final BaseActivity activity, final boolean isVideo,
                                   final boolean isShowVideo, final boolean isSigleTalk, VideoRoomBean bean,
                                   final boolean isAccept, int requestCode, long time) {
        // On API 23 and later, without overlay permission the system settings screen opens for
        // result with requestCode and no window is shown yet. With permission the window is shown
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
            } else {
                showFloatWindow(activity, isVideo, isShowVideo, isSigleTalk, isAccept, bean, time);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 to 22 the settings screen opens when overlays are not allowed, but the
            // window is still shown right after.
            if (!ezy.assist.compat.SettingsCompat.canDrawOverlays(activity)) {
                ToastUtil.showCustomToastRes(com.belvelio.sasa.common.R.string.display_pop_up_windows);
                ezy.assist.compat.SettingsCompat.manageDrawOverlays(activity);
            }
            showFloatWindow(activity, isVideo, isShowVideo, isSigleTalk, isAccept, bean, time);

        } else {
            showFloatWindow(activity, isVideo, isShowVideo, isSigleTalk, isAccept, bean, time);
        }
    }

    /**
     * The intent of the bound floating-window service; cleared by unbindPopServices.
     */
    Intent popIntent = null;
    /**
     * Records which of the two connections was bound, so unbindPopServices unbinds the matching
     * one.
     */
    boolean isVoicePop = false;

    public void showFloatWindow(BaseActivity activity, boolean isVideo,
                                boolean isShowVideo, boolean isSigleTalk, boolean isAccept, VideoRoomBean bean, long time) {
        // Sends the call task to the background before binding the floating window service.
        activity.moveTaskToBack(true);

        // The video popup is used only when video is shown, the call is single and the call was
        // accepted; every other combination takes the voice popup branch below.
        if (isShowVideo && isSigleTalk && isAccept) {
            //显示小视频通话的窗口
            if (isShowVideo) {
                popIntent = new Intent(activity, VideoPopService.class);
            } else {
                popIntent = new Intent(activity, VoiceFloatPopService.class);
            }
            popIntent.putExtra("isVideo", isVideo);
            popIntent.putExtra("isOpenVideo", isShowVideo);
            popIntent.putExtra("singleMode", isSigleTalk);
            popIntent.putExtra("mRoomInfo", bean);
            popIntent.putExtra("isAccept", isAccept);
            popIntent.putExtra("time", time);

            // The local view's identity is added only when it is non-empty.
            if (localVideoView != null && !TextUtils.isEmpty(localVideoView.getIdentity())) {
                popIntent.putExtra("identity", localVideoView.getIdentity());
            }

            if (isShowVideo) {
                isVoicePop = false;
                bindService(popIntent, videoConnection, Context.BIND_AUTO_CREATE);
            } else {
                isVoicePop = true;
                bindService(popIntent, voiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            //显示小语音通话的窗口
            popIntent = new Intent(activity, VoiceFloatPopService.class);
            popIntent.putExtra("isVideo", isVideo);
            popIntent.putExtra("isOpenVideo", isShowVideo);
            popIntent.putExtra("singleMode", isSigleTalk);
            popIntent.putExtra("mRoomInfo", bean);
            popIntent.putExtra("isAccept", isAccept);
            popIntent.putExtra("time", time);

            if (localVideoView != null && !TextUtils.isEmpty(localVideoView.getIdentity())) {
                popIntent.putExtra("identity", localVideoView.getIdentity());
            }

            isVoicePop = true;
            bindService(popIntent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the call screen removes any floating window service that was bound while
        // the activity was in the background.
        unbindPopServices();
        unbindPopServices();
    }

    ServiceConnection voiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        // Registers this activity as the voice window's hang-up listener, so a hang-up there
        // reaches onHangUp and then scheduleFinish.
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceFloatBinder = (VoiceFloatPopService.LocalBinder) service;
            if (voiceFloatBinder != null) {
                voiceFloatBinder.getService().setCallback(RoomVideoBaseActivity.this);
                onServiceBound();
            }

        }
    };
    ServiceConnection videoConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            popBinder = (VideoPopService.PopBinder) service;

            if (popBinder != null) {
                // Lets the video popup service build its floating view with this activity as the
                // source.
                popBinder.getService().createFloatView(RoomVideoBaseActivity.this);
                onServiceBound();
            }
        }
    };

    VoiceFloatPopService.LocalBinder voiceFloatBinder = null;

    /**
     * Unbinds only the connection that was bound, judged by isVoicePop and a non-null binder.
     * Clearing the binder and intent makes repeated calls do nothing.
     */
    protected void unbindPopServices() {
        if (popIntent != null && voiceConnection != null && voiceFloatBinder != null && isVoicePop) {
            unbindService(voiceConnection);
            voiceFloatBinder = null;
            popIntent = null;
        }

        if (popIntent != null && videoConnection != null && popBinder != null && !isVoicePop) {
            unbindService(videoConnection);
            popBinder = null;
            popIntent = null;
        }
    }

    @Override
    public void onHangUp() {
        // A hang-up from the floating window closes the call through the usual delayed finish
        // path.
        scheduleFinish();
    }

    Observer<VideoRoomActionBean> roomActionObserver = new Observer<VideoRoomActionBean>() {
        @Override
        public void onChanged(@Nullable VideoRoomActionBean videoRoomActionBean) {
            handleRoomAction(videoRoomActionBean);
        }

        public void handleRoomAction(@Nullable VideoRoomActionBean videoRoomActionBean) {
            // Ignores events for other rooms by comparing room sids, and ignores all events before
            // a room bean exists.
            if (videoRoomActionBean != null && roomBean != null && videoRoomActionBean.getRoomSid().equals(roomBean.getSid())) {
                String userId = videoRoomActionBean.getFromId();
                String nickName = videoRoomActionBean.getFromNickname();
                switch (videoRoomActionBean.getMsgType()) {
                    case 191:
                        if (isSingleMode) {
                            if (isCreator) {
                                // Only a single call's caller reacts. Reject type 2 and other
                                // types get different toasts, type 3 gets none. setCallState
                                // receives 5 for type 2 and the raw type otherwise, e.g. type 3
                                // passes 3 with no toast.
                                if (videoRoomActionBean.getRejectType() != 3) {
                                    ToastUtil.showCustomToastText(videoRoomActionBean.getRejectType() == 2 ? nickName + " " + StringUtils2.getString(com.belvelio.sasa.chatm.R.string.av_call_is_buy_now) : nickName + " " + StringUtils2.getString(com.belvelio.sasa.chatm.R.string.av_invite_text_meeting_othe_refuse_info));
                                }

                                setCallState(videoRoomActionBean.getRejectType() == 2 ? 5 : videoRoomActionBean.getRejectType());
                                removeUserFromCall(userId);
                            }
                        } else {
                            onUserCalling(userId, nickName);
                        }

                        removeConnectedUser(userId);
                        break;
                    case 192:
                        if (isSingleMode) {
                            setCallState(2);
                            removeUserFromCall(userId);
                        } else {
                            // In a group call this event ends the screen only while the call is
                            // not yet connected.
                            if (!isCallConnected) {
                                scheduleFinish();
                            }
                        }

                        if (roomBean != null) {
                            viewModel.markVideoCallUnread(roomBean.getSid());
                        }
                        break;
                    case 193:
                        // In group mode the user's state is updated as not disconnected before the
                        // join is announced.
                        if (!isSingleMode) {
                            onUserStateChanged(userId, false);
                        }

                        onUserJoined(userId, nickName);
                        break;
                    case 194:
                        if (isSingleMode) {
                            removeUserFromCall(userId);
                        }

                        if (!isSingleMode) {
                            onUserCalling(userId, nickName);
                            notifyCallEvent(userId, "", false, "", "", nickName);
                        }

                        removeConnectedUser(userId);
                        break;
                }
            }
        }
    };

    Observer<TyVideoNotifyBean> videoNotifyObserver = new Observer<TyVideoNotifyBean>() {
        @Override
        public void onChanged(@Nullable TyVideoNotifyBean tyVideoNotifyBean) {
            handleVideoNotify(tyVideoNotifyBean);
        }

        public void handleVideoNotify(@Nullable TyVideoNotifyBean tyVideoNotifyBean) {
            if (tyVideoNotifyBean != null && roomBean != null && tyVideoNotifyBean.getRoomSid().equals(roomBean.getSid())) {
                String toId = tyVideoNotifyBean.getUserId();
                String toNickName = tyVideoNotifyBean.getNickName();
                String formName = tyVideoNotifyBean.getFromUserName();
                String fromId = tyVideoNotifyBean.getFromUserId();
                switch (tyVideoNotifyBean.getMsgType()) {
                    case 197:
                        // Long.parseLong requires toId to be a decimal number. When the target is
                        // the current user this screen finishes; otherwise that user goes back to
                        // the calling state.
                        if (!TextUtils.isEmpty(toId)) {
                            if (toId.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                                scheduleFinish();
                                notifyCallEvent(toId, "", false, formName, toNickName, "");
                                onTimerFinished(100, Long.parseLong(toId));
                            } else {
                                onUserCalling(toId, toNickName);
                                notifyCallEvent(toId, "", false, formName, toNickName, "");
                                onTimerFinished(100, Long.parseLong(toId));
                            }
                        }
                        break;
                    case 198:
                        // Ignores a notification whose sender and target are the same user.
                        if (!TextUtils.isEmpty(fromId) && !TextUtils.isEmpty(toId) && fromId.equalsIgnoreCase(toId)) {
                            return;
                        }

                        if (!TextUtils.isEmpty(toId)) {
                            notifyCallEvent(toId, "", true, formName, toNickName, "");
                        }

                        // When the target is the current user, onRemoteHangup runs.
                        if (!TextUtils.isEmpty(toId) && toId.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                            onRemoteHangup();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Called from onConnected in single mode and when the first peer joins a single call.
     */
    protected void onRoomReady() {

    }

    /**
     * Called when a user leaves or rejects a group call, or is taken out of it by a notification.
     */
    protected void onUserCalling(String toUserId, String toUserNick) {

    }

    protected void onUserStateChanged(String userId, boolean isDisconnect) {
    }

    protected void onRemoteHangup() {

    }

    protected void onServiceBound() {

    }

    /**
     * Receives the state chosen in the room-action observer, e.g. 5 for reject type 2 and 2 for
     * event 192.
     */
    protected void setCallState(int rejectType) {

    }

    protected void onUserJoined(String fromId, String fromNick) {

    }

    protected void onUserAdded(String fromId) {

    }

    protected void onHangupReset() {

    }

    protected void onParticipantUpdate(String toId, String toNickName, String formName) {

    }

    CallListenerService.LocalBinder callListenerBinder;
    /**
     * Registers this activity as the call-state callback of the call listener service once the
     * binding completes.
     */
    ServiceConnection callConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            callListenerBinder = (CallListenerService.LocalBinder) service;

            if (callListenerBinder != null) {
                callListenerBinder.getService().setCallback(RoomVideoBaseActivity.this);
            }
        }
    };
    Intent serviceIntent;
    protected VideoPopService.PopBinder popBinder = null;

    /**
     * bindService connects later, so the binder check below only takes effect when a binder
     * remains from an earlier binding; otherwise onServiceConnected registers the callback.
     */
    protected void bindCallListener() {
        serviceIntent = new Intent(this, CallListenerService.class);
        bindService(serviceIntent, callConnection, Context.BIND_AUTO_CREATE);

        if (callListenerBinder != null) {
            callListenerBinder.setCallback(this);
        }
    }

    /**
     * Called in single mode when the peer leaves, rejects or is removed.
     */
    protected void removeUserFromCall(String userId) {

    }

    /**
     * 发送文本数据监听
     *
     * @param holder 发送方
     * @param text   文本数据
     * @param id     标识
     */
    @Override
    public void onTextReceived(@NonNull RemoteDataTrackHolder holder, @NonNull String text, String id) {

    }

    /**
     * 发送二进制数据监听
     *
     * @param holder 发送方
     * @param buffer 二进制数据
     * @param id     标识
     */
    @Override
    public void onBinaryReceived(@NonNull RemoteDataTrackHolder holder, @NonNull ByteBuffer buffer, String id) {

    }

    /**
     * 开始录制房间
     *
     * @param roomWrapper 视频房间包装对象
     */
    @Override
    public void onRecordingStarted(@NonNull RoomWrapper roomWrapper) {

    }

    @Override
    public void onCallActive() {

    }

    @Override
    public void onRecordingStopped(@NonNull RoomWrapper roomWrapper) {

    }

    /**
     * Called by the video-notification observer with 100 and the numeric id of the affected user.
     */
    public void onTimerFinished(long l, long num) {

    }

    @Override
    public void onCallEnded() {

    }
}
