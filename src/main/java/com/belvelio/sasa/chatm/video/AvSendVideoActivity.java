/*
 * Runs the caller's side of an outgoing video call that can grow into a group call. onCreate reads
 * the intent extras, builds the one-to-one layout and starts a 60-second no-answer timer. Once
 * login is confirmed, it asks ClientSessMgr to create a room. Meeting events then arrive through
 * handleMessage2 and the listener callbacks, which record the meeting id, add or drop members,
 * re-point video surfaces and end the call. Shared fields such as meetingId (0 while no meeting is
 * joined), isAccepted, friends and memberViews steer every branch, and a null mainView marks the
 * switch to the group tile layout. End paths run endCallSession, then showEndState, whose delayed
 * handler message finishes the activity.
 */
package com.belvelio.sasa.chatm.video;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chatm.AvBaseActivity;
import com.belvelio.sasa.chatm.AvMemberActivity;
import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.chatm.bean.TimeCount;
import com.belvelio.sasa.chatm.service.AVSuperVedioFloatService;
import com.belvelio.sasa.chatm.service.AVVoiceFloatWdService;
import com.belvelio.sasa.chatm.service.MessageHandler;
import com.belvelio.sasa.chatm.utils.DeviceUtils;
import com.belvelio.sasa.chatm.utils.NetworkMonitor;
import com.belvelio.sasa.chatm.utils.NotificationHelper;
import com.belvelio.sasa.chatm.utils.ToastUtils;
import com.belvelio.sasa.chatm.view.AVControlLayout;
import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.chatm.view.AvNetWorkDialog;
import com.belvelio.sasa.common.IUserLoginSCMService;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.AvEndChat;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.VoiceChatB;
import com.belvelio.sasa.common.cache.TrayCache;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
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
import com.belvelio.sasa.common.util.TimeUtil2;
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
 * Implements the meeting, float-service, control-bar and countdown callbacks, so the conference
 * layer and both float services all drive the same call state held in this activity's fields.
 */
public class AvSendVideoActivity extends AvBaseActivity<GroupVideoCalledViewModel> implements View.OnClickListener, AVSuperVedioFloatService.MeetingEventListener, AVVoiceFloatWdService.CallListener, MessageHandler, AVControlLayout.ControlCallback, AvCountDownTimer.TimeListener {

    /**
     * Created in initViews with a 60-second budget. It is cancelled when a member joins, and also
     * whenever the activity stops.
     */
    private CountDownTimer missedCallTimer;
    /**
     * Holder of mainView's surface, captured in surfaceCreated. refreshMemberSurfaces re-points
     * the callee's video at it while the layout is still one-to-one.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Read from the intent with a default of 1 and passed into the chat, the notification and the
     * first Friend.
     */
    int targetType;
    /**
     * The callee's id. It is parsed with Long.parseLong in many places, so it must be a numeric
     * string.
     */
    String targetId;
    String targetName;
    String targetImage;
    boolean isPrivate;
    IChat chat = null;
    //会议id
    long meetingId = 0;
    /**
     * Built once by startVideoFloat and reused; unbindFloatServices and onDestroy reset it to null
     * so the next float gets fresh extras.
     */
    Intent videoFloatIntent = null;
    /**
     * Posts the delayed UI work and receives the finish message that showEndState sends.
     */
    ActivityHandler handler = null;
    /**
     * 联系人 和群组邀请
     */
    List<Friend> friends = new ArrayList<>();
    /**
     * Tiles of the group layout. Because this is a CopyOnWriteArrayList, removeMemberView can
     * remove a tile while a for-each loop walks the list's snapshot.
     */
    protected CopyOnWriteArrayList<AvCarmeraGLSurfaceView> memberViews = new CopyOnWriteArrayList<>();
    Intent pendingIntent = null;
    //会议成员id
    private List<String> memberIds = new ArrayList<>();
    /**
     * Set to the current time in milliseconds, as a string, right before the room is created.
     */
    private String roomId = "";
    //音视频类型
    private long meetingType = 5L;
    /**
     * Time text passed to startCall, and refreshed when the meeting id arrives.
     */
    private String generatedId = "";
    //成员加入时间
    private long joinTime = 0L;
    //是否已接听
    private boolean isAccepted = false;
    /**
     * Group id from the intent; it is forwarded unchanged to the member picker.
     */
    private String groupId = "";
    /**
     * Built once by startVoiceFloat; its extras describe the local user, not the callee.
     */
    Intent voiceFloatIntent = null;
    //退出对话
    Dialog leaveDialog = null;
    /**
     * Set when the user minimises the call or opens the member picker, so the following onStop
     * doesn't open a float window a second time. onStop clears it at the end.
     */
    private boolean isMinimizing = false;
    /**
     * Set when the call is rejected, hung up or left with no members. It blocks the float in
     * onStop and is passed to adjustTimeOffset when the duration is saved.
     */
    private boolean isCallEnded = false;
    private String loginFlag = "";
    /**
     * Set by the no-answer timer so that onStop won't float a call that has already ended.
     */
    private boolean isTimedOut = false;
    /**
     * Another onStop guard: while true, stopping the activity opens no float window.
     */
    boolean isSkipStop = false;
    /**
     * Chat message returned by startCall when msgId is present. Its state is updated on no answer,
     * cancel, reject and end, and it takes the meeting id once the room is joined. Where it is
     * null, sendEmptyRefresh is called instead.
     */
    MyMessage pendingMessage = null;
    /**
     * Message id from the intent. It must be numeric when present, because readIntentExtras and
     * onCreate parse it.
     */
    String msgId = "";
    /**
     * Id of the ongoing-call notification. readIntentExtras derives it, and onDestroy cancels it.
     */
    private int callNotifyId = 0;
    /**
     * Stays null until the voice float service connects. The delayed runnables in startVoiceFloat
     * and unbindFloatServices check it before use.
     */
    AVVoiceFloatWdService.LocalBinder voiceFloatBinder = null;

