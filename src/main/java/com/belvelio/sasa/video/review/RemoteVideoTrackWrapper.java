/*
 * Wraps a remote video track so renderers can be added or removed; either call does nothing when
 * the renderer or the held track is null.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.VideoRenderer;

public class RemoteVideoTrackWrapper {
    RemoteVideoTrack track;

    public RemoteVideoTrackWrapper(RemoteVideoTrack videoTrack){
        track = videoTrack;
    }
    public void addRenderer(VideoRenderer renderer) {
        if (null != renderer && null != track)
            track.addRenderer(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        if (null != renderer && null != track)
            track.removeRenderer(renderer);
    }
}
