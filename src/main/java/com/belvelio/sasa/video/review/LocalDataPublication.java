/*
 * Wraps the Twilio LocalDataTrackPublication that LocalTrackListener.dataPublished receives.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.LocalDataTrackPublication;

public class LocalDataPublication {

    private LocalDataTrackPublication publication;

    public LocalDataPublication(LocalDataTrackPublication publication) {
        this.publication = publication;
    }


}
