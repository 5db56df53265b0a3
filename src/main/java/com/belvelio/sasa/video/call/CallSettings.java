/*
 * Plain mutable holder for a call's audio codec, video codec, automatic-subscription flag and
 * encoding bitrate limits; CallSettingsLoader fills each of these through the setters, and the
 * object fields stay null until set.
 */
package com.belvelio.sasa.video.call;

import com.twilio.video.AudioCodec;
import com.twilio.video.EncodingParameters;
import com.twilio.video.VideoCodec;

public class CallSettings {
    private AudioCodec audioCodec;
    private VideoCodec videoCodec;
    private boolean enabled = true;
    /**
     * Starts true, so a CallSettings built directly keeps automatic subscription on unless the
     * setter is called with false.
     */
    private boolean automaticSubscription = true;
    private EncodingParameters encodingParameters;

    public AudioCodec getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(AudioCodec audioCodec) {
        this.audioCodec = audioCodec;
    }

    public VideoCodec getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(VideoCodec videoCodec) {
        this.videoCodec = videoCodec;
    }

    public EncodingParameters getEncodingParameters() {
        return encodingParameters;
    }

    public void setEncodingParameters(EncodingParameters encodingParameters) {
        this.encodingParameters = encodingParameters;
    }

    public boolean getAutomaticSubscription() {
        return automaticSubscription;
    }

    public void setAutomaticSubscription(boolean automaticSubscription) {
        this.automaticSubscription = automaticSubscription;
    }

}
