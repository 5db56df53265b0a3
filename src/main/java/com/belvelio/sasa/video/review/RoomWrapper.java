/*
 * Holds the Twilio room for one call and offers disconnect, connection-state checks, local and
 * remote participant access, and two asynchronous stats queries that report per-track numbers
 * through StatsCallback. disconnect clears the room field; afterwards isConnected returns false,
 * but getLocalParticipantInfo, the stats queries, getRemoteParticipants and getSid dereference the
 * field and throw NullPointerException.
 */
package com.belvelio.sasa.video.review;

import androidx.annotation.NonNull;

import com.twilio.video.LocalParticipant;
import com.twilio.video.RemoteAudioTrackStats;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrackStats;
import com.twilio.video.Room;
import com.twilio.video.StatsListener;
import com.twilio.video.StatsReport;

import java.util.List;

public class RoomWrapper {
    private Room room;

    /**
     * getAudioStats calls onAudioLevel and then onAudioStats for every remote audio track;
     * getVideoStats calls only onVideoStats, once per remote video track.
     */
    public interface StatsCallback{
        void onAudioLevel(String trackSid, int audioLevel);
        void onVideoStats(String trackSid, int packetsLost, int packetsReceived, int frameRate);
        void onAudioStats(String trackSid, int audioLevel, int packetsLost, int packetsReceived, int jitter);
    }

    public RoomWrapper(Room room){
        this.room = room;
    }

    public Room getRoom(){
        return room;
    }

    public void disconnect(){
        // A room already in DISCONNECTED state is left in the field, and a second call after a
        // successful disconnect is a no-op because the field is then null.
        if (null != room && room.getState() != Room.State.DISCONNECTED) {
            room.disconnect();
            room = null;
        }
    }

    /**
     * Builds a fresh LocalParticipantManager on every call, so state set on one returned manager
     * is not shared with later calls.
     */
    public LocalParticipantManager getLocalParticipantInfo(){
        LocalParticipant localParticipant = room.getLocalParticipant();
        LocalParticipantManager localParticipantManager = new LocalParticipantManager();
        localParticipantManager.setLocalParticipant(localParticipant);
        return localParticipantManager;
    }

    public boolean isConnected(){
        if (null == room){
            return false;
        }
        // The null case has already returned, so this reduces to a state check: CONNECTING,
        // RECONNECTING and DISCONNECTED all give false.
        return (null == room || room.getState() == Room.State.CONNECTED);
    }

    public void getAudioStats(StatsCallback callback){
        // Twilio delivers the reports later on its listener, so the callback fires after this
        // method has returned, possibly several times per call if several reports arrive.
        room.getStats(new StatsListener() {
            @Override
            public void onStats(@NonNull List<StatsReport> statsReports) {
                if (statsReports != null &&  statsReports.size() > 0) {
                    // Report remote audio stats
                    for (StatsReport statsReport : statsReports) {
                        List<RemoteAudioTrackStats> remoteAudioTrackStatsList = statsReport.getRemoteAudioTrackStats();
                        if ( (remoteAudioTrackStatsList != null) &  remoteAudioTrackStatsList.size() > 0) {
                            for (RemoteAudioTrackStats stats : remoteAudioTrackStatsList) {
                                // With a null callback the stats are still requested from Twilio
                                // but dropped here.
                                if (null != callback) {
                                    callback.onAudioLevel(stats.trackSid, stats.audioLevel);
                                    callback.onAudioStats(stats.trackSid, stats.audioLevel, stats.packetsLost, stats.packetsReceived, stats.jitter);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public void getVideoStats(StatsCallback callback){
        room.getStats(new StatsListener() {
            @Override
            public void onStats(@NonNull List<StatsReport> statsReports) {
                if (statsReports != null && statsReports.size() > 0) {
                    // Report remote video stats
                    for (StatsReport statsReport : statsReports) {
                        // Same loop as the audio query but over remote video track stats: one
                        // onVideoStats call per track in each report.
                        List<RemoteVideoTrackStats> remoteVideoTrackStatsList = statsReport.getRemoteVideoTrackStats();
                        if ((remoteVideoTrackStatsList != null) & remoteVideoTrackStatsList.size() > 0) {
                            for (RemoteVideoTrackStats stats : remoteVideoTrackStatsList) {
                                if (null != callback) {
                                    callback.onVideoStats(stats.trackSid, stats.packetsLost, stats.packetsReceived, stats.frameRate);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return room.getRemoteParticipants();
    }

    public String getSid(){
        return room.getSid();
    }
}
