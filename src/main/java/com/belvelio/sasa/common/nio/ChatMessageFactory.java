/*
 * Builds MyMessage objects for the chat layer. Incoming messages are mapped from offline sync
 * entries, broadcasts, protobuf chat packets, push payloads and customer-service records. Outgoing
 * messages get the current user from UserCookies as sender, a Snowflake msgId, a separate
 * clientMsgId and the current server time in seconds. The remaining helpers change an existing
 * message in place and return it, and the transfer and gift-card builders also start an
 * asynchronous MessageDao save. MessageSender.sendAuto calls refreshForSend before each send to
 * decide whether the ids are kept or regenerated.
 */
package com.belvelio.sasa.common.nio;

import android.text.TextUtils;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.BroadcastData;
import com.belvelio.sasa.common.bean.ChatTransferResult;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.OfflineData;
import com.belvelio.sasa.common.bean.PayGiftCardReturnDataBean;
import com.belvelio.sasa.common.chat.CustomerServiceStatusManager;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.nio.idgen.SnowflakeIdGenerator;
import com.belvelio.sasa.common.nio.idgen.UserIdGenerator;
import com.belvelio.sasa.common.nio.proto.client.ChatPacket;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.nio.proto.client.PacketRecord;
import com.belvelio.sasa.common.util.TimeUtil;

import base64.Base64Codec;

import java.io.File;

import org.litepal.crud.callback.SaveCallback;

/**
 * 聊天消息对象工厂/构建器.
 *
 * <p>集中所有 {@link MyMessage} 的"创建"行为, 包括:</p>
 * <ul>
 *     <li>由网络包或同步包反解析出历史消息 ({@code fromChatMessagePacket}
 *     / {@code fromBroadcastMessage} / {@code fromOfflineMessage});</li>
 *     <li>发起人本机新建的消息 ({@code createTextMessage} /
 *     {@code createOutgoing} / {@code forwardMessage});</li>
 *     <li>在消息对象上附加回复、文件本地 URL 等字段 ({@code applyReply}
 *     / {@code attachLocalFile}).</li>
 * </ul>
 *
 * <p>该类没有任何成员状态, 全部方法都是静态辅助方法.
 */
public class ChatMessageFactory {
    /**
     * Maps an offline sync entry to a received, unread message (isSend 0, msgRead 0). With opType
     * 1 the conversation is keyed by the sender, so target id, name and image come from the from
     * fields. Any other opType keys it by toId and leaves target name and image empty. For
     * example, opType 2 with toId "g7" gives target "g7" with a blank name and image.
     */
    public static MyMessage fromOfflineMessage(OfflineData.OfflineMessage myMessage) {
        MyMessage message =new MyMessage();
        message.setMsgType(myMessage.msgType);
        message.setIsSend(0);
        message.setOpType(myMessage.opType);
        if(myMessage.opType==1) {
            message.setTargetId(myMessage.fromId);
            message.setTargetName(myMessage.fromNickName);
            message.setTargetImage(myMessage.fromHeadImg);
        } else {
            message.setTargetId(myMessage.toId);
            message.setTargetName("");
            message.setTargetImage("");
        }
        message.setFromUserId(myMessage.fromId);
        message.setFromUserName(myMessage.fromNickName);
        message.setFromUserImage(myMessage.fromHeadImg);
        message.setMsgId(myMessage.msgId);
        message.setServerTime(myMessage.serverTime);
        message.setIsTransmit(myMessage.isTransmit);
        message.setMsgRead(0);
        message.setMsg(myMessage.msg);
        return message;
    }

