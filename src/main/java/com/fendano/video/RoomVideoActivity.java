/*
 * Runs one audio or video call screen, from the incoming or outgoing ringing views, through
 * connection, to either a one-to-one layout or a group layout. In the one-to-one layout
 * localVideoView shows the other party and remoteVideoView shows the current user, as
 * refreshMainView and initSelfView set their identities. The group layout has a two-column grid of
 * gridParticipants and a bottom strip of btParticipants, with btMemberViews and participantViews
 * keyed by the same identity strings. Room callbacks from the base class and ParticipantManager
 * add, remove and restate members, and switchToSingleMode falls back to the one-to-one layout when
 * two members remain. onHangupReset must build the views before acceptCall or markCallConnected
 * touch them, and onDestroy undoes the observeForever registrations made in initObservers.
 */
package com.fendano.video;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.VideoRoomActionBean;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.bean.video.TyGroupNotifyBean;
import com.belvelio.sasa.common.bean.video.TyVideoNotifyBean;
import com.belvelio.sasa.common.bean.video.VideoMemberBean;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.friend.IntStore;
import com.belvelio.sasa.common.friend.VideoPushHandler;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NotificationHelper;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.video.call.CallSettingsLoader;
import com.belvelio.sasa.video.call.CountdownTimer;
import com.belvelio.sasa.video.call.RoomInfo;
import com.belvelio.sasa.video.review.RemoteDataTrackHolder;
import com.google.gson.Gson;
import com.fendano.video.adapter.SpacesItemDecoration;
import com.fendano.video.adapter.TyVideoAdapter;
import com.fendano.video.bean.CallActionItem;
import com.fendano.video.bean.TyParticipant;
import com.fendano.video.business.RoomVideoViewModel;
import com.fendano.video.call.ActionDialogUtil;
import com.fendano.video.call.CallMenuHelper;
import com.fendano.video.call.LocalCameraManager;
import com.fendano.video.call.NameAbbreviationUtil;
import com.fendano.video.call.ParticipantManager;
import com.fendano.video.call.VideoEventListener;
import com.fendano.video.circleimage.DiscussionAvatarView;
import com.fendano.video.view.BtMemberView;
import com.fendano.video.view.ParticipantView;
import com.fendano.video.view.VideoSafaceView;
import com.twilio.video.CameraCapturer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.litepal.crud.callback.FindMultiCallback;

/**
 * Works as the listener for several collaborators: countdown timers report here through
 * onTimerFinished, the member picker through onSelected, the settings sheet through the voice,
 * video, chat and member callbacks, and the media layer through the track callbacks. Each of these
 * ends up editing the same participant lists and view maps declared below.
 */
public class RoomVideoActivity extends RoomVideoBaseActivity<RoomVideoViewModel> implements AvCountDownTimer.TimeListener, RoomMemberListFragment.SelectionListener, RoomVideoSetingFragment.Listener, VideoEventListener, VideoActionListener {
    // video layout
    protected RelativeLayout mainVideoContainer;
    protected LinearLayout callLayout;
    protected FrameLayout videoContainer, videoContainerLayout;
    protected Chronometer callTimer;
    protected View headLayout;
    /**
     * Several of these image buttons keep their on/off state in their view tag as the strings "0"
     * and "1", and the toggle methods read that tag back instead of keeping a boolean field, so
     * any code that sets an icon by hand must set the matching tag too.
     */
    protected ImageView voiceOpImage, videoOpImage, switchImage, speakerOpImage, addImage;
    protected LinearLayout settingLayout;

    // request call
    protected CircleImageView callerAvatar;
    protected ImageView senderHandUpImage, editBgImage, bewaitVoiceImage, callSpeakerImage, callVoiceImage, settingPpImage, callVideoImage, participantSpeakerImage;
    protected LinearLayout btContainer;
    protected View bewaitView, waitingView, bottomOpLayout, groupInfoView, senderInfoView;
    protected TextView targetNameView, callStatusView, inviteNameView, otherCallOnHoldView;

    // video adapter
    protected RecyclerView remoteVideoThumbnails;
    protected TyVideoAdapter videoAdapter;
    protected TyParticipant localParticipant;

    /**
     * The two lists are compared by identity string, case-insensitively, through viewModel
     * helpers. The local participant can sit in both lists at once, and the grid never takes more
     * than eight entries because onMemberClick stops at that size.
     */
    protected List<TyParticipant> gridParticipants = new ArrayList<>(), btParticipants = new ArrayList<>();
    protected ArrayList<String> avatarUrls = new ArrayList<>();

    // room setup
    protected RoomVideoSetingFragment settingFragment;

    // animations
    protected Animation enterAnimation, upAnimation, exitAnimation, goneAnimation;

    protected CountdownTimer countdownTimer;

    // bottom participants picker
    protected ViewGroup btScrollView;
    /**
     * placeholderId is handed to viewModel.fillGrid and findOtherParticipant so that filler
     * entries can be told apart from real members. groupName2 holds the name found by the group
     * query; while it is non-empty, addFriendsToGridList leaves the header text alone.
     */
    protected String placeholderId = "100000000000000000",groupName2="";
    /**
     * Strip views by identity. Entries are removed one at a time in removeBtView and cleared all
     * at once in switchToSingleMode, together with the participant views, so the two maps stay in
     * step.
     */
    protected Map<String, BtMemberView> btMemberViews = new HashMap<String, BtMemberView>();
    /**
     * Each participant's video surface by identity, separate from the tile or strip view that
     * currently hosts it. participantViewList is the list that viewModel creates these views into
     * and releases them from.
     */
    protected  Map<String, ParticipantView> participantViews = new HashMap<String, ParticipantView>();
    protected List<ParticipantView> participantViewList = new ArrayList<>();
    /**
     * Banners currently on screen, oldest first. A new banner pushes the existing ones up, and
     * each banner takes itself out of this list by tag when its 3000 ms timer ends.
     */
    List<TextView> notifyViews=new ArrayList<>();
    String notifyText="";

    /**
     * Adopts the group id announced for this room and saves it through updateRoomGroup. The room
     * sid is matched case-insensitively, and a notice with an empty group id is ignored.
     */
    Observer<TyGroupNotifyBean> groupNotifyObserver = new Observer<TyGroupNotifyBean>() {
        @Override
        public void onChanged(TyGroupNotifyBean bean) {
            if (bean != null && roomBean != null) {
                String notifyGroupId = bean.getGroupId();
                String roomSid = bean.getRoomSid();
                if (!TextUtils.isEmpty(notifyGroupId) && roomSid.equalsIgnoreCase(roomBean.getSid())) {
                    groupId = notifyGroupId;
                    viewModel.updateRoomGroup(roomBean.getSid(), groupId);
                }
            }
        }
    };

