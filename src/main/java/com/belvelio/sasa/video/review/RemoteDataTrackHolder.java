/*
 * Wraps a subscribed RemoteDataTrack. setListener hands the listener straight to the track, which
 * is how GigVideoViewGroup receives messages.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.RemoteDataTrack;

public class RemoteDataTrackHolder {

    RemoteDataTrack dataTrack;

    public RemoteDataTrackHolder(RemoteDataTrack dataTrack) {
        this.dataTrack = dataTrack;
    }

    public void setListener(RemoteDataTrack.Listener listener){
        dataTrack.setListener(listener);
    }
}
