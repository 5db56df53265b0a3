/*
 * Runs one incoming voice or video call, from the ringing screen through the live call, which can
 * grow into a multi-member meeting, to its end screen. Events reach the activity from several
 * sources: codes on the shared main handler (onMessageReceived), LiveBus observers,
 * AVControlLayout button callbacks, the float-window services, and per-member countdown timers.
 * All of them read and change the same fields, chiefly meetingId, accepted, members and
 * videoViews. Accepting needs a known meeting id: acceptCall either calls startCall at once or
 * queues a marker that checkAcceptPending uses once handleIncomingInvite assigns the id. Every end
 * path leads to showEndState or finishActivityDelayed, which post an arg1 == 1 message so
 * CallHandler finishes the activity a second later.
 */
package com.belvelio.sasa.chatm.video;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chatm.AvBaseActivity;
import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.chatm.bean.TimeCount;
import com.belvelio.sasa.chatm.service.AVSuperVedioFloatService;
import com.belvelio.sasa.chatm.service.AVVoiceFloatWdService;
import com.belvelio.sasa.chatm.service.MessageHandler;
import com.belvelio.sasa.chatm.utils.NotificationHelper;
import com.belvelio.sasa.chatm.utils.ToastUtils;
import com.belvelio.sasa.chatm.view.AVControlLayout;
import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.chatm.view.AvNetWorkDialog;
import com.belvelio.sasa.common.IUserLoginSCMService;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.AvEndChat;
import com.belvelio.sasa.common.bean.AvMemberBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupImagePart;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.VoiceChatB;
import com.belvelio.sasa.common.cache.TrayCache;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AlarmUtil;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.PushUtil;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil2;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.norvatix.MainHandler;
import com.norvatix.bean.MeetingBaseItem;
import com.norvatix.bean.MeetingMemberBaseItem;
import com.norvatix.core.CameraHelper;
import com.norvatix.core.ClientSessMgr;
import com.norvatix.core.ConferenceMgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * 音视频会话管理页面
 * */
public class AvAcceptVoiceOrVideoActivity extends AvBaseActivity<GroupVideoCalledViewModel> implements View.OnClickListener, AVSuperVedioFloatService.MeetingEventListener, AVVoiceFloatWdService.CallListener, MessageHandler, AVControlLayout.ControlCallback, AvCountDownTimer.TimeListener {


    /**
     * Stays 0 until the intent or an accepted invite supplies an id. endCallUi, releaseCall, the
     * missed-call timeout and the join-error observer set it back to 0. Most handlers compare
     * incoming meeting ids with it, so once it is 0 they ignore further events for the old
     * meeting.
     */
    long meetingId = 0;
    /**
     * Id of the calling peer, read from "ulUserID". removeMemberView sets it to 0 when that peer
     * leaves, and onMemberLeft uses the 0 to detect that the caller is gone.
     */
    long userId;
    /**
     * From the "mType" extra. Type 4 uses the right status layout, the call-state avatar,
     * setConferenceId and the missed-call message in createCallLog. The other types get the
     * separate status view. Types 6 and 7 are sent as isType 1 in the call history, and type 6
     * also shows a missed-call notification when an unaccepted call is released.
     */
    long meetingType;

    String nickName;

    FrameLayout mainFrame;
    FrameLayout otherFrame;

    IChat voiceChat = null;

    /**
     * Non-null while the matching float service is bound. onDestroy and unbindFloatServices treat
     * a non-null intent as the sign that unbindService is needed.
     */
    Intent videoFloatIntent = null;
    Intent voiceFloatIntent = null;
    /**
     * Finishes the activity when it gets a message with arg1 == 1. It also runs the delayed
     * layout, surface and camera tasks below.
     */
    AvAcceptVoiceOrVideoActivity.CallHandler uiHandler = null;

    LinearLayout receiveLayout, handupLayout;

    /**
     * voice video control
     */
    AVControlLayout controlLayout;
    protected ImageView headImage, addImage;
    protected TextView nameText, callStatusText;
    protected ImageView minimizeImage;
    TextView statusText;
    long callStartTime = 0;
    private SurfaceHolder surfaceHolder;
    private CountDownTimer timeoutTimer;
    /**
     * A copy-on-write list, so removeMemberView can remove entries while a for-each loop is
     * running over the same list without a ConcurrentModificationException; each iterator walks a
     * snapshot.
     */
    protected CopyOnWriteArrayList<AvCarmeraGLSurfaceView> videoViews = new CopyOnWriteArrayList<>();
    protected View rightStatusLayout;
    protected Chronometer timeChronometer;
    protected AvCarmeraGLSurfaceView myVideoView;
    protected View bottomView;
    protected AvCarmeraGLSurfaceView otherVideoView;
    int memberCount = 0;
    /**
     * The caller as a member item with status 2, built from the intent. The first onMemberJoined
     * outside "middle" mode turns it into a member view and then sets it to null, so this happens
     * at most once.
     */
    MeetingMemberBaseItem pendingMember;
    /**
     * Members who joined after the caller. Once it holds any entry, the end screen, minimizing,
     * poor-network tips and surface rebinding all switch to their group behavior.
     */
    List<MeetingMemberBaseItem> members = new ArrayList<>();
    AvNetWorkDialog netWorkDialog;
    View callStateView, statusView;
    ImageView callHeadImage, statusHeadImage;
    LinearLayout stateChangeLayout, memberLayout;
    RelativeLayout callLayout;
    TextView stateNameText, statusNameText, memberCallInfoText;

    TextView statusInfoText;
    Handler mainHandler;
    private TextView connectingText;

    /**
     * Set only by startCall. Until then, onMessageReceived drops the member, leave and broadcast
     * codes, and onMemberLeft returns at once.
     */
    boolean accepted = false;
    boolean videoOn;
    CameraHelper cameraHelper;//camera
    /**
     * Set from the "middle" extra. The value "middle" skips the ringing screen and accepts as soon
     * as the login-result observer reports 0.
     */
    private String middleFlag = "";

    MyMessage myMessage = null;
    private String activityName = "";

    /**
     * minimizeClicked marks a minimize started by the button during the current stop cycle, and
     * onStop clears it. minimized stays true while a float window is meant to be shown, and
     * onRestart clears it. hungUp stops onStop from auto-minimizing a call that has already ended.
     */
    private boolean minimizeClicked = false;
    boolean minimized = false;
    private boolean hungUp = false;
    /**
     * Registered with observeForever, which is tied to no lifecycle, so onDestroy has to remove it
     * by this reference.
     */
    private Observer<Object> memberInfoObserver;

    /**
     * Must be numeric because it is parsed with Long.parseLong. For example, "12345678" gives a
     * notification id of 1234 (divided by 10000) and a call-history or call-log id of 123456
     * (divided by 100).
     */
    String meetingMsgId = "1001";//聊天id
    private String meetingMsgIdAck = "";
    long callLogId = 0;
    int notifyId = 0;


    /**
     * Set after the pending caller view is created in onMemberJoined and cleared later in the same
     * call. The slot index used there is videoViews.size() either way.
     */
    boolean skipNextAdd = false;
    /**
     * Becomes true in acceptCall. After that, onTouchEvent lets a tap show or hide the control
     * bar.
     */
    protected boolean controlsEnabled = false;
    /**
     * The own broadcast state worked out in onCameraToggled from the camera and voice switches.
     * onSwitchCamera returns early while it is 2.
     */
    int brocastState2 = 0;
    /**
     * Set by onHangUp2 before the duration is worked out, and passed to TimeUtil2.adjustTimeOffset
     * in each duration calculation.
     */
    boolean callEnded = false;
    int callMode = 1;
    List<GroupImagePart> groupImages = new ArrayList<>();