    /**
     * Ends the call when a logout is signalled. It is registered with observeForever, so it stays
     * active until onDestroy removes it.
     */
    Observer<Boolean> logoutObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean loggedOut) {
            if (loggedOut) {
                scheduleFinish();
            }
        }
    };

    /**
     * When autoAction is set the call is accepted at once with audio configured, and
     * initBewaitView has already hidden the accept and reject buttons for that case. onHangupReset
     * must run before acceptCall, because acceptCall uses senderHandUpImage, callLayout and
     * bewaitView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_room);
        // Despite its name, this call builds every view of the screen. The rest of onCreate
        // depends on those views existing.
        onHangupReset();
        requestCallPermissions();
        ParticipantManager.getInstance().setListener(this);
        if (!TextUtils.isEmpty(autoAction)) {
            CallManager.initHandlers().configureAudio(this, true);
            acceptCall();
        }
    }

    /**
     * Finds and creates all views in a fixed order. localVideoView is added before initSelfView,
     * so remoteVideoView (the current user) is stacked above it. senderHandUpImage and callLayout
     * must be found before initBewaitView, which shows them for the caller. inviteNameView must
     * exist before initCallerView writes the target name into it.
     */
    @Override
    protected void onHangupReset() {
        videoContainerLayout = findViewById(R.id.videoContainerLayout);
        videoContainer = findViewById(R.id.video_container);
        // A view keeps only its last click listener, so the anonymous listener set further down,
        // which calls onBlankTap unconditionally, is what this container runs in the end.
        videoContainer.setOnClickListener(this);
        localVideoView = viewModel.createMainVideoView(this);
        videoContainerLayout.addView(localVideoView);
        mainVideoContainer = findViewById(R.id.mainVideoContainer);
        mainVideoContainer.setOnClickListener(this);
        if (!isSingleMode) {
            localVideoView.setSingleMore(isSingleMode);
        } else {
            localVideoView.setSingleMore(isSingleMode);
        }
        initAnimations();

        // Creates remoteVideoView as the current user's own view and sets the click listeners of
        // both main views. It needs localVideoView, which is why that view is created first.
        initSelfView();

        // The self view stays hidden until connection or a video bind shows it, for example
        // through updateVideoButtons(true).
        remoteVideoView.setVisibility(View.GONE);
        remoteVideoThumbnails = findViewById(R.id.remote_video_thumbnails);
        btScrollView = findViewById(R.id.mBtScrollView);
        btContainer = findViewById(R.id.bt_containter);
        senderHandUpImage = findViewById(R.id.ty_video_sender_hand_up);
        callSpeakerImage = findViewById(R.id.ty_call_video_speaker);
        callVoiceImage = findViewById(R.id.ty_call_video_voice);
        callVideoImage = findViewById(R.id.ty_call_video_video);
        callSpeakerImage.setOnClickListener(this);
        callLayout = findViewById(R.id.callLLView);
        if (isVideo) {
            callVideoImage.setImageResource(R.drawable.ty_bewait_video_on_bg);
        }
        callVoiceImage.setOnClickListener(this);
        settingLayout = findViewById(R.id.setting_ll);
        settingLayout.setOnClickListener(this);
        participantSpeakerImage = findViewById(R.id.participant_speaker_img);
        headLayout = findViewById(R.id.ty_video_head_layout);
        bottomOpLayout = findViewById(R.id.ty_video_bt_op_layout);
        settingPpImage = findViewById(R.id.ty_ty_video_setting_pp);
        settingPpImage.setOnClickListener(this);
        updateSettingPpVisibility();

        videoOpImage = findViewById(R.id.ty_video_video_op);
        videoOpImage.setOnClickListener(this);
        editBgImage = findViewById(R.id.ty_edit_img_bg);
        editBgImage.setOnClickListener(this);

        localVideoView.getParticipantSpeakerImg().setVisibility(View.GONE);
        voiceOpImage = findViewById(R.id.ty_video_voice_op);
        voiceOpImage.setOnClickListener(this);
        speakerOpImage = findViewById(R.id.ty_video_speaker);
        speakerOpImage.setOnClickListener(this);
        switchImage = findViewById(R.id.ty_video_switch);
        switchImage.setOnClickListener(this);
        addImage = findViewById(R.id.ty_video_add);
        addImage.setOnClickListener(this);
        findViewById(R.id.ty_video_hand_up).setOnClickListener(this);
        inviteNameView = findViewById(R.id.ty_invite_name);
        callTimer = findViewById(R.id.ty_video_TvTime);
        otherCallOnHoldView = findViewById(R.id.video_otherCallIsOnTv); // other call is on hold

        // These three add the incoming-call buttons, the sender header and the waiting avatar into
        // videoContainer in this order. markCallConnected later removes some of them by reference
        // and hides others.
        initBewaitView();
        initSenderView();
        initCallerView();
        // Remaining seconds drive auto-hiding of the controls. At 0 the head and bottom bars hide,
        // and at any other value they show again.
        countdownTimer = new CountdownTimer();
        countdownTimer.getRemainingSeconds().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer seconds) {
                updateControlsVisibility(seconds);
            }

            private void updateControlsVisibility(@Nullable Integer seconds) {
                if (seconds == 0) {
                    headLayout.setVisibility(View.GONE);
                    bottomOpLayout.setVisibility(View.GONE);
                } else {
                    headLayout.setVisibility(View.VISIBLE);
                    bottomOpLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBlankTap();
            }
        });
        remoteVideoView.setOnClickListener(this);
        // Only group calls with a known group id query the local group. The first result's name
        // replaces the header text and is kept in groupName2 so that later invites do not
        // overwrite it.
        if (!isSingleMode) {
            if (!TextUtils.isEmpty(groupId)) {
                viewModel.queryGroup(groupId, new FindMultiCallback<GroupBean>() {
                    @Override
                    public void onFinish(List<GroupBean> list) {
                        if(null!=list&&list.size()>0){
                            groupName2=list.get(0).getGroupName();
                            inviteNameView.setText(list.get(0).getGroupName());
                        }
                    }
                });
            }
        }
        remoteVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapVideoViews(true);
            }
        });
        localVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapVideoViews(false);
            }
        });
        // Both the caller and an auto-accepted callee start with the speaker matching the call
        // type: on for video, off for voice. The tag each button stores follows the
        // updateSpeakerButtons convention.
        if (isCreator) {
            updateSpeakerButtons(isVideo);
        }
        if (!TextUtils.isEmpty(autoAction)) {
            updateSpeakerButtons(isVideo);
        }
    }

    /**
     * Single mode uses INVISIBLE instead of GONE, so the button keeps its space in the header.
     */
    protected void updateSettingPpVisibility(){
        if (isSingleMode) {
            settingPpImage.setVisibility(View.INVISIBLE);
        } else {
            settingPpImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early without permissions or a room. Otherwise it reloads the media settings from
     * the room's bitrates, rebuilds what onStop released, re-applies the speaker choice, refreshes
     * the strip, and republishes tracks for a connected video call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!hasCallPermissions()) {
            return;
        }
        if (room == null) {
            return;
        }
        if (room != null) {
            mediaConfig = CallSettingsLoader.getInstance().loadConfig(this, roomBean.getAudioBitrate() + "", roomBean.getVideoBitrate() + "");
        }
        // onStop sets mediaEngine to null, so the camera manager is rebuilt here after each stop.
        if (mediaEngine == null) {
            mediaEngine = new LocalCameraManager(this, getCameraSource());
        }
        // releaseLocalVideo in onStop clears the video track when the call was connected. In that
        // case the track is recreated here, rendered into the self view, and the self tile shows
        // its avatar stub only when video is off.
        if (localVideoTrack == null) {
            initMediaEngine();
            bindSelfView(isVideo);
            refreshSelfState(!isVideo, false);
        }
        // Speaker routing follows speakerOpImage's tag through updateAudioRoute, so it is
        // re-applied after the app returns to the foreground.
        if (isCallConnected) {
            updateAudioRoute();
        }
        refreshBtMembers();
        if (isCallConnected && isVideo) {
            publishLocalTracks();
        }
    }

    /**
     * Media setup runs right after the base class prepares the room.
     */
    @Override
    protected void prepareRoom() {
        super.prepareRoom();
        prepareMedia();
    }

    protected void initAnimations() {
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.messege_enter);
        upAnimation = AnimationUtils.loadAnimation(this, R.anim.messege_up);
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.messege_exit);
        goneAnimation = AnimationUtils.loadAnimation(this, R.anim.messege_gone);
    }

    /**
     * In single mode this puts the other party into localVideoView. The callee takes the room
     * sender's id, image and nickname, and the caller takes the first friend. Either way the
     * identity is registered with registerParticipant. The caller branch expects friends to hold
     * at least one entry.
     */
    protected void refreshMainView() {
        if (localVideoView == null) {
            return;
        }
        if (isSingleMode) {
            if (!isCreator && roomBean != null) {
                localVideoView.setIdentity(roomBean.getFromId());
                localVideoView.setImage(roomBean.getFromHeadImg());
                localVideoView.setNickName(NameAbbreviationUtil.abbreviate(roomBean.getFromNickname()));
                registerParticipant(roomBean.getFromId());
            } else {
                localVideoView.setIdentity(friends.get(0).getUserId());
                localVideoView.setImage(friends.get(0).getTargetImage());
                localVideoView.setNickName(NameAbbreviationUtil.abbreviate(friends.get(0).getRemarkOrNickName()));
                registerParticipant(friends.get(0).getUserId());
            }
        }
    }

    /**
     * The callee gets the incoming-call view with accept, voice, video and hang-up buttons. The
     * caller gets only the hang-up button and the call layout.
     */
    protected void initBewaitView() {
        if (!isCreator) {
            if(null!=roomBean){
                // Stores 1 under the room sid in IntStore. acceptCall and onRoomCreated store the
                // same value, and readyConnect later stores 4.
                IntStore.getInstance().put(roomBean.getSid(),1);
            }
            bewaitView = viewModel.createBewaitView(this, isCreator);
            videoContainer.addView(bewaitView);
            bewaitView.findViewById(R.id.avCallSureImg).setOnClickListener(this);// 同意
            bewaitVoiceImage = bewaitView.findViewById(R.id.ty_bewait_video_voice);
            bewaitVoiceImage.setOnClickListener(this);
            bewaitView.findViewById(R.id.ty_bewait_video_video).setOnClickListener(this);
            bewaitView.findViewById(R.id.ty_bewait_video_handup).setOnClickListener(this);
            // Unless the room is a re-invite (getReInvite() == 1), the voice and video toggles are
            // hidden and only accept and hang-up remain. For a video call the accept button gets
            // the video icon.
            if (roomBean != null && roomBean.getReInvite() != 1) {
                bewaitVoiceImage.setVisibility(View.GONE);
                bewaitView.findViewById(R.id.ty_bewait_video_video).setVisibility(View.GONE);
                if (isVideo) {
                    ((ImageView) bewaitView.findViewById(R.id.avCallSureImg)).setImageResource(R.drawable.video_call_accept);
                }
            }
            if (isVideo) {
                ((ImageView) bewaitView.findViewById(R.id.ty_bewait_video_video)).setImageResource(R.drawable.ty_bewait_video_on_bg);
            }
            // An auto-accepted call hides every button, because onCreate accepts it without user
            // input.
            if (!TextUtils.isEmpty(autoAction)) {
                bewaitView.findViewById(R.id.avCallSureImg).setVisibility(View.GONE);
                bewaitVoiceImage.setVisibility(View.GONE);
                bewaitView.findViewById(R.id.ty_bewait_video_video).setVisibility(View.GONE);
                bewaitView.findViewById(R.id.ty_bewait_video_handup).setVisibility(View.GONE);
            }
        } else {
            senderHandUpImage.setVisibility(View.VISIBLE);
            senderHandUpImage.setOnClickListener(this);
            callLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the header above the call. The callee sees the caller's name and whether the call is
     * video or voice. The caller sees their own avatar and an invite text. With autoAction set,
     * the line below the name switches to a connecting message.
     */
    protected void initSenderView() {
        senderInfoView = viewModel.createSenderInfoView(this);
        if (!isCreator) {
            if (roomBean != null) {
                ((TextView) senderInfoView.findViewById(R.id.ty_sender_avNameTv)).setText(roomBean.getFromNickname());
            }
            if (isVideo) {
               ((TextView) senderInfoView.findViewById(R.id.ty_sender_group_info_tv)).setText(StringUtils2.getString(R.string.fendano_video_call_new));
            }else {
                ((TextView) senderInfoView.findViewById(R.id.ty_sender_group_info_tv)).setText(StringUtils2.getString(R.string.fendano_voice_call_new));
            }
        } else {
            senderInfoView.findViewById(R.id.ty_sender_avNameTv).setVisibility(View.VISIBLE);
            senderInfoView.findViewById(R.id.ty_sender_VideoImagHead).setVisibility(View.VISIBLE);
            ((TextView) senderInfoView.findViewById(R.id.ty_sender_avNameTv)).setText(StringUtils2.getString(R.string.fendano_invite_call_mark));
            senderInfoView.findViewById(R.id.ty_sender_group_info_tv).setVisibility(View.GONE);

            ImageUtils.loadAvatar(((ImageView) senderInfoView.findViewById(R.id.ty_sender_VideoImagHead)), UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
            ((TextView) senderInfoView.findViewById(R.id.ty_sender_group_info_tv)).setText(StringUtils2.getString(R.string.ty_group_invite_fendano_call_mark));
            ((TextView) senderInfoView.findViewById(R.id.ty_sender_group_info_tv)).setTextSize(ScreenUtil.dpToPx(8.0F));
        }
        if (!TextUtils.isEmpty(autoAction) && senderInfoView != null) {
            ((TextView) senderInfoView.findViewById(R.id.ty_sender_group_info_tv)).setText(StringUtils2.getString(R.string.av_meeting_connecting_info));
        }
        // The header sits 10 dp from the top for the callee and 50 dp for the caller. For a
        // one-to-one caller it is then hidden, leaving only the waiting view.
        int h = 10;
        if (isCreator) {
            h = 50;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtil.dpToPx(h);
        videoContainer.addView(senderInfoView, params);
        if (isCreator && isSingleMode) {
            senderInfoView.setVisibility(View.GONE);
        }
        initGroupInfoView();
    }

    /**
     * Only a group caller gets this view, so both early returns leave groupInfoView null for
     * everyone else. The title joins up to three friend names, and the avatar row and title are
     * filled only when more than one friend was invited.
     */
    protected void initGroupInfoView() {
        if (isSingleMode) {
            return;
        }
        if (!isCreator) {
            return;
        }
        groupInfoView = viewModel.createGroupInfoView(this, isCreator);
        DiscussionAvatarView daview = groupInfoView.findViewById(R.id.daview);
        TextView markTextView = groupInfoView.findViewById(R.id.ty_group_user_info_mark_tv);
        // Worked title examples: friends [A] gives "A"; [A, B] gives "A , B"; [A, B, C] gives "A ,
        // B and C"; five friends give "A , B" followed by the formatted mark text with "3", which
        // is size minus 2.
        String groupName = "";
        if (!isCreator) {
            if (!isSingleMode) {
                if (null != roomBean) {
                    for (VideoRoomUserBean userBean : roomBean.getParticipantList()) {
                        avatarUrls.add(userBean.getImage());
                        registerParticipant(userBean.getUserId());
                    }
                    daview.setAvatarsFromUsers(roomBean.getParticipantList());
                }
            }
        } else {
            if (!isSingleMode) {
                for (Friend remoteUser : friends) {
                    registerParticipant(remoteUser.getUserId());
                }
                // Reads friends before the null check further down, so friends must be non-empty
                // here.
                groupName = friends.get(0).getRemarkOrNickName();
                if (friends.size() > 1) {
                    groupName = groupName + " , " + friends.get(1).getRemarkOrNickName();
                    if (friends.size() == 3) {
                        groupName = groupName + " and " + friends.get(2).getRemarkOrNickName();
                    }
                }
                if (friends != null && friends.size() > 1) {
                    daview.setAvatarsFromFriends(friends);
                    markTextView.setText(groupName + ((friends.size() > 3) ? (String.format(getResources().getString(R.string.ty_group_user_info_mark), (friends.size() - 2) + "")) : ""));
                }
            }
        }
        videoContainer.addView(groupInfoView);
    }

    /**
     * Adds the waiting view with the target's avatar, name and call status. The caller sees the
     * first friend and a calling text. The callee sees the room sender and a video or voice
     * waiting text with a matching icon.
     */
    protected void initCallerView() {
        waitingView = viewModel.createWaitingView(this);
        videoContainer.addView(waitingView);
        callerAvatar = (CircleImageView) waitingView.findViewById(com.belvelio.sasa.video.R.id.video_mcircleimageview);
        // These lookups go through the activity, which works because waitingView was added to
        // videoContainer just above. The second callerAvatar lookup replaces the first with the
        // view that the activity finds.
        targetNameView = findViewById(com.belvelio.sasa.video.R.id.video_targetNameTv);
        callStatusView = findViewById(com.belvelio.sasa.video.R.id.video_callStatusTv);
        callerAvatar = findViewById(com.belvelio.sasa.video.R.id.video_mcircleimageview);
        if (isCreator && null!=friends) {
            targetNameView.setText(friends.get(0).getRemarkOrNickName());
            inviteNameView.setText(friends.get(0).getRemarkOrNickName());
            loadAvatar(friends.get(0).getNickname(), friends.get(0).getTargetImage(), friends.get(0).getUserId());
            callStatusView.setText(StringUtils2.getString(com.belvelio.sasa.video.R.string.av_calling_info_str));
            callStatusView.setVisibility(View.VISIBLE);
        } else {
            if (roomBean != null) {
                targetNameView.setText(roomBean.getFromNickname());
                inviteNameView.setText(roomBean.getFromNickname());
                loadAvatar(roomBean.getFromNickname(), roomBean.getFromHeadImg(), roomBean.getFromId());
                if (isVideo) {
                    if (callStatusView != null) {
                        callStatusView.setText(StringUtils2.getString(com.belvelio.sasa.video.R.string.ty_group_be_wait_info_video));
                        viewModel.setStatusIcon(this,callStatusView,com.belvelio.sasa.video.R.drawable.video_be_call_video);
                    }
                } else {
                    if (callStatusView != null) {
                        callStatusView.setText(StringUtils2.getString(com.belvelio.sasa.video.R.string.ty_group_be_wait_info_voice));
                        viewModel.setStatusIcon(this,callStatusView,com.belvelio.sasa.video.R.drawable.video_be_call_voice);
                    }
                }
                callStatusView.setVisibility(View.VISIBLE);
            }
        }
        // The callee never sees this view before connecting. The caller sees it only for a
        // one-to-one call, because a group call shows groupInfoView instead.
        if (!isCreator) {
            waitingView.setVisibility(View.GONE);
        } else {
            if (null!=friends&&friends.size() > 1) {
                waitingView.setVisibility(View.GONE); // group call
            }
        }
    }

    /**
     * Loads the avatar into callerAvatar from the id and image only, and does nothing before that
     * view exists.
     */
    protected void loadAvatar(String nickname, String image, String id) {
        if (callerAvatar == null) {
            return;
        }
        ImageUtils.loadAvatar(callerAvatar, id, image);
    }

    /**
     * The base is the current elapsedRealtime, so the chronometer counts from the moment of
     * connection. showFloatWindow passes the same base on so the floating window can continue the
     * count.
     */
    protected void startCallTimer() {
        if (callTimer != null) {
            callTimer.setBase(SystemClock.elapsedRealtime());
            callTimer.setVisibility(View.VISIBLE);
            callTimer.start();
        }
    }

    protected void stopCallTimer() {
        if (callTimer != null) {
            callTimer.stop();
        }
    }

    /**
     * Switches to the grid. It hides the main views, adds localParticipant to the grid once, and
     * sets up a two-column GridLayoutManager, the adapter, its click handlers and the span rules.
     * It also registers the current user's ParticipantView. It relies on localParticipant, which
     * markCallConnected creates, and does nothing in single mode.
     */
    protected void enterGridMode(boolean isInvite) {
        if (isSingleMode) {
            return;
        }
        setMainViewVisible(false);
        settingPpImage.setTag("0");
        // The containment check keeps the local user from being added twice when grid mode is
        // entered again, for example after an invite from single mode.
        if (!viewModel.containsParticipant(UserCookies.getUserInfo().getUserId(), gridParticipants)) {
            localParticipant.setState(getLocalState());
            gridParticipants.add(localParticipant);
        }
        if (videoContainerLayout != null) {
            videoContainerLayout.setVisibility(View.GONE);
        }
        remoteVideoThumbnails.setVisibility(View.VISIBLE);
        // Two columns. getSpanSize below returns 2 to make a tile fill a whole row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        remoteVideoThumbnails.setLayoutManager(layoutManager);

        // Initial item height: three tiles give rows = 1, and calcItemHeight gets the container
        // height and 1. One tile gives rows = 0, so -1 is passed and the span lookup sizes it
        // instead.
        int rows = gridParticipants.size() / 2;
        int itemHeight = -1;
        if (rows > 0) {
            itemHeight = viewModel.calcItemHeight(videoContainer.getHeight(), rows);
        }

        // The starting item size is half the screen width and a quarter of the container height.
        // getSpanSize overwrites both for the actual count.
        videoAdapter = new TyVideoAdapter(gridParticipants, this, viewModel.getScreenWidth(this) / 2, videoContainer.getHeight() / 4, itemHeight);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(2);
        // Entering grid mode more than once would otherwise stack another spacing decoration each
        // time.
        if (remoteVideoThumbnails.getItemDecorationCount() == 0) {
            remoteVideoThumbnails.addItemDecoration(itemDecoration);
        }
        // Long-pressing a tile opens a member menu, except when the grid has one tile. Index 0
        // opens a chat with that member. The last index removes the member, or ends the call when
        // the tile is the current user. Other indexes toggle the own mic or mute another member.
        videoAdapter.setLongClickListener(new TyVideoAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, final String identity, final String name, final String image, boolean muted) {
                if (gridParticipants.size() == 1) {
                    return;
                }
                if (!TextUtils.isEmpty(identity) && identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())
                        && gridParticipants.size() == 1) {
                    return;
                }
                CallMenuHelper.showMemberActions(RoomVideoActivity.this, position, identity, -1, muted ? 1 : 0, new ActionDialogUtil.ActionItemClickListener() {
                    @Override
                    public void onItemClick(List items, int index) {
                        // Chat is not offered for oneself. For other members a Friend is built
                        // from the tile's identity, name and image.
                        if (index == 0) {
                            if (!TextUtils.isEmpty(identity) && identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                                return;
                            }
                            openChat(isSingleMode, true, viewModel.buildFriend(identity, name, image));
                        } else if (index == items.size() - 1 && items.size() > 1) { // clear
                            if (!TextUtils.isEmpty(identity) && identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                                scheduleFinish();
                                return;
                            }
                            if (roomBean != null && !TextUtils.isEmpty(identity)) {
                                viewModel.removeParticipant(identity, roomBean.getUniqueName());
                            }
                        } else {
                            // The middle entries mute: the own tile toggles the local mic, and
                            // another tile sends a mute unless the chosen item's type is 0.
                            if (!TextUtils.isEmpty(identity) && identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                                toggleMicrophone();
                                return;
                            }
                            if (items != null) {
                                Object item = items.get(index);
                                if (item instanceof CallActionItem) {
                                    if (((CallActionItem) item).getType() == 0) {
                                        return;
                                    }
                                    muteParticipant(identity);
                                }
                            }
                        }
                    }
                });
            }
        });
        // A single tap goes to onBlankTap, the clear button asks for confirmation before removing
        // a tile, and a double tap moves a member to the front of the grid.
        videoAdapter.setClickListener(new TyVideoAdapter.OnItemClickListener() {
            @Override
            public void onClearClick(int id, String identity, TyParticipant participant) {
                String confimStr =StringUtils2.getString(com.belvelio.sasa.chatm.R.string.ty_video_dialog_you_confim_to_close);
                confirmRemoveParticipant(confimStr, id, identity, participant);
            }

            @Override
            public void onItemClick(int id, String identity) {
                onBlankTap();
            }

            // Before reordering, refreshParticipantViews lifts every participant view out of its
            // tile, so no view stays stuck in a holder the adapter will rebind. promoteParticipant
            // then reorders the list and the adapter is refreshed.
            @Override
            public void onItemDoubleClick(int position, final String identity, TyParticipant participant) {
                if (gridParticipants.size() == 1) {
                    return;
                }
                if (TextUtils.isEmpty(identity)) {
                    return;
                }
                refreshParticipantViews(identity);
                viewModel.promoteParticipant(gridParticipants, identity);
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
                // After 100 ms the new holders are laid out, so findViewHolderForLayoutPosition in
                // bindParticipantView can find the promoted member's tile.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindParticipantView(identity);
                    }
                }, 100);
                settingPpImage.setTag("0");
                settingPpImage.setImageResource(R.drawable.ty_video_setting_pp_bg);
            }
        });
        remoteVideoThumbnails.setAdapter(videoAdapter);
        // Chooses each tile's span and, as a side effect, the adapter's item size for the current
        // count. One tile fills the container. Two tiles each take the full width and half the
        // height. Four, six and eight tiles form 2x2, 2x3 and 2x4 grids. Any other count divides
        // the height by viewModel.getRowCount.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // A span of 2 on a two-column grid makes the tile fill the whole row.
                if (gridParticipants.size() == 1) {
                    videoAdapter.setItemWidth(viewModel.getScreenWidth(RoomVideoActivity.this));
                    videoAdapter.setItemHeight(videoContainer.getHeight());
                    spanSize = 2;
                } else if (gridParticipants.size() > 1 && gridParticipants.size() < 3) {
                    videoAdapter.setItemWidth(viewModel.getScreenWidth(RoomVideoActivity.this));
                    videoAdapter.setItemHeight(videoContainer.getHeight() / 2);
                    spanSize = 2;
                } else if (gridParticipants.size() == 4) {
                    videoAdapter.setItemWidth(viewModel.getScreenWidth(RoomVideoActivity.this) / 2);
                    videoAdapter.setItemHeight(videoContainer.getHeight() / 2);
                } else if (gridParticipants.size() == 6) {
                    videoAdapter.setItemWidth(viewModel.getScreenWidth(RoomVideoActivity.this) / 2);
                    videoAdapter.setItemHeight(videoContainer.getHeight() / 3);
                } else if (gridParticipants.size() == 8) {
                    videoAdapter.setItemWidth(viewModel.getScreenWidth(RoomVideoActivity.this) / 2);
                    videoAdapter.setItemHeight(videoContainer.getHeight() / 4);
                } else {
                    // For odd counts such as 3, 5 or 7, each tile gets the container height
                    // divided by the row count. isOddCount then lets the last tile take both
                    // columns, and setSpacing receives the row height.
                    int rows = viewModel.getRowCount(gridParticipants.size());
                    int height = videoContainer.getHeight() / rows;
                    videoAdapter.setItemWidth(viewModel.getScreenWidth(RoomVideoActivity.this) / 2);
                    videoAdapter.setItemHeight(height);
                    // the last item of an odd-sized grid spans both columns
                    if (viewModel.isOddCount(gridParticipants) && position == gridParticipants.size() - 1 && gridParticipants.size() > 1) {
                        spanSize = 2;
                        videoAdapter.setSpacing(height);
                    }
                }
                return spanSize;
            }

        });
        if (roomBean != null) {
            roomBean.setSingleMode(isSingleMode);
        }
        // Creates the current user's surface and registers it under the own user id, so
        // bindParticipantView can later place it in the own tile.
        ParticipantView participantView = viewModel.createParticipantView(participantViewList, UserCookies.getUserInfo().getUserId(), this);

        if (isVideo && participantView != null) {
            participantView.setHasVideo(true);
        }
        participantViews.put(UserCookies.getUserInfo().getUserId(), participantView);
        remoteVideoThumbnails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBlankTap();
            }
        });
        // The own tile starts with its avatar stub showing and mirroring on. toggleVideoState and
        // refreshAdapter later set the real state.
        refreshSelfState(true, true);
    }

    /**
     * Moves the peer shown in the one-to-one layout into the strip when a call grows into a group.
     * It skips the current user and any identity already in the strip, and takes its state from
     * getRemoteState.
     */
    protected void refreshParticipants() {
        if (localVideoView != null) {
            if (!TextUtils.isEmpty(localVideoView.getIdentity())) {
                if (!localVideoView.getIdentity().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                    if (!viewModel.containsParticipant(localVideoView.getIdentity(), btParticipants)) {
                        btParticipants.add(viewModel.createParticipant(localVideoView.getIdentity(), localVideoView.getImage(), localVideoView.getNickName(), getRemoteState(localVideoView.getIdentity())));
                    }
                }
            }
        }
    }


    /**
     * Fills the bottom strip in group mode. Members from the room or friend list come first, then
     * the local participant once, then any newly invited friends. Each identity without a strip
     * view gets a BtMemberView and a participant view. The peer's video renderer is moved from
     * localVideoView to its strip view, and the own view is bound into the grid after 500 ms.
     */
    protected void refreshAfterInvite(boolean isInvite, List<Friend> invitedFriends) {
        if (isSingleMode) {
            return;
        }
        setMainViewVisible(false);
        updateSettingPpVisibility();
        if (!isInvite) {
            // The source is the friend list for the caller and the room's participant list for the
            // callee, so roomBean must be set on the callee side.
            btParticipants.addAll(viewModel.buildParticipants(isCreator ? friends : roomBean.getParticipantList(), 0, isSingleMode, this, btParticipants, inviteNameView, groupName2, localVideoView));
            // When the source list yields nothing, the member currently shown in localVideoView is
            // used, which keeps the existing peer when a one-to-one call turns into a group.
            if (isCreator && friends.size() == 0) {
                refreshParticipants();
            }
            if (!isCreator && btParticipants.size() == 0) {
                refreshParticipants();
            }
        } else {
            refreshParticipants();
        }

        if (btParticipants == null) {
            return;
        }
        if (btParticipants.size() == 0) {
            return;
        }
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
        // The local participant is added with its current track state, once per strip.
        if (!viewModel.containsParticipant(UserCookies.getUserInfo().getUserId(), btParticipants)) {
            localParticipant.setState(getLocalState());
            btParticipants.add(localParticipant);
        }
        if (isInvite) {
            btParticipants.addAll(viewModel.buildParticipants(invitedFriends, 0, isSingleMode, this, btParticipants, inviteNameView, groupName2, localVideoView));
        }
        btContainer.setVisibility(View.VISIBLE);
        btScrollView.setVisibility(View.VISIBLE);
        // Only identities without a strip view get one. Every new strip view starts in non-video
        // mode until a track callback switches it.
        for (TyParticipant participant : btParticipants) {
            if (participant != null && !TextUtils.isEmpty(participant.getIdentity()) && !btMemberViews.containsKey(participant.getIdentity()))
            {
                BtMemberView btMemberView = viewModel.createBtMemberView(participant, btScrollView, this);
                btMemberViews.put(participant.getIdentity(), btMemberView);
                viewModel.addParticipantView(participant.getIdentity(), btMemberView, participantViews, this, participantViewList);
                btMemberView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof BtMemberView) {
                            onBtMemberClick(((BtMemberView) v).getIdentity());
                        }
                    }
                });
                btMemberView.setVideoMode(false);
            }
        }
        // Moves the existing peer's video from the one-to-one view to its strip view. The renderer
        // is removed from localVideoView first, and it is attached to the strip only if the peer's
        // video is enabled.
        if (localVideoView != null) {
            if (!TextUtils.isEmpty(localVideoView.getIdentity())) {
                if (!localVideoView.getIdentity().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                    boolean videoEnable = ParticipantManager.getInstance().isVideoEnabled(localVideoView.getIdentity());
                    ParticipantManager.getInstance().removeVideoRenderer(localVideoView.getIdentity(), localVideoView.getParticipantView());
                    onUserStateChanged(localVideoView.getIdentity(), true);
                    if (videoEnable && participantViews.containsKey(localVideoView.getIdentity())) {
                        ParticipantManager.getInstance().addVideoRenderer(localVideoView.getIdentity(), participantViews.get(localVideoView.getIdentity()));
                        if (btMemberViews.containsKey(localVideoView.getIdentity())) {
                            btMemberViews.get(localVideoView.getIdentity()).setVideoMode(true);
                        }
                    }
                }
            }
        }
        setBtMemberMark(UserCookies.getUserInfo().getUserId(), 0, true);
        // The 500 ms delay gives the grid adapter time to lay out the own tile before the own view
        // is placed in it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindParticipantView(UserCookies.getUserInfo().getUserId());
            }
        }, 500);
    }

    /**
     * Places a member's participant view into its grid tile. It returns when the identity is not
     * in the grid and does nothing when the tile's holder is not laid out yet, which is why
     * callers post this with a delay after changing the adapter.
     */
    protected void bindParticipantView(String identity) {
        int position = viewModel.indexOfParticipant(identity, gridParticipants);
        if (position < 0) {
            return;
        }
        // Detaches the view from any strip or tile parent first, because a view can have only one
        // parent.
        viewModel.detachViews(identity, btMemberViews, participantViews);

        final ParticipantView participantView = viewModel.obtainParticipantView(identity, participantViews, btMemberViews, this, participantViewList);

        if (participantView != null) {
            RecyclerView.ViewHolder viewHolder = remoteVideoThumbnails.findViewHolderForLayoutPosition(position);
            if (viewHolder != null) {
                if (viewHolder instanceof TyVideoAdapter.VideoHolder) {
                    TyVideoAdapter.VideoHolder videoHolder = (TyVideoAdapter.VideoHolder) viewHolder;
                    videoHolder.videoView.setImage(gridParticipants.get(position).getImage());
                    videoHolder.videoView.loadAvatar(gridParticipants.get(position).getImage(), identity, gridParticipants.get(position).getDefaultName());
                    videoHolder.videoView.addParticipantView(participantView);
                    // With voice only, the own tile shows its avatar stub instead of an empty
                    // video surface.
                    if (identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId()) && isVideo == false) {
                        videoHolder.videoView.setStubVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Before the grid changes, this takes each grid member's view out of its tile and puts it back
     * into that member's strip view. The own view is left out of the strip step, because the
     * current user does not get a strip entry here.
     */
    protected void refreshParticipantViews(String myselfId) {
        if (gridParticipants == null) {
            return;
        }
        for (int i = 0; i < gridParticipants.size(); i++) {
            String identity = gridParticipants.get(i).getIdentity();
            if (participantViews != null && participantViews.containsKey(identity)) {
                ParticipantView participantView = participantViews.get(identity);
                attachToGridHolder(participantView, identity);
                if (!identity.equalsIgnoreCase(myselfId)) {
                    updateBtMemberView(identity, participantView.getState(), participantView);
                }
            }
        }
    }

    /**
     * Despite its name, this removes the participant view from the tile at the identity's grid
     * position through detachFromParent. It does nothing if that tile is not laid out.
     */
    protected void attachToGridHolder(ParticipantView participantView, String identity) {
        if (participantView != null) {
            int position = viewModel.indexOfParticipant(identity, gridParticipants);
            RecyclerView.ViewHolder viewHolder = remoteVideoThumbnails.findViewHolderForLayoutPosition(position);
            if (viewHolder != null) {
                if (viewHolder instanceof TyVideoAdapter.VideoHolder) {
                    ((TyVideoAdapter.VideoHolder) viewHolder).videoView.detachFromParent(participantView, true);
                }
            }
        }
    }

    /**
     * Hands a participant view back to its strip view. Identities equal to the current user's id
     * return at the top.
     */
    protected void updateBtMemberView(String identity, int state, ParticipantView participantView) {
        if (identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
            return;
        }
        if (btMemberViews != null && btMemberViews.containsKey(identity)) {
            BtMemberView btMemberView = btMemberViews.get(identity);
            btMemberView.attachParticipantView(participantView);
            if (identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                state = getLocalState();
                if ((state == 7 || state == 0) && isVideo) {
                    btMemberView.setVideoMode(true);
                }
            }
        }
    }

    /**
     * true shows the one-to-one views and hides the grid, and false does the reverse.
     * localVideoView uses INVISIBLE and keeps its place, while remoteVideoView uses GONE.
     */
    protected void setMainViewVisible(boolean isVisible) {

        if (localVideoView != null) {
            localVideoView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if (remoteVideoView != null) {
            remoteVideoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        if (remoteVideoThumbnails != null) {
            remoteVideoThumbnails.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Runs once per call, guarded by isCallConnected. It creates localParticipant, removes the
     * ringing views, shows the bars, starts the timer, sets the buttons, writes call log state 4,
     * and builds either the one-to-one or the group layout.
     */
    @Override
    protected void markCallConnected() {
        // Several callbacks can report connection, and this check stops the layout from being
        // built twice.
        if (isCallConnected) {
            return;
        }
        super.markCallConnected();
        // Needs roomBean, whose sid the local participant carries. The second argument is 0 for
        // video and 1 for voice.
        localParticipant = viewModel.createLocalParticipant(roomBean.getSid(), isVideo ? 0 : 1);

        refreshMainView();
        if (!isCreator) {
            if (bewaitView != null) {
                videoContainer.removeView(bewaitView);
            }
        }
        // Name and status text are hidden once connected. The waiting view itself stays only for
        // voice calls, where it shows the peer's avatar.
        if (waitingView != null) {
            targetNameView.setVisibility(View.INVISIBLE);
            callStatusView.setVisibility(View.INVISIBLE);
            if (isVideo) {
                waitingView.setVisibility(View.GONE);
            }
        }
        if (groupInfoView != null) {
            videoContainer.removeView(groupInfoView);
        }
        if (senderInfoView != null) {
            videoContainer.removeView(senderInfoView);
        }
        headLayout.setVisibility(View.VISIBLE);
        bottomOpLayout.setVisibility(View.VISIBLE);
        startCallTimer();
        updateVideoButtons(isVideo);
        // 自己是否是接受者
        if (!isCreator) {
            updateSpeakerButtons(isVideo);
            if (isVideo) {
                speakerOpImage.setTag("0");
            } else {
                speakerOpImage.setTag("1");
            }
        }
        // Records state 4 in the call log through setCallState, which keys the record by the
        // room's message id.
        setCallState(4);
        // Single mode resets the speaking markers and shows backgrounds. Group mode builds the
        // grid first, because that adds localParticipant, and only then fills the strip.
        if (isSingleMode) {
            localVideoView.resetSpeaker();
            remoteVideoView.resetSpeaker();
            localVideoView.showSelfBackground();
        } else {
            enterGridMode(false);
            refreshAfterInvite(false,new ArrayList<>());
        }

        senderHandUpImage.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);
        CallManager.initHandlers().setCallConnected(true);
        LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, "result");
    }

    /**
     * Shows a short banner for a join, mute, removal or leave. It is synchronized and runs only
     * while connected. A join or leave is skipped when the identity is already in joinedUsers or
     * offlineUsers, so each is announced once per state.
     */
    @Override
    public void notifyCallEvent(final String identity, String joinedName, boolean isMute, String operatorName, String targetName, String leftName) {
        synchronized (this) {
            if (!isCallConnected) {
                return;
            }
            if (enterAnimation == null) {
                return;
            }
            if (!TextUtils.isEmpty(joinedName) && !TextUtils.isEmpty(identity)) {
                if (joinedUsers.contains(identity)) {
                    return;
                }
            }
            if (!TextUtils.isEmpty(leftName) && !TextUtils.isEmpty(identity)) {
                if (offlineUsers.contains(identity)) {
                    return;
                }
            }
            // Each existing banner gets the upward animation and is moved by shiftNotifyView
            // according to its index, which makes room for the new one at slot 0.
            if (notifyViews.size() > 0) {
                for (int i = 0; i < notifyViews.size(); i++) {
                    final TextView textView = notifyViews.get(i);
                    if (textView != null && upAnimation != null) {
                        textView.startAnimation(upAnimation);
                        viewModel.shiftNotifyView(this, i, textView);
                    }
                }
            }
            // A join records the identity in joinedUsers and takes it out of offlineUsers, so a
            // later leave can be announced. For example, joinedName "Ann" with identity "12" gives
            // "Ann has Joined". A mute gives "operator muted target"; an event that is not a mute
            // gives "operator removed target".
            if (!TextUtils.isEmpty(joinedName)) {
                notifyText = joinedName + " has Joined";
                if (!TextUtils.isEmpty(identity)) {
                    joinedUsers.add(identity);
                }
                if (!TextUtils.isEmpty(identity) && offlineUsers.contains(identity)) { // 再次加入则进行移除
                    offlineUsers.remove(identity);
                }
            } else if (isMute && !TextUtils.isEmpty(targetName)) {
                notifyText = operatorName + " muted " + targetName;
            } else if (!isMute && !TextUtils.isEmpty(targetName)) {
                notifyText = operatorName + " removed " + targetName;
            }
            // A leave is checked last, so its text wins over any other text set above, and the
            // identity is recorded in offlineUsers.
            if (!TextUtils.isEmpty(leftName)) {
                notifyText = leftName + " has left";
                if (!TextUtils.isEmpty(identity)) {
                    offlineUsers.add(identity);
                }
            }

            final String bannerText = notifyText;
            // The banner is created 100 ms later, after the existing ones have started moving up.
            // A null view or one without text is dropped.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Random random = new Random();
                    // A random suffix makes the tag unique per banner, so removeNotifyByTag takes
                    // out only this one even if the same member triggers several.
                    String tag = identity + random.nextInt();
                    final TextView mText = viewModel.createNotifyView(RoomVideoActivity.this, 0, bannerText, tag);
                    if (mText == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(mText.getText())) {
                        return;
                    }
                    mText.startAnimation(enterAnimation);
                    videoContainer.addView(mText);
                    videoContainer.bringChildToFront(mText);
                    notifyViews.add(mText);
                    scheduleNotifyRemoval(mText);
                }
            }, 100);
        }
    }

    /**
     * Each banner lives for 3000 ms. It is then dropped from notifyViews by tag and removed from
     * the container.
     */
    protected void scheduleNotifyRemoval(final TextView textView) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                removeNotifyByTag(textView.getTag() + "");
                videoContainer.removeView(textView);
            }
        }, 3000);
    }

    /**
     * Walks the list backwards so removing an entry does not shift the ones still to be checked.
     * Tags are compared as strings, case-insensitively, and views without a tag are skipped.
     */
    protected void removeNotifyByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // Every match is removed, though the random tags make a single match the normal case.
        for (int i = notifyViews.size() - 1; i > -1; i--) {
            TextView textView = notifyViews.get(i);
            if (textView == null) {
                continue;
            }
            if (textView.getTag() == null) {
                continue;
            }
            if (tag.equalsIgnoreCase(textView.getTag() + "")) {
                notifyViews.remove(i);
            }
        }
    }

    /**
     * Sets the video button and, in single mode, what the self area shows. With video off, the
     * switch-camera button is hidden. With video on, the local track is rendered into the self
     * view and the switch button shows.
     */
    protected void updateVideoButtons(boolean isVideo) {
        if (!isVideo) {
            videoOpImage.setImageResource(R.drawable.ty_bewait_video_off_bg);
            if (isSingleMode) {
                // When remoteVideoView carries the "myself" tag, the waiting view and caller
                // avatar are brought above it and the view is hidden. Otherwise it only switches
                // to its avatar state.
                if (remoteVideoView.getTag() != null && (remoteVideoView.getTag() + "").equalsIgnoreCase("myself")) {
                    if (callerAvatar != null) {
                        callerAvatar.setVisibility(View.VISIBLE);
                        callerAvatar.bringToFront();
                        videoContainer.bringChildToFront(waitingView);
                        videoContainer.bringChildToFront(callerAvatar);
                        waitingView.setVisibility(View.VISIBLE);
                    }
                    remoteVideoView.setVisibility(View.INVISIBLE);
                } else {
                    remoteVideoView.setAvatarState(true);
                }
            }
            switchImage.setVisibility(View.INVISIBLE);
        } else {
            // With video on, the avatar is hidden, the self view is shown (and brought forward
            // when tagged "myself"), and the waiting view goes away.
            videoOpImage.setImageResource(R.drawable.ty_bewait_video_on_bg);
            if (isSingleMode) {
                if (callerAvatar != null) {
                    callerAvatar.setVisibility(View.INVISIBLE);
                }
                remoteVideoView.setAvatarState(false);
                remoteVideoView.setVisibility(View.VISIBLE);
                if (remoteVideoView.getTag() != null && (remoteVideoView.getTag() + "").equalsIgnoreCase("myself")) {
                    remoteVideoView.bringToFront();
                }
                waitingView.setVisibility(View.GONE);
            }
            bindSelfView(true);
            switchImage.setVisibility(View.VISIBLE);
        }
    }

    // tag "0" means the speaker is on, "1" means it is off
    protected void updateSpeakerButtons(boolean isSpeaker) {
        // Both speaker buttons get the same icon and tag, so the bottom bar and the ringing layout
        // agree whichever one toggleSpeaker read.
        if (!isSpeaker) {
            speakerOpImage.setImageResource(R.drawable.ty_voice_speaker_off_bg);
            speakerOpImage.setTag("1");

            callSpeakerImage.setImageResource(R.drawable.ty_voice_speaker_off_bg);
            callSpeakerImage.setTag("1");

        } else {
            speakerOpImage.setImageResource(R.drawable.ty_voice_speaker_on_bg);
            speakerOpImage.setTag("0");

            callSpeakerImage.setImageResource(R.drawable.ty_voice_speaker_on_bg);
            callSpeakerImage.setTag("0");
        }
    }


    /**
     * Routes clicks by view id. The base handler runs first. Calls to onBlankTap from the
     * container clicks happen only once connected.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.avCallSureImg) {
            acceptCall();
        } else if (view.getId() == R.id.ty_bewait_video_handup) {
            onHangupCalled();
        } else if (view.getId() == R.id.ty_call_video_voice) {
            // On the ringing layout the voice button flips callVoiceImage's tag and the audio
            // track, then toggleMicrophone flips voiceOpImage, enables or disables the track again
            // and sends the mute state to the server.
            toggleVoice();
            toggleMicrophone();
        } else if (view.getId() == R.id.ty_bewait_video_video) {
            toggleLocalVideo();
        } else if (view.getId() == R.id.ty_video_sender_hand_up) {
            if (TextUtils.isEmpty(autoAction)) {
                onHangupCalled();
            } else {
                scheduleFinish();
            }
        } else if (view.getId() == R.id.ty_video_hand_up) {
            // Hang-up while connected sends request 194 through VideoPushHandler, the same request
            // onCallActive sends, and then closes the screen.
            VideoPushHandler.initHandlers().sendCallRequest(roomBean, 194);
            scheduleFinish();
        } else if (view.getId() == R.id.ty_video_video_op) {
            // Passing the current isVideo makes toggleVideoState flip it.
            toggleVideoState(isVideo);
        } else if (view.getId() == R.id.ty_video_voice_op) {
            toggleMicrophone();
        } else if (view.getId() == R.id.ty_video_speaker) {
            // false reads speakerOpImage's tag; the ringing-layout button passes true and reads
            // callSpeakerImage instead.
            toggleSpeaker(false);
        } else if (view.getId() == R.id.ty_ty_video_setting_pp) {
            toggleSettingPp();
        } else if (view.getId() == R.id.ty_video_add) {
            showMemberList();
        } else if (view.getId() == R.id.ty_bewait_video_video) {
            isVideo ^= true;
        } else if (view.getId() == R.id.ty_edit_img_bg) {
            openChat(isSingleMode, false, null);
        } else if (view.getId() == R.id.video_container) {
            if (isCallConnected) {
                onBlankTap();
            }
        } else if (view.getId() == R.id.mainVideoContainer) {
            if (isCallConnected) {
                onBlankTap();
            }
        } else if (view.getId() == R.id.ty_video_switch) {
            switchCamera();
        }else if (view.getId() == R.id.setting_ll) {
            openSettingsDialog(null);
        }else if (view.getId() == R.id.ty_call_video_speaker) {
            toggleSpeaker(true);
        }
    }


    /**
     * Before connection the callee rejects and asks the server to close the room, while the caller
     * sends a hang-up. After connection both simply leave through scheduleFinish.
     */
    protected void onHangupCalled()
    {
        if (!isCreator) {
            if (!isCallConnected) {
                rejectInvite();
                if (roomBean != null) {
                    viewModel.closeRoom(roomBean.getSid());
                }
            }
            scheduleFinish();
        } else {
            if (!isCallConnected) {
                onHangupRequested();
            }
            scheduleFinish();
        }
    }

    /**
     * Lets the callee pick video or voice before accepting. It only flips isVideo and the icon on
     * bewaitView, so it needs the incoming-call view that initBewaitView creates for callees.
     */
    protected void toggleLocalVideo() {
        if (!isVideo) {
            isVideo = true;
            ((ImageView) bewaitView.findViewById(R.id.ty_bewait_video_video)).setImageResource(R.drawable.ty_bewait_video_on_bg);
        } else {
            isVideo = false;
            ((ImageView) bewaitView.findViewById(R.id.ty_bewait_video_video)).setImageResource(R.drawable.ty_bewait_video_off_bg);
        }
    }

    /**
     * Swaps the two main views only when the tapped view carries the "myself" tag. The bottom bar
     * is then brought above the swapped views.
     */
    protected void swapVideoViews(boolean isRemote) {
        if (isRemote) {
            if (remoteVideoView.getTag() != null && (remoteVideoView.getTag() + "").equalsIgnoreCase("myself")) {
                viewModel.swapViews(remoteVideoView, localVideoView, this, videoContainerLayout);
            }
        } else {
            if (localVideoView.getTag() != null && (localVideoView.getTag() + "").equalsIgnoreCase("myself")) {
                viewModel.swapViews(localVideoView, remoteVideoView, this, videoContainerLayout);
            }
        }
        videoContainer.bringChildToFront(bottomOpLayout);
        onBlankTap();
    }

    /**
     * Opens the floating call window first, then a chat. In single mode the chat is with the first
     * friend for the caller or the room sender for the callee. In a group it is with the given
     * friend, or the group chat when no friend is given and a group id exists.
     */
    protected void openChat(boolean isSingleMode, boolean isFriend, Friend friend) {
        showFloatWindow();
        if (isSingleMode) {
            if (isCreator) {
                ChatActivity.startWithFriend(context, this.friends.get(0));
            } else {
                if (roomBean != null) {
                    ChatActivity.startWithFriend(context, viewModel.getFriendFromRoom(roomBean));
                }
            }
        } else {
            if (isFriend && friend != null) {
                ChatActivity.startWithFriend(context, friend);
            } else {
                if (!TextUtils.isEmpty(groupId)) {
                    ChatActivity.startWithGroup(context, viewModel.getGroupChat(groupId, "", ""));
                }
            }
        }
        // Two seconds later the speaker choice stored in speakerOpImage's tag is applied again
        // through updateAudioRoute.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAudioRoute();
            }
        }, 2000);
    }

    /**
     * Does nothing without roomBean. Otherwise it moves to the connecting state: shows hang-up,
     * hides the incoming view, sends request 193, stores 1 under the room sid, stops audio
     * playback, and on the callee side connects to the room.
     */
    protected void acceptCall() {
        if (roomBean != null) {
            senderHandUpImage.setVisibility(View.VISIBLE);
            senderHandUpImage.setOnClickListener(this);
            callLayout.setVisibility(View.VISIBLE);
            if (bewaitView != null) {
                bewaitView.setVisibility(View.GONE);
            }
            if (callStatusView != null) {
                callStatusView.setText(StringUtils2.getString(com.belvelio.sasa.video.R.string.av_connecting_info));
            }
            viewModel.log(getClass().getName(), "acceptCall on Click ");
            // Request 193 goes out before connectRoom, and acceptCall's own callStatusView text
            // shows the connecting message meanwhile.
            VideoPushHandler.initHandlers().sendCallRequest(roomBean, 193);
            IntStore.getInstance().put(roomBean.getSid(),1);
            CallManager.initHandlers().stopAudioPlayback();
            if (!isCreator) {
                if (roomBean != null) {
                    connectRoom(roomBean);
                }
            }
        }
    }

    /**
     * Called from onAudioTrackSubscribed before the call counts as connected. It stores 4 under
     * the room sid, updates the call state to 4, makes sure the media engine exists and turns the
     * video track on for a video call.
     */
    protected void readyConnect() {
        if (roomBean != null) {
            viewModel.log(getClass().getName(), "ready connect");
            IntStore.getInstance().put(roomBean.getSid(), 4);
            updateCallState(4);
            initMediaEngine();
            if (isVideo && localVideoTrack != null) {
                localVideoTrack.enableVideo(isVideo);
            }
        }
    }

    /**
     * Opens the member picker with the original group, the invited users and the connected users.
     * The chosen friends come back through onSelected.
     */
    protected void showMemberList() {
        RoomMemberListFragment memberListFragment = RoomMemberListFragment.newInstance(this, originalGroupId, invitedUsers, connectedUsers);
        memberListFragment.setSelectionListener(this);
    }

    /**
     * Switches the grid between showing only the local participant (tag "0") and showing strip
     * members as tiles (tag "1"). Any other tag state returns early; enterGridMode sets the tag to
     * "0" first.
     */
    protected void toggleSettingPp() {
        if (isSingleMode) {
            return;
        }
        if (settingPpImage == null) {
            return;
        }
        if (settingPpImage.getTag() == null) {
            return;
        }
        // Going to "1", states are refreshed from the tracks before and after viewModel.fillGrid
        // copies strip members into the grid with placeholderId as filler.
        if (!TextUtils.isEmpty(settingPpImage.getTag() + "") && settingPpImage.getTag().equals("0")) {
            settingPpImage.setTag("1");
            settingPpImage.setImageResource(R.drawable.ty_video_setting_notpp_bg);
            refreshParticipantStates(btParticipants);
            viewModel.fillGrid(btParticipants, gridParticipants, placeholderId);
            refreshParticipantStates(gridParticipants);
        } else {
            // Going back to "0", participant views are returned to the strip first, then the grid
            // is reduced to the local participant alone.
            settingPpImage.setTag("0");
            settingPpImage.setImageResource(R.drawable.ty_video_setting_pp_bg);
            refreshParticipantViews(UserCookies.getUserInfo().getUserId());
            gridParticipants.clear();
            gridParticipants.add(localParticipant);
        }
        if (videoAdapter != null)
            videoAdapter.notifyDataSetChanged();
        refreshGridParticipants();
    }

    /**
     * The 20 ms delay lets the adapter lay out holders after notifyDataSetChanged before each grid
     * member's view is bound into its tile.
     */
    protected void refreshGridParticipants() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (TyParticipant participant : gridParticipants) {
                    bindParticipantView(participant.getIdentity());
                }
            }
        }, 20);
    }

    /**
     * Calls syncParticipantState for every grid member after the given delay.
     */
    protected void delayedRefresh(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (TyParticipant participant : gridParticipants) {
                    syncParticipantState(participant);
                }
            }
        }, delay);
    }


    /**
     * Toggles the speaker. isCallScreen chooses which button's tag is read. Tag "0" means on, so
     * it restores the previous routing; anything else enables the speaker. For example,
     * speakerOpImage tag "0" becomes "1", restoreSpeaker runs, isOn stays false, and both buttons
     * show the off icon.
     */
    public void toggleSpeaker(boolean isCallScreen) {
        boolean isOn = false;
        if (!isCallScreen) {
            if (!TextUtils.isEmpty(speakerOpImage.getTag() + "") && speakerOpImage.getTag().equals("0")) {
                speakerOpImage.setTag("1");
                CallManager.initHandlers().restoreSpeaker(this);
            } else {
                speakerOpImage.setTag("0");
                CallManager.initHandlers().saveAndEnableSpeaker(this);
                isOn = true;
            }
        } else if (!TextUtils.isEmpty(callSpeakerImage.getTag() + "") && callSpeakerImage.getTag().equals("0")) {
            callSpeakerImage.setTag("1");
            CallManager.initHandlers().restoreSpeaker(this);
        } else {
            callSpeakerImage.setTag("0");
            CallManager.initHandlers().saveAndEnableSpeaker(this);
            isOn = true;
        }
        updateSpeakerButtons(isOn);
    }

    /**
     * Flips the ringing-layout mic button and the audio track only when a local audio track
     * exists. Tag "0" means on, so it turns audio off and stores "1".
     */
    public void toggleVoice() {
        if (localAudioTrack != null) {
            boolean isEnable;
            if (!TextUtils.isEmpty(callVoiceImage.getTag() + "") && callVoiceImage.getTag().equals("0")) {
                isEnable = false;
                callVoiceImage.setTag("1");
                callVoiceImage.setImageResource(R.drawable.ty_bewait_voice_off_bg);
            } else {
                isEnable = true;
                callVoiceImage.setTag("0");
                callVoiceImage.setImageResource(R.drawable.ty_bewait_voice_on_bg);
            }
            localAudioTrack.enableAudio(isEnable);
        }
    }

    /**
     * Flips the mic from voiceOpImage's tag. Tag "0" becomes state 0 (muted) and tag "1" becomes
     * state 1. It updates the self view (remoteVideoView first, then localVideoView), updates the
     * grid and strip in a group, and reports to the server through setMuteState.
     */
    public void toggleMicrophone() {
        if (localAudioTrack != null) {
            int state;
            if (!TextUtils.isEmpty(voiceOpImage.getTag() + "") && voiceOpImage.getTag().equals("0")) {
                state = 0;
                voiceOpImage.setTag("1");
                voiceOpImage.setImageResource(R.drawable.ty_bewait_voice_off_bg);
            } else {
                voiceOpImage.setTag("0");
                voiceOpImage.setImageResource(R.drawable.ty_bewait_voice_on_bg);
                state = 1;
            }
            localAudioTrack.enableAudio(state != 0);
            if (remoteVideoView != null && !TextUtils.isEmpty(remoteVideoView.getIdentity())
                    && remoteVideoView.getIdentity().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                remoteVideoView.setVideoMute(state != 0);
            } else if (localVideoView != null && !TextUtils.isEmpty(localVideoView.getIdentity())
                    && localVideoView.getIdentity().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                localVideoView.setVideoMute(state != 0);
            }
            if (!isSingleMode) {
                setAudioEnabled(UserCookies.getUserInfo().getUserId(), state != 0);
            }
            // The server receives state ^ 1: muting sends 1 and unmuting sends 0, the same value
            // muteParticipant sends for others. roomBean must be set here.
            viewModel.setMuteState(UserCookies.getUserInfo().getUserId(), state ^ 1, roomBean.getUniqueName());
        }
    }

    /**
     * The argument is the state before the toggle, so isVideo ends up as its inverse. The video
     * button passes isVideo to flip it, and onVideoToggled passes !isEnable so isVideo ends up
     * equal to isEnable.
     */
    public void toggleVideoState(boolean isVideoOn) {
        // The media engine must exist before localVideoTrack can be non-null. Without a track the
        // whole toggle is skipped and isVideo keeps its value.
        initMediaEngine();
        if (localVideoTrack != null) {
            isVideo = !isVideoOn;
            updateVideoButtons(isVideo);
            localVideoTrack.enableVideo(isVideo);
            publishLocalTracks();
            // In group mode the own tile shows its avatar stub exactly when video is off, and the
            // local track is rendered into the own participant view afterwards.
            refreshSelfState(!isVideo, true);
            bindLocalVideo(isVideo);
        }
    }

    /**
     * Writes call log state 2 when the room already has a message id, then asks the server to hang
     * up the room for the invited friends.
     */
    protected void onHangupRequested() {
        if (roomBean != null) {
            if (!TextUtils.isEmpty(roomBean.getMsgId())) {
                setCallState(2);
            }
        }
        viewModel.hangUpRoom(getRoomUniqueName(), isVideo, friends);
    }

    /**
     * Sends the rejection with code 1 and records call log state 1.
     */
    protected void rejectInvite() {
        viewModel.log(getClass().getName(), "rejectInvite on Click");
        viewModel.rejectCall(roomBean, 1);
        setCallState(1);
    }

    /**
     * Once the base class has started the call service, the local preview is rendered into the
     * self view for a video call.
     */
    @Override
    protected void initCallService() {
        super.initCallService();
        bindSelfView(isVideo);
    }

    /**
     * For video, renders the local track into remoteVideoView, which shows the current user,
     * mirrored and unmuted. For voice, or without a track, it leaves the view as it is.
     */
    protected void bindSelfView(boolean isVideoOn) {
        initMediaEngine();
        if (remoteVideoView != null && localVideoTrack != null) {
            if (isVideoOn) {
                remoteVideoView.setMirror(true);
                remoteVideoView.setMuted(false);
                localVideoTrack.addRenderer(remoteVideoView.getParticipantView());
                remoteVideoView.setState(0);
            }
        }
    }

    /**
     * Connects view model results and bus events to this screen. The four bus observers use
     * observeForever, which is not tied to the lifecycle, so onDestroy must remove each one.
     */
    @Override
    protected void initObservers() {
        super.initObservers();
        viewModel.getRoomCreatedData().observe(this, bean -> onRoomCreated(bean));
        viewModel.getRoomStatusData().observe(this, new Observer<VideoRoomBean>() {
            @Override
            public void onChanged(VideoRoomBean bean) {
                if (bean != null && roomBean != null) {
                    List<VideoMemberBean> members = bean.getMembers();
                    if (members != null) {
                        syncMembers(members);
                    }
                    // A status of "COMPLETED", matched case-insensitively, ends the call with a
                    // toast. Members are saved before this check.
                    if (!TextUtils.isEmpty(bean.getStatus()) && bean.getStatus().equalsIgnoreCase("COMPLETED")) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.av_call_end));
                        scheduleFinish();
                    }
                }
            }
        });
        viewModel.getRemovedMemberData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String identity) {
                onMemberRemoved(identity);
            }
        });
        viewModel.getMessageData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {}
        });
        // Bus keys and observers here must match the removeObserver calls in onDestroy one for
        // one.
        LiveBus.getInstance().with("video_room_action", VideoRoomActionBean.class).observeForever(roomActionObserver);
        LiveBus.getInstance().with("ty_video_remove_mute_action", TyVideoNotifyBean.class).observeForever(videoNotifyObserver);
        LiveBus.getInstance().with("ty_video_group_notify_action", TyGroupNotifyBean.class).observeForever(groupNotifyObserver);
        LiveBus.getInstance().with(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).observeForever(logoutObserver);
    }

    /**
     * Caller side after the server creates the room: stores it, shows the ongoing-call
     * notification, loads media settings, stores 1 under the sid, starts the room, invites the
     * friends, saves the call message and connects. A null result closes the screen.
     */
    private void onRoomCreated(VideoRoomBean bean) {
        if (bean != null) {
            roomBean = bean;
            // Integer.parseInt needs the current user id to be a decimal int, and the notification
            // title uses the first friend's nickname.
            NotificationHelper.showCallNotification(friends.get(0).getNickname(), StringUtils2.getString(R.string.ty_video_notifications_info_tag),
                    Integer.parseInt(UserCookies.getUserInfo().getUserId()), roomBean, friends, isCreator, "/ty/roomVideo");
            mediaConfig = CallSettingsLoader.getInstance().loadConfig(this, "" + roomBean.getAudioBitrate(), "" + roomBean.getVideoBitrate());
            IntStore.getInstance().put(roomBean.getSid(), 1);
            roomBean.setSingleMode(isSingleMode);
            viewModel.startRoom(roomBean, isCreator, autoAction);
            viewModel.inviteFriends(roomBean, friends, autoAction);
            // The call message is saved before connecting, so roomBean has its message id by the
            // time setCallState writes call log entries.
            saveCallMessage();
            connectRoom(roomBean);
        } else {
            finish();
        }
    }

    /**
     * Saves every reported member under the room sid. roomBean must be set.
     */
    protected void syncMembers(List<VideoMemberBean> members) {
        for (VideoMemberBean member : members) {
            viewModel.saveMember(roomBean.getSid(), member.getUserId(), member.getNickName(), member.getImage(), autoAction);
        }
    }

    /**
     * Builds the call message, sends it, keeps its id on roomBean and in the recent chat store,
     * and marks that id as the call in progress. If no message is built, nothing is stored.
     */
    protected void saveCallMessage() {
        MyMessage message = viewModel.buildCallMessage(roomBean, friends);
        if (message != null) {
            viewModel.sendMessage(message);
            roomBean.setMsgId(message.getMsgId());
            RecentChatDao.getInstance().saveMessage(message);
            CallManager.initHandlers().setProgressRoom(roomBean.getMsgId());
        }
    }

    /**
     * The local video track and camera manager are released whenever the screen stops, and
     * onResume rebuilds them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releaseLocalVideo();
        mediaEngine = null;
    }

    /**
     * Only a connected call with a publisher and a track is released. The track is unpublished
     * before it is disabled and released, and the field is cleared so onResume knows to recreate
     * it.
     */
    protected void releaseLocalVideo() {
        if (trackPublisher != null && isCallConnected && localVideoTrack != null) {
            trackPublisher.unpublishVideoTrack(localVideoTrack);
            localVideoTrack.enableVideo(false);
            localVideoTrack.releaseVideoTrack();
            localVideoTrack = null;
        }
    }

    /**
     * Disconnects the room, stops all timers, announces the hang-up for the room sid, releases
     * both local tracks, resets shared call state and removes the four bus observers registered in
     * initObservers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (room != null) {
            room.disconnect();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        cancelParticipantTimers();
        stopCallTimer();
        if (roomBean != null) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, roomBean.getSid());
            CallManager.initHandlers().stopProgressRoom(roomBean.getSid());
        }
        if (localAudioTrack != null) {
            localAudioTrack.releaseAudioTrack();
            localAudioTrack = null;
        }
        if (localVideoTrack != null) {
            localVideoTrack.releaseVideoTrack();
            localVideoTrack = null;
        }
        CallManager.initHandlers().configureAudio(this, false);
        CallManager.initHandlers().resetCallState();
        CallManager.initHandlers().setCallConnected(false);
        LiveBus.getInstance().with("video_room_action", VideoRoomActionBean.class).removeObserver(roomActionObserver);
        LiveBus.getInstance().with("ty_video_remove_mute_action", TyVideoNotifyBean.class).removeObserver(videoNotifyObserver);
        LiveBus.getInstance().with("ty_video_group_notify_action", TyGroupNotifyBean.class).removeObserver(groupNotifyObserver);
        LiveBus.getInstance().with(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).removeObserver(logoutObserver);
    }

    /**
     * Stops every grid member's countdown and every timer held by the view model. Listeners are
     * cleared before cancel, so no timeout callback reaches this activity after it is destroyed.
     */
    private void cancelParticipantTimers() {
        if (gridParticipants != null && gridParticipants.size() > 0) {
            for (TyParticipant participant : gridParticipants) {
                AvCountDownTimer countDownTimer = participant.getCountDownTimer();
                participant.setTimerOutListener(null);
                if (countDownTimer != null) {
                    // Setting totalTime to 0 comes before cancel, together with clearing the
                    // listener.
                    countDownTimer.totalTime = 0L;
                    countDownTimer.setTimeListener(null);
                    countDownTimer.cancel();
                }
            }
        }
        ArrayList<AvCountDownTimer> timers = viewModel.getCountDownTimers();
        if (timers != null && timers.size() > 0) {
            for (AvCountDownTimer timer : timers) {
                if (timer != null) {
                    timer.setTimeListener(null);
                    timer.cancel();
                }
            }
        }
    }

    /**
     * After the base class finishes, the first video of the remote participant is rendered into
     * localVideoView, which holds the peer, mirrored and with state 0 for a video call.
     */
    @Override
    protected void onRoomReady() {
        super.onRoomReady();
        if (remoteParticipant != null && localVideoView != null) {
            remoteParticipant.attachFirstVideoRenderer(localVideoView.getParticipantView());
            if (isVideo) {
                localVideoView.setMirror(true);
                localVideoView.setState(0);
            }
        }
    }

    /**
     * Every call log update is keyed by the room's message id, so nothing is recorded before a
     * room exists.
     */
    @Override
    protected void setCallState(int state) {
        if (roomBean == null) {
            return;
        }

        viewModel.updateCallLog(state, roomBean.getMsgId());
    }

    /**
     * Handles a member leaving or being dropped. It removes the identity from the grid, the strip
     * and the friend or room list, then checks for an automatic hang-up and for a fall back to
     * single mode. Long.parseLong requires a numeric identity.
     */
    @Override
    protected void onUserCalling(String identity, String name) {
        super.onUserCalling(identity, name);
        if (TextUtils.isEmpty(identity)) {
            return;
        }
        // Without a name, the leave banner uses the name stored on the strip entry, if any.
        if (TextUtils.isEmpty(name)) {
            for (TyParticipant participant : btParticipants) {
                if (!TextUtils.isEmpty(participant.getIdentity())) {
                    if (participant.getIdentity().equalsIgnoreCase(identity)) {
                        if (!TextUtils.isEmpty(participant.getName())) {
                            notifyCallEvent(identity, "", false, "", "", participant.getName());
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(identity)) {
            // Each removeFromList call also removes strip and participant views and calls
            // checkRemainingParticipants, so the member count is checked several times in a row.
            removeFromList(Long.parseLong(identity), gridParticipants, 0);
            removeFromList(Long.parseLong(identity), btParticipants, 1);
            removeParticipantById(Long.parseLong(identity));
        }

        // A caller whose invitees have all gone before connection gets a busy toast and the screen
        // closes.
        checkAutoHangup();
        checkRemainingParticipants();
    }

    @Override
    protected void onUserJoined(String remoteParticipantIdentity, String joinedName) {
        super.onUserJoined(remoteParticipantIdentity, joinedName);
        if (TextUtils.isEmpty(remoteParticipantIdentity)) {
            return;
        }
        // A new identity in a connected one-to-one call that is neither the first peer nor either
        // main view turns the call into a group. The grid and strip are built before the newcomer
        // is added, and the server is told through switchToGroup.
        if (isSingleMode && isCallConnected && !remoteParticipantIdentity.equalsIgnoreCase(initialIdentity)) {
            if (!TextUtils.isEmpty(localVideoView.getIdentity()) && remoteParticipantIdentity.equalsIgnoreCase(localVideoView.getIdentity())) {
                return;
            }
            if (!TextUtils.isEmpty(remoteVideoView.getIdentity()) && remoteParticipantIdentity.equalsIgnoreCase(remoteVideoView.getIdentity())) {
                return;
            }
            // isSingleMode must be false before enterGridMode and refreshAfterInvite, because both
            // return at once in single mode.
            isSingleMode = false;
            enterGridMode(true);
            refreshAfterInvite(false, new ArrayList<>());
            addRemoteParticipant(remoteParticipantIdentity);
            viewModel.switchToGroup(roomBean, autoAction);
        } else if (!isSingleMode) {
            addRemoteParticipant(remoteParticipantIdentity);
        }
        if (!TextUtils.isEmpty(joinedName)) {
            notifyCallEvent(remoteParticipantIdentity, joinedName, true, "", "", "");
        }
        if (isCallConnected) {
            updateAudioRoute();
        }
    }

    /**
     * Marks the member in both lists. isFinished sets state 5 and the entry's timer is cancelled
     * either way.
     */
    @Override
    protected void onUserStateChanged(String remoteParticipantIdentity, boolean isFinished) {
        super.onUserStateChanged(remoteParticipantIdentity, isFinished);
        if (!TextUtils.isEmpty(remoteParticipantIdentity)) {
            markParticipantFinished(remoteParticipantIdentity, gridParticipants, 0, isFinished);
            markParticipantFinished(remoteParticipantIdentity, btParticipants, 1, isFinished);
        }
    }

    /**
     * Only for single mode: when the identity is the peer shown in localVideoView, its speaking
     * marker is reset and its state set.
     */
    protected void updateLocalState(String identity, int state) {
        if (!isSingleMode) {
            return;
        }
        if (localVideoView != null && !TextUtils.isEmpty(localVideoView.getIdentity())) {
            if (identity.equalsIgnoreCase(localVideoView.getIdentity())) {
                localVideoView.resetSpeaker();
                localVideoView.setState(state);
            }
        }
    }

    /**
     * Finds the identity in one list, cancels its countdown, sets state 5 when finished, then
     * refreshes that tile (type 0, the grid) or hides its strip progress (any other type).
     */
    protected void markParticipantFinished(String identity, List<TyParticipant> listView, int type, boolean isFinished) {
        if (listView == null) {
            return;
        }
        if (listView.size() == 0) {
            return;
        }
        int index = 0;
        boolean isFound = false;
        // The scan runs backwards and keeps the last match it sees, which is the lowest index; for
        // example, matches at 1 and 3 leave index 1.
        for (int i = listView.size() - 1; i > -1; i--) {
            TyParticipant tyParticipant = listView.get(i);
            if (tyParticipant != null && !TextUtils.isEmpty(tyParticipant.getIdentity())) {
                if (tyParticipant.getIdentity().equalsIgnoreCase(identity)) {
                    tyParticipant.cancelTimer();
                    if (isFinished) {
                        tyParticipant.setState(5);
                    }
                    index = i;
                    isFound = true;
                }
            }
        }
        // Only type 0 means the grid; the refresh delay of 10 is passed to notifyGridItemChanged.
        if (type == 0 && isFound) {
            notifyGridItemChanged(index, 10, true);
        } else if (isFound) {
            setBtMemberMark(identity, index, isFound);
        }
    }

    /**
     * A member's countdown ran out. User id 0 skips the removal but still checks the remaining
     * count. Otherwise the member is removed like a leave and single mode may end the call.
     */
    @Override
    public void onTimerFinished(long time, long userId) {
        if (userId != 0L) {
            removeFromList(userId, gridParticipants, 0);
            removeFromList(userId, btParticipants, 1);
            removeParticipantById(userId);
            onNoAnswer("" + userId);
        }
        checkRemainingParticipants();
    }

    /**
     * In single mode, when the timed-out identity is the peer in localVideoView and that view's
     * state is 4, a no-answer toast with the peer's name shows and the call closes.
     */
    protected void onNoAnswer(String identity) {
        if (!isSingleMode) {
            return;
        }
        if (TextUtils.isEmpty(identity)) {
            return;
        }
        // Both the identity match and state 4 are needed; any other state leaves the call open.
        if (localVideoView != null && !TextUtils.isEmpty(localVideoView.getIdentity())
                && identity.equalsIgnoreCase(localVideoView.getIdentity()) && localVideoView.getState() == 4) {
            ToastUtil.showCustomToastText(localVideoView.getNickName() + StringUtils2.getString(R.string.av_invite_text_meeting_no_answer_issender_info));
            scheduleFinish();
        }
    }

    /**
     * Removes the user from the caller's friend list or the callee's room participant list. The
     * scan runs backwards so removing does not skip an entry, and ids are compared as decimal
     * strings.
     */
    protected void removeParticipantById(long userId) {
        if (roomBean == null) {
            return;
        }
        if (isCreator) {
            for (int i = friends.size() - 1; i > -1; i--) {
                Friend friend = friends.get(i);
                if (friend != null) {
                    if (!TextUtils.isEmpty(friend.getUserId())) {
                        if (friend.getUserId().equalsIgnoreCase(userId + "")) {
                            friends.remove(i);
                        }
                    }
                }
            }
        } else {
            if (roomBean.getParticipantList() == null) {
                return;
            }
            for (int i = roomBean.getParticipantList().size() - 1; i > -1; i--) {
                VideoRoomUserBean friend = roomBean.getParticipantList().get(i);
                if (friend != null) {
                    if (!TextUtils.isEmpty(friend.getUserId())) {
                        if (friend.getUserId().equalsIgnoreCase(userId + "")) {
                            roomBean.getParticipantList().remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every entry with this user id from one list and unregisters it. It drops its strip
     * and participant views, refreshes the grid (type 0) or signals a member change (other types),
     * updates the settings sheet, and checks whether the call should end or go back to single
     * mode.
     */
    protected void removeFromList(long userId, List<TyParticipant> listView, int type) {
        if (listView == null) {
            return;
        }
        if (listView.size() == 0) {
            return;
        }
        boolean isRemoved = false;
        for (int i = listView.size() - 1; i > -1; i--) {
            TyParticipant tyParticipant = listView.get(i);
            if (tyParticipant != null && !TextUtils.isEmpty(tyParticipant.getIdentity())) {
                if (tyParticipant.getIdentity().equalsIgnoreCase("" + userId)) {
                    listView.remove(i);
                    unregisterParticipant(tyParticipant.getIdentity());
                    isRemoved = true;
                }
            }
        }
        // The views are removed even when no list entry matched, so a call for the second list
        // finds them already gone.
        removeBtView(userId, true);
        // In a group, when another member's removal empties the grid while the strip still has
        // more than two members, the local participant returns to the grid so it never shows
        // empty.
        if (type == 0 && isRemoved) {
            if (!isSingleMode) {
                if (!("" + userId).equalsIgnoreCase(UserCookies.getUserInfo().getUserId()) && gridParticipants.size() == 0
                        && btParticipants.size() > 2) {
                    gridParticipants.add(localParticipant);
                }
                refreshGridParticipants();
            }
            refreshAdapter(10, true);
        } else if (isRemoved) {
            onMembersChanged(isRemoved);
        }
        if (settingFragment != null) {
            settingFragment.onMemberStatusChange("" + userId, 0, 0);
        }
        checkRemainingParticipants();
    }

    /**
     * Takes the strip view out of the scroll container and out of the map by key.
     * removeFromViewModel decides whether the participant view is also released back to viewModel.
     */
    protected void removeBtView(long userId, boolean removeFromViewModel) {
        if (btMemberViews != null) {
            if (btMemberViews.size() > 0) {
                if (btMemberViews.containsKey(userId + "")) {
                    BtMemberView btMemberView = btMemberViews.get(userId + "");
                    if (btMemberView != null) {
                        btScrollView.removeView(btMemberView);
                    }
                }
                // Key removal goes through the iterator, because removing from the key set while
                // looping over it otherwise throws ConcurrentModificationException.
                for (Iterator<String> iter = btMemberViews.keySet().iterator(); iter.hasNext(); ) {
                    String key = iter.next();
                    if (key.equals(userId + "")) {
                        iter.remove();
                    }
                }
            }
        }

        if (participantViews != null) {
            if (participantViews.size() > 0) {
                // switchToSingleMode passes false, because it keeps the peer's video in
                // localVideoView and clears the maps itself right after.
                if (removeFromViewModel) {
                    if (participantViews.containsKey(userId + "")) {
                        viewModel.releaseParticipantView(participantViewList, participantViews.remove(userId + ""));
                    }
                }
            }
        }
    }

    /**
     * A remote video track became available. In a group the member is first marked in both lists.
     * The track is then rendered, and in a connected one-to-one call the peer view gets state 0.
     */
    @Override
    public void onVideoTrackSubscribed(String identity, Object remoteVideoTrackPublication) {
        viewModel.log(getClass().getName(), "onVideoTrackSubscribed " + identity);

        if (!isSingleMode) {
            onUserStateChanged(identity, true);
        }
        renderVideo(identity, remoteVideoTrackPublication);
        if (isSingleMode) {
            if (isCallConnected) {
                updateLocalState(identity, 0);
            }
        }
    }

    /**
     * The first remote audio track before connection triggers connection. The caller updates the
     * call state to 2 and writes call log state 4, then readyConnect runs. After connection it
     * re-applies speaker routing and refreshes the member's state in the strip or the peer view.
     */
    @Override
    public void onAudioTrackSubscribed(String identity, Object track, Object publication, Object subscribe) {
        LogUtils.logWithTag("onAudioTrackSubscribed","----onAudioTrackSubscribed-------"+identity);
        viewModel.log(getClass().getName(), "onAudioTrackSubscribed " + identity);
        // This branch runs only for the caller, and only while isCallConnected is still false.
        if (isCreator) {
            if(!isCallConnected){
                updateCallState(2);
                setCallState(4);
            }
        }
        if (!isCallConnected) {
            readyConnect();
        }
        if (isCallConnected) {
            updateAudioRoute();
        }
        if (!isSingleMode) {
            onUserStateChanged(identity, true);
            refreshBtMemberState(identity);
        }
        if (isSingleMode) {
            if (isCallConnected) {
                updateLocalState(identity, 1);
            }
        }
    }

    /**
     * Mute and unmute of a remote member both go through setAudioEnabled, which updates the
     * one-to-one or group views for that identity.
     */
    @Override
    public void onAudioTrackEnabled(String identity, Object remoteVideoTrackPublication) {
        LogUtils.logWithTag("onAudioTrack", "----onAudioTrackEnabled-------" + identity);
        viewModel.log(getClass().getName(), "onAudioTrackEnabled " + identity);
        setAudioEnabled(identity, true);
    }

    @Override
    public void onAudioTrackDisabled(String identity, Object remoteVideoTrackPublication) {
        LogUtils.logWithTag("onAudioTrack", "----onAudioTrackDisabled-------" + identity);
        viewModel.log(getClass().getName(), "onAudioTrackDisabled " + identity);
        setAudioEnabled(identity, false);
    }

    /**
     * Enabled is passed as isDisabled = false, and disabled below as true, to updateVideoTrack.
     */
    @Override
    public void onVideoTrackEnabled(String identity, Object remoteVideoTrackPublication) {
        viewModel.log(getClass().getName(), "onVideoTrackEnabled " + identity);
        updateVideoTrack(identity, false);
    }

    @Override
    public void onVideoTrackDisabled(String identity, Object remoteVideoTrackPublication) {
        viewModel.log(getClass().getName(), "onVideoTrackEnabled " + identity);
        updateVideoTrack(identity, true);
    }

    /**
     * Applies the speaker choice stored as speakerOpImage's tag: "0" enables the speaker, and any
     * other tag restores the previous routing.
     */
    protected void updateAudioRoute() {
        if (!TextUtils.isEmpty(speakerOpImage.getTag() + "") && speakerOpImage.getTag().equals("0")) {
            CallManager.initHandlers().saveAndEnableSpeaker(this);
        } else {
            CallManager.initHandlers().restoreSpeaker(this);
        }
    }

    /**
     * Recomputes a strip member's state from its tracks and signals a member change, but only when
     * the member is in the strip.
     */
    protected void refreshBtMemberState(String identity) {
        int position = viewModel.indexOfParticipant(identity, btParticipants);
        if (position != -1) {
            updateListState(position, identity, 1, true);
        }
    }

    // isDisabled is true when the participant's video has been turned off
    protected void updateVideoTrack(String identity, boolean isDisabled) {
        // In a group, a member in the grid gets its tile's stub and state refreshed. A member only
        // in the strip gets its video mode and state updated, provided the strip has more than one
        // entry. In single mode, the matching main view switches between avatar and video.
        if (!TextUtils.isEmpty(identity)) {
            if (!isSingleMode) {
                int position = viewModel.indexOfParticipant(identity, gridParticipants);
                RecyclerView thumbnails;
                if (position != -1 && (thumbnails = remoteVideoThumbnails) != null) {
                    RecyclerView.ViewHolder viewHolderForAdapterPosition = thumbnails.findViewHolderForAdapterPosition(position);
                    if (viewHolderForAdapterPosition != null && viewHolderForAdapterPosition instanceof TyVideoAdapter.VideoHolder) {
                        ((TyVideoAdapter.VideoHolder) viewHolderForAdapterPosition).videoView.setStubVisible(isDisabled);
                    }
                    updateGridState(position, identity);
                    notifyGridItemChanged(position, 500, false);
                } else {
                    int containerPosition = viewModel.indexOfParticipant(identity, btParticipants);
                    // A strip of one entry is skipped.
                    if (containerPosition != -1 && btParticipants.size() > 1) {
                        setBtVideo(containerPosition, identity, !isDisabled);
                        updateListState(containerPosition, identity, 0, false);
                    }
                }
                setParticipantVideo(identity, isDisabled);
            } else {
                // The peer in localVideoView is matched by identity. Any other identity is applied
                // to remoteVideoView. State 1 means disabled and 0 enabled, and the view's video
                // flag follows.
                if (localVideoView != null && !TextUtils.isEmpty(localVideoView.getIdentity()) && localVideoView.getIdentity().equalsIgnoreCase(identity)) {
                    localVideoView.setState(isDisabled ? 1 : 0);
                    if (isDisabled) {
                        localVideoView.showSelfBackground();
                    } else {
                        localVideoView.setAvatarState(isDisabled);
                    }
                    localVideoView.setHashVideo(!isDisabled);
                } else {
                    remoteVideoView.setState(isDisabled ? 1 : 0);
                    if (isDisabled) {
                        remoteVideoView.showSelfBackground();
                    } else {
                        remoteVideoView.setAvatarState(isDisabled);
                    }
                    remoteVideoView.setHashVideo(!isDisabled);
                }
                // isVideoCall follows the last single-mode video change. showFloatWindow and
                // onCallActive read it.
                isVideoCall = !isDisabled;
            }
            // The floating window, when bound, shows the same stub as the main screen.
            if (popBinder != null) {
                popBinder.setStubForIdentity(identity, isDisabled);
            }
        }
    }


    /**
     * Updates the video flag on the member's participant view, if one is registered.
     */
    protected void setParticipantVideo(String identity, boolean isDisabled) {
        if (participantViews.containsKey(identity)) {
            if (participantViews.get(identity) != null) {
                participantViews.get(identity).setHasVideo(!isDisabled);
            }
        }
    }

    /**
     * In a group, a grid member's tile is prepared, while a strip-only member's state is
     * refreshed. Either way the renderer is attached to the member's participant view. In single
     * mode the track is rendered into localVideoView, which holds the peer.
     */
    protected void renderVideo(String identity, Object track) {
        if (!TextUtils.isEmpty(identity)) {
            if (!isSingleMode) {
                int position = viewModel.indexOfParticipant(identity, gridParticipants);
                if (position > -1) {
                    renderVideoAt(position, identity, track);
                } else {
                    position = viewModel.indexOfParticipant(identity, btParticipants);
                    updateListState(position, identity, 0, false);
                }
                // Runs whether the member was found in the grid or the strip; it works from the
                // participant view map only.
                attachVideoAndController(position, identity, false);
            } else {
                if (localVideoView != null) {
                    ParticipantManager.getInstance().addRenderer2(ParticipantManager.getInstance().getParticipant(identity), localVideoView.getParticipantView());
                    localVideoView.setState(0);
                }
            }
        }
    }

    /**
     * Switches a strip view between video and avatar mode. Missing entries return early.
     */
    protected void setBtVideo(int position, String identity, boolean isVisibility) {
        if (btMemberViews == null || btMemberViews.get(identity) == null || !btMemberViews.containsKey(identity)) {
            return;
        }
        BtMemberView btMemberView = btMemberViews.get(identity);
        if (btMemberView == null) {
            return;
        }
        btMemberView.setVideoMode(isVisibility);
    }

    /**
     * Renders the member's video into its participant view and registers this activity as the
     * controller of its strip view. Both steps are skipped for identities missing from their maps.
     */
    protected void attachVideoAndController(int position, String identity, boolean isVisibility) {
        if (participantViews != null) {
            if (participantViews.get(identity) != null) {
                if (participantViews.containsKey(identity)) {
                    ParticipantView participantView = participantViews.get(identity);
                    if (participantView != null) {
                        ParticipantManager.getInstance().addVideoRenderer(identity, participantView.getVideoView());
                    }
                }
            }
        }
        if (btMemberViews != null) {
            if (btMemberViews.get(identity) != null) {
                if (btMemberViews.containsKey(identity)) {
                    BtMemberView btMemberView = btMemberViews.get(identity);
                    if (btMemberView != null) {
                        btMemberView.setFramentControllor(this);
                    }
                }
            }
        }

    }

    /**
     * Renders the local track into the current user's participant view, creating the media engine
     * first if needed, once that view has been registered by enterGridMode.
     */
    protected void bindLocalVideo(boolean isEnable) {
        if (participantViews != null) {
            if (participantViews.get(UserCookies.getUserInfo().getUserId()) != null) {
                if (participantViews.containsKey(UserCookies.getUserInfo().getUserId())) {
                    ParticipantView participantView = participantViews.get(UserCookies.getUserInfo().getUserId());
                    initMediaEngine();
                    if (participantView != null && localVideoTrack != null) {
                        localVideoTrack.addRenderer(participantView.getVideoView());
                    }
                }
            }
        }
    }

    /**
     * Recomputes state from the tracks, using getLocalState for the current user and
     * getRemoteState for others. It writes the result into the grid entry at index when the
     * identity matches, and into localParticipant for the current user. index must be below the
     * grid size.
     */
    protected void updateGridState(int index, String identity) {
        if (gridParticipants == null) {
            return;
        }
        if (index < 0) {
            return;
        }
        if (TextUtils.isEmpty(identity)) {
            return;
        }
        int s = 0;
        if (identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
            s = getLocalState();
        } else {
            s = getRemoteState(identity);
        }
        // A mismatched identity at index leaves that entry unchanged.
        TyParticipant participant = gridParticipants.get(index);
        if (participant != null) {
            if (participant.getIdentity().equalsIgnoreCase(identity)) {
                participant.setState(s);
            }
        }
        if (identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
            if (this.localParticipant != null) {
                this.localParticipant.setState(s);
            }
        }
    }

    /**
     * Brings each entry's state up to date from its tracks, but leaves entries in state 4 as they
     * are.
     */
    protected void refreshParticipantStates(List<TyParticipant> tyParticipants) {
        if (tyParticipants == null) {
            return;
        }
        for (TyParticipant pt : tyParticipants) {
            if (pt == null) {
                continue;
            }
            int s = 0;
            // Entries in state 4 and entries without an identity are not recomputed.
            if (pt.getState() != 4) {
                String identity = pt.getIdentity();
                if (!TextUtils.isEmpty(identity)) {
                    if (identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                        s = getLocalState();
                    } else {
                        s = getRemoteState(identity);
                    }
                    if (s != pt.getState()) {
                        pt.setState(s);
                    }
                }
            }
        }
    }

    /**
     * A missing track or track object counts as disabled. The two enabled flags are mapped to the
     * state number by viewModel.getState, the same mapping getRemoteState uses.
     */
    protected int getLocalState() {
        boolean isVideoAvaliable = false;
        boolean isAudioAvaliable = false;
        if (localVideoTrack != null) {
            if (localVideoTrack.getVideoTrack() != null) {
                isVideoAvaliable = localVideoTrack.getVideoTrack().isEnabled();
            }
        }
        if (localAudioTrack != null) {
            if (localAudioTrack.getAudioTrack() != null) {
                isAudioAvaliable = localAudioTrack.getAudioTrack().isEnabled();
            }
        }
        // Because both paths share getState, local and remote states can be compared directly, as
        // updateBtMemberView and switchToSingleMode do with 0 and 7.
        return viewModel.getState(isVideoAvaliable, isAudioAvaliable);
    }

    /**
     * Video counts only if the member has a video track that is enabled; audio counts only if an
     * audio track exists and is available.
     */
    protected int getRemoteState(String identity) {
        boolean isVideoAvaliable = false;
        boolean isAudioAvaliable = false;
        if (ParticipantManager.getInstance().isVideoTrackEnabled(identity)) {
            isVideoAvaliable = ParticipantManager.getInstance().isVideoEnabled(identity);
        }
        if (ParticipantManager.getInstance().hasAudioTrack(identity)) {
            isAudioAvaliable = ParticipantManager.getInstance().isAudioAvailable(identity);
        }
        return viewModel.getState(isVideoAvaliable, isAudioAvaliable);
    }

    /**
     * The strip counterpart of updateGridState: it sets the computed state on the strip entry at
     * index and on localParticipant for the current user, and optionally signals a member change.
     * Negative indexes and empty identities return at once.
     */
    protected void updateListState(int index, String identity, int type, boolean refresh) {
        if (index < 0) {
            return;
        }
        if (TextUtils.isEmpty(identity)) {
            return;
        }
        int s = 0;
        if (identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
            s = getLocalState();
        } else {
            s = getRemoteState(identity);
        }

        // index must be below the strip size; callers take it from indexOfParticipant on
        // btParticipants.
        TyParticipant participant = btParticipants.get(index);
        if (participant != null) {
            if (participant.getIdentity().equalsIgnoreCase(identity)) {
                participant.setState(s);
            }
        }
        if (identity.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
            if (this.localParticipant != null) {
                this.localParticipant.setState(s);
            }
        }
        if (refresh) {
            onMembersChanged(false);
        }
    }

    /**
     * Prepares a grid tile for a member's video: sets its state to 0 and registers this activity
     * as its controller. It needs a laid-out holder and a participant known to ParticipantManager.
     */
    protected void renderVideoAt(final int position, final String identity, Object remoteVideoTrackPublication) {
        RecyclerView.ViewHolder viewHolder = remoteVideoThumbnails.findViewHolderForLayoutPosition(position);
        if (viewHolder != null && viewHolder instanceof TyVideoAdapter.VideoHolder
                && ParticipantManager.getInstance().getParticipant(identity) != null) {
            LogUtils.logWithTag("ty_addRender", "1----------" + identity);
            updateGridState(position, identity);
            TyVideoAdapter.VideoHolder holder = (TyVideoAdapter.VideoHolder) viewHolder;
            holder.videoView.setState(0);
            holder.videoView.setFramentControllor(this);
        }
    }

    /**
     * Reflects a member's mic state. In single mode it updates whichever main view has that
     * identity and the floating window. In a group it updates the grid tile and the strip view,
     * and both entries' states.
     */
    protected void setAudioEnabled(String identity, boolean isEnable) {
        if (!TextUtils.isEmpty(identity)) {
            // remoteVideoView handles every identity other than the peer in localVideoView, so the
            // current user's mute lands there.
            if (isSingleMode) {
                if (localVideoView != null && !TextUtils.isEmpty(localVideoView.getIdentity()) && localVideoView.getIdentity().equalsIgnoreCase(identity)) {
                    localVideoView.setVideoMute(isEnable);
                } else {
                    remoteVideoView.setVideoMute(isEnable);
                }
                if (popBinder != null) {
                    popBinder.setMutedForIdentity(identity, !isEnable);
                }
            } else {
                // A member can be found in both the grid and the strip, and each is updated
                // independently.
                int position = viewModel.indexOfParticipant(identity, gridParticipants);
                if (position != -1) {
                    if (remoteVideoThumbnails != null) {
                        RecyclerView.ViewHolder viewHolderForAdapterPosition = remoteVideoThumbnails.findViewHolderForAdapterPosition(position);
                        if (viewHolderForAdapterPosition != null) {
                            if (viewHolderForAdapterPosition instanceof TyVideoAdapter.VideoHolder) {
                                TyVideoAdapter.VideoHolder holder = (TyVideoAdapter.VideoHolder) viewHolderForAdapterPosition;
                                holder.videoView.switchMute(isEnable);
                            }
                        }
                        updateGridState(position, identity);
                    }
                }
                int btPosition = viewModel.indexOfParticipant(identity, btParticipants);
                if (btPosition != -1) {
                    if (btMemberViews != null) {
                        if (btMemberViews.get(identity) != null) {
                            BtMemberView btMemberView = btMemberViews.get(identity);
                            if (btMemberView != null) {
                                btMemberView.setAudioEnabled(isEnable);
                            }
                            // The strip state is recomputed from the tracks inside
                            // updateListState, after the strip view's audio flag is set.
                            int state = viewModel.getAudioState(isEnable, btParticipants.get(btPosition).getState());
                            updateListState(btPosition, identity, state, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the settings sheet with the room name, the current video flag and whether the mic
     * track is enabled. It needs a room and an audio track; without them only onBlankTap runs.
     */
    public void openSettingsDialog(TyParticipant participant) {
        if(null!=roomBean  && null != localAudioTrack && null != localAudioTrack && null != localAudioTrack.getAudioTrack()){
            settingFragment = RoomVideoSetingFragment.newInstance(this,roomBean.getUniqueName(),isVideo,localAudioTrack.getAudioTrack().isEnabled());
            settingFragment.setListener(this);
        }
        onBlankTap();
    }


    /**
     * Looks up a tapped strip member and passes it to onMemberClick, after checking that the index
     * is within range.
     */
    public void onBtMemberClick(String identity) {
        int position = viewModel.indexOfParticipant(identity, btParticipants);
        if (position > -1) {
            if (position < btParticipants.size()) {
                TyParticipant participant = btParticipants.get(position);
                if (participant != null) {
                    onMemberClick(participant, position);
                }
            }
        }
    }

    /**
     * Moves a strip member into the grid. Members already shown in the grid are ignored, the
     * layout is refreshed, and the member's view is bound into its new tile after 100 ms.
     */
    public void onMemberClick(TyParticipant participant, int position) {
        if (participant == null) {
            return;
        }
        if (TextUtils.isEmpty(participant.getIdentity())) {
            return;
        }
        if (viewModel.containsParticipant(participant.getIdentity(), gridParticipants)) {
            return;
        }
        // More than seven tiles blocks the move, so the grid holds at most eight, the largest
        // count the span rules give a fixed 2x4 layout.
        if (gridParticipants.size() > 7) {
            return;
        }
        viewModel.moveToGrid(participant, btParticipants, gridParticipants, position, false);
        refreshAdapter(10, true);
        onMembersChanged(true);
        // The delay lets the adapter lay out the new tile before bindParticipantView looks for its
        // holder.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindParticipantView(participant.getIdentity());
            }
        }, 100);
    }

    /**
     * Applies a mic choice made in the settings sheet. It sets the bottom button's tag and icon
     * and the audio track, and updates the own tile and strip entry in a group. Unlike
     * toggleMicrophone, it sends nothing to the server.
     */
    @Override
    public void onVoiceToggled(boolean isEnable) {
        if (localAudioTrack != null) {
            if (!isEnable) {
                voiceOpImage.setTag("1");
                voiceOpImage.setImageResource(R.drawable.ty_bewait_voice_off_bg);
            } else {
                voiceOpImage.setTag("0");
                voiceOpImage.setImageResource(R.drawable.ty_bewait_voice_on_bg);
            }
            localAudioTrack.enableAudio(isEnable);
        }
        if (!isSingleMode) {
            setAudioEnabled(UserCookies.getUserInfo().getUserId(), isEnable);
        }
    }

    @Override
    public void onVideoToggled(boolean isEnable) {
        toggleVideoState(!isEnable);
    }

    /**
     * Asks the server to mute another member with the value 1, the same value toggleMicrophone
     * sends when muting oneself.
     */
    public void muteParticipant(String identity) {
        viewModel.setMuteState(identity, 1, roomBean.getUniqueName());
    }

    @Override
    public void onMemberAction(String userId, String nickname, String headPic) {
        openChat(isSingleMode, true, viewModel.buildFriend(userId, nickname, headPic));
    }

    @Override
    public void onChatClick() {
        openChat(isSingleMode, false, null);
    }

    /**
     * Removes a member that the server reported as removed from both lists. The identity must be
     * numeric for Long.parseLong.
     */
    @Override
    public void onMemberRemoved(String identity) {
        removeFromList(Long.parseLong(identity), gridParticipants, 0);
        removeFromList(Long.parseLong(identity), btParticipants, 1);
        checkRemainingParticipants();
    }

    @Override
    public void onHandUpClick() {
        scheduleFinish();
    }

    /**
     * Closes the screen when the call is not yet connected, or when the removed identity is the
     * peer shown in localVideoView.
     */
    @Override
    protected void removeUserFromCall(String identity) {
        super.removeUserFromCall(identity);
        if (!isCallConnected) {
            scheduleFinish();
        }
        if (!TextUtils.isEmpty(identity)) {
            if (localVideoView != null && !TextUtils.isEmpty(localVideoView.getIdentity())) {
                if (identity.equalsIgnoreCase(localVideoView.getIdentity())) {
                    scheduleFinish();
                }
            }
        }

    }

    /**
     * Marks a normal exit, hides both bars through the countdown helper, and announces the hang-up
     * for the room sid. onDestroy announces it again for the same sid.
     */
    @Override
    public void scheduleFinish() {
        super.scheduleFinish();
        isNormalOut = true;
        countdownTimer.updateVisibility(bottomOpLayout, false);
        countdownTimer.updateVisibility(headLayout, false);
        if (roomBean != null) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, roomBean.getSid());
            CallManager.initHandlers().stopProgressRoom(roomBean.getSid());
        }
    }

    /**
     * After the remote side hangs up, the local mic button and track are set to off, and in a
     * group the own tile and strip entry are updated too.
     */
    @Override
    protected void onRemoteHangup() {
        super.onRemoteHangup();
        onVoiceToggled(false);
        if (!isSingleMode) {
            setAudioEnabled(UserCookies.getUserInfo().getUserId(), false);
        }
    }

    /**
     * Sends invites for the chosen friends. A one-to-one call first becomes a group, with the
     * invitees added through refreshAfterInvite; an existing group only gets new strip entries.
     * Every invitee is registered afterwards.
     */
    @Override
    public void onSelected(List<Friend> needInviteList) {
        if (needInviteList != null && needInviteList.size() > 0) {
            if (roomBean != null) {
                viewModel.sendInvite(roomBean.getUniqueName(), (ArrayList<Friend>) needInviteList, isVideo, groupId);
                if (isSingleMode) {
                    isSingleMode = false;
                    enterGridMode(true);
                    refreshAfterInvite(true,  needInviteList);
                    viewModel.switchToGroup(roomBean, autoAction);
                } else {
                    addFriendsToGridList(needInviteList);
                }
                viewModel.inviteFriends(roomBean, (ArrayList<Friend>) needInviteList, autoAction);
                for (Friend friend : needInviteList) {
                    registerParticipant(friend.getUserId());
                }
            }

        }
    }

    /**
     * Adds strip entries and views for invitees not yet in the strip and appends their names to
     * the header text. The header changes only when no group name was found.
     */
    protected void addFriendsToGridList(List<Friend> needInviteList) {
        String oldName = inviteNameView.getText().toString();
        for (Friend friend : needInviteList) {
            if (!viewModel.containsParticipant(friend.getUserId(), btParticipants)) {
                oldName = viewModel.appendName(oldName, friend.getRemarkOrNickName());
                TyParticipant participant = viewModel.createFriendParticipant(friend, this);
                participant.setSid(roomBean.getSid());
                BtMemberView btMemberView = viewModel.createBtMemberView(participant, btScrollView, this);
                btMemberViews.put(participant.getIdentity(), btMemberView);
                viewModel.addParticipantView(participant.getIdentity(), btMemberView, participantViews, this, participantViewList);
                btParticipants.add(participant);
            }
        }
        // A name found by the group query in onHangupReset keeps priority over the list of invited
        // names.
        if (TextUtils.isEmpty(groupName2)) {
            inviteNameView.setText(oldName);
        }
        onMembersChanged(true);
    }

    /**
     * Adds a joined member to the strip unless the identity is already in the strip, the grid or
     * the view map. The member gets a countdown reporting to onTimerFinished, its details are
     * fetched, and its views are created and registered.
     */
    protected void addRemoteParticipant(String identity) {
        if (viewModel.containsParticipant(identity, btParticipants)) {
            return;
        }
        if (viewModel.containsParticipant(identity, gridParticipants)) {
            return;
        }
        if (btMemberViews.containsKey(identity)) { // 防止重复加入数据
            return;
        }
        // Passing this activity as the timer listener is what lets an unanswered invite end in
        // onTimerFinished.
        TyParticipant participant = viewModel.createRemoteParticipant(identity, (AvCountDownTimer.TimeListener) this);
        participant.setSid(roomBean.getSid());
        participant.getUserDetails(null);
        btParticipants.add(participant);
        BtMemberView btMemberView = viewModel.createBtMemberView(participant, btScrollView, this);
        btMemberViews.put(participant.getIdentity(), btMemberView);
        viewModel.addParticipantView(participant.getIdentity(), btMemberView, participantViews, this, participantViewList);
        btMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtMemberClick(((BtMemberView) v).getIdentity());
            }
        });
        onMembersChanged(true);
        registerParticipant(identity);
    }

    /**
     * Releasing a touch anywhere the activity itself handles counts as a blank tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP: {
                onBlankTap();
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Group calls only. A connected call with fewer than two entries in both the grid and the
     * strip closes. The single-mode check then runs either way.
     */
    protected void checkRemainingParticipants() {
        if (isSingleMode) {
            return;
        }
        if (gridParticipants != null && btParticipants != null && isCallConnected
                && gridParticipants.size() < 2 && btParticipants.size() < 2) {
            scheduleFinish();
        }
        // switchToSingleMode acts only when the strip holds exactly two entries.
        switchToSingleMode();
    }

    /**
     * A caller whose friend list has emptied before connection gets a busy toast and the call
     * closes.
     */
    protected void checkAutoHangup() {
        if (!isCallConnected && isCreator && friends.size() == 0) {
            ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.chatm.R.string.av_call_is_buy_now));
            scheduleFinish();
        }
    }

    /**
     * Switches between cameras unless the local video track exists and is disabled. Afterwards it
     * mirrors the view that renders the local track according to isBackCamera: in single mode the
     * view that is the track's first renderer, in a group the own participant view while the grid
     * shows only the local user.
     */
    public void switchCamera() {
        initMediaEngine();
        if (localVideoTrack != null && localVideoTrack.getVideoTrack() != null && !localVideoTrack.getVideoTrack().isEnabled()) {
            return;
        }
        if (mediaEngine != null) {
            mediaEngine.switchCamera();
            if (isSingleMode) {
                // The first renderer of the local track decides which single-mode view gets the
                // mirror setting; this reads index 0 of getRenderers, so the track needs at least
                // one renderer.
                if (localVideoTrack.getRenderers().get(0) != null && localVideoTrack.getRenderers().get(0) == remoteVideoView.getParticipantView()) {
                    if (remoteVideoView.getParticipantView() != null) {
                        remoteVideoView.getParticipantView().setMirror(isBackCamera(mediaEngine));
                    }
                } else if (localVideoView != null && localVideoView.getParticipantView() != null) {
                    localVideoView.getParticipantView().setMirror(isBackCamera(mediaEngine));
                }
            } else if (!TextUtils.isEmpty("" + settingPpImage.getTag()) && settingPpImage.getTag().equals("0")) {
                // Only with the grid tag "0", where the grid shows just the local participant.
                if (participantViews != null && participantViews.containsKey(UserCookies.getUserInfo().getUserId())) {
                    participantViews.get(UserCookies.getUserInfo().getUserId()).setMirror(isBackCamera(mediaEngine));
                }
            }
        }
    }

    /**
     * Compares the manager's camera source with the Twilio CameraCapturer.CameraSource.BACK_CAMERA
     * constant.
     */
    public boolean isBackCamera(LocalCameraManager controller) {
        return controller.getCameraSource() == CameraCapturer.CameraSource.BACK_CAMERA;
    }

    /**
     * Asks before removing a tile. On OK the member's view goes back to its strip view, the member
     * leaves the grid, the adapter is refreshed, and every remaining non-self tile gets its view
     * again.
     */
    protected void confirmRemoveParticipant(String message, int position, final String identity, TyParticipant participant) {
        DialogHelper.showDialog(this, 0, StringUtils2.getString(com.belvelio.sasa.video.R.string.av_call_leave_out_title), message,
                StringUtils2.getString(com.belvelio.sasa.video.R.string.common_ctrl_ok),
                StringUtils2.getString(com.belvelio.sasa.video.R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                if (participantViews != null && participantViews.containsKey(identity)) {
                    ParticipantView participantView = participantViews.get(identity);
                    attachToGridHolder(participantView, identity);
                    updateBtMemberView(identity, participantView.getState(), participantView);
                }
                viewModel.removeFromGrid(identity, gridParticipants);
                refreshAdapter(1, true);
                // After notifyDataSetChanged the tiles are rebound, so each other member's view is
                // put back into its tile; the own tile is skipped.
                for (TyParticipant gridParticipant : gridParticipants) {
                    if (!gridParticipant.getIdentity().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                        reattachGridView(gridParticipant.getIdentity());
                    }
                }
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Puts a member's participant view into its current grid tile, if both the view and a laid-out
     * holder exist.
     */
    protected void reattachGridView(String identity) {
        if (participantViews.containsKey(identity)) {
            ParticipantView participantView = participantViews.get(identity);
            if (participantView != null) {
                int position = viewModel.indexOfParticipant(identity, gridParticipants);
                RecyclerView.ViewHolder viewHolder = remoteVideoThumbnails.findViewHolderForLayoutPosition(position);
                if (viewHolder != null && viewHolder instanceof TyVideoAdapter.VideoHolder) {
                    ((TyVideoAdapter.VideoHolder) viewHolder).videoView.addParticipantView(participantView);
                }
            }
        }
    }

    /**
     * Group only. The own tile gets state 0, the avatar stub when showAvatar is true, and the
     * mirror flag. Its state is recomputed, and the local track is rendered into the own
     * participant view. With isMirror, the own strip view's video mode is set to showAvatar.
     */
    protected void refreshSelfState(boolean showAvatar, boolean isMirror) {
        if (!isSingleMode) {
            int position = viewModel.indexOfParticipant(UserCookies.getUserInfo().getUserId(), gridParticipants);
            if (position != -1) {
                if (remoteVideoThumbnails != null) {
                    RecyclerView.ViewHolder viewHolder = remoteVideoThumbnails.findViewHolderForAdapterPosition(position);
                    if (viewHolder != null && viewHolder instanceof TyVideoAdapter.VideoHolder) {
                        TyVideoAdapter.VideoHolder holder = (TyVideoAdapter.VideoHolder) viewHolder;
                        holder.videoView.setState(0);
                        holder.videoView.setStubVisible(showAvatar);
                        holder.videoView.setMirror(isMirror);
                    }
                    updateGridState(position, UserCookies.getUserInfo().getUserId());
                    bindLocalVideo(true);
                }
            }
            // The strip view is updated only when isMirror is true and the own strip entry exists.
            if (btMemberViews != null && btMemberViews.containsKey(UserCookies.getUserInfo().getUserId()) && isMirror
                    && btMemberViews.get(UserCookies.getUserInfo().getUserId()) != null) {
                btMemberViews.get(UserCookies.getUserInfo().getUserId()).setVideoMode(showAvatar);
            }
        }
    }

    /**
     * Starts the floating call window with the current video flags and the chronometer's base, so
     * the window can keep counting from the same start.
     */
    public void showFloatWindow() {
        long base = callTimer != null ? callTimer.getBase() : 0L;
        syncVideoState();
        // 1234 is passed to requestFloatWindow along with the call flags and the base time.
        requestFloatWindow(this, isVideo, isVideoCall, isSingleMode, roomBean, isCallConnected, 1234, base);
    }

    /**
     * isVideoCall takes the peer view's video flag in single mode and is false in any group call.
     */
    protected void syncVideoState() {
        if (localVideoView != null) {
            isVideoCall = localVideoView.isHashVideo();
        }
        if (!isSingleMode) {
            isVideoCall = false;
        }
    }

    /**
     * When the floating window's service binds, it gets the peer from localVideoView as a
     * renderer, if ParticipantManager knows that peer.
     */
    @Override
    protected void onServiceBound() {
        if (popBinder != null && ParticipantManager.getInstance().getParticipant(localVideoView.getIdentity()) != null) {
            popBinder.addRemoteRenderer(ParticipantManager.getInstance().getParticipant(localVideoView.getIdentity()));
        }
    }

    protected void syncParticipantState(TyParticipant participant) {
        if (participant == null) {
            return;
        }
        if (TextUtils.isEmpty(participant.getIdentity())) {
            return;
        }
    }

    /**
     * Tells the adapter that one tile changed, only when refresh is true.
     */
    protected void notifyGridItemChanged(int position, int delay, boolean refresh) {
        if (videoAdapter != null) {
            if (refresh) {
                videoAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Refreshes the whole grid when asked, then runs delayedRefresh with the given delay.
     */
    protected void refreshAdapter(int delay, boolean refresh) {
        if (videoAdapter != null) {
            if (refresh) {
                videoAdapter.notifyDataSetChanged();
            }
        }
        delayedRefresh(delay);
        // For video calls the own tile is set to show video with mirroring 10 ms later, after the
        // adapter has rebound it.
        if (isVideo) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSelfState(false, true);
                }
            }, 10);
        }
    }

    /**
     * Hides the progress indicator on the user's strip view, if it has one.
     */
    protected void setBtMemberMark(String userId, int position, boolean isSign) {
        if (!TextUtils.isEmpty(userId)) {
            if (btMemberViews != null && btMemberViews.containsKey(userId)) {
                BtMemberView btMemberView = btMemberViews.get(userId);
                if (btMemberView != null) {
                    btMemberView.hideProgress();
                }
            }
        }
    }

    /**
     * Two seconds after an action for a member, that member's view is bound again into its grid
     * tile, if the member is still in the grid.
     */
    @Override
    public void onAction(final String identity) {
        if (!TextUtils.isEmpty(identity)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (TyParticipant participant : gridParticipants) {
                        if (participant.getIdentity().equalsIgnoreCase(identity)) {
                            bindParticipantView(identity);
                        }
                    }
                }
            }, 2000);
        }
    }

    // Falls back to the one-to-one layout once only two members remain
    protected void switchToSingleMode() {
        // Runs only with exactly two strip entries, the current user and one peer. Both main views
        // are rebuilt. The peer goes into localVideoView, the current user into remoteVideoView,
        // and all grid and strip state is cleared. For example, three members with one leaving
        // leaves two, and the call becomes one-to-one.
        if (btParticipants.size() == 2) {
            // resetSelfView recreates both main views, so the video renderers attached below go to
            // fresh views.
            resetSelfView();
            TyParticipant tyParticipant = viewModel.findOtherParticipant(btParticipants, placeholderId, UserCookies.getUserInfo().getUserId());
            if (tyParticipant != null) {
                isSingleMode = true;
                localVideoView.setMirror(true);
                localVideoView.setSingleMore(isSingleMode);
                localVideoView.setImage(tyParticipant.getImage());
                localVideoView.setState(tyParticipant.getState());
                localVideoView.setNickName(tyParticipant.getName());
                localVideoView.showSelfBackground();
                localVideoView.setIdentity(tyParticipant.getIdentity());
                ParticipantManager.getInstance().addVideoRenderer(tyParticipant.getIdentity(), localVideoView.getParticipantView());
                localVideoView.setVisibility(View.VISIBLE);
                // The peer's participant view is kept here because its video now renders into
                // localVideoView; the maps are cleared a few lines down anyway.
                removeBtView(Long.parseLong(tyParticipant.getIdentity()), false);
            }
            if (localParticipant != null) {
                isSingleMode = true;
                remoteVideoView.setNickName(UserCookies.getUserInfo().getNickname());
                remoteVideoView.setImage(UserCookies.getUserInfo().getImage());
                remoteVideoView.setState(localParticipant.getState());
                // Any local state other than 0 or 7 is first taken as video off and shows the
                // waiting view. The local video track's enabled flag then has the final say when
                // the track exists.
                if (localParticipant.getState() != 0 && localParticipant.getState() != 7) {
                    isVideo = false;
                    if (waitingView != null) {
                        waitingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    isVideo = true;
                }
                // isVideo is updated from the track before updateVideoButtons, so the buttons
                // match the track.
                if (localVideoTrack != null && localVideoTrack.getVideoTrack() != null) {
                    isVideo = localVideoTrack.getVideoTrack().isEnabled();
                }
                updateVideoButtons(isVideo);
                if (isVideo && localVideoTrack != null) {
                    localVideoTrack.addRenderer(remoteVideoView.getParticipantView());
                    remoteVideoView.setVisibility(View.VISIBLE);
                }
            }
            // Every group structure is reset: the strip, the grid, both maps, the adapter and the
            // grid tag "0". A later invite can rebuild them through enterGridMode.
            btContainer.setVisibility(View.GONE);
            remoteVideoThumbnails.setVisibility(View.GONE);
            btScrollView.removeAllViews();
            btMemberViews.clear();
            participantViews.clear();
            participantViewList.clear();
            btScrollView.setVisibility(View.GONE);
            mainVideoContainer.setVisibility(View.VISIBLE);
            videoContainerLayout.setVisibility(View.VISIBLE);
            settingPpImage.setVisibility(View.INVISIBLE);
            videoAdapter = null;
            btParticipants.clear();
            settingPpImage.setTag("0");
            settingPpImage.setImageResource(R.drawable.ty_video_setting_pp_bg);
            gridParticipants.clear();
        }
    }

    /**
     * For a connected group, strip views of other members whose video is off are set back to
     * avatar mode, and each grid member's view is bound into its tile again. A grid of one tile is
     * skipped.
     */
    protected void refreshBtMembers() {
        if (!isSingleMode && isCallConnected) {
            for (TyParticipant tyParticipant : btParticipants) {
                if (!tyParticipant.getIdentity().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())
                        && !ParticipantManager.getInstance().isVideoEnabled(tyParticipant.getIdentity())
                        && btMemberViews.containsKey(tyParticipant.getIdentity())) {
                    btMemberViews.get(tyParticipant.getIdentity()).setVideoMode(false);
                }
            }
            // With one tile the bind step is skipped; enterGridMode and refreshSelfState cover the
            // own tile.
            if (gridParticipants.size() == 1) {
                return;
            }
            refreshGridParticipants();
        }
    }

    /**
     * Replaces both main views with fresh ones. The new localVideoView is added before
     * initSelfView adds remoteVideoView, so the self view stays on top.
     */
    protected void resetSelfView() {
        videoContainerLayout.removeView(localVideoView);
        localVideoView = null;
        localVideoView = viewModel.createMainVideoView(this);
        videoContainerLayout.addView(localVideoView);
        videoContainerLayout.removeView(remoteVideoView);
        remoteVideoView = null;
        initSelfView();
    }

    /**
     * The self view shows the current user's abbreviated nickname and image with its background,
     * is placed above localVideoView, and makes both main views swappable by click.
     */
    protected void initSelfView() {
        remoteVideoView = viewModel.createSelfVideoView(this);
        remoteVideoView.setSingleMore(isSingleMode);
        remoteVideoView.setIdentity(UserCookies.getUserInfo().getUserId());
        remoteVideoView.setNickName(NameAbbreviationUtil.abbreviate(UserCookies.getUserInfo().getNickname()));
        remoteVideoView.setImage(UserCookies.getUserInfo().getImage());
        remoteVideoView.showSelfBackground();
        videoContainerLayout.addView(remoteVideoView);
        videoContainerLayout.bringChildToFront(remoteVideoView);
        remoteVideoView.bringToFront();
        remoteVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapVideoViews(true);
            }
        });
        localVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapVideoViews(false);
            }
        });
    }

    @Override
    public void onCallActive() {
        super.onCallActive();
        // In a connected one-to-one call, the peer is told state "1" over the data track, and the
        // local video (if it was a video call) and audio are turned off. In any other case request
        // 194 is sent and the call closes.
        if (isSingleMode && isCallConnected) {
            sendCallStateEvent("1", roomBean.getSid(), UserCookies.getUserInfo().getUserId());
            if (isVideoCall && localVideoTrack != null && localVideoTrack.getVideoTrack() != null) {
                localVideoTrack.enableVideo(false);
            }
            if (localAudioTrack != null) {
                localAudioTrack.enableAudio(false);
            }
        } else {
            VideoPushHandler.initHandlers().sendCallRequest(roomBean, 194);
            scheduleFinish();
        }
    }

    /**
     * Resume tells the peer with state "2" and re-enables the tracks paused by onCallActive.
     */
    @Override
    public void onCallEnded() {
        // Only a connected one-to-one call sends state "2" and re-enables video (for a video call)
        // and audio.
        super.onCallEnded();
        if (isSingleMode && isCallConnected) {
            sendCallStateEvent("2", roomBean.getSid(), UserCookies.getUserInfo().getUserId());
            if (isVideoCall && localVideoTrack != null && localVideoTrack.getVideoTrack() != null) {
                localVideoTrack.enableVideo(true);
            }
            if (localAudioTrack != null) {
                localAudioTrack.enableAudio(true);
            }
        }
    }

    /**
     * The payload is RoomInfo as JSON. onTextReceived reads the state back through getName and the
     * sid through getRoomId. Nothing is sent while trackSourceFactory is null.
     */
    protected void sendCallStateEvent(String state, String sid, String userId) {
        RoomInfo roomInfo = new RoomInfo(state, sid, userId);
        String temp = new Gson().toJson(roomInfo);
        if (trackSourceFactory != null) {
            trackSourceFactory.sendData(temp);
        }
    }

    /**
     * For a connected one-to-one call, a message with this room's sid and state "1" shows the hold
     * banner and a toast, and state "2" hides it. Other sids and states are ignored. A message
     * that is not valid JSON makes Gson throw.
     */
    @Override
    public void onTextReceived(@NonNull RemoteDataTrackHolder holder, @NonNull String message, String identity) {
        super.onTextReceived(holder, message, identity);
        if (isSingleMode && isCallConnected && !TextUtils.isEmpty(message)) {
            // Gson fills RoomInfo from the JSON text that sendCallStateEvent produces on the other
            // side.
            RoomInfo roomInfo = new Gson().fromJson(message, RoomInfo.class);
            if (roomInfo != null) {
                String state = roomInfo.getName();
                String sid = roomInfo.getRoomId();
                if (!TextUtils.isEmpty(sid) && sid.equalsIgnoreCase(roomBean.getSid()) && !TextUtils.isEmpty(state)
                        && state.equalsIgnoreCase("1")) {
                    otherCallOnHoldView.setVisibility(View.VISIBLE);
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.av_phone_is_on_hold));
                } else if (!TextUtils.isEmpty(sid) && sid.equalsIgnoreCase(roomBean.getSid()) && !TextUtils.isEmpty(state)
                        && state.equalsIgnoreCase("2")) {
                    otherCallOnHoldView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tap handlers for blank areas, tiles and main views all end here; in this class it does
     * nothing.
     */
    protected void onBlankTap() {}

    /**
     * Called after strip or grid membership changes; in this class it does nothing.
     */
    protected void onMembersChanged(boolean changed) {}

}
