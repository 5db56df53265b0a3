/*
 * Lays out one remote participant's video and receives that participant's Twilio events. Some
 * RemoteParticipant.Listener callbacks only log. The others wrap their Twilio arguments in this
 * package's wrapper types and call a matching onGig hook that subclasses can override; remote
 * video enable and disable also set openCamera. Data-track messages go to the MediaListener given
 * to setDataTrackListener, tagged with the identity of the participant stored by
 * setRemoteParticipant. Stats come through the RoomWrapper in statsReporter and are appended to
 * videoStats as ParticipantTrackInfo entries.
 */
package com.belvelio.sasa.video.review;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.video.listener.MediaListener;
import com.twilio.video.NetworkQualityLevel;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.TwilioException;
import com.twilio.video.VideoTrack;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GigVideoViewGroup extends RelativeLayout implements
        RemoteDataTrack.Listener,
        RemoteParticipant.Listener {


    /**
     * This is the view that attachVideoTrack and detachVideoTrack render into; both methods do
     * nothing while it is null.
     */
    protected GigVideoView videoView;


    /**
     * Its identity tags every data-track message passed to dataTrackListener. Set it with
     * setRemoteParticipant before messages arrive, because both onMessage handlers read it without
     * a null check.
     */
    protected RemoteParticipantWrapper remoteParticipant;

    /**
     * Becomes true when the remote side enables its video track and false when it disables it;
     * setOpenCamera can also change it.
     */
    protected boolean openCamera = false;


    protected boolean localCamera = false;

    /**
     * Data track messages.
     */

    protected MediaListener dataTrackListener;

    /**
     * This is the source for startStatsCollection; while it, or the room it returns, is null, no
     * stats are requested.
     */
    protected RoomWrapper statsReporter;

    /**
     * Grows by one entry for each stats callback with a non-empty sid. Nothing in this class
     * removes entries.
     */
    protected List<ParticipantTrackInfo> videoStats = new ArrayList<>();

    public GigVideoViewGroup(Context context) {
        super(context);
    }

    public GigVideoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GigVideoViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers this view as the Twilio listener for the wrapped participant so that its track
     * events reach the callbacks below; a null wrapper is ignored. The wrapper is not stored, so
     * setRemoteParticipant is still needed for message tagging.
     */
    protected void setRemoteParticipantData(RemoteParticipantWrapper remoteParticipant) {
        if (remoteParticipant == null) {
            return;
        }
        remoteParticipant.getParticipant().setListener(this);
    }


    /**
     * Every forwarding callback builds fresh wrapper objects for each event, so two events about
     * the same participant carry different wrapper instances.
     */
    @Override
    public void onAudioTrackPublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication) {
        onGigAudioTrackPublished(new RemoteParticipantWrapper(remoteParticipant), new RemoteAudioPublication(remoteAudioTrackPublication));
    }

    /**
     * In the base class this hook only logs the participant identity; subclasses override it to
     * react.
     */
    protected void onGigAudioTrackPublished(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication publication) {
        LogUtils.logFormattedWithTag("Video", "GigRemoteParticipant.Listener-> onGigAudioTrackPublished:" + remoteParticipant.getParticipant().getIdentity());
    }

    @Override
    public void onAudioTrackUnpublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication) {
        onGigAudioTrackUnpublished(new RemoteParticipantWrapper(remoteParticipant), new RemoteAudioPublication(remoteAudioTrackPublication));
    }

    public void onGigAudioTrackUnpublished(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication remoteAudioTrackPublication) {
        LogUtils.logFormattedWithTag("Video", "GigRemoteParticipant.Listener-> onGigAudioTrackUnpublished:" + remoteParticipant.getParticipant().getIdentity());
    }

    @Override
    public void onAudioTrackSubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull RemoteAudioTrack remoteAudioTrack) {
        // The subscribed audio track is wrapped in a RemoteAudioTrackHolder, through which a
        // subclass can switch playback on or off.
        onGigAudioTrackSubscribed(new RemoteParticipantWrapper(remoteParticipant),new RemoteAudioPublication(remoteAudioTrackPublication),new RemoteAudioTrackHolder(remoteAudioTrack));
    }

    public void onGigAudioTrackSubscribed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication remoteAudioTrackPublication, @NonNull RemoteAudioTrackHolder remoteAudioTrack) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onGigAudioTrackSubscribed:" + remoteParticipant.getParticipant().getIdentity());
    }

    @Override
    public void onAudioTrackSubscriptionFailed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull TwilioException twilioException) {
        // The exception is wrapped in a TwilioExceptionWrapper before the hook runs.
        onGigAudioTrackSubscriptionFailed(new RemoteParticipantWrapper(remoteParticipant), new RemoteAudioPublication(remoteAudioTrackPublication), new TwilioExceptionWrapper(twilioException));
    }

    public void onGigAudioTrackSubscriptionFailed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication remoteAudioTrackPublication, @NonNull TwilioExceptionWrapper twilioException) {
        LogUtils.logWithTag("Video", "RemoteParticipant.Listener-> onAudioTrackSubscriptionFailed:" + remoteParticipant.getParticipant().getIdentity());
    }

    /**
     * Audio unsubscription is only logged and has no onGig hook. The same holds for video publish,
     * unpublish and subscription failure, and for data-track publish, unpublish, subscription
     * failure and unsubscribe.
     */
    @Override
    public void onAudioTrackUnsubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull RemoteAudioTrack remoteAudioTrack) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onAudioTrackUnsubscribed:" + remoteParticipant.getIdentity());
    }

    @Override
    public void onVideoTrackPublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onVideoTrackPublished:" + remoteParticipant.getIdentity());
    }

    @Override
    public void onVideoTrackUnpublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onVideoTrackUnpublished:" + remoteParticipant.getIdentity());
    }

    @Override
    public void onVideoTrackSubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull RemoteVideoTrack remoteVideoTrack) {
        onGigVideoTrackSubscribed(new RemoteParticipantWrapper(remoteParticipant),new RemoteVideoPublicationWrapper(remoteVideoTrackPublication),new RemoteVideoTrackWrapper(remoteVideoTrack));
    }

    /**
     * The base version only logs and attaches nothing to videoView.
     */
    public void onGigVideoTrackSubscribed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteVideoPublicationWrapper remoteVideoTrackPublication, @NonNull RemoteVideoTrackWrapper remoteVideoTrack) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onGigVideoTrackSubscribed:" + remoteParticipant.getParticipant().getIdentity());
        LogUtils.logFormattedWithTag("Video", "订阅视频");
    }

    @Override
    public void onVideoTrackSubscriptionFailed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull TwilioException twilioException) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onVideoTrackSubscriptionFailed:" + remoteParticipant.getIdentity());
    }

    @Override
    public void onVideoTrackUnsubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull RemoteVideoTrack remoteVideoTrack) {
        // The video track that was removed arrives wrapped, so an override can pass its track to
        // detachVideoTrack.
        onGigVideoTrackUnsubscribed(new RemoteParticipantWrapper(remoteParticipant),new RemoteVideoPublicationWrapper(remoteVideoTrackPublication),new RemoteVideoTrackWrapper(remoteVideoTrack));
    }

    /**
     * This hook is empty here and is reached from onNetworkQualityLevelChanged with the level
     * wrapped in a NetworkQualityHolder.
     */
    public void onNetworkQualityChanged(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull NetworkQualityHolder networkQualityLevel){

    }

    public void onGigVideoTrackUnsubscribed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteVideoPublicationWrapper remoteVideoTrackPublication, @NonNull RemoteVideoTrackWrapper remoteVideoTrack) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onGigVideoTrackUnsubscribed:" + remoteParticipant.getParticipant().getIdentity());
    }

    @Override
    public void onDataTrackPublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication) {
        LogUtils.logWithTag("Video", "RemoteParticipant.Listener-> onDataTrackPublished:" + remoteParticipant.getIdentity());
    }

    @Override
    public void onDataTrackUnpublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication) {
        LogUtils.logWithTag("Video", "RemoteParticipant.Listener-> onDataTrackUnpublished:" + remoteParticipant.getIdentity());
    }

    @Override
    public void onDataTrackSubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull RemoteDataTrack remoteDataTrack) {
        onGigDataTrackSubscribed(new RemoteParticipantWrapper(remoteParticipant),new RemoteDataPublication(remoteDataTrackPublication),new RemoteDataTrackHolder(remoteDataTrack));
    }

    /**
     * The data track is bound to this view only if dataTrackListener is already set when the
     * subscription happens. A listener set later is not attached to tracks subscribed earlier, so
     * call setDataTrackListener first.
     */
    public void onGigDataTrackSubscribed(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteDataPublication remoteDataTrackPublication, @NonNull RemoteDataTrackHolder remoteDataTrack) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onGigDataTrackSubscribed:" + remoteParticipant.getParticipant().getIdentity());
        if(dataTrackListener !=null){
            remoteDataTrack.setListener(this);
        }
    }

    @Override
    public void onDataTrackSubscriptionFailed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull TwilioException twilioException) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onDataTrackSubscriptionFailed:" + remoteParticipant.getIdentity());
    }

    @Override
    public void onDataTrackUnsubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull RemoteDataTrack remoteDataTrack) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onDataTrackUnsubscribed:" + remoteParticipant.getIdentity());
    }

    @Override
    public void onAudioTrackEnabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication) {
        onGigAudioTrackEnabled(new RemoteParticipantWrapper(remoteParticipant),new RemoteAudioPublication(remoteAudioTrackPublication));
    }

    public void onGigAudioTrackEnabled(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication remoteAudioTrackPublication) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onAudioTrackEnabled:" + remoteParticipant.getParticipant().getIdentity());
    }

    @Override
    public void onAudioTrackDisabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication) {
        onGigAudioTrackDisabled(new RemoteParticipantWrapper(remoteParticipant),new RemoteAudioPublication(remoteAudioTrackPublication));
    }

    public void onGigAudioTrackDisabled(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteAudioPublication remoteAudioTrackPublication) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onGigAudioTrackDisabled:" + remoteParticipant.getParticipant().getIdentity());
    }

    @Override
    public void onVideoTrackEnabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication) {
        onGigVideoTrackEnabled(new RemoteParticipantWrapper(remoteParticipant),new RemoteVideoPublicationWrapper(remoteVideoTrackPublication));
    }

    public void onGigVideoTrackEnabled(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteVideoPublicationWrapper remoteVideoTrackPublication) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onVideoTrackEnabled:" + remoteParticipant.getParticipant().getIdentity());
        // Records that the remote camera is on; isOpenCamera reports this flag.
        openCamera = true;
    }

    @Override
    public void onVideoTrackDisabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication) {
        onGigVideoTrackDisabled(new RemoteParticipantWrapper(remoteParticipant),new RemoteVideoPublicationWrapper(remoteVideoTrackPublication));
    }

    public void onGigVideoTrackDisabled(@NonNull RemoteParticipantWrapper remoteParticipant, @NonNull RemoteVideoPublicationWrapper remoteVideoTrackPublication) {
        LogUtils.logFormattedWithTag("Video", "RemoteParticipant.Listener-> onVideoTrackDisabled:" + remoteParticipant.getParticipant().getIdentity());
        // Cleared when the remote side disables its video.
        openCamera = false;
    }


    @Override
    public void onNetworkQualityLevelChanged(@NonNull RemoteParticipant remoteParticipant, @NonNull NetworkQualityLevel networkQualityLevel) {
        onNetworkQualityChanged(new RemoteParticipantWrapper(remoteParticipant),new NetworkQualityHolder(networkQualityLevel));
    }

    /**
     * onTrackIdentified runs first, so the hook fires even when the view or track is null and
     * nothing gets attached. Otherwise the view is made visible and added as a renderer of the
     * track.
     */
    public void attachVideoTrack(VideoTrack track, String identity) {

        onTrackIdentified(identity);

        if (videoView == null) {
            return;
        }
        if (track == null) {
            return;
        }
        videoView.setVisibility(View.VISIBLE);

        // The track starts drawing its frames into the view from here until detachVideoTrack
        // removes it.
        track.addRenderer(videoView);
    }

    /**
     * Removes the view as a renderer and only then calls onRenderReset; with no view or no track,
     * neither step happens. The view's visibility is left as it was.
     */
    public void detachVideoTrack(VideoTrack track) {
        if (videoView == null) {
            return;
        }
        if (track == null) {
            return;
        }
        track.removeRenderer(videoView);
        onRenderReset();
    }


    /**
     * This hook is empty and runs after a track has been detached from the view.
     */
    protected void onRenderReset() {

    }

    /**
     * This hook is empty and receives the identity passed to attachVideoTrack.
     */
    protected void onTrackIdentified(String identity) {

    }


    /**
     * Empty in this class; subclasses can override it to act on the elapsed seconds.
     */
    public void onStatsTick(long elapsedSeconds) {

    }

    /**
     * Binary messages go to dataTrackListener with a new holder for the track and the stored
     * participant's identity. Without a listener they are dropped.
     */
    @Override
    public void onMessage(@NonNull RemoteDataTrack remoteDataTrack, @NonNull ByteBuffer byteBuffer) {
        if (dataTrackListener != null) {
            RemoteDataTrackHolder dataTrack = new RemoteDataTrackHolder(remoteDataTrack);
            dataTrackListener.onBinaryReceived(dataTrack, byteBuffer, this.remoteParticipant.getIdentity());
        }
    }

    /**
     * The text counterpart of the binary handler, with the same listener and identity rules.
     */
    @Override
    public void onMessage(@NonNull RemoteDataTrack remoteDataTrack, @NonNull String s) {
        if (dataTrackListener != null) {
            RemoteDataTrackHolder dataTrack = new RemoteDataTrackHolder(remoteDataTrack);
            dataTrackListener.onTextReceived(dataTrack, s, this.remoteParticipant.getIdentity());
        }
    }

    public void setDataTrackListener(MediaListener listener) {
        dataTrackListener = listener;
    }


    /**
     * Builds an entry using the constructor order (track sid, sid, lostw, losth, fps, type) and
     * appends it. Duplicate entries are not checked.
     */
    public void addVideoStats(String sid, String tracksid, int lostw, int losth, int fps, String type) {
        ParticipantTrackInfo participantTrackInfo = new ParticipantTrackInfo(tracksid, sid, lostw, losth, fps, type);
        videoStats.add(participantTrackInfo);
    }

    /**
     * Same as addVideoStats, but it uses the ParticipantTrackInfo constructor that takes type
     * before fps.
     */
    public void addVideoStatsReversed(String sid, String tracksid, int lostw, int losth, int fps, String type) {
        ParticipantTrackInfo participantTrackInfo = new ParticipantTrackInfo(tracksid, sid, lostw, losth, type, fps);
        videoStats.add(participantTrackInfo);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this view's stats.
     */
    public List<ParticipantTrackInfo> getVideoStatsList() {
        return videoStats;
    }

    /**
     * Replaces the list outright, so later entries are added to the list passed in.
     */
    public void setVideoStatsList(List<ParticipantTrackInfo> infos) {
        videoStats = infos;
    }



    /**
     * A type of "1" requests video stats and any other value requests audio stats; a null type
     * throws once the reporter checks pass. Each callback with a non-empty sid appends an entry
     * tagged with trackSid and type. Example: a video callback with lost 2, total 100 and recv 98
     * calls addVideoStatsReversed(sid, trackSid, 100, 2, 98, "1"), so total fills lostw, lost
     * fills losth and recv fills fps.
     */
    public void startStatsCollection(String trackSid, String type) {
        LogUtils.logFormattedWithTag("stats", trackSid + "---------1--------" + type);
        if (statsReporter == null) {
            return;
        }
        if (statsReporter.getRoom() == null) {
            return;
        }
        // Reaching this log line means both the reporter and its room were present.
        LogUtils.logFormattedWithTag("stats", trackSid + "---------2--------" + type);
        if (type.equalsIgnoreCase("1")) {
            statsReporter.getVideoStats(new RoomWrapper.StatsCallback() {
                @Override
                public void onVideoStats(String sid, int lost, int total, int recv) {
                    LogUtils.logFormattedWithTag("stats", lost + "---------3--------" + recv);
                    if (!TextUtils.isEmpty(sid)) {
                        addVideoStatsReversed(sid, trackSid, total, lost, recv, type);
                    }
                }

                // Ignored, because this request only needs the video callback.
                @Override
                public void onAudioStats(String sid, int lost, int total, int send, int recv) {

                }

                @Override
                public void onAudioLevel(String sid, int audioLevel) {

                }
            });
        } else {
            statsReporter.getAudioStats(new RoomWrapper.StatsCallback() {
                @Override
                public void onVideoStats(String sid, int lost, int total, int recv) {

                }

                @Override
                public void onAudioStats(String sid, int lost, int total, int send, int recv) {
                    if (!TextUtils.isEmpty(sid)) {
                        addVideoStats(sid, trackSid, send, total, recv, type);
                    }
                }

                @Override
                public void onAudioLevel(String sid, int audioLevel) {

                }
            });
        }
    }


    public boolean isOpenCamera() {
        return openCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        this.openCamera = openCamera;
    }


    public RemoteParticipantWrapper getRemoteParticipant() {
        return remoteParticipant;
    }

    public void setRemoteParticipant(RemoteParticipantWrapper remoteParticipant) {
        this.remoteParticipant = remoteParticipant;
    }

    /**
     * Does the same registration as setRemoteParticipantData but is public. Like that method, it
     * leaves the remoteParticipant field unchanged.
     */
    public void setRemoteParticipantDatListener(RemoteParticipantWrapper remoteParticipant) {
        if (remoteParticipant == null) {
            return;
        }
        remoteParticipant.getParticipant().setListener(this);
    }

    public void setLocalCamera(boolean localCamera) {
        this.localCamera = localCamera;
    }
}
