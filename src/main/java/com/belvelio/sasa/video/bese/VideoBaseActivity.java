/*
 * Runs the shared screen and state logic behind one-to-one and group audio and video calls.
 * initViews wires the views, starts a 60-second no-answer timer and binds the call listener
 * service; setConnected, while the stored flag is still false, cancels that timer and starts the
 * chronometers and the control-bar countdown. Group members live in memberList with their ids in
 * memberIds, and the removal paths hang up once the list is empty. Endings go through
 * showEndMessage and scheduleFinish, whose delayed message the weakly held ActivityHandler turns
 * into finish(). Minimizing moves the task back and binds a floating-window service, which
 * onRestart and onDestroy unbind.
 */
package com.belvelio.sasa.video.bese;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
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
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chatm.service.CallListenerService;
import com.belvelio.sasa.chatm.utils.CustomPhoneStateListener;
import com.belvelio.sasa.chatm.view.AVControlLayout;
import com.belvelio.sasa.chatm.view.AvNetWorkDialog;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.bean.video.VideoMemberBean;
import com.belvelio.sasa.common.bean.video.VideoOldVersionJson;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.friend.FlagStore;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NotificationHelper;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.video.R;
import com.belvelio.sasa.video.adapter.RoomUserAdapter;
import com.belvelio.sasa.video.bean.MutiTyUserBean;
import com.belvelio.sasa.video.business.VideoViewModel;
import com.belvelio.sasa.video.call.CountdownTimer;
import com.belvelio.sasa.video.call.VideoNetworkUtils;
import com.belvelio.sasa.video.review.ParticipantTrackInfo;
import com.belvelio.sasa.video.review.RemoteParticipantWrapper;
import com.belvelio.sasa.video.review.RoomWrapper;
import com.belvelio.sasa.video.review.VideoTrackHolder;
import com.belvelio.sasa.video.view.VideoFloatPopService;
import com.belvelio.sasa.video.view.VideoToastHelper;
import com.belvelio.sasa.video.view.VideoViewForMulti;
import com.belvelio.sasa.video.view.VideoViewForSingle;
import com.belvelio.sasa.video.view.VoiceFloatPopService;
import com.twilio.video.RemoteVideoTrackPublication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One instance serves as the listener for the proximity sensor, view clicks, phone-state changes,
 * the AVControlLayout buttons and the voice floating window's hang-up, so every one of those
 * sources calls back into the state held in these fields.
 */
public class VideoBaseActivity<T extends VideoViewModel> extends AbsLifecycleActivity<VideoViewModel> implements SensorEventListener, View.OnClickListener, CustomPhoneStateListener.CallStateCallback, AVControlLayout.ControlCallback, VoiceFloatPopService.OnHangUpListener {

    protected TextView connectingText;
    protected AVControlLayout avControlLayout;
    protected RelativeLayout callRootLayout;
    protected View statusLayoutView;
    protected TextView statusNameText;
    protected TextView statusInfoText;
    protected ImageView statusHeadImage;
    protected TextView memberCallInfoText;
    protected LinearLayout memberLayout;
    protected TextView extraInfoText;
    /**
     * Holds the group participants other than the local user, as shown by roomUserAdapter. A
     * copy-on-write list lets each for-each loop here walk a snapshot, so a removal made during
     * that walk does not throw; index loops run from the end so removals do not shift entries not
     * yet visited.
     */
    protected CopyOnWriteArrayList<MutiTyUserBean> memberList = new CopyOnWriteArrayList<>();
    protected LinearLayout receiveLayout;
    protected LinearLayout handUpLayout;
    protected RoomUserAdapter roomUserAdapter;
    /**
     * Ids of everyone in the call. initViews adds the local user's id first; addMemberId skips an
     * id already present by exact match, while removeMemberId matches ignoring case.
     */
    protected ArrayList<String> memberIds = new ArrayList<>();
    /**
     * Holds the activity weakly, so a delayed message cannot keep a destroyed activity alive, and
     * drops the message once the reference is cleared. Messages are dispatched on arg1: 1 finishes
     * the activity (sent by scheduleFinish), 2 logs the Wi-Fi state, and any other value is
     * ignored.
     */
    public static class ActivityHandler extends Handler {
        private WeakReference<VideoBaseActivity> activityRef;

