/*
 * Displays one participant's tile in a multi-party video call, on top of the single-party view,
 * with an inflated overlay that holds a name label, a waiting animation, a call-duration
 * chronometer and a muted-microphone icon. Friend data comes from setFriend/showFriend or, once a
 * remote participant is bound, from a lookup by that participant's identity. Names are refreshed
 * asynchronously from the local friend table and written to the room-user table once a session id
 * is set. Join and audio events toggle the animation, avatar and video surface, and onStatsTick
 * starts the chronometer and cancels the optional countdown. releaseParticipant clears the tile
 * and sets ready to false.
 */
package com.belvelio.sasa.video.view;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvelio.sasa.chatm.view.AVPointProgressBar;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.video.R;
import com.belvelio.sasa.video.database.VideoRoomDao;
import com.belvelio.sasa.video.database.VideoRoomUserDao;
import com.belvelio.sasa.video.review.GigVideoView;
import com.belvelio.sasa.video.review.RemoteAudioPublication;
import com.belvelio.sasa.video.review.RemoteParticipantWrapper;

import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class VideoViewForMulti extends VideoViewForSingle {
    private Chronometer timeChronometer;
    /**
     * Set by showRemoteParticipant, showCallConnected and bindRemoteVideo and never cleared in
     * this class; once set, attachRemoteParticipant reapplies the joined display.
     */
    private boolean remoteJoined = false;
    private AVPointProgressBar pointProgressBar;
    private TextView nameView;
    private ImageView noVoiceView;
    private String sessionId;
    private RelativeLayout itemLayout;
    /**
     * Starts empty, is filled from the friend, and becomes null after releaseParticipant, so
     * getUserId can return null.
     */
    private String userId = "";
    /**
     * Optional; every method that uses it does nothing while it is null.
     */
    private AvCountDownTimer countDownTimer = null;
    /**
     * True after construction and false after releaseParticipant; onLayoutRefresh schedules a
     * first frame only while this is false and video is enabled.
     */
    protected boolean ready;
    public VideoViewForMulti(Context context) {
        this(context, null);
    }

    public VideoViewForMulti(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewForMulti(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The video surface stays hidden until a remote side joins or video is enabled.
        getVideoView().setVisibility(GONE);

        // inflate itemLayout
        itemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_calling_multi_item, this, false);
        nameView = itemLayout.findViewById(R.id.tv_calling_multi_item_name);
        pointProgressBar = itemLayout.findViewById(R.id.video_pointPrgressBar);
        // The animation is stopped so the tile starts idle until setFriend or bindRemoteVideo
        // shows it.
        pointProgressBar.stopAnimation();
        timeChronometer = itemLayout.findViewById(R.id.video_mySelfTvTime);
        noVoiceView = itemLayout.findViewById(R.id.video_no_voice_recordView);
        // Looked up on the whole view before itemLayout is added, so it comes from the inherited
        // layout, not the overlay.
        noSignalText = findViewById(R.id.no_signal_text);
        addView(itemLayout);

        timeChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed whole seconds since the base trigger a report every third second; with
                // base 10,000 ms and now 19,000 ms, 9 % 3 == 0 fires a report, while at 20,000 ms
                // (10 s) none is sent.
                if (((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000) % 3 == 0) {
                    getAllStateReport();
                }
            }
        });
        ready = true;
    }

    public Friend getFriend() {
        return friend;
    }

    /**
     * Fills in name and avatar and starts the remark lookup without touching visibility or the
     * animation; a null friend is stored but the labels stay as they were.
     */
    public void showFriend(Friend friend){
        this.friend = friend;
        if (this.friend != null) {
            userId = this.friend.getUserId();
            nameView.setText(this.friend.getRemarkOrNickName());
            ImageUtils.loadAvatar(headerImage, friend.getUserId(), friend.getTargetImage());
            loadFriendInfo(userId);
        }
    }

    @Override
    public void setFriend(Friend friend) {
        // The overlay, avatar and waiting animation are shown even when the friend is null; only
        // the name, avatar image and remark lookup depend on a non-null friend.
        this.friend = friend;
        itemLayout.setVisibility(VISIBLE);
        showPointProgress();
        headerImage.setVisibility(VISIBLE);
        LogUtils.logFormattedWithTag("videoImg", "-------2--------");
        if (this.friend != null) {
            userId = this.friend.getUserId();
            nameView.setText(this.friend.getRemarkOrNickName());

            ImageUtils.loadAvatar(headerImage, friend.getUserId(), friend.getTargetImage());
            loadFriendInfo(userId);
        }
    }

    /**
     * Shows the video surface, lets onStatusRefresh hide the avatar when video is enabled, then
     * shows the avatar and marks the participant as joined.
     */
    public void showRemoteParticipant(boolean videoEnabled) {
        LogUtils.logFormattedWithTag("addNewRemoteParticipant", "-----------" + videoEnabled);

        getVideoView().setVisibility(VISIBLE);
        if (!videoEnabled){
            videoEnabled = audioActive;
        }
        onStatusRefresh();
        headerImage.setVisibility(VISIBLE);
        remoteJoined = true;
    }

    /**
     * Shows the video surface, hides the avatar when video is enabled and marks the participant as
     * joined.
     */
    public void showCallConnected(long base) {
        getVideoView().setVisibility(VISIBLE);
        onStatusRefresh();
        remoteJoined = true;
    }

    @Override
    public void attachRemoteParticipant(final RemoteParticipantWrapper participant) {
        super.attachRemoteParticipant(participant);

        // A participant attached after the join was already reported gets the joined display at
        // once.
        if (remoteJoined){
            showRemoteParticipant(false);
        }

        getVideoView().setFrameLister(new GigVideoView.FrameListener() {
            @Override
            public void firstFrame() {
                // Recorded before the participant checks, so it is set even when the participant
                // or its inner participant is null.
                frameRendered = true;
                if (participant != null && participant.getParticipant() != null) {
                    LogUtils.logFormattedWithTag("onFirstFrame", participant == null ? "渲染第一帧画面----" : "渲染收到的第一帧画面--》" + participant.getIdentity() + "-------");
                    boolean isVideoOn = isVideoTrackEnabled();
                    reportFrameEvent("onFirstFrame " + isVideoOn, participant.getIdentity());

                    // With an autoPlayTag set, a first frame is scheduled only when the video
                    // track is on; without one it is always scheduled.
                    if (!TextUtils.isEmpty(autoPlayTag)){
                        if (isVideoOn){
                            scheduleFirstFrame();
                        }
                        return;
                    }

                    scheduleFirstFrame();
                }
            }

            @Override
            public void frameDimensionsChanged(int videoWidth, int videoHeight, int p2) {

            }
        });
    }

    /**
     * A null participant leaves the tile unchanged. Otherwise the waiting animation is shown when
     * audio is not yet active, then onRemoteParticipantReady may turn audioActive on and call
     * onStatsTick, which hides that animation again and starts the chronometer.
     */
    public void bindRemoteVideo(final RemoteParticipantWrapper participant, boolean videoEnabled){
        if (participant != null){
            getVideoView().setVisibility(VISIBLE);

            if (!audioActive){
                showPointProgress();
                stopTimer();
            }

            this.videoEnabled = videoEnabled;
            if (!videoEnabled){
                headerImage.setVisibility(VISIBLE);
            }

            remoteJoined = true;

            loadFriend(participant.getIdentity());
            onRemoteParticipantReady(participant);
            getOthersVoiceAndVideo();
        }
    }

    /**
     * The result arrives through a callback; a null friend leaves the tile untouched. The userId
     * field is not changed here and keeps what setFriend or showFriend stored.
     */
    public void loadFriend(final String userId) {
        //拉取好友信息
        FriendInfoManager.initHandlers().findFriend(userId, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                if (friend == null) {
                    return;
                }

                if (headerImage != null) {
                    ImageUtils.loadAvatar(headerImage, friend.getUserId(), friend.getTargetImage());
                }

                itemLayout.setVisibility(VISIBLE);
                nameView.setText(friend.getRemarkOrNickName());
                nameView.setVisibility(VISIBLE);

                VideoViewForMulti.this.friend = friend;
                // A fresh VideoRoomBean is written each time a friend is found; the row count in
                // the callback is ignored.
                saveVideoRoom(new VideoRoomBean());
                VideoViewForMulti.this.postInvalidate();
            }
        });
    }

    public void saveVideoRoom(VideoRoomBean videoRoomBean) {
        VideoRoomDao.getInstance().updateVideoStatus(videoRoomBean, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }

    @Override
    public void releaseParticipant(){
        // After the inherited release, the friend, participant and overlay are cleared here.
        super.releaseParticipant();
        friend = null;
        headerImage.setVisibility(GONE);
        itemLayout.setVisibility(GONE);
        nameView.setVisibility(GONE);

        remoteParticipant = null;
        userId = null;
        // Runs while ready is still true, so it only hides the animation and schedules no first
        // frame.
        onLayoutRefresh();
        // Cancels any pending countdown for this tile.
        onFrameReady();
        stopTimer();
        if (noSignalText != null){
            noSignalText.setVisibility(GONE);
        }
        // Cleared after onLayoutRefresh, so the next refresh with video enabled schedules a first
        // frame.
        ready = false;
        getVideoView().clearImage();
        getVideoView().setListener(null);
    }

    @Override
    protected void onRemoteParticipantReady(RemoteParticipantWrapper remoteParticipant) {
        super.onRemoteParticipantReady(remoteParticipant);
        if (remoteParticipant == null) return;
        // Only the first audio publication counts; if it is missing or not subscribed, audioActive
        // keeps its previous value.
        if (remoteParticipant.getAudioTrackPublications() == null || remoteParticipant.getAudioTrackPublications().size() <= 0 || remoteParticipant.getAudioTrackPublications().get(0) == null
                || !remoteParticipant.getAudioTrackPublications().get(0).isTrackSubscribed()){
            return;
        }

        LogUtils.logFormattedWithTag("addNewRemoteParticipant", remoteParticipant.getIdentity() + "--------声音--------12345678----" + remoteParticipant.getAudioTrackPublications().get(0).getRemoteAudioTrack().isPlaybackEnabled());
        audioActive = remoteParticipant.getAudioTrackPublications().get(0).getRemoteAudioTrack().isPlaybackEnabled();
        // onStatsTick with the current time starts the chronometer from zero and hides the waiting
        // animation.
        if (audioActive){
            onStatsTick(SystemClock.elapsedRealtime());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so height is measured under the same
        // constraint; an exact 300 px width gives a 300 px height constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    // Gig Audio Listener
    @Override
    public void onGigAudioTrackDisabled(@NonNull RemoteParticipantWrapper participant,
                                        @NonNull RemoteAudioPublication publicationStats) {
        super.onGigAudioTrackDisabled(participant, publicationStats);
        // Shows the muted icon and records the track as disabled.
        updateNoVoiceIcon(false, participant);
    }

    @Override
    public void onGigAudioTrackEnabled(@NonNull RemoteParticipantWrapper participant,
                                       @NonNull RemoteAudioPublication publicationStats) {
        super.onGigAudioTrackEnabled(participant, publicationStats);
        updateNoVoiceIcon(true, participant);
    }

    @Override
    protected void onGigAudioTrackPublished(RemoteParticipantWrapper participant, RemoteAudioPublication publicationStats) {
        super.onGigAudioTrackPublished(participant, publicationStats);
        // Records the track state only when the whole publication chain is non-null; the muted
        // icon is left unchanged here.
        if (publicationStats != null && publicationStats.getPublication() != null && publicationStats.getPublication().getRemoteAudioTrack() != null){
            audioTrackEnabled = publicationStats.getPublication().getRemoteAudioTrack().isEnabled();
        }
    }

    public void showPointProgress() {
        if (pointProgressBar != null) {
            pointProgressBar.setVisibility(VISIBLE);
            pointProgressBar.startAnimation();
            pointProgressBar.startAnimation();
        }
    }

    @Override
    public void onLayoutRefresh() {
        if (pointProgressBar != null) {
            pointProgressBar.setVisibility(GONE);
            pointProgressBar.stopAnimation();
            pointProgressBar.stopAnimation();
            // A first frame is scheduled only after releaseParticipant (ready false) and while
            // video is enabled.
            if (videoEnabled && !ready){
                scheduleFirstFrame();
            }
        }
    }


    public AvCountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(AvCountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    /**
     * Does nothing until setCountDownTimer supplies a timer.
     */
    public void startCountDown(){
        if (countDownTimer != null){
            countDownTimer.start();
        }
    }

    @Override
    public void onFrameReady() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The listener goes only to the timer currently set; a timer set later needs the listener set
     * again.
     */
    public void setTimerOutListener(AvCountDownTimer.TimeListener timeListener) {
        if (countDownTimer != null) {
            countDownTimer.setTimeListener(timeListener);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The base is a SystemClock.elapsedRealtime value, and the chronometer shows the time since
     * it; the tick listener measures from the same base. It also hides the waiting animation.
     */
    @Override
    public void onCallDurationChanged(long base) {
        if (timeChronometer != null) {
            timeChronometer.setVisibility(VISIBLE);
            timeChronometer.setBase(base);
            timeChronometer.start();
            onLayoutRefresh();
        }
    }

    public void stopTimer() {
        if (timeChronometer != null) {
            // INVISIBLE rather than GONE keeps the chronometer's space in the layout.
            timeChronometer.setVisibility(INVISIBLE);
            timeChronometer.stop();
        }
    }

    protected void updateNoVoiceIcon(final boolean active, final RemoteParticipantWrapper participant) {
        if (active) {
            audioTrackEnabled = true;
            // INVISIBLE keeps the icon's space, so the layout does not shift when audio toggles.
            noVoiceView.setVisibility(INVISIBLE);
            return;
        }

        noVoiceView.setVisibility(VISIBLE);
        audioTrackEnabled = false;
    }

    protected void loadFriendInfo(String userId) {
        FriendDao.getInstance().findFriendAsync(userId, new FindCallback() {
            @Override
            public void onFinish(Object o) {
                // A null result falls through to updateRemark, which ignores it.
                updateRemark((Friend) o);
            }

            public void updateRemark(Friend friend){
                if (friend != null && nameView != null) {
                    //如果联系人列表中也有本用户则显示联系人中的备注昵称
                    if (!TextUtils.isEmpty(nameView.getText())
                            && !TextUtils.isEmpty(friend.getRemarkOrNickName()) && !nameView.getText().toString().equalsIgnoreCase(friend.getRemarkOrNickName())) {
                        nameView.setText(friend.getRemarkOrNickName());

                        // The new name is saved to the room-user table only after setsId has
                        // supplied a session.
                        if (!TextUtils.isEmpty(sessionId)) {
                            updateFriendRemark(sessionId, friend.getUserId(), friend.getRemarkOrNickName());
                        }
                    }
                }

            }
        });
    }

    /**
     * Needed before loadFriendInfo can save a changed name for this session.
     */
    public void setsId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void updateFriendRemark(String sessionId, String userId, String remarkOrNickName) {
        VideoRoomUserDao.getInstance().updateNickName(sessionId, userId, remarkOrNickName, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }

    @Override
    protected void onAudioLevel(String identity, final int level) {
        super.onAudioLevel(identity, level);
    }

    // 返回状态刷新
    @Override
    protected void onStatusRefresh() {
        // Only hides the avatar; nothing here makes it visible again.
        if (videoEnabled){
            headerImage.setVisibility(GONE);
        }
    }

    protected void getOthersVoiceAndVideo(){
        if (remoteParticipant == null){
            return;
        }

        if (TextUtils.isEmpty(autoPlayTag)){
            return;
        }


    }

    @Override
    protected void onAudioEnabledChanged(boolean enable){
        // Disabling shows the muted icon after 500 ms; enabling does nothing here, since the icon
        // is hidden only by updateNoVoiceIcon(true).
        if (!enable){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (noVoiceView != null){
                        noVoiceView.setVisibility(VISIBLE);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void setVideoEnabledView(boolean isVideoEnabled) {
        // The whole update, including the LiveBus broadcast, is skipped when headerImage is null.
        if (headerImage != null){
            headerImage.setVisibility(isVideoEnabled ? GONE : VISIBLE);
            // The video surface is shown when video turns on but is not hidden here when it turns
            // off.
            if (isVideoEnabled){
                getVideoView().setVisibility(VISIBLE);
            }
            // The avatar is reloaded from roomUser only when it has a non-empty user id.
            if (roomUser != null && !TextUtils.isEmpty(roomUser.getUserId())) {
                ImageUtils.loadAvatar(headerImage, roomUser.getUserId(), roomUser.getImage());
            }
            LiveBus.getInstance().post("video_single_video_enable_or_not_action", isVideoEnabled);
        }

    }

    @Override
    public void onStatsTick(long base) {
        // Hides the waiting animation, starts the chronometer from the base (which refreshes the
        // layout again), then cancels the countdown.
        onLayoutRefresh();
        onCallDurationChanged(base);
        onFrameReady();
    }
}