    AVVoiceFloatWdService.LocalBinder voiceFloatBinder = null;
    /**
     * Keeps the binder and registers this activity as the service's listener, so float-window
     * callbacks such as onHangUp and onCallEnded come back here. A disconnect does nothing, so the
     * old binder reference is kept.
     */
    ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceFloatBinder = (AVVoiceFloatWdService.LocalBinder) service;
            if (voiceFloatBinder != null) {
                voiceFloatBinder.getService().setListener(AvAcceptVoiceOrVideoActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    AVSuperVedioFloatService.LocalBinder videoFloatBinder = null;
    /**
     * Same pattern for the video float service; the binder is later used for switchCamera and
     * stopFloat.
     */
    ServiceConnection videoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            videoFloatBinder = (AVSuperVedioFloatService.LocalBinder) service;
            if (videoFloatBinder != null) {
                videoFloatBinder.getService().setListener(AvAcceptVoiceOrVideoActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Once true it stays true, so only the first disconnection after acceptance shows the dialog
     * and starts the 30 s hang-up timer.
     */
    private boolean netDialogShown = false;
    protected boolean netConnected = true;
    /**
     * Number of consecutive poor-network reports. onNetworkStatus resets it on any other report
     * and after it raises a warning.
     */
    private int poorNetCount = 0;
    protected boolean speakerOn = true;


    /**
     * The order of setup matters. readIntentExtras must run before initViews, because the views
     * read nickName, userId and meetingType. uiHandler is created before any LiveBus callback or
     * delayed task can use it. The window flags let the ringing screen appear over the lock screen
     * and keep the display on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.av_super_video_layout);
        readIntentExtras();
        initViews();
        initHandler();
        uiHandler = new AvAcceptVoiceOrVideoActivity.CallHandler(this);
        // Joining a meeting already in progress: the accepted layout is shown at once, and
        // acceptCall runs when the login service reports result 0. The ringing row and the alarm
        // are stopped right away.
        if (!TextUtils.isEmpty(middleFlag) && middleFlag.equalsIgnoreCase("middle")) {
            showAcceptedLayout();
            LiveBus.getInstance().with(LiveBusKey.CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT, Short.class).observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    handleResult((Short) o);
                }

                public void handleResult(@Nullable Short value) {
                    if (value == 0) {
                        acceptCall();
                        if (viewModel != null) {
                            viewModel.addMeetingData(15, meetingMsgId, userId + "", "JOIN");
                            viewModel.addMeetingData(2, meetingMsgId, userId + "", "OnMemberLogin");

                        }
                    }
                }
            });
            viewModel.setCallEnded(true);
            if (callLayout != null) {
                callLayout.setVisibility(View.GONE);
            }
            AlarmUtil.stopAlarm();
        } else {
            LiveBus.getInstance().with(LiveBusKey.CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT, Short.class).observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    handleResult((Short) o);
                }

                public void handleResult(@Nullable Short value) {
                    if (viewModel != null) {
                        viewModel.addMeetingData(2, meetingMsgId, userId + "", "OnMemberLogin");

                    }
                }
            });
            // Normal ringing path: only logs the login result, then records a joined-call history
            // entry whose id is the message id divided by 100, for example 123456 becomes 1234.
            TrayCache.remove(this, "isInnerPage");
            long isType = 0L;
            if (!TextUtils.isEmpty(meetingMsgId)) {
                if (meetingType == 6 || meetingType == 7) {
                    isType = 1;
                } else {
                    isType = 0;
                }
                long msgId = Long.parseLong(meetingMsgId);
                msgId = msgId / 100;
                viewModel.setMeetingId2(msgId);
                viewModel.postCallHistory(viewModel.buildJoinedCallHistory(msgId, TimeUtil2.getCurrentTimeText(), nickName, meetingType, UserCookies.getUserInfo().getNickname(), UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage(), nickName, userId + "", UserCookies.getUserInfo().getImage(), 4L, isType));
            }
        }
        if (viewModel != null) viewModel.bindCallService(this);
        observeLiveData();
        // Delayed 100 ms so the control bar is brought above the surface views already added to
        // mainFrame.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainFrame.bringChildToFront(bottomView);
            }
        }, 100L);
        if (viewModel != null) {
            viewModel.notifyLoginService();
            viewModel.setCallType(meetingType);
        }
        viewModel.registerNetworkReceiver(this);
        if (meetingType == 4L && TextUtils.isEmpty(middleFlag)) {
            resetPendingState();
        }
        // Type 4 calls pass the caller's id to setConferenceId.
        if (meetingType == 4L) {
            setConferenceId(userId);
        }
        if (viewModel != null) {
            viewModel.setMsgId(meetingMsgId);
            viewModel.saveMeetingId(this);
            viewModel.logAvAccept("--CallIsOn--from-" + userId + "--meettingMsgId--" + meetingMsgId + "--meetingId--" + meetingId + "--meetingType--" + meetingType);
        }

        // The control bar starts in the not-accepted state with the speaker on for ringing.
        // startCall later turns the speaker off and marks the bar accepted.
        controlLayout.setAccpet(false);
        viewModel.openSpeakerDelayed(appContext, uiHandler, true);
    }

    /**
     * Registers this activity as the handler listener on the application's main handler when it is
     * a MainHandler. It runs again on accept and after the voice float window is unbound, so the
     * activity is the listener at those points. onDestroy clears the listener.
     */
    protected void initHandler() {
        mainHandler = null;
        mainHandler = BaseApplication.getMainHandler();
        if (mainHandler instanceof MainHandler) {
            ((MainHandler) mainHandler).setHandleLister(this);
        }
    }

    /**
     * Reads the call identity from the intent and builds the pendingMember and first groupImages
     * entry for the caller. It publishes meetingId and msgId in AppState and shows the
     * ongoing-call notification. Long.parseLong throws on a non-numeric msgId. When msgId is
     * empty, the notification id comes from the clock divided by 10000 instead.
     */
    protected void readIntentExtras() {
        meetingId = getIntent().getLongExtra("ulMeetingID", 0);
        userId = getIntent().getLongExtra("ulUserID", 0);
        meetingType = getIntent().getLongExtra("mType", 0);
        nickName = getIntent().getStringExtra("strNickName");
        voiceChat = new VoiceChatB(1, userId + "", nickName, UserCookies.getUserInfo().getImage(), false);
        viewModel.setCurrentChat(voiceChat);
        pendingMember = new MeetingMemberBaseItem();
        pendingMember.setUlMeetingID(meetingId);
        pendingMember.setUlUserID(userId);
        pendingMember.setStrNickName(nickName);
        pendingMember.setStatus(2L);
        GroupImagePart groupImagePart = new GroupImagePart();
        groupImagePart.setImage(UserCookies.getUserInfo().getImage());
        groupImagePart.setUserId(userId + "");
        groupImages.add(groupImagePart);
        AppState.currentMeetingId = meetingId;
        if (getIntent().hasExtra("middle")) {
            middleFlag = getIntent().getStringExtra("middle");
        }
        if (getIntent().hasExtra("activityName")) {
            activityName = getIntent().getStringExtra("activityName");
        }
        if (getIntent().hasExtra("msgId")) {
            meetingMsgId = getIntent().getStringExtra("msgId");
        }
        if (getIntent().hasExtra("msgIdAck")) {
            meetingMsgIdAck = getIntent().getStringExtra("msgIdAck");
        }
        AppState.currentMsgId = meetingMsgId;
        if (!TextUtils.isEmpty(meetingMsgId)) {
            long msgId = Long.parseLong(meetingMsgId);
            notifyId = (int) (msgId / 10000);
        } else {
            notifyId = (int) (System.currentTimeMillis() / 10000);
        }
        // The notification carries the same meeting, user and type values and the
        // "/av/voice/video/called" route. onDestroy cancels it by notifyId.
        NotificationHelper.showNotification(nickName, "Tap to continue as voice/video call in progress", notifyId, meetingId, userId, meetingType, nickName, 1, userId + "", UserCookies.getUserInfo().getImage(), true, "", meetingMsgId, "/av/voice/video/called");
    }

    /**
     * Builds the screen. The remote full-screen view is added to mainFrame before the local
     * preview so the preview sits above it. Type 4 shows the right status layout, and other types
     * add the separate status view. This method also subscribes to the network and member-info
     * buses, starts the 60 s ring timeout, and loads avatars.
     */
    protected void initViews() {
        mainFrame = findViewById(R.id.mainFrameLayout);
        otherFrame = findViewById(R.id.otherFrameLayout);
        initOtherVideoView();
        initMyVideoView();
        rightStatusLayout = findViewById(R.id.rightAvStatusLL);
        timeChronometer = findViewById(R.id.avvideoTvTime);
        timeChronometer.setVisibility(View.GONE);
        if (meetingType == 4L) {
            rightStatusLayout.setVisibility(View.VISIBLE);
        } else {
            initStatusView();
        }

        nameText = findViewById(R.id.avNameTv);
        nameText.setText(nickName);
        connectingText = findViewById(R.id.isConnectingTv);
        if (viewModel != null) {
            // The friend lookup runs asynchronously. When it returns a friend, the remark or
            // nickname replaces the intent's name; when it returns null, the intent's name is
            // kept.
            viewModel.fetchFriendInfo(userId + "", new FriendCallback() {
                @Override
                public void onResult(Friend friend) {
                    if (friend != null) {
                        nickName = friend.getRemarkOrNickName();
                        nameText.setText(nickName);
                    }
                }
            });
        }
        callStatusText = findViewById(R.id.becallStatusTv);
        callStatusText.setText(StringUtils2.getString(R.string.invite_fendano_voice_call));
        callStatusText.setVisibility(View.VISIBLE);
        minimizeImage = findViewById(R.id.mMutilImgMinimize);
        // Minimizing before acceptance only shows the "connecting" toast. After acceptance it
        // marks the click so onStop does not minimize a second time.
        minimizeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!accepted) {
                    ToastUtils.showToast(AvAcceptVoiceOrVideoActivity.this, StringUtils2.getString(R.string.av_connecting_info));
                    return;
                }
                minimizeClicked = true;
                checkOverlayPermission();
            }
        });
        addImage = findViewById(R.id.mAddImg);
        addImage.setVisibility(View.INVISIBLE);
        headImage = findViewById(R.id.avVideoImagHead);
        viewModel.measureScreen(this);
        initControls();

        // Network changes are handled only for an accepted call with a meeting id above 1.
        LiveBus.getInstance().with(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT, Boolean.class).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(@Nullable Boolean value) {
                if (accepted && meetingId > 1) {
                    handleNetworkState(value);
                }
            }
        });
        LiveBus.getInstance().with(LiveBusKey.AV_MEMBER_PAGE_NOT_NET_STATUS_DATA, TimeCount.class).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((TimeCount) o);
            }

            public void handleResult(@Nullable TimeCount timeCount) {
                if (timeCount != null) {
                    onNetworkStatus(timeCount);
                }
            }
        });
        // Fires 60 s after the screen opens unless startCall cancels it first. It records a missed
        // call, sets meetingId to 0 so later events for this meeting are ignored, and shows the
        // end state, which finishes the activity a second later.
        timeoutTimer = viewModel.createCountdownTimer(1000 * 60, new GroupVideoCalledViewModel.FinishCallback() {
            @Override
            public void onCountdownFinished() {
                viewModel.logMissedCall(nickName);
                viewModel.postMeetingDataCollect(meetingId, UserCookies.getUserInfo().getUserId(), meetingType);
                if (myMessage == null) {
                    viewModel.sendEmptyRefresh(AvAcceptVoiceOrVideoActivity.this);
                }
                viewModel.postMessageState(meetingId, meetingMsgId, 3, StringUtils2.getString(cn.jiguang.imui.R.string.av_call_status_misscall));
                hungUp = true;
                controlLayout.setVisibility(View.GONE);
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                meetingId = 0;
                AppState.currentMeetingId = meetingId;
                showEndState(StringUtils2.getString(R.string.av_connect_meeting_error));
            }
        });
        timeoutTimer.start();
        // Asks for camera and microphone permission early. The result is ignored here, and
        // acceptCall checks again.
        checkPermissions();
        initCallStateViews();
        // initCallStateViews has just set callHeadImage. statusHeadImage exists only when
        // initStatusView ran, which is for types other than 4, so each branch loads into the image
        // its type actually created.
        if (meetingType == 4L) {
            viewModel.loadAvatars(headImage, callHeadImage, userId + "");
        } else {
            viewModel.loadAvatars(headImage, statusHeadImage, userId + "");
        }
        LiveBus.getInstance().with(LiveBusKey.CHAT_AV_MEETING_LOGIN_OPERATE_BEFOR_RESULT, Boolean.class).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(@Nullable Boolean value) {
                if (viewModel != null) {
                    viewModel.addMeetingData(1, meetingMsgId, userId + "", "CSMLogin");
                }
            }
        });
    }

    protected void initCallStateViews() {
        callStateView = findViewById(R.id.avCallStateView);
        callHeadImage = findViewById(R.id.avImgHeadImg);
        stateChangeLayout = findViewById(R.id.avStateChangeLL);
        stateNameText = findViewById(R.id.avStateNameTv);
        statusText = findViewById(R.id.tvStatus);
        stateNameText.setText(nickName);
    }

    /**
     * 音视频界面
     */
    protected void initOtherVideoView() {
        otherVideoView = viewModel.createSurfaceView(this);
        otherVideoView.setTag("other");
        otherVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        otherVideoView.setFull(true);
        otherVideoView.setMemberIdNoBg(userId);
        otherVideoView.setuBrocastStateOnly(2);
        otherVideoView.setuBrocastStateVideoView(otherVideoView.getuBrocastState());
        mainFrame.addView(otherVideoView);
        otherVideoView.getSurfaceview().getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        otherVideoView.getSurfaceview().getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        otherVideoView.setDialogInteface(new AvCarmeraGLSurfaceView.CallDialogListener() {
        });
    }

    /**
     * Status view for types other than 4. Its member-info observer reacts only to MeetingBaseItem
     * values whose lecture id is neither 0 nor the current user. For each such id it adds one head
     * view unless markHandledOnce returns true. It also saves a member bean, using the creator
     * nickname when present and a friend lookup otherwise.
     */
    protected void initStatusView() {
        statusView = viewModel.createAcceptView(this);
        statusNameText = statusView.findViewById(R.id.status_avNameTv);
        statusInfoText = statusView.findViewById(R.id.status_info_tv);
        statusHeadImage = statusView.findViewById(R.id.statusAvVideoImagHead);
        memberCallInfoText = statusView.findViewById(R.id.member_call_info_tv);
        memberLayout = statusView.findViewById(R.id.member_layout_ll);
        statusNameText.setText(nickName);
        mainFrame.addView(statusView);
        memberCallInfoText.setText(StringUtils2.getString(R.string.av_connecting_info));
        memberCallInfoText.setVisibility(View.GONE);
        LiveBus.getInstance().with(LiveBusKey.CHAT_AV_MEETING_CALLING_GET_MEMBER_INFO_RESULT, Object.class).observeForever(memberInfoObserver = new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                if (o instanceof MeetingBaseItem) {
                    if (memberCallInfoText != null) {
                        memberCallInfoText.setText(StringUtils2.getString(R.string.av_call_member_call));
                        memberCallInfoText.setVisibility(View.VISIBLE);
                    }
                    MeetingBaseItem item = (MeetingBaseItem) o;
                    if (item != null && item.getUlUserLectureID() != 0 && item.getUlUserLectureID() != Long.parseLong(UserCookies.getUserInfo().getUserId())) {
                        handleMeetingItem(item);
                        if (viewModel.markHandledOnce(item.getUlUserLectureID())) return;
                        View headView = viewModel.createHeadView(AvAcceptVoiceOrVideoActivity.this);
                        ImageUtils.loadAvatar((ImageView) headView, item.getUlUserLectureID() + "", UserCookies.getUserInfo().getImage());
                        memberLayout.addView(headView);
                        viewModel.postGroupCallStatus(1L, meetingId);
                        if (item.getUlUserLectureID() != Long.parseLong(UserCookies.getUserInfo().getUserId())) {
                            if (!TextUtils.isEmpty(item.getStrCreatorNickName())) {
                                saveMemberBean(meetingId, item.getUlUserLectureID(), item.getStrCreatorNickName(), UserCookies.getUserInfo().getImage());
                            } else {
                                loadMemberName(item.getUlUserLectureID(), meetingId);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the member bean after an asynchronous friend lookup. saveMemberBean drops the result
     * if the meeting id has changed in the meantime.
     */
    protected void loadMemberName(long ulServerUid, long ulMeetingID) {
        viewModel.fetchFriendInfo(ulServerUid + "", new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                saveMemberBean(ulMeetingID, ulServerUid, friend.getRemarkOrNickName(), UserCookies.getUserInfo().getImage());
            }
        });
    }

    /**
     * Finds the control bar and the ring buttons. acceptCall runs it a second time, which finds
     * the same views again and sets the same listeners. The receive and hang-up rows are handled
     * by onClick.
     */
    private void initControls() {
        bottomView = findViewById(R.id.bttm);
        controlLayout = bottomView.findViewById(R.id.avControlView);
        controlLayout.setHandUpVisible(true);
        controlLayout.showVideoCallControls();
        callLayout = bottomView.findViewById(R.id.avCallRl);
        controlLayout.setVisibility(View.GONE);
        controlLayout.setControlOnClick(this);
        ImageView receImg = bottomView.findViewById(R.id.avCallSureImg);
        receImg.setBackgroundResource(R.drawable.av_recive_call_bg);
        receiveLayout = bottomView.findViewById(R.id.av_recive);
        handupLayout = bottomView.findViewById(R.id.av_handup);
        handupLayout.setOnClickListener(this);
        receiveLayout.setOnClickListener(this);//recive
    }

    /**
     * Local preview, sized and offset by dimension resources and kept on top of the remote surface
     * with setZOrderOnTop. It stays hidden until the camera turns on. Tapping it swaps which view
     * is full screen, except when the remote view reports an incoming call or broadcast state 3;
     * then it shows a toast instead.
     */
    protected void initMyVideoView() {
        myVideoView = viewModel.createSurfaceView(this);
        myVideoView.setTag("myself");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.av_v_pop_w), (int) getResources().getDimension(R.dimen.av_v_pop_h));
        layoutParams.setMargins((int) getResources().getDimension(R.dimen.av_v_call_15), (int) getResources().getDimension(R.dimen.av_v_call_180), 0, 0);
        myVideoView.setLayoutParams(layoutParams);
        myVideoView.setMemberId(Long.parseLong(UserCookies.getUserInfo().getUserId()));
        mainFrame.addView(myVideoView);
        myVideoView.getSurfaceview().setZOrderOnTop(true);
        myVideoView.getSurfaceview().setZOrderMediaOverlay(true);
        myVideoView.setVisibility(View.GONE);
        myVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myVideoView == null || otherVideoView == null) {
                    return;
                }
                if (otherVideoView.isCallComing() || otherVideoView.getuBrocastState() == 3) {
                    ToastUtils.showToast(AvAcceptVoiceOrVideoActivity.this, R.string.av_phone_is_online);
                    return;
                }
                if (cameraHelper != null) {
                    cameraHelper.setSwitch(true);
                }
                if (!myVideoView.isFull()) {
                    // The swap direction depends on which view is currently full.
                    // bindMySurfaceLater then re-attaches the camera and the remote surface to
                    // their new views.
                    viewModel.swapViews(otherVideoView, myVideoView, AvAcceptVoiceOrVideoActivity.this, mainFrame);
                } else if (!otherVideoView.isFull()) {
                    viewModel.swapViews(myVideoView, otherVideoView, AvAcceptVoiceOrVideoActivity.this, mainFrame);
                }
                bindMySurfaceLater();
            }
        });
    }

    /**
     * Posted with a 1 ms delay so it runs after the swap's layout changes. It re-adds the camera
     * callback to the preview holder, points the conference output at the remote surface, raises
     * the control bar, and ends the switch mode begun in the click handler.
     */
    protected void bindMySurfaceLater() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myVideoView.getSurfaceview().getHolder().addCallback(cameraHelper);
                ConferenceMgr.MeetingSetSurface(otherVideoView.getSurfaceview().getHolder().getSurface(), userId);
                mainFrame.bringChildToFront(bottomView);
                if (cameraHelper != null) {
                    cameraHelper.setSwitch(false);
                    cameraHelper.SwitchCameraFront(0);
                }
            }
        }, 1L);
    }

    /**
     * Creates a new CameraHelper as the preview holder's callback, first removing and releasing
     * any previous one so only one helper holds the camera. The preview fills the screen in group
     * mode and is a small inset otherwise.
     */
    protected void showMyVideo() {
        myVideoView.setVisibility(View.VISIBLE);
        if (members.size() > 0) {
            myVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.av_v_pop_w), (int) getResources().getDimension(R.dimen.av_v_pop_h));
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.av_v_call_15), (int) getResources().getDimension(R.dimen.av_v_call_180), 0, 0);
            myVideoView.setLayoutParams(layoutParams);
        }
        headImage.setVisibility(View.GONE);
        callStatusText.setVisibility(View.GONE);
        if (cameraHelper != null) {
            myVideoView.getSurfaceview().getHolder().removeCallback(cameraHelper);
            cameraHelper.realseCamera();
        }
        cameraHelper = new CameraHelper();
        myVideoView.getSurfaceview().getHolder().addCallback(cameraHelper);
        adjustPreviewOrientation();
    }

    /**
     * Applies a member's new broadcast state to every member view with that id. For the caller it
     * also updates the full view, and calls updateCallState for any state other than 3. Then it
     * rebinds surfaces, cancels that member's 65 s join countdown once the call is accepted, and
     * hides the local surface while the camera is off.
     */
    @Override
    public void onBroadcastStateChanged(long ulMeetingID, long userID, long brocastState) {
        LogUtils.logFormattedWithTag("onMeetingBrocast", userID + "-=--=-=-=状态-=--==----" + brocastState);
        if (videoViews != null) {
            for (int i = 0; i < videoViews.size(); i++) {
                AvCarmeraGLSurfaceView view = videoViews.get(i);
                if (view.getMemberId() == userID) {
                    view.setuBrocastState(brocastState);
                }
            }
        }
        if (userID == userId) {
            if (otherVideoView != null) {
                otherVideoView.setuBrocastStateIsFull(brocastState);
                if (brocastState != 3) {
                    updateCallState(brocastState, controlLayout);
                }
            }
        }
        bindMemberSurface(ulMeetingID, userID);
        if (accepted) {
            for (MeetingMemberBaseItem memberBaseItem : members) {
                if (memberBaseItem.getUlUserID() == userID) {
                    //remove 65 seconds timer count
                    memberBaseItem.cancelTimer();
                }
            }
        }
        if (myVideoView != null && controlLayout != null && !controlLayout.isCameraOn()) {
            myVideoView.getSurfaceview().setVisibility(View.GONE);
        }
    }

    /**
     * Events for other meetings are ignored. The caller's id re-attaches only the full remote
     * surface. Any other id, including 0, re-attaches every member view, so one member's change
     * rebinds all of them.
     */
    public void bindMemberSurface(long meetingId, long memberId) {
        if (meetingId == this.meetingId) {
            if (userId == memberId) {
                if (otherVideoView != null) {
                    ConferenceMgr.MeetingSetSurface(otherVideoView.getSurfaceview().getHolder().getSurface(), userId);
                }
            } else if (videoViews != null) {
                for (int i = 0; i < videoViews.size(); i++) {
                    AvCarmeraGLSurfaceView view = videoViews.get(i);
                    bindViewSurface(view, view.getMemberId());
                }
            }
        }
    }

    /**
     * Ignores a close when no meeting is set or when the id belongs to another meeting. An
     * unaccepted call also logs out of the login service. Finishing is delayed a second so the
     * message refresh can be sent first.
     */
    @Override
    public void onMeetingClosed(long uMeetingID) {
        long current = meetingId;
        if (current == 0) return;
        if (current != uMeetingID) return;
        if (!accepted) {
            logoutService();
        }
        viewModel.addMeetingData(11, meetingMsgId, userId + "", "OnEndMeeting");
        finishActivityDelayed();
    }

    @Override
    public void onMemberStatusChanged(long ulMeetingID, long ulMemberID, long status) {
        if (meetingId == ulMeetingID) {
            onStatusChanged(ulMemberID, status);
        }
    }

    /**
     * Synchronized on the activity because several event paths can add members. The first join
     * after a ringing call also turns pendingMember, the caller, into a member view in slot 0 that
     * copies the full view's id and state. A member whose id is not yet in members gets a view, a
     * saved bean, a 65 s countdown and a name lookup. The member is appended to members in either
     * case. Then the layout switches to group mode, and surfaces and controls are refreshed a
     * second later.
     */
    @Override
    public void onMemberJoined(MeetingMemberBaseItem member) {
        synchronized (this) {
            memberCount = members.size();
            //now is in meeting
            if (member == null || member.getUlMeetingID() == meetingId) {
                // The caller view is created only outside "middle" mode and never for the current
                // user's own id.
                if (pendingMember != null && TextUtils.isEmpty(middleFlag)) {
                    if (pendingMember.getUlUserID() == Long.parseLong(UserCookies.getUserInfo().getUserId())) {
                        return;
                    }
                    String nickName = pendingMember.getStrNickName();
                    AvCarmeraGLSurfaceView view = viewModel.createMemberView(this, pendingMember.getUlUserID(), nickName, timeChronometer.getBase());
                    if (otherVideoView != null) {
                        view.setMemberId(otherVideoView.getMemberId());
                        view.setuBrocastState(otherVideoView.getuBrocastState());
                    }
                    viewModel.layoutMemberView(0, null, view);
                    view.setConnectingState(false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            if (view.isFull()) {
                                viewModel.layoutThumbnailGroup(view, videoViews);
                            } else {
                                viewModel.layoutFullScreen(view, videoViews);
                            }
                        }
                    });
                    bindConnectName(pendingMember.getUlUserID() + "", view);
                    otherFrame.addView(view);
                    videoViews.add(view);
                    pendingMember = null;
                    if (myVideoView != null) {
                        myVideoView.showSelfTimer(timeChronometer.getBase());
                        myVideoView.setViewMargins(myVideoView.getSurfaceview(), 0, 0, 0, 0);
                    }
                    skipNextAdd = true;
                }
                boolean isAdd = false;
                long memberId = member.getUlUserID();
                for (MeetingMemberBaseItem memberBaseItem : members) {
                    if (memberBaseItem.getUlUserID() == memberId) {
                        isAdd = true;
                    }
                }
                if (!isAdd) {
                    AvCarmeraGLSurfaceView view = viewModel.createMemberView(this, member.getUlUserID(), member.getStrNickName(), 0L);
                    view.setFull(false);
                    view.setStatus(member.getUcMemberStatus());
                    view.setMemberId(member.getUlUserID());
                    view.setuBrocastState(2);
                    if (member.getUcMemberStatus() == 2) {
                        view.setConnectingState(false);
                        view.setSelfCallVisible(false);
                        view.hideProgressBar();
                        view.setConnectingState(false);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (view.isFull()) {
                                viewModel.layoutThumbnailGroup(view, videoViews);
                            } else {
                                viewModel.layoutFullScreen(view, videoViews);
                            }
                        }
                    });
                    // Both branches give videoViews.size(), so the new view takes the next slot.
                    // For example, with the caller's view at 0, the first joiner is laid out at 1.
                    int pendingSize = videoViews.size() > 0 && !skipNextAdd ? videoViews.size() : videoViews.size();
                    viewModel.layoutMemberView(pendingSize, null, view);
                    otherFrame.addView(view);
                    videoViews.add(view);
                    viewModel.getMemberIds().add(member.getUlUserID());
                    saveMemberBean(meetingId, member.getUlUserID(), member.getStrNickName(), UserCookies.getUserInfo().getImage());
                    viewModel.postGroupCallStatus(1L, meetingId);
                    // 65 s countdown with a 1 s tick for this member. Broadcast changes and status
                    // 2 cancel it. Its finish callback is this activity, whose onTimerFinished
                    // does nothing.
                    AvCountDownTimer avCountDownTimer = new AvCountDownTimer(1000 * 65, 1000, member.getUlUserID(), meetingId);
                    member.setCountDownTimer(avCountDownTimer);
                    member.startTimerCount();
                    member.setTimerOutListener(this);
                    setMinimizeVisible(true);
                    bindConnectName(member.getUlUserID() + "", view);
                    viewModel.postUnreadCount(0, meetingId);
                }
                skipNextAdd = false;
                members.add(member);
                stopTimerForView();
                switchToGroupLayout(member);//success joined meeting
                // Passing 0 as the member id makes bindMemberSurface rebind every member view. The
                // one-second delay gives the new views time to get their surfaces.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindMemberSurface(meetingId, 0L);
                        showControls();
                    }
                }, 1000L);
                viewModel.updateMembersIfMulti(meetingId, members);
                return;
            }
        }
    }

    /**
     * Sets the display name asynchronously. It updates every view whose member id matches by text
     * after the lookup returns.
     */
    protected void bindConnectName(String userTd, AvCarmeraGLSurfaceView view) {
        viewModel.fetchFriendInfo(userTd, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                for (AvCarmeraGLSurfaceView carmeraGLSurfaceView : videoViews) {
                    if (userTd.equalsIgnoreCase(carmeraGLSurfaceView.getMemberId() + "")) {
                        carmeraGLSurfaceView.setConnectName(friend.getRemarkOrNickName());
                        carmeraGLSurfaceView.postInvalidate();
                    }
                }
            }
        });
    }

    /**
     * Both ring buttons stop the ringing alarm before they act.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.av_recive) {
            AlarmUtil.stopAlarm();
            initHandler();
            acceptCall();
        } else if (view.getId() == R.id.av_handup) {
            AlarmUtil.stopAlarm();
            rejectCall();
        }
    }

    /**
     * Sends the refusal message if a call-log message exists and records the reject. The
     * session-level reject is sent only when a meeting id is known. It must run before endCallUi,
     * which sets meetingId to 0.
     */
    protected void rejectCall() {
        if (myMessage != null) {
            viewModel.postMessageState(myMessage.getMeetingId(), meetingMsgId, 1, StringUtils2.getString(R.string.av_invite_text_meeting_othe_refuse_issende_info));
            myMessage = null;
        }
        viewModel.addMeetingData(17, meetingMsgId, userId + "", "RejectJoinMeeting");
        hungUp = true;
        viewModel.postCallInvite(1, userId + "", nickName, UserCookies.getUserInfo().getImage(), meetingMsgId, meetingId, (int) meetingType, StringUtils2.getString(R.string.av_your_has_hand_up_meeting));
        if (meetingId != 0)
            ClientSessMgr.CSMRejectInvitation(1, meetingId, userId, 0L);
        endCallUi();
        showEndState(StringUtils2.getString(R.string.av_your_has_hand_up_meeting));
    }

    /**
     * Hides the controls, cancels the ring timeout and clears meetingId, so later events for this
     * meeting are ignored.
     */
    protected void endCallUi() {
        controlLayout.setVisibility(View.GONE);
        ToastUtils.showToast(this, StringUtils2.getString(R.string.av_call_end));
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        meetingId = 0;
    }

    /**
     * Without both permissions it requests them and returns, and the user has to tap accept again.
     * Otherwise it enables tap toggling and shows the accepted layout. It rebuilds the control bar
     * after 100 ms. If the invite has not yet assigned a meeting id, it queues "isAceptAready" for
     * checkAcceptPending; if it has, it starts the call at once.
     */
    protected void acceptCall() {
        if (!checkPermissions()) return;
        controlsEnabled = true;
        showAcceptedLayout();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initControls();
                callLayout.setVisibility(View.GONE);
                controlLayout.setHandUpVisible(false);
                controlLayout.setVisibility(View.VISIBLE);//show 3 control
            }
        }, 100L);//button show delay
        showControls();
        viewModel.addMeetingData(16, meetingMsgId, userId + "", "Acception");
        if (!viewModel.isAssignedId(meetingId)) {
            viewModel.setTextAndVisibility(connectingText, callLayout, callStatusText, StringUtils2.getString(R.string.invite_fendano_voice_call), false);
            viewModel.offerMessage("isAceptAready");
        } else {
            startCall();
        }
    }

    /**
     * Removes the ringing status view and shows the minimize button, the timer area and the
     * control bar.
     */
    protected void showAcceptedLayout() {
        addImage.setVisibility(View.INVISIBLE);
        minimizeImage.setVisibility(View.VISIBLE);
        rightStatusLayout.setVisibility(View.VISIBLE);
        mainFrame.removeView(statusView);
        controlLayout.setHandUpVisible(false);
        controlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the missed-call timeout first so it cannot fire during the call. It then sends the
     * session-level accept, records the start time used for later duration messages, and marks the
     * call accepted. The speaker is switched off, reversing the speaker-on state set for ringing.
     */
    protected void startCall() {
        cancelTimeout();
        // The call clock counts from this moment. onCallEnded may later replace the base with one
        // kept by a float window.
        timeChronometer.setBase(SystemClock.elapsedRealtime());
        startTimer();
        ClientSessMgr.CSMAcceptInvitation(1, meetingId, userId);
        callStatusText.setVisibility(View.GONE);
        String realTime = TimeUtil2.getCurrentTimeText();
        callStartTime = System.currentTimeMillis();
        viewModel.postUnreadCount(0, meetingId);
        viewModel.postMeetingBeginTime(realTime, "2", "1", viewModel.getMeetingId());
        accepted = true;
        controlLayout.setAccpet(true);
        viewModel.setNetChangeNotify(accepted);
        controlLayout.setSpeerOn(false);
        viewModel.closeSpeaker(appContext);
    }

    /**
     * Routes codes from the shared main handler. The member status, leave, join, broadcast and
     * drop codes are ignored until accepted. The join code skips the current user, the caller, and
     * any id that onAvEnd stored in endedMemberIds before acceptance; the stored id is consumed by
     * that one skip. Code 11111 sets the user's own broadcast state to 2.
     */
    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 51:
                viewModel.addMeetingData(3, meetingMsgId, userId + "", "OnSelfJoinMeetingRoom");
                break;
            case 61:
                if (!accepted) return;
                onMemberStatusChanged(msg.getData().getLong("ulMeetingID"), msg.getData().getLong("ulUserID"), msg.getData().getLong("ucStatus"));
                break;
            case 81:
                handleIncomingInvite(msg);
                break;
            case 91: {
                if (!accepted) return;
                long meetingid = msg.getData().getLong("ulMeetingID");
                msg.getData().getLong("ulError");
                onMemberLeft(msg.getData().getLong("ulMemberID"), meetingid, 3L);
                break;
            }
            case 121:
                endMeeting(msg.getData().getLong("ulMeetingID"));
                break;
            case 131: {
                if (!accepted) return;
                Bundle mLMessage = msg.getData();
                onMemberLeft(mLMessage.getLong("ulMemberID"), mLMessage.getLong("ulMeetingID"), mLMessage.getLong("leaveType"));
                break;
            }
            case 151: {
                if (!accepted) return;
                MeetingMemberBaseItem member = (MeetingMemberBaseItem) msg.getData().getSerializable("member");
                LogUtils.logFormattedWithTag("chenkecaiINNNN", (int) member.getUcMemberStatus() + "--------" + member.getUlUserID() + "--------------" + (int) member.getUcMemberType());
                if (UserCookies.getUserInfo().getUserId().equalsIgnoreCase(member.getUlUserID() + ""))
                    return;
                if (userId == member.getUlUserID()) return;
                if (endedMemberIds.contains(member.getUlUserID() + "")) {
                    endedMemberIds.remove(member.getUlUserID() + "");
                    return;
                }
                onMemberJoined(member);
                break;
            }
            case 161:
                if (!accepted) return;
                onBroadcastStateChanged(msg.getData().getLong("ulMeetingID"), msg.getData().getLong("uMemberid"), msg.getData().getLong("uBrocastState"));
                break;
            case 171:
                // Applies broadcast state 3 to the caller's view only for this meeting and only
                // while inCall is false.
                if (msg.getData().getLong("ulMeetingID") == meetingId && otherVideoView != null && !inCall) {
                    otherVideoView.setuBrocastState(3L);
                    updateCallState(3L, controlLayout);
                }
                break;
            case 181:
                if (!accepted) return;
                onMemberLeft(msg.getData().getLong("uMemberid"), msg.getData().getLong("ulMeetingID"), 4L);
                break;
            case 201: {
                long ulUserID3 = msg.getData().getLong("ulUserID");
                viewModel.addMeetingData(7, meetingMsgId, ulUserID3 + "", "OnVoicePlayerCreated");
                break;
            }
            case 211: {
                long userId4 = msg.getData().getLong("ulMemberID");
                viewModel.addMeetingData(8, meetingMsgId, userId4 + "", "OnVideoPlayerCreated");
                break;
            }
            case 11111:
                ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), 2);
                setBrocastState(2);
                viewModel.addMeetingData(4, meetingMsgId, userId + "", "OnFirstBrocastSelect");
                break;
            default:
                break;
        }
    }

    /**
     * Marks the call as hung up. For an unaccepted call it also posts a missed-call state. The
     * close itself goes through onMeetingClosed, which still checks that the id matches.
     */
    private void endMeeting(long ulMeetingID) {
        hungUp = true;
        if (myMessage != null) {
            AppState.logEvent("AvAcceptVoice", "--===--finishMeeting------------2");
            myMessage = null;
        }
        if (!accepted) {
            viewModel.postMessageState(ulMeetingID, meetingMsgId, 2, StringUtils2.getString(cn.jiguang.imui.R.string.av_call_status_misscall));
        }
        viewModel.addMeetingData(11, meetingMsgId, userId + "", "OnEndMeeting");
        onMeetingClosed(ulMeetingID);
    }

    @Override
    public void handleMessage2(Message msg) {
        onMessageReceived(msg);
    }

    /**
     * Adopts an invite only when it comes from the caller, a different id arrives, and no real id
     * is set yet (meetingId below 2). For example, meetingId 0 and an invite for 5678 set
     * meetingId to 5678, fetch its members, create the call log and start any accept the user
     * already tapped. Invites for other meetings go to the view model.
     */
    public void handleIncomingInvite(Message msg) {
        long meetingInvite = msg.getData().getLong("ulMeetingID");
        long userID = msg.getData().getLong("ulUserID");
        msg.getData().getLong("mType");
        AppState.logEvent("onRejustOthers", meetingId + "-----------onRejustOthers--------" + meetingInvite + "===============================" + userID + "-------------------" + userId);
        if (userID == userId && meetingId < 2 && meetingId != meetingInvite) {
            ClientSessMgr.CSMGetMeetingMembersByMeetingID(meetingInvite);//get meeting member whose login in meeting
            viewModel.postCallEnd(viewModel.getMeetingId(), meetingInvite);
            meetingId = meetingInvite;
            viewModel.setMeetingId2(meetingId);
            viewModel.handleInviteMessage(msg);
            viewModel.setTextAndVisibility(connectingText, callLayout, callStatusText, StringUtils2.getString(R.string.invite_fendano_voice_call), true);
            createCallLog();
            checkAcceptPending();
            viewModel.addMeetingData(10, meetingMsgId, userId + "", "OnIEMMeetingInvite");
        } else if (meetingId != meetingInvite) {
            viewModel.handleIncomingInvite(msg);
        }
    }

    /**
     * Consumes the marker queued by acceptCall. If it is "isAceptAready", the call starts and the
     * queue is cleared; an empty poll does nothing.
     */
    protected void checkAcceptPending() {
        String realAccept = viewModel.pollMessage();
        LogUtils.logFormattedWithTag("kecai567890", "realAccept------" + realAccept);
        if (!TextUtils.isEmpty(realAccept)) {
            if (realAccept.equalsIgnoreCase("isAceptAready")) {
                startCall();
                viewModel.clearMessages();
            }
        }
    }

    /**
     * In group mode, it removes every entry for the leaver, walking backwards so that removal does
     * not shift entries still to be visited, and cancels their countdowns. A name is shown only
     * for leave type 1. In a one-to-one call it removes the view, ends the call if no member views
     * remain, and posts the duration. The final check ends the call when the caller has left
     * (userId 0) and no members remain. The views are re-laid out 10 ms later.
     */
    @Override
    public void onMemberLeft(long memberId, long ulMeetingId, long leaveType) {
        if (meetingId != ulMeetingId) return;
        if (!accepted) return;
        String msg = "";
        if (members.size() > 0) {
            String leftName = "";
            for (int i = members.size() - 1; i > -1; i--) {
                MeetingMemberBaseItem memberBase = members.get(i);
                if (memberBase.getUlUserID() == memberId) {
                    leftName = memberBase.getStrNickName();
                    memberBase.cancelTimer();
                    members.remove(i);
                }
                removeMemberView(memberId, ulMeetingId);
            }
            if (leaveType == 1) {
                msg = leftName + StringUtils2.getString(R.string.av_call_someone_out_call);
            }
        } else {
            if (leaveType == 1) {
                int flag;
                msg = StringUtils2.getString(R.string.av_call_end);
                if (memberId < meetingId) {
                    flag = -1;
                } else if (memberId == meetingId) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            } else {
                msg = StringUtils2.getString(R.string.av_call_end);
            }
            removeMemberView(memberId, ulMeetingId);
            if (videoViews != null && videoViews.size() == 0) {
                hungUp = true;
                releaseCall();
                showEndState(msg);
            }
            if (accepted) {
                long currentTime = TimeUtil2.getTimeSince(callStartTime);
                currentTime = TimeUtil2.adjustTimeOffset(currentTime, callEnded);
                String time = TimeUtil2.formatDuration(currentTime);
                viewModel.postMessageState(ulMeetingId, meetingMsgId, 4, StringUtils2.getString(R.string.av_invite_meeting_during_info) + time);
            } else {
                viewModel.postMessageState(ulMeetingId, meetingMsgId, 2, StringUtils2.getString(cn.jiguang.imui.R.string.av_call_status_misscall));
            }
        }
        if (this.userId == 0 && members.size() == 0) {
            hungUp = true;
            releaseCall();
            showEndState(StringUtils2.getString(R.string.av_call_end));
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(this, msg);
            }
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshVideoViews();
            }
        }, 10L);
    }

    /**
     * re-lays out the member views
     */
    protected void refreshVideoViews() {
        if (videoViews == null) return;
        for (int i = 0; i < videoViews.size(); i++) {
            AvCarmeraGLSurfaceView view = videoViews.get(i);
            viewModel.layoutMemberView(i, null, view);
        }
        otherFrame.requestLayout();
    }

    /**
     * Removes every view with the member's id from otherFrame and the list. When the id is the
     * caller's, userId becomes 0, which onMemberLeft uses as its caller-left signal.
     */
    protected void removeMemberView(long memberId, long ulMeetingId) {
        for (AvCarmeraGLSurfaceView videoView : videoViews) {
            if (videoView.getMemberId() == memberId) {
                otherFrame.removeView(videoView);
                videoViews.remove(videoView);
            }
        }
        if (memberId == this.userId) {
            this.userId = 0;
        }
    }

    /**
     * Waits 500 ms for the camera preview to start, then sets the display orientation. It does
     * nothing if there is no helper, no running preview or no camera.
     */
    public void adjustPreviewOrientation() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null && cameraHelper.getBIfPreview()) {
                    if (cameraHelper.getmCamera() != null) {
                        cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                    }
                }
            }
        }, 500L);
    }

    @Override
    public void onVoiceToggled(boolean on, boolean speakerOn) {
        viewModel.setBroadcastState(on, speakerOn, controlLayout.isCameraOn());
        showControls();
    }

    /**
     * Works out the broadcast state from both switches: camera on with voice gives 0, camera on
     * without voice 1, camera off with voice 2, and both off 3. The first time the camera turns on
     * it creates the camera through showMyVideo; later it only shows the preview again. The state
     * is then sent for the current user's id.
     */
    @Override
    public void onCameraToggled(boolean on) {
        showControls();
        videoOn = on;
        brocastState2 = 0;
        if (on) {
            myVideoView.setSelfCallVisible(false);
            if (controlLayout.isVoiceOn()) {
                brocastState2 = 0;
            } else {
                brocastState2 = 1;
            }
            if (cameraHelper == null)
                showMyVideo();
            else {
                myVideoView.setVisibility(View.VISIBLE);
                headImage.setVisibility(View.GONE);
            }
            showSurfaceView();
            viewModel.onSurfaceViewAttached(myVideoView, this);
        } else {
            if (controlLayout.isVoiceOn())
                brocastState2 = 2;
            else {
                brocastState2 = 3;
            }
            headImage.setVisibility(View.VISIBLE);
            // With the camera off, the preview is hidden only when it is the small view, so a
            // full-screen local view stays in place.
            if (!myVideoView.isFull() && myVideoView != null) {
                myVideoView.setVisibility(View.GONE);
            }
        }
        ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), brocastState2);
        setBrocastState(brocastState2);
        if (myVideoView != null) {
            if (!on) {
                myVideoView.setuBrocastState(brocastState2);
            }
            myVideoView.postInvalidate();
        }
    }

    @Override
    public void onSpeakerToggled(boolean on) {
        showControls();
        if (on) {
            viewModel.openSpeaker(appContext);
        } else {
            viewModel.closeSpeaker(appContext);
        }
    }

    /**
     * Ignored while video is off or while the broadcast state is 2. After switching, the
     * orientation is reapplied only if a preview is running.
     */
    @Override
    public void onSwitchCamera(boolean useFrontCamera) {
        if (!videoOn) return;
        showControls();
        if (brocastState2 == 2) return;//ic no camera
        if (cameraHelper != null) {
            cameraHelper.SwitchCamera();
            if (cameraHelper.getBIfPreview()) {
                if (cameraHelper.getmCamera() != null) {
                    cameraHelper.setCameraDisplayOrientation(this, cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                }
            }
        }
    }

    /**
     * Sets callEnded before the duration is worked out, so adjustTimeOffset sees the hang-up. It
     * posts the duration message only for an accepted call, then releases and shows the end state.
     */
    @Override
    public void onHangUp2() {
        callEnded = true;
        viewModel.sendEmptyRefresh(this);
        if (accepted) {
            long currentTime = TimeUtil2.getTimeSince(callStartTime);
            currentTime = TimeUtil2.adjustTimeOffset(currentTime, callEnded);
            String time = TimeUtil2.formatDuration(currentTime);
            viewModel.postMessageState(meetingId, meetingMsgId, 4, StringUtils2.getString(R.string.av_invite_meeting_during_info) + time);
        }
        releaseCall();
        showEndState(StringUtils2.getString(R.string.av_call_end));
    }

    /**
     * Member id 0 means no member is attached, so no surface is set.
     */
    protected void bindViewSurface(AvCarmeraGLSurfaceView view, long memberId) {
        if (memberId != 0) {
            ConferenceMgr.MeetingSetSurface(view.getSurfaceview().getHolder().getSurface(), memberId);
        }
    }

    /**
     * For an accepted call it logs packet counts first. The lost count is lostPacket times
     * totalPacket divided by 1000; for example, 25 and 4000 give 100. It then leaves the
     * conference and the session, which still use meetingId, and logs out. An accepted call
     * updates its record, and an unaccepted type 6 call shows a missed-call notification. Only
     * after that is meetingId cleared.
     */
    protected void releaseCall() {
        if (accepted) {
            long lostPacket = ConferenceMgr.GetAudioLostRateTotal(userId);
            long totalPacket = ConferenceMgr.GetAudioTotalPacketReceived(userId);
            if (totalPacket != 0) {
                int total = (int) totalPacket;
                int lost = (int) (lostPacket * totalPacket / 1000);
                viewModel.addMeetingDataWithPackets(14, meetingMsgId, userId + "", "lostPacket And TotalPacket", lost, total);
                LogUtils.logFormattedWithTag("kecaiAvLost", total + "---丢包率---" + lost);
            }
        }
        viewModel.postMeetingDataCollect(meetingId, UserCookies.getUserInfo().getUserId(), meetingType);
        ConferenceMgr.LeaveMeeting();
        ClientSessMgr.ExitMeeting(meetingId);
        logoutService();
        if (accepted) {
            updateCallRecord();//finish call change state to 2
        } else if (meetingType == 6) {
            PushUtil.showNotification(nickName, StringUtils2.getString(com.belvelio.sasa.common.R.string.av_you_have_a_voice_video_miss_called), (int) (System.currentTimeMillis() / 1000), 0, new Object());
        }
        SoundPlayer.getInstance().playMessageAlertTone(getApplicationContext());
        meetingId = 0;
        AppState.currentMeetingId = meetingId;
    }

    /**
     * Posts the call duration, measured from callStartTime and adjusted with callEnded, and clears
     * the stored call intent values once the database update finishes.
     */
    public void updateCallRecord() {
        long currentTime = TimeUtil2.getTimeSince(callStartTime);
        currentTime = TimeUtil2.adjustTimeOffset(currentTime, callEnded);
        String time = TimeUtil2.formatDuration(currentTime);
        viewModel.postMeetingDuration(time, viewModel.getMeetingId(), "2", new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                BaseApplication.clearCallIntentValues();
            }
        });
    }

    /**
     * Also closes any open network dialog and stops its countdown, since a running timer means the
     * call is live.
     */
    protected void startTimer() {
        if (timeChronometer != null) {
            timeChronometer.setVisibility(View.VISIBLE);
            timeChronometer.start();
            if (netWorkDialog != null && netWorkDialog.isShowing()) {
                netWorkDialog.stopCountDown();
                netWorkDialog.dismiss();
            }
        }
    }

    protected void stopTimer() {
        if (timeChronometer != null) {
            timeChronometer.stop();
        }
    }

    /**
     * Sends the pending message through the message service, or an empty refresh when there is
     * none. After one second it posts the finish message to CallHandler.
     */
    public void finishActivityDelayed() {
        if (myMessage != null) {
            viewModel.bindAvMsgService(this, myMessage);
        } else {
            viewModel.sendEmptyRefresh(AvAcceptVoiceOrVideoActivity.this);
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 1;
                uiHandler.sendMessage(message);
            }
        }, 1000L);
    }

    /**
     * The new status is also stored as the view's broadcast state. Status 2 clears the connecting
     * indicators and, once accepted, cancels that member's join countdown.
     */
    @Override
    public void onStatusChanged(long userID, long status) {
        for (AvCarmeraGLSurfaceView videoView : videoViews) {
            if (userID == videoView.getMemberId()) {
                videoView.setStatus(status);
                videoView.setMemberId(userID);
                videoView.setuBrocastState(status);
                if (status == 2) {
                    videoView.setConnectingState(false);
                    videoView.setSelfCallVisible(false);
                    videoView.hideProgressBar();
                }
            }
        }
        otherFrame.postInvalidate();
        if (accepted) {
            for (MeetingMemberBaseItem memberBaseItem : members) {
                if (memberBaseItem.getUlUserID() == userID) {
                    if (status == 2) {
                        memberBaseItem.cancelTimer();
                    }
                }
            }
        }
    }

    protected void stopTimerForView() {
        stopTimer();
        rightStatusLayout.setVisibility(View.GONE);
    }

    /**
     * When the joining member is not the caller, the caller's full-screen surface is released and
     * removed, and otherVideoView becomes null. Every later use checks for null, and minimizing
     * then always uses the voice float. The local view is then lowered from the top layer and a
     * tap on it toggles the controls.
     */
    protected void switchToGroupLayout(MeetingMemberBaseItem memberBaseItem) {
        if (myVideoView != null) {
            myVideoView.getSurfaceview().setZOrderOnTop(false);
        }
        if (memberBaseItem != null) {
            if (memberBaseItem.getUlUserID() != userId) {
                ConferenceMgr.ReleaseMeetingSurface(userId);
                if (otherVideoView != null) {
                    otherVideoView.getSurfaceview().getHolder().getSurface().release();
                    mainFrame.removeView(otherVideoView);
                    otherVideoView = null;
                    resetMyViewAfterJoin();
                }
            }
        }
        if (myVideoView != null) {
            myVideoView.getSurfaceview().setZOrderMediaOverlay(false);
            myVideoView.postInvalidate();
            myVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (accepted) {
                        if (controlLayout != null && controlLayout.getVisibility() == View.GONE) {
                            showControls();
                        } else {
                            controlLayout.setVisibility(View.GONE);
                            viewModel.cancelCountdown();
                        }
                    }
                }
            });
        }
    }

    /**
     * The local view takes the whole frame. With the camera off, it is shown as a placeholder with
     * the self-call indicator, and showMyVideo still creates the camera helper.
     */
    protected void resetMyViewAfterJoin() {
        if (myVideoView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            myVideoView.setLayoutParams(layoutParams);
            myVideoView.setFullNoBg(true);
            if (!controlLayout.isCameraOn()) {
                myVideoView.setVisibility(View.VISIBLE);
                myVideoView.setMemberId(Long.parseLong(UserCookies.getUserInfo().getUserId()));
                myVideoView.setuBrocastState(2);
                showMyVideo();
                myVideoView.setSelfCallVisible(true);
            }
        }
    }

    /**
     * Same orientation step as adjustPreviewOrientation, after only 10 ms, used right after the
     * camera is switched on.
     */
    public void showSurfaceView() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null && cameraHelper.getBIfPreview()) {
                    if (cameraHelper.getmCamera() != null) {
                        cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                    }
                }
            }
        }, 10L);
    }

    /**
     * Cancels member timers, receivers, the camera, float bindings, the forever observer, the
     * handler listener and the ring timeout, then resets the shared AppState call fields. An
     * unaccepted call also records an end entry with type "4".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelMemberTimers();
        viewModel.unregisterNetworkReceiver(this);
        if (!accepted) {
            viewModel.postMeetingBeginTimeFrom("4", TimeUtil2.getCurrentTimeText(), viewModel.getMeetingId(), "1");
        }

        if (myVideoView != null) {
            myVideoView.reset();
        }
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
            cameraHelper = null;
        }
        if (videoFloatIntent != null) {
            unbindService(videoConnection);
            videoFloatIntent = null;
        }
        if (voiceFloatIntent != null) {
            unbindService(voiceConnection);
            voiceFloatIntent = null;
        }
        if (memberInfoObserver != null) {
            LiveBus.getInstance().with(LiveBusKey.CHAT_AV_MEETING_CALLING_GET_MEMBER_INFO_RESULT, Object.class).removeObserver(memberInfoObserver);
        }
        if (mainHandler != null) {
            ((MainHandler) mainHandler).setHandleLister(null);
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        AppState.currentMeetingId = 0;
        AppState.currentMsgId = "0";
        AppState.pendingFlag = false;
        AppState.keepCallAlive = false;
        viewModel.unbindCallService(this);
        viewModel.unbindAvMsgService(this);
        viewModel.unbindCallLogService(this);
        viewModel.saveMeetingId(this);
        NotificationHelper.cancelNotification(notifyId);
    }

    /**
     * Sets minimized first so that onStop does not start a second minimize. On Android M and
     * later, a missing overlay permission opens the system settings, and onActivityResult only
     * reports the outcome without minimizing. On older versions it opens the settings if needed
     * but minimizes anyway.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void checkOverlayPermission() {
        minimized = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (cameraHelper != null)
                    cameraHelper.setNotRcyle(false);
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), AppState.REQUEST_OVERLAY_PERMISSION);
            } else {
                minimizeIfNeeded();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!ezy.assist.compat.SettingsCompat.canDrawOverlays(this)) {
                ToastUtils.showToast(this, R.string.display_pop_up_windows);
                ezy.assist.compat.SettingsCompat.manageDrawOverlays(this);
            }
            minimizeIfNeeded();
        } else {
            minimizeIfNeeded();
        }
    }

    /**
     * The voice float is used when the caller's view reports broadcast state 2 or 3, or when there
     * is no caller view (group mode). Any other state uses the video float.
     */
    protected void minimizeIfNeeded() {
        if (otherVideoView != null) {
            if (otherVideoView.getuBrocastState() == 2 || otherVideoView.getuBrocastState() == 3) {
                startVoiceFloat();
            } else {
                startVideoFloat();
            }
        } else {
            startVoiceFloat();
        }
    }

    /**
     * Releases the camera and moves the task to the back before binding. The intent's extras are
     * fixed when it is first built, except "time", which is refreshed when the chronometer is
     * visible. After one second, if the binder is connected, the float gets the current camera id
     * (1 when there is no helper) when video is on, and the helper is marked with
     * setNotRcyle(true).
     */
    protected void startVoiceFloat() {
        String imags = "";
        if (members.size() > 0) {
            Gson gson = new Gson();
            buildGroupImages();
            imags = gson.toJson(groupImages);
        }
        LogUtils.logFormattedWithTag("AvNiMeiServiceP", UserCookies.getUserInfo().getUserId() + "----------------" + imags);
        releaseCamera();
        moveTaskToBack(true);
        if (null == voiceFloatIntent) {
            voiceFloatIntent = new Intent(this, AVVoiceFloatWdService.class);
            voiceFloatIntent.putExtra("targetType", 0);
            voiceFloatIntent.putExtra("targetId", userId + "");
            voiceFloatIntent.putExtra("targetName", UserCookies.getUserInfo().getNickname());
            voiceFloatIntent.putExtra("targetImage", UserCookies.getUserInfo().getImage());
            if (members.size() > 0) {
                voiceFloatIntent.putExtra("isPrivate", false);
                voiceFloatIntent.putExtra("groupImages", imags);
            } else {
                voiceFloatIntent.putExtra("isPrivate", true);
            }
            voiceFloatIntent.putExtra("ulMeetingID", meetingId);
            voiceFloatIntent.putExtra("isAccpet", accepted);
            voiceFloatIntent.putExtra("isVideoOrVoice", "isVideoVoiceAccept");
            if (controlLayout != null) {
                voiceFloatIntent.putExtra("isOpenVideo", controlLayout.isCameraOn());
            }
        }
        if (timeChronometer != null) {
            if (timeChronometer.getVisibility() == View.VISIBLE) {
                long time = timeChronometer.getBase();
                voiceFloatIntent.putExtra("time", time);
            }
        }
        bindService(voiceFloatIntent, voiceConnection, Context.BIND_AUTO_CREATE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (voiceFloatBinder != null) {
                    if (videoOn) {
                        int id = 1;
                        if (cameraHelper != null) {
                            id = cameraHelper.getiCurrentCameraId();
                        }
                        voiceFloatBinder.switchCamera(id);
                    }
                    if (cameraHelper != null) {
                        cameraHelper.setNotRcyle(true);
                    }
                }
            }
        }, 1000L);
    }

    /**
     * Rebuilds the list from scratch: one entry per member view other than the current user, with
     * the view's getImageTime() value in the image field, then the user's own entry last.
     */
    protected void buildGroupImages() {
        groupImages.clear();
        for (AvCarmeraGLSurfaceView view : videoViews) {
            if (!UserCookies.getUserInfo().getUserId().equalsIgnoreCase(view.getMemberId() + "")) {
                GroupImagePart groupImagePart = new GroupImagePart();
                groupImagePart.setImage(view.getImageTime() + "");
                groupImagePart.setUserId(view.getMemberId() + "");
                groupImages.add(groupImagePart);
            }
        }
        GroupImagePart me = new GroupImagePart();
        me.setImage(UserCookies.getUserInfo().getImage());
        me.setUserId(UserCookies.getUserInfo().getUserId());
        groupImages.add(me);
    }

    /**
     * Same sequence as startVoiceFloat for the video float. The camera id is sent only when the
     * control bar reports the camera on.
     */
    protected void startVideoFloat() {
        releaseCamera();
        moveTaskToBack(true);
        if (null == videoFloatIntent) {
            videoFloatIntent = new Intent(this, AVSuperVedioFloatService.class);
            videoFloatIntent.putExtra("targetId", userId + "");
            videoFloatIntent.putExtra("ulMeetingID", meetingId);
            videoFloatIntent.putExtra("flage", "Accept");
            videoFloatIntent.putExtra("isVideoOrVoice", "isVideoVoiceAccept");
        }
        bindService(videoFloatIntent, videoConnection, Context.BIND_AUTO_CREATE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoFloatBinder != null) {
                    if (controlLayout.isCameraOn()) {
                        int id = 1;
                        if (cameraHelper != null) {
                            id = cameraHelper.getiCurrentCameraId();
                        }
                        videoFloatBinder.switchCamera(id);
                    }
                    if (cameraHelper != null) {
                        cameraHelper.setNotRcyle(true);
                    }
                }
            }
        }, 1000L);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppState.REQUEST_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                ToastUtils.showToast(this, R.string.permision_grant_success);
            } else {
                ToastUtils.showToast(this, R.string.permision_grant_failed);
            }
            if (cameraHelper != null)
                cameraHelper.setNotRcyle(true);
        }
    }

    /**
     * Returning from the background closes any float window and re-attaches video surfaces twice:
     * once after 1 s, and once after 10 ms with a thumbnail relayout.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        minimized = false;
        unbindFloatServices();
        rebindVideoSurfaces();
        rebindVideoSurfacesLater();
    }

    /**
     * Each float is stopped and unbound only if its service actually connected; a bound but
     * unconnected service keeps its intent. Closing the voice float registers the handler listener
     * again.
     */
    protected void unbindFloatServices() {
        if (videoFloatIntent != null && videoConnection != null && videoFloatBinder != null) {
            videoFloatBinder.stopFloat();
            unbindService(videoConnection);
            videoFloatIntent = null;
        }
        if (voiceFloatIntent != null && voiceConnection != null && voiceFloatBinder != null) {
            voiceFloatBinder.hangUp();
            unbindService(voiceConnection);
            voiceFloatIntent = null;
            initHandler();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBackPressed() {
        if (!accepted) {
            confirmLeave();
        } else {
            checkOverlayPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Leaving the screen during an accepted call starts the float, unless the button already did
     * so or the call is already minimized, and only if a floating window may be shown. A ringing
     * call that has not been hung up goes through minimizeOnStop. minimizeClicked is cleared so
     * that the next stop is judged afresh.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (cameraHelper != null) {
            cameraHelper.setmCameraSurfaceTexture();
        }
        if (meetingId != 0) {
            if (!minimizeClicked && accepted && !minimized && viewModel.canShowFloatingWindow(this)) {
                checkOverlayPermission();
            }
            if (!accepted && !minimized && !hungUp) {
                minimizeOnStop();
            }
        } else if (!accepted && !minimized && !hungUp) {
            minimizeOnStop();
        }
        minimizeClicked = false;
    }

    /**
     * Skipped while the keyguard is locked or when AppState.skipAutoMinimize is set.
     */
    protected void minimizeOnStop() {
        if (!viewModel.isKeyguardLocked(this) && !AppState.skipAutoMinimize && viewModel.canShowFloatingWindow(this)) {
            checkOverlayPermission();
        }
    }

    protected static void logoutService() {
        AlarmUtil.stopAlarm();
        IUserLoginSCMService service = RouteNavigator.getRouter().navigation(IUserLoginSCMService.class);
        if (null != service) {
            service.logout();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * With members, each member view is rebound. Without them, the caller's stream goes to the
     * holder saved in surfaceCreated; nothing happens if that holder was never created.
     */
    protected void rebindVideoSurfaces() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (members.size() > 0) {
                    if (videoViews != null) {
                        for (int i = 0; i < videoViews.size(); i++) {
                            AvCarmeraGLSurfaceView view = videoViews.get(i);
                            bindViewSurface(view, view.getMemberId());
                        }
                    }
                } else {
                    if (surfaceHolder != null) {
                        ConferenceMgr.MeetingSetSurface(surfaceHolder.getSurface(), userId);
                    }
                }
            }
        }, 1000L);
    }

    /**
     * Returns true only when both microphone and camera are already granted. Otherwise it starts
     * an asynchronous request with empty callbacks and returns false, so the caller must retry.
     */
    protected boolean checkPermissions() {
        if (!XXPermissions.isHasPermission(appContext, "android.permission.RECORD_AUDIO", "android.permission.CAMERA")) {
            XXPermissions.with(permissionActivity).permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO").request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                }
            });
            return false;
        }
        return true;
    }


    /**
     * The view-model countdown hides the control bar when it reaches 0; showControls restarts it.
     * A logout push hangs up the call, and a mid-meeting join error (value 1) clears the call ids
     * and finishes at once.
     */
    protected void observeLiveData() {
        viewModel.getCountdownLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                handleResult(integer);
            }

            public void handleResult(@Nullable Integer value) {
                if (value == 0) {
                    controlLayout.setVisibility(View.GONE);
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        LiveBus.getInstance().with(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                handleResult(aBoolean);
            }

            public void handleResult(@Nullable Boolean isLogout) {
                if (isLogout) {
                    onHangUp2();
                }
            }
        });

        LiveBus.getInstance().with(LiveBusKey.AV_JOIN_IN_MEETING_MIDDLE_PUSH, Long.class).observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aLong) {
                handleResult(aLong);
            }

            public void handleResult(@Nullable Long value) {
                if (value == 1) {
                    ToastUtils.showToast(AvAcceptVoiceOrVideoActivity.this, R.string.av_join_in_meeting_error);
                    meetingId = 0;
                    AppState.currentMeetingId = 0;
                    AppState.currentMsgId = "0";
                    finish();
                }
            }
        });
    }

    /**
     * Restarts the view model's auto-hide countdown each time the bar is shown.
     */
    protected void showControls() {
        controlLayout.setVisibility(View.VISIBLE);
        viewModel.startCountdown();
    }

    /**
     * Toggling works only after acceptCall. A tap shows hidden controls with a new countdown, or
     * hides visible ones and cancels it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (controlsEnabled) {
                    if (controlLayout != null && controlLayout.getVisibility() == View.GONE) {
                        showControls();
                        break;
                    }
                    controlLayout.setVisibility(View.GONE);
                    viewModel.cancelCountdown();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A float window reports the start time it kept. For an accepted call, the chronometer
     * continues from that time instead of from its own start.
     */
    @Override
    public void onCallEnded(long baseTime) {
        if (baseTime != 0 && accepted) {
            timeChronometer.setBase(baseTime);
            startTimer();
        }
    }

    /**
     * Called from the float window. An unaccepted call is rejected at session level first, using
     * the activity's own ids.
     */
    @Override
    public void onHangUp(long meetingId) {
        if (!accepted) {
            ClientSessMgr.CSMRejectInvitation(1, this.meetingId, this.userId, 0L);
        }
        releaseCall();
        showEndState(StringUtils2.getString(R.string.av_call_end));
    }

    @Override
    public void onBroadcastChanged(long meetingId, long memberId, long state) {
        onBroadcastStateChanged(meetingId, memberId, state);
    }

    /**
     * Stores a member only for the current meeting. This drops results from asynchronous lookups
     * that return after the meeting id has changed.
     */
    protected void saveMemberBean(long ulMeetingId, long userId, String name, String image) {
        if (this.meetingId == ulMeetingId) {
            AvMemberBean bean = AvMemberBean.creatMembers(System.currentTimeMillis(), userId, ulMeetingId, name, image);
            viewModel.postMemberBean(bean);
        }
    }

    /**
     * Confirming rejects the invite at session level and shows the end state, which finishes the
     * screen after one second; cancelling does nothing.
     */
    protected void confirmLeave() {
        DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.av_call_leave_out_title), StringUtils2.getString(R.string.av_call_leave_out_resef_content), StringUtils2.getString(R.string.common_ctrl_ok), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                AlarmUtil.stopAlarm();
                hungUp = true;
                ClientSessMgr.CSMRejectInvitation(1, meetingId, userId, 0L);
                controlLayout.setVisibility(View.GONE);
                showEndState(StringUtils2.getString(R.string.av_call_end));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    protected void cancelMemberTimers() {
        if (members == null) return;
        for (MeetingMemberBaseItem member : members) {
            member.cancelTimer();
        }
    }

    /**
     * Only ever shows the button; false leaves it as it is.
     */
    protected void setMinimizeVisible(boolean visible) {
        if (visible) {
            minimizeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the call UI with the caller's name and the given tip only when there are no
     * members, so a group layout stays visible. In both cases it binds the call-log service and
     * finishes a second later.
     */
    public void showEndState(String tips) {
        if (members.size() <= 0) {
            headImage.setVisibility(View.GONE);
            otherFrame.setVisibility(View.GONE);
            mainFrame.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            stateChangeLayout.setVisibility(View.VISIBLE);
            stateNameText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            callStateView.setVisibility(View.VISIBLE);
            callStatusText.setVisibility(View.GONE);
            stateNameText.setText(nickName);
            statusText.setText(tips);
            timeChronometer.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            minimizeImage.setVisibility(View.GONE);
            if (connectingText != null)
                connectingText.setVisibility(View.GONE);
        }
        viewModel.bindCallLogService(AvAcceptVoiceOrVideoActivity.this);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 1;
                uiHandler.sendMessage(message);
            }
        }, 1000L);
    }

    protected void releaseCamera() {
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
        }
    }

    /**
     * After 10 ms, rebinds each member view's surface and lays it out again as a thumbnail.
     */
    protected void rebindVideoSurfacesLater() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoViews != null) {
                    for (int i = 0; i < videoViews.size(); i++) {
                        AvCarmeraGLSurfaceView view = videoViews.get(i);
                        bindViewSurface(view, view.getMemberId());
                        viewModel.layoutThumbnailGroup(view, videoViews);
                    }
                }
            }
        }, 10L);
    }

    //show device net tip
    protected void handleNetworkState(Boolean isConnected) {
        // The dialog is created once and reused.
        if (netWorkDialog == null) {
            netWorkDialog = new AvNetWorkDialog(AvAcceptVoiceOrVideoActivity.this);
        }
        netConnected = isConnected;
        if (!isConnected) {
            if (netDialogShown) return;
            synchronized (AvAcceptVoiceOrVideoActivity.this) {
                if (netWorkDialog.isShowing()) return;
                else {
                    netWorkDialog.show();
                }
            }
            // 30 s countdown for the current user. When it ends while the network is still down,
            // the call is hung up. A reconnection before then dismisses the dialog and cancels the
            // timer.
            viewModel.setCallTimer(new AvCountDownTimer(1000 * 30L, 1000, Long.parseLong(UserCookies.getUserInfo().getUserId()), meetingId));
            viewModel.setCallTimerListener(new AvCountDownTimer.TimeListener() {
                @Override
                public void onTimerFinished(long meetingid, long userId) {
                    AppState.logEvent("showNetWorkStates", netConnected + "-----NetWorkStates-1-------" + userId);
                    if (!netConnected) {
                        AppState.logEvent("showNetWorkStates", netConnected + "-----NetWorkStates-2-------" + userId);
                        AlarmUtil.stopAlarm();
                        onHangUp2();
                    }

                }
            });
            viewModel.startCallTimer();
            netDialogShown = true;
        } else {
            if (netWorkDialog.isShowing()) {
                netWorkDialog.dismiss();
            }
            if (viewModel != null) viewModel.cancelCallTimer();
        }
    }

    /**
     * Counts consecutive reports with count 3; any other report resets the count. The sixth report
     * in a row, when the count passes 5, shows a warning and starts a new count. In group mode the
     * report's time value is used as the id of the member named in the warning.
     */
    @Override
    protected void onNetworkStatus(TimeCount data) {
        if (data.count == 3) {
            poorNetCount++;
        } else {
            if (poorNetCount > 0) poorNetCount = 0;
        }
        if (poorNetCount > 5) {
            poorNetCount = 0;
            if (members.size() > 0) {
                showPoorNetwork(data.time);
            } else {
                ToastUtils.showToast(AvAcceptVoiceOrVideoActivity.this, R.string.av_other_net_work_is_poor);
            }
        }
    }

    /**
     * Shows the tip only when the id matches a member; an unknown id shows nothing.
     */
    protected void showPoorNetwork(long ulUserID) {
        String name = "";
        if (members != null && members.size() > 0) {
            for (MeetingMemberBaseItem member : members) {
                if (member.getUlUserID() == ulUserID) {
                    name = member.getStrNickName();
                }
            }
        }
        if (!TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, name + StringUtils2.getString(R.string.av_other_someone_net_work_is_poor));
        }
    }

    /**
     * Setting the timer to null makes the later checks in endCallUi and onDestroy skip it.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Before a real meeting id exists (below 3), a valid message id divided by 100 is used as the
     * call-log id, for example 123456 gives 1234. Otherwise the meeting id is used. Only type 4
     * builds the missed-call message and publishes it to AppState.
     */
    public void createCallLog() {
        if (meetingId < 3 && !TextUtils.isEmpty(meetingMsgId) && AppState.isValidMsgId(meetingMsgId)) {
            callLogId = Long.parseLong(meetingMsgId);
            callLogId = callLogId / 100;
        } else {
            callLogId = meetingId;
        }
        LogUtils.logFormattedWithTag("callLogNimei", meetingMsgId + "-----getMyMsgByMeetingId--------" + callLogId);
        if (meetingType == 4L) {
            myMessage = viewModel.buildMissedCallMessage((int) meetingType, callLogId, userId, nickName, Long.parseLong(UserCookies.getUserInfo().getImage()));
            AppState.setMyMessage(myMessage);
        }
    }

    @Override
    protected AvCarmeraGLSurfaceView getCarmeraView() {
        return otherVideoView;
    }

    @Override
    public AVControlLayout getControlLayout() {
        return controlLayout;
    }

    /**
     * An unaccepted call is rejected. A group call is hung up. A one-to-one call only marks both
     * video views with the new state.
     */
    @Override
    public void onMeetingStateChanged(boolean bComing) {
        super.onMeetingStateChanged(bComing);
        if (!accepted) {
            rejectCall();
            return;
        }
        if (members.size() > 0) {
            onHangUp2();
        } else {
            if (otherVideoView != null) {
                otherVideoView.setCallComing(bComing);
            }
            if (myVideoView != null) {
                myVideoView.setCallComing(bComing);
            }
        }
    }

    /**
     * Acts only on the end notice for this call's message id. While a caller view exists, it
     * closes the floats and then hangs up, or ends the meeting when no id is set. In group mode,
     * an accepted call treats the sender as a leaver; before acceptance, the id is stored so its
     * later join code is skipped.
     */
    @Override
    protected void onAvEnd(AvEndChat endChat) {
        super.onAvEnd(endChat);
        if (endChat.meetingMsgId.equalsIgnoreCase(meetingMsgId)) {
            viewModel.addMeetingData(13, meetingMsgId, endChat.userId + "", "receive161");
            if (!accepted && viewModel != null) {
                viewModel.logMissedCall(nickName);
                if (!hungUp) {
                    viewModel.postMessageState(meetingId, meetingMsgId, 2, StringUtils2.getString(cn.jiguang.imui.R.string.av_call_status_misscall));
                }
            }
            if (otherVideoView != null) {
                unbindFloatServices();
                long current = meetingId;
                if (current != 0) {
                    callMode = 2;
                    onHangUp2();
                } else {
                    endMeeting(current);
                }
            } else if (!TextUtils.isEmpty(endChat.userId)) {
                if (accepted) {
                    if (endChat.meetingId == 0 && meetingId != 0) {
                        onMemberLeft(Long.parseLong(endChat.userId), meetingId, 3L);
                    }
                } else {
                    endedMemberIds.add(endChat.userId);
                }
            }
        }
    }

    private void resetPendingState() {
    }

    @Override
    public void onMemberRemoved(long ulMeetingID, long userID) {
    }

    protected void handleMeetingItem(MeetingBaseItem item) {
    }

    @Override
    public void onError(long ulMeetingID, long errorCode) {
    }

    @Override
    public void onSurfaceSet() {
    }

    @Override
    public void onTimerFinished(long meetingid, long userId) {
    }

    /**
     * Holds the activity through a WeakReference, so delayed finish messages do not keep a
     * destroyed activity alive. Only messages with arg1 == 1 finish it.
     */
    static class CallHandler extends Handler {

        private WeakReference<AvAcceptVoiceOrVideoActivity> activityRef;

        public CallHandler(AvAcceptVoiceOrVideoActivity activity) {
            activityRef = new WeakReference<AvAcceptVoiceOrVideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AvAcceptVoiceOrVideoActivity activity = activityRef.get();
            if (activity != null && msg.arg1 == 1) {
                activity.finish();
            }
        }
    }
}
