/*
 * The reply id, reply name and group position are set only by the constructor and have no setters,
 * so the reply target is fixed once the object is built. Only httpIng can change afterwards,
 * through setHttpIng.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * The comment a reply is being written to, and whether its reply request is in flight.
 */
public class ReplyTempBean implements Serializable {
    private String replyId;
    private String replyName;
    /**
     * An int index kept as passed in; nothing here checks that it stays inside any list.
     */
    private int groupPosition;
    /**
     * Starts false, and setHttpIng is its only writer.
     */
    private boolean httpIng;

    public ReplyTempBean(String replyId, String replyName, int groupPosition) {
        this.replyId = replyId;
        this.replyName = replyName;
        this.groupPosition = groupPosition;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public boolean isHttpIng() {
        return httpIng;
    }

    public void setHttpIng(boolean httpIng) {
        this.httpIng = httpIng;
    }
}
