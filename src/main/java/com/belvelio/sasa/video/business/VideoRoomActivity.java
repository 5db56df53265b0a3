/*
 * Runs the call screen for one-to-one calls, multi-slot calls (neither single nor group, shown in
 * four slot views) and group calls. onCreate reads the intent into the call flags, builds the
 * views, and after camera and microphone permission creates local audio, video and data tracks; it
 * then either asks the view model to create a room or joins an existing one. Room events from
 * RoomEventListener and signalling messages 191 to 194 arriving through LiveBus then attach remote
 * participants, move a single call into the multi layout, or end the call. State shared across
 * these paths includes roomBean, participantWrapper, the track holders and multiVideoViews.
 * onDestroy disconnects the room, releases the tracks and removes every observer that bindLiveData
 * registered with observeForever.
 */
package com.belvelio.sasa.video.business;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.VideoRoomActionBean;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.bean.video.VideoMemberBean;
import com.belvelio.sasa.common.bean.video.VideoOldVersionJson;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.NotificationHelper;
import com.belvelio.sasa.common.util.TimeUtil2;
import com.belvelio.sasa.video.bean.MutiTyUserBean;
import com.belvelio.sasa.video.bese.VideoBaseActivity;
import com.belvelio.sasa.video.call.CallSettings;
import com.belvelio.sasa.video.call.CallSettingsLoader;
import com.belvelio.sasa.video.call.CameraCapturer;
import com.belvelio.sasa.video.call.RoomInfo;
import com.belvelio.sasa.video.listener.MediaListener;
import com.belvelio.sasa.video.review.AudioTrackHolder;
import com.belvelio.sasa.video.review.DataTrackHolder;
import com.belvelio.sasa.video.review.LocalParticipantManager;
import com.belvelio.sasa.video.review.RemoteDataTrackHolder;
import com.belvelio.sasa.video.review.RemoteParticipantWrapper;
import com.belvelio.sasa.video.review.RoomEventListener;
import com.belvelio.sasa.video.review.RoomWrapper;
import com.belvelio.sasa.video.review.TwilioExceptionWrapper;
import com.belvelio.sasa.video.review.TwilioRoomFactory;
import com.belvelio.sasa.video.review.VideoSdkManager;
import com.belvelio.sasa.video.review.VideoTrackHolder;
import com.belvelio.sasa.video.review.RemoteVideoTrackWrapper;
import com.belvelio.sasa.video.view.VideoViewForMulti;
import com.belvelio.sasa.video.view.VideoViewForSingle;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindCallback;

/**
 * Implements three listeners: AvCountDownTimer.TimeListener receives slot timeouts in
 * onTimerFinished, MediaListener receives data-track text in onTextReceived, and RoomEventListener
 * receives room connection and participant events.
 */
