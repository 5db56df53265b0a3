/*
 * Runs the caller's side of a group voice/video call. It creates a conference room, invites the
 * friends passed in by the previous screen, shows a tile for each member over a full-screen self
 * view, and ends the call on hang-up, refusal, timeout or when no member is left. Conference
 * events arrive through the application's MainHandler as numbered Message objects in
 * handleMessage2, which routes them to the member, status and broadcast handlers. The control bar,
 * the float-window service and the LiveBus observers call the same methods. Shared state includes
 * meetingId (0 until the room exists and zeroed again by endCall), accepted (set when the first
 * member joins), and the friends list and surfaceViews tiles, whose member ids must stay in step.
 * onCreate must run loadIntentData before initViews and observeLiveData, and selfView exists only
 * after the delayed addFriendViews task has run.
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
 * Receives callbacks from the float services, the main message handler, the bottom control bar and
 * each invited friend's AvCountDownTimer; all of them end up in the shared member, tile and
 * endCall logic below.
 */
public class AvSendGroupVideoVoiceActivity extends AvBaseActivity<GroupVideoCalledViewModel> implements View.OnClickListener, AVVedioFloatWdService.AvStateListener, AVVoiceFloatWdService.CallListener, MessageHandler, AVControlLayout.ControlCallback, AvCountDownTimer.TimeListener {
    //缩略图其他人的
    FrameLayout mainFrameLayout;
    /**
     * Holds the member tiles added by addFriendViews, addMembers and addMemberFromItem;
     * removeSurface takes them out again, and refreshSurfaces re-lays them out by their index in
     * surfaceViews.
     */
    FrameLayout otherFrameLayout;
    //音频控制的父布局view
    protected View bottomView;
    /**
     * Set only by onCameraToggled. startFloatService and onAddMemberClicked read it to decide
     * whether the camera feed must move into the float window.
     */
    boolean videoEnabled = false;

    protected View rightAvStatusView;
    IChat chat = null;;
    /**
     * Stays 0 until message 51 delivers the room id. onNetworkChanged only runs while it is above
     * 1. endCall sets it back to 0, so a repeated endCall skips leaving the room and logging out.
     */
    long meetingId = 0l;
    Intent serviceIntent = null;
    /**
     * Carries every delayed UI task in this class; a message with arg1 == 1 makes it finish the
     * activity.
     */
    WeakActivityHandler activityHandler = null; //关闭Activity的Handler
    /**
     * Replaced by the intent's list in loadIntentData, grown by addMembers and addMemberFromItem,
     * and shrunk by onMemberLeft. Its size drives the add button and the automatic endCall when it
     * reaches zero.
     */
    List<Friend> friends = new ArrayList<>(); //接收上一个界面传递过来的邀请列表
    protected AvCarmeraGLSurfaceView selfView;
    /**
     * Set in onServiceConnected; unbindFloatService and onDestroy use it to hang up the float
     * window or detach the listener.
     */
    AVVoiceFloatWdService.LocalBinder floatBinder = null;//悬浮窗口实例

    protected ImageView avVideoHeadImage;  //布局中的自己的图片View
    protected TextView nameText; //布局中被邀请人的名字
    protected TextView callStatusText; //布局中的call状态
    protected Chronometer callChronometer;//布局中自己的计时器载体

    /**
     * Copy-on-write so removeSurface can delete a tile while a for-each over the same list is
     * running; the iterator walks a snapshot and does not throw.
     */
    protected CopyOnWriteArrayList<AvCarmeraGLSurfaceView> surfaceViews = new CopyOnWriteArrayList<>();
    protected ImageView addMemberImage; //添加成员点击图片
    protected NetworkMonitor homeWatcher; //home键监听
    /**
     * String user ids passed to the member picker as its exclusion list. Self is added in
     * onCreate, each invited or joined member is added later, and onMemberLeft removes a departed
     * member so the picker can offer them again.
     */
    private List<String> memberIds = new ArrayList<>();
    private String roomName = "";
    /**
     * Meeting type sent with room creation, the notification, the call history, the picker and the
     * end-of-call report.
     */
    private long meetingType = 6;
    private String callId = "";
    /**
     * Set when the first member accepts; saveCallRecord measures the call duration from it.
     */
    private long startTimeMillis = 0;
    /**
     * False while the call is still ringing. It gates message 151, onStatusChanged's broadcast
     * update, network handling, the back button and touch toggling of the controls.
     */
    private boolean accepted = false;
    AVControlLayout controlLayout; //底部的控制view
    private String groupId = "";

