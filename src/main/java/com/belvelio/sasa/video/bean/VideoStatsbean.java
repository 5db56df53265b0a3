/*
 * Packs the track info of each participant for one room and trace id, together with the current
 * user's id and token, which are read once at construction.
 */
package com.belvelio.sasa.video.bean;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.video.review.ParticipantTrackInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoStatsbean implements Serializable {
  private String room;
  private List<ParticipantTrackInfo> data = new ArrayList<>();
  private String traceId;
  private String userId;
  private String token;

  public VideoStatsbean(String roomId, List<ParticipantTrackInfo> dataList,String traceId) {
    this.room = roomId;
    // The given list replaces the default empty one, so passing null leaves data null.
    this.data = dataList;
    this.traceId = traceId;
    this.userId = UserCookies.getUserInfo().getUserId();
    this.token = UserCookies.getUserInfo().getToken();
  }
}
