/*
 * Wraps a Twilio RemoteDataTrackPublication, which is passed to onGigDataTrackSubscribed.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.RemoteDataTrackPublication;

public class RemoteDataPublication {

    RemoteDataTrackPublication publication;

    public RemoteDataPublication(RemoteDataTrackPublication publication) {
        this.publication = publication;
    }
}
