/*
 * Carries a notice about a moment post: its content and media, the reason and type tip, a review
 * id and several times kept as strings. Every field is read-only except reauditable.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class MomentNotifyMessageBean implements Serializable {

    private int appealType;
    private String content;
    /**
     * Every time in this class is a string, so ordering notices or counting down to one of these
     * times needs parsing first.
     */
    private String createTime;
    private int mediaType;
    private String mediaUrl;
    private String publishTime;
    private String reason;
    private String reauditTime;
    /**
     * An int flag rather than a boolean. It is the only field with a setter, so it is the one
     * value a holder can update in place.
     */
    private int reauditable;
    private String reviewId;
    private int type;
    private String typeTip;
    private String unblockTime;

    public int getAppealType() {
        return appealType;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getReason() {
        return reason;
    }

    public String getReauditTime() {
        return reauditTime;
    }

    public int getReauditable() {
        return reauditable;
    }

    public void setReauditable(int reauditable) {
        this.reauditable = reauditable;
    }

    public String getReviewId() {
        return reviewId;
    }

    public int getType() {
        return type;
    }

    public String getTypeTip() {
        return typeTip;
    }

    public String getUnblockTime() {
        return unblockTime;
    }
}
