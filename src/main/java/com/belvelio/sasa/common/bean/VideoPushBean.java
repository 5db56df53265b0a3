/*
 * Holds a pushed message: the sender's id, nickname and image, the receiver id, a type number and
 * a body kept as a raw string. Every field is read-only through getters, so the values come only
 * from reflective filling such as deserialization.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class VideoPushBean implements Serializable {

    private String fromHeadImg;
    private String fromId;
    private String fromNickname;
    private String msgBody;
    private String msgId;
    private int msgType;
    private String toId;

    public String getFromHeadImg() {
        return fromHeadImg;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getToId() {
        return toId;
    }
}
