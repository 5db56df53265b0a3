/*
 * Serializable message record whose public fields are read and written directly: text and type, a
 * reward count and type, a message id, and sender and receiver ids, names and kinds.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

public class SeatInteractionMessage implements Serializable {

    public String message;

    public int messageType;
    public int rewardNum;//打赏数目
    public String rewardType;

    public String messageId; //消息id
    public String fromUserId; // 用户id
    public String fromUserName; // 发件人
    public String fromUserPic; // 图片
    public int fromUserType;
    public String toUserId;
    public String toUserName; // 收件人
    public int toUserType;
    public String userType;
}
