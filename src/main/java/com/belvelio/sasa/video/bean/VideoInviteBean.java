/*
 * Builds the request body for inviting friends into a call room. It turns each Friend into a
 * VideoRoomUserBean and stamps on the current user's id and token.
 */
package com.belvelio.sasa.video.bean;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoInviteBean implements Serializable {
  /**
   * Field initializers run before the constructor body, so the id and token are those of whoever
   * is logged in when the bean is created.
   */
  private String userId = UserCookies.getUserInfo().getUserId();
  private String token = UserCookies.getUserInfo().getToken();
  private String roomUniqueName;
  private int maxParticipants;
  private String roomType;
  private int isVideo;
    @SerializedName("groupId")
  private String startGroupId;
  private String traceId;
  private List<VideoRoomUserBean> inviteMembers;

  public VideoInviteBean(String roomUniqueName, List<Friend> friendList, boolean isVideo, String group, boolean group1, String traceId1) {
    this.roomUniqueName = roomUniqueName;
    this.maxParticipants = 20;
    // group1 true gives "peer-to-peer" and false gives "group". isVideo true is sent as 1, false
    // as 2.
    this.roomType = group1 ? "peer-to-peer" : "group";
    this.isVideo = isVideo ? 1 : 2;
    this.startGroupId = group;
    this.traceId = traceId1;
      // With a null or empty friend list, inviteMembers stays null rather than becoming an empty
      // list.
      if (friendList != null && friendList.size() > 0) {
          if (inviteMembers == null) {
              inviteMembers = new ArrayList<>();
          }
          for (int i = 0; i < friendList.size(); i++) {
              Friend friend = friendList.get(i);
              inviteMembers.add(new VideoRoomUserBean(friend.getUserId(),friend.getNickname(),friend.getImage()));
          }
      }
  }
}
