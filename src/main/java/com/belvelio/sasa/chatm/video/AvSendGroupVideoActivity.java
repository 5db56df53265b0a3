/*
 * Runs the caller's side of a group video call: it invites the friends passed in the intent,
 * creates a meeting room once the AV login is ready, and shows one video tile per friend plus a
 * full-screen preview of the user's own camera. Conference events reach handleMessage2 through the
 * application's MainHandler and update the shared state. meetingId is set when the user joins,
 * accepted becomes true on the first connection, and friends, memberIds and memberViews change
 * together as members join, are picked or leave. Minimizing hands the call to a floating-window
 * service; releaseCall leaves the conference and finishes the activity half a second later.
 */
package com.belvelio.sasa.chatm.video;

import android.annotation.TargetApi;
import android.app.Dialog;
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
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chatm.AvBaseActivity;
import com.belvelio.sasa.chatm.AvMemberActivity;
import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.chatm.bean.TimeCount;
import com.belvelio.sasa.chatm.service.AVVedioFloatWdService;
import com.belvelio.sasa.chatm.service.AVVoiceFloatWdService;
import com.belvelio.sasa.chatm.service.MessageHandler;
import com.belvelio.sasa.chatm.utils.NetworkMonitor;
import com.belvelio.sasa.chatm.utils.NotificationHelper;
import com.belvelio.sasa.chatm.utils.ToastUtils;
import com.belvelio.sasa.chatm.view.AVControlLayout;
import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.chatm.view.AvNetWorkDialog;
import com.belvelio.sasa.common.IUserLoginSCMService;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.AvCallHis;
import com.belvelio.sasa.common.bean.AvEndChat;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupImagePart;
import com.belvelio.sasa.common.bean.MeetingData;
import com.belvelio.sasa.common.bean.VoiceChatB;
import com.belvelio.sasa.common.cache.TrayCache;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AlarmUtil;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.TimeUtil2;
import com.google.gson.Gson;
import com.norvatix.MainHandler;
import com.norvatix.bean.MeetingMemberBaseItem;
import com.norvatix.core.CameraHelper;
import com.norvatix.core.ClientSessMgr;
import com.norvatix.core.ConferenceMgr;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * Implements the listeners for the float services, the conference messages, the control bar and
 * the per-friend countdown timers, so one instance receives every callback of the call. viewModel
 * and speakerContext are inherited from AvBaseActivity.
 */
public class AvSendGroupVideoActivity extends AvBaseActivity<GroupVideoCalledViewModel>  implements View.OnClickListener,  AVVedioFloatWdService.AvStateListener, AVVoiceFloatWdService.CallListener, MessageHandler, AVControlLayout.ControlCallback, AvCountDownTimer.TimeListener {
    FrameLayout mainFrame;
    FrameLayout otherFrame;
    protected AvCarmeraGLSurfaceView selfView;
    protected TextView nameText;
    protected View rightStatusLayout;
    protected Chronometer durationChronometer;
    protected ImageView headImage;
    protected ImageView addImage;
    protected NetworkMonitor helper;
    AvNetWorkDialog networkDialog;
    protected View bottomView;
    AVControlLayout controlLayout;
    Handler handler;
    CameraHelper cameraHelper;
    RelativeLayout callLayout;
    ImageView minimizeImage;
    /**
     * Set in readIntentExtras to an empty VoiceChatB, which is also handed to the view model as
     * its current chat.
     */
    IChat chat = null;
    /**
     * Conference meeting id. It stays 0 until handleMessage2 gets a non-zero id with message 51,
     * and releaseCall sets it back to 0. Most event handlers compare incoming ids with it and
     * ignore mismatches.
     */
    long meetingId = 0;
    /**
     * Built once by startFloatService and nulled when the float service is unbound, so a non-null
     * value tells unbindFloatService and onDestroy that a binding exists.
     */
    Intent serviceIntent = null;
    ActivityHandler uiHandler = null;
    /**
     * Participants other than the user. The list comes from the intent, grows through the member
     * picker and addMemberView, and shrinks in onMemberLeft. Its size decides whether the add
     * button shows and, at zero, ends the call.
     */
    List<Friend> friends = new ArrayList<>();

    /**
     * One tile per remote member. It is a CopyOnWriteArrayList, so each for-each loop walks a
     * snapshot and removeMemberView can remove entries while iterating without a
     * ConcurrentModificationException.
     */
    protected CopyOnWriteArrayList<AvCarmeraGLSurfaceView> memberViews = new CopyOnWriteArrayList<>();
    /**
     * String ids of the user and every participant; openMemberPicker passes it as the exclusion
     * list, so people already in the call cannot be picked again.
     */
    private List<String> memberIds = new ArrayList<>();
    private String roomId = "";
    private long meetingType = 7L;
    private String sessionId = "";
    private long startTime = 0;
    /**
     * False while ringing. onMemberRemoved sets it on the first connection, and nothing in this
     * class clears it. It controls loss statistics, duration saving, tapping to toggle controls,
     * and whether back minimizes or asks to leave.
     */
    private boolean accepted = false;
    private String groupId = "";
    Dialog dialog = null;
    /**
     * Set by the minimize and add buttons, which start the float window themselves, so onStop
     * doesn't start it a second time; onStop clears it afterwards.
     */
    private boolean minimizing = false;
    /**
     * Set once the call is ending by hang-up or because no members remain, so onStop no longer
     * opens the float window.
     */
    private boolean ended = false;

    String loginFlag = "";
    private String msgId = "";
    private int callId = 0;
    /**
     * Id of the first member that connected; releaseCall reads that member's audio loss counters.
     */
    private long audioMemberId = 0;
    boolean hasPendingLayout = false;
    protected TextView statusText;


    /**
     * Set by serviceConnection when the float service binds. startFloatService uses it to pass the
     * camera id, and unbindFloatService uses it to hang up the floating window.
     */
    AVVoiceFloatWdService.LocalBinder floatBinder = null;
    /**
     * On connect, stores the binder and registers this activity as the service's listener, so the
     * floating window's callbacks come back here.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            floatBinder = (AVVoiceFloatWdService.LocalBinder) service;
            if (floatBinder != null) {
                floatBinder.getService().setListener(AvSendGroupVideoActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * True during the add-member flow, so startFloatService skips moveTaskToBack and the member
     * picker can open over this screen. It is cleared when the picker or the overlay-permission
     * screen returns.
     */
    boolean overlayRequested = false;
    boolean stopGuard = false;

