/*
 * Holds one Twilio remote video publication in a package-visible field and adds no behaviour of
 * its own.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.RemoteVideoTrackPublication;

public class RemoteVideoPublicationWrapper {
    RemoteVideoTrackPublication publication;
    public RemoteVideoPublicationWrapper (RemoteVideoTrackPublication videoPublication){
        publication = videoPublication;
    }
}
