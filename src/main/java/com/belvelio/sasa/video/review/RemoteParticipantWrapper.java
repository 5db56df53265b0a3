/*
 * Wraps a Twilio remote participant so app code can read its identity and track publications and
 * put a renderer on its first video track. The two publication getters return null for a null
 * participant, while getIdentity, attachFirstVideoRenderer and getFirstVideoTrack need the
 * participant to be non-null.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.VideoRenderer;

import java.util.List;

public class RemoteParticipantWrapper {
    protected RemoteParticipant participant;

    public RemoteParticipantWrapper(RemoteParticipant participant){
        this.participant = participant;
    }

    public RemoteParticipant getParticipant() {
        return participant;
    }
    public String getIdentity(){
        return participant.getIdentity();
    }

    public List<RemoteVideoTrackPublication> getVideoTrackPublications(){
        if (participant == null) return null;
        return participant.getRemoteVideoTracks();
    }

    public List<RemoteAudioTrackPublication> getAudioTrackPublications(){
        if (participant == null) return null;
        return participant.getRemoteAudioTracks();
    }

    public void attachFirstVideoRenderer(VideoRenderer renderer){
        // Only the first video publication is considered; if it is not yet subscribed, the
        // renderer is not attached and nothing reports it, so callers must retry after
        // subscription.
        if (participant.getRemoteVideoTracks().size() > 0) {
            RemoteVideoTrackPublication remoteVideoTrackPublication =
                    participant.getRemoteVideoTracks().get(0);

            /*
             * Only render video tracks that are subscribed to
             */
            if (remoteVideoTrackPublication.isTrackSubscribed()) {
                remoteVideoTrackPublication.getRemoteVideoTrack().addRenderer(renderer);
            }
        }
    }

    public RemoteVideoTrackWrapper getFirstVideoTrack(){
        // get(0) throws IndexOutOfBoundsException when the participant has no video publications;
        // an unsubscribed publication can yield a null track, which RemoteVideoTrackWrapper's null
        // checks then turn into no-ops.
        RemoteVideoTrack video = participant.getRemoteVideoTracks().get(0).getRemoteVideoTrack();
        return  new RemoteVideoTrackWrapper(video);
    }
}