    /**
     * bindService is asynchronous, so voiceFloatBinder is only set here. This activity registers
     * itself as the service's listener, which lets a hang-up in the float reach onHangUp.
     */
    ServiceConnection voiceFloatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceFloatBinder = (AVVoiceFloatWdService.LocalBinder) service;
            if (voiceFloatBinder != null) {
                voiceFloatBinder.getService().setListener(AvSendVideoActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    AVSuperVedioFloatService.LocalBinder videoFloatBinder = null;
    /**
     * Same pattern for the video float service. videoFloatBinder is assigned here, and the
     * activity becomes the service's meeting-event listener.
     */
    ServiceConnection videoFloatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            videoFloatBinder = (AVSuperVedioFloatService.LocalBinder) service;
            if (videoFloatBinder != null) {
                videoFloatBinder.getService().setListener(AvSendVideoActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * True while the invite flow runs. It keeps both float starters from moving the task to the
     * back, because the member picker is opened right after; onActivityResult clears it.
     */
    boolean isOverlayRequested = false;
    /**
     * Size of friends just before the latest addFriends call. refreshMemberView derives the first
     * tile it re-points from this value.
     */
    int friendCount = 0;
    RelativeLayout callRl;
    ImageView minimizeImg;
    protected ImageView addImg;
    FrameLayout mainFrame;
    FrameLayout otherFrame;
    /**
     * The callee as a Friend. The first addFriends call turns it into tile 0 and then sets it to
     * null, so that conversion happens once.
     */
    Friend firstFriend;
    protected View rightStatusView;
    protected ImageView headImg;
    protected View bottomView;
    protected NetworkMonitor networkMonitor;
    AvNetWorkDialog networkDialog;
    /**
     * Once the offline dialog has been shown, this stays true, so later offline events return
     * early.
     */
    boolean isNetDialogShown = false;
    /**
     * Latest connectivity value. The 30-second offline timer reads it before it hangs up.
     */
    boolean isNetConnected = true;
    /**
     * Counts consecutive poor-network reports in onNetworkStatus.
     */
    private int poorNetCount = 0;
    protected RelativeLayout mainRelativeLayout;
    View callStateView;
    protected AvCarmeraGLSurfaceView mainView;
    protected AvCarmeraGLSurfaceView selfView;
    protected TextView nameText;
    protected TextView callStatusText;
    protected Chronometer timeChronometer;
    AVControlLayout controlLayout;
    ImageView stateHeadImg;
    LinearLayout stateChangeLayout;
    TextView stateNameText;
    TextView statusText;
    /**
     * The application-wide handler. onCreate registers this activity as its listener, and
     * onDestroy clears it.
     */
    Handler uiHandler;
    /**
     * Drives the local camera preview on selfView. It is null until initSelfView runs, and again
     * after onDestroy.
     */
    CameraHelper cameraHelper;

    /**
     * Wires the control-bar countdown and the LiveBus events that can end the call, report remote
     * network status or record login progress. It runs after readIntentExtras, so msgId is set by
     * the time it is handed to the view model at the end.
     */
    protected void observeLiveData() {
        viewModel.getCountdownLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer visibility) {
                // A countdown value of 0 hides the control bar; any other value shows it again.
                if (visibility == 0) {
                    controlLayout.setVisibility(View.GONE);
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // A logout pushed from elsewhere ends the call through the normal hang-up path.
        LiveBus.get().with(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).subscribe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean connect) {
                if (connect) {
                    onHangUp2();
                }
            }
        });
        // Remote network quality reports are counted in onNetworkStatus.
        LiveBus.get().with(LiveBusKey.AV_MEMBER_PAGE_NOT_NET_STATUS_DATA, TimeCount.class).subscribe(this, new Observer<TimeCount>() {
            @Override
            public void onChanged(@Nullable TimeCount connect) {
                if (connect != null) {
                    onNetworkStatus(connect);
                }
            }
        });
        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_ADD_MEMEBER_AFTER_INVITE_BEFOR_RESULT, Long.class).subscribe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long value) {
                AbsViewModel model = viewModel;
            }
        });
        // Records a "CSMLogin" step for this call's message id once the login operation reports
        // back.
        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_LOGIN_OPERATE_BEFOR_RESULT, Boolean.class).subscribe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean value) {
                if (viewModel == null) {
                    return;
                }
                if (viewModel != null) {
                    viewModel.addMeetingData(1, msgId, targetId, "CSMLogin");
                }
            }
        });
        if (viewModel != null) {
            viewModel.setMsgId(msgId);
        }
    }

    /**
     * Builds the call screen and starts the outgoing call. The order matters: readIntentExtras
     * must fill targetId, targetName and loginFlag before initViews uses them, and initViews must
     * create the control layout before the delayed runnable shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setContentView(R.layout.av_super_video_layout);
        viewModel.measureScreen(this);
        readIntentExtras();
        initViews();
        // Holds a non-zero placeholder until handleMessage2 receives the real meeting id;
        // endCallSession and onDestroy set it back to 0.
        AppState.currentMeetingId = 1L;
        AppState.currentMsgId = msgId;

        // Registers this activity on the application handler only when that handler is a
        // MainHandler; onDestroy casts without checking.
        uiHandler = BaseApplication.c();
        if (uiHandler instanceof MainHandler) {
            ((MainHandler) uiHandler).setHandleLister(this);
        }
        handler = new ActivityHandler(this);
        if (viewModel != null) {
            viewModel.createAcceptView(this);
        }
        // The resource alarm starts only when the cached "isInnerPage" flag is set.
        // releaseSessionServices, onMemberJoined and onDestroy stop it.
        if (TrayCache.getBoolean(this, "isInnerPage")) {
            AlarmUtil.startResourceAlarm(this);
        }
        observeLiveData();
        // The button row stays hidden by initControlLayout and only appears 1.5 seconds after
        // creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                controlLayout.getAv_controll_ll().setVisibility(View.VISIBLE);
            }
        }, 1500);
        bindCallService();
        viewModel.registerNetworkReceiver(this);
        // Long.parseLong throws here when targetId is null or non-numeric, so the intent must
        // carry a numeric targetId.
        setConferenceId(Long.parseLong(targetId));
        generatedId = TimeUtil2.getCurrentTimeText();
        // The chat message is created only with a msgId, which is divided by 100. For example,
        // msgId "123456789" gives 1234567. Without a msgId, pendingMessage stays null.
        if (!TextUtils.isEmpty(msgId)) {
            pendingMessage = viewModel.startCall(generatedId, Long.parseLong(msgId) / 100, targetId, targetName, targetImage, meetingType, roomId, this);
        }
        viewModel.resetSpeaker(speakerContext, handler, false);
        viewModel.notifyLoginService();
    }

    /**
     * Copies the call parameters from the intent, builds the chat and first Friend, seeds
     * memberIds and posts the ongoing-call notification. Optional extras keep their field defaults
     * when they are missing.
     */
    protected void readIntentExtras() {
        if (getIntent().hasExtra("groupID")) {
            groupId = getIntent().getStringExtra("groupID");
        }
        if (getIntent().hasExtra("isLogin")) {
            loginFlag = getIntent().getStringExtra("isLogin");
        }
        if (getIntent().hasExtra("msgId")) {
            msgId = getIntent().getStringExtra("msgId");
        }
        targetType = getIntent().getIntExtra("targetType", 1);
        targetId = getIntent().getStringExtra("targetId");
        targetName = getIntent().getStringExtra("targetName");
        targetImage = getIntent().getStringExtra("targetImage");
        isPrivate = getIntent().getBooleanExtra("isPrivate", false);
        chat = new VoiceChatB(targetType, targetId, targetName, targetImage, isPrivate);
        viewModel.setCurrentChat(chat);
        initFriend();
        // memberIds starts with the callee and the local user, and openMemberPicker passes it as
        // the exclusion list so neither can be picked.
        memberIds.add(targetId);
        memberIds.add(UserCookies.getUserInfo().getUserId());
        // The notification id is the message id divided by 10000 and cast to int. For example,
        // msgId "1234567890123" gives 123456789. Without a msgId, the current time in milliseconds
        // is used the same way.
        if (!TextUtils.isEmpty(msgId)) {
            callNotifyId = (int) (Long.parseLong(msgId) / 10000);
        } else {
            callNotifyId = (int) (System.currentTimeMillis() / 10000);
        }
        // Posted with meetingId still 0, because no room exists yet at this point.
        NotificationHelper.showNotification(targetName, "Tap to continue as voice/video call in progress", callNotifyId, meetingId, Long.parseLong(UserCookies.getUserInfo().getUserId()), meetingType, targetName, targetType, "" + targetId, UserCookies.getUserInfo().getImage(), true, "", msgId, "/group/single/video/call");
        if (viewModel != null) {
            // Records step 0 ("Send150") for the callee, the same marker addFriends records for
            // each invited friend.
            viewModel.addMeetingData(0, msgId, targetId, "Send150");
        }
    }

    /**
     * Wraps the callee in a Friend so that addFriends can later turn it into the first group tile.
     */
    protected void initFriend() {
        firstFriend = new Friend();
        firstFriend.setUserId(targetId);
        firstFriend.setType(targetType);
        firstFriend.setNickname(targetName);
        firstFriend.setImage(targetImage);
    }

    /**
     * Builds the one-to-one layout: a full-screen mainView for the callee, the ringing status, the
     * control bar and the minimise and add buttons. It also starts room creation or waits for
     * login, starts the no-answer timer and hooks the main surface. The self preview is added
     * later, in onMemberJoined.
     */
    protected void initViews() {
        mainRelativeLayout = (RelativeLayout) findViewById(R.id.avCallMainRL);
        mainFrame = (FrameLayout) findViewById(R.id.mainFrameLayout);
        otherFrame = (FrameLayout) findViewById(R.id.otherFrameLayout);
        rightStatusView = findViewById(R.id.rightAvStatusLL);
        rightStatusView.setVisibility(View.VISIBLE);
        timeChronometer = (Chronometer) findViewById(R.id.avvideoTvTime);
        // The call clock stays invisible until someone answers; startCallTimer shows it.
        timeChronometer.setVisibility(View.INVISIBLE);
        mainView = viewModel.createSurfaceView(this);
        mainView.setTag("other");
        mainView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mainView.setFull(true);
        // Shows the voice-call background behind the callee's tile while no video is drawn.
        if (!TextUtils.isEmpty(targetId)) {
            mainView.showVoiceCallBg();
        }
        mainFrame.addView(mainView);
        nameText = (TextView) findViewById(R.id.avNameTv);
        nameText.setText(targetName);
        callStatusText = (TextView) findViewById(R.id.callStatusTv);
        callStatusText.setText(StringUtils2.getString(R.string.av_ringing));
        callStatusText.setVisibility(View.VISIBLE);
        headImg = (ImageView) findViewById(R.id.avVideoImagHead);
        initControlLayout();
        minimizeImg = (ImageView) findViewById(R.id.mMutilImgMinimize);
        minimizeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking minimising first stops onStop from opening a second float when the task
                // moves to the back.
                isMinimizing = true;
                minimizeCall();
            }
        });
        addImg = (ImageView) findViewById(R.id.mAddImg);
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a phone call is on hold, inviting is refused with a toast.
                if (controlLayout != null && controlLayout.isCallComing()) {
                    ToastUtils.showToast(AvSendVideoActivity.this, StringUtils2.getString(R.string.av_phone_is_on_hold));
                    return;
                }
                isMinimizing = true;
                inviteMembers();
            }
        });
        // The monitor's key listeners are empty; onResume and onPause only start and stop it.
        networkMonitor = new NetworkMonitor(this);
        networkMonitor.setListener(new NetworkMonitor.NetworkMonitorListener() {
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
        // Network changes are acted on only after the call is accepted and meetingId is above 1.
        // Before that, no offline dialog or hang-up timer is started.
        LiveBus.get().with(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT, Boolean.class).subscribe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable final Boolean connect) {
                if (isAccepted && meetingId > 1) {
                    onNetworkStateChanged(connect);
                }
            }
        });
        // When the intent carries a login flag and the AV login is already done, the room is
        // created at once. Otherwise creation waits for the login success event.
        if (!TextUtils.isEmpty(loginFlag) && AppState.isAvLogin) {
            roomId = System.currentTimeMillis() + "";
            ClientSessMgr.CreateRoomMetting(roomId + "", meetingType, 0, Long.parseLong(UserCookies.getUserInfo().getUserId()));
        } else {
            LiveBus.get().with(LiveBusKey.CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT, Short.class).subscribe(this, new Observer<Short>() {
                @Override
                public void onChanged(@Nullable final Short result) {
                    // Only a login result of 0 creates the room and records the "OnMemberLogin"
                    // step. Other results leave the call ringing until the no-answer timer fires.
                    if (result == 0) {
                        roomId = System.currentTimeMillis() + "";
                        ClientSessMgr.CreateRoomMetting(roomId + "", meetingType, 0, Long.parseLong(UserCookies.getUserInfo().getUserId()));
                        if (viewModel != null) {
                            viewModel.addMeetingData(2, msgId, targetId, "OnMemberLogin");
                        }
                    }
                }
            });
        }
        // Gives the callee 60 seconds, with no work on each tick. Cancelling it in onMemberJoined
        // or onStop prevents the missed-call path.
        missedCallTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // On timeout the call is recorded, flagged as timed out and marked missed (state
                // 3) on the message. The activity then leaves the meeting, logs out the session
                // services and shows the no-answer end state. meetingId is not reset here.
                viewModel.postMeetingDataCollect(meetingId, UserCookies.getUserInfo().getUserId(), meetingType);
                isTimedOut = true;
                viewModel.postMeetingTypeOnly("3", "1", viewModel.getMeetingId());
                if (pendingMessage != null) {
                    AppState.printLog("AvSendVideo", "--===--onFinish------------3");
                    viewModel.updateMessageState(3, StringUtils2.getString(R.string.av_call_status_misscall), pendingMessage, AvSendVideoActivity.this);
                } else {
                    viewModel.sendEmptyRefresh(AvSendVideoActivity.this);
                }
                leaveAndExitMeeting();
                releaseSessionServices();
                showEndState(StringUtils2.getString(R.string.av_call_no_answere_voice));
            }
        }.start();
        // The created holder is kept in surfaceHolder so that refreshMemberSurfaces can reattach
        // the callee's video after returning from a float.
        mainView.getSurfaceview().getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.debug("AvSendVideoActivity", "viewGroup-------surfaceCreated------");
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.debug("AvSendVideoActivity", "viewGroup-------surfaceChanged------");

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.debug("AvSendVideoActivity", "viewGroup-------surfaceDestroyed------");
            }
        });
        mainView.getSurfaceview().getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mainView.setDialogInteface(new AvCarmeraGLSurfaceView.CallDialogListener() {
        });

        // An empty listener makes the root view clickable, so taps on empty areas are consumed
        // there; dispatchTouchEvent still sees them first.
        mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        initStateViews();
        // Loads the callee's avatar into both the ringing header and the end-state panel.
        viewModel.loadAvatars(headImg, stateHeadImg, "" + targetId);
        initPlaceholder();
    }

    private void initPlaceholder() {
    }

    /**
     * Binds the end-state panel that showEndState reveals, and pre-fills it with the callee's
     * name.
     */
    protected void initStateViews() {
        callStateView = findViewById(R.id.avCallStateView);
        stateHeadImg = (ImageView) findViewById(R.id.avImgHeadImg);
        stateChangeLayout = (LinearLayout) findViewById(R.id.avStateChangeLL);
        stateNameText = (TextView) findViewById(R.id.avStateNameTv);
        statusText = (TextView) findViewById(R.id.tvStatus);
        stateNameText.setText(targetName);
    }

    /**
     * Binds the bottom control bar and hides its buttons. onMemberJoined calls it again, which
     * resets the bar before showVoiceCallControls shows the in-call buttons.
     */
    private void initControlLayout() {
        bottomView = findViewById(R.id.bttm);
        controlLayout = (AVControlLayout) bottomView.findViewById(R.id.avControlView);
        controlLayout.setControlOnClick(this);
        callRl = (RelativeLayout) bottomView.findViewById(R.id.avCallRl);
        callRl.setVisibility(View.GONE);
        controlLayout.hideControls();
        controlLayout.getAv_controll_ll().setVisibility(View.GONE);
    }

    /**
     * Adds the local camera preview as a small overlay tile and starts the camera, then wires the
     * tap-to-swap behaviour. It runs from onMemberJoined only while mainView exists, that is, in
     * one-to-one layout.
     */
    protected void initSelfView() {
        selfView = viewModel.createSurfaceView(this);
        selfView.setTag("myself");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (getResources().getDimension(R.dimen.av_v_pop_w)), (int) (getResources().getDimension(R.dimen.av_v_pop_h)));
        layoutParams.setMargins((int) (getResources().getDimension(R.dimen.av_v_call_15)), (int) (getResources().getDimension(R.dimen.av_v_call_180)), 0, 0);
        selfView.setLayoutParams(layoutParams);
        selfView.setMemberId(Long.parseLong(UserCookies.getUserInfo().getUserId()));
        mainFrame.addView(selfView);
        // setZOrderMediaOverlay places this SurfaceView above the full-screen remote surface,
        // which is also a SurfaceView.
        selfView.getSurfaceview().setZOrderMediaOverlay(true);
        initCamera();
        selfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selfView != null && mainView != null) {
                    // Swapping is refused while a phone call is in progress, or when the callee's
                    // broadcast state is 3.
                    if (mainView.isCallComing()) {
                        ToastUtils.showToast(AvSendVideoActivity.this, R.string.av_phone_is_online);
                        return;
                    }
                    if (mainView.getuBrocastState() == 3) {
                        ToastUtils.showToast(AvSendVideoActivity.this, R.string.av_phone_is_online);
                        return;
                    } else {
                        // setSwitch(true) here is paired with setSwitch(false) in refreshSurfaces
                        // after the views have moved.
                        if (cameraHelper != null) {
                            cameraHelper.setSwitch(true);
                        }
                        // Swaps in whichever direction makes the tapped preview the full-screen
                        // one. When both are already full, nothing is swapped, but the surfaces
                        // are still refreshed.
                        if (!selfView.isFull()) {
                            viewModel.swapViews(mainView, selfView, AvSendVideoActivity.this, mainFrame);
                        } else {
                            if (!mainView.isFull()) {
                                viewModel.swapViews(selfView, mainView, AvSendVideoActivity.this, mainFrame);
                            }
                        }
                        refreshSurfaces();
                    }
                }
            }
        });
        mainView.getSurfaceview().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only on devices whose brand is "samsung" does tapping the remote surface move it
                // back to full screen.
                if (!TextUtils.isEmpty(DeviceUtils.getBrand()) && DeviceUtils.getBrand().equalsIgnoreCase("samsung")) {
                    if (!mainView.isFull()) {
                        viewModel.swapViews(selfView, mainView, AvSendVideoActivity.this, mainFrame);
                    }
                    refreshSurfaces();
                }
            }
        });
        viewModel.onSurfaceViewAttached(selfView, this);
    }

    /**
     * Re-attaches the camera callback to the self surface and the callee's video to mainView after
     * a swap. The 1 ms post defers this until the layout change queued by swapViews has run.
     */
    protected void refreshSurfaces() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selfView.getSurfaceview().getHolder().addCallback(cameraHelper);
                ConferenceMgr.MeetingSetSurface(mainView.getSurfaceview().getHolder().getSurface(), Long.parseLong(targetId));
                mainFrame.bringChildToFront(bottomView);
                if (cameraHelper != null) {
                    cameraHelper.setSwitch(false);
                    cameraHelper.SwitchCameraFront(0);
                }
            }
        }, 1L);
    }

    /**
     * The helper becomes the self surface's holder callback, so the camera follows that surface's
     * lifecycle.
     */
    protected void initCamera() {
        cameraHelper = new CameraHelper();
        selfView.getSurfaceview().getHolder().addCallback(cameraHelper);
    }

    /**
     * Does nothing until the camera exists, that is, until initSelfView has run.
     */
    protected void ensurePreviewOrientation() {
        if (cameraHelper == null) {
            return;
        }
        rotatePreview();
    }

    /**
     * Applies a member's broadcast state to each connected tile with that id and, for the callee,
     * to mainView. State 3 is stored but not passed to updateCallState here. Afterwards the
     * member's video is re-pointed through refreshMemberView.
     */
    @Override
    public void onBroadcastStateChanged(long confID, long uMemberid, long state) {
        if (memberViews != null) {
            for (int i = 0; i < memberViews.size(); i++) {
                AvCarmeraGLSurfaceView carmeraGLSurfaceView = memberViews.get(i);
                if (carmeraGLSurfaceView.getMemberId() == uMemberid && carmeraGLSurfaceView.isConnect()) {
                    carmeraGLSurfaceView.setuBrocastState(state);
                }
            }
        }
        if (uMemberid == Long.parseLong(targetId)) {
            if (mainView != null) {
                mainView.setuBrocastState(state);
                if (state != 3) {
                    updateCallState(state, controlLayout);
                }
            }
        }
        refreshMemberView(confID, uMemberid);
    }

    /**
     * Re-points remote video for the current meeting only. The callee goes to mainView; other
     * members go to the tiles, starting at index friendCount - 1 when friendCount is above 1, else
     * at friendCount. For example, friendCount 3 starts at tile 2, and 0 starts at tile 0.
     */
    public void refreshMemberView(long confID, long uMemberid) {
        if (confID == this.meetingId) {
            if (uMemberid == Long.parseLong(targetId)) {
                // mainView is null in group layout, so the callee's surface is then left to the
                // tiles.
                if (mainView != null) {
                    ConferenceMgr.MeetingSetSurface(mainView.getSurfaceview().getHolder().getSurface(), uMemberid);
                }
            } else {
                if (memberViews != null) {
                    int minIndex = friendCount > 1 ? (friendCount - 1) : friendCount;
                    for (int i = minIndex; i < memberViews.size(); i++) {
                        final AvCarmeraGLSurfaceView view = memberViews.get(i);
                        setViewSurface(view, view.getMemberId());
                    }
                }
            }
        }
    }

    /**
     * Skips id 0 and tiles whose surface holder isn't ready yet.
     */
    protected void setViewSurface(AvCarmeraGLSurfaceView view, long mUserId) {
        if (mUserId != 0) {
            if (view.getSurfaceHolder() != null) {
                ConferenceMgr.MeetingSetSurface(view.getSurfaceHolder().getSurface(), mUserId);
            }
        }
    }

    /**
     * Fixes the preview orientation half a second later, and only while the camera is previewing.
     */
    public void rotatePreview() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null && cameraHelper.getBIfPreview()) {
                    if (cameraHelper.getmCamera() != null) {
                        cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                    }
                }
            }
        }, 500);
    }

    /**
     * Error code 0 shows the refused text, 1 the no-answer text and 2 the busy text, each after
     * ending the session. Any other code is ignored and leaves the call running.
     */
    @Override
    public void onError(long meetingId, long ulError) {
        if (ulError == 0) {
            endCallSession();
            showEndState(StringUtils2.getString(R.string.av_user_refused_to_answer_voice));
        } else if (ulError == 1) {
            endCallSession();
            showEndState(StringUtils2.getString(R.string.av_call_no_answere_voice));
        } else if (ulError == 2) {
            endCallSession();
            showEndState(StringUtils2.getString(R.string.av_call_is_buy_now));
        }
    }

    /**
     * Ignores a close event when no meeting is joined or when the event is for another meeting.
     */
    @Override
    public void onMeetingClosed(long meetings) {
        if (meetingId == 0) {
            return;
        }
        if (meetingId != meetings) {
            return;
        }
        endCallSession();
        showEndState(StringUtils2.getString(R.string.av_call_end));
    }

    /**
     * Dispatches events from the application handler by msg.what, using the data keys each event
     * carries. Several branches compare against meetingId, so events that arrive before the join
     * event (51) only match a meeting id of 0.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 51: {
                // The join event carries the room's id. A zero id is ignored; otherwise the id is
                // stored and the callee is saved and invited with AddMeetingMember. The id is then
                // copied into AppState, the view model and pendingMessage before the meeting id is
                // saved.
                long mseeId = msg.getData().getLong("ulMeetingID");
                if (mseeId != 0) {
                    meetingId = mseeId;
                    addMemberToMeeting(mseeId, Long.parseLong(targetId), targetName, targetImage);
                    ClientSessMgr.AddMeetingMember(mseeId, Long.parseLong(targetId), 3);
                    ensurePreviewOrientation();
                    AppState.currentMeetingId = mseeId;
                    generatedId = TimeUtil2.getCurrentTimeText();
                    viewModel.setOwnerUserId(mseeId);
                    if (pendingMessage != null && pendingMessage.getMyMessageJson() != null) {
                        pendingMessage.getMyMessageJson().setMeetingId(mseeId);
                        pendingMessage.setMeetingId(mseeId);
                    }
                    viewModel.saveMeetingId(this);
                    viewModel.addMeetingData(3, msgId, targetId, "OnSelfJoinMeetingRoom");
                }
                break;
            }
            case 61: {
                // A member status change is applied to the tiles and friends by onStatusChanged.
                long memeberId = msg.getData().getLong("ulUserID");
                long status = msg.getData().getLong("ucStatus");
                onStatusChanged(memeberId, status);
                break;
            }
            case 81: {
                onMessageReceived(msg);
                break;
            }
            case 91: {
                // A rejection from the callee marks the message as refused (state 1) and ends the
                // call through onError with the event's error code. A rejection from anyone else
                // is handled as a member leaving with status 3.
                long meetingId = msg.getData().getLong("ulMeetingID");
                long errorCode = msg.getData().getLong("ulError");
                long memberId = msg.getData().getLong("ulMemberID");
                isCallEnded = true;
                viewModel.addMeetingData(6, msgId, memberId + "", "OnRejectJoinMeeting");
                if (targetId.equalsIgnoreCase(memberId + "")) {
                    if (pendingMessage != null) {
                        AppState.printLog("AvSendVideo", "--===--AVEmuType.AV_MEMBER_REJECT_INVITE------------1");
                        viewModel.updateMessageState(1, StringUtils2.getString(R.string.av_invite_text_meeting_othe_refuse_info), pendingMessage, this);
                    } else {
                        viewModel.sendEmptyRefresh(this);
                    }
                    onError(meetingId, errorCode);
                } else {
                    onMemberLeft(memberId, meetingId, 3L);
                }
                break;
            }
            case 101: {
                // A member joining is handed to onMemberJoined, which also marks the call as
                // accepted.
                long meetingId = msg.getData().getLong("ulMeetingID");
                long memberId = msg.getData().getLong("ulMemberID");
                onMemberJoined(meetingId, memberId);
                break;
            }
            case 121: {
                viewModel.addMeetingData(11, msgId, targetId, "OnEndMeeting");
                break;
            }
            case 131: {
                long meetingId = msg.getData().getLong("ulMeetingID");
                long memeberId = msg.getData().getLong("ulMemberID");
                // The event's leaveType becomes the status that onMemberLeft uses to choose its
                // toast text.
                long status = msg.getData().getLong("leaveType");
                onMemberLeft(memeberId, meetingId, status);
                break;
            }
            case 151: {
                // Member lists are only processed after acceptance. They skip the local user,
                // which the list also reports, and skip items for other meetings.
                if (!isAccepted) {
                    return;
                }
                MeetingMemberBaseItem meetingMember = (MeetingMemberBaseItem) msg.getData().getSerializable("member");
                //自己加入时也会返回
                if (UserCookies.getUserInfo().getUserId().equalsIgnoreCase(meetingMember.getUlUserID() + "")) {
                    return;
                }
                if (meetingMember.getUlMeetingID() != meetingId) {
                    return;
                }
                addMeetingMember(meetingMember);
                break;
            }
            case 161: {
                // Broadcast state changes go through the same handler that the float service's
                // listener uses.
                long mseeId = msg.getData().getLong("ulMeetingID");
                long memeberId = msg.getData().getLong("uMemberid");
                long brocast = msg.getData().getLong("uBrocastState");
                onBroadcastStateChanged(mseeId, memeberId, brocast);
                break;
            }
            case 171: {
                // This is ignored when it is for another meeting, after mainView has been
                // released, or while inCall is set.
                if (msg.getData().getLong("ulMeetingID") == meetingId && mainView != null && !inCall) {
                    mainView.setuBrocastState(3L);
                    updateCallState(3L, controlLayout);
                }
                break;
            }
            case 211: {
                long memberId = msg.getData().getLong("ulMemberID");
                viewModel.addMeetingData(8, msgId, memberId + "", "OnVideoPlayerCreated");
                break;
            }
            case 11111: {
                // Sets the local user's broadcast flag to 0, the value onCameraToggled uses for
                // camera on and voice on.
                ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), 0);
                setBrocastState(0);
                viewModel.addMeetingData(4, msgId, targetId, "OnFirstBrocastSelect");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Messages for a meeting other than the current one are passed to the view model as incoming
     * invites; messages for this meeting are ignored here.
     */
    @Override
    public void onMessageReceived(Message msg) {
        long toUserID = msg.getData().getLong("ulMeetingID");
        long memberId = msg.getData().getLong("ulUserID");
        long ulOffSet = msg.getData().getLong("mType");
        if (toUserID != this.meetingId) {
            viewModel.handleIncomingInvite(msg);
        }
    }

    /**
     * Treats the joined member as status 2, which onStatusChanged handles as connected. The view
     * model then gets the chance to invite the pending friends.
     */
    public void markMemberAccepted(long meetingId, long memberId) {
        if (this.meetingId == meetingId) {
            onStatusChanged(memberId, 2L);
            viewModel.inviteIfMultiParty(this.meetingId, friends);
        }
    }

    /**
     * The camera state is passed along so that the combined broadcast flag keeps video as it is.
     */
    @Override
    public void onVoiceToggled(boolean isOn, boolean isOpen) {
        viewModel.setBroadcastState(isOn, isOpen, controlLayout.isCameraOn());
        refreshControlLayout();
    }

    /**
     * Combines camera and microphone into one broadcast flag: camera on with voice on gives 0,
     * camera on with voice off gives 1, camera off with voice on gives 2, and camera off with
     * voice off gives 3. Turning the camera on reattaches the self surface first.
     */
    @Override
    public void onCameraToggled(boolean isOn) {
        int bFlag;
        if (isOn) {
            if (!controlLayout.isVoiceOn()) {
                bFlag = 1;
            } else {
                bFlag = 0;
            }
            viewModel.onSurfaceViewAttached(selfView, this);
        } else {
            if (controlLayout.isVoiceOn()) {
                bFlag = 2;
            } else {
                bFlag = 3;
            }
        }
        ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), bFlag);
        setBrocastState(bFlag);
        selfView.setuBrocastStateVideoView(bFlag);
        selfView.postInvalidate();
        refreshControlLayout();
    }

    /**
     * Routes audio to the speaker or away from it, then shows the control bar again and restarts
     * its hide countdown.
     */
    @Override
    public void onSpeakerToggled(boolean isOpen) {
        if (isOpen) {
            viewModel.openSpeaker(speakerContext);
        } else {
            viewModel.closeSpeaker(speakerContext);
        }
        refreshControlLayout();
    }

    /**
     * After switching, the orientation is reapplied at once, but only while previewing with an
     * open camera.
     */
    @Override
    public void onSwitchCamera(boolean isFront) {
        cameraHelper.SwitchCamera();
        if (cameraHelper.getBIfPreview() && cameraHelper.getmCamera() != null) {
            cameraHelper.setCameraDisplayOrientation(AvSendVideoActivity.this, cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
        }
        refreshControlLayout();
    }

    /**
     * Ends the call from the user's or the system's side. An unanswered call marks its message as
     * cancelled (state 2), posts the type update and shows the cancel text. An answered call is
     * ended and shows the same cancel text.
     */
    @Override
    public void onHangUp2() {
        viewModel.setChatListExcluding(friends, targetId);
        isCallEnded = true;
        if (!isAccepted) {
            if (pendingMessage != null) {
                AppState.printLog("AvSendVideo", "--===--onHandUp------------2");
                viewModel.updateMessageState(2, StringUtils2.getString(R.string.av_call_status_misscall), pendingMessage, this);
            } else {
                viewModel.sendEmptyRefresh(this);
            }
            viewModel.postMeetingTypeOnly("3", "1", viewModel.getMeetingId());
            endCallSession();
            showEndState(StringUtils2.getString(R.string.av_cancel_call_state));
        } else {
            endCallSession();
            if (!isAccepted) {
                showEndState(StringUtils2.getString(R.string.av_call_end));
            } else {
                showEndState(StringUtils2.getString(R.string.av_cancel_call_state));
            }
        }
    }

    /**
     * Leaves the media session first, then exits the signalling meeting with the current id;
     * callers must run this before meetingId is reset.
     */
    protected void leaveAndExitMeeting() {
        ConferenceMgr.LeaveMeeting();
        ClientSessMgr.ExitMeeting(meetingId);
    }

    /**
     * Shared tear-down for every end path. Packet statistics are read while the meeting is still
     * joined, and the meeting is left and services logged out only for a non-zero meetingId.
     * Setting meetingId to 0 at the end keeps a second call from leaving again.
     */
    protected void endCallSession() {
        if (meetingId != 0 && !TextUtils.isEmpty(targetId)) {
            long packetLoss = ConferenceMgr.GetAudioLostRateTotal(Long.parseLong(targetId));
            long totalPackAge = ConferenceMgr.GetAudioTotalPacketReceived(Long.parseLong(targetId));
            if (totalPackAge != 0) {
                // The lost count is the loss figure times the total received, divided by 1000. For
                // example, 25 and 4000 give 100. Nothing is recorded when no packets were
                // received.
                int count = (int) (packetLoss * totalPackAge / 1000);
                viewModel.addMeetingDataWithPackets(14, msgId, targetId, "lostPacket And TotalPacket", count, (int) totalPackAge);
                LogUtils.debug("AvLostStat", totalPackAge + "---丢包率---" + count);
            }
        }
        viewModel.postMeetingDataCollect(meetingId, UserCookies.getUserInfo().getUserId(), meetingType);
        if (meetingId != 0) {
            leaveAndExitMeeting();
            releaseSessionServices();
        }
        // The duration is saved only when someone answered, since joinTime is set on acceptance.
        if (isAccepted) {
            saveMeetingEndTime();
        }
        AppState.currentMeetingId = 0;
        SoundPlayer.getInstance().playMessageAlertTone(getApplicationContext());
        meetingId = 0L;
        viewModel.bindCallLogService(this);
    }

    /**
     * Measures the time since joinTime, adjusts it with isCallEnded and formats it. That text is
     * posted as the meeting duration and appended to the message's in-call text (state 4). The
     * call history refreshes once the database update finishes.
     */
    public void saveMeetingEndTime() {
        long duration = TimeUtil2.getTimeSince(joinTime);
        long actualDuration = TimeUtil2.adjustTimeOffset(duration, isCallEnded);
        String recodeDuration = TimeUtil2.formatDuration(actualDuration);
        viewModel.postMeetingDuration(recodeDuration, viewModel.getMeetingId(), "1", new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                BaseApplication.refreshCallHistory();
            }
        });
        if (pendingMessage != null) {
            AppState.printLog("AvSendVideo", "--===--updateMeetingEndTime------------4");
            viewModel.updateMessageState(4, StringUtils2.getString(R.string.av_invite_meeting_during_info) + recodeDuration, pendingMessage, this);
        } else {
            viewModel.sendEmptyRefresh(this);
        }
    }

    /**
     * Minimising always goes through the overlay permission check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void minimizeCall() {
        checkOverlayPermission();
    }

    /**
     * On Android M and later, without overlay permission the settings screen is opened and the
     * float starts only after a later stop or minimise. From KitKat to L, the compat library asks
     * for permission, but the float starts anyway. Older versions float directly.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(AvSendVideoActivity.this)) {
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(false);
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, AppState.overlayRequestCode);
            } else {
                startFloatWindow();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!ezy.assist.compat.SettingsCompat.canDrawOverlays(this)) {
                ToastUtils.showToast(this, R.string.display_pop_up_windows);
                ezy.assist.compat.SettingsCompat.manageDrawOverlays(this);
            }
            startFloatWindow();
        } else {
            startFloatWindow();
        }
    }

    /**
     * 开启浮窗
     */
    protected void startFloatWindow() {
        // A callee broadcast state of 2 or 3 gets the voice float; every other state, or a missing
        // mainView in group layout, also maps as shown here. States 2 and 3 are the values that
        // onCameraToggled sets when the camera is off.
        if (mainView != null) {
            if (mainView.getuBrocastState() != 2 && mainView.getuBrocastState() != 3) {
                startVideoFloat();
            } else {
                startVoiceFloat();
            }
        } else {
            startVoiceFloat();
        }
    }

    /**
     * Hands the call to the voice float service. The camera is released, the task moves to the
     * back unless the invite flow is running, and the service is bound. After one second the float
     * is brought to front if the binder has arrived.
     */
    protected void startVoiceFloat() {
        releaseCamera();
        if (!isOverlayRequested) {
            moveTaskToBack(true);
        }
        // The intent is reused while non-null, so extras such as ulMeetingID and isAccpet keep the
        // values from the first float until unbindFloatServices clears it.
        if (voiceFloatIntent == null) {
            voiceFloatIntent = new Intent(this, AVVoiceFloatWdService.class);
            voiceFloatIntent.putExtra("targetType", 0);
            voiceFloatIntent.putExtra("targetId", UserCookies.getUserInfo().getUserId());
            voiceFloatIntent.putExtra("targetName", UserCookies.getUserInfo().getNickname());
            voiceFloatIntent.putExtra("targetImage", UserCookies.getUserInfo().getImage());
            voiceFloatIntent.putExtra("isPrivate", false);
            voiceFloatIntent.putExtra("ulMeetingID", meetingId);
            voiceFloatIntent.putExtra("isAccpet", isAccepted);
            voiceFloatIntent.putExtra("isVideoOrVoice", "isVideo");
            if (controlLayout != null) {
                voiceFloatIntent.putExtra("isOpenVideo", controlLayout.isCameraOn());
            }
        }
        // Passes the chronometer base so the float can continue the same clock, then stops the
        // on-screen timer.
        if (timeChronometer != null && timeChronometer.getVisibility() == View.VISIBLE) {
            long time = timeChronometer.getBase();
            voiceFloatIntent.putExtra("time", time);
            stopCallTimer();
        }
        bindService(voiceFloatIntent, voiceFloatConnection, BIND_AUTO_CREATE);
        // The one-second delay gives the asynchronous bind time to set voiceFloatBinder. If it
        // hasn't connected by then, nothing is switched.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (voiceFloatBinder != null) {
                    voiceFloatBinder.switchToFront();
                    if (cameraHelper != null) {
                        cameraHelper.setNotRcyle(true);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Hands the call to the video float service in the same way as startVoiceFloat. Its delay is
     * 2.3 seconds before the float is told which camera to use.
     */
    protected void startVideoFloat() {
        releaseCamera();
        if (!isOverlayRequested) {
            moveTaskToBack(true);
        }
        if ((videoFloatIntent == null)) {
            videoFloatIntent = new Intent(AvSendVideoActivity.this, AVSuperVedioFloatService.class);
            videoFloatIntent.putExtra("targetId", targetId);
            videoFloatIntent.putExtra("ulMeetingID", meetingId);
            videoFloatIntent.putExtra("flage", "send");
            videoFloatIntent.putExtra("targetImage", targetImage);
        }
        bindService(videoFloatIntent, videoFloatConnection, BIND_AUTO_CREATE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoFloatBinder != null) {
                    // Camera id 1 is used when the camera helper is already gone.
                    int id = 1;
                    if (cameraHelper != null) {
                        id = cameraHelper.getiCurrentCameraId();
                    }
                    videoFloatBinder.switchCamera(id);
                    if (cameraHelper != null) {
                        cameraHelper.setNotRcyle(true);
                    }
                }
            }
        }, 2300);
    }

    protected void releaseCamera() {
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
        }
    }

    /**
     * Opens the member picker while a voice float keeps the call alive. isOverlayRequested stops
     * the float from moving the task to the back. On M and later without overlay permission, only
     * the permission screen is opened, and the picker has to be started again.
     */
    protected void inviteMembers() {
        isOverlayRequested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(AvSendVideoActivity.this)) {
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(true);
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, AppState.overlayRequestCode);
            } else {
                startVoiceFloat();
                openMemberPicker();
            }
        } else {
            startVoiceFloat();
            openMemberPicker();
        }
    }

    /**
     * Starts the picker for request code 1001, which onActivityResult handles. The extras carry
     * the meeting type, msgId and the current member ids to exclude.
     */
    protected void openMemberPicker() {
        Intent intent = new Intent(AvSendVideoActivity.this, AvMemberActivity.class);
        intent.putExtra("flag", "middle");
        intent.putExtra("type", 4);
        intent.putStringArrayListExtra("ids_include", new ArrayList<String>());
        // The list is put as a Serializable; a later change to memberIds does not affect an Intent
        // that has already been delivered.
        intent.putExtra("ids_exclude", (Serializable) memberIds);
        intent.putExtra("groupID", groupId);
        intent.putExtra("meetingType", meetingType);
        intent.putExtra("msgId", msgId);
        startActivityForResult(intent, 1001);
    }

    /**
     * Any returning result first stops the float services and re-points the tile surfaces. Code
     * 1001 then adds the picked friends. The overlay code only clears the invite flag and shows a
     * toast when permission is still missing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        unbindFloatServices();
        refreshPreviews();
        // The float service binders are stopped again here, even though unbindFloatServices has
        // just run.
        if (requestCode == 1001) {
            isOverlayRequested = false;
            if (videoFloatBinder != null) {
                videoFloatBinder.stopFloat();
            }
            if (voiceFloatBinder != null) {
                voiceFloatBinder.hangUp();
            }
            refreshMemberSurfaces();
            // Returning from the picker without data leaves the call as it was.
            if (data == null) {
                return;
            }
            List<Friend> friends = (List<Friend>) data.getSerializableExtra("friends");
            if (friends != null && friends.size() > 0) {
                addFriends(friends);
            }
        }
        if (requestCode == AppState.overlayRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(AvSendVideoActivity.this)) {
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(true);
                }
                isOverlayRequested = false;
            } else {
                isOverlayRequested = false;
                ToastUtils.showToast(this, R.string.permision_grant_failed);
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(true);
                }
            }
        }
    }

    /**
     * Switches the call to the group layout. The first call converts the callee into tile 0; each
     * picked friend with an id is then invited, given a waiting tile and recorded in memberIds and
     * the view model. Finally mainView is released, which every later mainView == null check reads
     * as group layout.
     */
    protected void addFriends(List<Friend> friends) {
        // Tile positions for the new friends start after the friends already present. For example,
        // with 1 friend present and 2 picked, they go to positions 2 and 3; with none present they
        // go to 1 and 2.
        friendCount = this.friends.size();
        // The callee's tile copies mainView's broadcast state and the current clock base, so it
        // looks the same as the one-to-one view it replaces.
        if (firstFriend != null) {
            AvCarmeraGLSurfaceView memberView = viewModel.createMemberView(AvSendVideoActivity.this, Long.parseLong(firstFriend.getUserId()), firstFriend.getRemarkOrNickName(), timeChronometer.getBase());
            memberView.reset();
            if (mainView != null) {
                memberView.setMemberId(Long.parseLong(firstFriend.getUserId()));
                memberView.setuBrocastState(mainView.getuBrocastState());
            }
            viewModel.layoutMemberView(0, firstFriend, memberView);
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberView.isFull()) {
                        viewModel.layoutThumbnailGroup(memberView, memberViews);
                    } else {
                        viewModel.layoutFullScreen(memberView, memberViews);
                    }
                }
            });
            otherFrame.addView(memberView);
            memberView.hideRecordView();
            memberViews.add(memberView);
            firstFriend = null;
        }
        for (int i = 0; i < friends.size(); i++) {
            final Friend friend = friends.get(i);
            if (!TextUtils.isEmpty(friend.getUserId())) {
                viewModel.addMeetingData(0, msgId, friend.getUserId(), "Send150");
                ClientSessMgr.AddMeetingMember(meetingId, Long.parseLong(friend.getUserId()), 3);
                final AvCarmeraGLSurfaceView memberView = viewModel.createMemberView(AvSendVideoActivity.this, Long.parseLong(friend.getUserId()), friend.getRemarkOrNickName(), 0);
                memberView.setMemberId(Long.parseLong(friend.getUserId()));
                // New invitees start with broadcast state 2 and as not connected; onStatusChanged
                // connects them once their status becomes 2.
                memberView.setuBrocastState(2L);
                memberView.setConnect(false);
                viewModel.layoutMemberView(friendCount + i + 1, friend, memberView);
                memberView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberView.isFull()) {
                            viewModel.layoutThumbnailGroup(memberView, memberViews);
                        } else {
                            viewModel.layoutFullScreen(memberView, memberViews);
                        }
                    }
                });
                otherFrame.addView(memberView);
                memberViews.add(memberView);
                memberIds.add(friend.getUserId());
                viewModel.getMemberIds().add(Long.parseLong(friend.getUserId()));
                addMemberToMeeting(meetingId, Long.parseLong(friend.getUserId()), friend.getRemarkOrNickName(), friend.getImage());
            }
        }
        // Friends are appended only after the loop, so friends.size() inside it still counts the
        // earlier members.
        this.friends.addAll(friends);
        if (this.friends.size() > 0) {
            viewModel.postGroupCallStatus(1l, viewModel.getMeetingId());
            viewModel.postMeetingTypeOnly("1", "1", viewModel.getMeetingId());
            selfView.showSelfTimer(timeChronometer.getBase());
        }
        // The single-call clock is stopped and the right status column hidden, because each tile
        // shows its own timer from here on.
        hideRightStatus();
        releaseLocalView();
        updateAddButton();
        showMinimizeButton(true);
    }

    protected void hideRightStatus() {
        stopCallTimer();
        rightStatusView.setVisibility(View.GONE);
    }

    /**
     * Removes the one-to-one remote view. Its surface is released, it is taken out of the frame
     * and set to null, and the conference layer frees the callee's surface. The self preview loses
     * its swap click, since there is nothing left to swap with.
     */
    protected void releaseLocalView() {
        if (mainView != null) {
            viewModel.layoutPopupViews(mainView, selfView, AvSendVideoActivity.this);
            mainView.getSurfaceview().getHolder().getSurface().release();
            mainFrame.removeView(mainView);
            mainView = null;
        }
        ConferenceMgr.ReleaseMeetingSurface(Long.parseLong(targetId));
        selfView.setOnClickListener(null);
        LogUtils.debug("turnToBottomView", friends.size() + "=-=-=-添加了=-=-");
    }

    /**
     * Applies a member's status to the matching tiles. Status 2 connects the tile, starts its
     * timer and attaches the member's video. Matching friends have their invite timers cancelled,
     * and at status 2 they are saved as meeting members.
     */
    @Override
    public void onStatusChanged(long memberId, long ucStatus) {
        for (AvCarmeraGLSurfaceView memberView : memberViews) {
            if (memberId == memberView.getMemberId()) {
                memberView.setStatus(ucStatus);
                if (ucStatus == 2L) {
                    memberView.hideProgressBar();
                    memberView.requestSurfaceLayout();
                    memberView.startOtherTimer();
                    memberView.hideRecordView();
                    memberView.setConnect(true);
                    ConferenceMgr.MeetingSetSurface(memberView.getSurfaceview().getHolder().getSurface(), memberView.getMemberId());
                }
            }
        }
        // Ids are compared as strings, ignoring case, against the numeric memberId.
        for (Friend friend : friends) {
            if (!TextUtils.isEmpty(friend.getUserId())) {
                if (friend.getUserId().equalsIgnoreCase(memberId + "")) {
                    friend.cancelTimer();
                    if (ucStatus == 2L) {
                        viewModel.saveMember(meetingId, Long.parseLong(friend.getUserId()), friend.getRemarkOrNickName(), friend.getTargetImage());
                        viewModel.getMemberIds().add(Long.parseLong(friend.getUserId()));
                    }
                }
            }
        }
        otherFrame.postInvalidate();
    }

    /**
     * Also closes the offline dialog and stops its countdown when that dialog is still showing.
     */
    protected void startCallTimer() {
        if (timeChronometer != null) {
            timeChronometer.setVisibility(View.VISIBLE);
            timeChronometer.start();
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.stopCountDown();
                networkDialog.dismiss();
            }
        }
    }

    protected void stopCallTimer() {
        if (timeChronometer != null) {
            timeChronometer.stop();
        }
    }

    /**
     * Releases the camera, timers, handler registration, dialog and service bindings, and resets
     * the global call flags. The float services are unbound only when their binder arrived, which
     * is the same condition unbindFloatServices uses.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.unregisterNetworkReceiver(this);
        cancelFriendTimers();
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
            cameraHelper = null;
        }
        if (selfView != null) {
            selfView.clearSelfTimer();
        }
        // This cast assumes the application handler is a MainHandler, which onCreate only checked
        // before registering.
        if (uiHandler != null) {
            ((MainHandler) uiHandler).setHandleLister(null);
        }
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }
        //解绑定
        viewModel.unbindCallLogService(this);
        viewModel.unbindAvMsgService(this);
        if (videoFloatIntent != null && videoFloatBinder != null) {
            unbindService(videoFloatConnection);
            videoFloatIntent = null;
        }
        if (voiceFloatIntent != null && voiceFloatBinder != null) {
            unbindService(voiceFloatConnection);
            voiceFloatIntent = null;
        }
        // Clears the global meeting, message and login markers so that no other screen sees this
        // call as running.
        AppState.currentMeetingId = 0;
        AppState.currentMsgId = "0";
        AppState.isAvRunning = false;
        AppState.isAvLogin = false;
        AlarmUtil.stopAlarm();
        viewModel.saveMeetingId(this);
        NotificationHelper.cancelNotification(callNotifyId);
    }

    /**
     * Coming back from a float stops the float services, then re-points the video surfaces and
     * reapplies the preview orientation.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        unbindFloatServices();
        refreshMemberSurfaces();
        reapplyPreviewOrientation();
    }

    /**
     * Stops and unbinds each float service only if its binder has arrived. Clearing the intent
     * makes the next startVoiceFloat or startVideoFloat build fresh extras.
     */
    protected void unbindFloatServices() {
        if (videoFloatIntent != null && videoFloatConnection != null) {
            if (videoFloatBinder != null) {
                videoFloatBinder.stopFloat();
                unbindService(videoFloatConnection);
                videoFloatIntent = null;
            }
        }
        if (voiceFloatIntent != null && voiceFloatConnection != null) {
            if (voiceFloatBinder != null) {
                voiceFloatBinder.hangUp();
                unbindService(voiceFloatConnection);
                voiceFloatIntent = null;
            }
        }
    }

    /**
     * Before an answer, back asks whether to leave; after the answer, it minimises into a float
     * instead of ending the call.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBackPressed() {
        if (!isAccepted) {
            showLeaveDialog();
        } else {
            minimizeCall();
        }
    }

    /**
     * Removes a departed member from friends and the tiles, shows a toast chosen by status and
     * ends the call when nobody is left. The remaining tiles are re-laid out 100 ms later. Events
     * for another meeting are ignored.
     */
    @Override
    public void onMemberLeft(long memberId, long meetingId, long status) {
        if (this.meetingId != meetingId) {
            return;
        }
        String msg = "";
        if (friends.size() > 0) {
            String str = "";
            // Walking friends backwards keeps the indexes of unvisited entries valid when a match
            // is removed.
            for (int i = friends.size() - 1; i > -1; i--) {
                Friend friend = friends.get(i);
                if (friend.getUserId().equalsIgnoreCase(memberId + "")) {
                    str = friend.getRemarkOrNickName();
                    friend.cancelTimer();
                    friends.remove(i);
                }
                // Runs once for each friend visited; after the first pass the tile is already
                // gone, so the later passes find nothing.
                removeMemberView(memberId, meetingId);
            }
            // Status 1 uses the left-call text, status 3 the rejected text, and any other status
            // the no-response text, each prefixed with the member's name.
            if (status == 1L) {
                msg = str + StringUtils2.getString(R.string.av_call_someone_out_call);
            } else if (status == 3L) {
                msg = str + StringUtils2.getString(R.string.av_call_someone_aject_call);
            } else {
                msg = str + StringUtils2.getString(R.string.av_call_someone_no_respon_str);
            }
            // The call ends only when both the friends list and the tile list are empty.
            if (friends.size() == 0 && memberViews.size() == 0) {
                isCallEnded = true;
                endCallSession();
                showEndState(StringUtils2.getString(R.string.av_call_end));
            }
        } else {
            // Without friends, status 1 shows the call-ended text and any other status shows the
            // offline text.
            if (status == 1L) {
                msg = StringUtils2.getString(R.string.av_call_end);
            } else {
                msg = StringUtils2.getString(R.string.av_call_other_is_off_line);
            }
            removeMemberView(memberId, meetingId);
            // This branch ends the call only when no tile is left.
            if (memberViews != null && memberViews.size() == 0) {
                isCallEnded = true;
                endCallSession();
                showEndState(msg);
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(AvSendVideoActivity.this, msg);
        }
        // Passing a String selects List.remove(Object), so the id entry is removed rather than an
        // element at that index.
        if (memberIds.size() > 0) {
            memberIds.remove(memberId + "");
        }
        updateAddButton();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMemberLayout();
            }
        }, 100L);
    }

    /**
     * The network monitor runs only while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (networkMonitor != null) {
            networkMonitor.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (networkMonitor != null) {
            networkMonitor.stop();
        }
    }

    /**
     * Decides whether leaving the screen should float the call. With a joined meeting, an
     * unanswered call gets the voice float and an answered call is minimised. Without a meeting,
     * only an unanswered call floats. Every case is skipped when minimising, ended, timed out or
     * skipped, and also when a camera helper exists but isNotRcyle is false.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the activity stops, before the float decision below.
        if (cameraHelper != null) {
            cameraHelper.setmCameraSurfaceTexture();
        }
        // Stopping the screen also cancels the 60-second no-answer timer.
        if (missedCallTimer != null) {
            missedCallTimer.cancel();
        }
        if (meetingId != 0) {
            if (cameraHelper != null) {
                if (cameraHelper.isNotRcyle() && !isMinimizing && !isCallEnded && !isTimedOut && !isSkipStop) {
                    if (!isAccepted) {
                        showFloatOnStop();
                    } else {
                        minimizeCall();
                    }
                }
            } else {
                if (!isMinimizing && !isCallEnded && !isTimedOut && !isSkipStop) {
                    if (!isAccepted) {
                        showFloatOnStop();
                    } else {
                        minimizeCall();
                    }
                }
            }
        } else {
            if (cameraHelper != null) {
                if (cameraHelper.isNotRcyle() && !isMinimizing && !isCallEnded && !isTimedOut && !isAccepted && !isSkipStop) {
                    showFloatOnStop();
                }
            } else {
                if (!isMinimizing && !isCallEnded && !isTimedOut && !isAccepted && !isSkipStop) {
                    showFloatOnStop();
                }
            }
        }
        // Reset on every stop, so the minimise guard only covers the stop it was set for.
        isMinimizing = false;
    }

    /**
     * The same overlay check as checkOverlayPermission, but it always chooses the voice float and
     * has no separate KitKat branch.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void showFloatOnStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(AvSendVideoActivity.this)) {
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(false);
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, AppState.overlayRequestCode);
            } else {
                startVoiceFloat();
            }
        } else {
            startVoiceFloat();
        }
    }

    /**
     * Stops the alarm and logs out the login service found through the router. When the router
     * returns no service, only the alarm is stopped.
     */
    protected static void releaseSessionServices() {
        AlarmUtil.stopAlarm();
        IUserLoginSCMService service = RouteNavigator.getRouter().navigation(IUserLoginSCMService.class);
        if (service == null) {
            return;
        }
        service.logout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Re-points remote video 10 ms later. In group layout each tile gets its member's video;
     * otherwise the callee's video goes to the holder saved in surfaceCreated, when one was saved.
     */
    protected void refreshMemberSurfaces() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (friends.size() > 0) {
                    if (memberViews != null) {
                        for (int i = 0; i < memberViews.size(); i++) {
                            final AvCarmeraGLSurfaceView view = memberViews.get(i);
                            setViewSurface(view, view.getMemberId());
                        }
                    }
                } else {
                    if (surfaceHolder != null) {
                        ConferenceMgr.MeetingSetSurface(surfaceHolder.getSurface(), Long.parseLong(targetId));
                    }
                }
            }
        }, 10);
    }

    protected void reapplyPreviewOrientation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null && cameraHelper.getBIfPreview()) {
                    if (cameraHelper.getmCamera() != null) {
                        cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                    }
                }
            }
        }, 500);
    }

    /**
     * Removes every tile with the given id from both the frame and memberViews; meetingId is not
     * used.
     */
    protected void removeMemberView(long memberId, long meetingId) {
        for (AvCarmeraGLSurfaceView memberView : memberViews) {
            if (memberView.getMemberId() == memberId) {
                otherFrame.removeView(memberView);
                memberViews.remove(memberView);
            }
        }
    }

    /**
     * Reassigns positions 0, 1, 2, and so on in list order, closing gaps left by removed tiles.
     */
    protected void refreshMemberLayout() {
        if (memberViews == null) {
            return;
        }
        for (int i = 0; i < memberViews.size(); i++) {
            final AvCarmeraGLSurfaceView view = memberViews.get(i);
            viewModel.layoutMemberView(i, null, view);
        }
        otherFrame.requestLayout();
    }

    @Override
    public void onTimerFinished(long meetingId, long userId) {
        if (this.meetingId != meetingId) {
            return;
        }
    }

    /**
     * Shows the control bar and restarts the countdown that later hides it through the live data
     * observed in observeLiveData.
     */
    protected void refreshControlLayout() {
        controlLayout.setVisibility(View.VISIBLE);
        viewModel.startCountdown();
    }

    /**
     * After acceptance, each finger-up toggles the control bar: a hidden bar is shown with a fresh
     * countdown, and a visible bar is hidden with the countdown cancelled. The event is always
     * dispatched on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isAccepted) {
                    if (controlLayout != null && controlLayout.getVisibility() == View.GONE) {
                        refreshControlLayout();
                    } else {
                        controlLayout.setVisibility(View.GONE);
                        viewModel.cancelCountdown();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Adding is allowed up to 2 friends. For example, with 3 friends the button hides, and with 2
     * it stays visible.
     */
    protected void updateAddButton() {
        if (friends.size() > 2) {
            addImg.setVisibility(View.GONE);
        } else {
            addImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the voice float service when the call is hung up in the float.
     */
    @Override
    public void onHangUp(long convId) {
        endCallSession();
        showEndState(StringUtils2.getString(R.string.av_call_end));
    }

    @Override
    public void onBroadcastChanged(long confID, long uMemberid, long state) {
        onBroadcastStateChanged(confID, uMemberid, state);
    }

    @Override
    public void onCallEnded(long meetingId) {
    }

    @Override
    public void onMemberRemoved(long meetingId, long memberId) {
    }

    /**
     * Switches the screen to the in-call state when a member joins. In one-to-one layout the self
     * preview and control bar are built. The no-answer timer is cancelled, and the member is
     * marked as connected. The first acceptance alone starts the clock, stops the alarm and posts
     * the call status.
     */
    public void onMemberJoined(long meetingId, long memberId) {
        headImg.setVisibility(View.GONE);
        callStatusText.setVisibility(View.GONE);
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }
        if (mainView != null) {
            addImg.setVisibility(View.VISIBLE);
            initSelfView();
            initControlLayout();
        }
        rotatePreview();
        if (missedCallTimer != null) {
            missedCallTimer.cancel();
        }
        controlLayout.showVoiceCallControls();
        markMemberAccepted(meetingId, memberId);
        // Only the callee's join sets joinTime, which saveMeetingEndTime measures from.
        if (targetId.equalsIgnoreCase(memberId + "")) {
            joinTime = System.currentTimeMillis();
        }
        viewModel.addMeetingData(5, msgId, memberId + "", "OnAcceptJoinMeeting");
        // Tested before isAccepted is set below, so this block runs only for the first member to
        // join.
        if (!isAccepted) {
            timeChronometer.setBase(SystemClock.elapsedRealtime());
            startCallTimer();
            AlarmUtil.stopAlarm();
            viewModel.startCountdown();
            controlLayout.getAv_controll_ll().setVisibility(View.VISIBLE);
            viewModel.postMeetingStatus("1", viewModel.getMeetingId());
            viewModel.postCallEnd(viewModel.getMeetingId(), meetingId);
            minimizeImg.setVisibility(View.VISIBLE);
        }
        isAccepted = true;
        viewModel.setNetChangeNotify(isAccepted);
        syncMemberStatus(meetingId, memberId);
        mainFrame.bringChildToFront(bottomView);
        // The speaker is turned on after a delay through the activity handler.
        viewModel.openSpeakerDelayed(speakerContext, handler, true);
    }

    /**
     * Posts the friends list only for the current meeting.
     */
    protected void syncMemberStatus(long meetingId, long memberId) {
        if (this.meetingId == meetingId) {
            viewModel.postFriendsList(friends, meetingId);
        }
    }

    /**
     * Saves a member only for the current meeting. The callee's id is added to the view model's
     * member ids only while firstFriend still exists, that is, before the first addFriends call.
     */
    protected void addMemberToMeeting(long mseeId, long memberId, String nickName, String image) {
        if (this.meetingId == mseeId) {
            viewModel.saveMember(mseeId, memberId, nickName, image);
            if (firstFriend != null && !TextUtils.isEmpty(firstFriend.getUserId())) {
                viewModel.getMemberIds().add(Long.parseLong(firstFriend.getUserId()));
            }
        }
    }

    /**
     * Confirming ends the session and shows the end state; cancelling leaves the call ringing.
     */
    protected void showLeaveDialog() {
        leaveDialog = DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.av_call_leave_out_title), StringUtils2.getString(R.string.av_call_leave_out_content_no_accept), StringUtils2.getString(R.string.common_ctrl_ok), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                endCallSession();
                if (!isAccepted) {
                    showEndState(StringUtils2.getString(R.string.av_call_end));
                } else {
                    showEndState(StringUtils2.getString(R.string.av_cancel_call_state));
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Cancels each friend's invite timer, so none of them fires after the screen is gone.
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
    public void onMemberStatusChanged(long confID, long uMemberid, long state) {
    }

    @Override
    public void onMemberJoined(MeetingMemberBaseItem meetingMember) {
    }

    @Override
    public void onSurfaceSet() {

    }

    /**
     * Handles a meeting member that this side did not invite. A member with status 2 is saved, and
     * in group layout the group status is posted. An id not yet in friends gets its own tile, a
     * Friend built from the meeting data and an entry in memberIds.
     */
    public void addMeetingMember(MeetingMemberBaseItem meetingMember) {
        int num = friends.size();
        long memberId = meetingMember.getUlUserID();
        boolean isStored = false;
        // Ids are compared as strings; a match anywhere in the list marks the member as already
        // known.
        for (Friend friend : friends) {
            if (friend.getUserId().equalsIgnoreCase(memberId + "")) {
                isStored = true;
            }
        }
        if (meetingMember.getUcMemberStatus() == 2) {
            addMemberToMeeting(meetingId, meetingMember.getUlUserID(), meetingMember.getStrNickName(), UserCookies.getUserInfo().getImage());
            if (mainView == null) {
                viewModel.postGroupCallStatus(1l, viewModel.getMeetingId());
                viewModel.postMeetingTypeOnly("1", "1", viewModel.getMeetingId());
            }
        }
        if (!isStored) {
            final AvCarmeraGLSurfaceView memberView = viewModel.createMemberView(AvSendVideoActivity.this, meetingMember.getUlUserID(), meetingMember.getStrNickName(), 0);
            memberView.setFull(false);
            memberView.setStatus(meetingMember.getUcMemberStatus());
            if (meetingMember.getUcMemberStatus() == 2) {
                memberView.hideProgressBar();
                memberView.requestSurfaceLayout();
                memberView.startOtherTimer();
                memberView.hideRecordView();
            }
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberView.isFull()) {
                        viewModel.layoutThumbnailGroup(memberView, memberViews);
                    } else {
                        viewModel.layoutFullScreen(memberView, memberViews);
                    }
                }
            });
            // The new tile is placed at the old friends count plus 1. For example, with 2 friends
            // it goes to position 3.
            viewModel.layoutMemberView(num + 1, null, memberView);
            otherFrame.addView(memberView);
            memberViews.add(memberView);
            viewModel.getMemberIds().add(meetingMember.getUlUserID());
            addMemberToMeeting(meetingId, meetingMember.getUlUserID(), meetingMember.getStrNickName(), UserCookies.getUserInfo().getImage());
            final Friend friend = new Friend();
            friend.setNickname(meetingMember.getStrNickName());
            friend.setUserId(meetingMember.getUlUserID() + "");
            // The synthesized Friend uses the local user's image, because the meeting item
            // provides no image.
            friend.setImage(UserCookies.getUserInfo().getImage());
            memberIds.add(friend.getUserId());
            friends.add(friend);
        }
        updateAddButton();
        viewModel.inviteIfMultiParty(meetingId, friends);
    }

    /**
     * Only shows the button; passing false leaves it as it is.
     */
    protected void showMinimizeButton(boolean visible) {
        if (visible) {
            minimizeImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With at most one friend, replaces the call views with the end-state panel showing the name
     * and the given text. In a larger group the views stay as they are. Either way, a message with
     * arg1 = 1 is sent a second later, and ActivityHandler finishes the activity on it.
     */
    public void showEndState(final String stateStr) {
        if (friends.size() <= 1) {
            if (selfView != null) {
                selfView.setVisibility(View.GONE);
                mainFrame.removeView(selfView);
            }
            headImg.setVisibility(View.GONE);
            otherFrame.setVisibility(View.GONE);
            mainFrame.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            stateChangeLayout.setVisibility(View.VISIBLE);
            stateNameText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            callStateView.setVisibility(View.VISIBLE);
            callStatusText.setVisibility(View.GONE);
            stateNameText.setText(targetName);
            statusText.setText(stateStr);
            timeChronometer.setVisibility(View.GONE);
            addImg.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            minimizeImg.setVisibility(View.GONE);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }, 1000);
    }

    /**
     * Re-points every tile's video and lays each out as a thumbnail 10 ms later, after returning
     * from the picker or the permission screen.
     */
    protected void refreshPreviews() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (memberViews != null) {
                    for (int i = 0; i < memberViews.size(); i++) {
                        final AvCarmeraGLSurfaceView view = memberViews.get(i);
                        setViewSurface(view, view.getMemberId());
                        viewModel.layoutThumbnailGroup(view, memberViews);
                    }
                }
            }
        }, 10);
    }

    /**
     * 网络状态变化
     *
     * @param networkAble
     */
    protected void onNetworkStateChanged(final Boolean networkAble) {
        // Going offline after acceptance shows the network dialog once and starts a 30-second
        // timer that hangs up if the network is still down. Coming back online dismisses the
        // dialog and cancels that timer.
        if (networkDialog == null) {
            networkDialog = new AvNetWorkDialog(this);
        }
        isNetConnected = networkAble;
        if (!networkAble) {
            if (isAccepted) {
                if (isNetDialogShown) {
                    return;
                }
                if (networkDialog.isShowing()) {
                    return;
                }
                // The second isShowing check inside the lock keeps two callers from both showing
                // the dialog.
                synchronized (AvSendVideoActivity.this) {
                    if (networkDialog.isShowing()) {
                        return;
                    }
                    networkDialog.show();
                }
                // The timer is built with the local user's id and the current meeting id, and its
                // listener ignores the ids it reports.
                viewModel.setCallTimer(new AvCountDownTimer(30 * 1000, 1000, Long.parseLong(UserCookies.getUserInfo().getUserId()), meetingId));
                viewModel.setCallTimerListener(new AvCountDownTimer.TimeListener() {
                    @Override
                    public void onTimerFinished(long meetingId, long userId) {
                        if (!isNetConnected) {
                            onHangUp2();
                        }
                    }
                });
                viewModel.startCallTimer();
                isNetDialogShown = true;
            }
        } else {
            if (networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            if (viewModel != null) {
                viewModel.cancelCallTimer();
            }
        }
    }

    /**
     * Counts consecutive reports whose count is 3; any other report resets the run. On the sixth
     * in a row the count resets and a poor-network toast is shown, naming a friend in group calls.
     * For example, six reports of 3 show one toast, and a report of 2 in between starts over.
     */
    @Override
    protected void onNetworkStatus(TimeCount timeCount) {
        if (timeCount.count == 3) {
            poorNetCount = poorNetCount + 1;
        } else {
            if (poorNetCount > 0) {
                poorNetCount = 0;
            }
        }
        if (poorNetCount > 5) {
            poorNetCount = 0;
            if (friends != null && friends.size() > 0) {
                showMemberPoorNetwork(timeCount.time);
            } else {
                ToastUtils.showToast(this, R.string.av_other_net_work_is_poor);
            }
        }
    }

    /**
     * timeCount.time is used as the user id. No toast appears when no friend has that id.
     */
    protected void showMemberPoorNetwork(long userId) {
        String name = "";
        if (friends != null && friends.size() > 0) {
            for (Friend friend : friends) {
                if (!TextUtils.isEmpty(friend.getUserId())) {
                    if (friend.getUserId().equalsIgnoreCase(userId + "")) {
                        name = friend.getRemarkOrNickName();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, name + StringUtils2.getString(R.string.av_other_someone_net_work_is_poor));
        }
    }

    /**
     * In group layout this returns null, because releaseLocalView clears mainView.
     */
    @Override
    protected AvCarmeraGLSurfaceView getCarmeraView() {
        return mainView;
    }

    @Override
    public AVControlLayout getControlLayout() {
        return controlLayout;
    }

    /**
     * Group calls return to the main index screen before closing; one-to-one calls just finish.
     */
    @Override
    public void finish() {
        if (mainView == null) {
            RouteNavigator.toMainIndex(true);
        }
        super.finish();
    }

    /**
     * Reacts to the meeting state flag. An unanswered call, or any call in group layout, is hung
     * up. Otherwise both video views record the state as a call-coming flag, which blocks swapping
     * and inviting.
     */
    @Override
    public void onMeetingStateChanged(boolean state) {
        super.onMeetingStateChanged(state);
        if (!isAccepted) {
            onHangUp2();
        }
        if (mainView == null) {
            onHangUp2();
        } else {
            if (mainView != null) {
                mainView.setCallComing(state);
            }
            if (selfView != null) {
                selfView.setCallComing(state);
            }
        }
    }

    /**
     * Handles the end-of-call notice delivered to the base activity. The view model also records a
     * "receive161" step for the sending user.
     */
    @Override
    protected void onAvEnd(AvEndChat avEndChat) {
        super.onAvEnd(avEndChat);
        // Only end events for this call's message id are handled. In one-to-one layout the call is
        // hung up. In group layout the user is added to endedMemberIds. When the event carries
        // meeting id 0, that user is also removed as a rejecting member and, while a meeting is
        // joined, deleted from it.
        if (avEndChat.meetingMsgId.equalsIgnoreCase(msgId)) {
            viewModel.addMeetingData(13, msgId, avEndChat.userId + "", "receive161");
            if (mainView != null) {
                onHangUp2();
            } else {
                if (!TextUtils.isEmpty(avEndChat.userId)) {
                    endedMemberIds.add(avEndChat.userId);
                    if (avEndChat.meetingId == 0) {
                        onMemberLeft(Long.parseLong(avEndChat.userId), meetingId, 3L);
                        if (meetingId != 0) {
                            ClientSessMgr.DeleteMeetingMember(meetingId, Long.parseLong(avEndChat.userId));
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a queued delayed message doesn't keep a
     * destroyed activity reachable. Messages that arrive after it has been collected are dropped.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<AvSendVideoActivity> activityRef;

        public ActivityHandler(AvSendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AvSendVideoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // arg1 == 1 is the finish request sent by showEndState; it clears the global meeting
            // id before closing.
            if (msg.arg1 == 1) {
                AppState.currentMeetingId = 0;
                activity.finish();
            }
        }
    }
}