public class VideoRoomActivity extends VideoBaseActivity<VideoViewModel>
        implements AvCountDownTimer.TimeListener, MediaListener, RoomEventListener {

    /**
     * Starts as a freshly built manager, is replaced by the room's own manager in onConnected, and
     * is set to null in onDisconnected. publishLocalTracks, attachRenderers and onCameraToggled
     * each check it for null before publishing.
     */
    private LocalParticipantManager localParticipantManager = new LocalParticipantManager();

    /**
     * Twilio Video Objects
     */

    //视频参数
    private CallSettings callSettings;

    //视频服务中的音频track
    AudioTrackHolder audioTrackHolder = null;

    //视频处理
    VideoTrackHolder videoTrackHolder = null;

    /**
     * Created in initTracks from the room factory's preferred camera source. onSwitchCamera
     * switches it, and onResume reuses its capturer when it has to rebuild the video track.
     */
    private CameraCapturer cameraCapturer;
    /**
     * Created in initTracks. connectToRoom returns without connecting while this is null, so a
     * room can only be joined after setupMedia has run. onLocalInfoChanged sends JSON status
     * messages over it.
     */
    DataTrackHolder dataTrackHolder = null;

    /**
     * The remote peer of a single call, set by attachSingleParticipant. In onParticipantConnected
     * a non-null value means a second participant is arriving, which moves a callee into the multi
     * layout.
     */
    private RemoteParticipantWrapper participantWrapper;

    /**
     * Registered with observeForever in bindLiveData, so it is not tied to the activity lifecycle;
     * onDestroy removes it.
     */
    Observer roomActionObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object o) {
            onRoomAction((VideoRoomActionBean) o);
        }

        public void onRoomAction(@Nullable VideoRoomActionBean action) {
            // Actions are dropped until a room is known, and also when they belong to a different
            // room sid.
            if (action == null || roomBean == null) {
                return;
            }
            if (!action.getRoomSid().equals(roomBean.getSid())) {
                return;
            }
            String id = action.getFromId();
            String nickName = action.getFromNickname();
            // The event names posted at the end of each case label the codes as reject (191),
            // cancel (192), accept (193) and exit (194). Any other message type falls through the
            // switch and does nothing.
            switch (action.getMsgType()) {
                case 191:
                    // In a single call only the caller reacts. A rejectType of 2 selects the busy
                    // toast and message item state 5; any other rejectType selects the refusal
                    // toast and state 1. In both cases the refusal text is shown and the screen is
                    // scheduled to finish.
                    if (isSingleCall) {
                        //拒绝来电回复，执行到此，必然是单聊
                        if (isSender) {
                            ToastUtil.showCustomToastText(StringUtils2.getString(
                                    action.getRejectType() == 2 ? R.string.av_call_is_buy_now :
                                            R.string.av_invite_text_meeting_othe_refuse_info));
                            if (action.getRejectType() == 2) {
                                viewModel.updateMessageItem(5, roomBean.getMsgId());
                            } else {
                                viewModel.updateMessageItem(1, roomBean.getMsgId());
                            }
                            showEndMessage(StringUtils2.getString(R.string.av_invite_text_meeting_othe_refuse_info));
                            scheduleFinish();
                        }
                    } else if (!isGroupCall && !TextUtils.isEmpty(id)) {
                        long receptId = Long.parseLong(id);
                        onTimerFinished(0, receptId);
                    }
                    // Group calls are handled in addition to the branch above. Only the caller
                    // sees the toast, but the member entry is removed for every participant.
                    if (isGroupCall) {
                        if (isSender) {
                            ToastUtil.showCustomToastText(StringUtils2.getString(action.getRejectType() == 2 ? R.string.av_call_is_buy_now : R.string.av_invite_text_meeting_othe_refuse_info));
                        }
                        removeMemberById(id);
                    }
                    removeFromFriendCache(id);
                    if (roomBean != null) {
                        viewModel.postMsgTypeEvent("VIDEO_REJECT_191", roomBean.getSid(), id, nickName);
                    }
                    break;
                case 192:
                    // In a single call the cancel always ends the screen. In a multi-slot call it
                    // ends the screen only for a callee that has not yet connected.
                    if (isSingleCall) {
                        viewModel.updateMessageItem(2, roomBean.getMsgId());
                        showEndMessage(StringUtils2.getString(com.belvelio.sasa.video.R.string.av_invite_text_meeting_othe_cancel_issender_info));
                        scheduleFinish();
                    } else if (!isConnected & !isSender) {
                        viewModel.updateMessageItem(2, roomBean.getMsgId());
                        showEndMessage(StringUtils2.getString(com.belvelio.sasa.video.R.string.av_invite_text_meeting_othe_cancel_issender_info));
                        scheduleFinish();
                    }
                    // A group call marks the message item as state 2 and leaves through onHangUp2,
                    // which also runs notifyCallEnd.
                    if (isGroupCall) {
                        viewModel.updateMessageItem(2, roomBean.getMsgId());
                        onHangUp2();
                    }
                    if (roomBean != null) {
                        viewModel.postMsgTypeEvent("VIDEO_CANCEL_192", roomBean.getSid(), id, nickName);
                    }
                    break;
                case 193: //接听
                    LogUtils.logFormattedWithTag("Video", "收到接听193消息-->" + id);
                    // Only multi-slot calls look up the slot bound to the accepting user. That
                    // slot shows the participant and starts its connected timer from the current
                    // elapsedRealtime. The search stops at the first match.
                    if (!isSingleCall && !isGroupCall) {
                        for (VideoViewForMulti multiVideoView : multiVideoViews) {
                            if (multiVideoView.getFriend() != null && multiVideoView.getFriend().getUserId().equals(id)) {
                                multiVideoView.showRemoteParticipant(true);
                                multiVideoView.showCallConnected(SystemClock.elapsedRealtime());
                                break;
                            }
                        }
                    }
                    viewModel.updateMessageItem(4, roomBean.getMsgId());
                    // For the caller, acceptance is what turns on local media. setCallAccepted
                    // runs before publishLocalTracks, which publishes only when isAnswered()
                    // holds, and bindRemoteVideo is called with false here while setupMedia calls
                    // it with true.
                    if (isSender) {
                        setCallAccepted(true);
                        onCallAccepted();
                        publishLocalTracks();
                        bindRemoteVideo(videoTrackHolder, false);
                    }
                    // Group calls also mark the member as connected and record the id.
                    if (isGroupCall) {
                        setMemberConnected(id);
                        addMemberId(id);
                    }
                    if (roomBean != null) {
                        viewModel.postMsgTypeEvent("VIDEO_ACCEPT_193", roomBean.getSid(), id, nickName);
                    }
                    break;
                case 194: //挂断
                    String displayNote;
                    // The text in a single call depends on whether media was already connected. A
                    // connected call shows "call ended"; a call that never connected shows the
                    // cancel text. Either way the screen then finishes.
                    if (isSingleCall) {
                        if (isConnected) {
                            displayNote = StringUtils2.getString(com.belvelio.sasa.video.R.string.av_call_end);
                        } else {
                            displayNote = StringUtils2.getString(com.belvelio.sasa.video.R.string.av_cancel_call_state);
                        }
                        showEndMessage(displayNote);
                        scheduleFinish();
                    } else {
                        LogUtils.logWithTag("Video","194退出");
                        removeMemberId(id);
                    }
                    if (isGroupCall) {
                        LogUtils.logWithTag("Video","194退出isGroup");
                        removeMemberById(id);
                    }
                    if (roomBean != null) {
                        viewModel.postMsgTypeEvent("VIDEO_EXIT_194", roomBean.getSid(), id, nickName);
                    }
                    break;

            }
        }
    };

    Observer oldVersionObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            onOldVersion((VideoOldVersionJson) o);
        }

        public void onOldVersion(VideoOldVersionJson versionJson) {
            onOldVersionJson(versionJson);
        }
    };

    Observer multiTyObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            onMultiTyUpdate((Boolean) o);
        }

        public void onMultiTyUpdate(Boolean valid) {

        }
    };

    /**
     * Only a true value acts, hiding the head image. A false value leaves the view unchanged.
     */
    Observer singleAudioObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            onSingleAudio((Boolean) o);
        }

        public void onSingleAudio(Boolean audio) {
            if (audio) {
                headCircleImage.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fires on the push-logout key; a true value hangs the call up through onHangUp2.
     */
    Observer meetingObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            onLoginPush((Boolean) o);
        }

        public void onLoginPush(Boolean forcelogin) {
            if (forcelogin) {
                onHangUp2();
            }
        }
    };

    /**
     * readIntentState must run before initViews and initCallLayout, because both branch on the
     * isSingleCall, isGroupCall and isSender flags it sets. The SDK manager is initialised before
     * any track is created inside the permission callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.belvelio.sasa.video.R.layout.activity_video_room);
        readIntentState();
        initViews();
        VideoSdkManager.getInstance().init();
        initCallLayout();
        XXPermissions.with(hostActivity).permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO").request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                // Media setup failures are printed and close the screen, because the room cannot
                // be joined without local tracks.
                try {
                    setupMedia();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtil.showCustomToastRes(com.belvelio.sasa.video.R.string.video_connect_failed_error_try_later_info);
                    hostActivity.finish();
                    return;
                }
                // A caller without a room bean creates one, named from its user id plus the
                // current milliseconds; for example, user 42 gives "42_" followed by the millis.
                // The isP2P extra is only passed for non-group calls; group calls always send
                // false. A caller or callee that already has a room joins it directly. A callee
                // without a room does nothing here.
                if (isSender) {
                    if (roomBean == null) {
                        uniqueName = UserCookies.getUserInfo().getUserId() + "_" + System.currentTimeMillis();
                        viewModel.createRoom(uniqueName, friendList, isVideoCall, callerId, isGroupCall ? false : getIntent().getBooleanExtra("isP2P", false));
                    } else {
                        joinRoom(roomBean);
                    }
                } else if (!isSender && roomBean != null) {
                    joinRoom(roomBean);
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                // Denied permissions close the screen, because neither tracks nor a room can be
                // created without them.
                hostActivity.finish();
                ToastUtil.showCustomToastRes(com.belvelio.sasa.video.R.string.permision_grant_failed);
            }
        });
    }

    /**
     * Only non-group calls inflate both stubs and bind the single-call and multi-slot views. In a
     * group call these view fields are not assigned by this method. The four slots are added in a
     * fixed order, which decides which slot fillMultiSlots and addRemoteParticipant fill first.
     */
    private void initViews() {
        firstGroupStub = findViewById(com.belvelio.sasa.video.R.id.layout_multi_call);
        secondGroupStub = findViewById(com.belvelio.sasa.video.R.id.content_video_room_single);
        if (!isGroupCall) {
            progressBar = findViewById(com.belvelio.sasa.video.R.id.pb_video_room_reconnecting);
            firstGroupStub.inflate();
            secondGroupStub.inflate();
            titleText = findViewById(com.belvelio.sasa.video.R.id.tv_video_room_title);
            videoContainer = (FrameLayout) findViewById(com.belvelio.sasa.video.R.id.fl_video_room_single_layout);
            videoBottomLayout = findViewById(com.belvelio.sasa.video.R.id.ll_video_multi_root);
            mainVideoView = findViewById(com.belvelio.sasa.video.R.id.thumbnail_video_view);
            remoteVideoView = findViewById(com.belvelio.sasa.video.R.id.video_room_single);
            smallVideoView = findViewById(com.belvelio.sasa.video.R.id.video_multi_item_me);
            remoteVideoView.setOnClickListener(this);
            remoteVideoView.setDataTrackListener(this);
            mainVideoView.setLocalCamera(true);
            remoteVideoView.setLocalCamera(false);
            nickNameText = findViewById(com.belvelio.sasa.video.R.id.video_otherCallIsOnTv);
            multiVideoViews = new ArrayList<>();
            multiVideoViews.add(findViewById(com.belvelio.sasa.video.R.id.video_multi_item0));
            multiVideoViews.add(findViewById(com.belvelio.sasa.video.R.id.video_multi_item1));
            multiVideoViews.add(findViewById(com.belvelio.sasa.video.R.id.video_multi_item3));
            multiVideoViews.add(findViewById(com.belvelio.sasa.video.R.id.video_multi_item4));
            // Each slot gets its own click listener instance and reports data-track messages back
            // to this activity.
            for (VideoViewForMulti multiVideoView : multiVideoViews) {
                multiVideoView.setOnClickListener(createMultiClickListener());
                multiVideoView.setDataTrackListener(this);
            }
        }
        initHeaderView();
        initStatusViews();
        // In a multi-slot call the small view represents the local user, built from the stored
        // profile, and shows video only for video calls.
        if (!isSingleCall && !isGroupCall) {
            smallVideoView.setRoomUser(new VideoRoomUserBean(
                    UserCookies.getUserInfo().getUserId(),
                    UserCookies.getUserInfo().getNickname(),
                    UserCookies.getUserInfo().getImage()
            ));
            smallVideoView.setVideo(isVideoCall);
        }
    }

    /**
     * The intent extras decide the role and media kind. "isCreate" selects the caller role,
     * "isVideo" defaults to true, and "groupId" becomes callerId. The room bean is read from
     * "createRoomInfo" for the caller or "receiveRoomInfo" for the callee. Call settings use the
     * room's bitrates, or the strings "10" and "1000" when there is no room yet.
     */
    private void readIntentState() {
        isSender = getIntent().getBooleanExtra("isCreate", false);
        isVideoCall = getIntent().getBooleanExtra("isVideo", true);
        callerId = getIntent().getStringExtra("groupId");
        roomBean = (VideoRoomBean) getIntent().getSerializableExtra(isSender ? "createRoomInfo" : "receiveRoomInfo");
        if (roomBean != null) {
            callSettings = CallSettingsLoader.getInstance().loadConfig(this, roomBean.getAudioBitrate() + "", roomBean.getVideoBitrate() + "");
        } else {
            callSettings = CallSettingsLoader.getInstance().loadConfig(this, "10", "1000");
        }
        // The "auto" extra sets autoCallId. The literal value "auto" switches several later
        // branches into automatic mode.
        if (getIntent().hasExtra("auto")) {
            autoCallId = getIntent().getStringExtra("auto");
            if(viewModel!=null){
                viewModel.setActiveCallSid(autoCallId);
            }
        }
        CallManager.initHandlers().setInVideoCall(isSender);
        // The caller's room bean is stamped with the caller's own id, nickname and image, whatever
        // the bean held before.
        if (isSender) {
            friendList = (ArrayList) getIntent().getSerializableExtra("friends");
            if (roomBean != null) {
                //发起者的信息
                roomBean.setFromId(UserCookies.getUserInfo().getUserId());
                roomBean.setFromNickname(UserCookies.getUserInfo().getNickname());
                roomBean.setFromHeadImg(UserCookies.getUserInfo().getImage());
            }

            CallManager.initHandlers().setProgressRoom(UserCookies.getUserInfo().getUserId());
        } else if (roomBean != null && roomBean.getParticipantList() != null) {
            friendList = new ArrayList<Friend>();
            if (autoCallId == null || !autoCallId.equals("auto")) {
                Friend caller = new Friend();
                caller.setImage(roomBean.getFromHeadImg());
                caller.setNickname(roomBean.getFromNickname());
                caller.setUserId(roomBean.getFromId());
                friendList.add(caller);
            }
            LogUtils.logWithTag("Video","发起者者-->"+roomBean.getFromId());
            //被邀请者
            for (int i = 0; i < roomBean.getParticipantList().size(); i++) {
                VideoRoomUserBean userBean = roomBean.getParticipantList().get(i);
                //如果邀请列表中有自己则不将自己的userId以朋友的形式加入friendList
                if (TextUtils.isEmpty(userBean.getUserId()) || !userBean.getUserId().equals(UserCookies.getUserInfo().getUserId())) {
                    if (TextUtils.isEmpty(userBean.getIdentity()) || !userBean.getIdentity().equals(UserCookies.getUserInfo().getUserId())) {
                        Friend participant = new Friend();
                        //自动模式，获取identity作为id
                        if (autoCallId != null && autoCallId.equals("auto")) {
                            participant.setUserId(userBean.getIdentity());
                        } else {
                            participant.setUserId(userBean.getUserId());
                        }
                        participant.setImage(userBean.getImage());
                        participant.setNickname(userBean.getNickName());
                        friendList.add(participant);
                        LogUtils.logWithTag("Video","被邀请者-->"+userBean.getUserId()+"-->"+ UserCookies.getUserInfo().getUserId());
                    }
                }
            }
            // Outside automatic mode, a callee switches to an audio-only group call when there are
            // more than four participants or the room type is "group" (any case). memberList then
            // gets the caller as an already-connected member and every participant unfiltered,
            // including the current user, and each of their ids is recorded.
            if (TextUtils.isEmpty(autoCallId) && (roomBean.getParticipantList().size() > 4 || (!TextUtils.isEmpty(roomBean.getType()) && roomBean.getType().equalsIgnoreCase("group")))) {
                isGroupCall = true;
                isVideoCall = false;
                VideoRoomUserBean userBean = new VideoRoomUserBean(roomBean.getFromId(), roomBean.getFromNickname(), roomBean.getFromHeadImg());
                MutiTyUserBean bean = new MutiTyUserBean();
                bean.setConnect(true);
                bean.setUserBean(userBean);
                bean.setSender(false);
                bean.setReceive(isMinimized);
                memberList.add(bean);
                for (VideoRoomUserBean participant : roomBean.getParticipantList()) {
                    MutiTyUserBean bean2 = new MutiTyUserBean();
                    bean2.setUserBean(participant);
                    bean2.setSender(false);
                    bean2.setReceive(isMinimized);
                    memberList.add(bean2);
                    addMemberId(participant.getUserId());
                }
            }

        }
        // Automatic mode is never a single call, and takes its group flag from the room itself. A
        // loading dialog stays up until onConnected hides it.
        if (autoCallId != null && autoCallId.equals("auto")) {
            //自动模式，不可能单方通话
            isSingleCall = false;
            //从服务器请求的群组对象
            if (roomBean != null) {
                isGroupCall = roomBean.isGroup();
                if (isGroupCall) {
                    roomUsers = roomBean.getParticipantList();
                }
            }
            //加载层
            DialogHelper.showLoading(this, StringUtils2.getString(com.belvelio.sasa.common.R.string.av_connecting_info));
        } else {
            // Otherwise the call is single when friendList is null or has at most one entry; a
            // room type of "group" overrides this. For example, a callee whose list holds the
            // caller and one other participant has size 2, so the call is not single.
            isSingleCall = !(friendList != null && friendList.size() > 1);
            if (roomBean != null) {
                if (!TextUtils.isEmpty(roomBean.getType()) && roomBean.getType().equalsIgnoreCase("group")) {
                    isSingleCall = false;
                }
            }
        }
        if (!isSender) {
            joinRoomIfNeeded();
        } else {
            // A caller with more than four friends goes into an audio-only group call and adds
            // every friend as a member. For example, five friends give a group call, while four
            // stay in the multi-slot layout.
            if (friendList != null && friendList.size() > 4) {
                isVideoCall = false;
                isGroupCall = true;
                for (Friend friend : friendList) {
                    VideoRoomUserBean userBean = new VideoRoomUserBean(friend.getUserId(), friend.getRemarkOrNickName(), friend.getImage());
                    MutiTyUserBean bean2 = new MutiTyUserBean();
                    bean2.setUserBean(userBean);
                    bean2.setSender(isSender);
                    bean2.setReceive(isMinimized);
                    memberList.add(bean2);
                    addMemberId(userBean.getUserId());
                }
            }
        }
        // The speaker defaults to on only for video calls. The call event is posted after every
        // flag is settled, and ringing is enabled only for single calls.
        isSpeakerOn = isVideoCall;
        viewModel.postCallEvent(getClass().getName(), isSender, isVideoCall, isSingleCall, isGroupCall, autoCallId);
        CallManager.initHandlers().setRingEnabled(isSingleCall);
    }

    /**
     * In a single call the caller's remote view stays hidden until onCallAccepted reveals it.
     * Group members come from the room bean only when one is already present.
     */
    private void initCallLayout() {
        if (!isSingleCall && singleCallLayout != null) {
            singleCallLayout.setVisibility(View.GONE);
        }

        initControlPanel(isSender);
        initSingleVideo();
        if (isSingleCall) {
            remoteVideoView.setVideo(isVideoCall);
        }
        if (isGroupCall && roomBean != null) {
            initGroupMembers(roomBean.getMembers());
        }

        //发起者时，隐藏骨架
        if (isSender && isSingleCall) {
            remoteVideoView.setHidden(true);
        }
    }

    /**
     * Persists the loaded room and its participants, and points the call peer id at the room sid.
     * For a caller it also creates the invite message and stores its msgId in roomBean, which the
     * later updateMessageItem calls use. In a single call the first friend's id is recorded as a
     * member. updateSessionIdState runs last, so its progress-room choice wins over the one made
     * earlier in this method.
     */
    private void saveRoomState() {
        roomBean.setSingleMode(isSingleCall);
        CallManager.initHandlers().setRingEnabled(isSingleCall);
        //更新当前房间ID
        if (roomBean != null) {
            roomBean.setGroup(isGroupCall);
            CallManager.initHandlers().setCallPeerId(roomBean.getSid());
        }
        viewModel.saveNewRoom(roomBean, isSender);
        viewModel.saveRoomParticipants(roomBean, friendList);
        //保存聊天消息
        if (isSender) {
            MyMessage myMessage = viewModel.createInviteMessage(roomBean, friendList);
            if (myMessage != null) {
                viewModel.saveAvMessage(myMessage);
                roomBean.setMsgId(myMessage.getMsgId());
                CallManager.initHandlers().setProgressRoom(roomBean.getMsgId());
                LogUtils.logFormattedWithTag("robinsetHasProgressRoom", "------3-------");
            }
        }
        if (friendList != null && friendList.size() > 0) {
            // The notification uses the first friend's nickname. The current user id is parsed to
            // an int as the notification id, so it must fit in an int.
            NotificationHelper.showVideoNotification(friendList.get(0).getNickname(), StringUtils2.getString(com.belvelio.sasa.video.R.string.ty_video_notifications_info_tag),
                    Integer.parseInt(UserCookies.getUserInfo().getUserId()), roomBean, friendList, isSender, "/video/room");
            if (isSingleCall) {
                addMemberId(friendList.get(0).getUserId());
            }
        }
        updateSessionIdState();
    }


    /**
     * The progress room becomes the message id when the room has one, and the user's own id
     * otherwise. Automatic mode always ends on the user's own id, because its assignment comes
     * last.
     */
    protected void updateSessionIdState() {
        //更新当前房间ID
        if (roomBean != null) {
            if (!TextUtils.isEmpty(roomBean.getMsgId())) {
                CallManager.initHandlers().setProgressRoom(roomBean.getMsgId());
            } else {
                CallManager.initHandlers().setProgressRoom(UserCookies.getUserInfo().getUserId());
            }
        } else {
            CallManager.initHandlers().setProgressRoom(UserCookies.getUserInfo().getUserId());
        }
        if (!TextUtils.isEmpty(autoCallId)) {
            CallManager.initHandlers().setProgressRoom(UserCookies.getUserInfo().getUserId());
        }
    }

    /**
     * Runs for callees from readIntentState. It saves the room with the mode flags decided there,
     * stamps every participant with the room sid, and then queries the room by sid in either mode.
     */
    private void joinRoomIfNeeded() {
        if (roomBean == null) {
            return;
        }
        if (roomBean != null) {
            //群组与单聊根据人数调整
            roomBean.setSingleMode(isSingleCall);
            roomBean.setGroup(isGroupCall);
            viewModel.saveRoom(roomBean);
        }
        ArrayList<VideoRoomUserBean> users = roomBean.getParticipantList();
        if (users != null && users.size() > 0) {
            for (VideoRoomUserBean user : users) {
                user.setSid(roomBean.getSid());
            }
        }

        if (!isSingleCall) {
            viewModel.queryRoomBySid(roomBean);
        } else {
            viewModel.queryRoomBySid(roomBean);
        }

        updateSessionIdState();
    }



    /**
     * The speaker choice depends on role: the caller restores the saved setting, a callee outside
     * automatic mode saves it and forces the speaker on, and an automatic callee restores it.
     * initTracks must run before any renderer is attached, because the following lines dereference
     * videoTrackHolder. Exceptions thrown here are caught by the permission callback in onCreate.
     */
    private void setupMedia() {
        if (isSender) {
            CallManager.initHandlers().restoreSpeaker(this);
        } else if (TextUtils.isEmpty(autoCallId)) {
            CallManager.initHandlers().saveAndEnableSpeaker(BaseApplication.getInstance());
        } else {
            CallManager.initHandlers().restoreSpeaker(this);
        }
        //准备本地媒体，尝试打开摄像头
        initTracks();
        // In a single call the callee sees its own mirrored camera in the main view. In a
        // multi-slot call the small view shows the mirrored camera instead. A caller in a
        // multi-slot video call turns video on immediately, without waiting for an accept.
        if (isSingleCall) {
            if (isSender) {
                bindRemoteVideo(videoTrackHolder, true);
            } else {
                mainVideoView.getVideoView().setMirror(true);
                videoTrackHolder.addRenderer(mainVideoView.getVideoView());
            }

        } else {
            if (!isGroupCall) {
                smallVideoView.getVideoView().setMirror(true);
                smallVideoView.getVideoView().setVisibility(View.VISIBLE);
                videoTrackHolder.addRenderer(smallVideoView.getVideoView());
            }
            if (isVideoCall && isSender) {
                videoTrackHolder.enableVideo(true);
            }
        }
        if (TextUtils.isEmpty(autoCallId)) {
            viewModel.notifyCallStarted(this, isSender);
        }
    }

    /**
     * Builds all three local tracks fresh on each call. The data track must exist before
     * connectToRoom, and the capturer uses the factory's preferred camera source.
     */
    protected void initTracks() {
        audioTrackHolder = new AudioTrackHolder();
        audioTrackHolder.createAudioTrack(this, false);
        cameraCapturer = new CameraCapturer(this, TwilioRoomFactory.getInstance().getPreferredCameraSource());
        videoTrackHolder = new VideoTrackHolder();
        videoTrackHolder.createVideoTrack(this, false, cameraCapturer.getCapturer());
        dataTrackHolder = new DataTrackHolder();
        dataTrackHolder.createDataTrack(this);
    }


    /**
     * Requires both camera and microphone. It gates the accept button in onClick and the work in
     * onResume.
     */
    private boolean hasCallPermissions() {
        return XXPermissions.isHasPermission(hostContext, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    /**
     * The view-model observers are lifecycle-bound. The five LiveBus observers registered with
     * observeForever are the same five removed in onDestroy, so adding another forever observer
     * needs a matching removal there.
     */
    @Override
    protected void bindLiveData() {
        super.bindLiveData();
        viewModel.getRoomData().observe(this, this::onRoomBeanLoaded);
        viewModel.getInviteFriendsData().observe(this, VideoRoomActivity::consumeMemberList);
        viewModel.getFriendResult().observe(this, this::addFriendToRoom);
        viewModel.getCreateRoomResult().observe(this, VideoRoomActivity::touchParticipants);
        LiveBus.getInstance().getEvent("video_add_user", Object.class).observe(this, o -> onInviteSelected(o));
        LiveBus.getInstance().getEvent("video_room_action", VideoRoomActionBean.class).observeForever(roomActionObserver);
        LiveBus.getInstance().getEvent("video_update_ty_mutil_action", Boolean.class).observeForever(multiTyObserver);
        viewModel.getFriendSelection().observe(this, friend -> onMiddleJoinFriend(friend));
        viewModel.getRoomDetailResult().observe(this, bean -> onRoomMembersChanged(bean));
        LiveBus.getInstance().getEvent(LiveBusKey.NETWORK_CONNECTION_RESULT, Boolean.class).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onNetworkResult((Boolean) o);
            }

            public void onNetworkResult(@Nullable Boolean netWorkState) {
                // Only a false network state with the screen still open shows a toast. Recovery
                // shows nothing.
                if (!netWorkState && !isFinishing()) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.video.R.string.rc_notice_network_unavailable));
                }
            }
        });
        LiveBus.getInstance().getEvent(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).observeForever(meetingObserver);
        LiveBus.getInstance().getEvent("video_old_version_room_action", VideoOldVersionJson.class).observeForever(oldVersionObserver);
        LiveBus.getInstance().getEvent("video_single_audio_enable_or_not_action", Boolean.class).observeForever(singleAudioObserver);
    }

    /**
     * A null room closes the screen. Otherwise settings are reloaded from the new bitrates, and
     * the room is persisted before joining so that msgId and the mode flags are stored first.
     * joinRoom does nothing if a room object already exists. A buffered old-version payload is
     * replayed, and the friend list is queued for the delayed re-invite.
     */
    private void onRoomBeanLoaded(VideoRoomBean roomBean) {
        if (roomBean != null) {
            this.roomBean = roomBean;
            callSettings = CallSettingsLoader.getInstance().loadConfig(this, this.roomBean.getAudioBitrate() + "", this.roomBean.getVideoBitrate() + "");
            saveRoomState();
            joinRoom(roomBean);
            if (oldVersionJson != null) {
                onOldVersionJson(oldVersionJson);
            }
            friendCache.addAll(friendList);
            scheduleInviteResend();
        } else {
            finish();
        }
    }

    /**
     * Saves the selected friend as one participant of the current room. roomBean must be set.
     */
    private void addFriendToRoom(Friend friend) {
        if (friend == null) {
            return;
        }
        ArrayList<VideoRoomUserBean> users = new ArrayList<VideoRoomUserBean>();
        VideoRoomUserBean user = new VideoRoomUserBean(friend.getUserId(), friend.getRemarkOrNickName(), friend.getTargetImage());
        user.setSid(roomBean.getSid());
        users.add(user);
        viewModel.saveParticipants(users);
    }


    private static void touchParticipants(VideoRoomBean room) {
        if (room == null) {
            return;
        }
        room.getParticipantList();
    }

    /**
     * The event payload is cast to a friend list. The local slots are updated first, then the
     * invite is sent under the room's unique name.
     */
    private void onInviteSelected(Object o) {
        ArrayList<Friend> friends = (ArrayList<Friend>) o;
        if (friends != null) {
            onFriendsAdded(friends);
            viewModel.inviteFriends(roomBean.getUniqueName(), friends, isVideoCall, callerId);
        }
    }

    private void onMiddleJoinFriend(Friend friend) {
        if (isGroupCall) {
            LogUtils.logWithTag("Video","  addMiddleJoinUserInfo-> isGroup 0-- "+friend.getUserId());
            addMemberFriend(friend);
        }
    }

    /**
     * Outside automatic mode, each member refreshes its slot's avatar and name and the member list
     * is saved as participants; group calls also sync member info. In automatic mode only group
     * calls update, using the server members.
     */
    private void onRoomMembersChanged(VideoRoomBean bean) {
        if (bean != null) {
            if (TextUtils.isEmpty(autoCallId)) {
                List<VideoMemberBean> beans = bean.getMembers();
                if (beans != null) {
                    for (VideoMemberBean bean1 : beans) {
                        updateMemberInfo(bean1);
                    }
                    syncMembersToServer(beans);
                    if (isGroupCall) {
                        syncMemberInfo(beans);
                    }
                }
            } else if (isGroupCall) {
                updateMemberInfoFromServer(bean.getMembers());
            }
        }
    }


    /**
     * A single call first moves into the multi layout and persists the non-single mode. New
     * friends then fill free slots, are saved as participants and are queued for the delayed
     * re-invite. Group calls take a separate path.
     */
    protected void onFriendsAdded(ArrayList<Friend> friends) {
        if (!isGroupCall) {
            updateMemberInfoFromLocal(friends);
            if (isSingleCall) {
                switchToGroupLayout();
                refreshAdapter();
                roomBean.setSingleMode(false);
                viewModel.updateRoomMode(roomBean);
            }
            fillMultiSlots(friends);
            viewModel.saveRoomParticipants(roomBean, friends);
            if (friends != null) {
                friendCache.addAll(friends);
                scheduleInviteResend();
            }
        } else {
            addGroupFriends((List) friends);
        }
    }


    /**
     * Each call posts one independent runnable that fires once after 8 seconds. It re-invites
     * whoever is still in friendCache, and is skipped if the cache is empty or the activity is
     * destroyed.
     */
    public void scheduleInviteResend() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (roomBean != null && friendCache != null && friendCache.size() > 0 && !isDestroyed) {
                    viewModel.resendInvite(roomBean.getUniqueName(), friendCache, isVideoCall, callerId);
                }
            }
        }, 8000);
    }

    /**
     * Each member becomes a participant tagged with the current room sid. An empty list saves
     * nothing.
     */
    protected void syncMembersToServer(List<VideoMemberBean> beans) {
        //同步成员用户数据
        ArrayList<VideoRoomUserBean> participantList = new ArrayList<>();
        for (VideoMemberBean bean : beans) {
            participantList.add(new VideoRoomUserBean(bean.getUserId(), bean.getNickName(), bean.getImage(), roomBean.getSid()));
        }
        if (participantList.size() > 0) {
            viewModel.saveParticipants(participantList);
        }
    }

    /*
     * 更新多人的头像，昵称
     * */
    protected void updateMemberInfo(VideoMemberBean member) {
        if (multiVideoViews != null) {
            for (VideoViewForMulti multiVideoView : multiVideoViews) {
                if ((multiVideoView.getFriend() != null) && multiVideoView.getFriend().getUserId().equals(member.getUserId())) {
                    if (roomBean != null) {
                        multiVideoView.setsId(roomBean.getSid());
                    }
                    //更新用户头像
                    Friend friend = new Friend();
                    friend.setUserId(member.getUserId());
                    friend.setImage(member.getImage());
                    friend.setNickname(member.getNickName());
                    multiVideoView.showFriend(friend);
                }
            }
            //清除未连接成功用户的状态
            clearConnectingViews();
        }
    }

    /**
     * After 1.2 seconds, any slot whose friend nickname is the text "null" (any case) is emptied
     * and its member id dropped.
     */
    protected void clearConnectingViews() {
        //清除未连接成功用户的状态
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (VideoViewForMulti multiVideoView : multiVideoViews) {
                    if (multiVideoView.getFriend() != null && multiVideoView.getFriend().getNickname().equalsIgnoreCase("null")) {
                        if (!TextUtils.isEmpty(multiVideoView.getUserId())) {
                            removeMemberId(multiVideoView.getUserId());
                        }
                        multiVideoView.setFriend(null);
                        multiVideoView.setUserId(null);
                        multiVideoView.reset();
                    }
                }
            }
        }, 1200);
    }

    /**
     * A single call fills the target name and avatar. Otherwise a multi-slot call removes the main
     * thumbnail and hides the remote view. A callee shows the group header, and a non-group caller
     * shows the bottom strip. The known friends are then placed into slots.
     */
    private void initSingleVideo() {
        if (isSingleCall) {
            initSingleUsers(targetNameText, headCircleImage);
        } else {
            if (!isGroupCall) {
                videoContainer.removeView(mainVideoView);
                remoteVideoView.setHidden(true);
            }
            if (!isSender) {
                setThumbnailVisible(true);
            } else if (!isGroupCall) {
                videoBottomLayout.setVisibility(View.VISIBLE);
            }
            fillMultiSlots(friendList);

        }
    }

    /**
     * True hides the bottom strip and shows a header with the caller's name. False shows the strip
     * again (not in group calls) and removes the header.
     */
    private void setThumbnailVisible(boolean thumbnailVisible) {
        if (thumbnailVisible) {
            if (videoBottomLayout != null) {
                videoBottomLayout.setVisibility(View.GONE);
            }
            if (roomBean != null) {
                showGroupHeader(roomBean.getFromNickname(), videoContainer, friendList);
            }
        } else {
            if (!isGroupCall) {
                videoBottomLayout.setVisibility(View.VISIBLE);
            }
            if (groupHeaderView != null && videoContainer != null) {
                videoContainer.removeView(groupHeaderView);
            }
        }
    }

    /**
     * Connects only while no room object exists, so repeated room-data deliveries do not open a
     * second connection. Retries in onConnectFailure call connectToRoom directly and bypass this
     * guard.
     */
    private void joinRoom(VideoRoomBean serverRoom) {
        if (videoRoom != null) {
            return;
        }
        connectToRoom(serverRoom);
    }


    /**
     * Does nothing unless the call is single. The swap is called with init=true, so it only
     * detaches renderers; local video then moves to the small view. A known remote peer moves into
     * slot 0 with friendList[0], which must then be non-empty. Both timers restart from the
     * chronometer base, so the elapsed time carries over.
     */
    private void switchToGroupLayout() {
        if (!isSingleCall) {
            return;
        }
        swapLocalAndRemote(true);
        videoContainer.removeView(mainVideoView);
        remoteVideoView.setHidden(true);
        if (isConnected) {
            videoBottomLayout.setVisibility(View.VISIBLE);
        }
        smallVideoView.getVideoView().setVisibility(View.VISIBLE);
        videoTrackHolder.addRenderer(smallVideoView.getVideoView());
        smallVideoView.startTimer(elapsedChronometer.getBase());
        if (participantWrapper != null) {
            multiVideoViews.get(0).bindRemoteParticipant(participantWrapper);
            multiVideoViews.get(0).setFriend(friendList.get(0));
            multiVideoViews.get(0).setUserId(friendList.get(0).getUserId());
            // For an audio call slot 0 copies whether the remote view currently shows video. For a
            // video call it uses the call type.
            if (!isVideoCall && remoteVideoView != null) {
                multiVideoViews.get(0).setVideo(remoteVideoView.isVideoEnabled());
            } else {
                multiVideoViews.get(0).setVideo(isVideoCall);
            }
            multiVideoViews.get(0).startTimer(elapsedChronometer.getBase());
            multiVideoViews.get(0).showCallConnected(elapsedChronometer.getBase());
        }
        isSingleCall = false;
        CallManager.initHandlers().setRingEnabled(isSingleCall);
    }

    /**
     * Returns early unless the remote peer has a video track. The direction follows which view is
     * the local track's first renderer. When it is the main view, local video moves to the remote
     * view and the remote track to the main view; otherwise the reverse happens. With init=true
     * renderers are only removed, not re-added. The view that shows the local camera is mirrored.
     */
    private void swapLocalAndRemote(boolean init) {
        if (participantWrapper == null) {
            return;
        }
        if (participantWrapper.getVideoTrackPublications() == null) {
            return;
        }
        if (participantWrapper.getVideoTrackPublications().size() == 0) {
            return;
        }
        RemoteVideoTrackWrapper track = participantWrapper.getRemoteVideoTrack();
        if (track == null) {
            return;
        }
        if (videoTrackHolder.getRenderers().get(0) != null && videoTrackHolder.getRenderers().get(0) == mainVideoView.getVideoView()) {
            videoTrackHolder.removeRenderer(mainVideoView.getVideoView());
            track.removeRenderer(remoteVideoView.getVideoView());
            if (!remoteVideoView.isFrameRendered()) {
                mainVideoView.getVideoView().clearImage();
            }
            if (!init) {
                videoTrackHolder.addRenderer(remoteVideoView.getVideoView());
                track.addRenderer(mainVideoView.getVideoView());
                if (remoteVideoView.getRemoteParticipant() != null) {
                    mainVideoView.setRemoteParticipantDatListener(remoteVideoView.getRemoteParticipant());
                    mainVideoView.setOpenCamera(true);
                }
                remoteVideoView.setVideoEnabledView(true);
                remoteVideoView.setLocalCamera(true);
                mainVideoView.setLocalCamera(false);
            }
            remoteVideoView.getVideoView().setMirror(true);
            mainVideoView.getVideoView().setMirror(false);
            attachVideoTrack(remoteVideoView, mainVideoView);
        } else if (videoTrackHolder.getRenderers().get(0) != null && videoTrackHolder.getRenderers().get(0) == remoteVideoView.getVideoView()) {
            videoTrackHolder.removeRenderer(remoteVideoView.getVideoView());
            track.removeRenderer(mainVideoView.getVideoView());
            if (!mainVideoView.isFrameRendered()) {
                remoteVideoView.getVideoView().clearImage();
            }
            remoteVideoView.setLocalCamera(false);
            remoteVideoView.setVideoEnabledView(true);
            if (!init) {
                videoTrackHolder.addRenderer(mainVideoView.getVideoView());
                track.addRenderer(remoteVideoView.getVideoView());
                if (mainVideoView.getRemoteParticipant() != null) {
                    remoteVideoView.setRemoteParticipant(mainVideoView.getRemoteParticipant());
                    remoteVideoView.setRemoteParticipantData(mainVideoView.getRemoteParticipant());
                    remoteVideoView.setOpenCamera(true);
                }
                mainVideoView.setVideoEnabledView(true);
                mainVideoView.setLocalCamera(true);
            }
            remoteVideoView.getVideoView().setMirror(false);
            mainVideoView.getVideoView().setMirror(true);
            attachVideoTrack(mainVideoView, remoteVideoView);
        }
    }

    /**
     * Ignored in group calls. Each member takes the first slot that has neither a friend nor a
     * remote participant, and gets a 60-second countdown ticking each second, tagged with its user
     * id parsed as a long. When the countdown expires, onTimerFinished clears the slot. Members
     * left over once all four slots are taken are not placed.
     */
    private void fillMultiSlots(List<Friend> members) {
        if (isGroupCall) {
            return;
        }
        for (Friend participant : members) {
            for (VideoViewForMulti multiVideoView : multiVideoViews) {
                if (multiVideoView.getFriend() == null && multiVideoView.getRemoteParticipant() == null) {
                    multiVideoView.setFriend(participant);
                    multiVideoView.setUserId(participant.getUserId());
                    multiVideoView.setVideo(isVideoCall);
                    multiVideoView.setCountDownTimer(new AvCountDownTimer(60 * 1000, 1000, Long.parseLong(participant.getUserId()), 0));
                    multiVideoView.startCountDown();
                    multiVideoView.setTimerOutListener(this);
                    addMemberId(participant.getUserId());
                    break;
                }
            }
        }
        refreshMultiCount();
    }

    /**
     * Switches to the three-or-more layout as soon as a third occupied slot is counted. With two
     * or fewer occupied slots the layout is left unchanged.
     */
    protected void refreshMultiCount() {
        int count = 0;
        for (VideoViewForMulti multiVideoView : multiVideoViews) {
            if (multiVideoView.getRemoteParticipant() != null || multiVideoView.getFriend() != null) {
                count++;
            }
            if (count > 2) {
                updateGroupLayout(3);
                break;
            }
        }
    }

    /**
     * Slots are scanned in order, and the first slot that meets either condition takes the
     * participant. A slot already waiting for this user id attaches it. Otherwise an empty slot
     * accepts it, but only if the identity is not the room's sender, and the friend's profile is
     * then loaded through the view model.
     */
    private void addRemoteParticipant(RemoteParticipantWrapper wrapper) {
        if (isGroupCall) {
            return;
        }
        boolean sender = isSenderOfRoom(wrapper.getIdentity());
        LogUtils.logFormattedWithTag("Video","addNewRemoteParticipant------->"+wrapper.getIdentity());
        for (VideoViewForMulti multiVideoView : multiVideoViews) {
            if (multiVideoView.getRemoteParticipant() == null && multiVideoView.getFriend() != null && multiVideoView.getFriend().getUserId().equals(wrapper.getIdentity())) {
                //已经建立过连接的不重复添加
                multiVideoView.setVideo(isVideoCall);
                multiVideoView.attachRemoteParticipant(wrapper);
                if (autoCallId != null && autoCallId.equals("auto")) {
                    multiVideoView.showRemoteParticipant(true);
                }
                multiVideoView.setRoom(videoRoom);
                multiVideoView.setAuto(autoCallId);
                multiVideoView.setUserId(wrapper.getIdentity());
                multiVideoView.loadFriend(wrapper.getIdentity());
                break;
            } else if (multiVideoView.getRemoteParticipant() == null && multiVideoView.getFriend() == null && !sender) {
                multiVideoView.updateNoVoiceIcon(wrapper, isVideoCall);
                multiVideoView.attachRemoteParticipant(wrapper);
                multiVideoView.setVisibility(View.VISIBLE);
                viewModel.loadFriend(wrapper.getIdentity());
                //被邀请者已经连接成功，其他多人视频的人一律覆盖
                if (isConnected && !isSender && !multiVideoView.isReceiveEnabled()) {
                    multiVideoView.setReceive(true);
                }
                multiVideoView.setRoom(videoRoom);
                multiVideoView.setAuto(autoCallId);
                multiVideoView.setUserId(wrapper.getIdentity());
                break;
            } else {
                continue;
            }
        }
        refreshMultiCount();
    }

    /**
     * Resets the slot bound to the leaving identity. When the room has no remote participants left
     * and no slot still holds an invited friend, the call is marked ended and the screen finishes.
     */
    private void removeRemoteParticipant(RoomWrapper videoRoom, RemoteParticipantWrapper wrapper) {
        refreshControlTimer();
        for (VideoViewForMulti multiVideoView : multiVideoViews) {
            if (multiVideoView.getRemoteParticipant() != null && multiVideoView.getRemoteParticipant().getIdentity().equals(wrapper.getIdentity())) {
                multiVideoView.reset();
                break;
            }
        }
        if (videoRoom.getRemoteParticipants() == null || videoRoom.getRemoteParticipants().size() == 0) {
            boolean hasMemberLeft = false;
            for (VideoViewForMulti multiVideoView : multiVideoViews) {
                if (multiVideoView.getFriend() != null) {
                    hasMemberLeft = true;
                    break;
                }
            }
            if (!hasMemberLeft) {
                isCallEnded = true;
                LogUtils.logFormattedWithTag("--------194退出isGroup-----","---------参与者走光退出房间----------"+isCallEnded);
                showEndMessage(StringUtils2.getString(com.belvelio.sasa.video.R.string.av_call_end));
                scheduleFinish();
            }
        }
    }

    /**
     * Remembers the peer for later swaps and layout switches. When minimized, the remote view is
     * also told to receive and is given the room and the automatic-mode id.
     */
    private void attachSingleParticipant(RemoteParticipantWrapper remoteParticipant) {
        if (remoteVideoView == null) {
            return;
        }
        remoteVideoView.bindRemoteParticipant(remoteParticipant);
        participantWrapper = remoteParticipant;
        if (isMinimized) {
            remoteVideoView.setReceive(true);
            remoteVideoView.setRoom(videoRoom);
            remoteVideoView.setAuto(autoCallId);
        }
    }

    /**
     * Audio and video are enabled only while the call is not yet connected. The speaker choice
     * also depends on that state: a fresh video call forces the speaker on, a fresh audio call
     * restores the saved setting, and an already-connected call reapplies isSpeakerOn.
     */
    private void onCallAccepted() {
        if (audioTrackHolder != null && videoTrackHolder != null && !isConnected) {
            //打开音频录制
            audioTrackHolder.enableAudio(true);
            videoTrackHolder.enableVideo(isVideoCall);
        }

        if (!isConnected) {
            setConnected(true);
            if (isSender && isSingleCall) {
                remoteVideoView.setHidden(false);
            }
        }

        CallManager.initHandlers().stopAudioPlayback();
        // In a single video call the local thumbnail is brought on top with setZOrderOnTop so that
        // the remote surface does not cover it. A multi-slot call shows the caller's slot and sets
        // every slot to receive.
        if (isSingleCall) {
            remoteVideoView.getVideoView().setVisibility(View.VISIBLE);
            if (isVideoCall) {
                mainVideoView.setVisibility(View.VISIBLE);
                mainVideoView.bringToFront();
                videoContainer.bringChildToFront(mainVideoView);
                mainVideoView.getVideoView().setVisibility(View.VISIBLE);
                mainVideoView.getVideoView().setZOrderOnTop(true);
            }
            remoteVideoView.setReceive(true);
        } else {
            if (!isGroupCall) {
                for (VideoViewForMulti multiVideoView : multiVideoViews) {
                    if (roomBean != null && (multiVideoView.getFriend() != null) && multiVideoView.getFriend().getUserId().equals(roomBean.getFromId())) {
                        multiVideoView.showRemoteParticipant(true);

                    }
                    multiVideoView.setReceive(true);
                }
                smallVideoView.startTimer(elapsedChronometer.getBase());
                if (singleCallLayout != null) {
                    refreshAdapter();
                }
            }
        }

        setAllReceive(true);
        if (!isConnected) {
            if (isVideoCall) {
                CallManager.initHandlers().saveAndEnableSpeaker(BaseApplication.getInstance());
                isSpeakerOn = true;
            } else {
                CallManager.initHandlers().restoreSpeaker(this);
                isSpeakerOn = false;
            }
        } else {
            CallManager.initHandlers().enableSpeakerphone(this, isSpeakerOn);
        }
    }




    /**
     * The room events come back to this activity through its RoomEventListener methods, and the
     * returned room object becomes videoRoom.
     */
    private void connectToRoom(VideoRoomBean bean) {
        if (dataTrackHolder == null) {
            return;
        }
        videoRoom = TwilioRoomFactory.getInstance().connect(this, bean, callSettings, dataTrackHolder.getDataTrack(), this);
    }

    /**
     * Publishes only when the room exists, is connected and the call is answered; otherwise
     * nothing is published until a later call succeeds. In a single video call the remote view's
     * video state is reset to enabled 2 seconds later, undoing the disabled state that acceptCall
     * may set.
     */
    private void publishLocalTracks() {
        if (videoRoom != null && videoRoom.isConnected() && isAnswered()) {
            if (localParticipantManager != null && audioTrackHolder != null && videoTrackHolder != null) {
                localParticipantManager.publishTracks(audioTrackHolder, videoTrackHolder, isVideoCall);
                viewModel.postMethodStateEvent(getClass().getName(), "publishTrack localAudioTrack");
            }
        }
        if (isSingleCall && isVideoCall) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (remoteVideoView != null) {
                        remoteVideoView.setVideoEnabledView(true);
                    }
                }
            }, 2000);
        }
    }

    /**
     * The thumbnail swaps local and remote video. The big remote view toggles the controls. Invite
     * works only once a room exists. Accept requires both permissions. Hang-up rejects the call.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == com.belvelio.sasa.video.R.id.thumbnail_video_view) {
            swapLocalAndRemote(false);
        } else if (v.getId() == com.belvelio.sasa.video.R.id.video_room_single) {
            refreshControlTimer();
            toggleControls();
        } else if (v.getId() == com.belvelio.sasa.video.R.id.btn_video_room_invite && videoRoom != null) {
            CallManager.initHandlers().startCallRequest(this, callerId, isVideoCall, new ArrayList<String>(), memberIds, friends -> consumeFriendList(friends), isGroupCall);
        } else if (v.getId() == com.belvelio.sasa.video.R.id.av_recive && hasCallPermissions()) {
            acceptCall();
        } else if (v.getId() == com.belvelio.sasa.video.R.id.av_handup) {
            onCallRejected();
        }
    }


    /**
     * 接听来电
     */
    protected void acceptCall() {
        if (isSingleCall && isVideoCall && !remoteVideoView.isFirstFrameCome()) {
            remoteVideoView.setVideoEnabledView(false);
        }
        viewModel.postMethodStateEvent(getClass().getName(), "acceptCall on Click");
        viewModel.closeRoom(roomBean, 193);
        setThumbnailVisible(false);
        showConnectingUi();
        onCallAccepted();
        setCallAccepted(true);
        publishLocalTracks();
        if (isSingleCall) {
            //等待参与者连接
            scheduleRemoteJoin();
        } else if (multiVideoViews != null) {
            for (VideoViewForMulti multiVideoView : multiVideoViews) {
                if (roomBean != null && (multiVideoView.getFriend() != null) && multiVideoView.isRemoteReady()) {
                    multiVideoView.showCallConnected(SystemClock.elapsedRealtime());
                }
            }
        }
    }

    /**
     * Acts only when the room already has more than one remote participant. After 10 ms it
     * switches to the multi layout and adds every remote participant except the first original
     * invitee and the room's sender. If fromId is empty, every participant is skipped.
     * originalFriends must be non-empty.
     */
    protected void scheduleRemoteJoin() {

        if (videoRoom == null || videoRoom.getRemoteParticipants() == null || videoRoom.getRemoteParticipants().size() <= 1) {
            return;
        }
        ArrayList<VideoRoomUserBean> originalFriends = roomBean.getParticipantList();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchToGroupLayout();
                refreshAdapter();
                roomBean.setSingleMode(false);
                viewModel.updateRoomMode(roomBean);
                for (int i = 0; i < videoRoom.getRemoteParticipants().size(); i++) {
                    if ((videoRoom.getRemoteParticipants() == null) || videoRoom.getRemoteParticipants().get(i) == null || originalFriends.get(0).getUserId().equalsIgnoreCase(videoRoom.getRemoteParticipants().get(i).getIdentity())) {
                        continue;
                    }
                    if (TextUtils.isEmpty(roomBean.getFromId()) || roomBean.getFromId().equalsIgnoreCase(videoRoom.getRemoteParticipants().get(i).getIdentity())) {
                        continue;
                    }
                    RemoteParticipantWrapper wrapper = new RemoteParticipantWrapper(videoRoom.getRemoteParticipants().get(i));
                    addRemoteParticipant(wrapper);
                }
                setMultiReceive(true);
            }
        }, 10);
    }

    protected void setMultiReceive(boolean connect) {
        if (multiVideoViews == null) {
            return;
        }
        for (VideoViewForMulti multiVideoView : multiVideoViews) {
            multiVideoView.setReceive(connect);
        }
    }

    /**
     * Records call result 1 and message state 1 before finishing.
     */
    @Override
    protected void onCallRejected() {
        viewModel.postMethodStateEvent(getClass().getName(), "rejectInvite on Click");
        viewModel.updateCallResult(roomBean, 1);
        viewModel.updateMessageItem(1, roomBean.getMsgId());
        showEndMessage(StringUtils2.getString(R.string.av_your_has_hand_up_meeting));
        scheduleFinish();
    }

    @Override
    public void onHangUp2() {
        super.onHangUp2();
        notifyCallEnd();
    }

    /******
     * --------用户操作------------
     ******/

    protected void notifyCallEnd() {
        if (isConnected) {
            if (TextUtils.isEmpty(autoCallId)) {
                viewModel.closeRoom(roomBean, 194);
            }
        } else {
            if (isSender) {
                if (roomBean != null && !TextUtils.isEmpty(roomBean.getMsgId())) {
                    viewModel.updateMessageItem(2, roomBean.getMsgId());
                }
                viewModel.startCall(getRoomData(), isVideoCall, friendList);
            }
        }
    }

    private View.OnClickListener createMultiClickListener() {
        return view -> onMultiViewClicked(view);
    }

    /**
     * Matches slots by view id. Only a slot whose participant has a video publication and whose
     * avatar is hidden is shown in the big remote view, which is raised to the top with Z-order.
     */
    private void onMultiViewClicked(View view) {
        for (VideoViewForMulti multiVideoView : multiVideoViews) {
            if (multiVideoView.getId() == view.getId()) {
                if (multiVideoView.getRemoteParticipant() != null) {
                    if (multiVideoView != null && multiVideoView.getRemoteParticipant() != null && multiVideoView.getRemoteParticipant().getVideoTrackPublications() != null
                            && multiVideoView.getRemoteParticipant().getVideoTrackPublications().size() > 0 && multiVideoView.getImgHeader().getVisibility() != View.VISIBLE) {
                        remoteVideoView.setHidden(false);
                        remoteVideoView.getVideoView().applyZOrder(true);
                        remoteVideoView.getVideoView().bringToFront();
                        remoteVideoView.getVideoView().setZOrderOnTop(true);
                        remoteVideoView.attachVideoTrack(multiVideoView.getRemoteParticipant().getVideoTrackPublications().get(0).getRemoteVideoTrack(), multiVideoView.getRemoteParticipant().getIdentity());
                    }
                    break;
                }
            }
        }
    }

    /**
     * For group calls, each remote identity that is non-empty, is not the current user and is not
     * yet a member triggers a room query and gets a member entry built by the view model. When
     * already connected, every member is forced to receive. Any room users from automatic mode are
     * added afterwards.
     */
    protected void addMiddleRemotes(RoomWrapper videoRoom) {
        for (int i = 0; i < videoRoom.getRemoteParticipants().size(); i++) {
            RemoteParticipantWrapper wrapper = new RemoteParticipantWrapper(videoRoom.getRoom().getRemoteParticipants().get(i));
            if (!TextUtils.isEmpty(wrapper.getIdentity()) && (TextUtils.isEmpty(wrapper.getIdentity()) || !UserCookies.getUserInfo().getUserId().equalsIgnoreCase(wrapper.getIdentity()))
                    && !containsMember(wrapper.getIdentity())) {
                LogUtils.logWithTag("Video","moreThty addMiddleJoinUserInfo isGroup-- "+wrapper.getIdentity());
                viewModel.queryRoomBySid(roomBean);
                VideoRoomUserBean userBean = viewModel.buildRoomUser(wrapper.getIdentity(), videoRoom.getRoomBean());
                MutiTyUserBean member = viewModel.buildMutiTyUser(userBean, wrapper, true, false);
                memberList.add(member);
                //被邀请者已经连接成功，其他多人视频的人一律覆盖
                if (isConnected) {
                    setAllReceive(true);
                }
                addMemberId(wrapper.getIdentity());
                notifyMembersChanged();
            }
        }
        if (roomUsers != null) {
            addRoomUsers(roomUsers);
        }
    }

    /******
     * --------房间事件------------
     ******/

    @Override
    public void onConnected(@NonNull RoomWrapper videoRoom) {
        if (videoRoom == null) {
            return;
        }
        if (!TextUtils.isEmpty(autoCallId)) {
            DialogHelper.hideLoading();
            acceptCall();
        }
        localParticipantManager = videoRoom.getLocalParticipantManager();
        publishLocalTracks();
        LogUtils.logFormattedWithTag("Video","  Room.Listener-> onConnected "+ videoRoom.getRoom().getName());
        viewModel.postMethodStateEvent(getClass().getName(), "Room.Listener-> onConnected " + videoRoom.getRoom().getSid());
        if (videoRoom.getRoom().getRemoteParticipants() == null || videoRoom.getRoom().getRemoteParticipants().size() <= 0) {
            //房间已经没有参与者，自动模式直接挂断
            if (!TextUtils.isEmpty(autoCallId)) {
                onHangUp2();
            }
        } else {
            // In a single call the callee binds the participant whose identity equals the room's
            // sender, and the caller binds the first remote. If more were already present, the
            // layout switches to multi (only the first switchToGroupLayout acts) and each
            // non-sender is added to a slot.
            if (isSingleCall) {
                if (!isSender) {
                    for (int i = 0; i < videoRoom.getRemoteParticipants().size(); i++) {
                        if (roomBean != null && !TextUtils.isEmpty(videoRoom.getRemoteParticipants().get(i).getIdentity())
                                && roomBean.getFromId().equalsIgnoreCase(videoRoom.getRoom().getRemoteParticipants().get(i).getIdentity())) {
                            RemoteParticipantWrapper wrapper = new RemoteParticipantWrapper(videoRoom.getRoom().getRemoteParticipants().get(i));
                            attachSingleParticipant(wrapper);
                        }
                    }
                } else {
                    RemoteParticipantWrapper wrapper = new RemoteParticipantWrapper(videoRoom.getRoom().getRemoteParticipants().get(0));
                    attachSingleParticipant(wrapper);
                }

                //有客户提前进入
                if (videoRoom.getRoom().getRemoteParticipants().size() > 1) {
                    for (int i = 0; i < videoRoom.getRemoteParticipants().size(); i++) {
                        switchToGroupLayout();
                        //单聊的时候比较发起者是否相同
                        if (roomBean != null && !TextUtils.isEmpty(videoRoom.getRemoteParticipants().get(i).getIdentity())
                                && !roomBean.getFromId().equalsIgnoreCase(videoRoom.getRoom().getRemoteParticipants().get(i).getIdentity())) {
                            RemoteParticipantWrapper wrapper = new RemoteParticipantWrapper(videoRoom.getRoom().getRemoteParticipants().get(i));
                            addRemoteParticipant(wrapper);
                        }
                    }
                }
                // A connected call schedules the remaining remotes into slots. An unconnected call
                // turns slot receiving off.
                if (isConnected) {
                    scheduleRemoteJoin();
                } else {
                    setMultiReceive(isConnected);
                }
                if (localParticipantManager != null && smallVideoView != null) {
                    smallVideoView.setLocalParticipantListener(localParticipantManager);
                }
            } else {
                for (int i = 0; i < videoRoom.getRemoteParticipants().size(); i++) {
                    RemoteParticipantWrapper wrapper = new RemoteParticipantWrapper(videoRoom.getRoom().getRemoteParticipants().get(i));
                    addRemoteParticipant(wrapper);
                }
            }
            // Group calls register new members and then bind each remote participant by identity.
            if (isGroupCall) {
                addMiddleRemotes(videoRoom);
                for (int i = 0; i < videoRoom.getRemoteParticipants().size(); i++) {
                    RemoteParticipantWrapper wrapper = new RemoteParticipantWrapper(videoRoom.getRoom().getRemoteParticipants().get(i));
                    bindParticipant(wrapper, wrapper.getIdentity());
                }
            }
        }
        updateCallState();
    }

    @Override
    public void onConnectFailure(@NonNull RoomWrapper videoRoom, @NonNull TwilioExceptionWrapper error) {
        LogUtils.logFormattedWithTag("Video","Room.Listener-> onConnectFailure ");
        if (retryCount < 3) {
            retryCount++;
            if (roomBean != null) {
                connectToRoom(roomBean);
            }
            viewModel.postMethodStateEvent(getClass().getName(), "Room.Listener-> onConnectFailure  and try to connect " + retryCount);
        } else {
            finishDelayMillis = 100;
            viewModel.launchActivity(this, 1);
            onHangUp2();
        }
        viewModel.postMethodStateEvent(getClass().getName(), "Room.Listener-> onConnectFailure " + retryCount);
    }

    @Override
    public void onReconnecting(@NonNull RoomWrapper room, @NonNull TwilioExceptionWrapper twilioException) {
        LogUtils.logFormattedWithTag("Video","Room.Listener-> onReconnecting");
        onNetworkStateChanged(false);
        viewModel.postMethodStateEvent(getClass().getName(), "Room.Listener-> onReconnecting ");
    }

    @Override
    public void onReconnected(@NonNull RoomWrapper room) {
        LogUtils.logFormattedWithTag("Video","Room.Listener-> onReconnected");
        retryCount = 0;
        refreshCallUi();
        viewModel.postMethodStateEvent(getClass().getName(), "Room.Listener-> onReconnected ");
    }

    @Override
    public void onDisconnected(@NonNull RoomWrapper videoRoom, @Nullable TwilioExceptionWrapper exception) {
        LogUtils.logFormattedWithTag("Video","Room.Listener-> onDisconnected ");
        LogUtils.logFormattedWithTag("--------194退出isGroup-----","---------onDisconnected----------"+isCallEnded);
        localParticipantManager = null;
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.video.R.string.toast_network_err));
        }
        if (roomBean != null) {
            viewModel.postCallStateEvent(getClass().getName(), "Room.Listener-> onDisconnected isNormalOut = " + isCallEnded, UserCookies.getUserInfo().getUserId(), roomBean.getSid(), roomBean.getSid());
        }
        //异常退出
        if (!isCallEnded) {
            finishDelayMillis = 100;
            notifyCallEnd();
            if (isConnected) {
                viewModel.launchActivity(this, 0);
            }
            scheduleFinish();
        } else {
            if (!isDestroyed) {
                onHangUp2();
            }
        }
    }

    @Override
    public void onRecordingStarted(@NonNull RoomWrapper room) {

    }

    @Override
    public void onParticipantConnected(@NonNull RoomWrapper videoRoom, @NonNull RemoteParticipantWrapper videoParticipant) {
        LogUtils.logFormattedWithTag("Video","Room.Listener-> onParticipantConnected:" + videoParticipant.getRemoteParticipant().getIdentity());
        // In a single call the first arrival becomes the peer. A later arrival moves a callee into
        // the multi layout with ringing off; for the caller a second arrival is not placed here.
        if (isSingleCall) {
            if (participantWrapper == null) {
                attachSingleParticipant(videoParticipant);
            } else {
                //加入多人通话
                if (!isSender) {
                    switchToGroupLayout();
                    refreshAdapter();
                    roomBean.setSingleMode(false);
                    CallManager.initHandlers().setRingEnabled(false);
                    viewModel.updateRoomMode(roomBean);
                    addRemoteParticipant(videoParticipant);
                }
            }
        } else {
            if (!isGroupCall) {
                if (isFloating()) {
                    addRemoteParticipant(videoParticipant);
                } else {
                    addRemoteParticipant(videoParticipant);
                }
            }
        }
        // Group calls register the member, and bind it only when not floating.
        if (isGroupCall) {
            addMiddleRemotes(videoRoom);
            if (!isFloating()) {
                bindParticipant(videoParticipant, videoParticipant.getRemoteParticipant().getIdentity());
            }
        }
        // Runs for every arrival. A caller also records the identity as a member.
        removeFromFriendCache(videoParticipant.getRemoteParticipant().getIdentity());
        if (isSender) {
            addMemberId(videoParticipant.getRemoteParticipant().getIdentity());
        }
        if (videoParticipant != null && !TextUtils.isEmpty(roomBean.getSid())) {
            viewModel.postCallStateEvent(getClass().getName(), "Room.Listener-> onParticipantConnected", videoParticipant.getRemoteParticipant().getIdentity(), videoParticipant.getRemoteParticipant().getSid(),roomBean.getSid());
        }
    }

    @Override
    public void onParticipantDisconnected(@NonNull RoomWrapper videoRoom, @NonNull RemoteParticipantWrapper videoParticipant) {
        if (isSingleCall) {
            scheduleFinish();
        } else if (!isGroupCall) {
            LogUtils.logWithTag("Video","参与者Disconnected");
            removeRemoteParticipant(videoRoom, videoParticipant);
            this.removeMemberId(videoParticipant.getRemoteParticipant().getIdentity());
        }
        if (isGroupCall) {
            LogUtils.logWithTag("Video","参与者Disconnected isGroup");
            LogUtils.logFormattedWithTag("--------194退出isGroup-----","---------VIDEO_EXIT----------"+videoParticipant.getRemoteParticipant().getIdentity());
            removeGroupParticipant(videoParticipant);
        }
        if (videoParticipant != null && !TextUtils.isEmpty(roomBean.getSid())) {
            viewModel.postCallStateEvent(getClass().getName(), "Room.Listener-> onParticipantDisconnected", videoParticipant.getRemoteParticipant().getIdentity(), videoParticipant.getRemoteParticipant().getSid(),roomBean.getSid());
        }
    }

    @Override
    public void onRecordingStopped(@NonNull RoomWrapper videoRoom) {

    }

    @Override
    public void setConnected(boolean connected) {
        super.setConnected(connected);
        viewModel.updateRoomStatus(roomBean, "2");
        viewModel.updateMessageItem(4, roomBean.getMsgId());
    }

    @Override
    public void onCameraToggled(boolean checked) {
        super.onCameraToggled(checked);
        boolean isLimit = true;
        if (checked && localParticipantManager!=null && videoTrackHolder!=null) {
            isLimit = localParticipantManager.publishVideoTrack(videoTrackHolder,true);
        }
        if (!isLimit) {
            if(avControlLayout!=null)
            {
                avControlLayout.hide();
            }
            ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.video.R.string.video_connect_failed_error_try_later_info));
            return;
        }
        if (videoTrackHolder != null) {
            videoTrackHolder.enableVideo(checked);
        }
        // In a single call, if the main view renders local video its visibility follows the
        // toggle. Otherwise local video is in the remote view, so its avatar is shown or hidden
        // instead.
        if (isSingleCall) {
            mainVideoView.getVideoView().applyZOrder(true);
            if (videoTrackHolder.getRenderers().get(0) != null && videoTrackHolder.getRenderers().get(0) == mainVideoView.getVideoView()) {
                setVideoVisible(mainVideoView, checked);
            } else {
                if (checked) {
                    remoteVideoView.getImgHeader().setVisibility(View.GONE);
                } else {
                    remoteVideoView.getImgHeader().setVisibility(View.VISIBLE);
                }
            }
        } else {
            smallVideoView.setVideo(checked);
            smallVideoView.refreshVideoState();
        }
    }

    @Override
    public void onSwitchCamera(boolean checked) {
        super.onSwitchCamera(checked);
        if (videoTrackHolder != null && videoTrackHolder.getVideoTrack() != null && !videoTrackHolder.getVideoTrack().isEnabled()) {
            return;
        }

        if (cameraCapturer != null) {
            cameraCapturer.switchCamera();
            if (isSingleCall) {
                if (videoTrackHolder.getRenderers().get(0) != null && videoTrackHolder.getRenderers().get(0) == mainVideoView.getVideoView()) {
                    if (mainVideoView != null && mainVideoView.getVideoView().getVisibility() == View.VISIBLE) {
                        mainVideoView.getVideoView().setMirror(TwilioRoomFactory.getInstance().isBackCamera(cameraCapturer));
                    } else {
                        remoteVideoView.getVideoView().setMirror(TwilioRoomFactory.getInstance().isBackCamera(cameraCapturer));
                    }
                } else {
                    if (remoteVideoView != null && remoteVideoView.getVideoView().getVisibility() == View.VISIBLE) {
                        remoteVideoView.getVideoView().setMirror(TwilioRoomFactory.getInstance().isBackCamera(cameraCapturer));
                    } else {
                        mainVideoView.getVideoView().setMirror(TwilioRoomFactory.getInstance().isBackCamera(cameraCapturer));
                    }
                }
            } else {
                if (smallVideoView != null && smallVideoView.getVideoView().getVisibility() == View.VISIBLE) {
                    smallVideoView.getVideoView().setMirror(TwilioRoomFactory.getInstance().isBackCamera(cameraCapturer));
                } else {
                    smallVideoView.getVideoView().setMirror(TwilioRoomFactory.getInstance().isBackCamera(cameraCapturer));
                }
            }
        }
    }

    @Override
    public void onVoiceToggled(boolean checked, boolean rejected) {
        super.onVoiceToggled(checked, rejected);
        if (audioTrackHolder != null) {
            audioTrackHolder.enableAudio(checked);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onResume() {
        super.onResume();
        boolean isAllowed = hasCallPermissions();
        if (!isAllowed || videoRoom == null) {
            return;
        }
        if (videoRoom != null) {
            callSettings = CallSettingsLoader.getInstance().loadConfig(this, roomBean.getAudioBitrate() + "", roomBean.getVideoBitrate() + "");
        }
        /*
         * Create video track
         */
        if (videoTrackHolder == null) {
            videoTrackHolder = new VideoTrackHolder();
            videoTrackHolder.createVideoTrack(this, isCameraEnabled, cameraCapturer.getCapturer());
            attachRenderers();
        } else {
            attachRenderers();
        }
        if (isConnected) {
            CallManager.initHandlers().enableSpeakerphone(this, isSpeakerOn);
        }
        resumeCallUi();

    }

    /**
     * In a single call, when the remote track's first renderer is the main view, local video goes
     * to the remote view. When the peer has more than one video publication, its remote track is
     * rendered into the remote view. In other calls local video goes to the small view. Tracks are
     * republished if answered, and the encoding parameters are reapplied on every call.
     */
    protected void attachRenderers() {
        if (isSingleCall) {
            if (participantWrapper != null) {
                if (mainVideoView != null && participantWrapper.getVideoTrackPublications() != null && participantWrapper.getVideoTrackPublications().size() > 0 && participantWrapper.getVideoTrackPublications().get(0) != null && participantWrapper.getVideoTrackPublications().get(0).getRemoteVideoTrack() != null
                        && participantWrapper.getVideoTrackPublications().get(0).getVideoTrack().getRenderers().size() > 0 && participantWrapper.getVideoTrackPublications().get(0).getVideoTrack().getRenderers().get(0) == mainVideoView) {
                    if (remoteVideoView != null) {
                        videoTrackHolder.addRenderer(remoteVideoView.getVideoView());
                    }
                } else if (participantWrapper.getVideoTrackPublications() != null && participantWrapper.getVideoTrackPublications().size() > 1) {
                    RemoteVideoTrackWrapper remote = participantWrapper.getRemoteVideoTrack();
                    if (remote != null && remoteVideoView != null) {
                        remote.addRenderer(remoteVideoView.getVideoView());
                    }
                }
            }
        } else {
            if (smallVideoView != null) {
                videoTrackHolder.addRenderer(smallVideoView.getVideoView());
            }
        }
        // Once the call is answered, tracks are republished; the room's encoding parameters are
        // applied on every resume.
        if (localParticipantManager != null) {
            if (isAnswered()) {
                localParticipantManager.publishTracks(audioTrackHolder, videoTrackHolder, isVideoCall);
            }
            localParticipantManager.setEncodingParameters(callSettings.getEncodingParameters());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stats are collected while the views still exist and are uploaded only if any were gathered.
     * The room is disconnected before the tracks are released, and the holders are set to null.
     * CallManager state is then cleared, the forever observers are removed, the audio state is
     * restored, and super runs last.
     */
    @Override
    protected void onDestroy() {
        collectVideoStats();
        LogUtils.logFormattedWithTag("stats", "---------statsUploadPre--------" + participantList.size());
        CallManager.initHandlers().setRingEnabled(true);
        if (roomBean != null && participantList.size() > 0) {
            viewModel.uploadStats(roomBean.getSid(), participantList);
        }

        if (roomBean != null) {
            LiveBus.getInstance().postEvent(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, roomBean.getSid());
            CallManager.initHandlers().stopProgressRoom(roomBean.getSid());
        }
        // Release the local media ensuring any memory allocated to audio or video is freed.
        if (videoRoom != null) {
            videoRoom.disconnect();
        }
        if (audioTrackHolder != null) {
            audioTrackHolder.releaseAudioTrack();
            audioTrackHolder = null;
        }
        if (videoTrackHolder != null) {
            videoTrackHolder.releaseVideoTrack();
            videoTrackHolder = null;
        }
        //业务状态回复
        CallManager.initHandlers().setProgressRoom(null);
        CallManager.initHandlers().setCallPeerId(null);
        CallManager.initHandlers().setCallSessionId(null);
        CallManager.initHandlers().setCallConnected(false);
        LiveBus.getInstance().getEvent("video_room_action", VideoRoomActionBean.class).removeObserver(roomActionObserver);
        LiveBus.getInstance().getEvent(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).removeObserver(meetingObserver);
        LiveBus.getInstance().getEvent("video_old_version_room_action", VideoOldVersionJson.class).removeObserver(oldVersionObserver);
        LiveBus.getInstance().getEvent("video_update_ty_mutil_action", Boolean.class).removeObserver(multiTyObserver);
        LiveBus.getInstance().getEvent("video_single_audio_enable_or_not_action", Boolean.class).removeObserver(singleAudioObserver);

        CallManager.initHandlers().restoreAudioState(this);
        super.onDestroy();
    }

    @Override
    public void onTimerFinished(long millisLeft, long tag) {
        if (multiVideoViews != null && multiVideoViews.size() > 0) {
            for (int i = 0; i < multiVideoViews.size(); i++) {
                VideoViewForMulti multiVideoView = multiVideoViews.get(i);
                String userId = multiVideoView.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    continue;
                }
                if (userId.equalsIgnoreCase(tag + "")) {
                    multiVideoView.reset();
                    removeMemberId(tag + "");
                    break;
                }
            }
        }
        checkAllEnded();
    }

    /**
     * Single calls are skipped. Other calls end once no slot holds either a remote participant or
     * an invited friend.
     */
    protected void checkAllEnded() {
        if (isSingleCall) {
            return;
        }
        boolean hasMemberLeft = false;
        for (VideoViewForMulti multiVideoView : multiVideoViews) {
            if (multiVideoView.getRemoteParticipant() != null || multiVideoView.getFriend() != null) {
                //还有其他执行者,不执行结束任务
                hasMemberLeft = true;
                break;
            }
        }
        if (!hasMemberLeft) {
            showEndMessage(StringUtils2.getString(R.string.av_call_end));
            scheduleFinish();
        }
    }

    @Override
    public void onHangUp() {
        super.onHangUp();
        onHangUp2();
    }

    @Override
    protected void scheduleFinish() {
        if (isConnected && roomBean != null) {
            if (roomBean.isSingleMode()) {
                roomBean.setVideoStatus("1");
            }
            long duration = TimeUtil2.adjustTimeOffset(
                    TimeUtil2.getTimeSince(callStartTime), true);
            roomBean.setDuration(duration);
            if (isSingleCall) {
                viewModel.updateRoom(roomBean);
            } else {
                viewModel.syncRoomStatus(roomBean);
            }
            viewModel.updateMessageItemById(duration+"",roomBean.getMsgId());
        }
        super.scheduleFinish();
    }

    @Override
    protected void setTimedOut() {
        super.setTimedOut();
        viewModel.postMethodStateEvent(getClass().getName(), " timeOutFinish ");
        if (roomBean != null) {
            viewModel.updateMessageItem(3, roomBean.getMsgId());
            viewModel.updateCallResult(roomBean, 3);
        }
    }

    @Override
    public void startFloatService(BaseActivity returnViewClass, boolean isSender, boolean isVideo, boolean isSingle, boolean isGroup, VideoRoomBean roomBean, long callStartTime) {
        super.startFloatService(returnViewClass, isSender, isVideo, isSingle, isGroup, roomBean, callStartTime);
        onFloatServiceConnected();

    }

    @Override
    protected void onFloatServiceConnected() {
        //更新服务连接
        if (isRemoteVideoShown && videoFloatBinder != null) {
            videoFloatBinder.setRemoteParticipant(participantWrapper);
        }
    }

    private static void consumeMemberList(List memberList) {

    }

    private static void consumeFriendList(ArrayList friends) {

    }

    @Override
    public void onTextReceived(@NonNull RemoteDataTrackHolder remoteDataTrack, @NonNull String message, String uId) {
        LogUtils.logFormattedWithTag("onMessageByString", uId + "------------------" + message);
        if (isSingleCall && isConnected && !TextUtils.isEmpty(message)) {
            Gson gson = new Gson();
            RoomInfo roomInfo = gson.fromJson(message, RoomInfo.class);
            if (roomInfo != null) {
                String callStatus = roomInfo.getName();
                String roomId = roomInfo.getRoomId();
                if (!TextUtils.isEmpty(roomId) && roomId.equalsIgnoreCase(roomBean.getSid()) && !TextUtils.isEmpty(callStatus) && callStatus.equalsIgnoreCase("1")) {
                    nickNameText.setVisibility(View.VISIBLE);
                    if (avControlLayout != null) {
                        avControlLayout.setCallCome(true);
                    }
                } else if (!TextUtils.isEmpty(roomId) && roomId.equalsIgnoreCase(roomBean.getSid()) && !TextUtils.isEmpty(callStatus) && callStatus.equalsIgnoreCase("2")) {
                    nickNameText.setVisibility(View.GONE);
                    if (avControlLayout != null) {
                        avControlLayout.setCallCome(false);
                    }
                } else if (!TextUtils.isEmpty(roomId) && roomId.equalsIgnoreCase(roomBean.getSid()) && !TextUtils.isEmpty(callStatus) && callStatus.equalsIgnoreCase("3")) {
                    if (isSingleCall) {
                        switchToGroupLayout();
                        refreshAdapter();
                    }
                    fillMultiSlots(roomInfo.getMembers());
                }
            }

        }
    }

    @Override
    public void onBinaryReceived(@NonNull RemoteDataTrackHolder remoteDataTrack, @NonNull ByteBuffer message, String uId) {
    }

    @Override
    protected void onLocalInfoChanged(String callStatus, String roomId, String userId) {
        super.onLocalInfoChanged(callStatus, roomId, userId);
        RoomInfo roomInfo = new RoomInfo(callStatus, roomId, userId);
        Gson gson = new Gson();
        String jsonString = gson.toJson(roomInfo);
        dataTrackHolder.sendData(jsonString);
    }

    @Override
    public void onCallActive() {
        super.onCallActive();
        if (isSingleCall && isConnected) {
            onLocalInfoChanged("1", roomBean.getSid(), UserCookies.getUserInfo().getUserId());
            if (isRemoteVideoShown) {
                videoTrackHolder.enableVideo(false);
            }
            audioTrackHolder.enableAudio(false);
            if (remoteVideoView != null) {
                remoteVideoView.setReceive(false);
            }
        } else {
            onHangUp2();
        }
    }

    @Override
    public void onCallEnded() {
        super.onCallEnded();
        if (isSingleCall && isConnected) {
            onLocalInfoChanged("2", roomBean.getSid(), UserCookies.getUserInfo().getUserId());
            if (isRemoteVideoShown) {
                videoTrackHolder.enableVideo(true);
            }
            audioTrackHolder.enableAudio(true);
            if (remoteVideoView != null) {
                remoteVideoView.setReceive(true);
            }
        }
    }


    /**
     * Ignored unless isCallActive() is true. A payload that arrives before the room is loaded is
     * buffered, and onRoomBeanLoaded replays it. For a matching sid, a single call shows the tip,
     * marks message state 6 and finishes. Otherwise the listed members are removed from slots, or
     * group members are updated. The buffer is cleared after handling, except when the member list
     * is null.
     */
    protected void onOldVersionJson(VideoOldVersionJson versionJson) {
        if (versionJson == null) {
            return;
        }
        if (!isCallActive()) {
            return;
        }
        String sid = versionJson.getRoomSid();
        LogUtils.logFormattedWithTag("VIDEO_OLD_AND_NEW_CALL-------", sid + "---VIDEO_OLD_AND_NEW_CALL----1---");
        if (roomBean == null) {
            oldVersionJson = versionJson;
        }
        if (!TextUtils.isEmpty(sid) && roomBean != null) {
            if (sid.equalsIgnoreCase(roomBean.getSid())) {
                LogUtils.logFormattedWithTag("VIDEO_OLD_AND_NEW_CALL-------", "---VIDEO_OLD_AND_NEW_CALL----2-");
                if (isSingleCall) {
                    if (targetNameText != null) {
                        showOldVersionTip(targetNameText.getText().toString() + " ", versionJson.getText());
                    }
                    viewModel.updateMessageItem(6, roomBean.getMsgId());
                    scheduleFinish();
                } else {
                    List<VideoMemberBean> beans = versionJson.getInviteMembers();
                    if (beans == null) {
                        return;
                    }
                    if (!isGroupCall) {
                        LogUtils.logFormattedWithTag("VIDEO_OLD_AND_NEW_CALL-------", "---VIDEO_OLD_AND_NEW_CALL----4-");
                        inviteOldMembers(beans, versionJson.getText());
                    } else {
                        updateOldVersionMembers(beans, versionJson.getText());
                    }
                }
                oldVersionJson = null;
            }
        }
    }

    /**
     * Resets pendingId to empty before the removals, then passes it to showOldVersionTip with the
     * summary.
     */
    protected void inviteOldMembers(List<VideoMemberBean> beans, String summary) {
        pendingId = "";
        for (VideoMemberBean bean : beans) {
            removeMultiFriend(bean.getUserId());
        }
        showOldVersionTip(pendingId, summary);
    }

    /**
     * Empty ids are ignored. The first slot holding this friend is cleared, and its id and friend
     * entry are dropped. If no slot still holds a friend, the screen finishes; remote participants
     * are not counted here.
     */
    protected void removeMultiFriend(String receiptId) {
        if (TextUtils.isEmpty(receiptId)) {
            return;
        }
        for (VideoViewForMulti multiVideoView : multiVideoViews) {
            if (multiVideoView.getFriend() != null && multiVideoView.getFriend().getUserId().equals(receiptId)) {
                multiVideoView.setFriend(null);
                multiVideoView.setUserId(null);
                multiVideoView.reset();
                removeMemberId("" + receiptId);
                removeFriendFromList(receiptId);
                break;
            }
        }
        boolean hasMemberLeft = false;
        for (VideoViewForMulti multiVideoView : multiVideoViews) {
            if (multiVideoView.getFriend() != null) {
                hasMemberLeft = true;
            }
        }
        if (!hasMemberLeft) {
            LogUtils.logWithTag("Video","参与者走光退出房间");
            scheduleFinish();
        }

    }

    @Override
    protected void onTargetBound(final TextView target, String summary) {
        super.onTargetBound(target, summary);
        FriendDao.getInstance().findFriendAsync(summary, new FindCallback<Friend>() {
            @Override
            public void onFinish(final Friend friend) {
                if (friend != null) {
                    if (target != null && !TextUtils.isEmpty(friend.getRemarkOrNickName())) {
                        LogUtils.logFormattedWithTag("updateVideoRoomUserNameBySidAndUserId", friend.getUserId() + "----toShowRemarkName--------" + friend.getRemarkOrNickName());
                        if (target.getText() != null && !TextUtils.isEmpty(friend.getRemarkOrNickName()) && !target.getText().toString().equalsIgnoreCase(friend.getRemarkOrNickName())) {
                            target.setText(friend.getRemarkOrNickName());
                            if (roomBean != null) {
                                roomBean.setFromNickname(friend.getRemarkOrNickName());
                                viewModel.updateRoomBySid(friend.getRemarkOrNickName(), roomBean.getSid());
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCallEnding() {
        super.onCallEnding();
        if (isSingleCall) {
            if (remoteVideoView != null && participantWrapper != null) {
                remoteVideoView.reportFrameEvent(participantWrapper.getIdentity(), isVideoCall ? "1" : "0");
            }
        } else {
            if (multiVideoViews != null) {
                for (VideoViewForMulti multiVideoView : multiVideoViews) {
                    multiVideoView.reportFrameEvent(multiVideoView.getUserId(), isVideoCall ? "1" : "0");
                }
            }
        }
    }

    /**
     * VideoStat收集
     */
    protected void collectVideoStats() {
        if (isSingleCall) {
            if (remoteVideoView != null) {
                if (remoteVideoView.getVideoStatsList().size() > 0) {
                    participantList.addAll(remoteVideoView.getVideoStatsList());
                }
            }
        } else {
            if (multiVideoViews != null) {
                for (VideoViewForMulti multiVideoView : multiVideoViews) {
                    multiVideoView.getVideoStatsList().size();
                    participantList.addAll(multiVideoView.getVideoStatsList());
                }
            }

        }
    }

    @Override
    protected void onBeforeMinimize() {
        if (isSingleCall) {
            if (mainVideoView != null && participantWrapper != null && participantWrapper.getRemoteParticipant() != null && participantWrapper.getVideoTrackPublications() != null
                    && participantWrapper.getVideoTrackPublications().size() > 0 && participantWrapper.getVideoTrackPublications().get(0) != null && participantWrapper.getVideoTrackPublications().get(0).getRemoteVideoTrack() != null
                    && participantWrapper.getVideoTrackPublications().get(0).getVideoTrack().getRenderers().size() > 0 && participantWrapper.getVideoTrackPublications().get(0).getVideoTrack().getRenderers().get(0) == mainVideoView) {
                if (mainVideoView != null) {
                    isRemoteVideoShown = mainVideoView.isVideoEnabled();
                }
            } else {
                if (remoteVideoView != null) {
                    isRemoteVideoShown = remoteVideoView.isVideoEnabled();
                }
            }
        }
    }
}
