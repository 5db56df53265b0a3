package com.belvelio.sasa.video.review;

/**
 * Process-wide holder of the room connected last, so a new call can drop what an earlier call left.
 */
public class VideoRoomManager {

    private static VideoRoomManager instance;

    private RoomWrapper currentRoom;

    private VideoRoomManager() {
    }

    public static synchronized VideoRoomManager getInstance() {
        if (instance == null) {
            instance = new VideoRoomManager();
        }
        return instance;
    }

    void setCurrentRoom(RoomWrapper room) {
        currentRoom = room;
    }

    /**
     * Disconnects the held room, if still connected, and forgets it.
     */
    public synchronized void release() {
        if (currentRoom != null) {
            currentRoom.disconnect();
            currentRoom = null;
        }
    }
}