    /**
     * Created and started in observeLiveData; cancelled on the first connection and in onDestroy.
     */
    private CountDownTimer timeoutTimer;

    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. readIntentExtras needs viewModel from the base class and must run
        // before initViews, which reads loginFlag to decide whether the room is created at once.
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.av_super_video_layout);
        readIntentExtras();
        initViews();
        // Marks a call as active in global state before the real meeting id exists; handleMessage2
        // overwrites it on join.
        AppState.currentMeetingId = 1;
        AppState.currentMsgId = msgId;
        // Conference callbacks are delivered by the application-wide MainHandler; registering here
        // routes them to handleMessage2 until onDestroy clears the listener.
        handler = BaseApplication.getMainHandler();
        if (handler instanceof MainHandler) {
            ((MainHandler) handler).setHandleLister(this);
        }
        uiHandler = new AvSendGroupVideoActivity.ActivityHandler(this);
        viewModel.measureScreen(this);
        if (viewModel != null)
            viewModel.finishIfNotInner(this);
        if(TrayCache.getBoolean(this, "isInnerPage")){
            AlarmUtil.startResourceAlarm(this);
        }

        observeLiveData();
        // The user's own id goes in first, so the member picker always excludes the caller.
        memberIds.add( UserCookies.getUserInfo().getUserId());
        // Posted after 10 ms so the frames are laid out before the tiles and self preview are
        // built. bottomView is then raised above the new views so the controls stay on top.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addFriendViews();
                mainFrame.bringChildToFront(bottomView);
            }
        }, 10);
        // The control row hidden by initControlLayout appears 1.5 s after start.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                controlLayout.getAv_controll_ll().setVisibility(View.VISIBLE);
            }
        }, 1500);
        bindCallService();

        viewModel.registerNetworkReceiver(this);
        if (viewModel != null) {
            viewModel.notifyLoginService();
            viewModel.setMsgId(msgId);
            viewModel.openSpeakerDelayed(speakerContext, uiHandler, false);
            // sessionId is the start-time text stored in the call-history record. If
            // postCallHistory returns false, the record is saved locally with save() instead.
            sessionId=TimeUtil2.getCurrentTimeText();
            AvCallHis his= viewModel.buildCallHistory(callId,sessionId,roomId,meetingType,
                    UserCookies.getUserInfo().getNickname(),
                    UserCookies.getUserInfo().getUserId(),UserCookies.getUserInfo().getImage(),
                    UserCookies.getUserInfo().getNickname(),UserCookies.getUserInfo().getUserId(),UserCookies.getUserInfo().getImage(),
                    3L,1L);
            if(!viewModel.postCallHistory(his)){
                his.save();
            }

            viewModel.setMeetingId2(callId);
        }
    }
    /**
     * Reads friends, groupID, msgId and isLogin from the intent, sends the invites, derives callId
     * and shows the ongoing-call notification. groupId, msgId and loginFlag keep their empty
     * defaults when an extra is absent.
     */
    protected void readIntentExtras() {
        friends = (List<Friend>) getIntent().getSerializableExtra("friends");
        if (getIntent().hasExtra("groupID")) {
            groupId = getIntent().getStringExtra("groupID");
        }
        if (getIntent().hasExtra("msgId")) {
            msgId = getIntent().getStringExtra("msgId");
        }

        if (getIntent().hasExtra("isLogin")) {
            loginFlag = getIntent().getStringExtra("isLogin");
        }
        // The call has no single peer, so the view model gets an empty VoiceChatB as its current
        // chat.
        chat = new VoiceChatB(0, "",
                "", "", false);
        viewModel.setCurrentChat(chat);
        sendCallInvites();

        if (!TextUtils.isEmpty(msgId)) {
            // callId is the msgId divided by 10000 and cast to int; for example, msgId
            // "1234567890000" gives 123456789. Without a msgId, the current time in milliseconds
            // is divided the same way. The int cast keeps only the low 32 bits if the quotient is
            // out of range. callId keys the notification that onDestroy cancels.
            callId = (int) (Long.parseLong(msgId) / 10000);
        } else {
            callId = (int) (System.currentTimeMillis() / 10000);
        }
        // Shown before any meeting exists, so meetingId is still 0 in this notification; the route
        // string tells the notification where tapping it leads.
        NotificationHelper.showNotification(UserCookies.getUserInfo().getNickname(),
                "Tap to continue as voice/video call in progress",
                callId, meetingId, Long.parseLong(UserCookies.getUserInfo().getUserId()), meetingType,
                UserCookies.getUserInfo().getNickname(), 1,
                "" + UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage(), true, "", msgId, "/group/group/video/call");
    }

    /**
     * Records one Send150 meeting-data entry per friend's target id. It loops over friends, so the
     * list must be set before this runs.
     */
    protected void sendCallInvites() {
        for (Friend friend : friends) {
            if (viewModel != null) {
                viewModel.addMeetingData(0, msgId, friend.getTargetId(), "Send150");
            }
        }
    }

    protected void initViews() {
        if (viewModel != null) {
            // Adds a "connect" meeting-data entry stamped with the current seconds as the first
            // record of the call.
            MeetingData meetingData = viewModel.createMeetingData(1, "", "",
                    TimeUtil.currentSeconds(), 0, "0", 0, "connect");
            viewModel.getMeetingDataList().add(meetingData);
        }
        mainFrame = findViewById(R.id.mainFrameLayout);
        otherFrame = findViewById(R.id.otherFrameLayout);
        rightStatusLayout = this.findViewById(R.id.rightAvStatusLL);
        // The name, timer and status row stay hidden while ringing. onMemberRemoved shows the
        // timer and hides the ringing text when the first member connects.
        rightStatusLayout.setVisibility(View.GONE);
        durationChronometer = this.findViewById(R.id.avvideoTvTime);
        durationChronometer.setVisibility(View.INVISIBLE);
        nameText = this.findViewById(R.id.avNameTv);
        nameText.setVisibility(View.GONE);
        statusText = this.findViewById(R.id.callStatusTv);
        statusText.setText(StringUtils2.getString(R.string.av_ringing));
        statusText.setVisibility(View.VISIBLE);
        headImage = this.findViewById(R.id.avVideoImagHead);
        minimizeImage = findViewById(R.id.mMutilImgMinimize);
        // Sets minimizing before opening the float window, so the onStop that follows
        // moveTaskToBack doesn't open it again.
        minimizeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minimizing = true;
                showFloatWindow();
            }
        });
        addImage = findViewById(R.id.mAddImg);
        // Also sets minimizing, because onAddMemberClick may start the float service and push the
        // activity into onStop.
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minimizing = true;
                onAddMemberClick();
            }
        });
        bottomView = findViewById(R.id.bttm);
        initControlLayout();
        helper = new NetworkMonitor(this);
        helper.setListener(new NetworkMonitor.NetworkMonitorListener() {
            @Override
            public void onHomePressed() {

            }

            @Override
            public void onRecentPressed() {

            }

            @Override
            public void onLongPressed() {

            }
        });
        // Network changes are acted on only after a member has accepted and a meeting id above 1
        // is known; while ringing they are ignored.
        LiveBus.get().with(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT, Boolean.class).observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                onResult(aBoolean);
            }

            public void onResult(@Nullable Boolean aBoolean) {
                if (accepted && meetingId > 1) {
                    onNetworkStateChanged(aBoolean);
                }
            }
        });
        // If the intent flagged a login and the AV system already reports it, the room is created
        // at once. The room id is the current time in milliseconds, and the caller's user id is
        // passed as owner.
        if (!TextUtils.isEmpty(loginFlag) && AppState.avLoggedIn) {
            roomId = "" + System.currentTimeMillis();
            ClientSessMgr.CreateRoomMetting(roomId,
                    meetingType, 0, Long.parseLong(UserCookies.getUserInfo().getUserId()));
        } else {
            // Otherwise the room waits for the login result event. Only a value of 0 creates the
            // room and adds an OnMemberLogin entry; any other value leaves the call waiting until
            // the timeout timer hangs up.
            LiveBus.get().with(LiveBusKey.CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT, Short.class).observeEvent(this, new Observer<Short>() {
                @Override
                public void onChanged(@Nullable Short aShort) {
                    onResult(aShort);
                }

                public void onResult(@Nullable Short aShort) {
                    short s = aShort.shortValue();
                    if (s == 0) {
                        roomId = "" + System.currentTimeMillis();
                        ClientSessMgr.CreateRoomMetting(roomId,
                                meetingType, 0, Long.parseLong(UserCookies.getUserInfo().getUserId()));

                        if (viewModel != null) {
                            viewModel.addMeetingData(2, msgId, UserCookies.getUserInfo().getUserId(), "OnMemberLogin");
                        }
                    }
                }
            });
        }
    }
    /**
     * The control view lives inside bottomView. It starts with the video-call controls, the
     * incoming-call row gone and the control row hidden, and onCreate reveals the row 1.5 s later.
     */
    private void initControlLayout() {
        controlLayout = bottomView.findViewById(R.id.avControlView);
        controlLayout.setControlOnClick(this);
        controlLayout.showVideoCallControls();
        callLayout = bottomView.findViewById(R.id.avCallRl);
        callLayout.setVisibility(View.GONE);
        controlLayout.getAv_controll_ll().setVisibility(View.GONE);
    }

    /**
     * Builds the full-screen preview of the user's own camera in mainFrame, tagged with the user's
     * id. The camera helper is added as a surface callback before the logging callback, and
     * surfaceCreated keeps the holder in surfaceHolder. The view model is told the surface is
     * attached last, once the view is in the layout.
     */
    protected void initSelfView() {
        selfView = viewModel.createSurfaceView((Context) this);
        selfView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        selfView.setMemberId(Long.parseLong(UserCookies.getUserInfo().getUserId()));
        mainFrame.addView(selfView);
        initCameraHelper();
        selfView.getSurfaceview().getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.logFormattedWithTag("AvSendVideoActivity", "viewGroup" + "-------surfaceCreated------");
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.logFormattedWithTag("AvSendVideoActivity", "viewGroup" + "-------surfaceChanged------");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.logFormattedWithTag("AvSendVideoActivity", "viewGroup" + "-------surfaceDestroyed------");
            }
        });
        selfView.getSurfaceview().getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        viewModel.onSurfaceViewAttached(selfView,this);
    }

    protected void initCameraHelper() {
        cameraHelper = new CameraHelper();
        selfView.getSurfaceview().getHolder().addCallback(cameraHelper);
    }

    /**
     * Opens the camera without starting the conference stream. Display orientation is set only
     * when the helper reports a running preview and a non-null camera; a missing helper or camera
     * returns silently.
     */
    protected void openCameraPreview() {
        if (cameraHelper == null) {
            return;
        }
        cameraHelper.openCameraOnly();
        if (cameraHelper.getBIfPreview()) {
            if (cameraHelper.getmCamera() == null) {
                return;
            }
            cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
        }
    }

    /**
     * Applies the new broadcast state only to connected tiles of that member. It then calls the
     * two-argument onMemberLeft, which rebinds every tile's surface if the meeting id matches.
     */
    public void updateMemberBroadcastState(long ulMeetingID, long uMemberid, long uBrocastState) {
        if (memberViews != null) {
            for (int i = 0; i < memberViews.size(); i++) {
                AvCarmeraGLSurfaceView carmeraGLSurfaceView = memberViews.get(i);
                if (carmeraGLSurfaceView.getMemberId() == uMemberid && carmeraGLSurfaceView.isConnect()) {
                    carmeraGLSurfaceView.setuBrocastState(uBrocastState);
                }
            }
        }
        onMemberLeft(ulMeetingID, uMemberid);
    }

    /**
     * Despite what it is called, it removes nothing: for the current meeting it re-sends each
     * tile's surface to ConferenceMgr so video renders into the right view after a change.
     */
    @Override
    public void onMemberLeft(long meetingId, long userId) {
        if (meetingId != this.meetingId) {
            return;
        }
        if (memberViews != null) {
            for (int i = 0; i < memberViews.size(); i++) {
                AvCarmeraGLSurfaceView view = memberViews.get(i);
                bindSurfaceView(view, view.getMemberId());
            }
        }
    }

    /**
     * Hands the tile's surface to ConferenceMgr for that member's video; a member id of 0 is
     * skipped because no stream is tied to it.
     */
    protected void bindSurfaceView(AvCarmeraGLSurfaceView view, long memberID) {
        if (memberID != 0) {
            ConferenceMgr.MeetingSetSurface(view.getSurfaceview().getHolder().getSurface(), memberID);
        }
    }


    /**
     * Waits 2 s and then re-applies the display orientation, only if a helper exists and its
     * preview is running.
     */
    @Override
    public void onCameraRestart() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null) {
                    if (cameraHelper.getBIfPreview()) {
                        cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                    }
                }
            }
        }, 2000);
    }


    /**
     * Error codes 0, 1 and 2 each show their own toast and end the call; any other code is ignored
     * and the call continues.
     */
    @Override
    public void onError(long meetingId, long errorCode) {
        if (errorCode == 0) {
            ToastUtils.showToast(this, StringUtils2.getString(R.string.av_user_refused_to_answer_voice));
            releaseCall();
        } else if (errorCode == 1) {
            ToastUtils.showToast(this, StringUtils2.getString(R.string.av_call_no_answere_voice));
            releaseCall();
        } else if (errorCode == 2) {
            ToastUtils.showToast(this, StringUtils2.getString(R.string.av_call_is_buy_now));
            releaseCall();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // Message 51 carries the meeting the user joined. A zero id is ignored; otherwise the
            // id is stored everywhere it is needed before friends are added, because
            // addFriendsToMeetingFlow reads meetingId.
            case 51: {
                long meetingId = msg.getData().getLong("ulMeetingID");
                if (meetingId != 0) {
                    this.meetingId = meetingId;
                    AppState.currentMeetingId = meetingId;
                    viewModel.setOwnerUserId(meetingId);
                    addFriendsToMeetingFlow();
                    viewModel.saveMeetingId(this);
                    viewModel.postCallEnd(viewModel.getMeetingId(), meetingId);
                    viewModel.addMeetingData(3, msgId, UserCookies.getUserInfo().getUserId(), "OnSelfJoinMeetingRoom");
                }
                break;
            }
            // Member status updates; status 2 turns a tile into a live video view in
            // onStatusChanged.
            case 61:
                onStatusChanged(msg.getData().getLong("ulUserID"),
                        msg.getData().getLong("ucStatus"));
                break;
            case 81:
                onMessageReceived(msg);
                break;
            case 91: { // invitation rejected
                long meetingId = msg.getData().getLong("ulMeetingID");
                long error = msg.getData().getLong("ulError");
                long memeberId = msg.getData().getLong("ulMemberID");
                // onMemberLeft is called with memberId first to match its signature, and it checks
                // the meeting id itself. The meeting data and view-model removal below run only
                // for the current meeting.
                onMemberLeft(memeberId,meetingId, 3);
                if (meetingId == this.meetingId) {
                    viewModel.addMeetingData(6, msgId, "" + memeberId, "OnRejectJoinMeeting");
                    viewModel.removeMember(this.meetingId,memeberId);
                }
                break;
            }
            // Routed to onMemberRemoved, which is where this class handles a member connecting: it
            // starts the timer and, the first time, switches from ringing to an accepted call.
            case 101:
                onMemberRemoved(msg.getData().getLong("ulMeetingID"), msg.getData().getLong("ulMemberID"));
                break;
            case 121:
                viewModel.addMeetingData(11, msgId, UserCookies.getUserInfo().getUserId(), "OnEndMeeting");
                break;
            // Message 131 carries a leave type that onMemberLeft turns into the toast text (1, 3,
            // or any other value).
            case 131: {
                Bundle bundle = msg.getData();
                long meetingID = bundle.getLong("ulMeetingID");
                long memberId = bundle.getLong("ulMemberID");
                long leaveType = bundle.getLong("leaveType");
                this.onMemberLeft(memberId,meetingID,leaveType);
                break;
            }
            case 141: {
                long userId = msg.getData().getLong("ulUserID");
                long ucStatus = msg.getData().getLong("ucStatus");
                break;
            }
            // Message 151 adds a tile for a joining member. It is ignored before acceptance, for
            // the user's own id, and for other meetings.
            case 151: {
                if (!accepted) {
                    return;
                }
                MeetingMemberBaseItem item = (MeetingMemberBaseItem) msg.getData().getSerializable("member");
                if (UserCookies.getUserInfo().getUserId().equalsIgnoreCase("" + item.getUlUserID())) {
                    return;
                }
                if(item.getUlMeetingID()!=meetingId){
                    return;
                }
                addMemberView(item);
                break;
            }
            // Broadcast-state changes update the matching tiles, then the group call status is
            // posted with flag 1 for the current meeting.
            case 161:
                updateMemberBroadcastState(msg.getData().getLong("ulMeetingID"),
                        msg.getData().getLong("uMemberid"),
                        msg.getData().getLong("uBrocastState"));
                viewModel.postGroupCallStatus(1, meetingId);
                break;
            case 201: {
                long memberId = msg.getData().getLong("ulUserID");
                viewModel.addMeetingData(7, msgId, "" + memberId, "OnVoicePlayerCreated");
                break;
            }
            case 211: {
                long memberId = msg.getData().getLong("ulMemberID");
                viewModel.addMeetingData(8, msgId, "" + memberId, "OnVideoPlayerCreated");
                break;
            }
            // Sets the user's broadcast flag to 0, the same flag onCameraToggled uses when both
            // camera and voice are on.
            case 11111: { // first broadcast of the own stream
                ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()),0);
                viewModel.addMeetingData(4, msgId, UserCookies.getUserInfo().getUserId(), "OnFirstBrocastSelect");
                break;
            }
            default:
                break;
        }
    }
    /**
     * Waits 1 s after joining, then adds every initial friend to the meeting with type 3, saves
     * their info and records their ids in the view model. A non-numeric user id would throw in
     * Long.parseLong here.
     */
    protected void addFriendsToMeetingFlow() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Friend friend : friends) {
                    ClientSessMgr.AddMeetingMember(meetingId,
                            Long.parseLong(friend.getUserId()), 3);
                    syncFriendInfo(meetingId, Long.parseLong(friend.getUserId()), friend);
                    viewModel.getMemberIds().add(Long.parseLong(friend.getUserId()));
                }
            }
        }, 1000);
    }

    @Override
    public void onMessageReceived(Message msg) {
        long ulMeetingID = msg.getData().getLong("ulMeetingID");
        long mType = msg.getData().getLong("mType");
        // Messages for other meetings go to the view model's incoming-invite handling. Messages
        // for the current meeting are ignored here.
        if (ulMeetingID != this.meetingId) {
            viewModel.handleIncomingInvite(msg);
        }
    }


    /**
     * Creates a tile for a member that joined but is not already among friends. A duplicate only
     * refreshes the add button and the multi-party invite.
     */
    public void addMemberView(MeetingMemberBaseItem item) {
        int size = friends.size();
        long ulUserID = item.getUlUserID();
        boolean shouldAdd = true;
        for (Friend friend : friends) {
            if (friend.getUserId().equalsIgnoreCase("" + ulUserID)) {
                shouldAdd = false;
            }
        }
        if (shouldAdd) {
            final AvCarmeraGLSurfaceView memberView = viewModel.createMemberView(this,item.getUlUserID(),item.getStrNickName(),0);
            memberView.setFull(false);
            memberView.setStatus(item.getUcMemberStatus());
            // Status 2 means the member is already connected, so the progress and calling
            // indicators are hidden and the video surface is shown at once.
            if (item.getUcMemberStatus() == 2) {
                memberView.hideProgressBar();
                memberView.setSelfCallVisible(false);
                memberView.setConnectingState(false);
                memberView.showSurfaceView();
                memberView.setConnect(true);
            }
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!memberView.isFull()) {
                        viewModel.layoutFullScreen(memberView, memberViews);
                    } else {
                        viewModel.layoutThumbnailGroup(memberView, memberViews);
                    }
                }
            });
            // Both branches evaluate to memberViews.size(), so the new tile is laid out at the
            // index after the existing ones; for example, three tiles place it at index 3.
            int count = memberViews.size() > 0 && !hasPendingLayout ? memberViews.size() : memberViews.size();

            viewModel.layoutMemberView(count,null,memberView);
            otherFrame.addView(memberView);
            memberViews.add(memberView);
            viewModel.getMemberIds().add(item.getUlUserID());
            // The member's info is saved with the user's own image, because the join item carries
            // only a name and id, and the same image is used for the synthesized Friend below.
            syncMemberInfo(meetingId, item.getUlUserID(), item.getStrNickName(), UserCookies.getUserInfo().getImage());
            Friend friend = new Friend();
            friend.setNickname(item.getStrNickName());
            friend.setUserId("" + item.getUlUserID());
            friend.setImage(UserCookies.getUserInfo().getImage());
            friends.add(friend);
            memberIds.add(friend.getUserId());

        }
        // Runs for duplicates too, so the add button and multi-party invite always reflect the
        // current friends list.
        updateAddButton();
        viewModel.inviteIfMultiParty(meetingId, friends);

    }

    /**
     * Handles a member connecting. It clears the ringing UI and any open dialog, starts the
     * chronometer, marks the member connected and shows all controls.
     */
    @Override
    public void onMemberRemoved(long ulMeetingID, long ulMemberID) {
        headImage.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        startTimer();
        onMemberConnected(ulMeetingID, ulMemberID);
        controlLayout.showAllControls();
        viewModel.addMeetingData(5, msgId, "" + ulMemberID, "OnAcceptJoinMeeting");
        // Only the first connection records the audio member, cancels the 60 s no-answer timer,
        // sets startTime for the saved duration and resets the chronometer base. It also stops the
        // ringing alarm, shows the add and minimize buttons and posts status "1". Later
        // connections skip this block.
        if (!accepted) {
            this.audioMemberId = ulMemberID;
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            startTime = System.currentTimeMillis();

            durationChronometer.setBase(SystemClock.elapsedRealtime());
            startTimer();
            AlarmUtil.stopAlarm();
            addImage.setVisibility(View.VISIBLE);
            minimizeImage.setVisibility(View.VISIBLE);
            showControls();
            viewModel.postMeetingStatus("1", viewModel.getMeetingId());
            selfView.setuBrocastState(0L);
            updateAddButton();
            controlLayout.getAv_controll_ll().setVisibility(View.VISIBLE);

        }
        accepted = true;

        viewModel.setNetChangeNotify(accepted);
        // Speaker routing is re-applied with true on every connection, whereas onCreate applied it
        // with false while ringing.
        viewModel.openSpeakerDelayed(speakerContext, uiHandler, true);
    }

    /**
     * Removes a departed member for the current meeting and toasts why they left. It ends the call
     * when no friends or, in the single-friend case, no tiles remain. The layout is refreshed 100
     * ms later.
     */
    @Override
    public void onMemberLeft(long memberId ,long meetingID ,long type) { //收到别的人退出
        if (meetingID != this.meetingId) {
            return;
        }

        String content = "";
        if (friends.size() > 1) {
            String name = "";
            // Walks from the end so friends.remove(i) does not shift entries that are still to be
            // visited.
            for (int i = friends.size() - 1; i > -1; i--) {
                Friend friend = friends.get(i);
                if (friend.getUserId().equalsIgnoreCase("" + memberId)) {
                    name = friend.getRemarkOrNickName();
                    friend.cancelTimer();
                    friends.remove(i);
                }
                removeMemberView(memberId, meetingID);
            }
            // Type 1 uses the call-ended text, type 3 the rejected text, and any other type the
            // no-response text, each prefixed with the member's name. The name is empty if the id
            // wasn't among friends.
            if (type == 1) {
                content = name + StringUtils2.getString(R.string.av_call_end);
            } else if (type == 3) {
                content = name + StringUtils2.getString(R.string.av_call_someone_aject_call);
            } else {
                content = name + StringUtils2.getString(R.string.av_call_someone_no_respon_str);
            }
        } else {
            if (type == 1) {
                content = StringUtils2.getString(R.string.av_call_end);
            } else {
                content = StringUtils2.getString(R.string.av_call_end);
            }
            removeMemberView(memberId, meetingID);
            if (memberViews != null && memberViews.size() == 0) {// 意味着已经没有人了，主动退出
                ended = true;
                releaseCall();
                if (!TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, content);
                    // content is cleared after the immediate toast, so the shared toast below does
                    // not repeat it.
                    content = "";
                }
            }
        }

        if (!TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, content);
        }
        if (memberIds.size() > 0) {
            memberIds.remove("" + memberId);
        }
        updateAddButton();

        // An empty friends list means everyone else has left or was never invited, so the call is
        // released.
        if (friends.size() == 0) {
            releaseCall();
        }

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMemberLayout();
            }
        }, 100);
    }

    /**
     * Removes every tile of that member from otherFrame and memberViews; meetingId is not
     * consulted.
     */
    protected void removeMemberView(long memberId, long meetingId) {

        for (AvCarmeraGLSurfaceView view : memberViews) {
            if (view.getMemberId() == memberId) {
                otherFrame.removeView(view);
                memberViews.remove(view);
            }
        }
    }


    /**
     * Relays out the remaining tiles by their new positions, so a gap left by a removed member
     * closes; for example, tiles at 0, 2 and 3 become 0, 1 and 2.
     */
    protected void refreshMemberLayout() {
        if (memberViews == null) {
            return;
        }
        for (int i = 0; i < memberViews.size(); i++) {
            AvCarmeraGLSurfaceView view = memberViews.get(i);
            viewModel.layoutMemberView(i,null,view);
        }
        otherFrame.requestLayout();
    }


    /**
     * For the current meeting, reuses onStatusChanged with status 2 so the tile goes live, then
     * lets the view model invite more members if the call is multi-party.
     */
    public void onMemberConnected(long ulMeetingID, long ulUserID) {
        if (meetingId == ulMeetingID) {
            onStatusChanged(ulUserID, 2);
            viewModel.inviteIfMultiParty(meetingId, friends);
        }
    }



    /**
     * Builds a tile for each friend in intent order, laid out by index, showing the member id and
     * broadcast state 2 until they connect. Each friend gets a 60 s countdown with a 1 s tick that
     * reports to this activity; it carries the meetingId current at that moment, 0 before the
     * join.
     */
    protected void addFriendViews() {
        if (friends == null) {
            return;
        }
        for (int i = 0; i < friends.size(); i++) {
            Friend friend = friends.get(i);
            final AvCarmeraGLSurfaceView memberView = viewModel.createMemberView(this,Long.parseLong(friend.getUserId()),friend.getRemarkOrNickName(),0);
            viewModel.layoutMemberView(i, friend, memberView);
            memberView.setMemberId(Long.parseLong(friend.getUserId()));
            memberView.setuBrocastStateGone(2L);
            otherFrame.addView(memberView);
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!memberView.isFull()) {
                        viewModel.layoutFullScreen(memberView, memberViews);
                    } else {
                        viewModel.layoutThumbnailGroup(memberView, memberViews);
                    }
                }
            });
            memberViews.add(memberView);
            memberIds.add(friend.getUserId());
            friend.setCountDownTimer(new AvCountDownTimer( 60000,
                    1000, Long.parseLong(friend.getUserId()), meetingId));
            friend.startTimerCount();
            friend.setTimerOutListener(this);
        }
        // The camera opens before the self view exists, because initSelfView registers the camera
        // helper on the new surface; the orientation fix then runs 2 s later.
        openCameraPreview();
        initSelfView();
        onCameraRestart();
    }

    @Override
    public void onVoiceToggled(boolean isOpen,boolean isVoice) {
        viewModel.setSelfBroadcast(isOpen);
        showControls();
    }

    @Override
    public void onCameraToggled(boolean isOpen) {
        int flag;
        if (isOpen) {
            if (!controlLayout.isVoiceOn()) {
                flag = 1;
            } else {
                flag = 0;
            }
            viewModel.onSurfaceViewAttached(selfView,this);
        } else {
            if (controlLayout.isVoiceOn()) {
                flag = 2;
            } else {
                flag = 3;
            }
        }

        ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), flag);
        selfView.setuBrocastState(flag);
        selfView.postInvalidate();
        showControls();
    }

    @Override
    public void onSpeakerToggled(boolean isOpen) {
        if (isOpen) {
            viewModel.openSpeaker(speakerContext);
        } else {
            viewModel.closeSpeaker(speakerContext);
        }
        showControls();
    }

    @Override
    public void onSwitchCamera(boolean isOpen) {
        cameraHelper.SwitchCamera();
        if (cameraHelper.getBIfPreview()) {
            if (cameraHelper.getmCamera() != null) {
                cameraHelper.setCameraDisplayOrientation(this, cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
            }
        }
        showControls();
    }



    @Override
    public void onHangUp2() {
        ended = true;
        if(viewModel!=null){
            viewModel.setChatListFromFriends(friends);
        }
        if (!accepted) {
            releaseCall();
        } else {
            releaseCall();
        }
    }


    /**
     * Ends the call. It records audio loss if a member connected, posts the collected meeting
     * data, leaves the conference if one was joined, saves the duration or the "3" status, plays
     * the alert tone and clears the meeting id. The activity finishes 500 ms later through
     * ActivityHandler.
     */
    protected void releaseCall() {
        if (accepted && audioMemberId!=0) {
            long lostRate = ConferenceMgr.GetAudioLostRateTotal(audioMemberId);
            long callNum = ConferenceMgr.GetAudioTotalPacketReceived(audioMemberId);
            if(callNum!=0){
                // Packets lost are the total received times the loss rate divided by 1000; for
                // example, 5000 packets at rate 20 give 100. A zero packet total records nothing.
                int count=(int) (callNum*lostRate/1000L);
                viewModel.addMeetingDataWithPackets(14,msgId,""+audioMemberId,"lostPacket And TotalPacket",count,(int)callNum);
                LogUtils.logFormattedWithTag("avLostTag",(int)callNum+"---丢包率---"+lostRate+"======lostPacket======="+count);
            }
        }
        viewModel.postMeetingDataCollect(meetingId,UserCookies.getUserInfo().getUserId(),meetingType);
        // leaveConference reads meetingId, so it must run before meetingId is reset to 0 below.
        // Logging out of the user service happens only for a joined meeting.
        if (meetingId != 0) {
            leaveConference();
            releaseUserService();
        }
        viewModel.closeSpeaker(this);
        // An accepted call saves its duration; an unanswered one posts meeting status "3" instead.
        if (accepted) {
            updateCallDuration();
        } else {
            viewModel.postMeetingStatus("3", viewModel.getMeetingId());
        }
        viewModel.sendEmptyRefresh(this);
        SoundPlayer.getInstance().playMessageAlertTone(getApplicationContext());
        meetingId = 0;
        AppState.currentMeetingId = 0L;
        // The delayed message with arg1 = 1 is what makes ActivityHandler call finish; any other
        // arg1 is ignored.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 1;
                uiHandler.sendMessage(message);
            }
        }, 500);
    }

    /**
     * Measures the time since startTime, which is set on the first connection, formats it and
     * saves it on the call record. When the update finishes, the app's call history is refreshed.
     */
    public void updateCallDuration() {
        long time = TimeUtil2.getTimeSince(startTime);
        String content = TimeUtil2.formatDuration(time);
        viewModel.postMeetingDuration(content, viewModel.getMeetingId(), "1", new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                BaseApplication.refreshCallHistory();
            }
        });
    }

    //离开群组
    protected void leaveConference() {
        // The local media session is left first, then the client session exits the meeting by its
        // id.
        ConferenceMgr.LeaveMeeting();
        ClientSessMgr.ExitMeeting(meetingId);
    }

    /**
     * 悬浮窗
     */
    @TargetApi(23)
    protected void showFloatWindow() {
        // From Android M on, a missing overlay permission sends the user to the system setting
        // with camera recycling disabled, and onActivityResult re-enables it. On KitKat to pre-M
        // the compat check only prompts, and the service starts either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(false);
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, AppState.overlayRequestCode);
            } else {
                startFloatService();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean result = ezy.assist.compat.SettingsCompat.canDrawOverlays(this);
                if (!result) {
                    ToastUtils.showToast(this, R.string.display_pop_up_windows);
                    ezy.assist.compat.SettingsCompat.manageDrawOverlays(this);
                }
                startFloatService();
            } else {
                startFloatService();
            }
        }
    }


    /**
     * Hands the call to the floating-window service. It serializes the participant images,
     * releases the camera so the service can use it, and builds the intent once with the call's
     * state. It binds the service, and 1 s later passes the current camera id (1 when there is no
     * helper) and turns camera recycling back on.
     */
    protected void startFloatService() {
        String groupImages = new Gson().toJson(buildGroupImages());
        releaseCamera();
        if (!overlayRequested) {
            // During the add-member flow the activity stays in front so the picker can open;
            // otherwise the whole task goes to the background.
            moveTaskToBack(true);
        }
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, AVVoiceFloatWdService.class);
            serviceIntent.putExtra("targetType", 0);
            serviceIntent.putExtra("targetId", UserCookies.getUserInfo().getUserId());
            serviceIntent.putExtra("targetName", UserCookies.getUserInfo().getNickname());
            serviceIntent.putExtra("targetImage", UserCookies.getUserInfo().getImage());
            serviceIntent.putExtra("isPrivate", false);
            serviceIntent.putExtra("ulMeetingID", meetingId);
            serviceIntent.putExtra("isAccpet", accepted);
            serviceIntent.putExtra("groupImages", groupImages);
            serviceIntent.putExtra("isVideoOrVoice", "isVideoGroup");
            if(this.controlLayout!=null)
                serviceIntent.putExtra("isOpenVideo", controlLayout.isCameraOn());
        }
        // The chronometer base is passed only when the timer is visible, which happens after
        // acceptance, so the floating window continues from the same start. The local chronometer
        // is then stopped.
        if (durationChronometer != null && durationChronometer.getVisibility() == View.VISIBLE) {
            long time = durationChronometer.getBase();
            serviceIntent.putExtra("time", time);
            stopTimer();
        }
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE); //绑定服务
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (floatBinder != null) {
                    int cameraId = 1;
                    if (cameraHelper != null) {
                        cameraId = cameraHelper.getiCurrentCameraId();
                    }
                    floatBinder.switchCamera(cameraId);
                }
                if(cameraHelper!=null)
                    cameraHelper.setNotRcyle(true);
            }
        }, 1000);
    }

    /**
     * Lists one entry per remote tile, using the tile's getImageTime value as its image, and
     * appends the user last with the profile image. The user's own id is filtered out of the
     * tiles.
     */
    protected List<GroupImagePart> buildGroupImages() {
        List<GroupImagePart> groupImages = new ArrayList<>();
        for (AvCarmeraGLSurfaceView view : memberViews) {
            if (!UserCookies.getUserInfo().getUserId().equalsIgnoreCase("" + view.getMemberId())) {
                GroupImagePart part = new GroupImagePart();
                part.setImage("" + view.getImageTime());
                part.setUserId("" + view.getMemberId());
                groupImages.add(part);
            }
        }
        GroupImagePart part = new GroupImagePart();
        part.setImage(UserCookies.getUserInfo().getImage());
        part.setUserId(UserCookies.getUserInfo().getUserId());
        groupImages.add(part);
        return groupImages;
    }

    /**
     * 开启添加成员界面
     */
    protected void onAddMemberClick() {
        // Starts the add-member flow; the flag stops startFloatService from sending the task to
        // the back, so the picker opens over the call.
        overlayRequested = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //确保添加悬浮窗权限，然后开启群成员选择界面
            // Without the overlay permission, only the settings screen opens and the picker is not
            // launched in this path.
            if (!Settings.canDrawOverlays(this)) {
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(false);
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, AppState.overlayRequestCode);
            } else {
                startFloatService();
                openMemberPicker(); //开启成员选择界面
            }
        } else {
            startFloatService();
            openMemberPicker();
        }
    }

    /**
     * Opens the member picker for this group, excluding everyone in memberIds; the result comes
     * back with request code 1001.
     */
    protected void openMemberPicker() {
        Intent intent = new Intent(this, AvMemberActivity.class);
        intent.putExtra("flag", "middle");
        intent.putExtra("type", 4);
        intent.putStringArrayListExtra("ids_include", new ArrayList<String>());
        intent.putExtra("ids_exclude", (Serializable) memberIds);
        intent.putExtra("groupID", groupId);
        intent.putExtra("meetingType", meetingType);
        intent.putExtra("msgId", msgId);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        unbindFloatService();
        refreshViewsDelayed();
        if (requestCode == 1001) {
            overlayRequested = false;
            if (floatBinder != null) {
                floatBinder.hangUp();
            }
            refreshSurfacesDelayed();
            if (data == null) {
                return;
            }
            List<Friend> result = (List<Friend>) data.getSerializableExtra("friends");
            if (result != null && result.size() > 0) {
                addFriendsToMeeting(result);
            }
        }
        if (requestCode == AppState.overlayRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                ToastUtils.showToast(this, R.string.permision_grant_success);
                overlayRequested = false;
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(true);
                }
            } else {
                overlayRequested = false;
                ToastUtils.showToast(this, R.string.permision_grant_failed);
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(true);
                }
            }
        }
    }

    /**
     * Number of friends before a picker batch, so new tiles continue the layout indexes after the
     * existing ones.
     */
    int previousFriendCount=0;
    /**
     * Adds each picked friend with a non-empty id to the meeting with type 3 and gives them a tile
     * and a 60 s answer countdown. For example, with 2 existing friends, 3 picked friends are laid
     * out at indexes 2, 3 and 4. An empty id leaves its index unused.
     */
    protected void addFriendsToMeeting(List<Friend> friends) {
        previousFriendCount=this.friends.size();
        for (int i = 0; i < friends.size(); i++) {
            Friend friend = friends.get(i);
            if(!TextUtils.isEmpty(friend.getUserId())){
                ClientSessMgr.AddMeetingMember(meetingId, Long.parseLong(friend.getUserId())
                        , 3);
                final AvCarmeraGLSurfaceView memberView = viewModel.createMemberView(this,Long.parseLong(friend.getUserId()),friend.getRemarkOrNickName(),0);
                viewModel.layoutMemberView(previousFriendCount+i, friend, memberView);
                friend.setCountDownTimer(new AvCountDownTimer(60000,
                        1000, Long.parseLong(friend.getUserId()), meetingId));
                friend.startTimerCount();
                friend.setTimerOutListener(this);
                memberView.setMemberId(Long.parseLong(friend.getUserId()));
                memberView.setuBrocastState(2L);
                memberView.setConnect(false);
                memberView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!memberView.isFull()) {
                            viewModel.layoutFullScreen(memberView, memberViews);
                        } else {
                            viewModel.layoutThumbnailGroup(memberView, memberViews);
                        }
                    }
                });
                otherFrame.addView(memberView);
                memberViews.add(memberView);
                memberIds.add(friend.getUserId());
                viewModel.getMemberIds().add(Long.parseLong(friend.getUserId()));
                // Member info is saved here only when the view model is not in multi-party mode.
                if (!viewModel.isMultiParty()) {
                    syncMemberInfo(meetingId, Long.parseLong(friend.getUserId()), friend.getRemarkOrNickName(), friend.getImage());
                }
            }
        }
        // Every picked friend is appended, including any with an empty id that got no tile.
        this.friends.addAll(friends  );
        updateLayoutAfterAdd();
        refreshCameraDelayed();
        updateAddButton();
    }

    protected void updateLayoutAfterAdd() {
        // Stops the chronometer and hides the right status row after new members are added.
        stopTimer();
        rightStatusLayout.setVisibility(View.GONE);
    }

    /**
     * Reopens the camera 1 s after members are added and re-applies orientation when a camera is
     * present.
     */
    protected void refreshCameraDelayed() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openCameraPreview();
                if (cameraHelper != null) {
                    if (cameraHelper.getmCamera() != null) {
                        cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                    }
                }
            }
        }, 1000);
    }

    /**
     * Sets the status on each matching tile; status 2 switches it to live video. Any status update
     * for a friend cancels that friend's answer countdown, and status 2 also saves the member and
     * records the id.
     */
    @Override
    public void onStatusChanged(long ulUserID, long ucStatus) {
        for (AvCarmeraGLSurfaceView view : memberViews) {
            if (ulUserID == view.getMemberId()) {
                view.setStatus(ucStatus);
                if (ucStatus == 2) {
                    view.hideProgressBar();
                    view.setSelfCallVisible(false);
                    view.setConnectingState(false);
                    view.showSurfaceView();
                    view.setConnect(true);
                }
            }
        }

        for (Friend friend : friends) {
            if (TextUtils.isEmpty(friend.getUserId())) {
                continue;
            }
            if (friend.getUserId().equalsIgnoreCase("" + ulUserID)) {
                friend.cancelTimer();
                if (ucStatus == 2) {
                    viewModel.saveMember(meetingId, Long.parseLong(friend.getUserId()),
                            friend.getRemarkOrNickName(), friend.getTargetImage());
                    viewModel.getMemberIds().add(Long.parseLong(friend.getUserId()));
                }
            }
        }
        otherFrame.postInvalidate();

    }

    protected void startTimer() {
        if (durationChronometer != null) {
            durationChronometer.setVisibility(View.VISIBLE);
            durationChronometer.start();
        }
    }

    protected void stopTimer() {
        if (durationChronometer != null) {
            durationChronometer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.unregisterNetworkReceiver(this);
        if (serviceIntent != null && serviceConnection != null) {
            unbindService(serviceConnection);
            serviceIntent = null;
        }
        cancelFriendTimers();
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
            cameraHelper = null;
        }
        if (selfView != null) {
            selfView.reset();
        }
        if (handler != null) {
            ((MainHandler) handler).setHandleLister(null);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        viewModel.unbindCallLogService(this);
        AppState.currentMeetingId = 0;
        AppState.currentMsgId = "0";
        AppState.callActive = false;
        AppState.avLoggedIn = false;
        viewModel.unbindAvMsgService(this);
        AlarmUtil.stopAlarm();

        viewModel.saveMeetingId(this);

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }


        NotificationHelper.cancelNotification(callId);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBackPressed() {
        if (!accepted) {
            showLeaveDialog();
        } else {
            showFloatWindow();
        }
    }

    /**
     * Stops the alarm and, if the router resolves the login service, logs out of it.
     */
    protected void releaseUserService() {
        AlarmUtil.stopAlarm();
        IUserLoginSCMService service = RouteNavigator.getRouter().navigation(IUserLoginSCMService.class);
        if (service != null) {
            service.logout();
        }
    }

    /**
     * After 10 ms, rebinds every tile's surface to its member stream, but only when friends
     * remain.
     */
    protected void refreshSurfacesDelayed() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (friends.size() > 0) {
                    if (memberViews != null) {
                        for (int i = 0; i < memberViews.size(); i++) {
                            AvCarmeraGLSurfaceView view = memberViews.get(i);
                            bindSurfaceView(view, view.getMemberId());
                        }
                    }
                }
            }
        }, 10);
    }

    @Override
    public void onTimerFinished(long millisUntilFinished, long memberId) {
        long meetingId = this.meetingId;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Wires the control auto-hide, push logout, packet-loss reports, login and invite meeting-data
     * events, then starts the no-answer timeout. It runs once in onCreate.
     */
    protected void observeLiveData() {
        viewModel.getCountdownLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                onResult(integer);
            }

            public void onResult(@Nullable Integer integer) {
                // The view model's countdown reaching 0 hides the control bar; any other value
                // shows it.
                if (integer == 0) {
                    controlLayout.setVisibility(View.GONE);
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        LiveBus.get().with(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                onResult(aBoolean);
            }

            public void onResult(@Nullable Boolean aBoolean) {
                // A true logout push hangs up the call; false is ignored.
                boolean b = aBoolean.booleanValue();
                if (b) {
                    onHangUp2();
                }
            }
        });

        LiveBus.get().with(LiveBusKey.AV_MEMBER_PAGE_NOT_NET_STATUS_DATA, TimeCount.class).observeEvent(this, new Observer<TimeCount>() {
            @Override
            public void onChanged(@Nullable TimeCount timeCount) {
                onResult(timeCount);
            }

            public void onResult(@Nullable TimeCount timeCount) {
                if (timeCount != null) {
                    onNetworkStatus(timeCount);
                }
            }
        });


        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_LOGIN_OPERATE_BEFOR_RESULT, Boolean.class).observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                onResult(aBoolean);
            }

            public void onResult(@Nullable Boolean aBoolean) {
                if (viewModel != null) {
                    viewModel.addMeetingData(1, msgId, UserCookies.getUserInfo().getUserId(), "CSMLogin");
                }
            }
        });


        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_ADD_MEMEBER_AFTER_INVITE_BEFOR_RESULT, Long.class).observeEvent(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aLong) {
                onResult(aLong);
            }

            public void onResult(@Nullable Long aLong) {
                if (viewModel != null) {
                    // Records invite data with the invited id from the event as the target, type 6
                    // and tag "inivte".
                    MeetingData meetingData = viewModel.createMeetingData(6, "", "",
                            TimeUtil.currentSeconds(), 0, "" + aLong, 0, "inivte");
                    viewModel.getMeetingDataList().add(meetingData);
                }
            }
        });

        // hang up when nobody answers within a minute
        timeoutTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                onHangUp2();
            }
        };

        // Started in onCreate. onMemberRemoved cancels it on the first connection, so it only
        // fires onHangUp2 if nobody connects within 60 s.
        timeoutTimer.start();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (accepted) {
                    if (controlLayout != null && controlLayout.getVisibility() == View.GONE) {
                        showControls();
                    } else {
                        controlLayout.setVisibility(View.GONE);
                        viewModel.cancelCountdown();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the control bar and restarts the view model's countdown, whose LiveData hides the bar
     * again when it reaches 0.
     */
    protected void showControls() {
        controlLayout.setVisibility(View.VISIBLE);
        viewModel.startCountdown();
    }

    /**
     * Adding is offered for up to three friends; a fourth hides the button.
     */
    protected void updateAddButton() {
        if (friends.size()  > 3) {
            addImage.setVisibility(View.GONE);
        } else {
            addImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        unbindFloatService();
        refreshSurfacesDelayed();
        refreshCameraOrientation();
        if (accepted) {
            startTimer();
        }
    }

    /**
     * Only acts when a binder exists, so a bind still pending in startFloatService is left alone.
     * Hangs up the floating window before unbinding.
     */
    protected void unbindFloatService() {
        if (serviceIntent != null && serviceConnection != null && floatBinder != null) {
            floatBinder.hangUp();
            unbindService(serviceConnection);
            serviceIntent = null;
        }
    }

    protected void refreshCameraOrientation() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null) {
                    if (cameraHelper.getmCamera() != null) {
                        if (cameraHelper.getBIfPreview()) {
                            cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                        }
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onHangUp(long meetingId) {
        releaseCall();
    }

    @Override
    public void onBroadcastChanged(long meetingId, long userId, long status) {
        updateMemberBroadcastState(meetingId, userId, status);
        viewModel.postGroupCallStatus(1, this.meetingId);
    }
    /**
     * Saves a friend's info only for the current meeting and only when the given user id matches
     * the friend's id.
     */
    protected void syncFriendInfo(long meetingId, long userId, Friend friend) {
        if (this.meetingId == meetingId && !TextUtils.isEmpty(friend.getUserId()) && friend != null && userId == Long.parseLong(friend.getUserId())) {
            viewModel.saveMember(meetingId, userId, friend.getRemarkOrNickName(), friend.getTargetImage());
        }
    }

    protected void syncMemberInfo(long meetingId, long userId, String name, String image) {
        if (this.meetingId == meetingId) {
            viewModel.saveMember(meetingId, userId, name, image);
        }
    }

    /**
     * Confirm ends the call through releaseCall; cancel leaves it ringing.
     */
    protected void showLeaveDialog() {
        dialog = DialogHelper.showDialog(this, 0,
                StringUtils2.getString(R.string.av_call_leave_out_title),
                StringUtils2.getString(R.string.av_call_leave_out_content_no_accept),
                StringUtils2.getString(R.string.common_ctrl_ok),
                StringUtils2.getString(R.string.common_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        releaseCall();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Cancels every friend's answer countdown so no timer outlives the activity.
     */
    protected void cancelFriendTimers() {
        if (friends == null) {
            return;
        }
        for (Friend friend : friends) {
            friend.cancelTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (meetingId != 0 && !minimizing && !ended && !stopGuard) {
            showFloatWindow();
        }
        minimizing = false;
    }

    /**
     * Releases the camera but keeps the helper, so it can be reopened on return; onDestroy also
     * drops the reference.
     */
    protected void releaseCamera() {
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * After 10 ms, rebinds every tile's surface and repeats the full-screen layout for the tile
     * that was full, so it is restored after another screen covered this one.
     */
    protected void refreshViewsDelayed() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (memberViews != null) {
                    for (int i = 0; i < memberViews.size(); i++) {
                        AvCarmeraGLSurfaceView view = memberViews.get(i);
                        bindSurfaceView(view, view.getMemberId());
                        if (view.isFull()) {
                            viewModel.layoutFullScreen(view, memberViews);
                        }
                    }
                }
            }
        }, 10);
    }

    /**
     * Counts consecutive packet-loss reports with count 3.
     */
    private int lostPacketCount = 0;//丢包状态数

    @Override
    protected void onNetworkStatus(TimeCount o) {
        TimeCount timeCount = o;
        int count = timeCount.count;
        if (count == 3) {
            lostPacketCount = lostPacketCount + 1;
            LogUtils.logFormattedWithTag("lostStateTag",lostPacketCount+"------丢包状态-----"+count);
        } else {
            if(lostPacketCount>0)
                lostPacketCount = 0;
        }
        if (lostPacketCount > 5) {
            lostPacketCount = 0;
            showPoorNetworkTip(timeCount.time);
        }
    }
    /**
     * The id is matched against friends' user ids; the toast shows only when a matching friend has
     * a name.
     */
    protected void showPoorNetworkTip(long id) {
        String str = "";
        if (friends != null && friends.size() > 0) {
            for (Friend friend : friends) {
                if (!TextUtils.isEmpty(friend.getUserId()) && friend.getUserId().equalsIgnoreCase("" + id)) {
                    str = friend.getRemarkOrNickName();
                }
            }
        }
        if (!TextUtils.isEmpty(str)) {
            ToastUtils.showToast(this, str + StringUtils2.getString(R.string.av_other_someone_net_work_is_poor));
        }
    }

    /**
     * Once the offline dialog has appeared, this stays true, so later drops in this activity skip
     * the dialog and the timer.
     */
    boolean networkDialogShown = false;

    /**
     * Latest state from onNetworkStateChanged, read when the 30 s timer fires.
     */
    boolean networkOk = true;

    /**
     * Going offline shows the dialog and starts a 30 s timer with a 1 s tick, at most once. The
     * call is released only if the connection is still down when the timer fires. Coming back
     * online dismisses the dialog and cancels the timer.
     */
    protected void onNetworkStateChanged(Boolean aBoolean) {//网络变化
        if (networkDialog == null) {
            networkDialog = new AvNetWorkDialog(this);
        }
        networkOk = aBoolean;
        if (!aBoolean) {
            if (networkDialog.isShowing()) {
            } else {
                if(!networkDialogShown){
                    // Rechecks isShowing under the lock, so two offline events arriving together
                    // show the dialog only once.
                    synchronized(AvSendGroupVideoActivity.this){
                        if(networkDialog.isShowing())
                            return ;
                        networkDialog.show();
                    }
                    viewModel.setCallTimer(new AvCountDownTimer( 30000,
                            1000, Long.parseLong(UserCookies.getUserInfo().getUserId()), meetingId));
                    viewModel.setCallTimerListener(new AvCountDownTimer.TimeListener() {
                        @Override
                        public void onTimerFinished(long millisUntilFinished, long memberId) {
                            AppState.log("showNetWorkStates",networkOk+"-----NetWorkStates-1-------"+memberId);
                            if(!networkOk){
                                AppState.log("showNetWorkStates",networkOk+"-----NetWorkStates-2-------"+memberId);
                                releaseCall();
                            }
                        }
                    });
                    viewModel.startCallTimer();
                    networkDialogShown = true;
                }
            }
        } else {
            if (networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            if(viewModel!=null){
                viewModel.cancelCallTimer();
            }
        }
    }







    @Override
    public void finish() {
        if (accepted) {
            RouteNavigator.toMainIndex(true);
        }
        super.finish();
    }

    @Override
    public void onMeetingStateChanged(boolean acceptCall) {

        super.onMeetingStateChanged(acceptCall);
        onHangUp2();
    }


    @Override
    protected void onAvEnd(AvEndChat chat) {
        super.onAvEnd(chat);
        if (chat.meetingMsgId.equalsIgnoreCase(msgId)){
            viewModel.addMeetingData(13,msgId,""+chat.userId, "receive161");
            if(!TextUtils.isEmpty(chat.userId)){
                endedMemberIds.add(chat.userId);
                onMemberLeft(Long.parseLong(chat.userId),meetingId,3L);
                if(meetingId!=0){
                    ClientSessMgr.DeleteMeetingMember(meetingId,Long.parseLong(chat.userId));
                }
            }
        }
    }


    @Override
    public void onMeetingClosed(long meetingId) {
    }

    @Override
    public void onMemberStatusChanged(long meetingId, long userId, long status) {
    }

    @Override
    public void onMemberJoined(MeetingMemberBaseItem item) {
    }



    @Override
    public void onCallEnded(long meetingId) {
    }

    @Override
    public void onVideoTypeSwitched() {
    }

    /**
     * Holds the activity through a WeakReference, so delayed messages don't keep a destroyed
     * activity alive. A message with arg1 = 1 finishes the activity if it still exists.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<AvSendGroupVideoActivity> activityRef;

        public ActivityHandler(AvSendGroupVideoActivity activity) {
            this.activityRef = new WeakReference<AvSendGroupVideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AvSendGroupVideoActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.arg1 == 1) {
                    activity.finish();
                }
            }
        }
    }
}