    /**
     * Broadcast entries always use opType 1, so the conversation is keyed by the sender. Only this
     * builder passes msg through Base64Codec.decode before storing it.
     */
    public static MyMessage fromBroadcastMessage(BroadcastData.BroadcastMessage myMessage) {
        MyMessage message = new MyMessage();
        message.setMsgType(myMessage.msgType);
        message.setIsSend(0);
        message.setOpType(1);
        message.setTargetId(myMessage.fromId);
        message.setTargetName(myMessage.fromNickname);
        message.setTargetImage(myMessage.fromHeadImg);
        message.setFromUserId(myMessage.fromId);
        message.setFromUserName(myMessage.fromNickname);
        message.setFromUserImage(myMessage.fromHeadImg);
        message.setMsgId(myMessage.msgId);
        message.setServerTime(myMessage.serverTime);
        message.setIsTransmit(myMessage.isTransmit);
        message.setMsgRead(0);
        message.setMsg(Base64Codec.decode(myMessage.msg));
        return message;
    }

    /**
     * Maps a protobuf chat packet to a received message with a fixed opType 8. The packet has one
     * nickname and one head image, so the target and the sender get the same values. Numeric ids,
     * head image and server time become strings, and the nickname and body bytes are decoded as
     * UTF-8. Unlike the offline and push builders, this one does not set isTransmit.
     */
    public static MyMessage fromChatPacket(ChatPacket myMessage) {
        MyMessage message = new MyMessage();
        message.setMsgType(myMessage.getMsgType());
        message.setIsSend(0);
        message.setTargetId(""+myMessage.getTargetId());
        message.setOpType(8);
        message.setTargetName(myMessage.getNickname().toStringUtf8());
        message.setTargetImage(""+myMessage.getHeadImage());
        message.setFromUserId(""+myMessage.getFromUserId());
        message.setFromUserName(myMessage.getNickname().toStringUtf8());
        message.setFromUserImage(""+myMessage.getHeadImage());
        message.setMsgId(String.valueOf(myMessage.getMsgId()));
        message.setServerTime(""+myMessage.getServerTime());
        message.setMsgRead(0);
        message.setMsg(myMessage.getMsg().toStringUtf8());
        return message;
    }

    /**
     * 解析客服消息记录; isInServer 为 false 时记录会话目标和会话 id。
     *
     * @param record 客服消息记录
     * @param isInServer 是否正在服务
     */
    public static MyMessage fromPacketRecord(PacketRecord record, boolean isInServer) {
        MyMessage message = new MyMessage();
        message.setMsgType(record.getMsgType());
        message.setIsSend(0);
        message.setOpType(8);
        message.setTargetId(""+record.getTargetId());
        message.setTargetName(record.getNickname().toStringUtf8());
        message.setTargetImage(""+record.getHeadImage());
        message.setFromUserId(""+record.getFromUserId());
        message.setFromUserName(record.getNickname().toStringUtf8());
        message.setFromUserImage(""+record.getHeadImage());
        message.setMsgId(String.valueOf(record.getMsgId()));
        message.setServerTime(""+record.getServerTime());
        message.setMsgRead(0);
        message.setMsg(record.getMsg().toStringUtf8());
        // This is a side effect at parse time. When not in service, the record's targetId is
        // registered in CustomerServiceStatusManager with fromUserId as the sub-target and chatId
        // as the chat id, both as decimal strings. When isInServer is true, the manager is left
        // untouched.
        if (!isInServer) {
            CustomerServiceStatusManager.getInstance().setSubTargetId(String.valueOf(record.getTargetId()), String.valueOf(record.getFromUserId()));
            CustomerServiceStatusManager.getInstance().setChatId(String.valueOf(record.getTargetId()), String.valueOf(record.getChatId()));
        }
        return message;
    }