        public ActivityHandler(VideoBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoBaseActivity ref = activityRef.get();

            if (ref != null) {
                switch (msg.arg1) {
                    case 1:
                        ref.finish();
                        break;
                    case 2:
                        VideoNetworkUtils.logWifiState();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Created in onCreate on the main thread, so its runnables and messages run on the UI thread;
     * initViews, updateCallLayout, scheduleFinish and updateMembersInfo all post through it and
     * need it set first.
     */
    protected ActivityHandler uiHandler = null;
    protected ImageView callSureImage;

    protected boolean isSender = true;//true是拨打者，false是被拨打者；
    protected boolean isVideoCall;
    protected boolean isSingleCall = true;
    protected boolean isConnected = false;

    protected boolean proximityEnabled = true;

    protected LinearLayout videoBottomLayout;

    protected String callerId;
    protected VideoRoomBean roomBean;
    protected boolean isMuted = true;

    protected View topLeftMainView;
    protected String uniqueName;
    protected boolean isRemoteVideoShown = false;
    protected final int connectTimeoutMillis = 8000;
    protected boolean isMinimized = false;
    protected TextView targetNameText;
    protected TextView callStatusText;
    protected TextView beCallStatusText;
    protected Chronometer elapsedChronometer;
    protected CircleImageView headCircleImage;//左上角小头像
    protected View endCallMainView;
    protected CircleImageView endCallHeadImage;
    protected TextView stateNameText;
    protected TextView statusText;
    protected ImageView inviteImage;
    protected ImageView minimizeImage;
    protected boolean isHangUp = false;
    /**
     * Set by showEndMessage, scheduleFinish and the group removal paths; the removal paths check
     * it before hanging up, and the delayed cancel check in initViews skips once it is true.
     */
    protected boolean isCallEnded = false;
    protected Chronometer groupTimeChronometer;
    protected VideoOldVersionJson oldVersionJson;
    /**
     * Wall-clock milliseconds recorded on first connection, unlike the chronometers, which count
     * from SystemClock.elapsedRealtime.
     */
    protected long callStartTime = 0;
    protected int retryCount = 0;
    protected boolean isGroupCall = false;
    protected ArrayList<Friend> friendList;
    protected RecyclerView moreUsersRecyclerView;
    private LinearLayout firstGroupLayout;
    private LinearLayout secondGroupLayout;
    protected ViewStub firstViewStub;
    protected ViewStub secondViewStub;

    protected SensorManager sensorManager = null;
    protected Sensor proximitySensor = null;
    protected PowerManager.WakeLock proximityWakeLock = null;
    protected String wakeLockTag = "DPA";
    /**
     * Set to true in onDestroy and also by setTimedOut when the no-answer timer expires.
     */
    protected boolean isDestroyed = false;
    /**
     * Delay between scheduleFinish and the finish message, so the end-of-call view shown by
     * showEndMessage stays on screen for 1000 ms before the activity closes.
     */
    protected int finishDelayMillis = 1000;
    /**
     * A non-empty value changes several branches: initViews and updateCallLayout hide the answer
     * panel, initHeaderView shows the connecting text, and when roomBean.isSender() is true a
     * callee still gets invite rights.
     */
    protected String autoCallId = "";
    protected List<VideoRoomUserBean> roomUsers;
    protected FrameLayout videoContainer;
    protected boolean isVoiceService = false;//是否属虚浮窗
    protected List<VideoViewForMulti> multiVideoViews;

    /**
     * Its remainingSeconds LiveData drives the control bar: the observer in initViews hides the
     * bar at 0 and shows it for any other count; updateVisibility and start are called when
     * controls are toggled or the call connects.
     */
    protected CountdownTimer callStateModel;

    protected CountDownTimer noAnswerTimer;

    protected VideoViewForSingle smallVideoView;
    protected VideoViewForSingle remoteVideoView;
    protected VideoViewForSingle mainVideoView;

    protected TextView titleText;
    protected ContentLoadingProgressBar progressBar;

    //流参与人
    protected List<ParticipantTrackInfo> participantList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen, wakes the display, and keeps it on for
        // the life of the window so the screen does not sleep during a call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uiHandler = new ActivityHandler(VideoBaseActivity.this);
        // Only prepares the sensor and wake lock; the listener is registered in onResume and
        // released in onDestroy.
        initProximitySensor();
    }

    /**
     * Returns roomBean's unique name when roomBean is present and its name is non-empty, caching
     * it in uniqueName; otherwise returns whatever was cached before, which is null if nothing was
     * ever cached. Example: with roomBean null, or with a room whose name is empty, the previous
     * value comes back unchanged.
     */
    public String getUniqueName() {

        uniqueName = roomBean == null ? uniqueName : (roomBean != null && TextUtils.isEmpty(roomBean.getUniqueName())) ? uniqueName : roomBean.getUniqueName();

        return uniqueName;
    }

    /**
     * Needs setContentView done and isSender, isVideoCall, isSingleCall, isGroupCall, roomBean,
     * friendList, autoCallId and the single video views set beforehand, since it looks up views
     * and reads all of those fields.
     */
    protected void initViews() {
        minimizeImage = findViewById(R.id.btn_mutilImgMinimize);
        inviteImage = findViewById(R.id.btn_video_room_invite);
        minimizeImage.setVisibility(View.INVISIBLE);
        inviteImage.setVisibility(View.INVISIBLE);
        connectingText = findViewById(R.id.isConnectingTv);
        avControlLayout = findViewById(com.belvelio.sasa.chatm.R.id.avControlView);
        callRootLayout = findViewById(com.belvelio.sasa.chatm.R.id.avCallRl);
        receiveLayout = findViewById(com.belvelio.sasa.chatm.R.id.av_recive);
        handUpLayout = findViewById(com.belvelio.sasa.chatm.R.id.av_handup);
        callSureImage = findViewById(R.id.avCallSureImg);
        firstGroupLayout = findViewById(R.id.video_first_group_View);
        secondGroupLayout = findViewById(R.id.video_sencond_group_View);
        avControlLayout.setControlOnClick(this);
        callStateModel = new CountdownTimer();
        // An auto call starts with the answer and hang-up panel hidden.
        if (!TextUtils.isEmpty(autoCallId)) {
            callRootLayout.setVisibility(View.GONE);
        }

        callStateModel.getRemainingSeconds().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object remainingSeconds) {
                updateControlVisibility((Integer) remainingSeconds);
            }

            private void updateControlVisibility(@Nullable Integer value) {
                if (value == 0) {
                    avControlLayout.setVisibility(View.GONE);
                } else {
                    avControlLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The no-answer timer starts as soon as the views exist; setConnected cancels it through
        // stopTimeoutTimer, otherwise its onFinish ends the call after 60 seconds.
        startTimeoutTimer();
        initEndCallViews();
        // The group status header is built only when a group call is being received.
        if (!isSender && !isSingleCall) {
            initHeaderView();
        }

        // mainVideoView is passed in the local-user slot and remoteVideoView in the peer slot.
        initSingleUsers(mainVideoView, remoteVideoView);

        // Video calls start with the remote-video flag on, voice calls with it off; the flag is
        // later passed to the floating window when minimizing.
        isRemoteVideoShown = isVideoCall;
        memberIds.add(UserCookies.getUserInfo().getUserId());

        // The speaker starts on for video calls and off for voice calls.
        avControlLayout.setSpeerOn(isVideoCall);
        initMultiUserView();

        bindCallListenerService();

        if (uiHandler != null) {
            // 1500 ms after initViews, an incoming call whose room sid FlagStore has set is
            // treated as cancelled by the other side: the cancel message is shown and finish is
            // scheduled. The check is skipped if the call has already ended by then or there is no
            // room info.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (roomBean != null && !isSender && !isCallEnded &&   FlagStore.getInstance().isSet(roomBean.getSid())) {
                        LogUtils.logFormattedWithTag("LoganProduceUtil", "isCancel----");
                        showEndMessage(StringUtils2.getString(R.string.av_invite_text_meeting_othe_cancel_issender_info));
                        scheduleFinish();
                    }
                }
            }, 1500);
        }

    }

    /**
     * Runs only for group calls. It sets up a four-column grid of members, drops the local user
     * from memberList, makes taps toggle the controls, and starts a 60-second timer whose finish
     * removes every member that never connected.
     */
    protected void initMultiUserView() {

        if (!isGroupCall) {
            return;
        }

        if (!isGroupCall) {
            videoBottomLayout.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
        }
        groupTimeChronometer = findViewById(R.id.video_group_TvTime);
        moreUsersRecyclerView = (RecyclerView) findViewById(R.id.more_than_five_view);
        moreUsersRecyclerView.setVisibility(View.VISIBLE);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);//每行显示4个
        moreUsersRecyclerView.setLayoutManager(layoutManager);
        removeSelfFromMembers();

        LogUtils.logFormattedWithTag("moreThty--------mDatas.size()-----", "-------------------" + memberList.size());
        roomUserAdapter = new RoomUserAdapter(memberList, this);
        moreUsersRecyclerView.setAdapter(roomUserAdapter);

