/*
 * Stores one room participant as a LitePal model. Its constructors fill the user id alone, the id
 * with a nickname and image, or those three plus sid.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/** A participant of a video room. */
public class VideoRoomUserBean extends LitePalSupport implements Serializable {

    private String sid;
    private String userId;
    /** Twilio identity; used as userId when that is missing. */
    private String identity;
    private String nickName;
    private String image;
    /**
     * No setter writes this, so it stays 0 unless filled reflectively, for example when a stored
     * row is loaded.
     */
    private int isDeleted;
    private long startTime;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIdentity() {
        return identity;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIsDeleted() {
        return isDeleted;
    }


    /**
     * Declaring the other constructors removes Java's implicit one. This empty constructor keeps
     * no-argument creation available to code that builds instances reflectively, such as LitePal
     * when it loads rows.
     */
    public VideoRoomUserBean() {
    }

    public VideoRoomUserBean(String userId) {
        this.userId = userId;
    }

    public VideoRoomUserBean(String userId, String nickName, String image) {
        this.userId = userId;
        this.nickName = nickName;
        this.image = image;
    }

    /**
     * Delegates to the three-argument constructor first, so sid is the only field this constructor
     * sets itself.
     */
    public VideoRoomUserBean(String userId, String nickName, String image, String sid) {
        this(userId, nickName, image);
        this.sid = sid;
    }
}
