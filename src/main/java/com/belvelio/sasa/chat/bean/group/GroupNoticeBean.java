package com.belvelio.sasa.chat.bean.group;

import java.io.Serializable;

/**
 * A group's notice as /group/notice returns it: the text and who posted it when.
 */
public class GroupNoticeBean implements Serializable {

    private String userId;
    private String image;
    private String nickName;
    private String time;
    private String notice;

    public String getUserId() {
        return userId;
    }

    public String getImage() {
        return image;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTime() {
        return time;
    }

    public String getNotice() {
        return notice;
    }
}
