/*
 * Shows one participant of a multi-party call as an avatar tile with name, a progress animation
 * until connected, a no-voice icon and a no-signal text. Binding a participant keeps it in
 * remoteParticipant2, reads its first audio track's enabled state, and turns playback off until
 * setReceive or setReceiverToReceive enables it. Audio callbacks update voiceEnabled and the
 * no-voice icon, while Chronometer ticks poll the room every three seconds for audio levels that
 * drive a silence counter. Callers set the connection state with setConnect and then call
 * refreshVoiceStatus to update the icon and progress animation together.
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

import com.belvelio.sasa.chatm.view.AVPointProgressBar;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.video.R;
import com.belvelio.sasa.video.review.GigVideoViewGroup;
import com.belvelio.sasa.video.review.RemoteAudioTrackHolder;
import com.belvelio.sasa.video.review.RemoteAudioPublication;
import com.belvelio.sasa.video.review.RemoteParticipantWrapper;
import com.belvelio.sasa.video.review.RoomWrapper;
import com.twilio.video.RemoteAudioTrackPublication;

public class VideoViewForTyMutil extends GigVideoViewGroup {
    /**
     * Remote audio enabled state, set by the publish and enable/disable callbacks and by
     * getOthersVoiceAndVideo; it decides both the no-voice icon and noSignalText.
     */
    protected boolean voiceEnabled;
    protected String autoPlayTag;
    protected RoomWrapper room;
    protected TextView noSignalText;
    private CircleImageView headImage;
    protected String audioTrackName;
    /**
     * Kept apart from the superclass reference and only replaced by a non-null participant; all
     * playback switching here goes through it.
     */
    private RemoteParticipantWrapper remoteParticipant2;
    /**
     * 初始化时，接收不播放
     **/
    private boolean receiveEnabled = false;
    protected boolean sender = true;
    private ImageView noVoiceIcon;
    /**
     * Read only by refreshVoiceStatus, which uses it to choose between the icon and the progress
     * animation.
     */
    protected boolean connected = false;
    private AVPointProgressBar progressBar;
    private TextView nameText;
    private Chronometer timer;
    /**
     * Held for callers; setTimerOutListener has an effect only once a timer has been set.
     */
    private AvCountDownTimer countDownTimer = null;
    /**
     * Counts consecutive polls below level 10 and is reset to 0 by any louder poll.
     */
    int silentCount = 0;

    public VideoViewForTyMutil(Context context) {
        this(context, null);
    }

    public VideoViewForTyMutil(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewForTyMutil(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.video_user_img_layout, this, true);
        noVoiceIcon = findViewById(R.id.video_no_voice_recordView);
        progressBar = findViewById(R.id.video_pointPrgressBar);
        headImage = findViewById(R.id.video_user_view);
        nameText = findViewById(R.id.tv_calling_multi_item_name);
        timer = findViewById(R.id.video_mySelfTvTime);
        noSignalText = findViewById(R.id.no_signal_text);
        // The tile starts in the waiting state, with the progress animation running until
        // stopProgressAnimation.
        startProgressAnimation();

        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                // Elapsed whole seconds since the chronometer base, so polls fire every third
                // tick, starting at 0.
                if (time % 3 == 0) {
                    getAllStateReport();
                }
            }
        });
    }

    @Override
    public void setRemoteParticipantData(RemoteParticipantWrapper remoteParticipant1) {
        super.setRemoteParticipantData(remoteParticipant1);
        if (remoteParticipant1 != null) {
            this.remoteParticipant2 = remoteParticipant1;
            getOthersVoiceAndVideo();
        }

        // Playback is forced off for each new binding, even a null one, so audio stays muted until
        // the caller enables receiving.
        setReceive(false);
    }


    public void setReceive(boolean enable) {
        LogUtils.logFormattedWithTag("setReceive--------VideoViewForTyMutil-----", "-------------------" + enable);
        receiveEnabled = enable;

        // Only the first audio publication is switched, and only once subscribed; a later
        // subscription uses receiveEnabled instead.
        if (remoteParticipant2 != null && remoteParticipant2.getAudioTrackPublications() != null && remoteParticipant2.getAudioTrackPublications().size() > 0 && remoteParticipant2.getAudioTrackPublications().get(0) != null)
            if (remoteParticipant2.getAudioTrackPublications().get(0).isTrackSubscribed()) {
                remoteParticipant2.getAudioTrackPublications().get(0).getRemoteAudioTrack().enablePlayback(enable);
            }
    }

    public void setUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            nameText.setText(userName);
        }
    }

    /**
     * Acts only while not receiving, so once enabled a call with false does not mute; the
     * no-signal text is refreshed in every case.
     */
    public void setReceiverToReceive(boolean enable) {
        if (!receiveEnabled) {
            setReceive(enable);
        }
        refreshAudioLevelView();
    }

    public void setSender(boolean sender) {
        this.sender = sender;
    }


    public void startProgressAnimation() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
            // Stopping first makes a repeated call restart the animation instead of stacking it.
            progressBar.stopAnimation();
            progressBar.startAnimation();
        }
    }

    public void stopProgressAnimation() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
            progressBar.stopAnimation();
            progressBar.stopAnimation();
            // Dropping the bar makes this one-way: later startProgressAnimation calls do nothing.
            progressBar = null;
        }

        // The chronometer is restarted from now, so the three-second polls begin when the waiting
        // state ends.
        resetTimer(SystemClock.elapsedRealtime());
    }

    public CircleImageView getHeadImgView() {
        return headImage;
    }


    /**
     * Hides the icon with INVISIBLE, keeping its space, whereas refreshVoiceStatus uses GONE.
     */
    protected void updateNoVoiceIcon(boolean enabled, RemoteParticipantWrapper remoteParticipant) {
        if (enabled) {
            voiceEnabled = true;
            noVoiceIcon.setVisibility(INVISIBLE);
        } else {
            voiceEnabled = false;
            noVoiceIcon.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onGigAudioTrackPublished(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication publication) {
        if (publication != null && publication.getPublication() != null && publication.getPublication().getRemoteAudioTrack() != null) {
            voiceEnabled = publication.getPublication().getRemoteAudioTrack().isEnabled();
        }
    }

    @Override
    public void onGigAudioTrackSubscribed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication publication, @NonNull RemoteAudioTrackHolder remoteAudioTrack) {
        LogUtils.logFormatted(remoteParticipant.getIdentity() + "---setReceive----------onAudioTrackSubscribed------4444444----------" + receiveEnabled);
        // Playback follows receiveEnabled, so a track subscribed before receiving is enabled stays
        // silent.
        remoteAudioTrack.setPlaybackEnabled(receiveEnabled);
        audioTrackName = remoteAudioTrack.getSid();
        if (publication != null && publication.getPublication() != null && publication.getPublication().getAudioTrack() != null) {
            // A disabled track shows the no-voice icon only after 500 ms; an enabled one changes
            // nothing here.
            showNoVoiceIconLater(publication.getPublication().getAudioTrack().isEnabled());
        }
    }

    @Override
    public void onGigAudioTrackEnabled(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication publication) {
        updateNoVoiceIcon(true, remoteParticipant);
    }

    @Override
    public void onGigAudioTrackDisabled(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication publication) {
        updateNoVoiceIcon(false, remoteParticipant);

    }

    public AvCountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(AvCountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    public void setTimerOutListener(AvCountDownTimer.TimeListener listener) {
        if (countDownTimer != null) {
            countDownTimer.setTimeListener(listener);
        }
    }

    public void resetTimer(long baseTime) {
        if (timer != null) {
            // Shown, as a Chronometer ticks only while it is shown, and its ticks drive the
            // 3-second polls.
            timer.setVisibility(VISIBLE);
            timer.setBase(baseTime);
            timer.start();
        }
    }

    protected void getAllStateReport() {
        LogUtils.logFormattedWithTag("jdoeRemoteAudioLevel", "-----音频流变化--comm------------" + voiceEnabled);
        // Without a connected room the no-signal text is hidden, so a stale warning does not
        // remain.
        if (room == null) {
            noSignalText.setVisibility(INVISIBLE);
            return;
        }
        if (!room.isConnected()) {
            noSignalText.setVisibility(INVISIBLE);
            return;
        }
        RoomWrapper.StatsCallback callback = new RoomWrapper.StatsCallback() {
            @Override
            public void onAudioLevel(String participant, int audioLevel) {
                // Only the audio-level callback is forwarded; the video and audio-stats callbacks
                // are ignored.
                VideoViewForTyMutil.this.onAudioLevel(participant, audioLevel);
            }

            @Override
            public void onVideoStats(String participant, int localDimension, int localFrameRate, int receivedAudioTrackPacketsLost) {

            }

            @Override
            public void onAudioStats(String participant, int receivedAudioTrackJitterBufferDelay, int receivedAudioTrackPacketsLost, int bytesReceive, int two) {

            }
        };
        room.getAudioStats(callback);
    }


    protected void onAudioLevel(String participant, int audioLevel) {
        if (audioLevel < 10) {
            silentCount++;
        } else {
            silentCount = 0;
        }
        refreshAudioLevelView();
        // The bus post fires only when the count reaches exactly 3, so once per silent run: levels
        // 2, 4, 1 post once, a fourth silent poll (count 4) does not, and a level of 15 resets the
        // run.
        if (silentCount == 3) {
            if (!voiceEnabled) {
                LiveBus.get().post("video_update_ty_mutil_action", Boolean.valueOf(true));
            }
        }
    }


    public void setRoom(RoomWrapper room) {
        this.room = room;
    }


    public RoomWrapper getRoom() {
        return room;
    }

    public void refreshAudioLevelView() {
        // Shown after three or more silent polls while remote voice is disabled; hidden whenever
        // voice is enabled, and otherwise hidden with a log entry.
        if (silentCount >= 3 && !voiceEnabled) {
            if (noSignalText != null && noSignalText.getVisibility() != View.VISIBLE) {
                LogUtils.logFormattedWithTag("jdoeRemoteAudioLevel", audioTrackName + "-----音频流变化--0------------" + silentCount);
                noSignalText.setVisibility(View.VISIBLE);
            }
        } else if (voiceEnabled) {
            if (noSignalText != null && noSignalText.getVisibility() != View.INVISIBLE) {
                noSignalText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (noSignalText != null) {
                LogUtils.logFormattedWithTag("jdoeRemoteAudioLevel", audioTrackName + "-----音频流变化-2-------------" + silentCount);
                noSignalText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void refreshVoiceStatus() {
        if (noVoiceIcon == null) return;
        // Run 100 ms later; when voice is disabled and not connected the icon is left as it was.
        postDelayed(new Runnable() {
            @Override
            public void run() {

                if (voiceEnabled) {
                    noVoiceIcon.setVisibility(GONE);
                } else if (connected) {
                    noVoiceIcon.setVisibility(VISIBLE);
                }
                // Connected tiles end the waiting animation, while disconnected ones restart it,
                // which no longer works once stopProgressAnimation has run.
                if (connected) {
                    stopProgressAnimation();
                } else {
                    startProgressAnimation();
                }
            }
        }, 100);

    }

    public void setAuto(String autoPlayTag) {
        this.autoPlayTag = autoPlayTag;

    }

    protected void getOthersVoiceAndVideo() {
        //语音流状态
        if (remoteParticipant2 != null && remoteParticipant2.getAudioTrackPublications() != null && remoteParticipant2.getAudioTrackPublications().size() > 0) {
            // Reads the enabled state only when the first audio publication already has a track;
            // otherwise voiceEnabled keeps its previous value.
            if (remoteParticipant2.getAudioTrackPublications().get(0).getRemoteAudioTrack() != null) {
                voiceEnabled = remoteParticipant2.getAudioTrackPublications().get(0).getRemoteAudioTrack().isEnabled();
                LogUtils.logFormattedWithTag("getOthersVoiceAndVideo", remoteParticipant2.getIdentity() + "-----音频状态变化变化-----" + voiceEnabled);
            }
        }

    }

    protected void showNoVoiceIconLater(boolean enable) {
        // Only the disabled case acts; an enabled track does not hide the icon here.
        if (!enable) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (noVoiceIcon != null) {
                        noVoiceIcon.setVisibility(VISIBLE);
                    }

                }
            }, 500);
        }
    }


    public void setConnect(boolean connected) {
        this.connected = connected;
    }

    public boolean getVoiceEnable() {
        return voiceEnabled;
    }
}
