/*
 * Runs the caller's side of an outgoing voice or video call and lets it grow into a group call.
 * onCreate reads the target from the intent, creates a session room (at once if login is already
 * ready, otherwise on the login-success event) and starts a 60-second no-answer timer. Numbered
 * messages from the shared main handler then drive joining (the room id arrives and the target is
 * invited), acceptance (the chronometer starts), broadcast-state changes and departures.
 * meetingId, isConnected and isCallEnded are shared state: endCall leaves the session while
 * meetingId is set and then zeroes it, so late close events are ignored. Adding members replaces
 * the single full-screen target view with member tiles in otherFrame, and minimizing hands the
 * call to a bound floating voice or video service.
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
import com.belvelio.sasa.chatm.utils.NotificationHelper;
import com.belvelio.sasa.chatm.utils.ToastUtils;
import com.belvelio.sasa.chatm.view.AVControlLayout;
import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.chatm.view.AvNetWorkDialog;
import com.belvelio.sasa.common.IUserLoginSCMService;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.AvEndChat;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupImagePart;
import com.belvelio.sasa.common.bean.MyMessage;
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
 * Listens on four channels at once: the floating video and voice services call back through their
 * listener interfaces, the application's main handler delivers session events to handleMessage2,
 * the control bar reports button taps, and AvCountDownTimer reports countdown ends. All of these
 * paths run on the main thread and share the fields below without locking.
 */