    Dialog leaveDialog = null; //挂断电话提示框
    private boolean minimizing = false; //视频是否正在转为Float窗口
    /**
     * Once true, onStop no longer moves the call into a float window.
     */
    private boolean allMembersGone = false; //是否所有的成员都已经退出
    String loginFlag = "";//是否已经登录
    private boolean restarting = false;//是否正在回到当其自己
    private String msgId = "";//消息id
    /**
     * Derived in loadIntentData. It serves as the notification id, the call history key and the
     * view model's meeting id, and onDestroy cancels the notification with it.
     */
    private int callKey = 0; //发起或者邀请者的会议id的缩写
    /**
     * Id of the first member who accepted; endCall reads that member's audio packet statistics.
     */
    private long joinedUserId = 0l; //加入成员的userId
    CameraHelper cameraHelper; // 摄像头帮助类
    RelativeLayout callRelativeLayout; //点击切换按钮的控制父布局
    /**
     * 60-second no-answer timer created in observeLiveData. It hangs up if it runs out, and
     * onMemberRemoved cancels it on the first acceptance.
     */
    private CountDownTimer callTimeoutTimer; //无人接听超时
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setContentView(R.layout.av_super_video_layout);
        loadIntentData();
        initViews();
        // Set to 1 while the room is being created. Message 51 overwrites it with the room id, and
        // endCall and onDestroy set it to 0.
        AppState.meetingId = 1;
        AppState.msgId = msgId;
        handler = BaseApplication.getMainHandler();
        // Registers this activity to receive conference messages through handleMessage2; onDestroy
        // clears the registration.
        if (handler instanceof MainHandler) {
            ((MainHandler) handler).setHandleLister(this);
        }
        // Created before any postDelayed call below, because every delayed task and the final
        // finish message go through it.
        activityHandler = new WeakActivityHandler(this); //initialize asynchronous message handler
        viewModel.measureScreen(this);
        if (viewModel != null) {
            viewModel.finishIfNotInner(this);
        }
        //定时器
        if (TrayCache.getBoolean(this, "isInnerPage")) {
            AlarmUtil.startResourceAlarm(this);
        }
        //获取Viewmodel的接口
        observeLiveData();
        //添加自己
        memberIds.add(UserCookies.getUserInfo().getUserId()); //用于添加成员的时候排除
        // After 10 ms this creates the friend tiles and then the self view, so selfView is null
        // until this task runs. Bringing bottomView to the front keeps the controls above the new
        // tiles.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //添加成员到布局
                addFriendViews();
                //音频布局置顶
                mainFrameLayout.bringChildToFront(bottomView);
            }
        }, 10);
        // The control bar becomes visible after 1.5 seconds even before anyone answers, so the
        // caller can hang up or toggle devices while it rings.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                controlLayout.getAv_controll_ll().setVisibility(View.VISIBLE);
                //显示发送实时聊天的控制布局
            }
        }, 1500);
        //服务进行绑定
        bindCallService();
        viewModel.resetSpeaker(speakerContext, activityHandler, false);
        viewModel.registerNetworkReceiver(this);
        if (viewModel != null) {
            viewModel.notifyLoginService();
            viewModel.setMsgId(msgId);
            viewModel.openSpeakerDelayed(speakerContext, activityHandler, false);
        }
        // callId is the formatted current time and goes into the call history record built next.
        callId = TimeUtil2.getCurrentTimeText();
        //保存
        AvCallHis his = viewModel.buildCallHistory(callKey, callId, roomName, meetingType, UserCookies.getUserInfo().getNickname(), UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage(), UserCookies.getUserInfo().getNickname(), UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage(), 3L, 1L);
        // The record is saved locally through its own save() only when the view model reports the
        // post was not made.
        if (!viewModel.postCallHistory(his)) {
            his.save();
        }
        viewModel.setMeetingId2(callKey);
    }


    /**
     * Reads the intent extras and starts room creation. It uses viewModel, so the base class must
     * already have created it, and it must run before initViews and addFriendViews because both
     * use friends.
     */
    protected void loadIntentData() {
        //获取好友列表
        friends = (List<Friend>) getIntent().getSerializableExtra("friends");
        if (getIntent().hasExtra("groupID")) {
            groupId = getIntent().getStringExtra("groupID");
        }
        if (getIntent().hasExtra("isLogin")) {
            loginFlag = getIntent().getStringExtra("isLogin");
        }
        if (getIntent().hasExtra("msgId")) {
            msgId = getIntent().getStringExtra("msgId");
        }
        chat = new VoiceChatB(0, "", "", "", true);
        viewModel.setCurrentChat(chat);
        //预鉴权登录ConessionMgr
        if (!TextUtils.isEmpty(loginFlag) && AppState.loginReady) {
            roomName = System.currentTimeMillis() + "";
            ClientSessMgr.CreateRoomMetting(roomName, meetingType, 0, Long.parseLong(UserCookies.getUserInfo().getUserId()));
        } else {
            //监听登录反馈
            LiveBus.get().with(LiveBusKey.CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT, Short.class).observe(this, new Observer<Short>() {
                @Override
                public void onChanged(@Nullable Short aShort) {
                    // Only result code 0 creates the room; any other value leaves the call ringing
                    // until the no-answer timer hangs up.
                    if (aShort == 0) {
                        roomName = System.currentTimeMillis() + "";
                        ClientSessMgr.CreateRoomMetting(roomName, meetingType, 0, Long.parseLong(UserCookies.getUserInfo().getUserId()));
                        if (viewModel != null) {
                            viewModel.addMeetingData(2, msgId, UserCookies.getUserInfo().getUserId(), "OnMemberLogin");
                        }
                    }
                }
            });
        }
        // Only records meeting data for each friend; the server invitations go out in
        // inviteMembers after the room id is known.
        sendInvites();
        if (!TextUtils.isEmpty(msgId)) {
            // The key is the message id divided by 10000 and truncated to int; for example msgId
            // "1234567890000" gives 123456789. Without a message id the current time in
            // milliseconds is divided the same way.
            callKey = (int) (Long.parseLong(msgId) / 10000);
        } else {
            callKey = (int) (System.currentTimeMillis() / 10000);
        }
        //通知栏刷新状态
        NotificationHelper.showNotification(UserCookies.getUserInfo().getNickname(), "Tap to continue as voice/video call in progress", callKey, meetingId, Long.parseLong(UserCookies.getUserInfo().getUserId()), meetingType, UserCookies.getUserInfo().getNickname(), 1, UserCookies.getUserInfo().getUserId() + "", UserCookies.getUserInfo().getImage(), true, "", msgId, "/group/voice/video/call");
    }

    /**
     * Logs one "Send150" meeting-data entry per friend; it does not contact the conference server.
     */
    protected void sendInvites() {
        for (Friend f : friends) {
            if (viewModel != null) {
                viewModel.addMeetingData(0, msgId, f.getTargetId(), "Send150");
            }
        }
    }

    /**
     * Finds the views and starts the call in the ringing state. The status text shows ringing and
     * the name and right status views are hidden.
     */
    protected void initViews() {
        mainFrameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
        otherFrameLayout = (FrameLayout) findViewById(R.id.otherFrameLayout);
        rightAvStatusView = findViewById(R.id.rightAvStatusLL);
        rightAvStatusView.setVisibility(View.GONE);
        nameText = (TextView) findViewById(R.id.avNameTv);
        nameText.setVisibility(View.GONE);
        callStatusText = (TextView) findViewById(R.id.callStatusTv);
        callStatusText.setText(StringUtils2.getString(R.string.av_ringing));
        callStatusText.setVisibility(View.VISIBLE);
        avVideoHeadImage = (ImageView) findViewById(R.id.avVideoImagHead);
        minimizeImage = (ImageView) findViewById(R.id.mMutilImgMinimize);
        minimizeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting minimizing first stops onStop from starting a second float window when
                // this activity goes to the background.
                minimizing = true;
                minimizeToFloat();
            }
        });
        addMemberImage = (ImageView) findViewById(R.id.mAddImg);
        addMemberImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker stops this activity; minimizing keeps onStop from minimizing
                // into a float window on top of the picker.
                minimizing = true;
                onAddMemberClicked();
            }
        });
        bottomView = findViewById(R.id.bttm);//控制view
        initControlLayout();
        //点击Home建监听
        homeWatcher = new NetworkMonitor(this);
        homeWatcher.setListener(new NetworkMonitor.NetworkMonitorListener() {
            @Override
            public void onHomePressed() {
                LogUtils.logFormattedWithTag("AVVoiceCallActivity", "====home=======");
            }

            @Override
            public void onRecentPressed() {
            }

            @Override
            public void onLongPressed() {
            }
        });
        LiveBus.get().with(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // Network changes matter only after someone has accepted and a room id above 1
                // exists; before that the ringing call ignores them.
                if (accepted) {
                    if (meetingId > 1) {
                        onNetworkChanged(aBoolean);
                    }
                }
            }
        });
    }

    /**
     * The control bar starts hidden: its buttons via hideControls and its inner row via GONE. The
     * 1.5-second onCreate task and the first acceptance show them again.
     */
    private void initControlLayout() {
        controlLayout = bottomView.findViewById(R.id.avControlView);
        controlLayout.setControlOnClick(this);
        controlLayout.hideControls();
        callRelativeLayout = bottomView.findViewById(R.id.avCallRl);
        callRelativeLayout.setVisibility(View.GONE);
        controlLayout.getAv_controll_ll().setVisibility(View.GONE);
    }

    /**
     * Adds the caller's preview as a full-screen child of mainFrameLayout, tagged with the
     * caller's user id and showing the caller's image until the camera turns on.
     */
    protected void addSelfView() {
        selfView = viewModel.createSurfaceView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        selfView.setLayoutParams(params);
        selfView.setMemberId(Long.parseLong(UserCookies.getUserInfo().getUserId()));
        selfView.showSelfCallImage();
        mainFrameLayout.addView(selfView);
        selfView.getSurfaceview().getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Called the first time the camera is switched on. The new helper becomes a callback on the
     * self view's surface so the camera can follow that surface's lifecycle, and the camera then
     * reopens after the 500 ms delay in onCameraRestart.
     */
    protected void initCamera() {
        cameraHelper = new CameraHelper();
        //打开Cameras并设置预览
        selfView.getSurfaceview().getHolder().addCallback(cameraHelper);
        onCameraRestart();
    }

    protected void openCamera() {
        // Without a helper (camera never switched on) this does nothing.
        if (cameraHelper == null) {
            return;
        }
        cameraHelper.openCameraOnly();
        // When previewing, a null camera object triggers a second open before the display
        // orientation is set for the current camera id.
        if (cameraHelper.getBIfPreview()) {
            if (cameraHelper.getmCamera() == null) {
                cameraHelper.openCameraOnly();
            }
            cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
        }
    }


    /**
     * Applies a member's broadcast state to the matching tiles, re-binds all tile surfaces through
     * the two-argument onMemberLeft, then writes the same state again to the matching tiles.
     */
    public void updateBroadcastState(long roomId, long memberId, long state) {
        if (surfaceViews != null) {
            for (int i = 0; i < surfaceViews.size(); i++) {
                AvCarmeraGLSurfaceView v = surfaceViews.get(i);
                if (v.getMemberId() == memberId) {
                    v.setuBrocastState(state);
                }
            }
        }
        onMemberLeft(roomId, memberId);
        for (AvCarmeraGLSurfaceView v : surfaceViews) {
            if (memberId == v.getMemberId()) {
                v.setuBrocastState(state);
            }
        }
    }

    @Override
    public void onMemberLeft(long roomId, long userId) {
        // Events for any room other than the current meetingId are ignored.
        if (roomId != meetingId) {
            return;
        }
        if (surfaceViews == null) {
            return;
        }
        // Re-binds every tile's surface to the conference engine by member id; the userId argument
        // is not read.
        for (int i = 0; i < surfaceViews.size(); i++) {
            AvCarmeraGLSurfaceView v = surfaceViews.get(i);
            attachSurface(v, v.getMemberId());
        }
    }

    @Override
    public void onCameraRestart() {
        // Waits 500 ms before reopening the camera, then fixes its display orientation only when a
        // preview is running and a camera object exists.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null) {
                    cameraHelper.openCameraOnly();
                    if (cameraHelper.getBIfPreview()) {
                        if (cameraHelper.getmCamera() != null) {
                            cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                        }
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onError(long roomID, long errorCode) {
        // Error codes 0 (refused), 1 (no answer) and 2 (busy) each show their own toast and end
        // the call; any other code is ignored.
        if (errorCode == 0) {
            //拒绝接听
            ToastUtils.showToast(this, StringUtils2.getString(R.string.av_user_refused_to_answer_voice));
            endCall();
        } else if (errorCode == 1) {
            //无人接听
            ToastUtils.showToast(this, StringUtils2.getString(R.string.av_call_no_answere_voice));
            endCall();
        } else if (errorCode == 2) {
            //忙线状态
            ToastUtils.showToast(this, StringUtils2.getString(R.string.av_call_is_buy_now));
            endCall();
        }
    }

    protected void attachSurface(AvCarmeraGLSurfaceView view, long memberId) {
        // Tiles with member id 0 are skipped. Otherwise the tile's Surface is handed to
        // ConferenceMgr as that member's render target.
        if (memberId != 0) {
            ConferenceMgr.MeetingSetSurface(view.getSurfaceview().getHolder().getSurface(), memberId);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Dispatches conference events by their what code; each case reads its values from the
        // message bundle under the keys shown.
        switch (msg.what) {
            case 51: {
                long meetingId = msg.getData().getLong("ulMeetingID");
                // A room id of 0 is ignored. Otherwise the id is stored here and in AppState, the
                // invitations are scheduled, and the id is reported to the view model and logged
                // as data code 3.
                if (meetingId != 0) {
                    //获取房间号
                    this.meetingId = meetingId;
                    AppState.meetingId = meetingId;
                    inviteMembers();
                    viewModel.setOwnerUserId(meetingId);
                    viewModel.postCallEnd(viewModel.getMeetingId(), meetingId);
                    viewModel.saveMeetingId(this);
                    viewModel.addMeetingData(3, msgId, UserCookies.getUserInfo().getUserId(), "OnSelfJoinMeetingRoom");
                }
                break;
            }
            case 61://Login to chatServer Away\Busy\Online
                long memberid = msg.getData().getLong("ulUserID");
                long status = msg.getData().getLong("ucStatus");
                onStatusChanged(memberid, status);
                break;
            case 81: //invite sended
                onMessageReceived(msg);
                break;
            case 91: //On Reject Join  meeting
                long meeingId2 = msg.getData().getLong("ulMeetingID");
                long ulError = msg.getData().getLong("ulError");
                long ulMemberID = msg.getData().getLong("ulMemberID");
                // Arguments go in the order member id, room id, leave type. Leave type 3 selects
                // the refused wording in onMemberLeft, and the room check there drops events for
                // other rooms.
                onMemberLeft(ulMemberID, meeingId2, 3);
                // The member is dropped from the view model only when the rejection belongs to the
                // current room.
                if (meeingId2 == meetingId) {
                    viewModel.addMeetingData(6, msgId, ulMemberID + "", "OnRejectJoinMeeting");
                    viewModel.removeMember(meetingId, ulMemberID);
                }
                break;
            case 101: //On Member Remove
                long ulmemberId = msg.getData().getLong("ulMemberID");
                long ulmeetingId = msg.getData().getLong("ulMeetingID");
                // Routed to onMemberRemoved, whose code treats the member as having joined and, on
                // the first such event, switches the call from ringing to connected.
                onMemberRemoved(ulmeetingId, ulmemberId);
                break;
            case 121:// on meeting close 视频关闭
                // Only records the meeting-end event; the call is not torn down here.
                viewModel.addMeetingData(11, msgId, UserCookies.getUserInfo().getUserId(), "OnEndMeeting");
                break;
            case 131: //如果一个人被服务器移除，服务器将发送这个消息或者用户在被拉进所有语音之前主动退出
                Bundle bundle = msg.getData();
                long ucleaveType = bundle.getLong("leaveType");
                long ulmemberID = bundle.getLong("ulMemberID");//这个成员可能是我们自己，也可能是其他已经在组内的
                long ulmid = bundle.getLong("ulMeetingID");
                // The member may be the caller or any member already in the room; onMemberLeft
                // filters by room id.
                onMemberLeft(ulmemberID, ulmid, ucleaveType);
                break;
            case 141://当用户状态改变时被回调用(用于群组)
                long ucstatus = msg.getData().getLong("ucStatus");
                long ulUserID = msg.getData().getLong("ulUserID");
                break;
            case 151: //主要用于普通用户在群组内状态改变 服务器返回当前用户进入群组之前已经在的群成员的状态信息。
                // Before anyone accepts, reports of existing members are dropped.
                if (!accepted) {
                    return;
                }
                MeetingMemberBaseItem member = (MeetingMemberBaseItem) msg.getData().getSerializable("member");
                LogUtils.logFormattedWithTag("chenkecaiINNNN", (int) member.getUcMemberStatus() + "--------" + member.getUlUserID() + "--------------" + (int) member.getUcMemberType());
                // The caller's own entry and entries for other rooms are skipped; everyone else
                // goes to addMemberFromItem, which adds a tile only for users not already in
                // friends.
                if (UserCookies.getUserInfo().getUserId().equalsIgnoreCase(member.getUlUserID() + "")) return;
                if (member.getUlMeetingID() != meetingId) return;
                addMemberFromItem(member);
                break;
            case 161: //成员状态改变
                long broadcastId = msg.getData().getLong("ulMeetingID");
                long uBrocastState = msg.getData().getLong("uBrocastState");
                long uMemberid = msg.getData().getLong("uMemberid");
                updateBroadcastState(broadcastId, uMemberid, uBrocastState);
                // After every broadcast change the group call status is posted with value 1 for
                // the current room.
                viewModel.postGroupCallStatus(1, meetingId);
                break;
            case 201:
                long ulPlayerid = msg.getData().getLong("ulUserID");
                viewModel.addMeetingData(7, msgId, ulPlayerid + "", "OnVoicePlayerCreated");
                break;
            case 211:
                long ulUserid = msg.getData().getLong("ulMemberID");
                viewModel.addMeetingData(8, msgId, ulUserid + "", "OnVideoPlayerCreated");
                break;
            case 11111: //自己同意加入会议后回调
                // When the caller's first broadcast is selected, the caller's own state is set to
                // 2, the value onCameraToggled uses for voice on and camera off.
                ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), 2);
                viewModel.addMeetingData(4, msgId, UserCookies.getUserInfo().getUserId(), "OnFirstBrocastSelect");
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        long ulMeetingID = msg.getData().getLong("ulMeetingID");
        long type = msg.getData().getLong("mType");
        // Only invitations for a different meeting are passed to the view model; those for the
        // current room are dropped.
        if (ulMeetingID != meetingId) {//有可能多人群通话，另外的利用中
            viewModel.handleIncomingInvite(msg);
        }
    }

    @Override
    public void onMeetingClosed(long meetingId) {

    }

    @Override
    public void onVideoTypeSwitched() {

    }

    @Override
    public void onMeetingStateChanged(boolean meetingBegin) {
        // Any change of meeting state ends the call through onHangUp2.
        super.onMeetingStateChanged(meetingBegin);
        onHangUp2();
    }

    @Override
    public void onBroadcastChanged(long meetingID, long memberId, long broadcastType) {
        updateBroadcastState(meetingID, memberId, broadcastType);
        // Posts the group call status after applying the state, the same as message 161.
        viewModel.postGroupCallStatus(1, meetingId);
    }

    /**
     * Runs for message 101. It hides the ringing head image and status, closes the leave dialog,
     * marks the user as joined (status 2) and shows all controls. The first time it also switches
     * the call into the connected state.
     */
    @Override
    public void onMemberRemoved(long roomid, long userId) {
        avVideoHeadImage.setVisibility(View.GONE);
        callStatusText.setVisibility(View.GONE);
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }
        onSelfJoined(roomid, userId);
        controlLayout.showAllControls();
        viewModel.addMeetingData(5, msgId, userId + "", "OnAcceptJoinMeeting");
        // The first acceptance records the joined user, cancels the no-answer timer, starts the
        // duration clock, stops the alarm, shows the minimize and add buttons, and posts meeting
        // status "1".
        if (!accepted) {
            joinedUserId = userId;
            if (callTimeoutTimer != null) {
                callTimeoutTimer.cancel();
                callTimeoutTimer = null;
            }
            startTimeMillis = System.currentTimeMillis();
            startCallTimer();
            AlarmUtil.stopAlarm();
            minimizeImage.setVisibility(View.VISIBLE);
            addMemberImage.setVisibility(View.VISIBLE);
            showControls();
            viewModel.postMeetingStatus("1", viewModel.getMeetingId());
            selfView.resetSelfTimer();
            updateAddButton();
            controlLayout.getAv_controll_ll().setVisibility(View.VISIBLE);
        }
        // The flag and network-change notification are set on every call; the speaker is turned
        // off each time and the control button is kept in sync.
        accepted = true;
        viewModel.setNetChangeNotify(accepted);
        controlLayout.setSpeerOn(false);
        viewModel.closeSpeaker(speakerContext);
    }

    /**
     * The first argument is the departed member's user id and the second is the room id; every
     * caller here passes them in that order. leaveType 1, 3 or anything else picks the ended,
     * refused or no-response message.
     */
    @Override
    public void onMemberLeft(long meetingid, long userId, long leaveType) {
        // The room check compares the current meetingId with the second argument, so events for
        // other rooms stop here.
        if (meetingId != userId) {
            return;
        }
        String message = "";
        // With more than one friend, the matching friend is found by scanning from the end, so
        // removing index i leaves the indexes still to visit unchanged. That friend's timer is
        // cancelled and its tile removed, and the toast names them.
        if (friends.size() > 1) {
            String name = "";
            for (int i = friends.size() - 1; i > -1; i--) {
                Friend f = friends.get(i);
                if (f.getUserId().equalsIgnoreCase(meetingid + "")) {
                    name = f.getRemarkOrNickName();
                    f.cancelTimer();
                    friends.remove(i);
                }
                removeSurface(meetingid, userId);
            }
            if (leaveType == 1) {
                message = name + StringUtils2.getString(R.string.av_call_end);
            } else if (leaveType == 3) {
                message = name + StringUtils2.getString(R.string.av_call_someone_aject_call);
            } else {
                message = name + StringUtils2.getString(R.string.av_call_someone_no_respon_str);
            }
        } else {
            if (leaveType == 1) {
                message = StringUtils2.getString(R.string.av_call_end);
                if (meetingid < meetingId) {
                } else if (meetingid == meetingId) {
                } else {
                }
            } else {
                message = StringUtils2.getString(R.string.av_call_end);
            }
            removeSurface(meetingid, userId);
            if (surfaceViews != null && surfaceViews.size() == 0) {
                allMembersGone = true;
                endCall();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(this, message);
                }
                message = "";
            }
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(this, message);
        }
        //删除用户
        if (memberIds.size() > 0) {
            // Ids are matched by string, so the departed member can be picked again later.
            memberIds.remove(meetingid + "");
        }
        updateAddButton();
        // With no friends left, the call ends. For example, if two friends remain and one leaves,
        // one is left and the call continues.
        if (friends.size() == 0) {
            endCall();
        }
        // Re-lays out the remaining tiles 100 ms later so they close the gap left by the removed
        // one.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSurfaces();
            }
        }, 100);
    }

    /**
     * The first argument is compared with each tile's member id. Removal inside the for-each works
     * because surfaceViews is copy-on-write.
     */
    protected void removeSurface(long meeingId, long userId) {
        for (AvCarmeraGLSurfaceView s : surfaceViews) {
            if (s.getMemberId() == meeingId) {
                otherFrameLayout.removeView(s);
                surfaceViews.remove(s);
            }
        }
    }

    protected void refreshSurfaces() {
        if (surfaceViews == null) {
            return;
        }
        // Each tile gets the layout for its current position, so the positions follow list order
        // after any removal.
        for (int i = 0; i < surfaceViews.size(); i++) {
            AvCarmeraGLSurfaceView v = surfaceViews.get(i);
            viewModel.layoutMemberView(i, null, v);
        }
        otherFrameLayout.requestLayout();
    }

    /**
     * For the current room only, it marks the user as joined (status 2) and refreshes the view
     * model's group member list from friends.
     */
    public void onSelfJoined(long roomid, long userId) {
        if (meetingId == roomid) {
            onStatusChanged(userId, 2);
            viewModel.resetGroupMembers(meetingId, friends);
        }
    }

    /**
     * Builds one tile per invited friend at layout position i, registers its id, and starts a
     * 60-second answer countdown. It then adds the self view, so selfView becomes non-null only at
     * the end of this method.
     */
    protected void addFriendViews() {
        for (int i = 0; i < friends.size(); i++) {
            final Friend f = friends.get(i);
            final AvCarmeraGLSurfaceView cameraView = viewModel.createMemberView(this, Long.parseLong(f.getUserId()), f.getRemarkOrNickName(), 0);
            viewModel.layoutMemberView(i, f, cameraView);
            cameraView.setMemberId(Long.parseLong(f.getUserId()));
            cameraView.setuBrocastStateGone(2);
            otherFrameLayout.addView(cameraView);
            // Tapping a tile toggles it between full screen and the thumbnail grid, laid out
            // against all current tiles.
            cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraView.isFull()) {
                        viewModel.layoutThumbnailGroup(cameraView, surfaceViews);
                    } else {
                        viewModel.layoutFullScreen(cameraView, surfaceViews);
                    }

                }
            });
            surfaceViews.add(cameraView);
            memberIds.add(f.getUserId());
            // 60 000 ms total with 1 000 ms ticks. Expiry calls onTimerFinished, which does
            // nothing in this class, and onStatusChanged cancels the timer as soon as that
            // friend's status changes.
            f.setCountDownTimer(new AvCountDownTimer(1000 * 60, 1000, Long.parseLong(f.getUserId()), meetingId));
            f.startTimerCount();
            f.setTimerOutListener(this);
        }
        // openCamera returns at once while no camera helper exists; the self view is added
        // afterwards and a delayed camera restart is scheduled.
        openCamera();
        addSelfView();
        onCameraRestart();
    }

    protected void inviteMembers() {
        // Runs 1 second after the room id arrives. Each friend is added to the server meeting with
        // type 3 (the same value addMembers uses), saved as a member, and recorded in the view
        // model's id list.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Friend f : friends) {
                    ClientSessMgr.AddMeetingMember(meetingId, Long.parseLong(f.getUserId()), 3);
                    onMemberJoined(meetingId, Long.parseLong(f.getUserId()), f);
                    viewModel.getMemberIds().add(Long.parseLong(f.getUserId()));
                }
            }
        }, 1000);
    }

    @Override
    public void onStatusChanged(long memberId, long status) {
        // Every tile for the member takes the new status. Status 2 is treated as joined: the
        // progress bar and record view are hidden and the member's clock starts from zero.
        for (AvCarmeraGLSurfaceView v : surfaceViews) {
            if (memberId == v.getMemberId()) {
                v.setStatus(status);
                if (status == 2) {
                    v.hideProgressBar();
                    v.requestSurfaceLayout();
                    v.startOtherTimerFrom(TimeUtil2.parseElapsedTime("00:00:00"));
                    v.hideRecordView();
                }
            }
        }
        // Any status change cancels that friend's answer timer; only status 2 also saves the
        // friend as a meeting member.
        for (Friend f : friends) {
            if (!TextUtils.isEmpty(f.getUserId())) {
                if (f.getUserId().equalsIgnoreCase(memberId + "")) {
                    f.cancelTimer();
                    if (status == 2) {
                        viewModel.saveMember(meetingId, Long.parseLong(f.getUserId()), f.getRemarkOrNickName(), f.getTargetImage());
                        viewModel.getMemberIds().add(Long.parseLong(f.getUserId()));
                    }
                }
            }
        }
        otherFrameLayout.postInvalidate();
        // The broadcast state on the tiles is updated only after someone has accepted; before that
        // only the status and timers above change.
        if (!accepted) {
            return;
        }
        if (surfaceViews != null) {
            for (int i = 0; i < surfaceViews.size(); i++) {
                AvCarmeraGLSurfaceView v = surfaceViews.get(i);
                if (v.getMemberId() == memberId) {
                    v.setMemberId(memberId);
                    v.setuBrocastState(status);
                }
            }
        }
    }

    @Override
    public void onVoiceToggled(boolean voiceOpen, boolean loudSpeakerOn) {
        // Passes the new voice and speaker flags, together with the current camera state, to the
        // view model. showControls restarts the auto-hide countdown.
        viewModel.setBroadcastState(voiceOpen, loudSpeakerOn, controlLayout.isCameraOn());
        showControls();
    }

    /**
     * Maps the camera and voice flags to a broadcast state: camera on with voice on gives 0,
     * camera on with voice off gives 1, camera off with voice on gives 2, and both off gives 3.
     * For example, turning the camera on while muted sends 1.
     */
    @Override
    public void onCameraToggled(boolean cameraOn) {
        videoEnabled = cameraOn;
        int brocastState;
        if (cameraOn) {
            selfView.setVisibility(View.VISIBLE);
            selfView.setuBrocastStateGone(1);
            if (!controlLayout.isVoiceOn()) {
                brocastState = 1;
            } else {
                brocastState = 0;
            }
            // The first time the camera is turned on, the helper is created and opened through
            // initCamera; later times only hide the caller's head image.
            if (cameraHelper == null) {
                initCamera();
            }else{
                avVideoHeadImage.setVisibility(View.GONE);
            }
            viewModel.onSurfaceViewAttached(selfView, this);
        } else {
            if (!controlLayout.isVoiceOn()) {
                brocastState = 3;
            } else {
                brocastState = 2;
            }
            avVideoHeadImage.setVisibility(View.VISIBLE);
            if (selfView != null) {
                selfView.showSelfCallImage();
            }
        }
        //设置本地用户广播状态
        ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), brocastState);
        selfView.setuBrocastState(brocastState);
        selfView.postInvalidate();
        showControls();
    }

    @Override
    public void onSpeakerToggled(boolean speakerOn) {
        // Switches the audio route in the view model, then restarts the control auto-hide
        // countdown.
        if (speakerOn) {
            viewModel.openSpeaker(speakerContext);
        } else {
            viewModel.closeSpeaker(speakerContext);
        }
        showControls();
    }

    @Override
    public void onSwitchCamera(boolean frontCamera) {
        // Without a camera helper (camera never turned on) nothing happens. After switching, the
        // orientation is set again for the new camera id.
        if (cameraHelper != null) {
            cameraHelper.SwitchCamera();
            if (cameraHelper.getBIfPreview()) {
                if (cameraHelper.getmCamera() != null) {
                    cameraHelper.setCameraDisplayOrientation(this, cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                }
            }
            showControls();
        }
    }

    @Override
    public void onHangUp2() {
        // Marks everyone as gone so onStop will not minimize, and hands the friends to the view
        // model as the chat list before ending the call.
        allMembersGone = true;
        if (viewModel != null) {
            viewModel.setChatListFromFriends(friends);
        }
        endCall();
    }

    protected void leaveMeetingRoom() {
        // Leaves the conference engine first, then exits the meeting in the client session.
        ConferenceMgr.LeaveMeeting();
        ClientSessMgr.ExitMeeting(meetingId);
    }

    /**
     * Tears the call down: it reports packet loss and the meeting type, leaves the room, saves the
     * duration or a not-answered status, plays the alert tone, resets meetingId and schedules
     * finish. Repeated calls skip the room leave because meetingId is already 0.
     */
    protected void endCall() {
        if (accepted && joinedUserId != 0) {
            //拿到丢包率和总包数
            long l = ConferenceMgr.GetAudioLostRateTotal(joinedUserId);//丢包率
            long total = ConferenceMgr.GetAudioTotalPacketReceived(joinedUserId);//总包数
            if (total != 0) {
                int totalPacket = (int) total;
                //算出丢包总数
                int lostPacket = (int) (total * l / 1000);
                viewModel.addMeetingDataWithPackets(14, msgId, joinedUserId + "", "lostPacket And TotalPacket", lostPacket, totalPacket);
                LogUtils.logFormattedWithTag("kecaiAvLost", totalPacket + "---丢包率---" + l + "======lostPacket=======" + lostPacket);
            }
        }
        viewModel.postMeetingTypeOnly("" + meetingType, UserCookies.getUserInfo().getUserId(), meetingId);
        // Leaving the room and logging out the login service happen only if a room id was ever
        // received.
        if (meetingId != 0) {
            leaveMeetingRoom();
            releaseLoginService();
        }
        viewModel.unbindCallLogService(this);
        // Answered calls save their duration; calls that were never answered post meeting status
        // "3" instead.
        if (accepted) {
            saveCallRecord();
        } else {//发送拨号状态
            viewModel.postMeetingStatus("3", viewModel.getMeetingId());
        }
        AppState.meetingId = 0l;
        SoundPlayer.getInstance().playMessageAlertTone(getApplicationContext());
        meetingId = 0;
        AppState.meetingId = 0l;
        viewModel.sendEmptyRefresh(this);
        // finish runs 500 ms later through WeakActivityHandler case 1.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = activityHandler.obtainMessage();
                message.arg1 = 1;
                activityHandler.sendMessage(message);
            }
        }, 500);

    }


    public void saveCallRecord() {
        // The duration is the time since the first acceptance, formatted by TimeUtil2. The call
        // history is refreshed once the view model's update callback finishes.
        final String duration = TimeUtil2.formatDuration(TimeUtil2.getTimeSince(startTimeMillis));
        viewModel.postMeetingDuration(duration, viewModel.getMeetingId(), "1", new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                BaseApplication.refreshCallHistory();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void minimizeToFloat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // The helper is told not to recycle before the settings screen opens;
                // onActivityResult sets the flag back to true when the user returns.
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(false);
                }
                // On Android 6.0 and later without overlay permission, only the settings screen
                // opens and the float window is not started.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, AppState.overlayRequestCode);
            } else {
                startFloatService();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Between KitKat and 6.0, a missing permission shows a toast and opens the compat
            // settings, but the float service still starts right after.
            if (!ezy.assist.compat.SettingsCompat.canDrawOverlays(this)) {
                ToastUtils.showToast(this, R.string.display_pop_up_windows);
                ezy.assist.compat.SettingsCompat.manageDrawOverlays(this);
            }
            startFloatService();
        } else {
            startFloatService();
        }
    }

    /**
     * Hands the call to AVVoiceFloatWdService. It sends JSON head images for each tile, releases
     * the camera, backgrounds the task and binds the service; one second later it passes the
     * current camera id to the float window.
     */
    protected void startFloatService() {
        Gson gson = new Gson();
        //缩略图加载头像数据体
        List<GroupImagePart> parts = buildGroupImageParts();
        String groupImages = gson.toJson(parts);
        // The camera is released here so the float window can take it over.
        releaseCamera();//移动界面释放相机
        // While the member picker is being opened, the task stays in front so the picker can start
        // on top of it.
        if (!pickingMember) {
            moveTaskToBack(true);
        }
        // The intent extras are built only once per binding. unbindFloatService clears
        // serviceIntent, so the next minimize rebuilds them with the current accepted and camera
        // flags.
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
            serviceIntent.putExtra("isVideoOrVoice", "isVideoVoiceGroup");
            if (controlLayout != null) {
                serviceIntent.putExtra("isOpenVideo", controlLayout.isCameraOn());
            }
        }
        // The chronometer base is refreshed on every call, so the float window's clock continues
        // from the caller's timer.
        if (selfView != null) {
            long base = selfView.getAvMySelfTvTime().getBase();
            serviceIntent.putExtra("time", base);
        }
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        // Waits 1 second, by which time the connection may have supplied floatBinder. With video
        // on, the float window gets the current camera id (1 if no helper exists), and the helper
        // may recycle again.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (floatBinder != null) {
                    if (videoEnabled) {
                        int id = 1;
                        if (cameraHelper != null) {
                            id = cameraHelper.getiCurrentCameraId();
                        }
                        floatBinder.switchCamera(id);
                    }
                    if (cameraHelper != null) {
                        cameraHelper.setNotRcyle(true);
                    }
                }
            }
        }, 1000);
    }

    protected void releaseCamera() {
        if (cameraHelper != null) {
            cameraHelper.realseCamera();
        }
    }

    /**
     * Builds one entry per tile that is not the caller, storing the tile's getImageTime value as
     * the image. The caller's own image and id are appended last, so the list is never empty.
     */
    protected List<GroupImagePart> buildGroupImageParts() {
        List<GroupImagePart> parts = new ArrayList<>();
        for (AvCarmeraGLSurfaceView v : surfaceViews) {
            if (!UserCookies.getUserInfo().getUserId().equalsIgnoreCase(v.getMemberId() + "")) {
                GroupImagePart item = new GroupImagePart();
                item.setImage(v.getImageTime() + "");
                item.setUserId(v.getMemberId() + "");
                parts.add(item);
            }
        }
        GroupImagePart item = new GroupImagePart();
        item.setImage(UserCookies.getUserInfo().getImage());
        item.setUserId(UserCookies.getUserInfo().getUserId());
        parts.add(item);
        return parts;
    }

    /**
     * Keeps the binder and registers this activity as the float service's call listener, so
     * hang-ups from the float window reach onHangUp.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            floatBinder = (AVVoiceFloatWdService.LocalBinder) iBinder;
            if (floatBinder != null) {
                floatBinder.getService().setListener(AvSendGroupVideoVoiceActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    boolean stopped = false;

    boolean memberFull = false;

    /**
     * Request code for the member picker, checked in onActivityResult.
     */
    public static final int REQUEST_CODE_ADD_MEMBER = 1001;

    /**
     * True between tapping add and the picker's result. startFloatService reads it to skip moving
     * the task to the back.
     */
    boolean pickingMember = false;

    /**
     * With the camera on, the video must move to a float window before the picker opens, which
     * needs overlay permission on Android 6.0 and later. Voice-only calls open the picker
     * directly.
     */
    protected void onAddMemberClicked() {
        pickingMember = true;
        if (videoEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startFloatService();
                openMemberPicker();
            } else {
                // Without the permission, only the settings screen opens. The picker is not
                // started from here, and the result handler clears pickingMember.
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, AppState.overlayRequestCode);
                } else {
                    startFloatService();
                    openMemberPicker();
                }
            }
        } else {
            openMemberPicker();
        }
    }

    /**
     * Opens the picker in "middle" mode, type 4, excluding everyone in memberIds (self and current
     * members) and passing the group, meeting type and message id.
     */
    protected void openMemberPicker() {
        Intent intent = new Intent(this, AvMemberActivity.class);
        intent.putExtra("flag", "middle");
        intent.putExtra("type", 4);
        intent.putStringArrayListExtra("ids_include", new ArrayList<>());
        intent.putExtra("ids_exclude", (Serializable) memberIds);
        intent.putExtra("groupID", groupId);
        intent.putExtra("meetingType", meetingType);
        intent.putExtra("msgId", msgId);
        startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
    }

    /**
     * Any returning screen first closes the float window and re-binds all tile surfaces. Picker
     * results then add the chosen friends; overlay results report whether permission was granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        unbindFloatService();
        reattachSurfaces();
        if (requestCode == REQUEST_CODE_ADD_MEMBER) {
            pickingMember = false;
            refreshSurfacesDelayed();
            // A cancelled picker returns no data; only the surface refresh is scheduled.
            if (data == null) return;
            List<Friend> addMembers = (List<Friend>) data.getSerializableExtra("friends");
            if (addMembers != null && addMembers.size() > 0) {
                addMembers(addMembers);
            }
        }

        // Both outcomes clear pickingMember and let the camera helper recycle again; only the
        // toast differs.
        if (requestCode == AppState.overlayRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                ToastUtils.showToast(this, R.string.permision_grant_success);
                pickingMember = false;
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(true);
                }
            } else {
                ToastUtils.showToast(this, R.string.permision_grant_failed);
                pickingMember = false;
                if (cameraHelper != null) {
                    cameraHelper.setNotRcyle(true);
                }
            }
        }
    }

    /**
     * Number of friends before a batch is added. New tiles are laid out starting at this position,
     * after the existing ones.
     */
    int initialMemberCount = 0;

    /**
     * Invites each picked friend with a non-empty id to the server meeting (type 3) and builds its
     * tile. It starts its 60-second answer timer and saves it as a member, then merges the batch
     * into friends.
     */
    protected void addMembers(List<Friend> addMembers) {
        initialMemberCount = friends.size();
        for (int i = 0; i < addMembers.size(); i++) {
            Friend f = addMembers.get(i);
            if (TextUtils.isEmpty(f.getUserId())) {
                continue;
            }
            ClientSessMgr.AddMeetingMember(meetingId, Long.parseLong(f.getUserId()), 3);
            final AvCarmeraGLSurfaceView cameraView = viewModel.createMemberView(this, Long.parseLong(f.getUserId()), f.getRemarkOrNickName(), 0);
            cameraView.setMemberId(Long.parseLong(f.getUserId()));
            cameraView.setuBrocastState(2);
            viewModel.layoutMemberView(initialMemberCount + i, f, cameraView);
            f.setCountDownTimer(new AvCountDownTimer(1000 * 60, 1000, Long.parseLong(f.getUserId()), meetingId));
            f.startTimerCount();
            f.setTimerOutListener(this);
            cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraView.isFull()) {
                        viewModel.layoutThumbnailGroup(cameraView, surfaceViews);
                    } else {
                        viewModel.layoutFullScreen(cameraView, surfaceViews);
                    }

                }
            });
            otherFrameLayout.addView(cameraView);
            surfaceViews.add(cameraView);
            memberIds.add(f.getUserId());
            viewModel.getMemberIds().add(Long.parseLong(f.getUserId()));
            notifyMemberJoined(meetingId, Long.parseLong(f.getUserId()), f.getRemarkOrNickName(), f.getImage());
        }
        // The batch is merged only after the loop, so initialMemberCount + i counts from the
        // original size.
        friends.addAll(addMembers);
        hideCallStatus();
        scheduleCameraReopen();
        updateAddButton();
    }

    /**
     * Stops and zeroes the chronometer and hides the right status view.
     */
    protected void hideCallStatus() {
        stopCallTimer();
        rightAvStatusView.setVisibility(View.GONE);
    }

    /**
     * After 1 second, the camera is reopened and its orientation reset, but only if a camera is
     * already open.
     */
    protected void scheduleCameraReopen() {
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper != null && cameraHelper.getmCamera() != null) {
                    openCamera();
                    cameraHelper.setCameraDisplayOrientation(getApplicationContext(), cameraHelper.getiCurrentCameraId(), cameraHelper.getmCamera());
                }
            }
        }, 1000);
    }

    protected void startCallTimer() {
        // The chronometer is optional; both timer methods do nothing when it is null.
        if (callChronometer != null) {
            callChronometer.setBase(TimeUtil2.parseElapsedTime("00:00:00"));
            callChronometer.start();
        }
    }

    protected void stopCallTimer() {
        if (callChronometer != null) {
            callChronometer.stop();
            // Setting the base to the current elapsedRealtime makes the stopped chronometer read
            // 00:00.
            callChronometer.setBase(SystemClock.elapsedRealtime());
        }
    }

    @Override
    protected void onDestroy() {
        // Releases everything the call held: the network receiver, the friend timers, the camera,
        // the message handler registration, the dialogs, the service bindings, the alarm, the
        // timeout timer and the notification. It also resets the AppState call flags.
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
        if (handler != null) {
            ((MainHandler) handler).setHandleLister(null);
        }
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }
        viewModel.unbindCallService(this);
        if (floatBinder != null) {
            floatBinder.getService().setListener(null);
        }
        if (serviceIntent != null) {
            // Unbound only when a float binding was made and not already cleared by
            // unbindFloatService.
            unbindService(serviceConnection);
            serviceIntent = null;
        }
        // Resets the process-wide call flags so later screens see no call in progress and no login
        // ready.
        AppState.meetingId = 0l;
        AppState.msgId = "0";
        AppState.inCall = false;
        AppState.loginReady = false;
        viewModel.unbindAvMsgService(this);
        AlarmUtil.stopAlarm();
        viewModel.saveMeetingId(this);
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
            callTimeoutTimer = null;
        }
        NotificationHelper.cancelNotification(callKey);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBackPressed() {
        // While ringing, back asks before hanging up; once connected, it minimizes the call into a
        // float window instead of leaving it.
        if (!accepted) {
            showLeaveDialog();
        } else {
            minimizeToFloat();
        }
    }

    /**
     * 释放登录服务
     */
    protected void releaseLoginService() {
        // Called from endCall only when a room was joined. It stops the alarm and logs out the
        // login service found through the router, if one is registered.
        AlarmUtil.stopAlarm();
        IUserLoginSCMService service = RouteNavigator.getRouter().navigation(IUserLoginSCMService.class);
        if (service != null) {
            service.logout();
        }
    }

    /**
     * After 1 second, re-binds every tile's surface, but only while at least one friend remains.
     */
    protected void refreshSurfacesDelayed() {
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (friends.size() > 0) {
                    if (surfaceViews == null) return;
                    for (int i = 0; i < surfaceViews.size(); i++) {
                        AvCarmeraGLSurfaceView v = surfaceViews.get(i);
                        attachSurface(v, v.getMemberId());
                    }
                }
            }
        }, 1000);
    }

    /**
     * Holds the activity through a WeakReference so a queued finish message does not keep a
     * destroyed activity alive; the message is ignored once the activity is collected.
     */
    static class WeakActivityHandler extends Handler {
        private WeakReference<AvSendGroupVideoVoiceActivity> activityRef;

        public WeakActivityHandler(AvSendGroupVideoVoiceActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AvSendGroupVideoVoiceActivity activity = activityRef.get();
            if (activity != null) {
                // arg1 == 1 is the finish request sent by endCall; other values are ignored.
                switch (msg.arg1) {
                    case 1:
                        activity.finish();
                        break;
                }
            }
        }
    }

    /**
     * Receives expiry of the per-friend 60-second timers; it takes no action in this class.
     */
    @Override
    public void onTimerFinished(long userId, long to) {
    }

    /**
     * A relaunch with a new intent is only logged; the running call keeps its current state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logFormattedWithTag("AvSendVideoActivity", "=====onNewIntent=========onNewIntent=");
    }

    /**
     * Wires the LiveData and LiveBus observers for this call and starts the 60-second no-answer
     * timer.
     */
    protected void observeLiveData() {
        //倒计时
        viewModel.getCountdownLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                handleCountdownState(integer);
            }

            public void handleCountdownState(@Nullable Integer integer) {
                // A countdown value of 0 hides the control bar; any other value keeps it visible.
                if (integer == 0) {
                    controlLayout.setVisibility(View.GONE);
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        LiveBus.get().with(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                handlePushLogout(aBoolean);
            }

            public void handlePushLogout(@Nullable Boolean aBoolean) {
                // A logout pushed from elsewhere hangs up the call.
                if (aBoolean) {
                    onHangUp2();
                }
            }
        });
        LiveBus.get().with(LiveBusKey.AV_MEMBER_PAGE_NOT_NET_STATUS_DATA, TimeCount.class).observe(this, new Observer<TimeCount>() {
            @Override
            public void onChanged(@Nullable TimeCount timecount) {
                handleNetStatus(timecount);
            }

            public void handleNetStatus(@Nullable TimeCount timeCount) {
                // Null status payloads are ignored; others feed the poor-network counter.
                if (timeCount != null) {
                    onNetworkStatus(timeCount);
                }
            }
        });

        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_LOGIN_OPERATE_BEFOR_RESULT, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                handleLoginBeforeResult(aBoolean);
            }

            // Records meeting-data code 1 whatever the login result value is.
            public void handleLoginBeforeResult(@Nullable Boolean aBoolean) {
                if (viewModel != null) {
                    viewModel.addMeetingData(1, msgId, UserCookies.getUserInfo().getUserId(), "CSMLogin");
                }
            }
        });
        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_ADD_MEMEBER_AFTER_INVITE_BEFOR_RESULT, Long.class).observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aBoolean) {
                handleAddMemberResult(aBoolean);
            }

            public void handleAddMemberResult(@Nullable Long aBoolean) {
                if (viewModel != null) {
                    // Adds a code 6 "inivte" entry for the given id to the view model's list,
                    // stamped with the current time in seconds.
                    MeetingData meetingData = viewModel.createMeetingData(6, "", "", TimeUtil.currentSeconds(), 0, aBoolean + "", 0, "inivte");
                    viewModel.getMeetingDataList().add(meetingData);
                }
            }
        });
        // 60 000 ms countdown with unused 1 000 ms ticks. If no member accepts first
        // (onMemberRemoved cancels it), the call hangs up through onHangUp2.
        callTimeoutTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                //主动执行主动挂断
                onHangUp2();
            }
        };
        callTimeoutTimer.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Once connected, each tap toggles the control bar. Showing it restarts the
                // auto-hide countdown and hiding it cancels the countdown.
                if (accepted) {
                    if (controlLayout != null && controlLayout.getVisibility() == View.GONE) {
                        showControls();
                    } else {
                        controlLayout.setVisibility(View.GONE);
                        viewModel.cancelCountdown();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the control bar and restarts the view model's countdown, which hides the bar again
     * when it reaches 0.
     */
    protected void showControls() {
        controlLayout.setVisibility(View.VISIBLE);
        viewModel.startCountdown();
    }

    protected void updateAddButton() {
        // The add button is hidden once more than three friends are in the call; for example, 4
        // friends hide it and 3 show it. The caller is not counted.
        if (friends.size() > 3) {
            addMemberImage.setVisibility(View.GONE);
        } else {
            addMemberImage.setVisibility(View.VISIBLE);

        }
    }


    @Override
    protected void onRestart() {
        // Coming back from the background closes any float window and re-binds the tile surfaces
        // after 1 second.
        super.onRestart();
        unbindFloatService();
        refreshSurfacesDelayed();
    }


    protected void unbindFloatService() {
        // Acts only when a float binding is live. It hangs up the float window through the binder,
        // unbinds, and clears serviceIntent so the next minimize builds fresh extras.
        if (serviceIntent != null && serviceConnection != null && floatBinder != null) {
            floatBinder.hangUp();
            unbindService(serviceConnection);
            serviceIntent = null;
        }
    }

    @Override
    public void onHangUp(long roomId) {
        endCall();
    }

    @Override
    public void onCallEnded(long meetingId) {
    }

    @Override
    public void onMemberJoined(MeetingMemberBaseItem mem) {
    }


    @Override
    public void onMemberStatusChanged(long status, long memberId, long broadcastType) {

    }

    /**
     * Saves the friend as a member only for the current room and only when the friend has a user
     * id.
     */
    protected void onMemberJoined(long meetingId, long memberId, Friend friend) {
        if (this.meetingId == meetingId) {
            if (!TextUtils.isEmpty(friend.getUserId())) {
                if (friend == null) return;
                viewModel.saveMember(meetingId, memberId, friend.getRemarkOrNickName(), friend.getTargetImage());
            }
        }

    }

    /**
     * Saves the member only when the given room is the current one.
     */
    protected void notifyMemberJoined(long meetingId, long memberId, String nickName, String image) {
        if (this.meetingId == meetingId) {
            viewModel.saveMember(meetingId, memberId, nickName, image);
        }
    }

    protected void showLeaveDialog() {
        // The OK button ends the call; Cancel leaves the call ringing. The dialog is kept so
        // onMemberRemoved and onDestroy can dismiss it.
        leaveDialog = DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.av_call_leave_out_title), StringUtils2.getString(R.string.av_call_leave_out_voice_content_no_accept), StringUtils2.getString(R.string.common_ctrl_ok), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {

            @Override
            public void onOk() {
                endCall();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Cancels every friend's answer countdown; a null friends list is skipped.
     */
    protected void cancelFriendTimers() {
        if (friends == null) {
            return;
        }
        for (Friend f : friends) {
            f.cancelTimer();
        }
    }

    /**
     * Handles a member reported by message 151. Members with status 2 are recorded and saved. A
     * tile and a Friend entry are created only for users not already in friends, placed after the
     * existing tiles.
     */
    public void addMemberFromItem(MeetingMemberBaseItem item) {
        int size = friends.size();
        long userId = item.getUlUserID();
        boolean alreadyInGroup = false;
        for (Friend fm : friends) {
            if (fm.getUserId().equalsIgnoreCase(userId + "")) {
                alreadyInGroup = true;
            }
        }
        // Members already in status 2 are saved with the caller's own image from UserCookies,
        // since the item does not carry one.
        if (item.getUcMemberStatus() == 2) {
            viewModel.getMemberIds().add(item.getUlUserID());
            notifyMemberJoined(meetingId, item.getUlUserID(), item.getStrNickName(), UserCookies.getUserInfo().getImage());
        }
        if (!alreadyInGroup) {
            final AvCarmeraGLSurfaceView cameraView = viewModel.createMemberView(this, item.getUlUserID(), item.getStrNickName(), 0);
            cameraView.setFull(false);
            cameraView.setStatus(item.getUcMemberStatus());
            // An already joined member's tile is shown live at once: progress bar and record view
            // hidden, clock started.
            if (item.getUcMemberStatus() == 2) {
                cameraView.hideProgressBar();
                cameraView.requestSurfaceLayout();
                cameraView.startOtherTimer();
                cameraView.hideRecordView();
            }
            cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraView.isFull()) {
                        viewModel.layoutThumbnailGroup(cameraView, surfaceViews);
                    } else {
                        viewModel.layoutFullScreen(cameraView, surfaceViews);
                    }
                }
            });
            int index;
            if (surfaceViews.size() > 0 && !memberFull) {
                index = surfaceViews.size();
            } else {
                index = surfaceViews.size();
            }
            viewModel.layoutMemberView(index, null, cameraView);
            otherFrameLayout.addView(cameraView);
            surfaceViews.add(cameraView);
            Friend friend = new Friend();
            friend.setNickname(item.getStrNickName());
            friend.setUserId(item.getUlUserID() + "");
            friend.setImage(UserCookies.getUserInfo().getImage());
            memberIds.add(friend.getUserId());
            friends.add(friend);
        }
        updateAddButton();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen during a live room moves the call into a float window, unless this
        // was caused by minimize or add, all members are gone, or the restarting or stopped flags
        // are set. minimizing is reset afterwards so later stops are checked again.
        if (meetingId != 0 && !minimizing && !allMembersGone && !restarting && !stopped) {
            minimizeToFloat();
        }
        minimizing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void reattachSurfaces() {
        // After 10 ms, each tile's surface is re-bound and the tiles are put back into the
        // thumbnail grid.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (surfaceViews == null) return;
                for (int i = 0; i < surfaceViews.size(); i++) {
                    AvCarmeraGLSurfaceView v = surfaceViews.get(i);
                    attachSurface(v, v.getMemberId());
                    viewModel.layoutThumbnailGroup(v, surfaceViews);
                }
            }
        }, 10);
    }

    /**
     * Counts consecutive poor-network reports; any other report resets it.
     */
    private int poorNetworkCount = 0; //网络差的计数

    @Override
    protected void onNetworkStatus(TimeCount timeCount) {
        // Only a count of 3 counts as poor. After six in a row (the counter exceeds 5), it resets
        // and one toast is shown, so a steady poor link produces a toast every six reports.
        if (timeCount.count == 3) {
            poorNetworkCount++;
        } else {
            if (poorNetworkCount > 0) {
                poorNetworkCount = 0;
            }
        }
        if (poorNetworkCount > 5) {
            poorNetworkCount = 0;
            // The report's time field is passed on as the user id to look up.
            showPoorNetwork(timeCount.time);
        }
    }

    protected void showPoorNetwork(long userid) {
        // The toast appears only if the id matches a friend, and it uses that friend's remark or
        // nickname.
        String name = "";
        //显示对方网络差的文字
        if (friends != null && friends.size() > 0) {
            for (Friend f : friends) {
                if (f.getUserId().equalsIgnoreCase(userid + "")) {
                    name = f.getRemarkOrNickName();
                }
            }
        }
        if (!TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, name + StringUtils2.getString(R.string.av_other_someone_net_work_is_poor));
        }
    }

    AvNetWorkDialog netWorkDialog;

    /**
     * Called only after acceptance with a room id above 1. On disconnect, a dialog is shown and a
     * 30-second timer starts that ends the call if still offline. On reconnect, the dialog is
     * dismissed and the timer cancelled.
     */
    protected void onNetworkChanged(Boolean aBoolean) {
        if (netWorkDialog == null) {
            netWorkDialog = new AvNetWorkDialog(this);
        }
        // netConnected is updated before the checks, so the 30-second timer reads the latest state
        // when it fires.
        netConnected = aBoolean;
        if (!aBoolean) {
            if (netWorkDialog.isShowing()) {
                return;
            }
            // netDialogShown is never reset here, so the disconnect dialog and its timer start at
            // most once per activity instance.
            if (netDialogShown) {
                return;
            }
            // isShowing is checked again under the lock before showing.
            synchronized (this) {
                if (netWorkDialog.isShowing()) {
                    return;
                }
                netWorkDialog.show();
            }
            // 30 000 ms total with 1 000 ms ticks, tagged with the caller's id and the current
            // room.
            viewModel.setCallTimer(new AvCountDownTimer(30 * 1000, 1000, Long.parseLong(UserCookies.getUserInfo().getUserId()), meetingId));
            viewModel.setCallTimerListener(new AvCountDownTimer.TimeListener() {
                @Override
                public void onTimerFinished(long userId, long to) {
                    AppState.log("showNetWorkStates", netConnected + "-----NetWorkStates-1-------" + to);
                    if (!netConnected) {
                        //挂电话
                        AppState.log("showNetWorkStates", netConnected + "-----NetWorkStates-2-------" + to);
                        endCall();
                    }
                }
            });
            netDialogShown = true;
            viewModel.startCallTimer();
        } else {
            if (netWorkDialog.isShowing()) {
                netWorkDialog.dismiss();
            }
            if (viewModel != null) {
                viewModel.cancelCallTimer();
            }
        }
    }

    boolean netDialogShown = false;
    boolean netConnected = true;

    /**
     * After a connected call, the main screen is opened before this activity finishes; an
     * unanswered call just finishes.
     */
    @Override
    public void finish() {
        if (accepted) {
            RouteNavigator.toMainIndex(true);
        }
        super.finish();
    }

    /**
     * Minimize button, hidden until the first member accepts.
     */
    ImageView minimizeImage;

    /**
     * Handles a call-end message from another member. Only messages for this call's msgId count:
     * data code 13 is logged, the member is treated as having refused (leave type 3), and they are
     * removed from the server room if one exists.
     */
    @Override
    protected void onAvEnd(AvEndChat message) {
        super.onAvEnd(message);
        if (message.meetingMsgId.equalsIgnoreCase(msgId)) {
            viewModel.addMeetingData(13, msgId, message.userId + "", "receive161");
            if (!TextUtils.isEmpty(message.userId)) {
                endedMemberIds.add(message.userId);
                // The current meetingId is passed as the room argument, so the room check in
                // onMemberLeft always passes.
                onMemberLeft(Long.parseLong(message.userId), meetingId, 3);
                if (meetingId != 0) {
                    ClientSessMgr.DeleteMeetingMember(meetingId, Long.parseLong(message.userId));
                }
            }
        }
    }
}
