/*
 * Keeps one shared registry of remote participants in a video room, keyed by identity, along with
 * the remote video track last subscribed for each identity. Participants added here get this
 * object as their listener, so their track events come back into it. Video subscriptions fill the
 * track map and matching unsubscriptions empty it, while subscribe, enable and disable events for
 * audio and video go on to a single VideoEventListener by identity. Renderer helpers attach or
 * detach views through the stored track or through a participant's first video publication.
 * reset() empties both maps, disconnects the room and drops the current participant.
 */
package com.fendano.video.call;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.util.LogUtil;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.VideoRenderer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParticipantManager implements RemoteParticipant.Listener, RemoteDataTrack.Listener, VideoRenderer.Listener{
    /**
     * Created on first use by getInstance().
     */
    private static ParticipantManager instance;
    /**
     * Identity to participant; adding a second participant with the same identity replaces the
     * first.
     */
    private Map<String, RemoteParticipant> participants = new HashMap<>();
    /**
     * Holds one track per identity. A later subscription for the same identity replaces the
     * earlier entry. Entries are removed by reset() and on unsubscription, not by removeParticipant().
     */
    private Map<String,RemoteVideoTrack> videoTracks = new HashMap<>();
    /**
     * Set by setRoom(); reset() is the only code here that disconnects it.
     */
    public Room room;
    protected RemoteParticipant currentParticipant;
    /**
     * Sole receiver of forwarded events; while it is null, those events are dropped. Calling
     * setListener again replaces it.
     */
    private VideoEventListener listener;

    /**
     * The inner null check, inside the lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static ParticipantManager getInstance() {
        if (instance == null) {
            synchronized (ParticipantManager.class) {
                if (instance == null) {
                    instance = new ParticipantManager();
                }
            }
        }
        return instance;
    }

    public void addParticipants(List<RemoteParticipant> remoteParticipants) {
        // Null entries are skipped; each kept participant gets this object as its listener, so its
        // later track events reach the callbacks below.
        for (RemoteParticipant remoteParticipant : remoteParticipants) {
            if (remoteParticipant != null) {
                // The identity is the key used by every lookup here, and callers pass it as
                // phoneNum.
                participants.put(remoteParticipant.getIdentity(), remoteParticipant);
                remoteParticipant.setListener(this);
            }
        }
    }

    public void addParticipant(RemoteParticipant remoteParticipant) {
        if (remoteParticipant != null) {
            participants.put(remoteParticipant.getIdentity(), remoteParticipant);
            remoteParticipant.setListener(this);
        }
    }

    /**
     * Null tracks are not stored, so a stored entry is never null and getVideoTrack() returns null
     * only when no track is held for the identity.
     */
    public void addVideoTrack(String identity, RemoteVideoTrack videoTrack) {
        if (videoTrack != null) {
            videoTracks.put(identity, videoTrack);
        }
    }


    /**
     * Removes the entry whose key equals the identity; the participant's stored video track stays
     * in videoTracks. A null or empty identity does nothing.
     */
    public void removeParticipant(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        Iterator<Map.Entry<String, RemoteParticipant>> iterator = participants.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, RemoteParticipant> next = iterator.next();
            if (next.getKey().equals(phoneNum)) {
                iterator.remove();
            }
        }
    }

    public RemoteParticipant getParticipant(String phoneNum){
        return participants.get(phoneNum);
    }

    public RemoteVideoTrack getVideoTrack(String phoneNum) {
        return videoTracks.get(phoneNum);
    }


    /**
     * Uses only the stored track. If no video has been subscribed yet for this identity, the
     * renderer is not attached and the request is not kept for later.
     */
    public void addVideoRenderer(String phoneNum,VideoRenderer render) {
        if (render == null) {
            return;
        }
        RemoteVideoTrack videoTrack = getVideoTrack(phoneNum);
        if (videoTrack != null) {
            LogUtil.logFormattedWithTag("videoAddRender", "-----------remoteParticipant---333-------------"+phoneNum);
            videoTrack.addRenderer(render);
        }
    }

    /**
     * Detaches from the stored track first, then from the participant's first video publication.
     * The second step covers a renderer attached through addRenderer2() with a participant; when
     * both point to the same track, the removal is repeated on it.
     */
    public void removeVideoRenderer(String phoneNum, VideoRenderer render) {
        if (render == null) {
            return;
        }
        RemoteVideoTrack videoTrack = getVideoTrack(phoneNum);
        if (videoTrack != null) {
            LogUtil.logFormattedWithTag("videoAddRender", "-----------removeRenderer-------VideoTrack数目 1---------"+videoTrack.getRenderers().size()+"========="+phoneNum);
            videoTrack.removeRenderer(render);
        }
        RemoteParticipant remoteParticipant = getParticipant(phoneNum);
        if (remoteParticipant == null) {
            return;
        }
        // Only the first video publication is considered; any further video tracks of the
        // participant are left untouched.
        if (remoteParticipant.getRemoteVideoTracks().size() > 0) {
            RemoteVideoTrackPublication publication = remoteParticipant.getRemoteVideoTracks().get(0);
            if (publication != null && publication.getRemoteVideoTrack() != null) {
                publication.getRemoteVideoTrack().removeRenderer(render);
                LogUtil.logFormattedWithTag("videoAddRender", "-----------removeRenderer------VideoTrack数目 2----------"+publication.getRemoteVideoTrack().getRenderers().size()+"+++++++++"+phoneNum);
            }
        }
    }

    /**
     * Accepts a RemoteVideoTrack, which is used directly, or a RemoteParticipant, whose first
     * publication's track is used once it exists. Any other type, or a participant without such a
     * track, does nothing. Unlike addVideoRenderer(), this does not need a stored track.
     */
    public void addRenderer2(Object object,VideoRenderer render) {
        if (object == null) {
            return;
        }

        if (render == null) {
            return;
        }
        if (object instanceof RemoteVideoTrack) {
            RemoteVideoTrack videoTrack = (RemoteVideoTrack) object;
            videoTrack.addRenderer(render);
            LogUtil.logFormattedWithTag("videoAddRender", "-----------addRenderer-------VideoTrack数目---------"+videoTrack.getRenderers().size());
        } else if (object instanceof RemoteParticipant) {
            RemoteParticipant remoteParticipant = (RemoteParticipant) object;
            if (remoteParticipant.getRemoteVideoTracks().size() > 0) {
                RemoteVideoTrackPublication publication = remoteParticipant.getRemoteVideoTracks().get(0);
                if (publication != null && publication.getRemoteVideoTrack() != null) {
                    publication.getRemoteVideoTrack().addRenderer(render);
                    LogUtil.logFormattedWithTag("videoAddRender", "-----------remoteParticipant----------------"+remoteParticipant.getIdentity());
                }
            }
        }
    }


    /**
     * Clears participants and stored video tracks, and disconnects and drops the room and current
     * participant. The listener is kept.
     */
    public void reset() {
        participants.clear();
        videoTracks.clear();
        // Disconnects only when a room is held; since room is then set to null, a second reset()
        // does not disconnect again.
        if (room != null) {
            room.disconnect();
        }
        room = null;
        currentParticipant = null;
    }

    /**
     * Does not disconnect a room held before; only reset() does that.
     */
    public void setRoom(Room room) {
        this.room = room;
    }

    public RemoteParticipant getCurrentParticipant() {
        return currentParticipant;
    }

    public void setCurrentParticipant(RemoteParticipant currentParticipant) {
        this.currentParticipant = currentParticipant;
    }


    public void setListener(VideoEventListener listener) {
        this.listener = listener;
    }


    /**
     * Puts the identity first so listeners can key by it; the Twilio objects are passed as Object.
     */
    @Override
    public void onAudioTrackSubscribed(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull com.twilio.video.RemoteAudioTrack remoteAudioTrack) {
        if (listener != null) {
            listener.onAudioTrackSubscribed(remoteParticipant.getIdentity(), remoteParticipant, remoteAudioTrackPublication, remoteAudioTrack);
        }
    }

    @Override
    public void onVideoTrackSubscribed(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull com.twilio.video.RemoteVideoTrack remoteVideoTrack) {
        // The track is stored before the listener is told, so a listener that calls
        // addVideoRenderer() for this identity from inside the callback finds it.
        addVideoTrack(remoteParticipant.getIdentity(), remoteVideoTrack);
        if (listener != null) {
            listener.onVideoTrackSubscribed(remoteParticipant.getIdentity(), remoteVideoTrack);
        }
    }

    /**
     * Publish, unpublish, unsubscribe and subscription-failure events are not acted on, except
     * that an unsubscribed video track is removed from videoTracks.
     */
    @Override
    public void onAudioTrackPublished(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteAudioTrackPublication remoteAudioTrackPublication) {

    }

    @Override
    public void onAudioTrackSubscriptionFailed(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull TwilioException twilioException) {

    }

    @Override
    public void onAudioTrackUnpublished(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteAudioTrackPublication remoteAudioTrackPublication) {

    }

    @Override
    public void onAudioTrackUnsubscribed(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull com.twilio.video.RemoteAudioTrack remoteAudioTrack) {

    }

    @Override
    public void onAudioTrackEnabled(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteAudioTrackPublication remoteAudioTrackPublication) {
        // Enable and disable events are passed on without keeping any state here;
        // isVideoTrackEnabled() reads the track's own flag instead.
        if (listener != null) {
            listener.onAudioTrackEnabled(remoteParticipant.getIdentity(), remoteAudioTrackPublication);
        }
    }

    @Override
    public void onAudioTrackDisabled(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteAudioTrackPublication remoteAudioTrackPublication) {
        if (listener != null) {
            listener.onAudioTrackDisabled(remoteParticipant.getIdentity(), remoteAudioTrackPublication);
        }
    }

    @Override
    public void onVideoTrackPublished(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteVideoTrackPublication remoteVideoTrackPublication) {

    }

    @Override
    public void onVideoTrackSubscriptionFailed(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull final TwilioException twilioException) {

    }

    @Override
    public void onVideoTrackUnpublished(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteVideoTrackPublication remoteVideoTrackPublication) {

    }

    @Override
    public void onVideoTrackUnsubscribed(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull com.twilio.video.RemoteVideoTrack remoteVideoTrack) {
        // Removes the entry only when it is this same track instance; if a newer subscription for
        // the identity already replaced it, the newer track is kept.
        if (videoTracks.get(remoteParticipant.getIdentity()) == remoteVideoTrack) {
            videoTracks.remove(remoteParticipant.getIdentity());
        }
    }

    @Override
    public void onVideoTrackEnabled(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteVideoTrackPublication remoteVideoTrackPublication) {
        if (listener != null) {
            listener.onVideoTrackEnabled(remoteParticipant.getIdentity(), remoteVideoTrackPublication);
        }
    }

    @Override
    public void onVideoTrackDisabled(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteVideoTrackPublication remoteVideoTrackPublication) {
        if (listener != null) {
            listener.onVideoTrackDisabled(remoteParticipant.getIdentity(), remoteVideoTrackPublication);
        }
    }

    /**
     * Data track events and messages are ignored.
     */
    @Override
    public void onDataTrackPublished(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteDataTrackPublication remoteDataTrackPublication) {

    }

    @Override
    public void onDataTrackSubscribed(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteDataTrackPublication remoteDataTrackPublication, @NonNull com.twilio.video.RemoteDataTrack remoteDataTrack) {

    }

    @Override
    public void onDataTrackSubscriptionFailed(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteDataTrackPublication remoteDataTrackPublication, @NonNull TwilioException twilioException) {

    }

    @Override
    public void onDataTrackUnpublished(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteDataTrackPublication remoteDataTrackPublication) {

    }

    @Override
    public void onDataTrackUnsubscribed(@NonNull com.twilio.video.RemoteParticipant remoteParticipant, @NonNull com.twilio.video.RemoteDataTrackPublication remoteDataTrackPublication, @NonNull com.twilio.video.RemoteDataTrack remoteDataTrack) {

    }

    @Override
    public void onMessage(@NonNull com.twilio.video.RemoteDataTrack remoteDataTrack, @NonNull String s) {

    }

    @Override
    public void onMessage(@NonNull com.twilio.video.RemoteDataTrack remoteDataTrack, @NonNull ByteBuffer byteBuffer) {

    }

    /**
     * Renderer callbacks are ignored.
     */
    @Override
    public void onFirstFrame() {
    }

    @Override
    public void onFrameDimensionsChanged(int i, int i1, int i2) {

    }

    /**
     * Gives the same result as isVideoTrackEnabled(): true only when a track is stored for the
     * identity and that track reports enabled, so an unsubscribed participant reads as disabled.
     */
    public boolean isVideoEnabled(String identity) {
        return isVideoTrackEnabled(identity);
    }

    /**
     * True when the first audio publication holds a track; whether that audio is enabled is not
     * checked.
     */
    public boolean isAudioAvailable(String identity) {
        return hasAudioTrack(identity);
    }

    public boolean hasAudioTrack(String identity) {
        // Each step of the chain is checked for null, so an unknown identity, an empty publication
        // list or a publication without a track gives false instead of throwing.
        return getInstance().getParticipant(identity) != null &&
                getInstance().getParticipant(identity).getAudioTracks()!=null &&
                getInstance().getParticipant(identity).getAudioTracks().size()>0 &&
                getInstance().getParticipant(identity).getAudioTracks().get(0)!=null &&
                getInstance().getParticipant(identity).getAudioTracks().get(0).getAudioTrack()!=null;
    }



    public boolean isVideoTrackEnabled(String identity) {
        return getInstance().getVideoTrack(identity) != null ? getInstance().getVideoTrack(identity).isEnabled() : false;
    }

}
