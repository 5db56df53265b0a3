/*
 * Holds a video member's image, nickname and userId as read-only strings that are filled only
 * reflectively.
 */
package com.belvelio.sasa.common.bean.video;

import java.io.Serializable;

public class VideoMemberBean implements Serializable {

    private String image;
    private String nickName;
    private String userId;

    public String getImage() {
        return image;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }
}
