/*
 * Owns at most one local audio track at a time. createAudioTrack releases the current track and
 * stores a new one built by the TwilioRoomFactory singleton. enableAudio switches that track on or
 * off, and releaseAudioTrack frees it and clears the field.
 */
package com.belvelio.sasa.video.review;

import android.content.Context;

import com.twilio.video.LocalAudioTrack;

public class AudioTrackHolder {

    private LocalAudioTrack audioTrack;

    public LocalAudioTrack getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(LocalAudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public void createAudioTrack(Context context,boolean isEnabled){
        // Releases any track already held before replacing it.
        releaseAudioTrack();
        LocalAudioTrack localAudioTrack = TwilioRoomFactory.getInstance().createAudioTrack(context,isEnabled);
        setAudioTrack(localAudioTrack);
    }

    public void enableAudio(boolean enable){
        LocalAudioTrack audioTrack = getAudioTrack();
        // There is no null check here, so createAudioTrack or setAudioTrack must have stored a
        // track first.
        audioTrack.enable(enable);
    }

    public void releaseAudioTrack(){
        if(audioTrack != null){
            audioTrack.release();
            // Clearing the field after release makes a second call a no-op.
            audioTrack = null;
        }
    }

}
