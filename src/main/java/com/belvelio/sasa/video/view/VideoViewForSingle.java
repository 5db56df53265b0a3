/*
 * Shows one remote participant in a call as a tile that switches between an avatar header and live
 * video. The participant's first video track is rendered into videoView; track enable/disable
 * callbacks and the first rendered frame decide whether the avatar or the video is visible. Audio
 * playback is gated by receiveEnabled, both when setReceive is called and when an audio track is
 * subscribed later. Chronometer ticks poll the room set through setRoom for audio stats every
 * three seconds, and the returned level drives the silence counter behind noSignalText. Frame and
 * audio events are logged as maps tagged with the current user.
 */
package com.belvelio.sasa.video.view;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvelio.sasa.chatm.view.AvAutoNetView;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.video.R;
import com.belvelio.sasa.video.review.GigVideoView;
import com.belvelio.sasa.video.review.GigVideoViewGroup;
import com.belvelio.sasa.video.review.LocalAudioPublication;
import com.belvelio.sasa.video.review.LocalDataPublication;
import com.belvelio.sasa.video.review.LocalParticipantManager;
import com.belvelio.sasa.video.review.VideoTrackHolder;
import com.belvelio.sasa.video.review.LocalVideoPublication;
import com.belvelio.sasa.video.review.NetworkQualityHolder;
import com.belvelio.sasa.video.review.RemoteAudioTrackHolder;
import com.belvelio.sasa.video.review.RemoteAudioPublication;
import com.belvelio.sasa.video.review.RemoteDataTrackHolder;
import com.belvelio.sasa.video.review.RemoteDataPublication;
import com.belvelio.sasa.video.review.RemoteParticipantWrapper;
import com.belvelio.sasa.video.review.RemoteVideoTrackWrapper;
import com.belvelio.sasa.video.review.RemoteVideoPublicationWrapper;
import com.belvelio.sasa.video.review.TwilioExceptionWrapper;
import com.belvelio.sasa.video.review.RoomWrapper;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteVideoTrackPublication;

import java.util.HashMap;
import java.util.Map;

/**
 * The local-track listener methods implemented here have empty bodies; this view becomes that
 * listener only through setLocalParticipantListener.
 */
public class VideoViewForSingle extends GigVideoViewGroup implements LocalParticipantManager.LocalTrackListener {

    /**
     * Taken from the remote audio track when it is published, cleared when audio is disabled and
     * also when video is enabled; while true, onAudioLevel keeps noSignalText hidden however quiet
     * the stream is.
     */
    protected boolean audioTrackEnabled;
    protected boolean videoEnabled = false;
    protected boolean frameRendered = false;
    /**
     * When non-empty, a first frame switches to video only if the remote video track is also
     * enabled.
     */
    protected String autoPlayTag;
    protected ImageView headerImage;
    protected boolean participantConnected = false;
    protected AvAutoNetView netView;
    protected VideoRoomUserBean roomUser;
    protected Chronometer timer;
    protected TextView noSignalText;
    protected String audioTrackName;
    /**
     * Set on audio subscription or when a poll reports a level of 10 or more; reset by
     * releaseParticipant.
     */
    protected boolean audioActive = false;
    /**
     * Set 50 ms after the first frame is rendered; callers may reset it through setFirstFrameCome.
     */
    protected boolean firstFrameCome = false;
    protected Friend friend;
    /**
     * Counts consecutive stats polls whose level is below 10; any louder poll resets it to 0.
     */
    int silentCount = 0;
    /**
     * 初始化时，接收不播放
     */
    private boolean receiveEnabled = false;

    /**
     * Set to "target" when a participant is bound and emptied on release or render reset; getTag
     * returns this string instead of the view's tag object.
     */
    private String tag;

    public VideoViewForSingle(Context context) {
        this(context, null);
    }

