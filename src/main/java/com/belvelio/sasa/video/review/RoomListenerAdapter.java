/*
 * Bridges Twilio's Room.Listener to the app's RoomEventListener. Each Twilio callback wraps its
 * room, exception and participant arguments in new wrapper objects and passes them straight to the
 * stored callback, with no state kept between events. TwilioRoomFactory.connect builds one adapter
 * per connection and hands getListener's result to Video.connect.
 */
package com.belvelio.sasa.video.review;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.twilio.video.RemoteParticipant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;

public class RoomListenerAdapter {
    private RoomEventListener callback;

    public RoomListenerAdapter(RoomEventListener callback) {
        // The callback is not checked here, so a null callback throws NullPointerException on the
        // first event rather than at construction.
        this.callback = callback;
    }

    /**
     * Each call builds a new anonymous listener, so two calls give two distinct listeners that
     * both forward to the same callback.
     */
    public Room. Listener getListener() {
        return createRoomListener();
    }

    private Room. Listener createRoomListener() {
        return new Room.Listener() {
            @Override
            public void onConnected(@NonNull Room room) {
                // A new RoomWrapper is made for every event, so wrappers from different callbacks
                // are different objects; disconnecting through one clears only that wrapper's room
                // field, and reference comparison between them never matches.
                callback.onConnected(toRoomWrapper(room));
            }

            @Override
            public void onConnectFailure(@NonNull Room room, @NonNull TwilioException e) {
                callback.onConnectFailure(toRoomWrapper(room), toExceptionWrapper(e));
            }

            @Override
            public void onReconnecting(@NonNull Room room, @NonNull TwilioException twilioException) {
                callback.onReconnecting(toRoomWrapper(room), toExceptionWrapper(twilioException));
            }

            @Override
            public void onReconnected(@NonNull Room room) {
                callback.onReconnected(toRoomWrapper(room));
            }

            @Override
            public void onDisconnected(@NonNull Room room, @Nullable TwilioException e) {
                // The exception may be null here, but toExceptionWrapper still returns a non-null
                // wrapper whose getException is null, so listeners must check the wrapped value
                // rather than the wrapper.
                callback.onDisconnected(toRoomWrapper(room), toExceptionWrapper(e));
            }

            @Override
            public void onParticipantConnected(@NonNull Room room, @NonNull RemoteParticipant remoteParticipant) {
                callback.onParticipantConnected(toRoomWrapper(room), toParticipantWrapper(remoteParticipant));
            }

            @Override
            public void onParticipantDisconnected(@NonNull Room room, @NonNull RemoteParticipant remoteParticipant) {
                callback.onParticipantDisconnected(toRoomWrapper(room), toParticipantWrapper(remoteParticipant));
            }

            @Override
            public void onRecordingStarted(@NonNull Room room) {
                callback.onRecordingStarted(toRoomWrapper(room));
            }

            @Override
            public void onRecordingStopped(@NonNull Room room) {
                callback.onRecordingStopped(toRoomWrapper(room));
            }

            protected RoomWrapper toRoomWrapper(@NonNull Room room) {
                return new RoomWrapper(room);
            }

            protected TwilioExceptionWrapper toExceptionWrapper(@NonNull TwilioException twilioException) {
                return new TwilioExceptionWrapper(twilioException);
            }

            protected RemoteParticipantWrapper toParticipantWrapper(@NonNull RemoteParticipant remoteParticipant) {
                return new RemoteParticipantWrapper(remoteParticipant);
            }
        };
    }
}