        // Both a click on the list and a touch release toggle the control bar, as does a tap on
        // any item through the adapter callback.
        moreUsersRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        roomUserAdapter.addCallback(new RoomUserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick() {
                toggleControls();
            }
        });

        moreUsersRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        toggleControls();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls
                // and its items still receive clicks.
                return false;
            }
        });

        // A 60000 ms timer ticking every 1000 ms, keyed by the local user's id with data 0.
        // Long.parseLong throws NumberFormatException if that id is not a decimal number.
        roomUserAdapter.setController(new AvCountDownTimer(60000L, 1000L, Long.parseLong(UserCookies.getUserInfo().getUserId()), 0L));
        roomUserAdapter.startController();
        roomUserAdapter.setTimeListener(new AvCountDownTimer.TimeListener() {
            @Override
            public void onTimerFinished(long seconds, long data) {
                removeDisconnectedMembers();
            }
        });
    }

    /**
     * Removes every entry whose user id matches the local user's, ignoring case; entries without a
     * user bean are skipped. addMembersFromBeans calls it after appending, so the local user is
     * filtered out again.
     */
    protected void removeSelfFromMembers() {

        int size = memberList.size();

        for (int i = size - 1; i > -1; i--) {
            VideoRoomUserBean member = memberList.get(i).getUserBean();

            if (member == null) {
                continue;
            }
            if (!TextUtils.isEmpty(member.getUserId()) && member.getUserId().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                LogUtils.logFormattedWithTag("--------194退出isGroup-----", member.getNickName() + "---------removeMembersById----------" + member.getUserId());
                memberList.remove(i);
            }
        }

    }

    /**
     * member已经断开并释放资源
     **/
    protected void onParticipantDisconnected(RemoteParticipantWrapper member) {

        // An empty list hangs up before the null check, so even a null member ends the call when
        // nobody is left.
        if (memberList.size() < 1) {
            LogUtils.logFormattedWithTag("setTimerClickEnd", "=============onHandUp=====2============");
            onHangUp2();
            return;
        }
        if (member == null) {
            return;
        }
        // The participant's identity is used as the user id to match in memberList.
        String userId = member.getIdentity();
        removeMemberById(userId);
    }

    /**
     * Drops every member whose isConnect flag is still false, from memberList and memberIds, then
     * refreshes the adapter even outside group calls. Example: with one connected and one
     * unconnected member, one is removed and the single remaining member keeps the call going.
     */
    protected void removeDisconnectedMembers() {

        int size = memberList.size();

        for (int i = size - 1; i > -1; i--) {
            MutiTyUserBean temp = memberList.get(i);

            // removeMemberId hangs up a group call whose list has just emptied and sets
            // isCallEnded, so the check after the loop only fires when that has not already
            // happened.
            if (!temp.isConnect()) {
                memberList.remove(i);
                removeMemberId(temp.getUserBean().getUserId());

            }
        }

        if (roomUserAdapter != null) {
            roomUserAdapter.notifyDataSetChanged();
        }

        if (memberList.size() < 1 && !isCallEnded) {
            onHangUp2();
        }
    }

    /**
     * Matches by user id ignoring case; each member must carry a non-null user bean.
     */
    protected boolean containsMember(String userId) {

        for (MutiTyUserBean temp : memberList) {
            VideoRoomUserBean tp = temp.getUserBean();
            if (!TextUtils.isEmpty(tp.getUserId()) && tp.getUserId().equalsIgnoreCase(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty id removes nothing, but the adapter is still refreshed and an already empty list
     * still hangs up unless the call has already ended. isCallEnded is set before onHangUp2.
     */
    protected void removeMemberById(String userId) {

        // Every entry with a matching id is removed, not only the first, and each removal also
        // calls removeMemberId. That call hangs up a group call whose list has emptied and sets
        // isCallEnded, so the check below then does nothing.
        if (!TextUtils.isEmpty(userId)) {
            int size = memberList.size();
            for (int i = size - 1; i > -1; i--) {
                MutiTyUserBean tpm = memberList.get(i);
                VideoRoomUserBean member = tpm.getUserBean();

                if (!TextUtils.isEmpty(member.getUserId()) && member.getUserId().equalsIgnoreCase(userId)) {
                    LogUtils.logFormattedWithTag("--------194退出isGroup-----", member.getNickName() + "---------removeMembersById----------" + member.getUserId());
                    memberList.remove(i);
                    removeMemberId(userId);
                }
            }
        }
        refreshAdapter();
        if (memberList.size() < 1 && !isCallEnded) {
            isCallEnded = true;
            LogUtils.logFormattedWithTag("194退出isGroup", "=============onHandUp=====3============" + isCallEnded);
            onHangUp2();
        }

    }

    /**
     * Marks each member with the given id as connected and attaches the current videoRoom,
     * autoCallId and participant wrapper to it; an unknown or empty id changes nothing, but the
     * adapter is still refreshed.
     */
    protected void onParticipantConnected(RemoteParticipantWrapper memeber, String userId) {

        if (!TextUtils.isEmpty(userId)) {
            for (MutiTyUserBean tpm : memberList) {
                VideoRoomUserBean userBean = tpm.getUserBean();
                if (!TextUtils.isEmpty(userBean.getUserId()) && userBean.getUserId().equalsIgnoreCase(userId)) {
                    tpm.setConnect(true);
                    tpm.setRoom(videoRoom);
                    tpm.setAuto(autoCallId);
                    tpm.setRemoteParticipant(memeber);
                }
            }
        }
        refreshAdapter();
    }

    /**
     * Sets only the connected flag, without attaching room or participant data as
     * onParticipantConnected does.
     */
    protected void setMemberConnected(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            for (MutiTyUserBean tpm : memberList) {
                VideoRoomUserBean userBean = tpm.getUserBean();
                if (!TextUtils.isEmpty(userBean.getUserId()) && userBean.getUserId().equalsIgnoreCase(userId)) {
                    tpm.setConnect(true);
                }
            }
        }
        refreshAdapter();
    }

    /**
     * Sets the receive flag on every member; a one-to-one call ignores it.
     */
    protected void setMembersReceive(boolean isPlay) {

        if (!isGroupCall) {
            return;
        }
        for (MutiTyUserBean temp : memberList) {
            temp.setReceive(isPlay);
        }

        refreshAdapter();
    }

    /**
     * Refreshes only during group calls; removeDisconnectedMembers and removeMemberId notify the
     * adapter directly, whatever the call type.
     */
    protected void refreshAdapter() {
        if (!isGroupCall) {
            return;
        }
        if (roomUserAdapter != null) {
            roomUserAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Copies the friend's avatar and remark-or-nickname onto the first member with the same id,
     * ignoring case; the break stops after that first match.
     */
    protected void addMiddleJoinUserInfo(Friend friend) {
        if (friend == null) {
            return;
        }
        LogUtils.logWithTag("Video", "  addMiddleJoinUserInfo-> isGroup 1-- " + friend.getUserId());
        if (memberList != null) {
            for (MutiTyUserBean tpm : memberList) {
                VideoRoomUserBean userBean = tpm.getUserBean();
                String memberId = userBean.getUserId();

                if (!TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(friend.getUserId()) && memberId.equalsIgnoreCase(friend.getUserId())) {
                    userBean.setImage(friend.getTargetImage());
                    userBean.setNickName(friend.getRemarkOrNickName());
                    LogUtils.logFormattedWithTag("Video", friend.getUserId() + "  addMiddleJoinUserInfo-> isGroup 2-- " + friend.getRemarkOrNickName());
                    break;
                }
            }
        }
        refreshAdapter();
    }

    /**
     * Each member is checked against every incoming bean, so when one id appears twice in the list
     * the later bean's image and name win.
     */
    protected void addMiddleJoinUsersInfo(List<VideoMemberBean> temps) {
        if (temps == null) {
            return;
        }
        if (memberList != null) {
            for (MutiTyUserBean tpm : memberList) {
                VideoRoomUserBean userBean = tpm.getUserBean();
                String memberId = userBean.getUserId();

                for (VideoMemberBean temp : temps) {
                    if (!TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(temp.getUserId()) && memberId.equalsIgnoreCase(temp.getUserId())) {
                        userBean.setImage(temp.getImage());
                        userBean.setNickName(temp.getNickName());
                        LogUtils.logFormattedWithTag("Video", temp.getUserId() + "  addMiddleJoinUserInfo-> isGroup 4-- " + temp.getNickName());
                    }
                }
            }
        }
        refreshAdapter();
    }

    /**
     * Same matching as addMiddleJoinUsersInfo, but the names and images come from locally held
     * room-user beans.
     */
    protected void updateMiddleJoinUserInfoByLocal(List<VideoRoomUserBean> temps) {

        if (temps == null) {
            return;
        }
        if (memberList != null) {
            for (MutiTyUserBean tpm : memberList) {
                VideoRoomUserBean userBean = tpm.getUserBean();
                String memberId = userBean.getUserId();

                for (VideoRoomUserBean temp : temps) {
                    if (!TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(temp.getUserId()) && memberId.equalsIgnoreCase(temp.getUserId())) {
                        userBean.setImage(temp.getImage());
                        userBean.setNickName(temp.getNickName());
                        LogUtils.logWithTag("updateMiddleJoinUserInfoByLocal", temp.getUserId() + "  updateMiddleJoinUserInfoByLocal-> isGroup 5-- " + temp.getNickName());
                    }
                }
            }
        }

        refreshAdapter();
    }

    /**
     * Inflates the group status header and hides the per-member call info. An auto call shows the
     * connecting text, a voice call shows the group-voice text, and a video call keeps the
     * layout's default text. The header is only attached to the screen by showGroupCallInfo.
     */
    protected void initHeaderView() {
        statusLayoutView = createStatusView();

        statusNameText = statusLayoutView.findViewById(com.belvelio.sasa.chatm.R.id.status_avNameTv);

        statusInfoText = statusLayoutView.findViewById(com.belvelio.sasa.chatm.R.id.status_info_tv);
        statusHeadImage = statusLayoutView.findViewById(com.belvelio.sasa.chatm.R.id.statusAvVideoImagHead);
        memberCallInfoText = statusLayoutView.findViewById(com.belvelio.sasa.chatm.R.id.member_call_info_tv);
        memberLayout = statusLayoutView.findViewById(com.belvelio.sasa.chatm.R.id.member_layout_ll);


        memberCallInfoText.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(autoCallId)) {
            statusInfoText.setText(StringUtils2.getString(R.string.av_connecting_info));
        } else {
            if (!isVideoCall) {
                statusInfoText.setText(StringUtils2.getString(R.string.start_a_group_voice_call));
            }
        }

    }

    /**
     * Call after initHeaderView, since statusLayoutView must exist. Each friend adds one avatar to
     * memberLayout, so a second call appends a second set; the header is then attached to
     * callUserInfoLl.
     */
    protected void showGroupCallInfo(String groupNickName, ViewGroup callUserInfoLl, List<Friend> friends) {
        if (statusNameText != null) {
            statusNameText.setText(groupNickName);
        }

        if (friends != null) {
            for (Friend friend : friends) {
                View itemView = createAvatarView(this);
                ImageUtils.loadAvatar((ImageView) itemView, friend.getUserId(), friend.getTargetImage());
                if (memberLayout != null) {
                    memberLayout.addView(itemView);

                }
            }
        }

        if (callUserInfoLl != null) {
            callUserInfoLl.addView(statusLayoutView);
        }
    }

    /**
     * The view is inflated without a parent, so its layout params are set by hand: full width,
     * wrap height and a left margin of 30 raw pixels.
     */
    protected View createStatusView() {

        View statusView = LayoutInflater.from(this).inflate(com.belvelio.sasa.chatm.R.layout.av_accept_group_layout, null, false);

        FrameLayout.LayoutParams FLPar = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FLPar.setMargins(30, 0, 0, 0);//4个参数按顺序分别是左上右下
        statusView.setLayoutParams(FLPar);

        return statusView;
    }

    /**
     * One-to-one only. The local user always goes into the first view. A caller fills the peer
     * from the single friend in friendList, which needs a non-empty target name and user id; a
     * callee fills it from the sender fields of roomBean.
     */
    protected void initSingleUsers(VideoViewForSingle smallVideoView, VideoViewForSingle remoteVideoView) {
        if (isSingleCall) {

            smallVideoView.setRoomUser(new VideoRoomUserBean(UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getNickname(), UserCookies.getUserInfo().getImage()));

            if (isSender) {
                if (friendList != null && friendList.size() == 1) {
                    if (friendList.get(0) != null && !TextUtils.isEmpty(friendList.get(0).getTargetName()) && !TextUtils.isEmpty(friendList.get(0).getTargetName()) && !TextUtils.isEmpty(friendList.get(0).getUserId())) {
                        remoteVideoView.setRoomUser(new VideoRoomUserBean(friendList.get(0).getUserId(), friendList.get(0).getRemarkOrNickName(), friendList.get(0).getImage()));
                    }
                }
            } else {
                if (roomBean != null) {
                    remoteVideoView.setRoomUser(new VideoRoomUserBean(roomBean.getFromId(), roomBean.getFromNickname(), roomBean.getFromHeadImg()));
                }
            }
        }
    }

    /**
     * The avatar is square, with its side read from a dimension resource and truncated to whole
     * pixels.
     */
    protected View createAvatarView(Context context) {
        CircleImageView item = new CircleImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_call_head_img_40_w_h), (int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_call_head_img_40_w_h));

        item.setLayoutParams(layoutParams);
        return item;
    }

    /**
     * A caller hides the control bar, shows it collapsed 1500 ms later and hides the answer panel.
     * A callee on a manual call sees the answer panel without the bar, while on an auto call the
     * bar is collapsed and the panel hidden. The answer button shows a camera for video and a
     * handset for voice, and audio routing is set up only for the caller.
     */
    protected void updateCallLayout() {
        if (isSender) {
            avControlLayout.setVisibility(View.INVISIBLE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    avControlLayout.setVisibility(View.VISIBLE);
                    avControlLayout.hideControls();
                }
            }, 1500);

            callRootLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(autoCallId)) {
                callRootLayout.setVisibility(View.VISIBLE);
                avControlLayout.setVisibility(View.GONE);
            } else {
                avControlLayout.hideControls();
                callRootLayout.setVisibility(View.GONE);
            }
            if (!isVideoCall) {
                callSureImage.setBackgroundResource(com.belvelio.sasa.chatm.R.drawable.av_recive_call_bg);
            } else {
                callSureImage.setBackgroundResource(com.belvelio.sasa.chatm.R.drawable.av_camera_img_on_bg);
            }
        }
        if (isSender) {
            CallManager.initHandlers().routeAudio(this, isSender);
        }
    }

    /**
     * Must run after isConnected, isSender and the call-type flags are set, because it ends by
     * drawing the call status from them.
     */
    protected void initTopLeftViews() {
        topLeftMainView = findViewById(R.id.video_top_left_main);
        targetNameText = findViewById(R.id.video_targetNameTv);
        callStatusText = findViewById(R.id.video_callStatusTv);
        beCallStatusText = findViewById(R.id.video_becallStatusTv);
        elapsedChronometer = findViewById(R.id.video_avvideoTvTime);

        headCircleImage = findViewById(R.id.video_mcircleimageview);
        updateCallStatus(isConnected);
    }

    protected void hideTopLeftView() {
        topLeftMainView.setVisibility(View.GONE);
    }

    /**
     * The parameter shadows the field of the same name. While not connected on a one-to-one call,
     * a caller sees the connecting text and a callee sees the video or voice invitation with its
     * icon. Once connected, the status text hides, the elapsed timer restarts, and the invite and
     * minimize buttons appear according to role.
     */
    protected void updateCallStatus(boolean isConnected) {

        if (!isConnected && isSingleCall) {
            if (isSender) {

                if (callStatusText != null) {
                    callStatusText.setText(StringUtils2.getString(R.string.av_conncting));
                    callStatusText.setVisibility(View.VISIBLE);
                }
            } else {

                if (isVideoCall) {
                    if (callStatusText != null) {
                        callStatusText.setText(StringUtils2.getString(R.string.invite_fendano_video_call));
                        setDrawableLeft(callStatusText, R.drawable.video_be_call_video);
                    }

                } else {
                    if (callStatusText != null) {
                        callStatusText.setText(StringUtils2.getString(R.string.invite_fendano_voice_call));
                        setDrawableLeft(callStatusText, R.drawable.video_be_call_voice);
                    }
                }
                if (callStatusText != null) {
                    callStatusText.setVisibility(View.VISIBLE);
                }
                if (avControlLayout != null) {
                    avControlLayout.setAccpet(isConnected);
                }
            }
        }

        if (isConnected) {
            if (callStatusText != null) {
                callStatusText.setVisibility(View.GONE);
            }
            // startCallTimer resets the chronometer base, so a second connected update restarts
            // the display from zero.
            startCallTimer();
            if (isVideoCall) {
                // headCircleImage must already be found by initTopLeftViews when a video call
                // connects.
                headCircleImage.setVisibility(View.GONE);
            }

            // Invite rights: a caller always on one-to-one calls, on group calls only when
            // AppConfig.enableNotification is set; a callee only in an auto call whose
            // roomBean.isSender() is true.
            if (isSender) {
                if (!isGroupCall) {
                    inviteImage.setVisibility(View.VISIBLE);
                } else {
                    if (AppConfig.enableNotification) {
                        inviteImage.setVisibility(View.VISIBLE);
                    }
                }
                if (minimizeImage != null) {
                    minimizeImage.setVisibility(View.VISIBLE);
                }
            } else {
                if (minimizeImage != null) {
                    minimizeImage.setVisibility(View.VISIBLE);
                }
                if (avControlLayout != null) {
                    avControlLayout.setAccpet(isConnected);
                }
                if (!TextUtils.isEmpty(autoCallId)) {
                    if (roomBean != null && roomBean.isSender()) {
                        inviteImage.setVisibility(View.VISIBLE);

                    }
                }
            }
        }
    }

    /**
     * Setting the base to elapsedRealtime makes the display count from 00:00; onClick later reads
     * that base as the call start time handed to the floating window.
     */
    protected void startCallTimer() {
        if (elapsedChronometer != null) {
            elapsedChronometer.setBase(SystemClock.elapsedRealtime());
            elapsedChronometer.setVisibility(View.VISIBLE);
            elapsedChronometer.start();
        }
    }

    protected void stopCallTimer() {
        if (elapsedChronometer != null) {
            elapsedChronometer.stop();
        }
    }

    /**
     * Puts the icon to the left of the text with 10 dp of padding, converted to pixels by
     * ScreenUtil.
     */
    protected void setDrawableLeft(TextView textView, int id) {
        Drawable csv = getResources().getDrawable(id);
        textView.setCompoundDrawablesWithIntrinsicBounds(csv, null, null, null);
        textView.setCompoundDrawablePadding(ScreenUtil.dpToPx(10.0F));
    }

    /**
     * A null text view skips everything. A caller shows the first friend's target name and avatar,
     * provided the name is non-empty; a callee shows the sender from roomBean and then calls
     * onTargetBound with that sender's id.
     */
    protected void bindTargetInfo(TextView targetNameInfo, ImageView targetImage) {
        if (targetNameInfo == null) {
            return;
        }

        if (isSender) {
            if (friendList != null && friendList.size() > 0) {
                if (friendList.get(0) != null && !TextUtils.isEmpty(friendList.get(0).getTargetName()) && !TextUtils.isEmpty(friendList.get(0).getTargetName())) {
                    targetNameInfo.setText("" + friendList.get(0).getTargetName());
                    ImageUtils.loadAvatar(targetImage, friendList.get(0).getUserId(), friendList.get(0).getTargetImage());
                }
            }


        } else {
            if (roomBean != null) {
                targetNameInfo.setText(roomBean.getFromNickname());
                ImageUtils.loadAvatar(targetImage, roomBean.getFromId(), roomBean.getFromHeadImg());

                onTargetBound(targetNameInfo, roomBean.getFromId());
            }


        }
    }

    /**
     * The end-of-call name and avatar are bound only for one-to-one calls.
     */
    protected void initEndCallViews() {
        endCallMainView = findViewById(R.id.video_end_call_main);
        endCallHeadImage = findViewById(R.id.avImgHeadImg);
        stateNameText = findViewById(R.id.avStateNameTv);
        statusText = findViewById(R.id.tvStatus);
        if (isSingleCall) {
            bindTargetInfo(stateNameText, endCallHeadImage);
        }
    }

    /**
     * Runs onCallEnding first, then marks the call ended, posts the hang-up event, sets isHangUp
     * and hides the control bar. Group calls stop there; a one-to-one call also tears down the
     * video area and shows the end view with the given text, which needs minimizeImage,
     * videoBottomLayout and videoContainer set.
     */
    public void showEndMessage(final String desc) {
        onCallEnding();
        isCallEnded = true;

        if (roomBean != null) {
            // The event carries the room sid, or the string "0" when there is no room info.
            LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, roomBean.getSid());
        } else {
            LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, "0");
        }

        isHangUp = true;

        callStateModel.updateVisibility(avControlLayout, false);
        if (!isSingleCall) {
            return;
        }

        minimizeImage.setVisibility(View.GONE);
        videoBottomLayout.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        // The main video view is detached from the container as well as hidden.
        videoContainer.removeView(mainVideoView);
        avControlLayout.setVisibility(View.GONE);
        callRootLayout.setVisibility(View.GONE);

        endCallMainView.setVisibility(View.VISIBLE);
        endCallHeadImage.setVisibility(View.VISIBLE);
        stateNameText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(desc);
    }

    /**
     * Connecting text appears only on one-to-one calls; in every case the control bar shows the
     * voice controls and the answer panel hides.
     */
    protected void showConnectingState() {
        if (isSingleCall) {
            connectingText.setVisibility(View.VISIBLE);
        } else {
            if (connectingText != null) {
                connectingText.setVisibility(View.GONE);
            }
        }

        if (avControlLayout != null) {
            avControlLayout.setVisibility(View.VISIBLE);
            avControlLayout.showVoiceCallControls();
        }
        if (callRootLayout != null) {
            callRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Records the visibility in isRemoteVideoShown, whichever view is passed. The view must be a
     * VideoViewForSingle or the cast throws. Showing video hides the small avatar, and hiding
     * video shows it.
     */
    protected void setVideoVisible(View videoView, boolean visible) {
        isRemoteVideoShown = visible;
        if (visible) {
            videoView.setVisibility(View.VISIBLE);
            ((VideoViewForSingle) videoView).getVideoView().setVisibility(View.VISIBLE);
            headCircleImage.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.GONE);
            headCircleImage.setVisibility(View.VISIBLE);
            ((VideoViewForSingle) videoView).getVideoView().setVisibility(View.GONE);
        }
    }

    /**
     * Changing the role immediately re-lays out the call controls for the new role.
     */
    public void setSender(boolean sender) {
        isSender = sender;
        updateCallLayout();
    }

    public boolean isMinimized() {
        return isMinimized;
    }

    public void setMinimized(boolean isMinimized) {
        this.isMinimized = isMinimized;
    }

    @Override
    public void onSpeakerToggled(boolean isSpeakerOn) {
        proximityEnabled = isSpeakerOn;
        if (isSpeakerOn) {
            CallManager.initHandlers().saveAndEnableSpeaker(this);
        } else {
            CallManager.initHandlers().restoreSpeaker(this);
        }
    }

    @Override
    public void onHangUp2() {

        // A connected call shows the call-ended text, an unconnected one the call-cancelled text;
        // finish follows finishDelayMillis later.
        String message = isConnected ? StringUtils2.getString(R.string.av_call_end) : StringUtils2.getString(R.string.av_cancel_call_state);
        showEndMessage(message);
        scheduleFinish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Minimize uses the one-to-one chronometer's base when that view exists, otherwise the
        // group chronometer's, so at least one of them must be set. onBeforeMinimize runs before
        // the overlay permission check.
        if (view.getId() == R.id.btn_mutilImgMinimize) {
            long callStartTimeMs;
            if (elapsedChronometer != null) {
                callStartTimeMs = elapsedChronometer.getBase();
            } else {
                callStartTimeMs = groupTimeChronometer.getBase();
            }
            onBeforeMinimize();
            checkOverlayAndStartFloat(this, isVideoCall, isRemoteVideoShown, isSingleCall, roomBean, isConnected, 1234, callStartTimeMs);
        }
    }

    /**
     * The block below runs only while the stored flag is still false, since the field is assigned
     * after it; repeated calls after connecting skip straight to the control-bar updates.
     */
    public void setConnected(boolean isConnected) {

        if (!this.isConnected) {
            //控制按钮栏
            if (!isGroupCall) {
                avControlLayout.setVisibility(View.VISIBLE);
            }
            if (avControlLayout != null) {
                avControlLayout.showVoiceCallControls();
            }
            if (!isSender) {
                if (callRootLayout != null) {
                    callRootLayout.setVisibility(View.GONE);
                }
                if (connectingText != null) {
                    connectingText.setVisibility(View.GONE);
                }
            }
            // Cancelling the no-answer timer here keeps its 60-second onFinish from ending a call
            // that was answered.
            stopTimeoutTimer();
            updateCallStatus(isConnected);
            callStartTime = System.currentTimeMillis();
            callStateModel.start();

            // If the voice floating window is already bound, its own timer starts at connection as
            // well.
            if (voiceFloatBinder != null) {
                voiceFloatBinder.startTimer();
            }

            if (isGroupCall) {
                startGroupTimer();
            }
            // Voice calls restore the speaker state that was saved earlier.
            if (!isVideoCall) {
                CallManager.initHandlers().restoreSpeaker(this);
            }
            if (!isSender) {
                // A callee posts false on the missed-call push key once the call is answered.
                LiveBus.getInstance().post(LiveBusKey.AV_MEETING_MISS_CALL_PUSH, false);
            }
        }

        CallManager.initHandlers().setCallConnected(true);//通话已接通
        this.isConnected = isConnected;

        // For voice calls the bar switches to showVideoCallControls after connecting, replacing
        // the showVoiceCallControls applied in the block above.
        if (!isVideoCall) {
            if (avControlLayout != null) {
                avControlLayout.showVideoCallControls();
            }
        }
        if (avControlLayout != null) {
            avControlLayout.setGroup(isGroupCall);
        }
    }

    /**
     * Counts from 00:00 using the same elapsedRealtime base as the one-to-one chronometer.
     */
    protected void startGroupTimer() {
        if (groupTimeChronometer != null) {
            groupTimeChronometer.setBase(SystemClock.elapsedRealtime());
            groupTimeChronometer.setVisibility(View.VISIBLE);
            groupTimeChronometer.start();
        }
    }

    /**
     * Does nothing outside group calls, even if a group chronometer exists.
     */
    protected void stopGroupTimer() {
        if (!isGroupCall) {
            return;
        }

        if (groupTimeChronometer != null) {
            groupTimeChronometer.stop();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches no child view consumed reach this, so a finger lifted on empty screen toggles
        // the controls; the event is still passed on.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                toggleControls();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Ignored before the call connects. A bar that is GONE is shown, any other state is hidden:
     * VISIBLE gives false and is hidden, and INVISIBLE is hidden too.
     */
    protected void toggleControls() {

        if (!isConnected) {
            return;
        }
        boolean isVisible = avControlLayout != null && avControlLayout.getVisibility() == View.GONE;

        callStateModel.updateVisibility(avControlLayout, isVisible);
    }

    protected void startTimeoutTimer() {
        // 60000 ms with empty 1000 ms ticks. On finish it marks the screen timed out, shows the
        // no-answer text to a caller or the connect-error text to a callee, and schedules finish.
        noAnswerTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                setTimedOut();
                String errorMsg = isSender ? StringUtils2.getString(R.string.av_invite_text_meeting_no_answer_issender_info) : StringUtils2.getString(R.string.av_connect_meeting_error);
                showEndMessage(errorMsg);
                scheduleFinish();
                LogUtils.logFormattedWithTag("setTimerClickEnd", "=============setTimerClickEnd=====2============");
            }
        };
        noAnswerTimer.start();
    }

    /**
     * Flushes the logs and posts a call-log refresh before marking the call ended and stopping the
     * elapsed chronometer. After finishDelayMillis it sends the arg1 = 1 message that
     * ActivityHandler turns into finish(); uiHandler must already exist.
     */
    protected void scheduleFinish() {
        LoganUtils.flush();
        LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, "result");

        this.isCallEnded = true;
        this.stopCallTimer();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = uiHandler.obtainMessage();
                msg.arg1 = 1;
                uiHandler.sendMessage(msg);
            }
        }, finishDelayMillis);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Nulling the reference makes a second call harmless and lets setConnected and onDestroy both
     * call it.
     */
    protected void stopTimeoutTimer() {
        if (noAnswerTimer != null) {
            noAnswerTimer.cancel();
            noAnswerTimer = null;
        }
    }

    /**
     * The second row of the group layout appears only above two members. Example: 3 shows it, 2
     * hides it.
     */
    public void updateGroupLayout(int memberCount) {
        if (memberCount > 2) {
            secondGroupLayout.setVisibility(View.VISIBLE);
        } else {
            secondGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On API 23 and above, a missing overlay permission opens the system settings for result and
     * no floating window starts. On API 19 to 22, a missing permission shows a toast and the
     * SettingsCompat screen, but the float service still starts. Below 19 it starts directly.
     */
    public void checkOverlayAndStartFloat(
            final BaseActivity activity, boolean isVideo, boolean isOpenVideo, boolean signleMode, final VideoRoomBean mRoomInfo, final boolean isAccept, int requestCode, long time) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
            } else {
                startFloatService(activity, isVideo, isOpenVideo, signleMode, isAccept, mRoomInfo, time);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean allowed = ezy.assist.compat.SettingsCompat.canDrawOverlays(activity);
                if (!allowed) {
                    ToastUtil.showCustomToastRes(com.belvelio.sasa.common.R.string.display_pop_up_windows);
                    ezy.assist.compat.SettingsCompat.manageDrawOverlays(activity);
                }
                startFloatService(activity, isVideo, isOpenVideo, signleMode, isAccept, mRoomInfo, time);
            } else {
                startFloatService(activity, isVideo, isOpenVideo, signleMode, isAccept, mRoomInfo, time);
            }
        }
    }

    /**
     * Set while a floating-window service is bound; unbindFloatServices clears it after unbinding.
     */
    Intent floatIntent = null;

    /**
     * Moves the task to the back first. The video floating window is used only when remote video
     * is shown, the call is one-to-one and it was accepted; every other case gets the voice
     * window. isVoiceService records which connection was bound, so unbindFloatServices releases
     * the matching one.
     */
    public void startFloatService(
            final BaseActivity activity, boolean isVideo, boolean isOpenVideo, boolean signleMode, final boolean isAccept, final VideoRoomBean mRoomInfo, long time) {


        activity.moveTaskToBack(true);

        if (isOpenVideo && signleMode && isAccept) {
            if (isOpenVideo) {
                floatIntent = new Intent(activity, VideoFloatPopService.class);
            } else {
                floatIntent = new Intent(activity, VoiceFloatPopService.class);
            }
            floatIntent.putExtra("isVideo", isVideo);
            floatIntent.putExtra("isOpenVideo", isOpenVideo);
            floatIntent.putExtra("singleMode", signleMode);
            floatIntent.putExtra("mRoomInfo", mRoomInfo);
            floatIntent.putExtra("isAccept", isAccept);
            floatIntent.putExtra("time", time);

            if (isOpenVideo) {
                isVoiceService = false;
                bindService(floatIntent, videoConnection, BIND_AUTO_CREATE);
            } else {
                isVoiceService = true;
                bindService(floatIntent, voiceConnection, BIND_AUTO_CREATE);

            }
        } else {
            floatIntent = new Intent(activity, VoiceFloatPopService.class);
            floatIntent.putExtra("isVideo", isVideo);
            floatIntent.putExtra("isOpenVideo", isOpenVideo);
            floatIntent.putExtra("singleMode", signleMode);
            floatIntent.putExtra("mRoomInfo", mRoomInfo);
            floatIntent.putExtra("isAccept", isAccept);
            floatIntent.putExtra("time", time);
            isVoiceService = true;
            bindService(floatIntent, voiceConnection, BIND_AUTO_CREATE);

        }
    }

    /**
     * 语音通话悬浮窗
     */
    VoiceFloatPopService.LocalBinder voiceFloatBinder = null;
    /**
     * On connection it keeps the binder and registers this activity as the window's callback;
     * disconnection does nothing, so the binder reference stays set.
     */
    ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            voiceFloatBinder = (VoiceFloatPopService.LocalBinder) binder;
            if (voiceFloatBinder != null) {
                voiceFloatBinder.getService().setCallback(VideoBaseActivity.this);
            }
        }
    };


    /**
     * 视频通话悬浮窗
     */
    protected VideoFloatPopService.FloatPopBinder videoFloatBinder = null;
    /**
     * Same as voiceConnection, plus the onVideoFloatBound hook once the callback is registered.
     */
    ServiceConnection videoConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            videoFloatBinder = (VideoFloatPopService.FloatPopBinder) binder;
            if (videoFloatBinder != null) {
                videoFloatBinder.getService().setCallback(VideoBaseActivity.this);
                onVideoFloatBound();
            }
        }
    };

    /**
     * Empty by default; called after the video floating window has been bound and given this
     * activity as its callback.
     */
    protected void onVideoFloatBound() {

    }

    /**
     * Empty here, like the other control and call-state callbacks below; subclasses override the
     * ones they need.
     */
    @Override
    public void onCameraToggled(boolean isOn) {

    }

    @Override
    public void onVoiceToggled(boolean isOn, boolean isSpeaker) {

    }

    @Override
    public void onSwitchCamera(boolean isOn) {

    }

    @Override
    public void onHangUp() {

    }

    @Override
    public void onCallActive() {

    }

    @Override
    public void onCallEnded() {

    }

    /**
     * Called when a callee confirms the leave dialog; empty by default.
     */
    protected void onReceiverLeave() {

    }

    @Override
    protected void onDestroy() {
        // isConnected is read for the rating event before it is cleared below, so only calls that
        // actually connected trigger it.
        super.onDestroy();
        DialogHelper.hideLoading();

        if (isConnected) {
            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_RATING_GET_DATA, 1);
        }

        isConnected = false;
        isDestroyed = true;
        dismissNetworkDialog();
        releaseSensor();
        stopGroupTimer();
        stopTimeoutTimer();

        // listenerIntent is cleared after unbinding, and unbindService on a connection that is not
        // bound would throw IllegalArgumentException.
        if (listenerIntent != null && callListenerConnection != null) {
            unbindService(callListenerConnection);
            listenerIntent = null;
        }
        unbindFloatServices();

        if (callStateModel != null) {
            callStateModel.release();
        }
        CallManager.initHandlers().stopAudioPlayback();

        NotificationHelper.cancelAvNotifications();//取消所有音视频通知条
    }

    @Override
    protected void onRestart() {
        // Coming back to the activity unbinds the floating window, which ends a service that was
        // only bound.
        super.onRestart();
        unbindFloatServices();
    }

    /**
     * 解除绑定虚浮窗服务
     */
    protected void unbindFloatServices() {

        // Only the connection matching isVoiceService is unbound, and only once its binder has
        // arrived; clearing floatIntent makes later calls do nothing.
        if (floatIntent != null && voiceConnection != null && voiceFloatBinder != null) {
            if (isVoiceService) {
                unbindService(voiceConnection);
                floatIntent = null;
            }
        }

        if (floatIntent != null && videoConnection != null && videoFloatBinder != null) {
            if (!isVoiceService) {
                unbindService(videoConnection);
                floatIntent = null;
            }
        }

    }

    /**
     * Marks the screen as destroyed once no answer arrives in time.
     */
    protected void setTimedOut() {
        isDestroyed = true;
    }

    @Override
    public void onBackPressed() {

        // Both roles use the same text; back never leaves directly and always asks for
        // confirmation.
        String content = isSender ? StringUtils2.getString(com.belvelio.sasa.chatm.R.string.av_call_leave_out_resef_content) : StringUtils2.getString(com.belvelio.sasa.chatm.R.string.av_call_leave_out_resef_content);
        showLeaveDialog(content);
    }

    protected void showLeaveDialog(String content) {
        DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.av_call_leave_out_title), content, StringUtils2.getString(R.string.common_ctrl_ok), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {

                // Confirming makes a caller hang up for everyone, while a callee only triggers
                // onReceiverLeave, which is empty here.
                if (isSender) {
                    onHangUp2();
                } else {
                    onReceiverLeave();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Binding is asynchronous, so the binder is normally still null right after bindService; the
     * callback is registered in onServiceConnected. The check here only acts if a binder from an
     * earlier bind is still held.
     */
    protected void bindCallListenerService() {
        listenerIntent = new Intent(this, CallListenerService.class);
        bindService(listenerIntent, callListenerConnection, BIND_AUTO_CREATE);
        if (callListenerBinder != null) {
            callListenerBinder.setCallback(this);
        }
    }

    /**
     * 打电话常驻服务
     */
    Intent listenerIntent;
    CallListenerService.LocalBinder callListenerBinder;
    /**
     * Registers this activity as the phone-state callback once the listener service is bound.
     */
    ServiceConnection callListenerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            callListenerBinder = (CallListenerService.LocalBinder) binder;
            if (callListenerBinder != null) {
                callListenerBinder.getService().setCallback(VideoBaseActivity.this);
            }
        }
    };

    /**
     * Removes every id matching ignoring case and refreshes the adapter. On a group call whose
     * member list is empty it sets isCallEnded and hangs up, regardless of the earlier value of
     * isCallEnded.
     */
    protected void removeMemberId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }


        for (int i = memberIds.size() - 1; i > -1; i--) {
            String id = memberIds.get(i);
            if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase(userId)) {
                memberIds.remove(i);
            }
        }

        if (roomUserAdapter != null) {
            roomUserAdapter.notifyDataSetChanged();
        }

        if (isGroupCall && memberList.size() < 1) {
            isCallEnded = true;
            onHangUp2();
        }
    }

    /**
     * 距离传感器初始化
     */
    protected void initProximitySensor() {
        // getDefaultSensor returns null on a device without a proximity sensor, in which case
        // onResume registers nothing. The proximity wake lock turns the screen off while it is
        // held and something is near.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, wakeLockTag);
    }

    @Override
    protected void onResume() {
        // The listener is registered on every resume and stays registered until releaseSensor runs
        // in onDestroy.
        super.onResume();
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading of exactly 0 counts as near and takes the wake lock, which turns the screen
        // off; any other reading releases it. Both happen only during a connected call, and isHeld
        // prevents acquiring or releasing twice.
        if (event.values[0] == 0) {
            if (isConnected && !proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        } else {
            if (isConnected && proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Unregisters the sensor listener and releases and drops the wake lock, so a later sensor
     * event cannot reach it.
     */
    protected void releaseSensor() {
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


    AvNetWorkDialog networkDialog;
    /**
     * Set when the lost-network dialog is shown, so further loss events return early until the
     * network comes back.
     */
    boolean isNetDialogShowing = false;

    boolean isNetworkAvailable = true;

    /**
     * The parameter means network availability and shadows the call-connected field, which gates
     * everything: nothing happens before the call connects. The dialog is created lazily, shown
     * once when the network is lost, with onNetworkDialogShown called, and dismissed when it
     * returns.
     */
    protected void onNetworkChanged(Boolean isConnected) {
        if (!this.isConnected) {
            return;
        }

        if (networkDialog == null) {
            networkDialog = new AvNetWorkDialog(this);
        }
        this.isNetworkAvailable = isConnected;

        if (!isConnected) {
            if (this.isConnected) {
                if (isNetDialogShowing) {
                    return;
                }

                if (networkDialog.isShowing()) {
                    return;
                }

                // The showing state is checked again under the lock right before show().
                synchronized (this) {
                    if (networkDialog.isShowing()) {
                        return;
                    }

                    networkDialog.show();
                    onNetworkDialogShown();
                }

                isNetDialogShowing = true;

            }
        } else {
            if (networkDialog.isShowing()) {
                isNetDialogShowing = false;
                networkDialog.dismiss();
            }
        }

    }

    /**
     * Called from onDestroy so a showing dialog is not left attached to a finished window.
     */
    protected void dismissNetworkDialog() {
        if (networkDialog != null && networkDialog.isShowing()) {
            isNetDialogShowing = false;
            networkDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isConnected) {
            if (this.isSingleCall) {
            }
        }
    }

    /**
     * Empty by default; runs right after the lost-network dialog is shown.
     */
    protected void onNetworkDialogShown() {

    }


    /**
     * temps must not be null. Each listed member is removed through removeMemberFromGroup, which
     * can hang up, and one toast then follows with pendingId as the name.
     */
    protected void removeMembersAndToast(List<VideoMemberBean> temps, String userId) {

        for (VideoMemberBean temp : temps) {
            removeMemberFromGroup(temp.getUserId());
        }

        showToast(pendingId, userId);
    }

    /**
     * Unlike removeMemberById, an empty id returns at once without refreshing the adapter or
     * checking for an empty list.
     */
    protected void removeMemberFromGroup(String userId) {

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        for (int i = memberList.size() - 1; i > -1; i--) {
            MutiTyUserBean tm = memberList.get(i);
            VideoRoomUserBean member = tm.getUserBean();
            if (!TextUtils.isEmpty(member.getUserId()) && member.getUserId().equalsIgnoreCase(userId)) {
                memberList.remove(i);
                removeMemberId(userId);
            }
        }
        refreshAdapter();
        if (memberList.size() < 1 && !isCallEnded) {
            onHangUp2();
        }
    }

    /**
     * Only userId and a 5000 value reach VideoToastHelper; the username parameter is not passed
     * on.
     */
    protected void showToast(String username, String userId) {
        VideoToastHelper.getInstance(this).show(userId, 5000);
    }

    /**
     * Scanning from the end with a break removes only the last entry with a matching id, ignoring
     * case; userId must not be null.
     */
    protected void removeFriendFromList(String userId) {
        if (friendList == null) {
            return;
        }

        int size = friendList.size();

        for (int i = size - 1; i > -1; i--) {
            Friend temp = friendList.get(i);
            if (temp != null && userId.equalsIgnoreCase(temp.getUserId())) {
                friendList.remove(i);
                break;
            }
        }
    }

    protected ArrayList<Friend> friendCache = new ArrayList<>();

    /**
     * Removes every cached friend whose id matches ignoring case, skipping null entries and
     * entries without an id.
     */
    protected void removeFromFriendCache(String userId) {

        if (friendCache == null) {
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            return;
        }
        int size = friendCache.size();
        for (int i = size - 1; i > -1; i--) {
            Friend friend = friendCache.get(i);
            if (friend == null) {
                continue;
            }

            if (TextUtils.isEmpty(friend.getUserId())) {
                continue;
            }

            if (friend.getUserId().equalsIgnoreCase(userId)) {
                friendCache.remove(i);
            }
        }
    }

    /**
     * A view matches when its attached friend's id equals userId exactly, or when its own user id
     * equals it ignoring case; multiVideoViews must be set.
     */
    protected boolean containsMultiView(String userId) {
        boolean isExist = false;
        for (VideoViewForMulti videoView : multiVideoViews) {
            //防止有多方id 没有关联对象
            if (videoView.getFriend() != null && videoView.getFriend().getUserId().equals(userId)) {
                isExist = true;
                break;
            }
            if (!TextUtils.isEmpty(videoView.getUserId()) && videoView.getUserId().equalsIgnoreCase(userId)) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * Null or empty ids are skipped, and the duplicate check uses exact matching.
     */
    protected void addMemberId(String userId) {
        if (memberIds != null && !TextUtils.isEmpty(userId) && !memberIds.contains(userId)) {
            memberIds.add(userId);
        }
    }

    /**
     * Appends a new not-yet-receiving member for each friend without checking for one already
     * present, records the id, and starts a 60-second timer for that member.
     */
    protected void addMembersFromFriends(List<Friend> friends) {
        for (Friend friend : friends) {
            VideoRoomUserBean userBean = new VideoRoomUserBean(friend.getUserId(), friend.getRemarkOrNickName(), friend.getImage());
            MutiTyUserBean mut = new MutiTyUserBean();
            mut.setUserBean(userBean);
            mut.setSender(false);
            mut.setReceive(false);
            memberList.add(mut);
            addMemberId(friend.getUserId());
            startMemberTimer(friend.getUserId());
        }
        refreshAdapter();
    }

    /**
     * Gives the adapter a 60-second timer whose data is the member id parsed as a long, so the id
     * must be numeric; on finish that member is removed by id. Example: "007" parses to 7 and is
     * rebuilt as "7".
     */
    public void startMemberTimer(String userId) {
        if (roomUserAdapter == null) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        roomUserAdapter.setController(new AvCountDownTimer(60000L, 1000L, Long.parseLong(userId), Long.parseLong(userId)));
        roomUserAdapter.startController();
        roomUserAdapter.setTimeListener(new AvCountDownTimer.TimeListener() {
            @Override
            public void onTimerFinished(long seconds, long data) {
                removeMemberById("" + data);
            }
        });
    }

    protected void updateMembersInfo(List<VideoMemberBean> temps) {

        // For each member, beans are scanned until one matches; the member then gets a fresh user
        // bean and the old one is updated too. Ids of non-matching beans met before the match are
        // added to memberIds.
        for (MutiTyUserBean tm : memberList) {

            for (VideoMemberBean temp : temps) {
                if (temp == null) {
                    continue;
                }

                VideoRoomUserBean member = tm.getUserBean();

                if (!TextUtils.isEmpty(member.getUserId()) && member.getUserId().equalsIgnoreCase(temp.getUserId())) {
                    VideoRoomUserBean userBean = new VideoRoomUserBean(temp.getUserId(), temp.getNickName(), temp.getImage());
                    member.setImage(temp.getImage());
                    member.setNickName(temp.getNickName());
                    tm.setUserBean(userBean);
                    break;
                }
                addMemberId(temp.getUserId());
            }
        }

        // 1200 ms later, members still without a nickname are dropped. The adapter is refreshed
        // below, and again after this pass runs.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int size = memberList.size();
                for (int i = size - 1; i > -1; i--) {
                    MutiTyUserBean tm = memberList.get(i);
                    if (TextUtils.isEmpty(tm.getUserBean().getNickName())) {
                        memberList.remove(i);
                    }
                }
                refreshAdapter();
            }
        }, 1200);

        refreshAdapter();
    }

    /**
     * Group calls only, and only while the large remote view is visible. It finds the multi view
     * whose participant identity equals the large view's tag, hides the large view's placeholder
     * and attaches that participant's first video renderer to it.
     */
    protected void restoreRemoteVideo() {

        if (!isSingleCall && remoteVideoView.getVideoView() != null && remoteVideoView.getVideoView().getVisibility() == View.VISIBLE) {
            for (VideoViewForMulti videoView : multiVideoViews) {
                if (videoView.getRemoteParticipant() != null && videoView.getRemoteParticipant().getIdentity().equals(remoteVideoView.getTag())) {
                    remoteVideoView.setHidden(true);
                    videoView.getRemoteParticipant().attachFirstVideoRenderer(remoteVideoView.getVideoView());
                    break;
                }
            }
        }
    }

    /**
     * Empty by default; showEndMessage calls it before any ending state is set.
     */
    protected void onCallEnding() {

    }

    /**
     * Empty by default; runs before the overlay permission check when minimizing.
     */
    protected void onBeforeMinimize() {

    }

    /**
     * Empty by default; called for a callee after the sender's name and avatar are bound.
     */
    protected void onTargetBound(TextView targetNameInfo, String userId) {

    }

    protected void handleUserEvent(String first, String second, String third) {

    }

    protected void handleFriends(ArrayList<Friend> friends) {

    }

    /**
     * Attached to each member that connects through onParticipantConnected.
     */
    protected RoomWrapper videoRoom;

    /**
     * Passed as the name argument of showToast by removeMembersAndToast.
     */
    protected String pendingId = "";

    /**
     * A caller can always invite; a callee can only in an auto call whose roomBean.isSender() is
     * true. Example: callee with autoCallId set and a room marked as sender returns true.
     */
    protected boolean canInviteMore() {
        if (!TextUtils.isEmpty(autoCallId)) {
            if (roomBean != null && roomBean.isSender()) {
                return true;
            }
        }
        if (isSender) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike canInviteMore, a plain caller without an auto call id gets false here.
     */
    protected boolean isSenderOfRoom() {
        if (!TextUtils.isEmpty(autoCallId)) {
            if (roomBean != null && roomBean.isSender()) {
                return true;
            }
        }
        return false;
    }

    protected void hideProgress() {
        if (progressBar == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Appends every bean as a member not yet connected or receiving, with no duplicate check and
     * without touching memberIds; the local user is filtered out afterwards.
     */
    protected void addMembersFromBeans(List<VideoMemberBean> beans) {
        if (beans == null) {
            return;
        }
        for (VideoMemberBean bean : beans) {
            MutiTyUserBean mut = new MutiTyUserBean();
            mut.setSender(false);
            mut.setConnect(false);
            mut.setReceive(false);
            mut.setUserBean(new VideoRoomUserBean(bean.getUserId(), bean.getNickName(), bean.getImage()));
            memberList.add(mut);
        }

        removeSelfFromMembers();

        refreshAdapter();
    }

    /**
     * Acts only for a caller with a main view and a track. Showing mirrors the main view, adds it
     * as a renderer and enables video only for video calls. Hiding switches the remote view to its
     * video-off state when it has had no first frame on a video call.
     */
    protected void bindRemoteVideo(VideoTrackHolder trackInfo, boolean isShow) {
        if (isSender && mainVideoView != null && trackInfo != null) {

            if (isShow) {
                mainVideoView.getVideoView().setMirror(true);
                trackInfo.addRenderer(mainVideoView.getVideoView());
                trackInfo.enableVideo(isVideoCall);
                LogUtils.logFormattedWithTag("whenIsCallVideoWaiting", isVideoCall + "------vvSingleTarget---------" + isShow);
            } else {
                if (!remoteVideoView.isFirstFrameCome()) {
                    if (isVideoCall) {
                        remoteVideoView.setVideoEnabledView(false);
                    }
                }
            }
        }
    }

}
