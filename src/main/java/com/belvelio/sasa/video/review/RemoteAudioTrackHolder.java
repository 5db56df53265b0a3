/*
 * Wraps a subscribed RemoteAudioTrack and exposes playback control and the track's sid. Both
 * methods call the track directly, so a holder built with null throws when used.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.RemoteAudioTrack;

public class RemoteAudioTrackHolder {

    RemoteAudioTrack audioTrack;

    public RemoteAudioTrackHolder(RemoteAudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public void setPlaybackEnabled(boolean enable) {
        audioTrack.enablePlayback(enable);
    }

    public String getSid() {
        return audioTrack.getSid();
    }

}
