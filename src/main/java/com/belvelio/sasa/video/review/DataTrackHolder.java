/*
 * Holds the local data track that text messages are sent through. createDataTrack builds the track
 * from a context, and sendData forwards strings to it.
 */
package com.belvelio.sasa.video.review;

import android.content.Context;

import com.twilio.video.LocalDataTrack;

public class DataTrackHolder {

    protected LocalDataTrack dataTrack;


    public LocalDataTrack getDataTrack() {
        return dataTrack;
    }

    public void setDataTrack(LocalDataTrack dataTrack) {
        this.dataTrack = dataTrack;
    }


    public void createDataTrack(Context context){
        // A track already held is only replaced, not released.
        LocalDataTrack track = LocalDataTrack.create(context);
        setDataTrack(track);
    }


    public void sendData(String message){
        // Messages sent before any track is created or set are dropped silently.
        if(dataTrack == null){
            return;
        }
        dataTrack.send(message);
    }
}