public class AvSendVoiceAVideoActivity extends AvBaseActivity<GroupVideoCalledViewModel> implements View.OnClickListener,
        AVSuperVedioFloatService.MeetingEventListener,
        AVVoiceFloatWdService.CallListener,
        MessageHandler, AVControlLayout.ControlCallback, AvCountDownTimer.TimeListener {

    //半屏控制栏
    RelativeLayout callLayout;
    /**
     * Holds otherView (full screen) and myView (added after it, so drawn on top), with bottomView
     * brought to the front so the controls stay above both surfaces.
     */
    FrameLayout mainFrame;
    //成员视频窗口
    FrameLayout otherFrame;
    //记录时间 icon
    protected Chronometer callTimer;
    //控制栏
    AVControlLayout controlLayout;
    //相机处理对象
    CameraHelper cameraHelper;
    /**
     * Built in readIntentExtras from the target extras and handed to the view model as the current
     * chat.
     */
    IChat chat = null;
    /**
     * Stays 0 until message 51 delivers a nonzero room id, and is zeroed again by endCall and by
     * the no-answer timeout. Most event handlers compare incoming ids against it, so events for
     * other meetings, and any event after the call ended, are dropped.
     */
    long meetingId = 0L;
    //视频小窗口服务
    Intent superFloatIntent = null;
    //自己的 CmemberItem
    protected AvCarmeraGLSurfaceView myView;
    /**
     * Target avatar shown while ringing and whenever the local camera is off; showVideoLayout and
     * onCameraToggled hide it.
     */
    protected ImageView headImage;

    /**
     * Full-screen end-of-call panel; it stays hidden until showEndMessage makes it visible.
     */
    View stateView;
    /**
     * 挂断/拒绝 时的分情处理
     */
    ImageView stateHeadImage;
    /**
     * Container of the end panel's name and status texts, shown by showEndMessage.
     */
    LinearLayout stateLayout;
    /**
     * Receives targetName in initStatusViews and again in showEndMessage.
     */
    TextView stateNameText;
    /**
     * Receives the end reason passed to showEndMessage.
     */
    TextView stateStatusText;

    /**
     * Runs every delayed UI task in this activity; a message with arg1 == 1 finishes the activity.
     * It is created in onCreate after initViews, so nothing in initViews may post to it
     * immediately.
     */
    FinishHandler uiHandler = null;
    //缩小进入 小窗口
    ImageView minimizeButton;
    //添加组员
    protected ImageView addMemberButton;

    /**
     * Members added after the first callee, through the picker or by joining. Its size decides
     * group versus one-to-one behaviour in showEndMessage, bindVoiceFloat, onMemberLeft,
     * updateAddButton and refreshGroupViews.
     */
    List<Friend> friendList = new ArrayList<Friend>();

    //其它人的 CmemberItem
    protected AvCarmeraGLSurfaceView otherView;
    //其它其它人的 CmemberItem
    protected CopyOnWriteArrayList<AvCarmeraGLSurfaceView> memberViews = new CopyOnWriteArrayList<AvCarmeraGLSurfaceView>();

    //根布局
    protected RelativeLayout mainLayout;
    //状态
    protected View statusLayout;

    //bottom
    protected View bottomView;

    Intent pickerIntent = null;
    //成员id，用来添加成员的依据
    private List<String> memberIds = new ArrayList<String>();

    /**
     * Set to the current time in milliseconds, as a string, right before the room is created, and
     * passed to startCall.
     */
    private String roomId = "";
    /**
     * Passed unchanged to room creation, the notification, the picker and the data-collect call.
     */
    private long meetingType = 4L;
    /**
     * Timestamp text handed to startCall; it is refreshed when the room id arrives.
     */
    private String currentTimeStr = "";
    //通话开始时间
    private long meetingBeginMillis = 0L;
    //是否已接通
    private boolean isConnected = false;

    /**
     * Read from the "groupID" extra and forwarded to the member picker.
     */
    private String groupId = "";

    /**
     * Defaults to "1010" and is replaced by the "msgId" extra. It tags every addMeetingData record
     * and derives two numbers: startCall receives msgId / 100 (1010 → 10) and notifyId is msgId /
     * 10000 (1010 → 0).
     */
    String msgId = "1010";

    /**
     * Defaults to 1 when the intent has no "targetType" extra.
     */
    int targetType;
    /**
     * Numeric user id of the callee. It is parsed with Long.parseLong in many places, so it must
     * be a numeric string for as long as the activity runs; onDestroy sets it to null.
     */
    String targetId;
    String targetName;
    String targetImage;
    /**
     * Copied into the VoiceChatB chat object; nothing else here reads it.
     */
    boolean isPrivate;

    /**
     * Message returned by startCall. It is patched with the meeting id when the room is joined,
     * and each end path writes its final state into it through updateMessageState.
     */
    MyMessage callMessage = null;

    //name
    protected TextView nameText;
    //status
    protected TextView callStatusText;
    /**
     * Non-null while this activity holds, or is about to hold, a binding to the voice float
     * service; unbindFloatServices and onDestroy use it as the binding flag. Once built, the
     * intent is reused on later minimizes.
     */
    Intent voiceFloatIntent = null;
    /**
     * Starts with the target's avatar; fillGroupImages rebuilds it from the member tiles before
     * the voice float service is bound in group mode.
     */
    List<GroupImagePart> groupImages = new ArrayList<GroupImagePart>();

    /**
     * 60-second no-answer timer. It is cancelled when a member accepts and every time the activity
     * stops, and it is never restarted after that.
     */
    private CountDownTimer callTimeoutTimer;
    /**
     * Captured when otherView's surface is created, so refreshGroupViews can point the target's
     * stream back at it after the activity returns.
     */
    private SurfaceHolder otherSurfaceHolder;

    /**
     * Confirm dialog shown by back before acceptance; it is dismissed on acceptance and in
     * onDestroy.
     */
    Dialog leaveDialog = null;

    /**
     * Set before endCall on every hang-up path. onStop reads it to avoid minimizing a call that
     * has ended, and updateMeetingEndTime passes it to the duration adjustment.
     */
    private boolean isCallEnded = false;
    /**
     * Set by the minimize and add-member buttons so that the onStop those actions cause does not
     * minimize a second time; onStop clears it afterwards.
     */
    private boolean isMinimizeRequested = false;

    /**
     * Id of the ongoing-call notification; onDestroy cancels it with the same value.
     */
    private int notifyId = 0;

    /**
     * Taken from the "isLogin" extra. A non-empty value together with AppState.avLoginReady lets
     * initViews create the room without waiting for the login event.
     */
    private String loginFlag = "";

    /**
     * Set when the no-answer timer fires, which stops onStop from minimizing the ended call.
     */
    private boolean isTimedOut = false;
    /**
     * Counts consecutive poor-network reports; onNetworkStatus resets it.
     */
    private int netPoorCount = 0;

    /**
     * Last camera state reported by the control bar. It decides whether adding a member goes
     * through the voice float service, and whether that service is told which camera to use.
     */
    boolean isVideoOn;
    /**
     * Any true value here blocks the automatic minimize in onStop.
     */
    boolean skipMinimize = false;
    /**
     * Must stay true for onStop to minimize automatically; it is protected, so other classes in
     * the package or subclasses can turn it off.
     */
    protected boolean autoMinimize = true;

    /**
     * Order matters: readIntentExtras fills targetId and targetName before initViews uses them,
     * and uiHandler exists before any delayed task is posted. setConferenceId and startCall then
     * parse targetId and msgId as numbers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();

        setContentView(R.layout.av_super_video_layout);
        // Lets the view model record the screen size before views are built.
        viewModel.measureScreen(this);
        readIntentExtras();
        initViews();
        // Any nonzero value marks a call as active. The real id replaces it when message 51
        // arrives, and endCall and onDestroy reset it to 0.
        AppState.currentMeetingId = 1L;
        AppState.currentMsgId = msgId;
        // Only a MainHandler accepts this activity as listener; that registration is what routes
        // session events into handleMessage2. onDestroy clears it again.
        mainHandler = BaseApplication.getMainHandler();
        if (mainHandler instanceof MainHandler) {
            ((MainHandler) mainHandler).setHandleLister(this);
        }
        uiHandler = new FinishHandler(this);

        if (viewModel != null) {
            // Runs after the views exist, so the view model can finish the activity early when its
            // own check fails.
            viewModel.finishIfNotInner(this);
        }

        // Starts the ringing alarm only when the stored "isInnerPage" flag is true;
        // notifyLoginService, acceptance and onDestroy stop it.
        if (TrayCache.getBoolean(this, "isInnerPage")) {
            AlarmUtil.startResourceAlarm(this);
        }

        observeLiveEvents();

        // Posted 100 ms later so the control bar ends up above the two surface views that
        // initViews added to mainFrame.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AvSendVoiceAVideoActivity.this.mainFrame.bringChildToFront(AvSendVoiceAVideoActivity.this.bottomView);
            }
        }, 100);

        // initControlLayout hid the control row; it reappears after 1.5 s while the call rings.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                controlLayout.getAv_controll_ll().setVisibility(View.VISIBLE);
            }
        }, 1500);
        bindCallService();

        // Throws NumberFormatException when targetId is missing or not numeric, before any call
        // record is created.
        setConferenceId(Long.parseLong(targetId));
        if (viewModel != null) {
            viewModel.notifyLoginService();
            viewModel.setMsgId(msgId);
        }

        currentTimeStr = TimeUtil2.getCurrentTimeText();

        // With the default msgId "1010" the call number passed to startCall is 1010 / 100 = 10.
        if (!TextUtils.isEmpty(msgId)) {
            callMessage = viewModel.startCall(currentTimeStr, Long.parseLong(msgId) / 100, targetId, targetName, targetImage, meetingType, roomId, this);
        }
        // The final false argument is passed on to the view model's speaker reset.
        viewModel.resetSpeaker(speakerContext, uiHandler, false);
    }

    /**
     * Registers lifecycle-bound observers, so each one stops delivering once the activity is
     * destroyed.
     */
    protected void observeLiveEvents() {
        viewModel.getCountdownLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // The view model's countdown reaches 0 some time after showControls starts it,
                // which auto-hides the control bar; any other value keeps it shown. A null value
                // would fail on unboxing.
                if (integer == 0) {
                    controlLayout.setVisibility(View.GONE);
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // A logout pushed from elsewhere hangs up this call through the normal hang-up path.
        LiveBus.get().with(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    onHangUp2();
                }
            }
        });

        // Forwards network-quality samples for the peers to onNetworkStatus; null samples are
        // skipped.
        LiveBus.get().with(LiveBusKey.AV_MEMBER_PAGE_NOT_NET_STATUS_DATA, TimeCount.class).observeEvent(this, new Observer<TimeCount>() {
            @Override
            public void onChanged(@Nullable TimeCount timeCount) {
                if (timeCount != null) {
                    onNetworkStatus(timeCount);
                }
            }
        });

        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_ADD_MEMEBER_AFTER_INVITE_BEFOR_RESULT, Long.class).observeEvent(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aLong) {

            }
        });

        // Records step 1 of the call trace whenever the login operation reports back, whatever the
        // Boolean value.
        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_LOGIN_OPERATE_BEFOR_RESULT, Boolean.class).observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (viewModel != null) {
                    viewModel.addMeetingData(1, msgId, targetId, "CSMLogin");
                }
            }
        });

    }

    /**
     * Reads the target from the intent, seeds memberIds with the target and the local user so the
     * picker excludes both, builds the first groupImages entry and posts the ongoing-call
     * notification. msgId is read before notifyId is derived, so the notification uses the
     * intent's value.
     */
    protected void readIntentExtras() {
        if (getIntent().hasExtra("groupID")) {
            groupId = getIntent().getStringExtra("groupID");
        }

        if (getIntent().hasExtra("isLogin")) {
            loginFlag = getIntent().getStringExtra("isLogin");
        }
        targetType = getIntent().getIntExtra("targetType", 1);
        targetId = getIntent().getStringExtra("targetId");
        targetName = getIntent().getStringExtra("targetName");
        targetImage = getIntent().getStringExtra("targetImage");
        isPrivate = getIntent().getBooleanExtra("isPrivate", false);

        // The chat must be set on the view model before startCall and the other view-model calls
        // made later in onCreate.
        chat = new VoiceChatB(targetType, targetId, targetName, targetImage, isPrivate);
        viewModel.setCurrentChat(chat);

        //保存组员image值
        initPendingFriend();
        memberIds.add(targetId);
        memberIds.add(UserCookies.getUserInfo().getUserId());

        GroupImagePart groupImagePart = new GroupImagePart();
        groupImagePart.setImage(targetImage);
        groupImagePart.setUserId(targetId);
        groupImages.add(groupImagePart);

        if (getIntent().hasExtra("msgId")) {
            msgId = getIntent().getStringExtra("msgId");
        }
        //notification id
        if (!TextUtils.isEmpty(msgId)) {
            // Example: a msgId of "1234567890000" gives 1234567890000 / 10000 = 123456789. The int
            // cast keeps only the low 32 bits once the quotient goes past Integer.MAX_VALUE.
            notifyId = (int) (Long.parseLong(msgId) / 10000);
        } else {
            // Only reached when the "msgId" extra is present but empty or null, because the
            // default "1010" is not empty.
            notifyId = (int) (System.currentTimeMillis() / 10000);
        }
        //show notification
        NotificationHelper.showNotification(targetName, "Tap to continue as voice/video call in progress", notifyId, meetingId, Long.parseLong(UserCookies.getUserInfo().getUserId()), meetingType,
                targetName, targetType, "" + targetId, UserCookies.getUserInfo().getImage(), true, "", msgId, "/av/voice/video/call");

        if (viewModel != null) {
            // Records step 0 of the call trace for the target.
            viewModel.addMeetingData(0, msgId, targetId, "Send150");
        }
    }

    /**
     * Keeps the callee as a Friend until the first addFriends turns it into a member tile at slot
     * 0 and clears it.
     */
    protected void initPendingFriend() {
        pendingFriend = new Friend();
        pendingFriend.setUserId(targetId);
        pendingFriend.setType(targetType);
        pendingFriend.setNickname(targetName);
        pendingFriend.setImage(targetImage);
    }

    /**
     * setupOtherView runs before setupMyView, so myView is the later child of mainFrame and is
     * drawn above the target's full-screen view.
     */
    protected void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.avCallMainRL);
        mainFrame = (FrameLayout) findViewById(R.id.mainFrameLayout);
        otherFrame = (FrameLayout) findViewById(R.id.otherFrameLayout);
        setupExtras();
        setupOtherView();
        setupMyView();

        statusLayout = findViewById(R.id.rightAvStatusLL);
        statusLayout.setVisibility(View.VISIBLE);
        callTimer = (Chronometer) findViewById(R.id.avvideoTvTime);
        // Kept invisible until acceptance, because startTimer makes it visible and bindVoiceFloat
        // only forwards its base while it is visible.
        callTimer.setVisibility(View.INVISIBLE);
        nameText = (TextView) findViewById(R.id.avNameTv);
        nameText.setText(targetName);

        callStatusText = (TextView) findViewById(R.id.callStatusTv);
        callStatusText.setText(StringUtils2.getString(R.string.av_ringing));
        callStatusText.setVisibility(View.VISIBLE);

        headImage = (ImageView) findViewById(R.id.avVideoImagHead);

        // Must run before the minimize and add-member buttons are wired up, since the add-member
        // handler reads controlLayout.
        initControlLayout();
        minimizeButton = (ImageView) findViewById(R.id.mMutilImgMinimize);
        minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMinimizeRequested = true;
                minimizeToFloat();
            }
        });
        addMemberButton = (ImageView) findViewById(R.id.mAddImg);
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While another call is holding the line, the add-member action stops here with a
                // toast.
                if (controlLayout != null && controlLayout.isCallComing()) {
                    ToastUtils.showToast(AvSendVoiceAVideoActivity.this, StringUtils2.getString(R.string.av_phone_is_on_hold));
                    return;
                }
                isMinimizeRequested = true;
                onAddMemberClick();
            }
        });

        // Network changes are handled only after acceptance and once meetingId holds a real room
        // id (above 1).
        LiveBus.get().with(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT, Boolean.class).observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (isConnected && meetingId > 1) {
                    onNetworkStatusChanged(aBoolean);
                }
            }
        });
        // The room is created at once when the intent flagged login and the login state is ready.
        // Otherwise creation waits for the login-success event, which must carry code 0. Either
        // way the room id arrives later through message 51.
        if (!TextUtils.isEmpty(loginFlag) && AppState.avLoginReady) {
            roomId = "" + System.currentTimeMillis();
            ClientSessMgr.CreateRoomMetting("" + roomId, meetingType, 0L, Long.parseLong(UserCookies.getUserInfo().getUserId()));
        } else {
            LiveBus.get().with(LiveBusKey.CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT, Short.class).observeEvent(this, new Observer<Short>() {
                @Override
                public void onChanged(@Nullable Short aShort) {
                    if (aShort == 0) {
                        roomId = "" + System.currentTimeMillis();
                        ClientSessMgr.CreateRoomMetting("" + roomId, meetingType, 0L, Long.parseLong(UserCookies.getUserInfo().getUserId()));
                        if (viewModel != null) {
                            viewModel.addMeetingData(2, msgId, targetId, "OnMemberLogin");
                        }
                    }
                }
            });
        }

        //1分钟 无接听自动结束
        callTimeoutTimer = new CountDownTimer(60000, 1000) {
            // Fires 60 s after start unless a member accepts or the activity stops first. It marks
            // the call as missed, or only refreshes when no call message exists, then leaves the
            // session.
            @Override
            public void onFinish() {
                isTimedOut = true;
                viewModel.postMeetingTypeOnly("3", "1", viewModel.getMeetingId());
                //消息状态改变
                if (callMessage != null) {
                    AppState.log("AvSendVoiceAVideo", "--===--onFinish------------3");
                    viewModel.updateMessageState(3, StringUtils2.getString(R.string.av_call_status_misscall), callMessage, AvSendVoiceAVideoActivity.this);
                } else {
                    viewModel.sendEmptyRefresh(AvSendVoiceAVideoActivity.this);
                }
                // Leaves while meetingId still holds the room id, because ExitMeeting needs that
                // id.
                leaveMeeting();
                notifyLoginService();
                // Zeroed so a later onMeetingClosed returns early instead of ending the call a
                // second time.
                meetingId = 0;
                // Shows the no-answer text and finishes the activity about one second later.
                showEndMessage(StringUtils2.getString(R.string.av_call_no_answere_voice));
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        };
        callTimeoutTimer.start();
        // Must run before loadAvatars, which fills stateHeadImage as well as headImage.
        initStatusViews();

        viewModel.loadAvatars(headImage, stateHeadImage, "" + targetId);
        initPlaceholder();
    }

    protected void initStatusViews() {
        stateView = findViewById(R.id.avCallStateView);
        stateHeadImage = (ImageView) findViewById(R.id.avImgHeadImg);
        stateLayout = (LinearLayout) findViewById(R.id.avStateChangeLL);
        stateNameText = (TextView) findViewById(R.id.avStateNameTv);
        stateStatusText = (TextView) findViewById(R.id.tvStatus);
        stateNameText.setText(targetName);
    }

    /**
     * Creates the target's full-screen view with tag "other". While a target id exists it starts
     * with broadcast state 2 and a progress bar until the target's stream arrives.
     */
    protected void setupOtherView() {
        otherView = viewModel.createSurfaceView(this);
        otherView.setTag("other");
        otherView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        otherView.setFull(true);
        if (!TextUtils.isEmpty(targetId)) {
            otherView.setuBrocastStateOnly(2L);
            otherView.showProgressBar();
        }
        mainFrame.addView(otherView);
        // Only surfaceCreated matters: the holder it receives is kept for refreshGroupViews.
        otherView.getSurfaceview().getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                otherSurfaceHolder = holder;

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        otherView.getSurfaceview().getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        otherView.setDialogInteface(new AvCarmeraGLSurfaceView.CallDialogListener() {
        });

    }

    /**
     * Also runs again on acceptance while otherView exists. Each run hides the controls and the
     * control row, and onMemberAccepted then re-shows them with showAllControls.
     */
    private void initControlLayout() {
        bottomView = findViewById(R.id.bttm);
        controlLayout = (AVControlLayout) bottomView.findViewById(R.id.avControlView);
        controlLayout.setControlOnClick(this);

        callLayout = (RelativeLayout) bottomView.findViewById(R.id.avCallRl);
        callLayout.setVisibility(View.GONE);

        controlLayout.hideControls();
        controlLayout.getAv_controll_ll().setVisibility(View.GONE);
    }

    Handler mainHandler;

    //初始化自己的摄像画面显示视图
    protected void setupMyView() {
        // The local preview, tagged "myself". It stays hidden until video is shown, and its
        // media-overlay Z order keeps its surface above otherView's surface.
        myView = viewModel.createSurfaceView(this);
        myView.setTag("myself");
        myView.setMemberIdNoBg(Long.parseLong(UserCookies.getUserInfo().getUserId()));
        mainFrame.addView(myView);
        myView.getSurfaceview().setZOrderMediaOverlay(true);
        myView.setVisibility(View.GONE);
        // Tapping the local preview swaps the big and small views. The swap is skipped when either
        // view is missing, when the preview is hidden, or while another call is holding the line.
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myView == null || otherView == null) return;

                if (myView.getVisibility() != View.VISIBLE) {
                    return;
                }

                if (otherView.isCallComing()) {
                    ToastUtils.showToast(AvSendVoiceAVideoActivity.this, R.string.av_phone_is_online);
                    return;
                }
                // Broadcast state 3 on the target view blocks the swap with the same toast as a
                // held line.
                if (otherView.getuBrocastState() == 3L) {
                    ToastUtils.showToast(AvSendVoiceAVideoActivity.this, R.string.av_phone_is_online);
                    return;
                }
                // The switch flag stays on during the swap and is turned off again in
                // rebindMeetingSurface.
                if (cameraHelper != null) {
                    cameraHelper.setSwitch(true);
                }
                // Whichever view is full screen goes first in the swap call.
                if (myView.isFull()) {//如果自己不小，则切换
                    viewModel.swapViews(otherView, myView, AvSendVoiceAVideoActivity.this, mainFrame);
                } else if (otherView.isFull()) {//如果对方不小，则切换
                    viewModel.swapViews(myView, otherView, AvSendVoiceAVideoActivity.this, mainFrame);
                }
                rebindMeetingSurface();
            }
        });
    }

    /**
     * Posted so it runs after the swap's layout changes. It re-attaches the camera callback to the
     * local surface, points the target's stream at otherView's surface and brings the controls
     * back to the front.
     */
    protected void rebindMeetingSurface() {
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                myView.getSurfaceview().getHolder().addCallback(cameraHelper);
                ConferenceMgr.MeetingSetSurface(otherView.getSurfaceview().getHolder().getSurface(), Long.parseLong(targetId));
                mainFrame.bringChildToFront(bottomView);
                if (cameraHelper != null) {
                    cameraHelper.setSwitch(false);
                    cameraHelper.SwitchCameraFront(0);
                }
            }
        }, 1);
    }

    /**
     * Makes the local preview visible: full size in group mode, or a small popup at fixed margins
     * one-to-one. It then creates a new CameraHelper and attaches it as the preview surface's
     * callback.
     */
    protected void showVideoLayout() {
        headImage.setVisibility(View.GONE);
        callStatusText.setVisibility(View.GONE);

        myView.setVisibility(View.VISIBLE);
        if (friendList.size() > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            myView.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.av_v_pop_w),
                    (int) getResources().getDimension(R.dimen.av_v_pop_h));
            params.setMargins((int) getResources().getDimension(R.dimen.av_v_call_15), (int) getResources().getDimension(R.dimen.av_v_call_180), 0, 0);
            myView.setLayoutParams(params);
        }

        cameraHelper = new CameraHelper();
        myView.getSurfaceview().getHolder().addCallback(cameraHelper);
        fixCameraOrientation();
    }

    /**
     * Does nothing until showVideoLayout has created a helper; it is called when the room is
     * joined.
     */
    protected void reopenCamera() {
        if (cameraHelper == null) {
            return;
        }
        cameraHelper.openCameraOnly();
        fixCameraOrientation();
    }

    /**
     * Applies a remote broadcast state to every member tile with that user id. For the target it
     * also feeds otherView and the control bar, then re-attaches stream surfaces for the meeting.
     */
    @Override
    public void onBroadcastChanged(long meetingId_2, long remoteUserId, long state) {
        if (memberViews != null) {
            for (int i = 0; i < memberViews.size(); i++) {
                AvCarmeraGLSurfaceView view = memberViews.get(i);
                if (view.getMemberId() == remoteUserId) {
                    view.setuBrocastState(state);
                }
            }
        }
        if (remoteUserId == Long.parseLong(targetId)) {
            // remoteReady latches to 1 on state 0 or on a camera toggle. Until then the target's
            // state is stored in broadcastState but not shown on otherView.
            if (state == 0L) {
                remoteReady = 1;
            }
            broadcastState = state;
            if (otherView != null && remoteReady != 0) {
                otherView.setuBrocastStateIsFull(state);
                // State 3 is left to message 171, which updates the call state itself.
                if (state != 3L) {
                    updateCallState(state, controlLayout);
                }
            }
        }
        rebindMemberSurfaces(meetingId_2, remoteUserId);
        // While the local camera is off, a broadcast change must not leave the preview surface
        // showing.
        if (myView != null && controlLayout != null && !controlLayout.isCameraOn()) {
            myView.getSurfaceview().setVisibility(View.GONE);
        }
    }

    /**
     * Only acts for the current meeting. The target goes to otherView; any other member re-binds
     * the tiles from index max(oldFriendCount - 1, 0) when oldFriendCount > 1, else
     * oldFriendCount: 3 → 2, 1 → 1, 0 → 0.
     */
    public void rebindMemberSurfaces(long meetingId_2, long remoteUserId) {
        if (meetingId_2 == meetingId) {

            if (remoteUserId == Long.parseLong(targetId)) {
                if (otherView != null) {
                    ConferenceMgr.MeetingSetSurface(otherView.getSurfaceview().getHolder().getSurface(), remoteUserId);
                }
            } else if (memberViews != null) {
                for (int i = (oldFriendCount > 1 ? (oldFriendCount - 1) : oldFriendCount); i < memberViews.size(); i++) {
                    AvCarmeraGLSurfaceView view = memberViews.get(i);
                    setMemberSurface(view, view.getMemberId());
                }
            }
        }
    }

    /**
     * A member id of 0 or a tile without a surface holder is skipped, because there is nothing to
     * bind.
     */
    protected void setMemberSurface(AvCarmeraGLSurfaceView view, long memberId) {
        if (memberId == 0 || view.getSurfaceHolder() == null) {
            return;
        }
        ConferenceMgr.MeetingSetSurface(view.getSurfaceHolder().getSurface(), memberId);
    }

    /**
     * Runs 10 ms later and only while the camera is previewing, so the orientation is applied to a
     * live camera.
     */
    public void fixCameraOrientation() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null && cameraHelper.getBIfPreview() && cameraHelper.getmCamera() != null) {
                    cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                }
            }
        }, 10);
    }

    /**
     * Each of the three known codes ends the call and shows its own end text: 0 for a refusal, 1
     * for no answer and 2 for busy. Any other code is ignored.
     */
    @Override
    public void onError(long meetingId, long exceptionId) {
        if (exceptionId == 0) {
            endCall();
            showEndMessage(StringUtils2.getString(R.string.av_user_refused_to_answer_voice));
        } else if (exceptionId == 1) {
            endCall();
            showEndMessage(StringUtils2.getString(R.string.av_call_no_answere_voice));
        } else if (exceptionId == 2) {
            endCall();
            showEndMessage(StringUtils2.getString(R.string.av_call_is_buy_now));
        }
    }

    /**
     * A zero meetingId means endCall or the timeout already ended the call, so the late close
     * event changes nothing.
     */
    @Override
    public void onMeetingClosed(long meetingId) {
        if (this.meetingId == 0) {
            return;
        }
        isCallEnded = true;
        endCall();
        showEndMessage(StringUtils2.getString(R.string.av_call_end));
    }

    /**
     * Routes session events by msg.what, reading each payload from the message Bundle by key.
     * Codes without a case fall through to default and are ignored.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // Forwards the user id and status to onStatusChanged.
            case 61:
                onStatusChanged(msg.getData().getLong("ulUserID"), msg.getData().getLong("ucStatus"));
                break;
            case 81:
                onMessageReceived(msg);
                break;
            // Cases 211, 201 and 121 only add a record to the call trace.
            case 211: {
                long memberId2 = msg.getData().getLong("ulMemberID");
                viewModel.addMeetingData(8, msgId, "" + memberId2, "OnVideoPlayerCreated");
                break;
            }
            case 201: {
                long userId2 = msg.getData().getLong("ulUserID");
                viewModel.addMeetingData(7, msgId, "" + userId2, "OnVoicePlayerCreated");
                break;
            }
            // When the target declines, the call message is marked with the refusal text and the
            // call ends through onError. A decline from anyone else is treated as that member
            // leaving with leave type 3.
            case 91: {
                long rejectMeetingId = msg.getData().getLong("ulMeetingID");
                long exceptionId = msg.getData().getLong("ulError");
                long memberId = msg.getData().getLong("ulMemberID");
                viewModel.addMeetingData(6, msgId, "" + memberId, "OnRejectJoinMeeting");
                if (targetId.equalsIgnoreCase("" + memberId)) {
                    isCallEnded = true;
                    AppState.log("AvSendVoiceAVideo", "--===-- AVEmuType.AV_MEMBER_REJECT_INVITE------------" + endReason);
                    if (callMessage != null) {
                        viewModel.updateMessageState(1, StringUtils2.getString(R.string.av_invite_text_meeting_othe_refuse_info), callMessage, this);
                    } else {
                        // Reached only when callMessage is null.
                        if (isConnected) {
                            viewModel.sendEmptyRefresh(this);
                        } else {
                            //消息状态改变
                            viewModel.updateMessageState(1, StringUtils2.getString(R.string.av_invite_text_meeting_othe_refuse_info), callMessage, this);
                        }
                    }
                    onError(rejectMeetingId, exceptionId);
                } else {
                    onMemberLeft(memberId, rejectMeetingId, 3L);
                }
                break;
            }
            case 101: {
                long meetingId2 = msg.getData().getLong("ulMeetingID");
                long memberId3 = msg.getData().getLong("ulMemberID");
                onMemberAccepted(meetingId2, memberId3);
                break;
            }
            // The room is joined. Its id is stored, the target is invited as a member, the camera
            // is reopened, and the call message and saved meeting id are updated. A zero id is
            // ignored.
            case 51: {
                long meetingId_2 = msg.getData().getLong("ulMeetingID");
                if (meetingId_2 != 0) {
                    this.meetingId = meetingId_2;
                    ClientSessMgr.AddMeetingMember(meetingId_2, Long.parseLong(targetId), 3);
                    AppState.currentMeetingId = meetingId_2;

                    reopenCamera();
                    currentTimeStr = TimeUtil2.getCurrentTimeText();
                    viewModel.setOwnerUserId(meetingId_2);
                    if (callMessage != null && callMessage.getMyMessageJson() != null) {
                        callMessage.getMyMessageJson().setMeetingId(meetingId_2);
                        callMessage.setMeetingId(meetingId_2);
                    }
                    viewModel.saveMeetingId(AvSendVoiceAVideoActivity.this);
                    viewModel.addMeetingData(3, msgId, targetId, "OnSelfJoinMeetingRoom");
                }
                break;
            }
            case 131: {
                Bundle data = msg.getData();
                long ulMemberID = data.getLong("ulMemberID");
                long ulMeetingID = data.getLong("ulMeetingID");
                long leaveType = data.getLong("leaveType");
                onMemberLeft(ulMemberID, ulMeetingID, leaveType);
                break;
            }
            // Member joins are ignored before acceptance, for the local user and for other
            // meetings.
            case 151: {
                if (!isConnected) {
                    return;
                }
                // The member item travels as a Serializable under "member".
                MeetingMemberBaseItem item = (MeetingMemberBaseItem) msg.getData().getSerializable("member");
                LogUtils.d("tracerINNNN", (int) item.getUcMemberStatus() + "--------" + item.getUlUserID() + "--------------" + (int) item.getUcMemberType());
                if (UserCookies.getUserInfo().getUserId().equalsIgnoreCase("" + item.getUlUserID())) {
                    return;
                }
                if (item.getUlMeetingID() != this.meetingId) {
                    return;
                }
                addJoinedMember(item);
                break;
            }
            case 161:
                onBroadcastChanged(msg.getData().getLong("ulMeetingID"), msg.getData().getLong("uMemberid"), msg.getData().getLong("uBrocastState"));
                break;
            // Marks the target as state 3 unless the inherited inCall flag is set, and skips the
            // mark for other meetings or in group mode.
            case 171:
                if (msg.getData().getLong("ulMeetingID") == this.meetingId && otherView != null && !inCall) {
                    otherView.setuBrocastState(3L);
                    updateCallState(3L, controlLayout);
                }
                break;
            // Announces the local user with broadcast mode 2 and records it in the trace.
            case 11111:
                ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), 2);
                setBrocastState(2);
                viewModel.addMeetingData(4, msgId, targetId, "OnFirstBrocastSelect");
                break;
            case 121:
                viewModel.addMeetingData(11, msgId, targetId, "OnEndMeeting");
                break;
            default:
                break;
        }
    }

    /**
     * Only a message for a meeting other than the current one is acted on: it goes to the view
     * model as an incoming invite.
     */
    @Override
    public void onMessageReceived(Message msg) {
        long meetingId = msg.getData().getLong("ulMeetingID");
        long userId = msg.getData().getLong("ulUserID");
        long pack_type = msg.getData().getLong("mType");
        if (meetingId != this.meetingId) {
            viewModel.handleIncomingInvite(msg);
        }

    }

    /**
     * Any button press also restarts the auto-hide countdown. The new voice state is broadcast
     * together with the current camera state.
     */
    @Override
    public void onVoiceToggled(boolean on, boolean voiceOn) {
        showControls();
        viewModel.setBroadcastState(on, voiceOn, controlLayout.isCameraOn());
    }

    /**
     * Chooses the broadcast mode from the camera and voice toggles: camera on and voice on gives
     * 0, camera on and voice off gives 1, camera off and voice on gives 2, and both off gives 3.
     * The mode is then announced for the local user and stored.
     */
    @Override
    public void onCameraToggled(boolean on) {
        showControls();
        remoteReady = 1;
        isVideoOn = on;
        if (on) {
            if (myView.isFull()) {
                if (myView != null) myView.setVisibility(View.VISIBLE);
            }
            myView.setSelfCallVisible(false);

            if (controlLayout.isVoiceOn()) {
                broadcastMode = 0;
            } else {
                broadcastMode = 1;
            }
            // The first time the camera is turned on there is no helper yet, so showVideoLayout
            // creates it. Later toggles only show the surface again.
            if (cameraHelper == null) {
                showVideoLayout();
            } else {
                myView.showSurfaceView();
                headImage.setVisibility(View.GONE);
            }
            fixCameraOrientation();
            viewModel.onSurfaceViewAttached(myView, this);
        } else {
            if (controlLayout.isVoiceOn()) {
                broadcastMode = 2;
            } else {
                broadcastMode = 3;
            }
            headImage.setVisibility(View.VISIBLE);
            if (myView != null) {
                myView.showSelfCallImage();
            }
            if (myView.isFull()) {
                if (myView != null) {

                }
            }
        }
        LogUtils.d("CMeetingImpl", Long.parseLong(UserCookies.getUserInfo().getUserId()) + "----onClickVideo---\u53d1\u5e7f\u64ad-" + broadcastMode);
        //发广播当前音视频状态
        ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), broadcastMode);
        setBrocastState(broadcastMode);

        if (myView != null) {
            if (!on) {
                // Only switching the camera off hides the preview's state indicator with the new
                // mode.
                myView.setuBrocastStateGone(broadcastMode);
            }
            myView.postInvalidate();
        }
    }

    /**
     * Speaker routing goes through the view model using the inherited speakerContext.
     */
    @Override
    public void onSpeakerToggled(boolean on) {
        showControls();
        if (on) {
            viewModel.openSpeaker(speakerContext);
        } else {
            viewModel.closeSpeaker(speakerContext);
        }
    }

    /**
     * Orientation is re-applied right after the switch, because the new camera may be mounted
     * differently.
     */
    @Override
    public void onSwitchCamera(boolean front) {
        showControls();
        if (cameraHelper != null) {
            cameraHelper.SwitchCamera();
            if (cameraHelper.getBIfPreview() && cameraHelper.getmCamera() != null) {
                cameraHelper.setCameraDisplayOrientation(this, cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
            }
        }
    }

    /**
     * Shared hang-up path for the button, the leave dialog, remote end notices, push logout and a
     * network loss. Before acceptance it records a cancelled call with endReason; after acceptance
     * it just ends the call.
     */
    @Override
    public void onHangUp2() {
        viewModel.setChatListExcluding(friendList, targetId);

        isCallEnded = true;
        if (!isConnected) {//群聊状态取消，状态改变
            if (callMessage != null) {
                AppState.log("AvSendVoiceAVideo", "--===--onHandUp------------" + endReason);
                viewModel.updateMessageState(endReason, StringUtils2.getString(R.string.av_call_status_misscall), callMessage, this);
            } else {
                viewModel.sendEmptyRefresh(this);
            }

            // Posted only on the cancel path; the accepted path reports its duration through
            // updateMeetingEndTime.
            viewModel.postMeetingTypeOnly("3", "1", viewModel.getMeetingId());
            endCall();
            showEndMessage(StringUtils2.getString(R.string.av_cancel_call_state));
        } else {
            endCall();
            showEndMessage(StringUtils2.getString(R.string.av_call_end));
        }
    }

    /**
     * Leaves the conference, then exits the session for meetingId. It must run before meetingId is
     * zeroed, otherwise ExitMeeting receives 0.
     */
    protected void leaveMeeting() {
        ConferenceMgr.LeaveMeeting();
        ClientSessMgr.ExitMeeting(meetingId);
    }

    /**
     * Order matters. The packet counters are read while the meeting is still joined, and
     * postMeetingDataCollect gets meetingId before it is cleared. Zeroing meetingId last makes a
     * second call skip leaveMeeting, and it makes onMeetingClosed ignore a late end event.
     */
    protected void endCall() {
        if (meetingId != 0) {
            //计算丢包率(丢包个数)
            if (!TextUtils.isEmpty(targetId)) {
                // Example: 2000 received packets with a loss rate of 15 give 2000 * 15 / 1000 = 30
                // lost packets in the report.
                long lossRate = ConferenceMgr.GetAudioLostRateTotal(Long.parseLong(targetId));
                long totalCount = ConferenceMgr.GetAudioTotalPacketReceived(Long.parseLong(targetId));
                // With no packets received nothing is reported, so a call that never carried audio
                // sends no loss record.
                if (totalCount != 0) {
                    int total = (int) totalCount;
                    int lostPacket = (int) (totalCount * lossRate / 1000);
                    viewModel.addMeetingDataWithPackets(14, msgId, targetId, "lostPacket And TotalPacket", lostPacket, total);
                    LogUtils.d("tracerAvLost", total + "---丢包率---" + lossRate + "======lostPacket=======" + lostPacket);
                }
            }

        }
        // Runs on every call, including a second one after meetingId is already 0.
        viewModel.postMeetingDataCollect(meetingId, UserCookies.getUserInfo().getUserId(), meetingType);
        if (meetingId != 0) {
            leaveMeeting();
            notifyLoginService();
        }
        // Only an accepted call has a duration to store.
        if (isConnected) {
            updateMeetingEndTime();
        }
        SoundPlayer.getInstance().playMessageAlertTone(getApplicationContext());

        meetingId = 0;
        AppState.currentMeetingId = 0L;

        viewModel.unbindCallLogService(this);
    }

    public void updateMeetingEndTime() {
        // The duration counts from meetingBeginMillis, which is set when the target accepts. It is
        // formatted and stored, then written into the call message as state 4 text.
        String duration = TimeUtil2.formatDuration(TimeUtil2.adjustTimeOffset(TimeUtil2.getTimeSince(meetingBeginMillis), isCallEnded));
        viewModel.postMeetingDuration(duration, viewModel.getMeetingId(), "1", new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
        //消息状态改变
        if (callMessage != null) {
            AppState.log("AvSendVoiceAVideo", "--===--updateMeetingEndTime------------4");
            viewModel.updateMessageState(4, StringUtils2.getString(R.string.av_invite_meeting_during_info) + duration, callMessage, this);
        } else {
            viewModel.sendEmptyRefresh(this);
        }
    }

    /**
     * On API 23 and above, a missing overlay permission only asks for it and does not minimize;
     * onActivityResult handles the answer. On API 19–22 the settings prompt is shown but the call
     * still minimizes, and below 19 it always minimizes.
     */
    @TargetApi(23)
    protected void minimizeToFloat() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {//Android M
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(false);
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, AppState.overlayRequestCode);

            } else {
                chooseFloatMode();
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //判断是否开启悬浮窗权限
            if (!ezy.assist.compat.SettingsCompat.canDrawOverlays(this)) {
                ToastUtils.showToast(this, R.string.display_pop_up_windows);
                ezy.assist.compat.SettingsCompat.manageDrawOverlays(this);
            }
            chooseFloatMode();
        } else {
            chooseFloatMode();
        }
    }

    /**
     * Chooses between the two float services. Group mode (otherView null) and a target in state 2
     * or 3 go to the voice float service; any other state goes to the video float service.
     */
    protected void chooseFloatMode() {
        if (otherView != null) {
            if (otherView.getuBrocastState() != 2L && otherView.getuBrocastState() != 3L) {
                bindVideoFloat();
            } else {
                bindVoiceFloat();
            }
        } else {
            bindVoiceFloat();
        }
    }

    /**
     * Set by onServiceConnected; the 1-second task after binding reads it.
     */
    AVVoiceFloatWdService.LocalBinder voiceFloatBinder = null;
    ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceFloatBinder = (AVVoiceFloatWdService.LocalBinder) service;
            if (voiceFloatBinder != null) {
                voiceFloatBinder.getService().setListener(AvSendVoiceAVideoActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Set by the add-member flow so that the float binding keeps this task in front while the
     * picker opens; onActivityResult clears it.
     */
    boolean isMinimizing = false;
    /**
     * Size of friendList before the latest addFriends. The re-bind loops use it to start at the
     * tiles added most recently.
     */
    int oldFriendCount = 0;

    /**
     * Releases the camera, sends the task to the back unless the picker is opening, then binds the
     * voice float service. In group mode the member avatars travel as JSON.
     */
    protected void bindVoiceFloat() {
        String imageJson = "";
        if (friendList.size() > 0) {
            Gson gson = new Gson();
            fillGroupImages();
            imageJson = gson.toJson(groupImages);
        }

        releaseCamera();
        if (!isMinimizing) {
            moveTaskToBack(true);
        }

        if (voiceFloatIntent == null) {
            voiceFloatIntent = new Intent(this, AVVoiceFloatWdService.class);
            voiceFloatIntent.putExtra("targetType", 0);
            voiceFloatIntent.putExtra("targetId", targetId);
            // The name and image extras carry the local user's nickname and image, not the
            // target's.
            voiceFloatIntent.putExtra("targetName", UserCookies.getUserInfo().getNickname());
            voiceFloatIntent.putExtra("targetImage", UserCookies.getUserInfo().getImage());
            if (friendList.size() > 0) {
                voiceFloatIntent.putExtra("isPrivate", false);
                voiceFloatIntent.putExtra("groupImages", imageJson);
            } else {
                voiceFloatIntent.putExtra("isPrivate", true);
            }
            voiceFloatIntent.putExtra("ulMeetingID", meetingId);
            voiceFloatIntent.putExtra("isAccpet", isConnected);
            voiceFloatIntent.putExtra("isVideoOrVoice", "isVideoVoiceCall");
            if (controlLayout != null) {
                voiceFloatIntent.putExtra("isOpenVideo", controlLayout.isCameraOn());//true 视频通话，false电话通话
            }

        }

        // The chronometer base is forwarded only after acceptance, when the timer is visible, so
        // the float window can continue the same running time.
        if (callTimer != null) {
            if (callTimer.getVisibility() == View.VISIBLE) {
                long time = callTimer.getBase();
                voiceFloatIntent.putExtra("time", time);
            }
        }

        bindService(voiceFloatIntent, voiceConnection, BIND_AUTO_CREATE);
        // After 1 s, if the service has connected, a video call tells it which camera to use (1
        // when no helper exists). The helper is then marked with setNotRcyle(true).
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (voiceFloatBinder != null) {
                    int switchCameraId = 1;
                    if (isVideoOn) {
                        if (cameraHelper != null) {
                            switchCameraId = cameraHelper.getiCurrentCameraId();
                        }
                        voiceFloatBinder.switchCamera(switchCameraId);
                    }
                    if (cameraHelper != null) {
                        cameraHelper.setNotRcyle(true);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Rebuilds the avatar list with one entry per member tile other than the local user, then adds
     * the local user's entry last.
     */
    protected void fillGroupImages() {
        groupImages.clear();
        for (AvCarmeraGLSurfaceView view : memberViews) {
            if (!UserCookies.getUserInfo().getUserId().equalsIgnoreCase("" + view.getMemberId())) {
                GroupImagePart groupImagePart = new GroupImagePart();
                groupImagePart.setImage("" + view.getImageTime());
                groupImagePart.setUserId("" + view.getMemberId());
                groupImages.add(groupImagePart);
            }
        }
        GroupImagePart groupImagePart = new GroupImagePart();
        groupImagePart.setImage(UserCookies.getUserInfo().getImage());
        groupImagePart.setUserId(UserCookies.getUserInfo().getUserId());
        groupImages.add(groupImagePart);
    }

    /**
     * Set by onServiceConnected; the 1-second task after binding reads it.
     */
    AVSuperVedioFloatService.LocalBinder videoFloatBinder = null;
    ServiceConnection videoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            videoFloatBinder = (AVSuperVedioFloatService.LocalBinder) service;
            if (videoFloatBinder != null) {
                videoFloatBinder.getService().setListener(AvSendVoiceAVideoActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Does nothing before acceptance. Otherwise it releases the camera, backgrounds the task
     * unless the picker is opening, binds the video float service and passes it the current camera
     * id after 1 s.
     */
    protected void bindVideoFloat() {
        if (!isConnected) {
            return;
        }
        releaseCamera();
        if (!isMinimizing) {
            moveTaskToBack(true);
        }

        if (superFloatIntent == null) {
            superFloatIntent = new Intent(this, AVSuperVedioFloatService.class);
            superFloatIntent.putExtra("targetId", targetId);
            superFloatIntent.putExtra("ulMeetingID", meetingId);
            superFloatIntent.putExtra("flage", "send");
            superFloatIntent.putExtra("isVideoOrVoice", "isVideoVoiceCall");
            superFloatIntent.putExtra("isOpenVideo", controlLayout.isCameraOn());//true 视频通话，false电话通话
        }

        bindService(superFloatIntent, videoConnection, BIND_AUTO_CREATE);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoFloatBinder != null) {
                    int switchCameraId = 1;
                    if (cameraHelper != null) {
                        switchCameraId = cameraHelper.getiCurrentCameraId();
                    }
                    videoFloatBinder.switchCamera(switchCameraId);

                    if (cameraHelper != null) {
                        cameraHelper.setNotRcyle(true);
                    }
                }
            }
        }, 1000);
    }

    /**
     * With video on, the call first moves to the voice float service and then the picker opens. On
     * API 23+ without overlay permission only the permission request happens and the picker does
     * not open. With video off the picker opens directly.
     */
    protected void onAddMemberClick() {
        if (isVideoOn) {
            isMinimizing = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {//Android M
                    if (cameraHelper != null) {
                        cameraHelper.setNotRcyle(false);
                    }
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, AppState.overlayRequestCode);

                } else {
                    bindVoiceFloat();
                    openMemberPicker();
                }
            } else {
                bindVoiceFloat();
                openMemberPicker();
            }
        } else {
            isMinimizing = true;
            openMemberPicker();
        }
    }

    /**
     * Both the target and the local user are in ids_exclude; the result returns under request code
     * 1001.
     */
    protected void openMemberPicker() {
        Intent i = new Intent(this, AvMemberActivity.class);
        i.putExtra("flag", "middle");
        i.putExtra("type", 4);
        i.putStringArrayListExtra("ids_include", new ArrayList<String>());
        i.putExtra("ids_exclude", (Serializable) memberIds);
        i.putExtra("groupID", groupId);
        i.putExtra("meetingType", meetingType);
        i.putExtra("msgId", msgId);
        startActivityForResult(i, 1001);
    }

    /**
     * Every result first stops any float service. A picker result re-attaches and re-lays the
     * group tiles, then adds the chosen friends; an overlay result reports whether the permission
     * was granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        unbindFloatServices();
        if (requestCode == 1001) {
            isMinimizing = false;
            if (voiceFloatBinder != null) {
                voiceFloatBinder.hangUp();
            }

            reattachGroupViews();
            refreshGroupViews();
            // A cancelled picker returns null data and leaves the members unchanged.
            if (data == null) return;
            List<Friend> friends = (List<Friend>) data.getSerializableExtra("friends");
            if (friends != null && friends.size() > 0) {
                addFriends(friends);
            }
        }

        if (requestCode == AppState.overlayRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                ToastUtils.showToast(this, R.string.permision_grant_success);
                isMinimizing = false;
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(true);
                }
            } else {
                ToastUtils.showToast(this, R.string.permision_grant_failed);
                isMinimizing = false;
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(true);
                }
            }
        }
    }

    /**
     * The first call turns the pending callee into the slot 0 tile. Each chosen friend is then
     * invited and placed at slot oldFriendCount + i + 1. Example: two friends on the first add
     * take slots 1 and 2; one more later with oldFriendCount 2 takes slot 3.
     */
    protected void addFriends(List<Friend> friends) {
        oldFriendCount = friendList.size();
        if (pendingFriend != null) {
            final AvCarmeraGLSurfaceView callView = viewModel.createMemberView(this, Long.parseLong(pendingFriend.getUserId()), pendingFriend.getRemarkOrNickName(), callTimer.getBase());
            if (otherView != null) {
                callView.setMemberId(otherView.getMemberId());
                callView.setuBrocastState(otherView.getuBrocastState());
            }
            viewModel.layoutMemberView(0, pendingFriend, callView);
            callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!callView.isFull()) {
                        viewModel.layoutFullScreen(callView, memberViews);
                    } else {
                        viewModel.layoutThumbnailGroup(callView, memberViews);
                    }
                }
            });
            callView.setMemberId(Long.parseLong(pendingFriend.getUserId()));
            // The callee's tile takes the last broadcast state reported for the target.
            callView.setuBrocastState(broadcastState);
            otherFrame.addView(callView);
            callView.hideRecordView();

            memberViews.add(callView);
            pendingFriend = null;
        }

        for (int i = 0; i < friends.size(); i++) {
            Friend friend = friends.get(i);
            // Friends with an empty id get no tile and no invite.
            if (!TextUtils.isEmpty(friend.getUserId())) {
                viewModel.addMeetingData(0, msgId, friend.getUserId(), "Send150");
                // Invites into the current room, so this assumes message 51 has already set
                // meetingId.
                ClientSessMgr.AddMeetingMember(meetingId, Long.parseLong(friend.getUserId()), 3);
                final AvCarmeraGLSurfaceView callView = viewModel.createMemberView(this, Long.parseLong(friend.getUserId()), friend.getRemarkOrNickName(), 0L);

                callView.setMemberId(Long.parseLong(friend.getUserId()));
                callView.setuBrocastState(2L);

                viewModel.layoutMemberView(oldFriendCount + i + 1, friend, callView);
                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!callView.isFull()) {
                            viewModel.layoutFullScreen(callView, memberViews);
                        } else {
                            viewModel.layoutThumbnailGroup(callView, memberViews);
                        }
                    }
                });
                otherFrame.addView(callView);

                memberViews.add(callView);

                memberIds.add(friend.getUserId());

                viewModel.getMemberIds().add(Long.parseLong(friend.getUserId()));

                onMemberInfoReady(meetingId, Long.parseLong(friend.getUserId()), friend.getRemarkOrNickName(), friend.getImage());
            }
        }

        // The chosen friends are appended only after every tile exists, because the loop computes
        // slots from oldFriendCount.
        friendList.addAll(friends);

        if (friendList.size() > 0) {
            viewModel.postGroupCallStatus(1L, viewModel.getMeetingId());
            viewModel.postMeetingTypeOnly("1", "1", viewModel.getMeetingId());

            if (myView != null) {
                myView.showSelfTimer(callTimer.getBase());
            }
        }
        // After the timer is hidden, layoutMeetingViews switches the screen to group layout and
        // removes otherView.
        hideCallTimer();
        layoutMeetingViews();
        updateAddButton();
        showMinimizeButton(true);
    }

    protected void hideCallTimer() {
        pauseTimer();
        statusLayout.setVisibility(View.GONE);
    }

    /**
     * Moves from one-to-one to group layout. The local preview becomes a tile, tapping it toggles
     * the controls, and the target's full-screen view is released and set to null. That null is
     * what chooseFloatMode, onAvEnd, onMeetingStateChanged and finish read as group mode.
     */
    protected void layoutMeetingViews() {
        if (otherView != null && myView != null) {
            viewModel.layoutPopupViews(otherView, myView, this);
            if (!controlLayout.isCameraOn()) {
                showVideoLayout();
                myView.setMemberId(Long.parseLong(UserCookies.getUserInfo().getUserId()));
                myView.setuBrocastState(2L);
                myView.setSelfCallVisible(true);
            }
            myView.getSurfaceview().setZOrderMediaOverlay(false);
            myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (controlLayout != null && controlLayout.getVisibility() == View.GONE) {
                        showControls();
                    } else {
                        controlLayout.setVisibility(View.GONE);
                        viewModel.cancelCountdown();
                    }
                }
            });
        }

        if (otherView != null) {
            otherView.getSurfaceview().getHolder().getSurface().release();
            mainFrame.removeView(otherView);
            otherView = null;
        }
        // Detaches the target's stream from the surface just released; the stream now renders on
        // the target's member tile instead.
        ConferenceMgr.ReleaseMeetingSurface(Long.parseLong(targetId));
        if (bottomView != null && mainFrame != null) {
            mainFrame.bringChildToFront(bottomView);
        }
    }

    /**
     * Status 2 activates the member's tile by hiding its progress bar, laying out its surface and
     * starting its timer, and it saves the member. Any status cancels that friend's own timer.
     */
    @Override
    public void onStatusChanged(long userId, long status) {

        for (AvCarmeraGLSurfaceView callView : memberViews) {
            if (userId == callView.getMemberId()) {
                callView.setStatus(status);
                if (status == 2L) {
                    callView.hideProgressBar();
                    callView.requestSurfaceLayout();
                    callView.startOtherTimer();
                    callView.hideRecordView();
                }
            }
        }
        for (Friend friend : friendList) {
            if (friend.getUserId().equalsIgnoreCase("" + userId)) {
                friend.cancelTimer();
                if (status == 2L) {
                    viewModel.saveMember(this.meetingId, userId, friend.getRemarkOrNickName(), friend.getTargetImage());
                    viewModel.getMemberIds().add(Long.parseLong(friend.getUserId()));
                }
            }
        }
        otherFrame.postInvalidate();
    }

    /**
     * Starting the chronometer also dismisses a network dialog that is still showing.
     */
    protected void startTimer() {
        if (callTimer != null) {
            callTimer.setVisibility(View.VISIBLE);
            callTimer.start();
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.stopCountDown();
                networkDialog.dismiss();
            }
        }

    }

    protected void pauseTimer() {
        if (callTimer != null) {
            callTimer.stop();
        }
    }

    /**
     * Releases the camera, dismisses the dialog, detaches from the main handler, resets the global
     * call fields, unbinds services and cancels the notification. Float bindings are released only
     * when their intents are still set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlarmUtil.stopAlarm();
        AppState.avCallShowing = false;
        cancelFriendTimers();
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
            cameraHelper = null;
        }
        if (myView != null) {
            myView.reset();
        }
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }
        if (mainHandler != null) {
            ((MainHandler) mainHandler).setHandleLister(null);
        }

        AppState.currentMeetingId = 0L;
        AppState.currentMsgId = "0";
        // From here on anything that parses targetId would throw.
        targetId = null;
        AppState.avLoginReady = false;
        viewModel.unbindCallService(this);
        viewModel.unbindAvMsgService(this);
        AlarmUtil.stopAlarm();
        viewModel.saveMeetingId(AvSendVoiceAVideoActivity.this);
        NotificationHelper.cancelNotification(notifyId);
        // Unbinds only while the intent marks a binding, then clears the intent so a later check
        // sees no binding.
        if (superFloatIntent != null) {
            unbindService(videoConnection);
            superFloatIntent = null;
        }
        if (voiceFloatIntent != null) {
            unbindService(voiceConnection);
            voiceFloatIntent = null;
        }
    }

    /**
     * Coming back to this screen ends any floating window that was standing in for it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        unbindFloatServices();
    }

    /**
     * Each float service is stopped and unbound only when its intent, connection and binder all
     * exist, that is only after it actually connected.
     */
    protected void unbindFloatServices() {
        if (superFloatIntent != null && videoConnection != null && videoFloatBinder != null) {
            videoFloatBinder.stopFloat();
            unbindService(videoConnection);
            superFloatIntent = null;
        }

        if (voiceFloatIntent != null && voiceConnection != null && voiceFloatBinder != null) {
            voiceFloatBinder.hangUp();
            unbindService(voiceConnection);
            voiceFloatIntent = null;
        }
    }

    /**
     * Before acceptance back asks whether to cancel the call; after acceptance it minimizes.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBackPressed() {
        if (isConnected == false) {
            showLeaveDialog();
        } else {
            minimizeToFloat();
        }
    }

    //处理 leaveType
    @Override
    public void onMemberLeft(long memberId, long leaveMeetingId, long leaveType) {
        // Events for another meeting are ignored. In group mode the member is dropped, and the
        // call ends once no friends and no tiles remain. In one-to-one mode the call ends once no
        // member tiles remain.
        if (this.meetingId != leaveMeetingId) {
            return;
        }
        String userTip = "";

        if (friendList.size() > 0) {
            // Walks the list backwards, so remove(i) does not shift the entries still to be
            // visited.
            for (int i = friendList.size() - 1; i > -1; i--) {
                Friend friend = friendList.get(i);
                if (friend.getUserId().equalsIgnoreCase("" + memberId)) {
                    userTip = friend.getRemarkOrNickName();
                    friend.cancelTimer();
                    friendList.remove(i);
                }
                removeMemberView(memberId, leaveMeetingId);
            }
            // Leave type 1 and 3 each append their own text; any other value appends the
            // no-response text.
            if (leaveType == 1L) {
                userTip += StringUtils2.getString(R.string.av_call_someone_out_call);
            } else if (leaveType == 3L) {
                userTip += StringUtils2.getString(R.string.av_call_someone_aject_call);
            } else {
                userTip += StringUtils2.getString(R.string.av_call_someone_no_respon_str);
            }

            if (friendList.size() == 0 && memberViews.size() == 0) {
                isCallEnded = true;
                endCall();
                showEndMessage(StringUtils2.getString(R.string.av_call_end));
            }
        } else {
            // One-to-one departures always show the call-end text, whatever the leave type.
            if (leaveType == 1L) {
                userTip = StringUtils2.getString(R.string.av_call_end);
                if (memberId < meetingId) {
                } else if (memberId == meetingId) {

                }
            } else {
                userTip = StringUtils2.getString(R.string.av_call_end);
            }

            removeMemberView(memberId, leaveMeetingId);

            // In one-to-one mode memberViews is normally empty, so any departure here ends the
            // call.
            if (memberViews != null && memberViews.size() == 0) {
                if (TextUtils.isEmpty(userTip)) {

                }
                isCallEnded = true;
                endCall();
                showEndMessage(userTip);
            }

        }

        if (!TextUtils.isEmpty(userTip)) {
            ToastUtils.showToast(this, userTip);
        }

        // Removes the id from the picker's exclusion list, so the member can be invited again.
        if (memberIds.size() > 0) {
            memberIds.remove("" + memberId);
        }

        updateAddButton();
        // Re-lays the remaining tiles 10 ms later, after the removals have reached the view
        // hierarchy.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setMemberSurfaces();
            }
        }, 10);
    }

    /**
     * Renumbers the tiles into contiguous slots. For example, after the middle of three tiles
     * leaves, the other two move to slots 0 and 1.
     */
    protected void setMemberSurfaces() {
        if (memberViews == null) {
            return;
        }
        FrameLayout frame = otherFrame;

        for (int i = 0; i < memberViews.size(); i++) {
            AvCarmeraGLSurfaceView view = memberViews.get(i);
            viewModel.layoutMemberView(i, null, view);
        }
        otherFrame.requestLayout();
    }

    /**
     * Starts the inherited home-key listener while visible; onPause stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (homeListener != null) {
            homeListener.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeListener != null) {
            homeListener.stop();
        }
    }

    /**
     * Cancels the no-answer timer on every stop, then minimizes to a float window unless a button
     * already asked for it, the call ended or timed out, or auto-minimize is disabled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (cameraHelper != null) {
            cameraHelper.setmCameraSurfaceTexture();
        }
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }

        if (!isMinimizeRequested && !isCallEnded && autoMinimize && !isTimedOut && !skipMinimize) {
            minimizeToFloat();
        }
        // Cleared so the next stop is judged on its own.
        isMinimizeRequested = false;
    }

    /**
     * Stops the alarm and logs out of the call session through the routed login service, when one
     * is available.
     */
    protected void notifyLoginService() {
        AlarmUtil.stopAlarm();
        IUserLoginSCMService service = RouteNavigator.getRouter().navigation(IUserLoginSCMService.class);
        if (service != null) {
            service.logout();
        }
    }

    /**
     * A new intent for the running activity re-binds the video surfaces after one second.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshGroupViews();
    }

    /**
     * After 1 s: group mode re-binds and re-lays the tiles from the same start index as
     * rebindMemberSurfaces. One-to-one mode points the target's stream back at the held surface,
     * and only if targetId is numeric.
     */
    protected void refreshGroupViews() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (friendList.size() > 0) {
                    if (memberViews != null) {
                        for (int i = (oldFriendCount > 1 ? (oldFriendCount - 1) : oldFriendCount); i < memberViews.size(); i++) {
                            AvCarmeraGLSurfaceView view = memberViews.get(i);
                            setMemberSurface(view, view.getMemberId());
                            viewModel.layoutFullScreen(view, memberViews);
                        }
                    }
                } else {
                    if (otherSurfaceHolder != null && !TextUtils.isEmpty(targetId)) {
                        if (AppState.isNumber(targetId)) {
                            ConferenceMgr.MeetingSetSurface(otherSurfaceHolder.getSurface(), Long.parseLong(targetId));
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Removing inside the for-each loop is allowed because a CopyOnWriteArrayList iterator walks a
     * snapshot of the list.
     */
    protected void removeMemberView(long userId, long remoteMeetingId) {
        for (AvCarmeraGLSurfaceView view : memberViews) {
            if (view.getMemberId() == userId) {
                otherFrame.removeView(view);
                memberViews.remove(view);
            }
        }
    }

    @Override
    public void onTimerFinished(long timerMeetingId, long remoteMemberId) {
        long currentMeetingId = this.meetingId;
    }

    /**
     * Shows the controls and restarts the view model's countdown; they hide again when it reaches
     * 0.
     */
    protected void showControls() {
        controlLayout.setVisibility(View.VISIBLE);
        viewModel.startCountdown();
    }

    @Override
    public void onSurfaceSet() {
    }

    /**
     * After acceptance a tap toggles the control bar; while the call rings taps change nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isConnected) {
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
        return super.onTouchEvent(event);
    }

    /**
     * The button hides once more than two members have been added; for example, three friends hide
     * it and two keep it shown.
     */
    protected void updateAddButton() {
        if (friendList.size() > 2) {
            addMemberButton.setVisibility(View.GONE);
        } else {
            addMemberButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A float service returns its chronometer base. A nonzero base on an accepted call restarts
     * the local timer from that base, so the elapsed time carries over.
     */
    @Override
    public void onCallEnded(long base) {
        if (base != 0L && isConnected) {
            callTimer.setBase(base);
            startTimer();
        }
    }

    /**
     * A hang-up from a float service ends the call the same way as a remote close.
     */
    @Override
    public void onHangUp(long endMeetingId) {
        isCallEnded = true;
        endCall();
        showEndMessage(StringUtils2.getString(R.string.av_call_end));
    }

    @Override
    public void onBroadcastStateChanged(long stateMeetingId, long remoteUserId, long state) {
        onBroadcastChanged(stateMeetingId, remoteUserId, state);
    }

    /**
     * Returns null in group mode, after layoutMeetingViews has removed the target view.
     */
    @Override
    protected AvCarmeraGLSurfaceView getCarmeraView() {
        return otherView;
    }

    /**
     * Saves the member only for the current meeting; while the callee is still pending, its id is
     * also added to the view model's member ids.
     */
    protected void onMemberInfoReady(long meetingId, long userId, String alias, final String avatarPath) {
        if (this.meetingId != meetingId) {
            return;
        }

        viewModel.saveMember(meetingId, userId, alias, avatarPath);

        if (pendingFriend != null && !TextUtils.isEmpty(pendingFriend.getUserId())) {
            viewModel.getMemberIds().add(Long.parseLong(pendingFriend.getUserId()));
        }
    }

    /**
     * OK hangs up through onHangUp2; Cancel leaves the call ringing.
     */
    protected void showLeaveDialog() {
        leaveDialog = DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.av_call_leave_out_title),
                StringUtils2.getString(R.string.av_call_leave_out_voice_content_no_accept), StringUtils2.getString(R.string.common_ctrl_ok), StringUtils2.getString(R.string.common_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        onHangUp2();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Stops each added friend's own timer, so none of them fire after the activity is destroyed.
     */
    protected void cancelFriendTimers() {
        if (friendList == null) return;
        for (Friend friend : friendList) {
            friend.cancelTimer();
        }
    }


    //发给 picker 用
    Friend pendingFriend;
    /**
     * Last mode sent to SetBrocastMember, from 0 to 3 as chosen in onCameraToggled.
     */
    int broadcastMode = 0;
    /**
     * Gate for applying target broadcast states to otherView, latched by onBroadcastChanged and
     * onCameraToggled.
     */
    int remoteReady = 0;
    /**
     * Last broadcast state reported for the target; it starts at 2 and is copied onto the target's
     * tile in addFriends.
     */
    protected long broadcastState = 2L;
    /**
     * Message state written when a call is cancelled before acceptance: 2 by default, and 1 once
     * the remote side's end notice arrives.
     */
    int endReason = 2;

    @Override
    public void onMemberJoined(MeetingMemberBaseItem item) {

    }

    /**
     * Handles a member who joined on their own. A member already in friendList gets no new tile. A
     * new one gets a tile at slot friendList size + 1, a Friend entry and exclusion from the
     * picker. Status 2 also saves the member.
     */
    public void addJoinedMember(MeetingMemberBaseItem item) {
        int memberCount = friendList.size();
        boolean isYes = false;
        long zuId = item.getUlUserID();
        for (Friend friend : friendList) {
            if (!TextUtils.isEmpty(friend.getUserId())) {
                if (friend.getUserId().equalsIgnoreCase("" + zuId)) {
                    isYes = true;
                }
            }
        }

        // In group mode a joined member with status 2 also posts the group call status.
        if (item.getUcMemberStatus() == 2) {
            onMemberInfoReady(meetingId, item.getUlUserID(), item.getStrNickName(), UserCookies.getUserInfo().getImage());
            if (otherView == null) {
                viewModel.postGroupCallStatus(1L, viewModel.getMeetingId());
                viewModel.postMeetingTypeOnly("1", "1", viewModel.getMeetingId());
            }
        }

        if (!isYes) {
            final AvCarmeraGLSurfaceView callView = viewModel.createMemberView(this, item.getUlUserID(), item.getStrNickName(), 0L);
            callView.setFull(false);
            callView.setStatus(item.getUcMemberStatus());
            if (item.getUcMemberStatus() == 2) {
                callView.hideProgressBar();
                callView.requestSurfaceLayout();
                callView.startOtherTimer();
                callView.hideRecordView();
            }
            callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!callView.isFull()) {
                        viewModel.layoutFullScreen(callView, memberViews);
                    } else {
                        viewModel.layoutThumbnailGroup(callView, memberViews);
                    }
                }
            });
            viewModel.layoutMemberView(memberCount + 1, null, callView);
            otherFrame.addView(callView);
            memberViews.add(callView);

            viewModel.getMemberIds().add(item.getUlUserID());
            LogUtils.d("tracerNiMei", item.getUlUserID() + "---------------\u6709\u4eba\u8fdb\u5165\u4f1a\u8bae---2-------------------" + item.getStrNickName());

            Friend friend = new Friend();
            friend.setNickname(item.getStrNickName());
            friend.setUserId("" + item.getUlUserID());
            friend.setImage(UserCookies.getUserInfo().getImage());
            if (!TextUtils.isEmpty(friend.getUserId())) {
                memberIds.add(friend.getUserId());
                friendList.add(friend);
            }
        }

        updateAddButton();
        viewModel.inviteIfMultiParty(meetingId, friendList);

    }

    @Override
    public void onMemberRemoved(long meetingId, long memberId) {
    }

    /**
     * Each acceptance re-shows the controls, cancels the no-answer timer and posts the friend
     * list. Only the first acceptance starts the chronometer, turns the speaker off and shows the
     * minimize button, and only the target's acceptance sets the start time used for the duration.
     */
    public void onMemberAccepted(long acceptMeetingId, long memberId) {
        if (otherView != null) {
            addMemberButton.setVisibility(View.VISIBLE);
            initControlLayout();
        }

        fixCameraOrientation();

        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }

        controlLayout.showAllControls();
        if (targetId.equalsIgnoreCase("" + memberId)) {
            meetingBeginMillis = System.currentTimeMillis();
        }
        viewModel.addMeetingData(5, msgId, "" + memberId, "OnAcceptJoinMeeting");
        if (!isConnected) {
            // elapsedRealtime is the clock Chronometer measures against, so the shown time starts
            // at 00:00.
            callTimer.setBase(SystemClock.elapsedRealtime());
            this.startTimer();
            AlarmUtil.stopAlarm();
            viewModel.startCountdown();
            controlLayout.showVideoCallControls();
            viewModel.postMeetingTypeOnly("1", "1", viewModel.getMeetingId());
            viewModel.postCallEnd(viewModel.getMeetingId(), acceptMeetingId);

            this.callStatusText.setVisibility(View.GONE);
            controlLayout.getAv_controll_ll().setVisibility(View.VISIBLE);
            controlLayout.setSpeerOn(false);
            viewModel.closeSpeaker(speakerContext);
            minimizeButton.setVisibility(View.VISIBLE);
        }
        // Set after the first-acceptance block, so that block runs only once.
        isConnected = true;
        viewModel.setNetChangeNotify(isConnected);

        refreshFriendList(acceptMeetingId, memberId);

        viewModel.inviteIfMultiParty(this.meetingId, friendList);
    }

    /**
     * Posts friendList only when the id matches the current meeting.
     */
    protected void refreshFriendList(long meetingId, long exceptionId) {
        if (this.meetingId != meetingId) {
            return;
        }
        viewModel.postFriendsList(friendList, meetingId);
    }

    @Override
    public void onMemberStatusChanged(long meetingId, long remoteUserId, long state) {

    }

    /**
     * Only shows the button; false leaves its visibility unchanged.
     */
    protected void showMinimizeButton(boolean show) {
        if (show) {
            minimizeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With at most one added friend, the call area is hidden and the end panel shows the target's
     * name and the reason. Either way a finish message is posted one second later.
     */
    public void showEndMessage(final String reason) {
        if (friendList.size() <= 1) {
            headImage.setVisibility(View.GONE);
            otherFrame.setVisibility(View.GONE);
            mainFrame.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            stateNameText.setVisibility(View.VISIBLE);
            stateStatusText.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.VISIBLE);
            callStatusText.setVisibility(View.GONE);
            stateNameText.setText(targetName);
            stateStatusText.setText(reason);
            addMemberButton.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            minimizeButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            callTimer.setVisibility(View.GONE);
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // arg1 == 1 is the only value FinishHandler acts on.
                Message msg = uiHandler.obtainMessage();
                msg.arg1 = 1;
                uiHandler.sendMessage(msg);
            }
        }, 1000);
    }

    /**
     * Keeps only a weak reference, so delayed messages still queued do not keep a destroyed
     * activity reachable; a message that arrives after collection does nothing.
     */
    static class FinishHandler extends Handler {

        private WeakReference<AvSendVoiceAVideoActivity> activityRef;

        public FinishHandler(AvSendVoiceAVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AvSendVoiceAVideoActivity activity = activityRef.get();
            if (null != activity) {
                if (msg.arg1 == 1) {
                    // Clears the global meeting id again in case an end path skipped endCall.
                    AppState.currentMeetingId = 0L;
                    activity.finish();
                }
            }
        }
    }

    /**
     * Frees the camera before a float service binds; bindVoiceFloat and bindVideoFloat call it
     * first.
     */
    protected void releaseCamera() {
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
        }
    }

    /**
     * Unlike refreshGroupViews, it re-binds every tile from index 0, and it does so after 10 ms.
     */
    protected void reattachGroupViews() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (friendList.size() > 0) {
                    if (memberViews != null) {
                        for (int i = 0; i < memberViews.size(); i++) {
                            AvCarmeraGLSurfaceView view = memberViews.get(i);
                            setMemberSurface(view, view.getMemberId());
                            viewModel.layoutFullScreen(view, memberViews);
                        }
                    }
                }
            }
        }, 10);
    }

    @Override
    public AVControlLayout getControlLayout() {
        return controlLayout;
    }


    /**
     * Created the first time the network drops after acceptance.
     */
    AvNetWorkDialog networkDialog;

    /**
     * Latest connectivity value, read by the 30-second countdown when it ends.
     */
    boolean netConnected = true;
    /**
     * Once set it is never cleared, so later drops skip the dialog and the new countdown but still
     * restart the view model's call timer.
     */
    boolean netDialogShown = false;

    /**
     * A drop after acceptance shows the dialog and arms a 30-second countdown that hangs up if the
     * network is still down when it ends. Restoring the network dismisses the dialog and cancels
     * the countdown.
     */
    protected void onNetworkStatusChanged(Boolean aBoolean) {
        if (networkDialog == null) {
            networkDialog = new AvNetWorkDialog(this);
        }
        netConnected = aBoolean;
        if (!aBoolean) {
            if (isConnected) {
                if (netDialogShown) {
                    return;
                }
                // Checks isShowing and calls show under one lock, so two events cannot both show
                // the dialog.
                synchronized (this) {
                    if (networkDialog.isShowing()) {
                        return;
                    }
                    networkDialog.show();
                }

                String userId = UserCookies.getUserInfo().getUserId();
                viewModel.setCallTimer(new AvCountDownTimer(30000L, 1000L, Long.parseLong(userId), meetingId));
                viewModel.setCallTimerListener(new AvCountDownTimer.TimeListener() {
                    @Override
                    public void onTimerFinished(long countdown, long time) {
                        AppState.log("showNetWorkStates", netConnected + "-----NetWorkStates-1-------" + time);
                        if (!netConnected) {
                            AppState.log("showNetWorkStates", netConnected + "-----NetWorkStates--2------" + time);
                            AvSendVoiceAVideoActivity.this.onHangUp2();
                        }
                    }
                });

            }
            netDialogShown = true;
            viewModel.startCallTimer();
        } else {
            if (networkDialog.isShowing()) {
                networkDialog.dismiss();
            }

            viewModel.cancelCallTimer();
        }
    }


    /**
     * Before acceptance, or in group mode, an incoming-call change hangs this call up. Otherwise
     * both video views are told whether a call is holding the line.
     */
    @Override
    public void onMeetingStateChanged(boolean callComing) {
        super.onMeetingStateChanged(callComing);
        if (!isConnected) {
            onHangUp2();
        }
        if (otherView == null) {
            onHangUp2();
        } else {
            if (otherView != null) {
                otherView.setCallComing(callComing);
            }
            if (myView != null)
                myView.setCallComing(callComing);
        }
    }

    /**
     * Only an end notice for this call's msgId counts. One-to-one it hangs up with endReason 1. In
     * group mode the sender is recorded, and when the notice has no meeting id the sender is
     * treated as having declined.
     */
    @Override
    protected void onAvEnd(AvEndChat endChat) {
        super.onAvEnd(endChat);
        LogUtils.d("161msg", endChat.meetingMsgId + "----receiveOtherEndMeetingNotice-------" + msgId);
        if (endChat.meetingMsgId.equalsIgnoreCase(msgId)) {
            viewModel.addMeetingData(13, msgId, "" + endChat.userId, "receive161");
            if (otherView != null) {
                TextUtils.isEmpty(endChat.reason);
                endReason = 1;
                onHangUp2();
            } else if (!TextUtils.isEmpty(endChat.userId)) {
                endedMemberIds.add(endChat.userId);
                if (endChat.meetingId == 0L) {
                    if (isConnected) {
                        viewModel.sendEmptyRefresh(this);
                    } else {
                        AppState.log("AvSendVoiceAVideo", "--===--receiveOtherEndMeetingNotice------------1");
                        viewModel.updateMessageState(1, StringUtils2.getString(R.string.av_invite_text_meeting_othe_refuse_info), callMessage, this);
                    }
                    // Passes this.meetingId, so the meeting check in onMemberLeft always matches.
                    onMemberLeft(Long.parseLong(endChat.userId), this.meetingId, 3L);
                    long currentMeetingId = this.meetingId;
                    // The member is deleted from the session only while a meeting is still active.
                    if (currentMeetingId != 0L) {
                        ClientSessMgr.DeleteMeetingMember(currentMeetingId, Long.parseLong(endChat.userId));
                    }
                }
            }
        }
    }


    /**
     * A count of 3 extends the run of poor reports and any other count resets it. The sixth report
     * in a row (run > 5) warns once and starts the run again at 0.
     */
    @Override
    protected void onNetworkStatus(TimeCount timeCount) {
        if (timeCount.count == 3) {
            netPoorCount++;
        } else {
            if (netPoorCount > 0) {
                netPoorCount = 0;
            }
        }

        if (netPoorCount > 5) {
            netPoorCount = 0;
            if (friendList != null && friendList.size() > 0) {
                showNetPoorWarning(timeCount.time);
            } else {
                ToastUtils.showToast(this, R.string.av_other_net_work_is_poor);
            }
        }
    }

    /**
     * Names the member whose user id matches; when none matches, no toast is shown.
     */
    protected void showNetPoorWarning(long userId) {
        String tip = "";
        if (friendList != null && friendList.size() > 0) {
            for (Friend friend : friendList) {
                if (friend.getUserId().equalsIgnoreCase("" + userId)) {
                    tip = friend.getRemarkOrNickName();
                }
            }
        }
        if (!TextUtils.isEmpty(tip)) {
            tip += StringUtils2.getString(R.string.av_other_someone_net_work_is_poor);
            ToastUtils.showToast(this, tip);
        }
    }

    /**
     * Empty here; initViews calls it before the video views are created.
     */
    protected void setupExtras() {
    }

    /**
     * Empty here; initViews calls it last.
     */
    private void initPlaceholder() {
    }

    @Override
    public void finish() {
        // A null otherView means the call reached group mode; the main index screen is opened
        // before finishing.
        if (otherView == null) {
            RouteNavigator.toMainIndex(true);
        }
        super.finish();
    }
}
