/*
 * Serializable chat message whose constructor copies the sender id, name, picture and text into a
 * nested data holder.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

public class ChatMessage implements Serializable {

    /**
     * Created per instance, so data is non-null unless the public field is reassigned.
     */
    public ChatMessageData data = new ChatMessageData();

    public ChatMessage(String userId, String userName, String userPic, String msg) {
        data.fromUserId = userId;
        data.fromUserName = userName;
        data.fromUserPic = userPic;
        data.message = msg;
    }

    public static class ChatMessageData implements Serializable {
        public String fromUserId;
        public String fromUserName;
        public String fromUserPic;
        public String message;
    }

}