    public VideoViewForSingle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewForSingle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this group before the findViewById calls below can find
        // the child views.
        LayoutInflater.from(context).inflate(R.layout.view_video_view_multi, this, true);
        videoView = findViewById(R.id.video_multi_content);
        headerImage = findViewById(R.id.img_calling_multi_item_header);
        timer = findViewById(R.id.video_group_mySelfTvTime);
        netView = findViewById(R.id.video_netview);
        noSignalText = findViewById(R.id.no_signal_text);
        setBackgroundResource(R.drawable.bg_video_view_multi);
        videoView.setFrameLister(new GigVideoView.FrameListener() {
            @Override
            public void firstFrame() {
                // Marked rendered even when no participant is bound; the rest of the handling
                // needs a live participant.
                frameRendered = true;
                if (remoteParticipant != null && remoteParticipant.getParticipant() != null) {
                    LogUtils.logFormattedWithTag("onFirstFrame", remoteParticipant != null ? "渲染收到的第一帧画面--》" + remoteParticipant.getIdentity() + "-------" : "渲染第一帧画面----");
                    boolean videoTrackEnabled = isVideoTrackEnabled();
                    reportFrameEvent("onFirstFrame " + videoTrackEnabled, remoteParticipant.getIdentity());
                    // With no autoPlayTag the switch always happens; with autoPlayTag "x" it
                    // happens only when isVideoTrackEnabled is true.
                    if (TextUtils.isEmpty(autoPlayTag) || videoTrackEnabled) {
                        scheduleFirstFrame();
                    }
                }
            }

            @Override
            public void frameDimensionsChanged(int w, int h, int rotation) {
            }
        });
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Whole seconds since the chronometer base; the chronometer ticks about once per
                // second, so polls fire at 0, 3, 6 seconds and so on.
                long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                if (time % 3 == 0)
                    getAllStateReport();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the reference is dropped here; renderer removal and stopping the stats polls are
        // done by releaseParticipant.
        if (remoteParticipant != null) {
            remoteParticipant = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Hides the inner video surface as well as the whole group, and shows both again when state is
     * false.
     */
    public void setHidden(boolean state) {
        videoView.setVisibility(state ? View.GONE : View.VISIBLE);
        this.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    public GigVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void setRemoteParticipantData(RemoteParticipantWrapper participant) {
        super.setRemoteParticipantData(participant);
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> remoteParticipant.setListener:" + participant.getIdentity());
        // The video view is attached to the participant's first video renderer before the
        // participant is stored and tagged, so frames can reach it from the start.
        participant.attachFirstVideoRenderer(videoView);
        remoteParticipant = participant;
        tag = "target";
        // Hook for subclasses, called after the participant and tag are set.
        onRemoteParticipantReady(participant);
    }

    public void bindRemoteParticipant(RemoteParticipantWrapper participant) {
        setRemoteParticipantData(participant);
    }

    public void attachRemoteParticipant(RemoteParticipantWrapper participant) {
        setRemoteParticipantData(participant);
    }

    /**
     * Order matters: stats collection is started with the identity and "1" or "0" for videoEnabled
     * while the participant is still set, then statsReporter is nulled so getAllStateReport
     * returns early on later ticks.
     */
    public void releaseParticipant() {
        if (remoteParticipant != null) {
            String tag = videoEnabled ? "1" : "0";
            startStatsCollection(remoteParticipant.getIdentity(), tag);
        }
        //先停止statsReport的回调
        statsReporter = null;


        videoView.setVisibility(View.GONE);
        // With no participant bound, tag and audioActive are left unchanged.
        if (remoteParticipant == null) return;
        // The renderer is removed only from the first video publication, and only when it is
        // subscribed, since an unsubscribed publication has no track.
        if (!remoteParticipant.getVideoTrackPublications().isEmpty()) {
            if (remoteParticipant.getVideoTrackPublications().get(0).isTrackSubscribed()) {
                remoteParticipant.getVideoTrackPublications().get(0).getRemoteVideoTrack().removeRenderer(videoView);
            }
        }
        remoteParticipant = null;
        tag = "";
        audioActive = false;
        if (noSignalText != null) {
            noSignalText.setVisibility(View.GONE);
        }

    }

    @Override
    public RemoteParticipantWrapper getRemoteParticipant() {
        return remoteParticipant;
    }

    @Override
    public void onTrackIdentified(String tag) {
        this.tag = tag;
    }

    @Override
    public void onRenderReset() {
        tag = "";
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Empty hook run at the end of setRemoteParticipantData.
     */
    protected void onRemoteParticipantReady(RemoteParticipantWrapper participant) {
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
        // The header is shown even for a null friend; the avatar is loaded only when one is given.
        headerImage.setVisibility(VISIBLE);
        LogUtils.logFormattedWithTag("videoImg", "-------5--------");
        if (friend != null) {
            ImageUtils.loadAvatar(headerImage, friend.getUserId(), friend.getTargetImage());
        }
    }


    public VideoRoomUserBean getRoomUser() {
        return roomUser;
    }

    public void setRoomUser(VideoRoomUserBean user) {
        this.roomUser = user;
        if (user != null) {
            // Only the background is set here; the avatar itself is loaded from roomUser in
            // setVideoEnabledView.
            headerImage.setBackgroundResource(R.drawable.av_voice_comm_bg);
        }
    }

    public void setVideo(boolean enable) {
        videoEnabled = enable;
        // Disabling shows the header at once; enabling leaves it visible until a first frame or a
        // video-enabled callback hides it.
        if (!videoEnabled) {
            headerImage.setVisibility(VISIBLE);
            LogUtils.logFormattedWithTag("videoImg", "-------3--------");
        }
    }


    public void setParticipantConnected(boolean participantConnected) {
        this.participantConnected = participantConnected;
    }

    public boolean isFrameRendered() {
        return frameRendered;
    }


    public void setReceive(boolean enable) {
        receiveEnabled = enable;
        // Playback is switched only on the first audio publication and only once it is subscribed;
        // a track subscribed later picks up receiveEnabled in onGigAudioTrackSubscribed.
        if (remoteParticipant != null && remoteParticipant.getAudioTrackPublications() != null && remoteParticipant.getAudioTrackPublications().size() > 0 && remoteParticipant.getAudioTrackPublications().get(0) != null)
            if (remoteParticipant.getAudioTrackPublications().get(0).isTrackSubscribed()) {
                remoteParticipant.getAudioTrackPublications().get(0).getRemoteAudioTrack().enablePlayback(enable);
                reportFrameEvent(enable + "_RemoteAudioTrack_enablePlayback_setReceive_" + receiveEnabled, remoteParticipant.getIdentity());
            }
        // Enabling restarts the chronometer from now, keeping it invisible, so the call timing and
        // the three-second polls count from this point.
        if (receiveEnabled) {
            resetTimer(SystemClock.elapsedRealtime());
        }
    }

    protected void onAudioEnabledChanged(boolean enabled) {

    }

    public boolean isReceiveEnabled() {
        return receiveEnabled;
    }

    /**
     * Differs from resetTimer only in leaving the chronometer visible.
     */
    public void startTimer(long baseTime) {
        if (timer != null) {
            timer.setVisibility(View.VISIBLE);
            timer.setBase(baseTime);
            timer.start();
        }
    }

    public void resetTimer(long baseTime) {
        if (timer != null) {
            timer.setVisibility(View.INVISIBLE);
            timer.setBase(baseTime);
            timer.start();
        }
    }

    /**
     * Empty hooks; onGigAudioTrackSubscribed calls onLayoutRefresh, onCallDurationChanged and
     * onFrameReady in that order.
     */
    public void onLayoutRefresh() {
    }

    public void onCallDurationChanged(long timerStart) {
    }

    protected void onStatusRefresh() {
    }

    public void onFrameReady() {
    }

    public void setLocalParticipantListener(LocalParticipantManager manager) {
        // A null manager is ignored and no listener is set.
        if (manager != null) {
            LogUtils.logFormattedWithTag("------setLocalParticipantListener-------", "---setLocalParticipantListener------");
            manager.setTrackListener(this);
        }
    }

    @Override
    public void onStatsTick(long executeCount) {

    }

    @Override
    protected void onGigAudioTrackPublished(RemoteParticipantWrapper remoteParticipant, RemoteAudioPublication publication) {
        super.onGigAudioTrackPublished(remoteParticipant, publication);
        if (publication!=null && publication.getPublication()!=null && publication.getPublication().getRemoteAudioTrack()!= null) {
            audioTrackEnabled = publication.getPublication().getRemoteAudioTrack().isEnabled();
        }
    }

    @Override
    public void onGigAudioTrackSubscribed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication publication, @NonNull RemoteAudioTrackHolder remoteAudioTrack) {
        super.onGigAudioTrackSubscribed(remoteParticipant, publication, remoteAudioTrack);
        // A track that arrives before setReceive(true) stays silent, because playback follows
        // receiveEnabled.
        remoteAudioTrack.setPlaybackEnabled(receiveEnabled);
        onLayoutRefresh();
        // The current elapsed time is passed as the start of the call duration.
        onCallDurationChanged(SystemClock.elapsedRealtime());
        onFrameReady();
        audioActive = true;
        audioTrackName = remoteAudioTrack.getSid();

        if (publication!=null && publication.getPublication()!=null && publication.getPublication().getAudioTrack()!= null) {
            // Subclasses learn the initial enabled state of the subscribed track through
            // onAudioEnabledChanged.
            onAudioEnabledChanged(publication.getPublication().getAudioTrack().isEnabled());
        }
        reportFrameEvent("_RemoteAudioTrack-onGigAudioTrackSubscribed_" + receiveEnabled, remoteParticipant.getIdentity());
    }

    @Override
    public void onGigAudioTrackDisabled(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication publication) {
        super.onGigAudioTrackDisabled(remoteParticipant, publication);
        audioTrackEnabled=false;
    }

    @Override
    public void onGigVideoTrackSubscribed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteVideoPublicationWrapper publication, @NonNull RemoteVideoTrackWrapper remoteVideoTrack) {
        super.onGigVideoTrackSubscribed(remoteParticipant, publication, remoteVideoTrack);
        // Adding the renderer on each subscription lets video resume after an unsubscribe and
        // resubscribe.
        remoteVideoTrack.addRenderer(videoView);
    }

    @Override
    public void onGigVideoTrackUnsubscribed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteVideoPublicationWrapper publication, @NonNull RemoteVideoTrackWrapper remoteVideoTrack) {
        super.onGigVideoTrackUnsubscribed(remoteParticipant, publication, remoteVideoTrack);
        remoteVideoTrack.removeRenderer(videoView);
    }

