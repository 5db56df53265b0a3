/*
 * Wraps the Twilio LocalVideoTrackPublication that LocalTrackListener.videoPublished receives.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.LocalVideoTrackPublication;

public class LocalVideoPublication {

    LocalVideoTrackPublication publication;

    public LocalVideoPublication(LocalVideoTrackPublication publication) {
        this.publication = publication;
    }

}
