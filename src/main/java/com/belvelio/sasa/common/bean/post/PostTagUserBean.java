/*
 * Holds a tagged user's type, fendanoId, nickname and head image. The constructor sets all four
 * once, and there are no setters.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class PostTagUserBean implements Serializable {

    private String fendanoId;
    private String head;
    private String nick;
    private int userType;

    public String getFendanoId() {
        return fendanoId;
    }

    public String getHead() {
        return head;
    }

    public String getNick() {
        return nick;
    }

    public int getUserType() {
        return userType;
    }


    /**
     * Arguments come in the order type, id, nick, head, which differs from the field order.
     * Swapping nick and head still compiles, since both are strings.
     */
    public PostTagUserBean(int userType, String fendanoId, String nick, String head) {
        this.userType = userType;
        this.fendanoId = fendanoId;
        this.nick = nick;
        this.head = head;
    }
}
