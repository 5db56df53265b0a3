/*
 * Chat message record that is both a LitePal table row and the IMessage the chat views read. The
 * body lives in two linked forms: the raw JSON string msg, which is persisted, and the parsed
 * MyMessageJson, which is not. setMsg and setMyMessageJson each set one form and derive the other,
 * while getMsg and getMyMessageJson fill a missing form lazily. IMessage getters such as getText,
 * getDuration, getProgress and getFileSize read the parsed body, so the first of them parses msg.
 * searchKey mirrors the body's text whenever a non-null body is set.
 */
package com.belvelio.sasa.common.bean;

import android.text.TextUtils;
import android.util.Log;

import com.belvelio.sasa.common.chat.MessageTypes;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.nio.MyMessageJsonCodec;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ThrowableFormatter;
import com.belvelio.sasa.common.util.time.DateParser;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class MyMessage extends LitePalSupport implements IMessage,Serializable {

    /**
     * Display-only time label set through setShowTimeString; ignore = true keeps it out of the
     * table, so it is lost when the row is reloaded.
     */
    @Column(ignore = true)
    private String showTime;
    /**
     * Declared unique, so the database refuses a second row with the same msgId.
     */
    @Column(unique = true)
    private String msgId;              //消息ID，包含发送方和接收方，在消息列表和通知消息使用，全局唯一
    private String clientMsgId;              //客户端生成消息ID， 仅发送方，用客户端去重，不要于服务端 msgId 混淆
    private int opType;               //消息对象 0 好友和群  1好友关系操作事件 2群组操作事件 ，（ 4 群添加 时的信息，会返回给创建者，客户端需要根据这个opType 判断，收起文件助手）
    private String targetId;              // 消息对象ID 消息接收方ID OpType=0 是好友/群组 OpType=1 是目标Id OpType=2 是群id
    private String fromUserId;        //生成消息 事件的ID OpType=2，是操作者Id
    private String fromUserName;      //生成消息 事件的名称 OpType=2，是操作者的名称
    private String fromUserImage;     //生成消息 事件的名称 OpType=2，是操作者的图像
    private String msg;               //消息正文Json
    @Column(ignore = true)
    private MyMessageJson myMessageJson;
    private int msgType;              //消息类型 1-文字 2-语音 3-图片 4-视频 5-位置 6-链接 7-名片  8撤回通知  9阅后即焚消息  10新朋友通知  11订单-消息 12优惠券-消息 13代金券-消息
    private int msgState;             //消息状态 0, 1 发送成功，2 对方接收，3 对方已读 4 送达，5已读
    private String serverTime;                //创建时间
    private String searchKey;         //搜索关键字
    /**
     * Stored as 1 for messages sent by this user and 0 otherwise; isSend() tests for exactly 1, so
     * any other value reads as received.
     */
    private int isSend;               //是否是自己发送的
    private int isTransmit;           //是否是转发
    private int transferState;      //0 上传中 1 成功 2 失败
    private String sId;               //S序号
    private long meetingId;
    @Column(ignore = true)
    private String replyOldGroupName; //临时变量：中转站发现回复消息时，存放旧的群名称
    @Column(ignore = true)
    private String replyOldGroupId;   //临时变量：中转站发现回复消息时，存放旧的群id
    private int likeNumber;           //消息被点赞的数量  0代表没有
    private int isLikeBySelf;         //消息是否被自己点赞 0代表自己没有点赞 1代表自己被点赞
    @Column(ignore = true)
    private String transmitDesc;      //此字段仅用于会话列表的消息描述（eg.群聊消息）
    private int msgRead;              //消息已读状态  0代表没读  1代表已读
    private int audioRead;      //语音 已读状态  0代表没读  1代表已读
    private int avAduioState;   //语音通话状态过期 1 未过期 2 过期

    /**
     * Starts as "0" rather than null, so a message whose duration is never set still reads as zero
     * seconds.
     */
    private String duringText = "0"; //通话时长 单位秒

    private long readTime;//已读时间
    private long deliveredTime;//送达时间

    /**
     * Defaults to 1, so a forwarded file counts as a plain file unless setVideo(0) is called.
     */
    private int isVideo=1; //文件转发视频标记  0代表视频 1代表文件



    public MyMessage() {
    }

    /**
     * Converts the boolean to the 1/0 form used by the isSend column, e.g. true stores 1.
     */
    public MyMessage(int msgType, boolean isSend) {
        this.msgType = msgType;
        this.isSend = isSend?1:0;
    }

    public void setIsLikeBySelf(int isLikeBySelf) {
        this.isLikeBySelf = isLikeBySelf;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    @Override
    public String getMsgId() {
        return msgId;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    @Override
    public boolean isSend() {
        return isSend==1;
    }

    @Override
    public String getShowTimeString() {
        return showTime;
    }

    @Override
    public void setShowTimeString(String str) {
        showTime=str;
    }

    @Override
    public String getText() {
        // Goes through getMyMessageJson, so the first call parses msg; if the body text is blank,
        // the label for msgType is returned instead, e.g. an image message with no text shows its
        // type label.
        String text=getMyMessageJson().getText();
        if (StringUtils2.isBlank(text)){
            text= MessageTypes.getMessageTypeText(getMsgType());
        }
        return text;
    }

    @Override
    public long getDuration() {
        return getMyMessageJson().getSec();
    }

    @Override
    public long getProgress() {
        return getMyMessageJson().getFile_update();
    }

    @Override 
    public int getType() {
        return msgType;
    }

    @Override
    public int getMsgState() {
        return msgState;
    }

    @Override
    public String getFromUserId() {
        return fromUserId;
    }

    @Override
    public String getFromUserName() {
        return fromUserName;
    }

    @Override
    public String getFromUserImage() {
        return fromUserImage;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setFromUserImage(String fromUserImage) {
        this.fromUserImage = fromUserImage;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTargetImage(String targetImage) {
        this.targetImage = targetImage;
    }

    public String getTargetImage() {
        return targetImage;
    }

    /**
     * Declared here between accessors but persisted like the other fields that are not marked
     * ignore.
     */
    private String targetName;      //消息对象的名称
    private String targetImage;     //消息对象的图像
    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }
    public String getTransmitDesc(){
        return transmitDesc;
    }
    public void setTransmitDesc(String desc){
        this.transmitDesc = desc;
    }

    @Override
    public int getAudioRead() {
        return audioRead;
    }

    @Override
    public void setAudioRead(int status) {
        audioRead = status;
    }

    public String getServerTime() {
        return serverTime;
    }
    public void setServerTime(String time) {
        serverTime = time;
    }

    @Override
    public int getIsTransmit() {
        return isTransmit;
    }

    public void setIsTransmit(int isTransmit) {
        this.isTransmit=isTransmit;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public int getMsgRead() {
        return msgRead;
    }

    public void setMsgRead(int msgRead) {
        this.msgRead = msgRead;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public String getReplyOldGroupName() {
        return replyOldGroupName;
    }

    public void setReplyOldGroupName(String replyOldGroupName) {
        this.replyOldGroupName = replyOldGroupName;
    }

    public String getReplyOldGroupId() {
        return replyOldGroupId;
    }

    public void setReplyOldGroupId(String replyOldGroupId) {
        this.replyOldGroupId = replyOldGroupId;
    }

    @Override
    public int getTransferState(){
        return transferState;
    }
    public void setTransferState(int transferState){
        this.transferState=transferState;
    }

    /**
     * Same value as getLikeNumber, exposed under the IMessage name.
     */
    @Override
    public int getLikeCount() {
        return likeNumber;
    }

    @Override
    public boolean isLikeBySelf() {
        return isLikeBySelf==1;
    }

    @Override
    public long getTime() {
        // Parsed from the serverTime string on every call; nothing is cached.
        return DateParser.parseTime(getServerTime());
    }

    public String getMsg() {
        // Only an empty msg is rebuilt from the parsed body; a non-empty msg is returned as is,
        // even if the body object has been changed since.
        if(TextUtils.isEmpty(msg)){
            if(myMessageJson!=null){
                msg=MyMessageJsonCodec.toJson2(myMessageJson);
            }
        }
        return msg;
    }

    /**
     * Stores the string first, then parses it, so the raw text stays set even when parsing fails.
     */
    public void setMsg(String msg) {
        this.msg=msg;
        try {
            myMessageJson=MyMessageJsonCodec.fromJson2(msg);
            if(myMessageJson!=null){
                this.searchKey=myMessageJson.getText();
            }
        }catch (Exception e){
            Log.i("ldw", ThrowableFormatter.getFullStackTrace(e));
            e.printStackTrace();
        }


    }


    public void setMyMessageJson(MyMessageJson myMessageJson) {
        this.myMessageJson = myMessageJson;
        // Encodes the new body into msg right away, so the persisted column matches the object
        // passed in.
        this.msg=MyMessageJsonCodec.toJson2(myMessageJson);
        LogUtils.logFormattedWithTag("kecaiNiMei","--------send161Msg---------转换------------");
        if(myMessageJson!=null){
            this.searchKey=myMessageJson.getText();
        }
    }

    public MyMessageJson getMyMessageJson() {
        // Lazy parse: an empty msg is first replaced by "{}" so the decoder gets an empty JSON
        // object, and msg itself keeps that "{}" afterwards.
        if(myMessageJson==null){
            if(TextUtils.isEmpty(msg)){
                msg="{}";
            }
            myMessageJson=MyMessageJsonCodec.fromJson2(msg);
        }
        return myMessageJson;
    }

    @Override
    public long getFileSize() {
        return getMyMessageJson().getSize();
    }

    @Override
    public MyMessageJson getMsgJson() {
        return getMyMessageJson();
    }

    public int getAvAduioState() {
        return avAduioState;
    }

    public void setAvAduioState(int avAduioState) {
        this.avAduioState = avAduioState;
    }

    public long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(long meetingId) {
        this.meetingId = meetingId;
    }

    public String getDuringText() {
        return duringText;
    }

    public void setDuringText(String text) {
        this.duringText = text;
    }

    /**
     * Resets every reply field on the held parsed body, with empty strings and 0 for the old
     * message type. msg is not re-encoded here, and getMsg rebuilds msg only when it is empty.
     */
    public void clearReplyMsg() {
        myMessageJson.setIsReply(0);
        myMessageJson.setOldGroupName("");
        myMessageJson.setOldGroupId("");
        myMessageJson.setOldMsgTime("");
        myMessageJson.setOldMsg("");
        myMessageJson.setOldMsgId("");
        myMessageJson.setOldUserName("");
        myMessageJson.setOldUserId("");
        myMessageJson.setOldMsgType(0);
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getDeliveredTime() {
        return deliveredTime;
    }

    public void setDeliveredTime(long deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    /**
     * Returns the raw int flag, not a boolean: 0 marks a video and 1 a file.
     */
    public int isVideo() {
        return isVideo;
    }

    public void setVideo(int video) {
        isVideo = video;
    }

    @Override
    public String toString() {
        return "MyMessage{" +
                "msgState=" + msgState +
                ", readTime=" + readTime +
                ", deliveredTime=" + deliveredTime +
                '}';
    }
}
