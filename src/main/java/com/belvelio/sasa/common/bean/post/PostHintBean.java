/*
 * Marks a user mentioned inside post text by start and end positions, id, nickname and user type.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class PostHintBean implements Serializable {

    /**
     * start and end are stored without checks. Nothing here makes start at most end or keeps
     * either inside the text.
     */
    private int end;
    private String id;
    private String nick;
    private int start;
    private int userType;

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
