package com.belvelio.sasa.chat.bean.group;

import java.io.Serializable;

/**
 * One member's state for a group message (/notice/groupReadState): 2 received, 3 read, with the
 * times as epoch-millisecond text ("0" or empty when not reached).
 */
public class GroupReadState implements Serializable {

    private String userId;
    private String userName;
    private String userImage;
    private int state;
    private String receiveTime;
    private String readTime;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public int getState() {
        return state;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getReadTime() {
        return readTime;
    }
}
