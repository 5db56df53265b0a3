/*
 * Callback contract for room connection, reconnection, participant and recording events, using
 * wrapper types instead of Twilio classes. RoomListenerAdapter forwards each Twilio room event to
 * the matching method here, and onDisconnected is the only method whose exception is declared
 * nullable.
 */
package com.belvelio.sasa.video.review;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RoomEventListener {
    void onConnected(@NonNull RoomWrapper room);

    void onConnectFailure(@NonNull RoomWrapper room, @NonNull TwilioExceptionWrapper e);

    void onReconnecting(@NonNull RoomWrapper room, @NonNull TwilioExceptionWrapper twilioException);

    void onReconnected(@NonNull RoomWrapper room);

    void onDisconnected(@NonNull RoomWrapper room, @Nullable TwilioExceptionWrapper e);

    void onParticipantConnected(@NonNull RoomWrapper room, @NonNull RemoteParticipantWrapper remoteParticipant);

    void onParticipantDisconnected(@NonNull RoomWrapper room, @NonNull RemoteParticipantWrapper remoteParticipant);

    void onRecordingStarted(@NonNull RoomWrapper room);

    void onRecordingStopped(@NonNull RoomWrapper room);

}
