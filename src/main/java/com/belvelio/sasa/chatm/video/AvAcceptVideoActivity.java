/*
 * Runs the callee side of a video call that can grow into a group meeting. It shows the incoming
 * invitation, accepts or rejects it through the session manager, binds the peer's and the local
 * camera surfaces, and replaces the call views with an end screen when the call stops. Events
 * arrive by three routes: numbered messages from the application main handler into
 * onMessageReceived, LiveBus observers registered in onCreate and initViews, and callbacks from
 * the two floating-window services. All three act on shared state: meetingId, userId, connected,
 * members and memberViews. The meeting id may still be unknown when the user taps accept;
 * acceptCall then queues a marker that checkPendingAccept consumes after onMeetingInvite assigns
 * the id, and only then does startCall run. rejectCall, onHangUp2 and onMeetingClosed end in
 * showCallEnd or finishWithDelay, each of which finishes the activity one second later through
 * ActivityHandler.
 */
package com.belvelio.sasa.chatm.video;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.view.KeyEvent;
import android.view.Menu;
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
import com.belvelio.sasa.chatm.utils.NetworkMonitor;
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
 * Implements the meeting, float-service, main-handler, control-bar and member-timer callbacks
 * itself, so SDK messages, the float services and the control bar all call straight into this
 * activity. The view model comes from the base class and does the posting, logging and view
 * construction.
 */