    /**
     * Uses the same mapping as fromOfflineMessage, but from a push payload. opType 1 keys the
     * conversation by fromId with the sender's name and image; any other opType keys it by toId
     * with an empty target name and image. Numeric fields are turned into strings.
     */
    public static MyMessage fromChatMessagePacket(ChatPushPayload myMessage) {
        MyMessage message = new MyMessage();
        message.setMsgType(myMessage.getMsgType());
        message.setIsSend(0);
        message.setOpType(myMessage.getOpType());
        if(myMessage.getOpType()==1) {
            message.setTargetId(""+myMessage.getFromId());
            message.setTargetName(myMessage.getFromNickname());
            message.setTargetImage(""+myMessage.getFromHeadImg());
        } else {
            message.setTargetId(""+myMessage.getToId());
            message.setTargetName("");
            message.setTargetImage("");
        }
        message.setFromUserId(""+myMessage.getFromId());
        message.setFromUserName(myMessage.getFromNickname());
        message.setFromUserImage(""+myMessage.getFromHeadImg());
        message.setMsgId(String.valueOf(myMessage.getMsgId()));
        message.setServerTime(""+myMessage.getServerTime());
        message.setIsTransmit(myMessage.getIsTransmit());
        message.setMsgRead(0);
        message.setMsg(myMessage.getMsg());
        return message;
    }

    /**
     * 将 {@code localFile} 关联到消息对象上: 同步 update 字节数与 local_url,
     * 并把消息状态设为 201.
     */
    public static MyMessage attachLocalFile(MyMessage myMessage, File localFile) {
        // Changes and returns the same object. Setting file_update equal to size records every
        // byte as transferred; uploadMedia uses the same field for upload progress. MessageSender
        // reads the file back from local_url.
        MyMessageJson json = myMessage.getMyMessageJson();
        json.setFile_update(json.getSize());
        json.setLocal_url(localFile.getPath());
        myMessage.setMsgState(201);
        myMessage.setMyMessageJson(json);
        return myMessage;
    }

    /**
     * 创建一条由当前用户发出的聊天消息对象, 内置提交时间、message id、user id 等默认值.
     *
     * @param target  会话的目标
     * @param msgType 该条消息的类型
     * @param json    该条消息的详细信息
     */
    public static MyMessage createOutgoing(IChat target, int msgType, MyMessageJson json) {
        // MyMessage(msgType, true) supplies the starting state. If target is null, opType and the
        // target fields keep whatever that constructor set, while sender, ids and time are always
        // filled. serverTime is the text form of the server time in seconds, which refreshForSend
        // later parses. persistAndSend moves msgState from 0 to 100 when the message is saved.
        MyMessage msg = new MyMessage(msgType, true);
        if (target != null) {
            msg.setOpType(target.getTargetType());
            msg.setTargetId(target.getTargetId());
            msg.setTargetName(target.getTargetName());
            msg.setTargetImage(target.getTargetImage());
        }
        msg.setFromUserId(UserCookies.getUserInfo().getUserId());
        msg.setFromUserName(UserCookies.getUserInfo().getNickname());
        msg.setFromUserImage(UserCookies.getUserInfo().getImageInteger() + "");
        msg.setMsgId(SnowflakeIdGenerator.getInstance().nextIdText());
        msg.setClientMsgId(UserIdGenerator.getInstance().nextIdText());
        msg.setServerTime(TimeUtil.serverSecondsString());
        msg.setIsTransmit(0);
        msg.setMsgRead(0);
        msg.setMsgState(0);
        msg.setMyMessageJson(json);

        return msg;
    }


    /**
     * 把被回复消息的信息写入回复消息的 json.
     */
    public static MyMessage applyReply(MyMessage reply, MyMessage quotedMsg) {
        // Fills reply's json with the quoted message's sender, id, server time and type, plus its
        // json serialized by MyMessageJsonCodec.toJson2. Before serializing, oldMsg is set to ""
        // on the object returned by quotedMsg.getMyMessageJson(), so the embedded copy carries no
        // further nested quote.
        MyMessageJson json = reply.getMsgJson();
        json.setIsReply(1);
        json.setOldUserId(quotedMsg.getFromUserId());
        json.setOldUserName(quotedMsg.getFromUserName());
        json.setOldMsgId(quotedMsg.getMsgId());
        json.setOldMsgTime(quotedMsg.getServerTime());
        json.setOldMsgType(quotedMsg.getMsgType());
        MyMessageJson oldJson = quotedMsg.getMyMessageJson();
        oldJson.setOldMsg("");
        json.setOldMsg(MyMessageJsonCodec.toJson2(oldJson));
        // Group id and name are copied only when the quoted message has opType 2 and both values
        // are non-empty. Otherwise the reply's old-group fields stay as they were.
        if (quotedMsg.getOpType() == 2 && !TextUtils.isEmpty(quotedMsg.getReplyOldGroupId()) && !TextUtils.isEmpty(quotedMsg.getReplyOldGroupName())) {
            json.setOldGroupId(quotedMsg.getReplyOldGroupId());
            json.setOldGroupName(quotedMsg.getReplyOldGroupName());
        }
        reply.setMyMessageJson(json);
        return reply;
    }

