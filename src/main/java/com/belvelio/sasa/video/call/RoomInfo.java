/*
 * Holds a room's name, id and topic; the constructor leaves members null, so getMembers returns
 * null until same-package code assigns that field.
 */
package com.belvelio.sasa.video.call;

import com.belvelio.sasa.common.bean.Friend;

import java.util.List;

public class RoomInfo {
    String name;
    String roomId;
    String topic;
    List<Friend> members;

    public RoomInfo(String name, String roomId, String topic) {
        this.name = name;
        this.roomId = roomId;
        this.topic = topic;
    }

    public String getName() {
        return name;
    }

    public String getRoomId() {
        return roomId;
    }

    public List<Friend> getMembers() {
        return members;
    }
}