public class AvAcceptVideoActivity extends AvBaseActivity<GroupVideoCalledViewModel> implements View.OnClickListener,
        AVSuperVedioFloatService.MeetingEventListener, AVVoiceFloatWdService.CallListener, MessageHandler
        , AVControlLayout.ControlCallback, AvCountDownTimer.TimeListener {

    View statusView;

    TextView statusNameText;

    ImageView statusHeadImage;

    protected View rightStatusView;

    protected Chronometer timeChronometer;

    private TextView connectingText;

    protected TextView nameText;

    TextView statusInfoText;

    TextView memberCallInfoText;

    TextView statusText;

    LinearLayout memberLayout;

    protected ImageView headImage;

    ImageView callHeadImage;

    LinearLayout stateChangeLayout;

    TextView stateNameText;

    protected TextView callStatusText;

    protected AvCarmeraGLSurfaceView mainVideoView;

    protected AvCarmeraGLSurfaceView selfVideoView;

    View callStateView;

    RelativeLayout callLayout;

    FrameLayout mainFrame;

    FrameLayout otherFrame;

    private CountDownTimer timer;

    AVControlLayout controlLayout;

    /**
     * Meeting the call belongs to; 0 means none. onMeetingInvite treats values below 2 as not yet
     * assigned. leaveMeeting, confirmLeave and the middle-join error reset it to 0.
     */
    long meetingId = 0;

    /**
     * Id of the peer who placed the call. removeMemberView sets it to 0 once the peer's view is
     * removed, and onMemberLeft reads 0 as the peer having gone.
     */
    long userId;
    IChat chat = null;
    /**
     * Call type from the mType extra. Type 5 shows the right status view and builds myMessage;
     * other values add the accept status view instead; 6 and 7 are recorded with activeType 1.
     */
    long meetingType;

    String nickName;

    Intent superFloatIntent = null;

    protected NetworkMonitor overlayHelper;

    CameraHelper cameraHelper;

    /**
     * Posts the delayed UI steps and the deferred finish; see ActivityHandler.
     */
    ActivityHandler activityHandler = null;

    /**
     * Views for the meeting members shown in otherFrame. Because a CopyOnWriteArrayList iterator
     * walks a snapshot, removeMemberView can remove entries while looping over them.
     */
    protected CopyOnWriteArrayList<AvCarmeraGLSurfaceView> memberViews = new CopyOnWriteArrayList<>();

    int memberCount = 0;

    /**
     * Members added by onMemberJoined. A non-empty list switches showCallEnd, startVoiceFloat,
     * onMemberLeft and onMeetingStateChanged into their group behaviour.
     */
    List<MeetingMemberBaseItem> members = new ArrayList<>();

    protected ImageView addImageView;

    private long callType = 5;

    protected View bottomView;

    /**
     * 接听
     */
    protected boolean accepted = false;

    /**
     * Placeholder for the original caller, built in readIntentExtras with status 2. The first
     * onMemberJoined without a middle flag turns it into a member view and sets it to null, so
     * that step runs once.
     */
    MeetingMemberBaseItem meetingMember;

    /**
     * Wall-clock milliseconds at which startCall ran; call durations are measured from it.
     */
    private long startTime = 0;

    /**
     * Set by startCall and never cleared in this class. Before it is true, several SDK message
     * cases return early and the end paths record a missed call instead of a duration.
     */
    private boolean connected = false;

    /**
     * Holds the middle extra. The value "middle", in any case, makes onCreate accept the call on
     * its own when the login result is 0.
     */
    private String middleFlag = "";

    Intent voiceFloatIntent = null;

    Handler handler;

    /**
     * Missed-call message that loadMyMessage builds only for meetingType 5. rejectCall and
     * endMeeting set it to null after use. While it is null, the end paths send an empty refresh
     * instead.
     */
    MyMessage myMessage = null;

    private String activityName = "";

    /**
     * Message id from the extras, parsed as a long to derive the meeting id and the notification
     * id; it stays empty when the extra is missing.
     */
    private String msgId = "";

    private String msgIdAck ="";

    /**
     * Id of the ongoing-call notification shown in readIntentExtras and cancelled in onDestroy.
     */
    private int notifyId = 0;

    /**
     * True once the original caller has been moved into memberViews.
     */
    boolean hasSelfView = false;

    LinearLayout handupLayout;

    LinearLayout receiveLayout;

    /**
     * Holder of the main video surface. surfaceCreated captures it, switchLocalSurface clears it
     * when the main view is dropped, and refreshSurfaces binds it to the peer.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Last camera state reported to onCameraToggled; onSwitchCamera does nothing while it is
     * false.
     */
    boolean cameraOn = true;

    ImageView minimizeImage;

    int callState = 1;

    /**
     * Avatar entries handed to the voice float as JSON. readIntentExtras seeds one entry, and
     * buildGroupImages clears and rebuilds the list before each serialization.
     */
    List<GroupImagePart> groupImages  = new ArrayList<>();

    /**
     * Finishes the activity when it gets a message whose arg1 is 1. It keeps only a weak
     * reference, so a finish still queued after the activity has been collected does nothing.
     */
    static class ActivityHandler extends Handler{

        private WeakReference<AvAcceptVideoActivity> activityRef;

        public ActivityHandler(AvAcceptVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AvAcceptVideoActivity activity = activityRef.get();
            if(activity!=null&&msg.arg1==1){
                // Clears the global active meeting before finishing.
                AppState.activeMeetingId = 0;
                activity.finish();
            }
        }
    }

    AVVoiceFloatWdService.LocalBinder voiceFloatBinder = null;

    /**
     * Once the voice float service binds, registers this activity as its listener so the service
     * can call back into it.
     */
    ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            voiceFloatBinder =  (AVVoiceFloatWdService.LocalBinder)iBinder;
            if(voiceFloatBinder!=null){
                voiceFloatBinder.getService().setListener(AvAcceptVideoActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    AVSuperVedioFloatService.LocalBinder videoFloatBinder = null;

    /**
     * Once the video float service binds, registers this activity as its meeting-event listener.
     */
    ServiceConnection videoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            videoFloatBinder = (AVSuperVedioFloatService.LocalBinder)iBinder;
            if(videoFloatBinder!=null){
                videoFloatBinder.getService().setListener(AvAcceptVideoActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**
     * Guards showCallEnd so bindCallLogService runs only on the first end.
     */
    protected boolean firstEnd = true;
    /**
     * Set when the no-network dialog is first shown; while it is true, later disconnect notices
     * return early.
     */
    boolean netDialogShown = false;
    /**
     * Latest network state. The 30-second timer reads it when it fires to decide whether to hang
     * up.
     */
    boolean netConnected = true;
    AvNetWorkDialog networkDialog;
    /**
     * Number of poor-network reports in a row; see onNetworkStatus.
     */
    private int poorNetCount = 0;

    /**
     * Builds the call screen, then branches on middleFlag: a middle join accepts as soon as login
     * succeeds, while a normal invite posts a joined-call history entry. The order matters.
     * readIntentExtras must run before initViews, which reads nickName, meetingType and userId.
     * loadMyMessage runs last because it needs meetingId and msgId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        // Lets the incoming call turn the screen on and show over the lock screen, and keeps the
        // screen on during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.av_super_video_layout);

        readIntentExtras();
        initViews();
        // Registers with the shared application handler so SDK messages arrive through
        // handleMessage2 into onMessageReceived; onDestroy unregisters it.
        handler =  BaseApplication.getMainHandler();
        if(handler instanceof MainHandler)((MainHandler) handler).setHandleLister(this);
        activityHandler = new ActivityHandler(this);
        if(!TextUtils.isEmpty(middleFlag)&&middleFlag.equalsIgnoreCase("middle")){
            LiveBus.getInstance().with(LiveBusKey.CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT, Short.class).observe(this, new Observer<Short>() {
                @Override
                public void onChanged(@Nullable Short aShort) {
                    // Only a result of 0 accepts the call. It also stops the 60-second auto
                    // hang-up and records the join and login events.
                    if (aShort == 0) {
                        acceptCall();
                        if(timer!=null)timer.cancel();
                        if(viewModel!=null){
                            viewModel.addMeetingData(15,msgId,userId+"","JOIN");
                            viewModel.addMeetingData(2,msgId,userId+"","OnMemberLogin");
                        }
                    }
                }
            });
            viewModel.setCallEnded(true);
        }else{
            LiveBus.getInstance().with(LiveBusKey.CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT, Short.class).observe(this, new Observer<Short>() {
                @Override
                public void onChanged(@Nullable Short aShort) {
                    if(viewModel!=null){
                        viewModel.addMeetingData(2,msgId,userId+"","OnMemberLogin");
                    }
                }
            });
            TrayCache.getBoolean(this,"isInnerPage");
            // The meeting id for the history entry is the message id divided by 100; for example,
            // msgId 123456789 gives 1234567.
            if(!TextUtils.isEmpty(msgId)){
                long activeType = 0;
                // Types 6 and 7 are recorded with activeType 1; every other type gets 0.
                if(meetingType==6||meetingType==7)activeType=1;
                long meetingId = Long.parseLong(msgId)/100;
                viewModel.setMeetingId2(meetingId);
                viewModel.postCallHistory(viewModel.buildJoinedCallHistory(meetingId, TimeUtil2.getCurrentTimeText(), nickName, meetingType,
                        UserCookies.getUserInfo().getNickname(), UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo()
                                .getImage(), nickName, userId + "", UserCookies.getUserInfo().getImage(), 4, activeType));
            }
        }
        if(viewModel!=null)viewModel.finishIfNotInner(this);
        observeLiveEvents();
        // Waits 100 ms so the control bar is raised above the video views added during initViews.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainFrame.bringChildToFront(bottomView);
            }
        },100);
        bindCallService();
        viewModel.registerNetworkReceiver(this);
        if(viewModel!=null) {
            viewModel.notifyLoginService();
            viewModel.setCallType(meetingType);
        }
        if(meetingType==5){
            setConferenceId(userId);
        }
        if(viewModel!=null){
            viewModel.setMsgId(msgId);
            viewModel.saveMeetingId(this);
            viewModel.logAvAccept("--CallIsOn--from-"+userId+"--meetingMsgId--"+msgId+"--meetingId--"+meetingId+"--meetingType--"+callType);
        }
        // The control bar stays in its not-accepted state until startCall switches it.
        controlLayout.setAccpet(false);
        viewModel.openSpeakerDelayed(activityContext,activityHandler,true);
        loadMyMessage();
    }



    /**
     * Reads the call parameters from the launching intent and shows the ongoing-call notification.
     * Missing long extras read as 0 and a missing name as null. It also publishes the meeting and
     * message ids through AppState, which onDestroy resets.
     */
    protected void readIntentExtras() {
        meetingId = getIntent().getLongExtra("ulMeetingID",0);
        userId = getIntent().getLongExtra("ulUserID",0);
        meetingType = getIntent().getLongExtra("mType",0);
        nickName = getIntent().getStringExtra("strNickName");
        String image = UserCookies.getUserInfo().getImage();
        // The chat stands for the peer: their id and name, paired with the current user's image.
        chat = new VoiceChatB(1,userId+"", nickName,image ,false);
        viewModel.setCurrentChat(chat);

        meetingMember = new MeetingMemberBaseItem();
        meetingMember.setUlMeetingID(meetingId);
        meetingMember.setUlUserID(userId);
        meetingMember.setStrNickName(nickName);
        // Status 2 is the value onMemberJoined and onStatusChanged treat as connected.
        meetingMember.setStatus(2);
        AppState.activeMeetingId = meetingId;

        GroupImagePart groupImagePart = new GroupImagePart();
        groupImagePart.setImage(UserCookies.getUserInfo().getImage());
        groupImagePart.setUserId(userId+"");
        groupImages.add(groupImagePart);

        if(getIntent().hasExtra("middle")){
            middleFlag = getIntent().getStringExtra("middle");
        }
        if(getIntent().hasExtra("activityName")){
            activityName = getIntent().getStringExtra("activityName");
        }
        if(getIntent().hasExtra("msgId")){
            msgId = getIntent().getStringExtra("msgId");
        }
        AppState.activeMsgId = msgId;
        if(getIntent().hasExtra("msgIdAck")){
            msgIdAck = getIntent().getStringExtra("msgIdAck");
        }
        if(!TextUtils.isEmpty(msgId)){
            // Divides the message id by 10000 so it fits an int; msgId 123456789 gives notifyId
            // 12345. Without a msgId, the current time in milliseconds divided by 10000 is used.
            notifyId = (int)(Long.parseLong(msgId)/10000);
        }else{
            notifyId = (int)(System.currentTimeMillis()/10000);
        }
        String title = nickName;
        NotificationHelper.showNotification(title,"Tap to continue as voice/video call in progress",notifyId,meetingId,userId,meetingType,nickName
                , 1,userId+"",UserCookies.getUserInfo().getImage(),true,"",msgId,"/group/only/video/acc");
    }

    /**
     * Finds the views, builds the self preview and the control bar, and starts the 60-second auto
     * hang-up. It must run after readIntentExtras, because the layout choice depends on
     * meetingType and the labels on nickName.
     */
    protected void initViews() {
        mainFrame = (FrameLayout)findViewById(R.id.mainFrameLayout);
        otherFrame = (FrameLayout)findViewById(R.id.otherFrameLayout);
        rightStatusView = findViewById(R.id.rightAvStatusLL);
        timeChronometer = (Chronometer)findViewById(R.id.avvideoTvTime); //通话时长
        timeChronometer.setVisibility(View.GONE);

        // Type 5 shows the right-side status and timer; other types add the accept status view
        // with its member list.
        if(meetingType==5){
            rightStatusView.setVisibility(View.VISIBLE);
        }else{
            initStatusLayout();                                          //待接通
        }
        connectingText = (TextView)findViewById(R.id.isConnectingTv);  // 正在连接

        nameText = (TextView)findViewById(R.id.avNameTv);
        nameText.setText(nickName);

        callStatusText = findViewById(R.id.becallStatusTv);    //等待接听
        callStatusText.setText(StringUtils2.getString(R.string.invite_fendano_video_call));
        callStatusText.setVisibility(View.VISIBLE);

        minimizeImage = (ImageView)findViewById(R.id.mMutilImgMinimize);// 最小化按钮
        minimizeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minimizing is refused until startCall has connected the call. minimizeClicked
                // tells the next onStop that this minimize has already been handled.
                if(!connected){
                    ToastUtils.showToast(AvAcceptVideoActivity.this,StringUtils2.getString(R.string.av_connecting_info));
                    return;
                }
                minimizeClicked = true;
                minimizeCall();
            }
        });
        addImageView = (ImageView)findViewById(R.id.mAddImg); //添加按钮
        addImageView.setVisibility(View.GONE);
        headImage = (ImageView)findViewById(R.id.avVideoImagHead); //头像
        if(viewModel!=null){
            // When the lookup returns a friend, their remark or nickname replaces the name from
            // the intent.
            viewModel.fetchFriendInfo(userId+"", new FriendCallback() {
                @Override
                public void onResult(Friend friend) {
                    if(friend!=null){
                        nickName = friend.getRemarkOrNickName();
                        nameText.setText(nickName);
                    }
                }
            });
        }
        viewModel.measureScreen(this); //测量屏幕
        addSelfVideoView(); //添加自己的视频view
        initControlLayout(); //添加界面控制类
        // The monitor is started in onResume and stopped in onPause; its key callbacks do nothing
        // here.
        overlayHelper = new NetworkMonitor(this);
        overlayHelper.setListener(new NetworkMonitor.NetworkMonitorListener() {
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

        LiveBus.getInstance().with(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean statues) {
                // Network changes are acted on only during a connected call whose meeting id is
                // above 1.
                if(connected&&meetingId>1){
                    onNetworkConnectionChanged(statues);
                }
            }
        });

        LiveBus.getInstance().with(LiveBusKey.AV_MEMBER_PAGE_NOT_NET_STATUS_DATA, TimeCount.class).observe(this, new Observer<TimeCount>() {
            @Override
            public void onChanged(@Nullable TimeCount timeCount) {
                if(timeCount!=null)
                    onNetworkStatus(timeCount);
            }
        });

        //自动挂断
        timer = viewModel.createCountdownTimer(60*1000, new GroupVideoCalledViewModel.FinishCallback() {
            // Fires if the call is still unanswered after 60,000 ms. It logs the missed call,
            // posts missed-call state 3, and marks the meeting ended so onStop will not minimize.
            // It then clears the meeting id and shows the end screen.
            @Override
            public void onCountdownFinished() {//等待接听超时，结束当前会话
                viewModel.logMissedCall(nickName);
                viewModel.postMeetingDataCollect(meetingId, UserCookies.getUserInfo().getUserId(),meetingType);
                if(myMessage==null){
                    viewModel.sendEmptyRefresh(AvAcceptVideoActivity.this);
                }
                viewModel.postMessageState(meetingId,msgId,3,StringUtils2.getString(cn.jiguang.imui.R.string.av_call_status_misscall));
                meetingEnded = true;
                controlLayout.setVisibility(View.GONE);
                if(timer!=null)timer.cancel();
                meetingId = 0;
                AppState.activeMeetingId = 0;
                showCallEnd(StringUtils2.getString(R.string.av_connect_meeting_error));
            }
        });
        // startCall cancels this timer and sets it to null once the call is accepted.
        timer.start();
        // Asks for camera and microphone early; acceptCall checks again before showing video.
        checkPermissions();
        initCallStateViews();
        // initCallStateViews runs first because it assigns callHeadImage, which type 5 loads here;
        // other types load into the accept status view's head image.
        if(meetingType==5){
            viewModel.loadAvatars(headImage,callHeadImage,userId+"");
        }else{
            viewModel.loadAvatars(headImage,statusHeadImage,userId+"");
        }
        LiveBus.getInstance().with(LiveBusKey.CHAT_AV_MEETING_LOGIN_OPERATE_BEFOR_RESULT, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if(viewModel!=null)viewModel.addMeetingData(1,msgId,userId+"","CSMLogin");
            }
        });
    }

    /**
     * Finds the end-of-call views that showCallEnd fills in. They must exist before any end path
     * runs.
     */
    protected void initCallStateViews() {
        callStateView = findViewById(R.id.avCallStateView);
        callHeadImage = (ImageView)findViewById(R.id.avImgHeadImg);
        stateChangeLayout = (LinearLayout)findViewById(R.id.avStateChangeLL);
        stateNameText = (TextView)findViewById(R.id.avStateNameTv);
        statusText =  (TextView)findViewById(R.id.tvStatus);
        stateNameText.setText(nickName);
    }

    /**
     * Creates the full-screen view for the peer's video, tagged other. Its surfaceCreated callback
     * stores the holder so refreshSurfaces can rebind it to the peer, for example in onRestart.
     */
    protected void addMainVideoView() {
        mainVideoView = viewModel.createSurfaceView(this);
        mainVideoView.setTag("other");
        mainVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        mainVideoView.setMemberId(userId);
        mainVideoView.setFull(true);
        mainVideoView.getSurfaceview().getHolder().addCallback(new SurfaceHolder.Callback() {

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
        mainVideoView.getSurfaceview().getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mainFrame.addView(mainVideoView);
        mainVideoView.setDialogInteface(new AvCarmeraGLSurfaceView.CallDialogListener() {
        });
    }

    /**
     * Adds the waiting view with the caller's name and avatar, and listens for member info about
     * the meeting being joined.
     */
    protected void initStatusLayout() {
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
        LiveBus.getInstance().with(LiveBusKey.CHAT_AV_MEETING_CALLING_GET_MEMBER_INFO_RESULT, Object.class).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                    // Only MeetingBaseItem payloads whose lecture user id is non-zero and not the
                    // current user are shown. Processing stops when markHandledOnce returns true
                    // for that id.
                    if(o instanceof MeetingBaseItem){
                        if(memberCallInfoText!=null){
                            memberCallInfoText.setVisibility(View.VISIBLE);
                            memberCallInfoText.setText(StringUtils2.getString(R.string.av_call_member_call));
                        }
                        MeetingBaseItem item = (MeetingBaseItem)o;
                        if(item!=null&&item.getUlUserLectureID()!=0&&item.getUlUserLectureID()!=Long.parseLong(UserCookies.getUserInfo().getUserId())){
                            if(viewModel.markHandledOnce(item.getUlUserLectureID()))return;
                            View headView = viewModel.createHeadView(AvAcceptVideoActivity.this);
                            ImageUtils.loadAvatar((ImageView)headView,item.getUlUserLectureID()+"", UserCookies.getUserInfo().getImage());
                            memberLayout.addView(headView);
                            viewModel.postGroupCallStatus(1,meetingId);
                            if(item.getUlUserLectureID()!=Long.parseLong(UserCookies.getUserInfo().getUserId())){
                                // A creator nickname in the item is saved directly; without one,
                                // the friend lookup supplies the name.
                                if(!TextUtils.isEmpty(item.getStrCreatorNickName())){
                                    saveMemberInfo(meetingId,item.getUlUserLectureID(),item.getStrCreatorNickName(), UserCookies.getUserInfo().getImage());
                                }else{
                                    loadFriendAndAdd(item.getUlUserLectureID(),meetingId);
                                }
                            }
                        }
                    }
            }
        });
    }

    /**
     * Looks the user up and saves their remark or nickname as member info for the given meeting.
     */
    protected void loadFriendAndAdd(long userId, long meetingId) {
        viewModel.fetchFriendInfo(userId + "", new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                saveMemberInfo(meetingId,userId,friend.getRemarkOrNickName(), UserCookies.getUserInfo().getImage());
            }
        });
    }

    /**
     * Wires the accept and hang-up buttons and hides the in-call control bar. acceptCall calls it
     * again after 100 ms, which finds the same views and sets the listeners again.
     */
    private void initControlLayout() {
        bottomView = findViewById(R.id.bttm);
        controlLayout = (AVControlLayout)bottomView.findViewById(R.id.avControlView);
        controlLayout.setHandUpVisible(true);
        callLayout = (RelativeLayout)bottomView.findViewById(R.id.avCallRl);
        controlLayout.setVisibility(View.GONE);
        controlLayout.setControlOnClick(this);
        ImageView cameraFrame = (ImageView) bottomView.findViewById(R.id.avCallSureImg);
        cameraFrame.setBackgroundResource(R.drawable.av_camera_img_on_bg);

        receiveLayout = (LinearLayout)bottomView.findViewById(R.id.av_recive);
        handupLayout = (LinearLayout)bottomView.findViewById(R.id.av_handup);
        handupLayout.setOnClickListener(this);
        receiveLayout.setOnClickListener(this);
    }

    /**
     * Creates the local preview as a small view at fixed margins, invisible until the call is
     * accepted. setZOrderOnTop lets its surface draw over the peer's full-screen surface;
     * switchLocalSurface clears that flag when the view is stretched to full screen.
     */
    protected void addSelfVideoView() {
        selfVideoView = viewModel.createSurfaceView(this);
        selfVideoView.setTag("myself");
        FrameLayout.LayoutParams selfLayoutParams = new FrameLayout.LayoutParams((int)getResources().getDimension(R.dimen.av_v_pop_w),
                (int)getResources().getDimension(R.dimen.av_v_pop_h));
        selfLayoutParams.setMargins((int)getResources().getDimension(R.dimen.av_v_call_15)
                ,(int)getResources().getDimension(R.dimen.av_v_call_180),0,0);
        selfVideoView.setLayoutParams(selfLayoutParams);
        selfVideoView.setMemberId(Long.parseLong(UserCookies.getUserInfo().getUserId()));
        mainFrame.addView(selfVideoView);
        selfVideoView.setVisibility(View.INVISIBLE);
        selfVideoView.getSurfaceview().setZOrderOnTop(true);

        selfVideoView.getSurfaceview().setZOrderMediaOverlay(true);

        createCameraHelper();
        selfVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selfVideoView!=null&&mainVideoView!=null){
                    // Swapping is blocked while another call is coming in or the peer's broadcast
                    // state is 3.
                    if(mainVideoView.isCallComing()){
                        ToastUtils.showToast(AvAcceptVideoActivity.this,R.string.av_phone_is_online);
                        return;
                    }
                    if(mainVideoView.getuBrocastState()==3){
                        ToastUtils.showToast(AvAcceptVideoActivity.this,R.string.av_phone_is_online);
                        return;
                    }
                    if(cameraHelper!=null)cameraHelper.setSwitch(true);
                    // Whichever of the two views is not full screen is swapped in, then
                    // switchVideoViews rebinds the surfaces.
                    if(!selfVideoView.isFull()){
                        viewModel.swapViews(mainVideoView,selfVideoView,AvAcceptVideoActivity.this,mainFrame);
                    }else if(!mainVideoView.isFull()){
                        viewModel.swapViews(selfVideoView,mainVideoView,AvAcceptVideoActivity.this,mainFrame);
                    }
                    switchVideoViews();
                }
            }
        });
    }
    /**
     * Runs on a later pass of the message loop, after the swap has relaid the views. It
     * re-attaches the camera callback to the self surface, rebinds the peer's surface, raises the
     * controls, and calls SwitchCameraFront with 0.
     */
    protected void switchVideoViews(){
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selfVideoView.getSurfaceview().getHolder().addCallback(cameraHelper);
                ConferenceMgr.MeetingSetSurface(mainVideoView.getSurfaceview().getHolder().getSurface(), userId);
                mainFrame.bringChildToFront(bottomView);
                if(cameraHelper!=null){
                    cameraHelper.setSwitch(false);
                    cameraHelper.SwitchCameraFront(0);
                }
            }
        },1);
    }

    /**
     * The helper receives the self surface holder's callbacks; switchVideoViews adds it again
     * after a swap.
     */
    protected void createCameraHelper() {
        cameraHelper = new CameraHelper();
        selfVideoView.getSurfaceview().getHolder().addCallback(cameraHelper);
    }

    /**
     * Applies a new broadcast state. Connected member views with that id take it, and so does the
     * peer's main view, which also updates the call-state UI for any state other than 3. It then
     * rebinds surfaces and, once connected, cancels that member's 65-second join timer.
     */
    @Override
    public void onBroadcastStateChanged(long meetingId, long userid, long brostate) {
        if(memberViews!=null){
            for (int i = 0; i < memberViews.size(); i++) {
                AvCarmeraGLSurfaceView other = memberViews.get(i);
                if(other.getMemberId()==userid&&other.isConnect()){
                    other.setuBrocastState(brostate);
                }
            }
        }
        if(userid==userId&&mainVideoView != null){
            mainVideoView.setuBrocastState(brostate);
            if(brostate!=3){
                updateCallState(brostate,controlLayout);
            }
        }
        refreshSurfaceForMember(meetingId,userid);
        if(connected){
            for (MeetingMemberBaseItem item: members) {
                if(item.getUlUserID()==userid)
                    item.cancelTimer();
            }
        }
    }

    /**
     * Rebinds video only for the current meeting. The peer's id goes to the main view; any other
     * id, including the 0 that onMemberJoined passes, rebinds every member view to its own id.
     */
    public void refreshSurfaceForMember(long meetingId, long userid){
        if(meetingId==this.meetingId){
            if(userId==userid){
                if (mainVideoView != null)
                    ConferenceMgr.MeetingSetSurface(mainVideoView.getSurfaceview().getHolder().getSurface(), userId);
            }else{
                if(memberViews!=null){
                    for (int i = 0; i < memberViews.size(); i++) {
                        AvCarmeraGLSurfaceView other = memberViews.get(i);
                        setSurfaceForMember(other,other.getMemberId());
                    }
                }
            }
        }
    }

    @Override
    public void onMeetingClosed(long meetingId) {
        // Ignores close events when no meeting is active or when they belong to another meeting.
        if(this.meetingId==0)return;
        if(this.meetingId!=meetingId)return;
        finishWithDelay();
    }

    /**
     * Reports the call result for the chat list, then finishes one second later by sending a
     * message with arg1 = 1 to ActivityHandler.
     */
    public void finishWithDelay(){
        if(myMessage!=null){
            viewModel.bindAvMsgService(this,myMessage);
        }else{
            viewModel.sendEmptyRefresh(this);
        }
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = activityHandler.obtainMessage();
                message.arg1 = 1;
                activityHandler.sendMessage(message);
            }
        },1000);
    }

    @Override
    public void onMemberStatusChanged(long meetingId, long userid, long status) {
        if(this.meetingId==meetingId){
            onStatusChanged(userid,status);
        }
    }


    @Override
    public void onMemberJoined(MeetingMemberBaseItem member) {
        // memberCount is read before the new member is added, so it holds the previous size.
        memberCount = members.size();
        if(member!=null &&member.getUlMeetingID()!=meetingId)return;
        // On the first join of a normal, non-middle call, the original caller becomes a member
        // view at index 0, taking the main view's id and broadcast state. meetingMember is then
        // set to null so this runs once.
        if(meetingMember != null && TextUtils.isEmpty(middleFlag)){
            AvCarmeraGLSurfaceView avCarmeraGLSurfaceView = viewModel.createMemberView(this,meetingMember.getUlUserID(),meetingMember.getStrNickName(),timeChronometer.getBase());
            if(mainVideoView!=null){
                avCarmeraGLSurfaceView.setMemberId(mainVideoView.getMemberId());
                avCarmeraGLSurfaceView.setuBrocastState(mainVideoView.getuBrocastState());
            }
            viewModel.layoutMemberView(0,null,avCarmeraGLSurfaceView);
            avCarmeraGLSurfaceView.hideRecordView();
            avCarmeraGLSurfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(avCarmeraGLSurfaceView.isFull()){
                        viewModel.layoutThumbnailGroup(avCarmeraGLSurfaceView,memberViews);
                    }else{
                        viewModel.layoutFullScreen(avCarmeraGLSurfaceView,memberViews);
                    }
                }
            });
            otherFrame.addView(avCarmeraGLSurfaceView);
            memberViews.add(avCarmeraGLSurfaceView);
            meetingMember = null;
            if(selfVideoView!=null)
                selfVideoView.showSelfTimer(timeChronometer.getBase());
            hasSelfView = true;
            loadMemberName(avCarmeraGLSurfaceView.getMemberId()+"",avCarmeraGLSurfaceView);
        }
        // A view is added only for a user not already in members. Status 2 means the member is
        // already connected, so the progress bar is hidden and their timer starts at once.
        long userID = member.getUlUserID();
        boolean isExist = false;
        for (MeetingMemberBaseItem item: members) {
            if(item.getUlUserID()==userID){
                isExist = true;
            }
        }
        if(!isExist){
            AvCarmeraGLSurfaceView avCarmeraGLSurfaceView = viewModel.createMemberView(this, member.getUlUserID(), member.getStrNickName(), 0);
            avCarmeraGLSurfaceView.setFull(false);
            avCarmeraGLSurfaceView.setStatus(member.getUcMemberStatus());
            avCarmeraGLSurfaceView.setMemberId(member.getUlUserID());
            avCarmeraGLSurfaceView.setConnect(false);
            if(member.getUcMemberStatus()==2){
                avCarmeraGLSurfaceView.hideProgressBar();
                avCarmeraGLSurfaceView.requestSurfaceLayout();
                avCarmeraGLSurfaceView.startOtherTimer();
                avCarmeraGLSurfaceView.hideRecordView();
                avCarmeraGLSurfaceView.setConnect(true);
            }
            avCarmeraGLSurfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(avCarmeraGLSurfaceView.isFull()){
                        viewModel.layoutThumbnailGroup(avCarmeraGLSurfaceView,memberViews);
                    }else{
                        viewModel.layoutFullScreen(avCarmeraGLSurfaceView,memberViews);
                    }
                }
            });
            // The new view takes the next index, memberViews.size(); with two views already
            // present, it lands at index 2.
            int index = 0;
            if(memberViews.size()>0&&!hasSelfView){
                index = memberViews.size();
            }else{
                index = memberViews.size();
            }
            viewModel.layoutMemberView(index,null,avCarmeraGLSurfaceView);
            otherFrame.addView(avCarmeraGLSurfaceView);
            memberViews.add(avCarmeraGLSurfaceView);
            viewModel.postGroupCallStatus(1,meetingId);

            viewModel.getMemberIds().add(member.getUlUserID());
            saveMemberInfo(meetingId,member.getUlUserID(),member.getStrNickName(), UserCookies.getUserInfo().getImage());
            // Each new member gets a 65,000 ms timer ticking every 1,000 ms. onStatusChanged and
            // onBroadcastStateChanged cancel it once the member shows up.
            member.setCountDownTimer(new AvCountDownTimer(65000,1000,member.getUlUserID(),meetingId));
            member.startTimerCount();
            member.setTimerOutListener(this);
            showMinimizeButton(true);
            refreshSurfaces();
            loadMemberName(avCarmeraGLSurfaceView.getMemberId()+"",avCarmeraGLSurfaceView);
            viewModel.postCallAction(0,meetingId);
        }
        // After a join the call is treated as a group: the single timer is hidden, the peer's main
        // view is released, and the surfaces are rebound one second later.
        members.add(member);
        hideTimeView();
        switchLocalSurface(member);
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSurfaceForMember(meetingId,0);
            }
        },1000);
        viewModel.updateMembersIfMulti(meetingId,members);
    }

    /**
     * Both buttons bind the call service first; accepting also re-registers this activity with the
     * main handler.
     */
    @Override
    public void onClick(final View view) {
        super.onClick(view);
        if(view.getId()==R.id.av_recive){
            viewModel.bindCallService(this);
            resetHandler();
            acceptCall();
        }else if(view.getId()==R.id.av_handup){
            viewModel.bindCallService(this);
            rejectCall();
        }
    }

    /**
     * Declines the invitation. It posts refused state 1 when a missed-call message exists and
     * records event 17. It marks the meeting ended before rejecting, so the onStop that follows
     * does not minimize. showCallEnd then finishes the activity after one second.
     */
    protected void rejectCall() {
        if(myMessage!=null){
            AppState.logEvent("AvAcceptVideoVideo","--===--rejustCall------------1");
            viewModel.postMessageState(myMessage.getMeetingId(),msgId,1,StringUtils2.getString(R.string.av_invite_text_meeting_othe_refuse_issende_info));
            myMessage = null;
        }else{
            viewModel.sendEmptyRefresh(this);
        }
        viewModel.addMeetingData(17,msgId,userId+"","RejectJoinMeeting");
        meetingEnded = true;
        ClientSessMgr.CSMRejectInvitation(1,meetingId,userId,0);
        hideControls();
        showCallEnd(StringUtils2.getString(R.string.av_your_has_hand_up_meeting));
        if(timer!=null)timer.cancel();
    }

    /**
     * Fetches the application main handler again and registers this activity as its listener.
     */
    protected void resetHandler(){
        handler = null;
        handler = BaseApplication.getMainHandler();
        if(handler instanceof MainHandler)((MainHandler) handler).setHandleLister(this);
    }
    protected void hideControls() {
        controlLayout.setVisibility(View.GONE);
    }
    /**
     * 接听
     */
    protected void acceptCall() {
        // accepted is set before the permission check. If permissions are missing, the request is
        // shown and this returns; the empty permission callbacks do not resume the accept.
        viewModel.onSurfaceViewAttached(selfVideoView,this);
        accepted = true;
        if(!checkPermissions())return;
        callLayout.setVisibility(View.GONE);
        addImageView.setVisibility(View.INVISIBLE);

        minimizeImage.setVisibility(View.VISIBLE);
        rightStatusView.setVisibility(View.VISIBLE);
        mainFrame.removeView(statusView);
        addMainVideoView();
        headImage.setVisibility(View.GONE);
        controlLayout.setHandUpVisible(false);
        // 100 ms later, after the main view has been added, shows the self preview, opens the
        // camera and reveals the control bar.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selfVideoView.setVisibility(View.VISIBLE);
                selfVideoView.bringToFront();
                openCamera();
                initControlLayout();
                controlLayout.setHandUpVisible(false);
                controlLayout.setVisibility(View.VISIBLE);
            }
        },100);
        viewModel.addMeetingData(16,msgId,userId+"","Acception");
        // When isAssignedId is false for meetingId, the accept is queued as the isAceptAready
        // marker. startCall is then left to checkPendingAccept, which runs when onMeetingInvite
        // assigns the meeting.
        if(!viewModel.isAssignedId(meetingId)){
            viewModel.setTextAndVisibility(connectingText,callLayout,callStatusText,StringUtils2.getString(R.string.invite_fendano_voice_call),false);
            viewModel.offerMessage("isAceptAready");
            return;
        }
        startCall();
    }

    /**
     * Turns an accepted call into a live one. It stops the 60-second auto hang-up, starts the
     * chronometer from now, accepts the invitation once, stamps startTime and sets connected.
     */
    protected void startCall() {
        cancelCountDown();
        showControls();
        callStatusText.setVisibility(View.GONE);
        timeChronometer.setBase(SystemClock.elapsedRealtime());
        startTimer();
        // Skipped once connected, so a repeated startCall does not accept the invitation twice.
        if(!connected)
            ClientSessMgr.CSMAcceptInvitation(1,this.meetingId, userId);
        // Checks the preview 2 seconds later and resets the display orientation if it is running.
        delayCameraOrientation();
        String startTimeStr = TimeUtil2.getCurrentTimeText();
        startTime = System.currentTimeMillis();
        viewModel.postUnreadCount(0,meetingId);
        viewModel.postMeetingBeginTime(startTimeStr,"2","1", viewModel.getMeetingId());
        connected = true;
        viewModel.setNetChangeNotify(connected);
        controlLayout.setAccpet(true);
        viewModel.openSpeakerDelayed(activityContext,activityHandler,true);
    }

    /**
     * Dispatches the main handler's numbered events. Cases that matter only during a live call
     * return early while connected is false, so such events arriving before acceptance are
     * dropped.
     */
    @Override
    public void onMessageReceived(Message message) {
        switch (message.what) {
            case 51:
                viewModel.addMeetingData(3,msgId,userId+"","OnSelfJoinMeetingRoom");
                break;
            case 61:
                if(!connected) return;
                LogUtils.logFormattedWithTag("chenkecai555555",message.getData().getLong("ulUserID")+"---------对方变化-break;-------"+message.getData().getLong("ucStatus"));
                onMemberStatusChanged(message.getData().getLong("ulMeetingID"),message.getData().getLong("ulUserID"),message.getData().getLong("ucStatus"));
                break;
            case 81:
                onMeetingInvite(message);
                break;
            case 91:
                long meetingId2 = message.getData().getLong("ulMeetingID");
                message.getData().getLong("ulError");
                long ulMemberID = message.getData().getLong("ulMemberID");
                if(!connected) return;
                callEnded = true;
                onMemberLeft(ulMemberID,meetingId2,3);
                break;
            case 121:
                endMeeting(message.getData().getLong("ulMeetingID"));
                break;
            case 131:
                if(!connected) return;
                Bundle bundle0 = message.getData();
                onMemberLeft(bundle0.getLong("ulMemberID"),bundle0.getLong("ulMeetingID"),bundle0.getLong("leaveType"));
                break;
            case 151:
                if(!connected) return;
                // Joins by the current user or by the peer are ignored; the peer already has the
                // main view.
                MeetingMemberBaseItem member = (MeetingMemberBaseItem)message.getData().getSerializable("member");
                if(UserCookies.getUserInfo().getUserId().equalsIgnoreCase(member.getUlUserID()+"")){
                    return;
                }
                if(userId==member.getUlUserID()) return;
                onMemberJoined(member);
                refreshSurfaces();
                break;
            case 161:
                if(!connected) return;
                LogUtils.logFormattedWithTag("chenkecai555555",message.getData().getLong("uMemberid")+"---------对方变化-AV_ON_MEETING_MEMBER_BROCAST-------"+message.getData().getLong("uBrocastState"));
                onBroadcastStateChanged(message.getData().getLong("ulMeetingID"), message.getData().getLong("uMemberid"),
                        message.getData().getLong("uBrocastState"));
                break;
            case 171:
                long id = message.getData().getLong("ulMeetingID");
                // Marks the peer view with state 3 for the current meeting, unless inCall is set.
                if(id== meetingId&&mainVideoView!=null&&!inCall){
                    mainVideoView.setOtherCallIsOnVisible(3);
                    updateCallState(3,controlLayout);
                }

                break;
            case 181:
                if(!connected) return;
                onMemberLeft(message.getData().getLong("uMemberid"),message.getData().getLong("ulMeetingID"),4);
                break;
            case 211:
                long userID = message.getData().getLong("ulMemberID");
                viewModel.addMeetingData(8,msgId,userID+"","OnVideoPlayerCreated");
                break;
            case 11111:
                // Resets the user's own broadcast state to 0, both in the SDK and locally.
                ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()),0);
                setBrocastState(0);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the meeting ended and posts missed-call state 2 only if the call never connected. It
     * then closes through onMeetingClosed, which needs meetingId to still match.
     */
    private void endMeeting(long meetingId) {
        meetingEnded = true;
        if(myMessage!=null){
            AppState.logEvent("AvAcceptVideoVideo","--===--finishMeeting------------2");
            myMessage = null;
        }
        if(!connected)viewModel.postMessageState(meetingId, msgId,2,StringUtils2.getString(cn.jiguang.imui.R.string.av_call_status_misscall));
        viewModel.addMeetingData(11,msgId,userId+"","OnEndMeeting");
        onMeetingClosed(meetingId);
    }

    @Override
    public void handleMessage2(Message msg) {
        onMessageReceived(msg);
    }

    /**
     * An invite from the expected caller while meetingId is still below 2 assigns the meeting:
     * with meetingId 0, an invite for 5001 sets meetingId to 5001, fetches the members and runs
     * any queued accept. Invites for other meetings go to handleIncomingInvite.
     */
    public void onMeetingInvite(Message message) {
            long meetingIdValue = message.getData().getLong("ulMeetingID");
            long userIDValue = message.getData().getLong("ulUserID");
            message.getData().getLong("mType");
            if (userIDValue == userId && meetingId < 2 && meetingId != meetingIdValue) {
                viewModel.postCallEnd(viewModel.getMeetingId(), meetingIdValue);
                meetingId = meetingIdValue;
                ClientSessMgr.CSMGetMeetingMembersByMeetingID(meetingIdValue);
                viewModel.handleInviteMessage(message);
                viewModel.setTextAndVisibility(connectingText, callLayout, callStatusText, StringUtils2.getString(R.string.invite_fendano_video_call), true);
                checkPendingAccept();
                viewModel.addMeetingData(10, msgId, this.userId + "", "OnIEMMeetingInvite");
                return;
            }
            if (this.meetingId != meetingIdValue) {
                viewModel.handleIncomingInvite(message);
            }
    }

    /**
     * Consumes the marker queued by acceptCall; only isAceptAready, in any case, starts the call.
     */
    protected void checkPendingAccept() {
        String accecpt = viewModel.pollMessage();
        LogUtils.logFormattedWithTag("kecai567890","realAccept"+"------"+accecpt);
        if(!TextUtils.isEmpty(accecpt)&&accecpt.equalsIgnoreCase("isAceptAready")){
            startCall();
            viewModel.clearMessages();
        }
    }

    protected void openCamera() {
        if(cameraHelper == null)return;
        cameraHelper.openCameraOnly();
    }

    /**
     * Handles a member leaving the current, connected meeting. In a group, the member is removed.
     * In a one-to-one call, the end screen is shown once no member views remain, and either a
     * duration or a missed-call state is posted.
     */
    @Override
    public void onMemberLeft(long userID, long meetingId, long status) {
        if(this.meetingId!=meetingId)return;
        if(!connected)return;

        if(members.size()>0){
            String otherName = "";
            // Walks backwards so removing index i does not skip the next entry.
            for (int i = members.size()-1; i > -1; i--) {
                MeetingMemberBaseItem finish = members.get(i);
                if(finish.getUlUserID()==userID){
                    otherName = finish.getStrNickName();
                    finish.cancelTimer();
                    members.remove(i);
                }
                removeMemberView(userID,meetingId);
            }
            if(status==1){
                String tip = otherName+StringUtils2.getString(R.string.av_call_someone_out_call);
            }
        }else{
            String tip = StringUtils2.getString(R.string.av_call_end);
            // For leave type 1, only the peer's own departure ends the one-to-one call.
            if(status==1){
                tip = StringUtils2.getString(R.string.av_call_end);
                if(userID!=userId) return;
            }
            // removeMemberView sets userId to 0 when the peer leaves, so the peer id is saved
            // first and restored around leaveMeeting, whose packet statistics read userId.
            // Afterwards userId goes back to its cleared value.
            long peerId = userId;
            removeMemberView(userID,meetingId);
            if(memberViews!=null&&memberViews.size()==0){
                meetingEnded = true;
                long leftId = userId;
                userId = peerId;
                leaveMeeting();
                userId = leftId;
                showCallEnd(tip);
            }
            if(connected){
                // The duration is measured from startTime, adjusted by meetingEnded, and appended
                // to the during-call text.
                String time = TimeUtil2.formatDuration(TimeUtil2.adjustTimeOffset(TimeUtil2.getTimeSince(startTime),meetingEnded));

                viewModel.postMessageState(meetingId,msgId,4,StringUtils2.getString(R.string.av_invite_meeting_during_info)+time);
            }else{
                viewModel.postMessageState(meetingId,msgId,2,StringUtils2.getString(cn.jiguang.imui.R.string.av_call_status_misscall));
            }
        }
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMemberViews();
            }
        },100);
        // A group call ends once the peer is gone, no members remain and a meeting is still set.
        if(userId==0&&members.size()==0&&this.meetingId!=0){
            leaveMeeting();
            showCallEnd(StringUtils2.getString(R.string.av_call_end));
        }
    }

    /**
     * Lays every remaining member view out again by its position, closing the gaps left by
     * removals.
     */
    protected void refreshMemberViews() {
        if(memberViews==null)return;
        for (int i = 0; i < memberViews.size(); i++) {
            AvCarmeraGLSurfaceView other = memberViews.get(i);
            viewModel.layoutMemberView(i,null,other);
        }
        otherFrame.requestLayout();
    }

    /**
     * The CopyOnWriteArrayList lets views be removed inside this loop. Removing the peer also sets
     * userId to 0, which onMemberLeft reads as the peer having left.
     */
    protected void removeMemberView(long userID, long meetingId) {
        for (AvCarmeraGLSurfaceView other: memberViews) {
            if(other.getMemberId()==userID){
                otherFrame.removeView(other);
                memberViews.remove(other);
            }
        }
        if(userID==userId){
            userId = 0;
        }
    }

    public void delayCameraOrientation(){
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null && cameraHelper.getBIfPreview() && cameraHelper.getmCamera() != null) {
                    cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                }
            }
        },2000);
    }

    /**
     * Passes the voice and camera states to the view model, together with the control bar's camera
     * state, then shows the controls.
     */
    @Override
    public void onVoiceToggled(boolean voiceOn, boolean cameraOn) {
        viewModel.setBroadcastState(voiceOn, cameraOn,controlLayout.isCameraOn());
        showControls();
    }


    /**
     * Maps camera and microphone to a broadcast state: camera on with voice on gives 0, camera on
     * with voice off gives 1, camera off with voice on gives 2, and both off give 3. The state is
     * sent to the SDK and drawn on the self view.
     */
    @Override
    public void onCameraToggled(boolean isOn) {
        cameraOn = isOn;
        showControls();
        int status = 1;
        if(isOn){
            if(!controlLayout.isVoiceOn())
                status = 1;
            else
                status = 0;
            viewModel.onSurfaceViewAttached(selfVideoView,this);
        }else{
            if(controlLayout.isVoiceOn()){
                status = 2;
            }else{
                status = 3;
            }
        }

        ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()),status);
        setBrocastState(status);
        selfVideoView.setuBrocastStateVideoView(status);
        selfVideoView.postInvalidate();
    }


    @Override
    public void onSpeakerToggled(boolean isOn) {//扬声器控制
        showControls();
        if (isOn) {
            viewModel.openSpeaker(activityContext);
        } else {
            viewModel.closeSpeaker(activityContext);
        }
    }

    @Override
    public void onSwitchCamera(boolean isFront) {
        // Ignored while the camera is off. After switching, the display orientation is reset if
        // the preview is running.
        if(!cameraOn)return;
        showControls();
        cameraHelper.SwitchCamera();
        if (cameraHelper.getBIfPreview() && cameraHelper.getmCamera() != null){
            cameraHelper.setCameraDisplayOrientation(this, cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
        }
    }


    /**
     * Hangs up from this side. It posts state 4 with the duration if connected, leaves the
     * meeting, and shows the end screen, which finishes the activity.
     */
    @Override
    public void onHangUp2() {
        if(myMessage==null){
            viewModel.sendEmptyRefresh(this);
        }
        meetingEnded = true;
        if(connected){
            String time = TimeUtil2.formatDuration(TimeUtil2.adjustTimeOffset(TimeUtil2.getTimeSince(startTime),meetingEnded));
            viewModel.postMessageState(meetingId, msgId,4,StringUtils2.getString(R.string.av_invite_meeting_during_info)+time);
        }
        leaveMeeting();
        showCallEnd(StringUtils2.getString(R.string.av_call_end));
        AppState.activeMeetingId = 0;
    }

    /**
     * Id 0 means no member, so nothing is bound.
     */
    protected void setSurfaceForMember(AvCarmeraGLSurfaceView other, long userId){
        if(userId!=0){
            ConferenceMgr.MeetingSetSurface(other.getSurfaceview().getHolder().getSurface(), userId);
        }
    }

    /**
     * 离开会话
     */
    protected void leaveMeeting() {
        // Reports packet loss before leaving, treating the lost rate as parts per thousand: a rate
        // of 25 with 4000 packets gives 25*4000/1000 = 100 lost. Nothing is sent when no packets
        // arrived.
        if(connected){
            long lostRate = ConferenceMgr.GetAudioLostRateTotal(userId);
            long total = ConferenceMgr.GetAudioTotalPacketReceived(userId);
            if(total!=0){
                int intTotal = (int)total;
                int loast = (int)(lostRate*total/1000);
                viewModel.addMeetingDataWithPackets(14,msgId,userId+"","lostPacket And TotalPacket",loast,intTotal);
                LogUtils.logFormattedWithTag("kecaiAvLost",intTotal+"---丢包率---"+loast);
            }
        }
        // The meeting data is collected before meetingId is reset to 0 at the end of this method,
        // because postMeetingDataCollect needs the real id.
        viewModel.postMeetingDataCollect(meetingId,UserCookies.getUserInfo().getUserId(),meetingType);
        // ExitMeeting needs the current meetingId, so the id is cleared only after the exit,
        // logout and call-record update.
        ConferenceMgr.LeaveMeeting();
        ClientSessMgr.ExitMeeting(meetingId);
        logoutSdk();
        if(connected){
            updateCallRecord();
        }
        meetingId = 0;
        SoundPlayer.getInstance().playMessageAlertTone(getApplicationContext());
    }

    /**
     * Saves the formatted call duration to the call log and, if the app is in the foreground, asks
     * the call list to refresh.
     */
    public void updateCallRecord() {
        String time = TimeUtil2.formatDuration(TimeUtil2.adjustTimeOffset(TimeUtil2.getTimeSince(startTime),meetingEnded));
        viewModel.postMeetingDuration(time, viewModel.getMeetingId(),"2", new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                if(BaseApplication.isAppForeground()) {
                    LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_UPDATE_CALL_LOGIN_FRESH_INFO_RESULT, "result");
                }
            }
        });
    }

    /**
     * Starting the chronometer also stops the countdown of any open no-network dialog and closes
     * it.
     */
    protected void startTimer() {
        if(timeChronometer !=null){
            timeChronometer.setVisibility(View.VISIBLE);
            timeChronometer.start();
            if(networkDialog!=null&&networkDialog.isShowing()){
                networkDialog.stopCountDown();
                networkDialog.dismiss();
            }
        }
    }

    protected void stopTimer() {
        if(timeChronometer !=null){
            timeChronometer.stop();
        }
    }

    /**
     * Updates the views of the member whose status changed; status 2 marks them connected and
     * starts their timer. Their 65-second join timer is cancelled for any status.
     */
    @Override
    public void onStatusChanged(long userid, long status) {
        for (AvCarmeraGLSurfaceView other: memberViews) {
            long memberId = other.getMemberId();
            if(userid==memberId){
                other.setStatus(status);
                if(status==2){
                    other.setConnect(true);
                    other.hideProgressBar();
                    other.requestSurfaceLayout();
                    other.startOtherTimer();
                }
            }
        }
        for (MeetingMemberBaseItem item: members) {
            if(item.getUlUserID()==userid)
                item.cancelTimer();
        }
        otherFrame.postInvalidate();
        if(connected){
            for (MeetingMemberBaseItem item: members) {
                if(item.getUlUserID()==userid){
                    if(status==2)item.cancelTimer();
                }
            }
        }
    }

    /**
     * Stops and hides the single call timer once the call becomes a group; member views carry
     * their own timers.
     */
    protected void hideTimeView() {
            stopTimer();
            rightStatusView.setVisibility(View.GONE);
    }

    /**
     * When someone other than the peer joins, the peer's SDK surface is released, the main view is
     * removed and the self view is stretched to full screen. From then on, a click on the self
     * view toggles the controls instead of swapping views.
     */
    protected void switchLocalSurface(MeetingMemberBaseItem member) {
        if (selfVideoView != null) {
            selfVideoView.getSurfaceview().setZOrderOnTop(false);
        }
        if (member != null && member.getUlUserID() != userId) {
            ConferenceMgr.ReleaseMeetingSurface(userId);
            if (mainVideoView != null) {
                mainVideoView.getSurfaceview().getHolder().getSurface().release();
                mainFrame.removeView(mainVideoView);
                mainVideoView = null;
                surfaceHolder = null;
                resetSelfLayout();
            }
        }
        if (selfVideoView != null) {
            selfVideoView.postInvalidate();
            selfVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (connected) {
                        if(controlLayout!=null&&controlLayout.getVisibility()==View.GONE){
                            showControls();
                        }else{
                            controlLayout.setVisibility(View.GONE);
                            viewModel.cancelCountdown();
                        }
                    }
                }
            });

        }
    }


    protected void resetSelfLayout() {
        if (selfVideoView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0,0,0,0);
            selfVideoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Releases what the call held. A call that never connected posts its begin time with type 3.
     * Global AppState flags are reset. A float service is unbound only if its intent is still set,
     * since unbindFloatServices sets the intent to null after unbinding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.unregisterNetworkReceiver(this);
        cancelAllTimers();

        if(!connected){
            viewModel.postMeetingBeginTimeFrom("3",TimeUtil2.getCurrentTimeText(), viewModel.getMeetingId(),"1");
        }

        if(selfVideoView!=null)selfVideoView.clearSelfTimer();
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
            cameraHelper = null;
        }
        if(timer!=null)timer.cancel();
        if(handler!=null)
            ((MainHandler)handler).setHandleLister(null);
        viewModel.unbindCallLogService(this);
        AppState.activeMeetingId = 0;
        AppState.activeMsgId = "0";
        AppState.avVideoShowing = false;
        AppState.avVoiceShowing = false;
        viewModel.unbindCallService(this);
        viewModel.unbindAvMsgService(this);
        if(superFloatIntent!=null)unbindService(videoConnection);
        if(voiceFloatIntent!=null)unbindService(voiceConnection);
        viewModel.saveMeetingId(this);

        NotificationHelper.cancelNotification(notifyId);
    }

    /**
     * On M and later without overlay permission, opens the settings screen and leaves the rest to
     * onActivityResult. With permission, broadcast states 2 and 3 (the camera-off states from
     * onCameraToggled) use the voice float, other states use the video float, and a missing main
     * view also uses the voice float. On KITKAT up to M, the float starts even after the
     * permission prompt.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void minimizeCall(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (!Settings.canDrawOverlays(this)) {
                if(cameraHelper!=null)cameraHelper.setNotRcyle(false);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, AppState.overlayRequestCode);
            }else{
                if(mainVideoView!=null){
                    if(mainVideoView.getuBrocastState()==2||mainVideoView.getuBrocastState()==3){
                        startVoiceFloat();
                    }else{
                        startVideoFloat();
                    }
                }else{
                    startVoiceFloat();
                }
            }
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            if(!ezy.assist.compat.SettingsCompat.canDrawOverlays(this)){
                ToastUtils.showToast(this,R.string.display_pop_up_windows);
                ezy.assist.compat.SettingsCompat.manageDrawOverlays(this);
            }
            if(mainVideoView!=null){
                startVideoFloat();
            }else{
                startVoiceFloat();
            }
        }else{
            if (mainVideoView != null) {
                startVideoFloat();
            } else {
                startVoiceFloat();
            }
        }
    }

    /**
     * Releases the camera, sends the app to the background and binds the voice float. The intent
     * is built once and reused. The chronometer base is passed as time so the float keeps counting
     * from the same start. 500 ms later, the float is brought forward if the service has bound.
     */
    protected void startVoiceFloat() {
        releaseCamera();
        String imgs = "";
        if(members.size()>0){
            Gson gson = new Gson();
            buildGroupImages();
            imgs = gson.toJson(groupImages);
        }
        moveTaskToBack(true);
        if(voiceFloatIntent==null){//启动服务
            voiceFloatIntent = new Intent(this, AVVoiceFloatWdService.class);
            voiceFloatIntent.putExtra("targetType",0);
            voiceFloatIntent.putExtra("targetId",userId+"");
            voiceFloatIntent.putExtra("targetName",UserCookies.getUserInfo().getNickname());
            voiceFloatIntent.putExtra("targetImage",UserCookies.getUserInfo().getImage());
            if(members.size()>0){
                voiceFloatIntent.putExtra("isPrivate",false);
                voiceFloatIntent.putExtra("groupImages",imgs);
            }else{
                voiceFloatIntent.putExtra("isPrivate",true);
            }
            voiceFloatIntent.putExtra("ulMeetingID",meetingId);
            voiceFloatIntent.putExtra("isAccpet",connected);
            voiceFloatIntent.putExtra("isVideoOrVoice","isVideoAccept");
            if(controlLayout!=null)
                voiceFloatIntent.putExtra("isOpenVideo",controlLayout.isCameraOn());
        }
        if(timeChronometer!=null&&timeChronometer.getVisibility()==View.VISIBLE){
            long time = timeChronometer.getBase();
            voiceFloatIntent.putExtra("time", time);
            stopTimer();
        }
        bindService(voiceFloatIntent,voiceConnection,BIND_AUTO_CREATE);
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(voiceFloatBinder!=null){
                    voiceFloatBinder.switchToFront();
                    if(cameraHelper!=null)cameraHelper.setNotRcyle(true);
                }
            }
        },500);
    }

    /**
     * Rebuilds the avatar list: one entry per member view that is not the current user, then the
     * current user last.
     */
    protected void buildGroupImages() {
        groupImages.clear();
        for (AvCarmeraGLSurfaceView other: memberViews) {
            if(!UserCookies.getUserInfo().getUserId().equalsIgnoreCase(other.getMemberId()+""))  {
                GroupImagePart part = new GroupImagePart();
                part.setImage(other.getImageTime()+"");
                part.setUserId(other.getMemberId()+"");
                groupImages.add(part);
            }
        }
        GroupImagePart part = new GroupImagePart();
        part.setImage(UserCookies.getUserInfo().getImage());
        part.setUserId(UserCookies.getUserInfo().getUserId());
        groupImages.add(part);
    }

    /**
     * Binds the video float with the peer and meeting ids. After 2500 ms it passes the current
     * camera id to the float, or 1 when there is no camera helper.
     */
    protected void startVideoFloat(){//最小化启动服务
        releaseCamera();
        moveTaskToBack(true);
        if(superFloatIntent==null){
            superFloatIntent = new Intent(this, AVSuperVedioFloatService.class);
            superFloatIntent.putExtra("targetId",userId+"");
            superFloatIntent.putExtra("ulMeetingID",meetingId);
            superFloatIntent.putExtra("flage","accept");
        }
        bindService(superFloatIntent,videoConnection,BIND_AUTO_CREATE);
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.logFormattedWithTag("kecai78787877","--------是否为空--------"+videoFloatBinder);
                if(videoFloatBinder!=null){
                    int cameraId = 1;
                    if(cameraHelper!=null)cameraId = cameraHelper.getiCurrentCameraId();
                    videoFloatBinder.switchCamera(cameraId);
                }
                if(cameraHelper!=null)cameraHelper.setNotRcyle(true);
            }
        },2500);
        LogUtils.logFormattedWithTag("kecai78787877","--------是否为空--------"+videoFloatBinder);
    }

    protected void releaseCamera() {
        if (cameraHelper != null)
            cameraHelper.realseCamera();
    }

    /**
     * Back from the overlay settings screen, shows a toast for the outcome; the float is not
     * started here.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppState.overlayRequestCode) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                ToastUtils.showToast(this,R.string.permision_grant_success);
            } else {
                ToastUtils.showToast(this,R.string.permision_grant_failed);
            }
            if(cameraHelper!=null)cameraHelper.setNotRcyle(true);
        }

    }

    /**
     * Set by the minimize button and cleared at the end of each onStop, so only the first stop
     * after a tap skips the automatic minimize.
     */
    private boolean minimizeClicked = false;
    /**
     * Coming back from a float window: stops and unbinds the float service, then rebinds surfaces,
     * orientation and thumbnails after short delays.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        unbindFloatServices();
        refreshSurfaces();
        delayOrientationRefresh();
        refreshMemberSurfaces();
    }

    /**
     * Each service is stopped and unbound only if its binder has connected. The intent is then set
     * to null, so onDestroy does not unbind twice and the next minimize builds a new one.
     */
    protected void unbindFloatServices() {
        if(superFloatIntent!=null&&videoConnection!=null){
            if(videoFloatBinder!=null){
                videoFloatBinder.stopFloat();
                unbindService(videoConnection);
                superFloatIntent = null;
            }
        }
        if(voiceFloatIntent!=null&&voiceConnection!=null){
            if(voiceFloatBinder!=null){
                voiceFloatBinder.hangUp();
                unbindService(voiceConnection);
                voiceFloatIntent = null;
            }
        }
    }

    /**
     * Back asks before declining an unanswered call and minimizes a connected one.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onBackPressed() {
        if(!connected){
            confirmLeave();
        }else{
            minimizeCall();
        }
    }

    /**
     * Runs the network monitor only while the activity is in the foreground; onPause stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(overlayHelper!=null)overlayHelper.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(overlayHelper!=null)overlayHelper.stop();
    }
    /**
     * Set by the member-left message before onMemberLeft. Together with meetingEnded, it stops
     * onStop from minimizing.
     */
    boolean callEnded = false;
    /**
     * Set by end paths such as rejectCall, onHangUp2, endMeeting and the auto hang-up; onStop and
     * onAvEnd check it.
     */
    private boolean meetingEnded = false;
    /**
     * Decides what leaving the foreground does. An unanswered call that has not ended asks for
     * overlay permission and goes to the voice float. A connected call minimizes unless the
     * minimize button already did: pressing Home mid-call runs minimizeCall, while tapping
     * minimize first does not run it a second time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (cameraHelper != null) {
            cameraHelper.setmCameraSurfaceTexture();
        }
        if(meetingId!=0){
            if(!connected&&!callEnded&&!meetingEnded){
                requestOverlayOrMinimize();
            }else if(!minimizeClicked&&!callEnded&&!meetingEnded){
                minimizeCall();
            }
        }else{
            if(!connected&&!callEnded&&!meetingEnded)requestOverlayOrMinimize();
        }
        minimizeClicked = false;
    }

    /**
     * Does nothing while the keyguard is locked or the meeting page is open.
     */
    protected void requestOverlayOrMinimize() {
        boolean keyguard = viewModel.isKeyguardLocked(this);
        if(!keyguard&&!AppState.inMeetingPage){
            requestOverlayOrMinimizeImpl();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestOverlayOrMinimizeImpl(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (!Settings.canDrawOverlays(this)) {
                if(cameraHelper!=null)cameraHelper.setNotRcyle(false);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, AppState.overlayRequestCode);
            }else{
                startVoiceFloat();
            }
        }else{
            startVoiceFloat();
        }
    }

    /**
     * 注销SDK
     */
    protected void logoutSdk() {
        // Stops the alarm, then logs out through the login service found by the router, if one is
        // registered.
        AlarmUtil.stopAlarm();

        IUserLoginSCMService mUserLoginSCMService = RouteNavigator.getRouter().navigation(IUserLoginSCMService.class);
        if (mUserLoginSCMService != null) {
            mUserLoginSCMService.logout();
        }
    }

    /**
     * Registers again with the main handler when the activity is reused for a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(handler instanceof MainHandler)((MainHandler) handler).setHandleLister(this);
    }

    /**
     * 10 ms later, binds each member view that has a live surface to that member's video, and
     * binds the stored main holder to the peer.
     */
    protected void refreshSurfaces() {
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(memberViews!=null)
                    for (int i = 0; i < memberViews.size(); i++) {
                        AvCarmeraGLSurfaceView avCarmeraGLSurfaceView = memberViews.get(i);
                        if(avCarmeraGLSurfaceView!=null&&avCarmeraGLSurfaceView.getSurfaceHolder()!=null&&avCarmeraGLSurfaceView.getSurfaceHolder().getSurface()!=null){
                            LogUtils.logFormattedWithTag("chenkecai",memberViews.size()+"========="+avCarmeraGLSurfaceView.getMemberId()+"============-==-=-=-----"+i);
                            ConferenceMgr.MeetingSetSurface(avCarmeraGLSurfaceView.getSurfaceHolder().getSurface(), avCarmeraGLSurfaceView.getMemberId());
                            setSurfaceForMember(avCarmeraGLSurfaceView,avCarmeraGLSurfaceView.getMemberId());
                        }
                    }
                if(surfaceHolder!=null&&surfaceHolder.getSurface()!=null){
                    ConferenceMgr.MeetingSetSurface(surfaceHolder.getSurface(), userId);
                }
            }
        },10);
    }

    protected void delayOrientationRefresh() {
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null && cameraHelper.getBIfPreview() && cameraHelper.getmCamera() != null) {
                    cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                }
            }
        },500);
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it starts the request
     * and returns false at once, without waiting for the answer.
     */
    protected boolean checkPermissions(){
        if(!XXPermissions.isHasPermission(activityContext, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
            XXPermissions.with(activity)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {

                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * A countdown value of 0 hides the controls. A push logout hangs up, and a middle-join result
     * of 1 shows an error, clears meetingId and finishes.
     */
    protected void observeLiveEvents() {
        viewModel.getCountdownLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer value) {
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
                if(aBoolean){
                    onHangUp2();
                }
            }
        });
        LiveBus.getInstance().with(LiveBusKey.AV_JOIN_IN_MEETING_MIDDLE_PUSH, Long.class).observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aLong) {
                if(aLong==1){
                    ToastUtils.showToast(AvAcceptVideoActivity.this,R.string.av_join_in_meeting_error);
                    meetingId = 0;
                    finish();
                }
            }
        });
    }

    /**
     * Shows the controls and restarts the countdown that hides them when it reaches 0.
     */
    protected void showControls(){
        controlLayout.setVisibility(View.VISIBLE);
        viewModel.startCountdown();
    }

    /**
     * Before the call is accepted, taps do nothing; afterwards each tap release toggles the
     * controls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(accepted){
                    if(controlLayout!=null&&controlLayout.getVisibility()==View.GONE){
                        showControls();
                    }else{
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
     * Hang-up from a float service. An unanswered invitation is rejected first, then the meeting
     * is left and the end screen shown.
     */
    @Override
    public void onHangUp(long mid) {
        if(!connected)ClientSessMgr.CSMRejectInvitation(1,meetingId,userId,0);
        leaveMeeting();
        showCallEnd(StringUtils2.getString(R.string.av_call_end));
    }

    @Override
    public void onBroadcastChanged(long midLong, long userid, long orientation) {
        onBroadcastStateChanged(midLong, userid, orientation);
    }

    /**
     * Saves a member record only when callId is the current meeting, stamped with the current
     * time.
     */
    protected void saveMemberInfo(long callId,long memId,String memName, String image) {
        if(meetingId==callId){
            AvMemberBean bean = AvMemberBean.creatMembers(System.currentTimeMillis(),memId,callId,memName,image);
            viewModel.postMemberBean(bean);
        }
    }

    /**
     * On OK, the invitation is rejected and meetingId cleared before finishing; cancel leaves the
     * call waiting.
     */
    protected void confirmLeave(){
        DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.av_call_leave_out_title)
                , StringUtils2.getString(R.string.av_call_leave_out_resef_content)
                , StringUtils2.getString(R.string.common_ctrl_ok)
                , StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {

            @Override
            public void onOk() {
                viewModel.bindCallService(AvAcceptVideoActivity.this);
                ClientSessMgr.CSMRejectInvitation(1,meetingId,userId,0);
                controlLayout.setVisibility(View.GONE);
                meetingId = 0;
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Cancels each member's join timer; onDestroy calls it.
     */
    protected void cancelAllTimers() {
        if(members==null)return;
        for (MeetingMemberBaseItem item: members) {
            item.cancelTimer();
        }
    }

    /**
     * Only ever shows the button; passing false leaves it as it is.
     */
    protected void showMinimizeButton(boolean isShown){
        if(isShown){
            minimizeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no group members, replaces the call views with the end screen and the given text; in a
     * group, only the finish runs. The first end binds the call-log service, and each call
     * schedules a finish one second later.
     */
    public void showCallEnd(String endInfo) {
        if(members.size()<=0){
            if (selfVideoView != null) {
                selfVideoView.setVisibility(View.GONE);
                mainFrame.removeView(selfVideoView);
            }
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
            statusText.setText(endInfo);
            timeChronometer.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            minimizeImage.setVisibility(View.GONE);
            if(connectingText!=null)connectingText.setVisibility(View.GONE);
        }
        if(firstEnd){
            viewModel.bindCallLogService(this);
            firstEnd = false;
        }
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = activityHandler.obtainMessage();
                message.arg1 = 1;
                activityHandler.sendMessage(message);
            }
        },1000);
    }

    @Override
    public void onError(long meetingId, long userError) {

    }

    @Override
    public void onCallEnded(long meetingId) {

    }

    @Override
    public void onTimerFinished(long meetingMembers, long step) {

    }
    @Override
    public void onMemberRemoved(long ulMeetingID, long meetingMembers) {

    }

    /**
     * Looks the member up and writes their remark or nickname onto every view with that id,
     * comparing ids as strings.
     */
    protected void loadMemberName(final String memberId,final AvCarmeraGLSurfaceView surfaceView){
            viewModel.fetchFriendInfo(memberId, new FriendCallback() {
                @Override
                public void onResult(Friend friend) {
                    for (AvCarmeraGLSurfaceView view: memberViews) {
                        if(memberId.equalsIgnoreCase(view.getMemberId()+"")){
                            view.setConnectName(friend.getRemarkOrNickName());
                            view.postInvalidate();
                        }
                    }
                }
            });
    }

    /**
     * The menu key opens the options menu, and the event is still passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onSurfaceSet() {

    }

    /**
     * 10 ms later, rebinds each member's surface and lays it out again as a thumbnail.
     */
    protected void refreshMemberSurfaces(){
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(memberViews!=null){
                    for (int i = 0; i < memberViews.size(); i++) {
                        final AvCarmeraGLSurfaceView other = memberViews.get(i);
                        setSurfaceForMember(other, other.getMemberId());
                        viewModel.layoutThumbnailGroup(other,memberViews);
                    }
                }

            }
        },10);
    }

    /**
     * On disconnect, shows the no-network dialog once and starts a 30-second timer that hangs up
     * if the network is still down when it fires. A reconnect closes the dialog and cancels the
     * timer.
     */
    protected void onNetworkConnectionChanged(Boolean isConnected) {
        if(networkDialog==null) {
            networkDialog = new AvNetWorkDialog(this);
        }
        netConnected = isConnected;
        if(!isConnected){
            if(netDialogShown)return;
            // The synchronized check keeps the dialog from being shown twice.
            synchronized (this){
                if(networkDialog.isShowing())return;
                networkDialog.show();
            }

            viewModel.setCallTimer(new AvCountDownTimer(30*1000, 1000, Long.parseLong(UserCookies.getUserInfo()
                    .getUserId()), meetingId));
            viewModel.setCallTimerListener(new AvCountDownTimer.TimeListener() {
                @Override
                public void onTimerFinished(long meetingMembers, long step) {
                    AppState.logEvent("showNetWorkStates",netConnected+"-----NetWorkStates-1-------"+step);
                    if(!netConnected){
                        AppState.logEvent("showNetWorkStates",netConnected+"-----NetWorkStates-2-------"+step);
                        viewModel.bindCallService(AvAcceptVideoActivity.this);
                        onHangUp2();
                    }
                }
            });
            netDialogShown = true;
            viewModel.startCallTimer();
        }else{
            if(networkDialog.isShowing())networkDialog.dismiss();
            if(viewModel!=null){
                viewModel.cancelCallTimer();
            }
        }
    }

    /**
     * Counts reports with count 3 in a row; any other count resets the run. The sixth in a row
     * passes the limit of 5, resets the counter and shows a tip: for the member named by
     * timeCount.time when there are members, otherwise a general toast.
     */
    @Override
    protected void onNetworkStatus(TimeCount timeCount) {
        if(timeCount.count==3){
            poorNetCount++;
        }else{
            if(poorNetCount>0)poorNetCount = 0;
        }
        if(poorNetCount>5){
            poorNetCount = 0;
            if(members.size()>0){
                showPoorNetworkTip(timeCount.time);
            }else{
                ToastUtils.showToast(this,R.string.av_other_net_work_is_poor);
            }
        }
    }

    /**
     * Names the member whose id matches; if several match, the last one wins, and no match shows
     * nothing.
     */
    protected void showPoorNetworkTip(long userID){
        String tip = "";
        if(members!=null&&members.size()>0){
            for (MeetingMemberBaseItem item: members) {
                if(item.getUlUserID()==userID)tip =item.getStrNickName();
            }
        }
        if(!TextUtils.isEmpty(tip)){
            ToastUtils.showToast(this,tip+ StringUtils2.getString(R.string.av_other_someone_net_work_is_poor));
        }
    }

    /**
     * Uses the message id as the meeting id while meetingId is below 3 and msgId is valid:
     * meetingId 0 with msgId 123456789 gives 123456789. Only type 5 builds the missed-call message
     * and stores it in AppState.
     */
    public void loadMyMessage() {
        long myMsgMeetingId = (meetingId<3&&!TextUtils.isEmpty(msgId)&&AppState.isValidMsgId(msgId))? Long.parseLong(msgId) :meetingId;
        LogUtils.logFormattedWithTag("kecaiAvItem",msgId+"-----getMyMsgByMeetingId--------"+myMsgMeetingId);
        if(meetingType==5){
            myMessage = viewModel.buildMissedCallMessage((int)meetingType,myMsgMeetingId,userId,nickName,Long.parseLong(UserCookies.getUserInfo().getImage()));
            AppState.setCurrentMessage(myMessage);
        }
    }

    /**
     * Sets the timer to null after cancelling it, so later null checks skip it.
     */
    private void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Gives the base class the peer's view, which is null before acceptCall adds it and after
     * switchLocalSurface removes it.
     */
    @Override
    protected AvCarmeraGLSurfaceView getCarmeraView() {
        return mainVideoView;
    }

    @Override
    public AVControlLayout getControlLayout() {
        return controlLayout;
    }

    /**
     * Another call's state changed. An unanswered call is rejected, a group call is hung up, and a
     * one-to-one call marks both views with isComing.
     */
    @Override
    public void onMeetingStateChanged(boolean isComing) {
        super.onMeetingStateChanged(isComing);
        if(!connected){
            rejectCall();
            return;
        }
        if(members.size()>0){
            onHangUp2();
        }else{
            if(mainVideoView!=null)
                mainVideoView.setCallComing(isComing);
            if(selfVideoView!=null)
                selfVideoView.setCallComing(isComing);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Handles an end notice only for this message id. Without members, the call is hung up, or
     * ended and finished if no meeting id is set. In a connected group, a notice with meeting id 0
     * removes the sender as leave type 3; before connecting, the sender's id is kept in
     * endedMemberIds.
     */
    @Override
    protected void onAvEnd(AvEndChat chat) {
        super.onAvEnd(chat);
        if(chat.meetingMsgId.equalsIgnoreCase(msgId)){
            viewModel.addMeetingData(13,msgId,chat.userId+"","receive161");
            // A call that never connected logs a missed call; the missed state is posted only if
            // no other path has already ended the meeting.
            if(!connected&&viewModel!=null){
                viewModel.logMissedCall(nickName);
                if(!meetingEnded)viewModel.postMessageState(meetingId, msgId,2,StringUtils2.getString(cn.jiguang.imui.R.string.av_call_status_misscall));
            }
            if(members.size()==0){
                unbindFloatServices();
                callState = 2;
                if(meetingId!=0){
                    onHangUp2();
                } else{
                    endMeeting(meetingId);
                    finishWithDelay();
                }
            }else{
                if(!TextUtils.isEmpty(chat.userId)){
                    if(connected){
                        if(chat.meetingId==0&&meetingId!=0)onMemberLeft(Long.parseLong(chat.userId),meetingId,3);
                    }else{
                        endedMemberIds.add(chat.userId);
                    }
                }
            }
        }
    }
}
