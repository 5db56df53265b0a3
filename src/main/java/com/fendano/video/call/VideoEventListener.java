/*
 * Receives remote track events from ParticipantManager, keyed by participant identity. The Twilio
 * objects arrive typed as Object, so implementations cast them back. Only subscribe, enable and
 * disable events are delivered here.
 */
package com.fendano.video.call;

public interface VideoEventListener {

    void onVideoTrackSubscribed(String identity, Object track);

    void onAudioTrackSubscribed(String identity, Object remoteParticipant, Object remoteAudioTrackPublication, Object remoteAudioTrack);

    void onAudioTrackEnabled(String identity, Object remoteAudioTrackPublication);

    void onAudioTrackDisabled(String identity, Object remoteAudioTrackPublication);

    void onVideoTrackEnabled(String identity, Object remoteVideoTrackPublication);

    void onVideoTrackDisabled(String identity, Object remoteVideoTrackPublication);
}
