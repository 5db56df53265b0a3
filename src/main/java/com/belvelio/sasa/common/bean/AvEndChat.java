/*
 * Carries the data needed to end a meeting chat: meeting id, user id, the meeting's message id,
 * the original shared client message and an end reason.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class AvEndChat implements Serializable {
    public long meetingId;
    public String userId;
    //会议的消息ID
    public String meetingMsgId;
    //会议的原始分享数据
    public String clientMsg;
    //结束原因
    public String reason = "";

    /**
     * The constructor does not set reason, so it stays "" until assigned.
     */
    public AvEndChat( long meetingId, String userId, String meetingMsgId, String clientMsg) {
        this.meetingId = meetingId;
        this.userId = userId;
        this.meetingMsgId = meetingMsgId;
        this.clientMsg = clientMsg;
    }
}