    /**
     * @param onTarget  转账目标
     * @param json      转账 Json
     * @param txResult  转账结果
     */
    public static MyMessage createTransferMessage(IChat onTarget, MyMessageJson json, ChatTransferResult txResult) {
        // Starts from createOutgoing with msgType 7, then replaces the local serverTime,
        // clientMsgId and msgId with the values from txResult. The save is started without a
        // callback and the message is returned at once, so it may not be stored yet when the
        // caller receives it.
        MyMessage transfer = createOutgoing(onTarget, 7, json);
        transfer.setMsgState(101);
        transfer.setMsgRead(1);
        transfer.setTransferState(0);
        transfer.setServerTime(txResult.getMsgTime());
        transfer.setClientMsgId(txResult.getClientMsgId());
        transfer.setMsgId(txResult.getMsgId());

        MessageDao.getInstance().saveMessageAsync(transfer, null);
        return transfer;
    }

    /**
     * Built the same way as createTransferMessage, but with msgType 0. The caller's SaveCallback
     * receives the save result instead of the message being returned.
     */
    public  static void sendTransfer(IChat onTarget, MyMessageJson json, ChatTransferResult txResult, SaveCallback callback){
        MyMessage transfer = createOutgoing(onTarget, 0, json);
        transfer.setMsgState(101);
        transfer.setMsgRead(1);
        transfer.setTransferState(0);
        transfer.setServerTime(txResult.getMsgTime());
        transfer.setClientMsgId(txResult.getClientMsgId());
        transfer.setMsgId(txResult.getMsgId());

        MessageDao.getInstance().saveMessageAsync(transfer, callback);
    }

    /**
     * Same steps as sendTransfer, with the time and ids taken from the gift-card payment result.
     */
    public  static void sendGiftCardResult(IChat onTarget, MyMessageJson json, PayGiftCardReturnDataBean result, SaveCallback callback){
        MyMessage transfer = createOutgoing(onTarget, 0, json);
        transfer.setMsgState(101);
        transfer.setMsgRead(1);
        transfer.setTransferState(0);
        transfer.setServerTime(result.getMsgTime());
        transfer.setClientMsgId(result.getClientMsgId());
        transfer.setMsgId(result.getMsgId());

        MessageDao.getInstance().saveMessageAsync(transfer, callback);
    }

        /**
         * 返回发送文本消息的message
         */
    public static MyMessage createTextMessage(MyMessage sendMsg, String text) {
        // Builds a type 20 message for the same conversation as sendMsg, with text as the only
        // json content. Unlike createOutgoing, it does not set the sender fields, isSend, msgState
        // or msgRead, so they keep the MyMessage defaults.
        MyMessage message = new MyMessage();
        message.setOpType(sendMsg.getOpType());
        message.setTargetId(sendMsg.getTargetId() + "");
        message.setTargetName(sendMsg.getTargetName());
        message.setTargetImage(sendMsg.getTargetImage() + "");
        MyMessageJson json = new MyMessageJson();
        json.setTxt(text);
        message.setMsgId(SnowflakeIdGenerator.getInstance().nextIdText());
        message.setClientMsgId(UserIdGenerator.getInstance().nextIdText());
        message.setServerTime(TimeUtil.serverSecondsString());
        message.setMsgType(20);
        message.setMyMessageJson(json);
        return message;
    }