    @Override
    public void onGigDataTrackSubscribed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteDataPublication publication, @NonNull RemoteDataTrackHolder remoteDataTrack) {
        super.onGigDataTrackSubscribed(remoteParticipant, publication, remoteDataTrack);
    }

    @Override
    public void onGigVideoTrackEnabled(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteVideoPublicationWrapper publication) {
        super.onGigVideoTrackEnabled(remoteParticipant, publication);
        // Clearing this lets noSignalText appear after three silent polls while video is on.
        audioTrackEnabled = false;
        setVideoEnabledView(true);
    }
    /**
     * 远端不发布video track的状态
     **/
    @Override
    public void onGigVideoTrackDisabled(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteVideoPublicationWrapper publication) {
        super.onGigVideoTrackDisabled(remoteParticipant, publication);
        setVideoEnabledView(false);
    }

    public void setVideoEnabledView(boolean enable) {
        // Nothing happens when headerImage is missing or localCamera is set, so no avatar change
        // and no bus event.
        if (headerImage != null && !localCamera) {
            headerImage.setVisibility(enable ? GONE : VISIBLE);
            // Disabling hides only the header's opposite, not the video view; enabling makes the
            // video view visible as well.
            if (enable) {
                getVideoView().setVisibility(VISIBLE);
            }

            if (roomUser != null && !TextUtils.isEmpty(roomUser.getUserId())) {
                // The avatar is reloaded on each call when roomUser has a user id.
                ImageUtils.loadAvatar(headerImage, roomUser.getUserId(), roomUser.getImage());
            }

            // Other screens hear of the remote video state through this LiveBus key carrying the
            // boolean.
            LiveBus.get().post("video_single_video_enable_or_not_action", Boolean.valueOf(enable));
        }
    }


    public ImageView getImgHeader() {
        return headerImage;
    }

    @Override
    public void audioPublicationFailed(@NonNull LocalParticipantManager localParticipantManager, @NonNull com.belvelio.sasa.video.review.AudioTrackHolder localAudioTrack, @NonNull TwilioExceptionWrapper twilioException) {

    }

    @Override
    public void audioPublished(LocalParticipantManager localParticipantManager, LocalAudioPublication localAudioPublication) {

    }

    @Override
    public void dataPublicationFailed(@NonNull LocalParticipantManager localParticipantManager, @NonNull com.belvelio.sasa.video.review.DataTrackHolder localDataTrack, @NonNull TwilioExceptionWrapper twilioException) {

    }

    @Override
    public void dataPublished(@NonNull LocalParticipantManager localParticipantManager, @NonNull LocalDataPublication localDataPublication) {

    }

    @Override
    public void videoPublicationFailed(@NonNull LocalParticipantManager localParticipantManager, @NonNull VideoTrackHolder localVideoTrack, @NonNull TwilioExceptionWrapper twilioException) {

    }


    @Override
    public void videoPublished(@NonNull LocalParticipantManager localParticipantManager, @NonNull LocalVideoPublication localVideoPublication) {

    }

    @Override
    public void networkQualityChanged(@NonNull LocalParticipantManager localParticipantManager, @NonNull NetworkQualityHolder networkQualityHolder) {

    }

    /**
     * Every event, audio ones included, is logged with the "Get the firstFrame " prefix on its Tag
     * entry, along with the current user's nickname and id and the remote identity.
     */
    public void reportFrameEvent(String tag, String participant) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("currentName", UserCookies.getUserInfo().getNickname());
        map.put("currentId", UserCookies.getUserInfo().getUserId());
        map.put("Tag", "Get the firstFrame " + tag);
        map.put("identity", participant);
        LoganUtils.logMap(map);
    }

    public void setRoom(RoomWrapper room) {
        // The room doubles as the stats source; passing null stops the polls.
        statsReporter = room;
    }

    public void setAuto(String autoPlayTag) {
        this.autoPlayTag = autoPlayTag;

    }

    protected void getAllStateReport() {
        if (statsReporter == null) {
            return;
        }
        // A disconnected room is not polled; noSignalText keeps its last state.
        if (!statsReporter.isConnected()) {
            return;
        }
        RoomWrapper.StatsCallback callback = new RoomWrapper.StatsCallback() {
            @Override
            public void onAudioLevel(String participant, int level) {

            }

            @Override
            public void onAudioStats(String participant, int jitterBufferDelay, int packetsLost, int audio, int bytesReceived) {
                // Only the audio-stats callback is used; its audio value is treated as the level.
                VideoViewForSingle.this.onAudioLevel(participant, audio);
            }

            @Override
            public void onVideoStats(String participant, int width, int height, int frameRate) {

            }
        };
        statsReporter.getAudioStats(callback);
    }

    /**
     * Example: levels 5, 3, 8 bring silentCount to 3, so noSignalText shows if audioTrackEnabled
     * is false; a following level of 20 resets it to 0 and the last branch hides the text.
     */
    protected void onAudioLevel(String participant, int audioLevel) {
        if (audioLevel < 10) {
            silentCount++;
        } else {
            silentCount = 0;
            if (!audioActive) {
                audioActive = true;
            }
        }
        if (silentCount >= 3 && !audioTrackEnabled) {
            if (noSignalText != null && noSignalText.getVisibility() != View.VISIBLE) {
                LogUtils.logFormattedWithTag("jdoeRemoteAudioLevel", participant + "-----音频流变化--0---" + audioLevel + "---------" + silentCount);
                noSignalText.setVisibility(View.VISIBLE);
            }
        } else if (audioTrackEnabled) {
            if (noSignalText != null && noSignalText.getVisibility() != View.INVISIBLE) {
                noSignalText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (noSignalText != null) {
                LogUtils.logFormattedWithTag("jdoeRemoteAudioLevel", participant + "-----音频流变化-2----" + audioLevel + "---------" + silentCount);
                noSignalText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posted 50 ms later on this view's handler; the switch sets openCamera and firstFrameCome
     * before showing video through setVideoEnabledView.
     */
    public void scheduleFirstFrame() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.logFormattedWithTag("onFirstFrame", remoteParticipant != null ? "渲染收到的第一帧画面--》" + audioTrackEnabled + remoteParticipant.getIdentity() + "---33----" : "渲染第一帧画面----" + audioTrackEnabled);
                firstFrameCome = true;
                openCamera = true;
                setVideoEnabledView(true);
            }
        }, 50);
    }

    /**
     * Returns false when no participant or underlying participant is bound, when there are no
     * video publications, or when the first one has no track yet; otherwise the track's own
     * enabled flag.
     */
    public boolean isVideoTrackEnabled() {
        if (remoteParticipant == null) {
            return false;
        }
        if (remoteParticipant.getParticipant() == null) {
            return false;
        }
        return remoteParticipant.getVideoTrackPublications() != null && remoteParticipant.getVideoTrackPublications().size() > 0 && remoteParticipant.getVideoTrackPublications().get(0).getRemoteVideoTrack() != null ? remoteParticipant.getVideoTrackPublications().get(0).getRemoteVideoTrack().isEnabled() : false;
    }


    public boolean isFirstFrameCome() {
        return firstFrameCome;
    }

    public void setFirstFrameCome(boolean firstFrameCome) {
        this.firstFrameCome = firstFrameCome;
    }

    public boolean isAudioActive() {
        return audioActive;
    }
}
