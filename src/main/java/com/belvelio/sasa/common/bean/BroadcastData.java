/*
 * Models a broadcast batch: a version id plus a list of items, each with an int type and a JSON
 * text body. BroadcastData and BroadcastItem have no setters here, so their values are set by
 * means other than these methods. BroadcastMessage copies either a ChatPushPayload or a
 * ChatPullPayload into the same flat set of public fields.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.nio.protocol.payload.ChatPullPayload;
import com.belvelio.sasa.common.nio.protocol.payload.ChatPushPayload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 广播消息
 */
public class BroadcastData implements Serializable {

    private String verId;
    private List<BroadcastItem> list;

    public String getVerId() {
        return verId;
    }

    /**
     * Creates and stores an empty list on first call when none is set. The result is never null,
     * and items added by a caller remain in this object.
     */
    public List<BroadcastItem> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    //消息体
    public static class BroadcastItem implements Serializable {

        private int type;
        private String msgJson;

        public int getType() {
            return type;
        }

        public String getMsgJson() {
            return msgJson;
        }
    }

    public static class BroadcastMessage implements Serializable {

        public String fromId;
        public String toId;
        public String msgId;
        public String serverTime;
        public String fromNickname;
        public String fromHeadImg;
        public int opType;
        public int isTransmit;
        public int msgType;
        public String msg;

        /**
         * Ids, server time and head image are converted to text by concatenating with "". If one
         * of them is a null reference it becomes the text "null". Nickname and msg are copied
         * unchanged and can stay null.
         */
        public BroadcastMessage(ChatPushPayload pushPayload) {
            fromId = pushPayload.getFromId() + "";
            toId = pushPayload.getToId() + "";
            msgId = pushPayload.getMsgId() + "";
            serverTime = pushPayload.getServerTime() + "";
            fromNickname = pushPayload.getFromNickname();
            fromHeadImg = pushPayload.getFromHeadImg() + "";
            opType = pushPayload.getOpType();
            isTransmit = pushPayload.getIsTransmit();
            msgType = pushPayload.getMsgType();
            msg = pushPayload.getMsg();
        }

        /**
         * Copies the pull payload field for field, exactly as the push constructor does. Keeping
         * both constructors identical makes pushed and pulled messages produce the same shape.
         */
        public BroadcastMessage(ChatPullPayload pullPayload) {
            fromId = pullPayload.getFromId() + "";
            toId = pullPayload.getToId() + "";
            msgId = pullPayload.getMsgId() + "";
            serverTime = pullPayload.getServerTime() + "";
            fromNickname = pullPayload.getFromNickname();
            fromHeadImg = pullPayload.getFromHeadImg() + "";
            opType = pullPayload.getOpType();
            isTransmit = pullPayload.getIsTransmit();
            msgType = pullPayload.getMsgType();
            msg = pullPayload.getMsg();
        }
    }

}
