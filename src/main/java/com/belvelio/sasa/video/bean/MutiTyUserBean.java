/*
 * Holds the state of one participant that RoomUserAdapter binds into a video row: the user's
 * profile bean, the remote participant and room wrappers, whether the link is connected, and the
 * sender, receive and auto values passed straight to the view.
 */
package com.belvelio.sasa.video.bean;

import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.video.review.RemoteParticipantWrapper;
import com.belvelio.sasa.video.review.RoomWrapper;

import java.io.Serializable;

public class MutiTyUserBean implements Serializable {
  private VideoRoomUserBean userBean;
  /**
   * Starts false, so a new row shows the progress animation until setConnect(true) is called and
   * the row is rebound.
   */
  private boolean isConnect = false;
  private RemoteParticipantWrapper remoteParticipant;
  protected boolean isReceive = false;
  /**
   * Defaults to true, unlike isReceive, so a bean counts as a sender unless setSender(false) is
   * called.
   */
  protected boolean isSender = true;
  protected RoomWrapper room;

  protected String auto;

  public boolean isConnect() {
    return isConnect;
  }

  public void setConnect(boolean connect) {
    isConnect = connect;
  }

  public VideoRoomUserBean getUserBean() {
    return userBean;
  }

  public void setUserBean(VideoRoomUserBean userBean) {
    this.userBean = userBean;
  }

  public RemoteParticipantWrapper getRemoteParticipant() {
    return remoteParticipant;
  }

  public void setRemoteParticipant(RemoteParticipantWrapper remoteParticipant) {
    this.remoteParticipant = remoteParticipant;
  }

  public boolean isReceive() {
    return isReceive;
  }

  public void setReceive(boolean receive) {
    isReceive = receive;
  }

  public boolean isSender() {
    return isSender;
  }

  public void setSender(boolean sender) {
    isSender = sender;
  }

  public void setRoom(RoomWrapper room) {
    this.room = room;
  }

  public RoomWrapper getRoom() {
    return room;
  }

  public String getAuto() {
    return auto;
  }

  public void setAuto(String auto) {
    this.auto = auto;
  }
}
