/*
 * Wraps a Twilio RemoteAudioTrackPublication for the onGig audio hooks. getPublication returns the
 * wrapped object unchanged, so subclasses can still reach the Twilio API.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.RemoteAudioTrackPublication;

public class RemoteAudioPublication {


    protected RemoteAudioTrackPublication publication;

    public RemoteAudioPublication(RemoteAudioTrackPublication publication) {
        this.publication = publication;
    }

    public RemoteAudioTrackPublication getPublication() {
        return publication;
    }

}