    /**
     * 创建一条转发消息。
     *
     * @param onTarget 最终转发目标
     * @param original 待转发的原消息; 内容和媒体元信息会被原样拷贝到新消息。
     * @param forward  是否标记为 forwarded
     */
    public static MyMessage forwardMessage(IChat onTarget, MyMessage original, boolean forward) {
        // onTarget is dereferenced directly, so unlike in createOutgoing it must not be null. The
        // new message gets new ids, the current user as sender and the current time; only msgType
        // and the json object come from original. isTransmit is 1 when forward is true, otherwise
        // 0.
        MyMessage message = new MyMessage();
        message.setOpType(onTarget.getTargetType());
        message.setTargetId(onTarget.getTargetId());
        message.setTargetName(onTarget.getTargetName());
        message.setTargetImage(onTarget.getTargetImage());

        message.setFromUserId(UserCookies.getUserInfo().getUserId());
        message.setFromUserName(UserCookies.getUserInfo().getNickname());
        message.setFromUserImage(UserCookies.getUserInfo().getImageInteger() + "");
        message.setMsgId(SnowflakeIdGenerator.getInstance().nextIdText());
        message.setClientMsgId(UserIdGenerator.getInstance().nextIdText());
        message.setServerTime(TimeUtil.serverSecondsString());
        message.setIsTransmit(forward ? 1 : 0);
        //copy message
        message.setMsgType(original.getMsgType());
        message.setIsSend(1);
        message.setMsgState(0);
        message.setMyMessageJson(original.getMyMessageJson());
        return message;
    }

    /**
     * 在重发前判断消息是否长时间没响应: 距 server time 超过阈值（或 server time 无法解析）时把
     * messageId/clientMsgId 整体重新生成（相当于把它当作一条新消息），否则在原 messageId 上重发（is_transmit=2）.
     *
     * @return true 表示 messageId 已重新生成; false 表示只刷新了 server time 等字段
     */
    public static boolean refreshForSend(MyMessage message) {
        // If serverTime cannot be parsed (null or not a number), the exception is swallowed and
        // reGenerate stays true, so the ids are regenerated. A difference exactly equal to
        // AppConfig.thumbnailSize still counts as in time. A serverTime in the future gives a
        // negative difference, which also keeps the old ids.
        long serverTime;
        boolean reGenerate = true;
        try {
            long currentTime = TimeUtil.serverSeconds();
            serverTime = Long.valueOf(message.getServerTime());
            // 判断超时没响应
            if (currentTime - serverTime <= AppConfig.thumbnailSize) {
                reGenerate = false;
            }
        } catch (Exception e) {
        }

        // Both branches refresh the sender name and image from UserCookies, set serverTime to now
        // and reset msgState to 0. Only this branch replaces msgId and clientMsgId.
        if (reGenerate) {//超时没有响应
            message.setMsgId(SnowflakeIdGenerator.getInstance().nextIdText());
            message.setClientMsgId(UserIdGenerator.getInstance().nextIdText());
            message.setIsTransmit(0);  //新的messageid换成0
            message.setServerTime(TimeUtil.serverSecondsString());
            message.setFromUserName(UserCookies.getUserInfo().getNickname());
            message.setFromUserImage(UserCookies.getUserInfo().getImageInteger() + "");
            message.setMsgState(0);

        } else {//未超时
            message.setIsTransmit(2);  //在原有的messageid上发送
            message.setServerTime(TimeUtil.serverSecondsString());
            message.setFromUserName(UserCookies.getUserInfo().getNickname());
            message.setFromUserImage(UserCookies.getUserInfo().getImageInteger() + "");
            message.setMsgState(0);
        }
        return reGenerate;
    }

    /**
     * 把消息标记为搜索消息头
     */
    public static MyMessage makeSearchHeader(MyMessage myMessage) {
        // Changes the message in place: msgType becomes -100 and searchKey is cleared. All other
        // fields keep their values.
        myMessage.setMsgType(-100);
        myMessage.setSearchKey("");
        return myMessage;
    }
}
