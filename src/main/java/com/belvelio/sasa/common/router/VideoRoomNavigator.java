/*
 * Opens the room video screen and its member and error pages through the router from
 * RouteNavigator. All four room entries use /ty/roomVideo. There, isCreate separates starting a
 * room (true) from joining one (false), and the room data arrives either as separate values or as
 * a VideoRoomBean.
 */
package com.belvelio.sasa.common.router;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 路由导航工具
 */
public class VideoRoomNavigator {
    public static void toRoomVideoCreate(List<Friend> friends, boolean isVideo, String groupID, boolean isP2P) {
        // friends must be a Serializable list, such as ArrayList, because of the cast.
        RouteNavigator.getRouter().build("/ty/roomVideo")
                .withBoolean("isCreate", true)
                .withBoolean("isVideo", isVideo)
                .withString("groupId", groupID)
                .withSerializable("friends", (Serializable) friends)
                .withBoolean("isP2P", isP2P)
                .navigation();
    }

    public static void toRoomVideoCreateWithInfo(VideoRoomBean createRoomInfo, List<Friend> friends) {
        // createRoomInfo must be non-null, because isVideo is read from it rather than passed
        // separately.
        RouteNavigator.getRouter().build("/ty/roomVideo")
                .withBoolean("isCreate", true)
                .withSerializable("createRoomInfo", createRoomInfo)
                .withSerializable("friends", (Serializable) friends)
                .withBoolean("isVideo", createRoomInfo.isVideo())
                .navigation();
    }

    public static void toRoomVideoReceive(VideoRoomBean payload) {
        // payload must be non-null. Here the group id is copied from it, while toRoomVideoAuto
        // sends the auto string instead and no groupId.
        RouteNavigator.getRouter().build("/ty/roomVideo")
                .withBoolean("isCreate", false)
                .withSerializable("receiveRoomInfo", payload)
                .withBoolean("isVideo", payload.isVideo())
                .withString("groupId", payload.getGroupId())
                .navigation();
    }

    public static void toRoomVideoAuto(VideoRoomBean payload, String auto) {
        RouteNavigator.getRouter().build("/ty/roomVideo")
                .withBoolean("isCreate", false)
                .withSerializable("receiveRoomInfo", payload)
                .withBoolean("isVideo", payload.isVideo())
                .withString("auto", auto)
                .navigation();
    }

    public static void toMeetingMemberList(int meetingType, ArrayList<String> includeIds, ArrayList<String> excludeIds, String avRoomId, boolean isGroup) {
        // Uses the call member-list path with flag middle, a fixed type 4 and msgId 0. avRoomId
        // travels as groupID.
        RouteNavigator.getRouter().build("/av/member/list")
                .withString("flag", "middle")
                .withInt("type", 4)
                .withInt("meetingType", meetingType)
                .withStringArrayList("ids_include", includeIds)
                .withStringArrayList("ids_exclude", excludeIds)
                .withString("groupID", avRoomId)
                .withString("msgId", "0")
                .withBoolean("isGroup", isGroup)
                .navigation();
    }

    public static void toVideoMemberList(VideoRoomBean videoRoom) {
        RouteNavigator.getRouter().build("/video/member/list")
                .withSerializable("videoRoom", videoRoom)
                .navigation();
    }

    public static void toVideoRoomError(int type) {
        RouteNavigator.getRouter().build("/video/room/error").withInt("type", type).navigation();
    }
}
