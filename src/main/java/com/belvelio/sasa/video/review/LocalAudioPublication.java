/*
 * Wraps the Twilio LocalAudioTrackPublication that LocalTrackListener.audioPublished receives.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.LocalAudioTrackPublication;

public class LocalAudioPublication {

    private LocalAudioTrackPublication publication;

    public LocalAudioPublication(LocalAudioTrackPublication publication) {
        this.publication = publication;
    }


}
