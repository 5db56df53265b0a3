package com.fendano.video.bean;

/**
 * A row of the in-call "add people" list: a group member or friend, and whether it is picked.
 */
public class VideoParticipant {

    public String userId;
    public String image;
    public String nickName;
    public String mobileCode;
    public String mobile;
    public boolean isAdd;

    public VideoParticipant(String userId, String image, String nickName) {
        this.userId = userId;
        this.image = image;
        this.nickName = nickName;
    }
}
