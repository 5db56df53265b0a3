/*
 * Owns at most one local video track. createVideoTrack releases the current track and stores a new
 * one that TwilioRoomFactory builds from a capturer. Renderers are added to or removed from that
 * track, enableVideo switches it on or off, and releaseVideoTrack frees it and clears the field.
 */
package com.belvelio.sasa.video.review;

import android.content.Context;

import com.twilio.video.LocalVideoTrack;
import com.twilio.video.VideoCapturer;
import com.twilio.video.VideoRenderer;

import java.util.List;

public class VideoTrackHolder {


    private LocalVideoTrack videoTrack;

    public LocalVideoTrack getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(LocalVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public void createVideoTrack(Context context, boolean isEnabled, VideoCapturer capturer) {
        // Releases any track already held before replacing it.
        releaseVideoTrack();
        LocalVideoTrack videoTrack = TwilioRoomFactory.getInstance().createVideoTrack(context, isEnabled, capturer);
        setVideoTrack(videoTrack);
    }

    public void addRenderer(VideoRenderer renderer) {
        // A null renderer and a missing track are both ignored here.
        if (renderer == null) {
            return;
        }
        if (videoTrack != null) {
            videoTrack.addRenderer(renderer);
        }
    }

    public List<VideoRenderer> getRenderers() {
        // Unlike addRenderer, this method and removeRenderer need a track to exist, since they
        // call it without a null check.
        return videoTrack.getRenderers();
    }

    public void removeRenderer(VideoRenderer renderer) {
        if (renderer == null) {
            return;
        }
        videoTrack.removeRenderer(renderer);
    }

    public void enableVideo(boolean enable) {
        // Before any track exists, or after release, this does nothing.
        if(videoTrack != null){
            videoTrack.enable(enable);
        }
    }

    public void releaseVideoTrack(){
        // Clearing the field after release makes repeated calls no-ops and sends later enableVideo
        // and addRenderer calls down their null branch.
        if(videoTrack != null){
            videoTrack.release();
            videoTrack = null;
        }
    }
}
