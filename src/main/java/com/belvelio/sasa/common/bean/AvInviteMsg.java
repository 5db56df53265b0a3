/*
 * Call invitation record persisted through LitePal, as it extends LitePalSupport, and Serializable
 * so it can be passed as a serialized extra; only msgId can be read back through an accessor.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class AvInviteMsg extends LitePalSupport implements Serializable {

    /** Message id of the call invitation. */
    private String msgId;
    /**
     * Sender of the invitation; the target fields below describe the invited user, and each of
     * these fields is set only through its setter.
     */
    private String fromUserId;
    private String fromUserImage;
    private String targetId;
    private String targetImage;
    private String targetName;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserImage(String fromUserImage) {
        this.fromUserImage = fromUserImage;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetImage(String targetImage) {
        this.targetImage = targetImage;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
