/*
 * Holds one batch of offline data: a version id plus a list of typed items whose bodies stay as
 * raw JSON strings. The nested classes are flat snapshots built from protocol payloads, one per
 * kind: message state, post notice, notice and chat message. Each constructor copies the payload's
 * values at build time, turning ids, times and head images into Strings by concatenation, so later
 * changes to the payload do not reach the snapshot.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.nio.protocol.payload.ChatPullPayload;
import com.belvelio.sasa.common.nio.protocol.payload.ChatPushPayload;
import com.belvelio.sasa.common.nio.protocol.payload.DeliveredReceiptPayload;
import com.belvelio.sasa.common.nio.protocol.payload.MessageStatePayload;
import com.belvelio.sasa.common.nio.protocol.payload.NoticePayload;
import com.belvelio.sasa.common.nio.protocol.payload.PostNoticePayload;
import com.belvelio.sasa.common.nio.protocol.payload.ReadReceiptPayload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfflineData implements Serializable {

    /**
     * Readable from outside but with no setter declared here.
     */
    private String verId;
    private List<OfflineItem> list;

    public String getVerId() {
        return verId;
    }

    public List<OfflineItem> getList() {
        // A missing list is replaced by a new empty one and stored, so callers never get null and
        // items they add stay in this object.
        if(list==null){
            list=new ArrayList<>();
        }
        return list;
    }

    /**
     * One entry of the batch: an int type and an undecoded JSON body, both read-only here.
     */
    public static class OfflineItem implements Serializable{

        private int type;
        private String msgJson;

        public int getType() {
            return type;
        }

        public String getMsgJson() {
            return msgJson;
        }
    }

    /**
     * Delivery or read state of a single message, built from one of three payload kinds.
     */
    public static class OfflineMessageState implements Serializable{
        public String fromId;
        public String toId;
        public String msgId;
        public String serverTime;
        public int msgState;
        public int readTime;
        public int deliveredTime;

        public OfflineMessageState(MessageStatePayload messageStatePayload) {
            // String concatenation turns each id into its String form, whatever type the payload
            // getter returns.
            fromId=messageStatePayload.getFromId()+"";
            toId=messageStatePayload.getToId()+"";
            msgId=messageStatePayload.getMsgId()+"";
            msgState=messageStatePayload.getMsgState();
            // 3: read, 2: delivered
            if(msgState==3){
                readTime=messageStatePayload.getTime();
            }else if(msgState==2){
                deliveredTime=messageStatePayload.getTime();
            }
        }

        /**
         * Copies ids and state only; neither timestamp is set, so both stay 0.
         */
        public OfflineMessageState(ReadReceiptPayload readReceiptPayload) {
            fromId=readReceiptPayload.getFromId()+"";
            toId=readReceiptPayload.getToId()+"";
            msgId=readReceiptPayload.getMsgId()+"";
            msgState=readReceiptPayload.getMsgState();
        }

        /**
         * Same copying as the read-receipt form, with both timestamps left at 0.
         */
        public OfflineMessageState(DeliveredReceiptPayload deliveredReceiptPayload) {
            fromId=deliveredReceiptPayload.getFromId()+"";
            toId=deliveredReceiptPayload.getToId()+"";
            msgId=deliveredReceiptPayload.getMsgId()+"";
            msgState=deliveredReceiptPayload.getMsgState();
        }
    }

    /**
     * Snapshot of a post notice; same shape as OfflineNotice plus the two active-type ints.
     */
    public static class OfflinePostNotice implements Serializable{

        public String fromId;
        public String toId;
        public String msgId;
        public String serverTime;
        public String fromNickName;
        public String fromHeadImg;
        public int type;
        public String msg;
        public int fromType;
        public int toType;
        public String fromHeadStr;
        public int fromActiveType;
        public int toActiveType;

        public OfflinePostNotice(PostNoticePayload postNoticePayload){
            fromId=postNoticePayload.getFromId()+"";
            toId=postNoticePayload.getToId()+"";
            msgId=postNoticePayload.getMsgId()+"";
            serverTime=postNoticePayload.getServerTime()+"";
            // Nickname, msg and fromHeadStr are copied as the payload returns them, without String
            // conversion, while fromHeadImg goes through concatenation.
            fromNickName=postNoticePayload.getFromNickName();
            fromHeadImg=postNoticePayload.getFromHeadImg()+"";
            type=postNoticePayload.getType();
            msg=postNoticePayload.getMsg();
            fromType=postNoticePayload.getFromType();
            toType=postNoticePayload.getToType();
            fromHeadStr=postNoticePayload.getFromHeadStr();
            fromActiveType=postNoticePayload.getFromActiveType();
            toActiveType=postNoticePayload.getToActiveType();
        }
    }

    public static class OfflineNotice implements Serializable{

        public String fromId;
        public String toId;
        public String msgId;
        public String serverTime;
        public String fromNickName;
        public String fromHeadImg;
        public int type;
        public String msg;
        public int fromType;
        public int toType;
        public String fromHeadStr;

        /**
         * Same field copying as OfflinePostNotice, without the active types.
         */
        public OfflineNotice(NoticePayload noticePayload){
            fromId=noticePayload.getFromId()+"";
            toId=noticePayload.getToId()+"";
            msgId=noticePayload.getMsgId()+"";
            serverTime=noticePayload.getServerTime()+"";
            fromNickName=noticePayload.getFromNickName();
            fromHeadImg=noticePayload.getFromHeadImg()+"";
            type=noticePayload.getType();
            msg=noticePayload.getMsg();
            fromType=noticePayload.getFromType();
            toType=noticePayload.getToType();
            fromHeadStr=noticePayload.getFromHeadStr();
        }
    }

    /**
     * Snapshot of a chat message, with its body kept as the raw msg string.
     */
    public static class OfflineMessage implements Serializable{
        public String fromId;
        public String toId;
        public String msgId;
        public String serverTime;
        public String fromNickName;
        public String fromHeadImg;
        public int opType;
        public int isTransmit;

        public int msgType;
        public String msg;

        /**
         * Built from a pushed message.
         */
        public OfflineMessage(ChatPushPayload chatPushPayload){
            fromId=chatPushPayload.getFromId()+"";
            toId=chatPushPayload.getToId()+"";
            msgId=chatPushPayload.getMsgId()+"";
            serverTime=chatPushPayload.getServerTime()+"";
            fromNickName=chatPushPayload.getFromNickName();
            fromHeadImg=chatPushPayload.getFromHeadImg()+"";
            opType=chatPushPayload.getOpType();
            isTransmit=chatPushPayload.getIsTransmit();
            msgType=chatPushPayload.getMsgType();
            msg=chatPushPayload.getMsg();
        }

        /**
         * Built from a pulled message; copies the same ten fields in the same way as the push
         * constructor, so both sources give identical snapshots.
         */
        public OfflineMessage(ChatPullPayload chatPushPayload){
            fromId=chatPushPayload.getFromId()+"";
            toId=chatPushPayload.getToId()+"";
            msgId=chatPushPayload.getMsgId()+"";
            serverTime=chatPushPayload.getServerTime()+"";
            fromNickName=chatPushPayload.getFromNickName();
            fromHeadImg=chatPushPayload.getFromHeadImg()+"";
            opType=chatPushPayload.getOpType();
            isTransmit=chatPushPayload.getIsTransmit();
            msgType=chatPushPayload.getMsgType();
            msg=chatPushPayload.getMsg();
        }
    }
}
