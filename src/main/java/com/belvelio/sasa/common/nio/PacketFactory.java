/*
 * Builds the packets the client sends over its connection. Each static builder fills one protobuf
 * message from its arguments and, in most cases, from the logged-in user's id, nickname and avatar
 * read through UserCookies.getUserInfo() at call time. It serializes that message and wraps the
 * bytes in a SendPacket under one of the command codes declared here. Text ids become numbers
 * through DateParser.parseLong and NumberConverter.parseInteger before they go into numeric
 * fields. Several builders also pass a separate long id to SendPacket beside the body. Chat
 * messages pass through chatSendPacket, which may rename the sender for group chats, and then
 * buildChatPacket, which picks the message type and command from the op type.
 */
package com.belvelio.sasa.common.nio;

import android.util.Base64;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.chat.CustomerServiceStatusManager;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.friend.GroupCache;
import com.belvelio.sasa.common.nio.proto.ImProtocol;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.LogFileNameUtil;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtils.DateParser;
import com.belvelio.sasa.common.util.TimeUtils.NumberConverter;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;

import java.util.List;

import org.json.JSONObject;

/**
 * Command numbers and builders for the packets sent over the TCP connection.
 */
public class PacketFactory {
    /**
     * Command codes are public static but not final, so they are not compile-time constants: they
     * cannot be used as switch case labels, and any code may reassign one at runtime, which
     * changes the code every later packet is sent under. Decimal and hex literals share one
     * numeric range. For example, 4131 equals 0x1023 and 4149 equals 0x1035, so compare both forms
     * before adding a code.
     */
    public static int cmdSendFriendApply = 4131;
    public static int cmdFriendReply = 4132;

    public static int cmdGroupCreate = 4135;
    public static int cmdGroupAgree = 4136;
    public static int cmdGroupInvite = 4137;
    public static int cmdGroupKick = 4144;
    public static int cmdGroupUpdate = 4147;
    public static int cmdGroupQuit = 4148;

    public static int cmdUserInfoUpdate = 4197;

    public static int cmdUserInfoResult = 4198;

    public static int cmdGroupInfoGet = 4149;

    public static int cmdGroupMemberList = 4150;

    public static int cmdSetNotice = 4177;

    public static int cmdHistoryLoad = 4178;

    public static int cmdMessageRecall = 4179;

    public static int cmdMessageRead = 4180;

    public static int cmdDeviceBind = 4113;

    public static int cmdHeartbeat = 4114;

    public static int cmdPing = 4115;

    public static int cmdFriendSetRemark = 4116;

    public static int cmdFriendDelete = 4161;

    public static int cmdFriendPrivacy = 4162;

    public static int cmdBlacklistAdd = 4185;

    public static int cmdNoticeAck = 4192;

    public static int cmdNoticeList = 4163;

    public static int cmdNoticeListResult = 4164;

    /**
     * From here many codes are written in hex; 0x1101 is 4353 in decimal, above every decimal code
     * listed before it.
     */
    public static int cmdHandshake = 0x1101;

    public static int cmdMediaUpload = 0x1106;

    public static int cmdMessageExtended = 0x1107;

    public static int cmdRoomCreate = 0x1108;

    public static int cmdRoomJoin = 0x1109;

    public static int cmdRoomSetting = 0x1110;

    public static int cmdFriendRemark = 0x1111;

    public static int cmdRoomLeave = 0x1112;

    public static int cmdContactsFetch = 0x1113;

    public static int cmdRoomSettingClear = 0x1114;

    public static int cmdContactSync = 0x1115;

    public static int cmdRoomMemberSync = 0x1116;

    public static int cmdRoomNotify = 0x1117;

    public static int cmdRoomAck = 0x1118;

    public static int cmdRoomQuery = 0x1341;

    public static int cmdMessageBatchRead = 4181;

    public static int cmdMessageBatchDelete = 4182;

    public static int cmdMessageBatchAck = 4195;

    /**
     * 0x164 is 356 in decimal, far below every other code here, all of which lie between 0x1001
     * and 0x1341.
     */
    public static int cmdSyncTime = 0x164;

    public static int cmdGroupMembersSet = 0x1121;

    public static int cmdGroupMembersClear = 0x1122;

    public static int cmdGroupMembersAdd = 0x1125;

    public static int cmdGroupAdminsClear = 0x1126;

    public static int cmdTagsSet = 0x1129;

    public static int cmdTagsClear = 0x1130;

    public static int cmdGroupMembersRemove = 0x1133;

    public static int cmdGroupAdminsRemove = 0x1134;

    public static int cmdGroupAdminsSet = 0x1137;

    public static int cmdGroupAdminsList = 0x1138;

    public static int cmdTagsRemove = 0x1141;

    public static int cmdSyncFriends = 0x1143;

    public static int cmdFriendsListClear = 0x1145;

    public static int cmdFriendsSearch = 0x1146;

    public static int cmdBlacklistClear = 0x1153;

    public static int cmdBlacklistList = 0x1154;

    public static int cmdSetGroupSettings = 0x1151;

    public static int cmdGroupSettingsClear = 0x1152;

    public static int cmdFriendsDelete = 0x1155;

    public static int cmdFriendsBlock = 0x1157;

    public static int cmdFriendsUnblock = 0x1159;

    public static int cmdProfileUpdate = 0x1105;

    public static int cmdHandshakeAck = 0x1102;

    public static int cmdLoginTcp = 0x1001;

    public static int cmdReconnect = 0x1002;

    public static int cmdLogout = 0x1003;

    public static int cmdSubscribe = 0x1004;

    public static int cmdUnsubscribe = 0x1005;

    public static int cmdKeepAlive = 0x1006;

    public static int cmdSessionKick = 0x1067;

    public static int cmdSessionList = 0x1068;

    public static int cmdChatSend = 0x1007;

    public static int cmdChatRecall = 0x1008;

    public static int cmdChatForward = 0x1009;

    /**
     * onlineStatePacket picks between this code and cmdSetOffline (0x1040) with its boolean
     * argument.
     */
    public static int cmdSetOnline = 0x1010;

    public static int cmdGroupSend = 0x1037;

    public static int cmdGroupRecall = 0x1038;

    public static int cmdGroupForward = 0x1039;

    public static int cmdSetOffline = 0x1040;

    public static int cmdTypingNotify = 0x1015;

    public static int cmdSetReadCursor = 0x1016;

    public static int cmdDraftSave = 0x1147;

    public static int cmdSetMute = 0x1148;

    public static int cmdChatEvent = 0x1017;

    public static int cmdChatTyping = 0x1018;

    public static int cmdNoticeSend = 0x1021;

    public static int cmdNoticeRead = 0x1022;

    /**
     * The handshake carries only the command code and no body, using the single-argument
     * SendPacket constructor.
     */
    public static SendPacket newHandshakePacket() {
        return new SendPacket(cmdHandshake);
    }

    /**
     * The session text is the user id. It is parsed into the numeric userId and, with a timestamp
     * appended by CallManager, also sent as the auth token. The key must be Base64 text. Its
     * decoded bytes and the device id's bytes go to SendPacket as extra arguments beside the
     * serialized body. Android's Base64.decode throws IllegalArgumentException on malformed input,
     * so a bad key fails the whole call and no packet is returned.
     */
    public static SendPacket loginPacket(String session, String deviceId, String key) {
        // appendTimestamp is called once and its result reused, so the "loginTcp" call event and
        // the packet's auth token carry the same string.
        String withTimestamp = CallManager.initHandlers().appendTimestamp(session);
        CallManager.initHandlers().sendCallEvent("loginTcp", withTimestamp);
        ImProtocol.LoginRequest packet = ImProtocol.LoginRequest.newBuilder()
                .setUserId(DateParser.parseLong(session))
                .setPlatform(NumberConverter.parseInteger(AppConfig.platformType))
                .setDeviceId(deviceId)
                .setHardwareId(DeviceUtils.getDeviceId())
                .setTimestamp(currentTimeSeconds())
                .setLanguage(LanguageManager.getInstance().getLanguageCode())
                .setAppVersion(AppConfig.appVersion)
                .setAuthToken(withTimestamp)
                .build();
        byte[] iv = android.util.Base64.decode(key, Base64.DEFAULT);
        // getBytes() without a charset uses the platform default, which is UTF-8 on Android, so
        // the device id travels as its UTF-8 bytes.
        return new SendPacket(cmdLoginTcp, packet.toByteArray(), iv, deviceId.getBytes());
    }

    /**
     * Seconds since the epoch as an int. Milliseconds are divided by 1000, turned into text and
     * parsed back by NumberConverter; for example, 5000 ms gives "5" and then 5. Any exception
     * from the parse is printed and yields 0, so the login packet is still built, with a zero
     * timestamp.
     */
    private static int currentTimeSeconds() {
        try {
            String ts = System.currentTimeMillis() / 1000 + "";
            return NumberConverter.parseInteger(ts);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Mirrors the login flow: the user id text is parsed into the numeric userId and, with a
     * timestamp appended, is both reported as a "logoutTcp" call event and sent as the auth token.
     */
    public static SendPacket logoutPacket(String userId) {
        String withTs = CallManager.initHandlers().appendTimestamp(userId);
        CallManager.initHandlers().sendCallEvent("logoutTcp", withTs);
        ImProtocol.LogoutRequest packet = ImProtocol.LogoutRequest.newBuilder().setUserId(DateParser.parseLong(userId))
                .setAuthToken(withTs)
                .build();
        return new SendPacket(cmdLogout, packet.toByteArray());
    }

    /**
     * Only userId is converted to a number; tokenId goes into the body unchanged as a string.
     */
    public static SendPacket sessionKickPacket(String userId, String tokenId) {
        ImProtocol.SessionKickRequest packet = ImProtocol.SessionKickRequest.newBuilder().setUserId(DateParser.parseLong(userId))
                .setTokenId(tokenId)
                .build();
        return new SendPacket(cmdSessionKick, packet.toByteArray());
    }

    /**
     * The sender fields come from the current user and the recipient fields from the chat. Both
     * avatar images are converted with NumberConverter.parseInteger, so they travel as integers,
     * not text.
     */
    public static SendPacket chatEventPacket(IChat chat, String text) {
        ImProtocol.ChatEvent packet = ImProtocol.ChatEvent.newBuilder()
                .setFromId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromName(UserCookies.getUserInfo().getNickname())
                .setFromHead(NumberConverter.parseInteger(UserCookies.getUserInfo().getImage()))
                .setToId(DateParser.parseLong(chat.getTargetId()))
                .setToName(chat.getTargetName())
                .setToHead(NumberConverter.parseInteger(chat.getTargetImage()))
                .setContent(text)
                .build();
        return new SendPacket(cmdChatEvent, packet.toByteArray());
    }

    /**
     * Answers a received notice. The notice's sender becomes the recipient, its msgId is echoed
     * back and status is passed through as given. The current user's avatar comes from
     * getImageInteger instead of being parsed. The packet is sent under cmdNoticeSend (0x1021),
     * not under cmdNoticeAck.
     */
    public static SendPacket noticeAckPacket(MyNotice notice, int status) {
        ImProtocol.NoticeReply nt = ImProtocol.NoticeReply.newBuilder().setFromId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromName(UserCookies.getUserInfo().getNickname())
                .setFromHead(UserCookies.getUserInfo().getImageInteger())
                .setToId(DateParser.parseLong(notice.getFromId()))
                .setToName(notice.getFromNickName())
                .setToHead(NumberConverter.parseInteger(notice.getFromHeadImg()))
                .setStatus(status)
                .setMsgId(DateParser.parseLong(notice.getMsgId()))
                .build();
        return new SendPacket(cmdNoticeSend, nt.toByteArray());
    }

    /**
     * The note goes in as text, while the target and source ids are parsed into numeric fields.
     */
    public static SendPacket friendApplyPacket(String toUserId, String note, String sourceId) {
        ImProtocol.FriendApply packet = ImProtocol.FriendApply.newBuilder().setFromId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromName(UserCookies.getUserInfo().getNickname())
                .setFromHead(NumberConverter.parseInteger(UserCookies.getUserInfo().getImage()))
                .setToId(DateParser.parseLong(toUserId))
                .setNote(note)
                .setSourceId(DateParser.parseLong(sourceId))
                .build();
        return new SendPacket(cmdSendFriendApply, packet.toByteArray());
    }

    /**
     * memberIds is iterated without a null check, so it must be non-null. Each id becomes one
     * repeated memberId entry in list order, and an empty list gives an invite with no members.
     */
    public static SendPacket groupInvitePacket(String groupId, String groupName, List<String> memberIds) {
        ImProtocol.GroupInvite.Builder builder = ImProtocol.GroupInvite.newBuilder()
                .setFromId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromName(UserCookies.getUserInfo().getNickname())
                .setFromHead(NumberConverter.parseInteger(UserCookies.getUserInfo().getImage()))
                .setGroupName(groupName)
                .setGroupId(DateParser.parseLong(groupId));

        for (String id : memberIds) {
            builder.addMemberId(DateParser.parseLong(id));
        }

        return new SendPacket(cmdGroupInvite, builder.build().toByteArray());
    }

    /**
     * Writing "" + value turns a null name into the text "null" instead of handing null to the
     * protobuf builder, whose string setters throw NullPointerException on null. The numeric ids
     * have no such guard, and verifyType is passed through as given.
     */
    public static SendPacket groupCreatePacket(String groupId, String groupName, String groupHead, String targetId, String targetName, String requestId, String memberId, int verifyType) {
        ImProtocol.GroupCreate packet = ImProtocol.GroupCreate.newBuilder()
                .setGroupId(DateParser.parseLong(groupId))
                .setGroupName("" + groupName)
                .setGroupHead(NumberConverter.parseInteger(groupHead))
                .setFromId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromName("" + UserCookies.getUserInfo().getNickname())
                .setFromHead(NumberConverter.parseInteger(UserCookies.getUserInfo().getImage()))
                .setTargetId(DateParser.parseLong(targetId))
                .setTargetName("" + targetName)
                .setMemberId(DateParser.parseLong(memberId))
                .setVerifyType(verifyType)
                .setRequestId(DateParser.parseLong(requestId))
                .build();
        return new SendPacket(cmdGroupCreate, packet.toByteArray());
    }

    /**
     * Like the create builder, the text fields are prefixed with "" to avoid nulls. inviteVerify
     * arrives as text but is parsed into a long field, while masterState is passed as given.
     */
    public static SendPacket groupUpdatePacket(String groupId, String groupName, String groupHead, String masterId, String groupNotice, String inviteVerify, int masterState) {
        ImProtocol.GroupUpdate.Builder builder = ImProtocol.GroupUpdate.newBuilder()
                .setGroupId(DateParser.parseLong(groupId))
                .setGroupName("" + groupName)
                .setGroupHead(NumberConverter.parseInteger(groupHead))
                .setFromId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromName("" + UserCookies.getUserInfo().getNickname())
                .setFromHead(NumberConverter.parseInteger(UserCookies.getUserInfo().getImage()))
                .setMasterId(DateParser.parseLong(masterId))
                .setGroupNotice("" + groupNotice)
                .setMasterState(masterState)
                .setInviteVerify(DateParser.parseLong(inviteVerify));

        return new SendPacket(cmdGroupUpdate, builder.build().toByteArray());
    }

    /**
     * userId and nickName describe the user being updated; the from fields describe the current
     * user who sends the update.
     */
    public static SendPacket userInfoUpdatePacket(String userId, String nickName) {
        ImProtocol.UserInfoUpdate builder = ImProtocol.UserInfoUpdate.newBuilder().setTargetId(DateParser.parseLong(userId))
                .setTargetName(nickName)
                .setFromId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromName(UserCookies.getUserInfo().getNickname())
                .setFromHead(UserCookies.getUserInfo().getImageInteger())
                .build();
        return new SendPacket(cmdUserInfoUpdate, builder.toByteArray());
    }

    /**
     * The friend id is not part of the protobuf body. It goes to SendPacket as a separate long,
     * next to a body that holds only the cursor. mutePacket, onlineStatePacket, both room-setting
     * builders and deviceBindPacket use the same three-argument shape.
     */
    public static SendPacket readCursorPacket(long friendId, long readCursor) {
        ImProtocol.ReadCursor packet = ImProtocol.ReadCursor.newBuilder().setCursor(readCursor).build();
        return new SendPacket(cmdSetReadCursor, friendId, packet.toByteArray());
    }

    public static SendPacket mutePacket(long friendId, long muteFlag) {
        ImProtocol.MuteSetting msg = ImProtocol.MuteSetting.newBuilder().setFlag(muteFlag).build();
        return new SendPacket(cmdSetMute, friendId, msg.toByteArray());
    }

    /**
     * Builds the wire packet for a chat message. The JSON body is placed inside a protobuf message
     * whose type and command depend on the op type.
     */
    private static SendPacket buildChatPacket(MyMessage chat) {
        // Gson serializes the message body object into JSON text, which becomes the content of the
        // outgoing message.
        String json = new Gson().toJson(chat.getMyMessageJson());
        try {
            // The round trip through JSONObject sets local_url to "" and file_update to 0 before
            // sending, so both keys are present with these values whether or not the body had
            // them. If the Gson text is not a JSON object, for example "null" when the body is
            // null, the exception is swallowed and the unmodified Gson text is sent.
            JSONObject obj = new JSONObject(json);
            obj.put("local_url", "");
            obj.put("file_update", 0);
            json = obj.toString();
        } catch (Exception ignore) {
        }

        // Op type 8 goes out as a ServiceMessage under cmdMessageExtended. Its chat id, sub-target
        // id, current status and source module are looked up in CustomerServiceStatusManager by
        // the target id. The client message id fills both clientMsgId and msgId. The name and
        // content are sent as UTF-8 bytes rather than string fields.
        if (chat.getOpType() == 8) {
            ImProtocol.ServiceMessage.Builder builder = ImProtocol.ServiceMessage.newBuilder()
                .setFromId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setSenderId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromName(ByteString.copyFromUtf8(UserCookies.getUserInfo().getNickname()))
                .setFromHead(NumberConverter.parseInteger(UserCookies.getUserInfo().getImage()))
                .setSubTargetId(DateParser.parseLong(CustomerServiceStatusManager.getInstance().getSubTargetId(chat.getTargetId())))
                .setTargetId(DateParser.parseLong(chat.getTargetId()))
                .setClientMsgId(DateParser.parseLong(chat.getClientMsgId()))
                .setMsgId(DateParser.parseLong(chat.getClientMsgId()))
                .setContent(ByteString.copyFromUtf8(json + ""))
                .setMsgType(chat.getMsgType())
                .setChatId(DateParser.parseLong(CustomerServiceStatusManager.getInstance().getChatId(chat.getTargetId())))
                    .setCurStatus(CustomerServiceStatusManager.getInstance().getCurStatus(chat.getTargetId()))
                    .setFromModule(CustomerServiceStatusManager.getInstance().getFromModule(chat.getTargetId()));

            return new SendPacket(cmdMessageExtended, builder.build().toByteArray());
        } else {
            // Every other op type builds a ChatMessage. Its sender fields are taken from the
            // message itself, not from UserCookies, so the group nickname set by chatSendPacket is
            // used here.
            ImProtocol.ChatMessage.Builder builder = ImProtocol.ChatMessage.newBuilder()
                    .setFromId(DateParser.parseLong(chat.getFromUserId()))
                    .setFromName("" + chat.getFromUserName())
                    .setFromHead(NumberConverter.parseInteger(chat.getFromUserImage()))
                    .setTargetId(DateParser.parseLong(chat.getTargetId()))
                    .setOpType(chat.getOpType())
                    .setClientMsgId(DateParser.parseLong(chat.getClientMsgId()))
                    .setMsgId(DateParser.parseLong(chat.getMsgId()))
                    .setServerTime(NumberConverter.parseInteger(chat.getServerTime()))
                    .setIsTransmit(chat.getIsTransmit())
                    .setMsgType(chat.getMsgType())
                    .setContent("" + json);

            // Op type 1 is sent as cmdChatSend (0x1007). Any other value that reaches this line,
            // for example 2, goes as cmdGroupSend (0x1037).
            return new SendPacket((chat.getOpType() == 1 ? cmdChatSend : cmdGroupSend), builder.build().toByteArray());
        }
    }

    /**
     * Entry point for sending a chat message. For op type 2, the target id is looked up in
     * GroupCache. When a group entry with a non-empty nickname exists, that nickname replaces
     * fromUserName on the caller's own MyMessage object before the build. Otherwise the message is
     * built unchanged. The branches differ only in that rewrite and in the log line.
     */
    public static SendPacket chatSendPacket(MyMessage chat) {
        if (chat.getOpType() == 2) {
            GroupBean bean = GroupCache.initHandlers().getGroup(chat.getTargetId());
            if (bean != null && StringUtils2.isNotEmpty(bean.getNickName())) {
                chat.setFromUserName(bean.getNickName());
                LogUtils.logFormatted("群昵称：" + bean.getNickName());
                return buildChatPacket(chat);
            } else {
                LogUtils.logFormatted("群昵称：查不到");
                return buildChatPacket(chat);
            }
        } else {
            return buildChatPacket(chat);
        }
    }

    /**
     * The boolean picks the command, cmdSetOnline or cmdSetOffline. The key text is parsed into
     * the body's numeric key, and userId travels beside the body.
     */
    public static SendPacket onlineStatePacket(long userId, String key, boolean online) {
        ImProtocol.OnlineState packet = ImProtocol.OnlineState.newBuilder().setKey(DateParser.parseLong(key)).build();
        return new SendPacket(online ? cmdSetOnline : cmdSetOffline, userId, packet.toByteArray());
    }

    /**
     * Same body shape as the clear variant below; only the protobuf type and the command differ.
     */
    public static SendPacket roomSettingPacket(long chatId, String key) {
        ImProtocol.RoomSetting packet = ImProtocol.RoomSetting.newBuilder().setKey(DateParser.parseLong(key)).build();
        return new SendPacket(cmdRoomSetting, chatId, packet.toByteArray());
    }

    public static SendPacket roomSettingClearPacket(long chatId, String key) {
        ImProtocol.RoomSettingClear packet = ImProtocol.RoomSettingClear.newBuilder().setKey(DateParser.parseLong(key)).build();
        return new SendPacket(cmdRoomSettingClear, chatId, packet.toByteArray());
    }

    /**
     * The command code comes from the caller, so the same DeviceBind body can be sent under any
     * code.
     */
    public static SendPacket deviceBindPacket(long userId, String key, int cmd) {
        ImProtocol.DeviceBind msg = ImProtocol.DeviceBind.newBuilder().setKey(DateParser.parseLong(key)).build();
        return new SendPacket(cmd, userId, msg.toByteArray());
    }

    /**
     * The roomId argument is parsed into the body's groupId field.
     */
    public static SendPacket groupInfoQueryPacket(String roomId) {
        ImProtocol.GroupInfoQuery.Builder builder = ImProtocol.GroupInfoQuery.newBuilder().setGroupId(DateParser.parseLong(roomId));
        return new SendPacket(cmdGroupInfoGet, builder.build().toByteArray());
    }

    /**
     * The DeviceSetting body is sent under cmdDeviceBind (4113). The group id and the inviteVerify
     * text are parsed into numeric fields, and masterState is passed through.
     */
    public static SendPacket deviceSettingPacket(String groupId, int masterState, String inviteVerify, boolean onOff) {
        ImProtocol.DeviceSetting.Builder builder = ImProtocol.DeviceSetting.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setGroupId(DateParser.parseLong(groupId))
                .setMasterState(masterState)
                .setInviteVerify(DateParser.parseLong(inviteVerify));
        return new SendPacket(cmdDeviceBind, builder.build().toByteArray());
    }

    /**
     * The current user fills both userId and operatorId, and the userId argument becomes targetId.
     * The nickname argument is converted with DateParser.parseLong into the numeric remarkId field
     * rather than sent as text.
     */
    public static SendPacket friendRemarkPacket(String userId, String friendId, int type, String nickname) {
        ImProtocol.FriendRemark.Builder builder = ImProtocol.FriendRemark.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setOperatorId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFriendId(DateParser.parseLong(friendId))
                .setTargetId(DateParser.parseLong(userId))
                .setType(type)
                .setRemarkId(DateParser.parseLong(nickname));
        return new SendPacket(cmdFriendRemark, builder.build().toByteArray());
    }

    /**
     * The key argument becomes friendId, and the user id always comes from UserCookies. The body
     * is sent under cmdFriendDelete.
     */
    public static SendPacket friendPrivacyPacket(String key, int privacy, String requestId, boolean delete) {
        ImProtocol.FriendPrivacy.Builder builder = ImProtocol.FriendPrivacy.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFriendId(DateParser.parseLong(key))
                .setPrivacy(privacy)
                .setRequestId(DateParser.parseLong(requestId));
        return new SendPacket(cmdFriendDelete, builder.build().toByteArray());
    }

    /**
     * The userId argument becomes targetId, while the body's own userId is the current user. The
     * body is sent under cmdBlacklistAdd.
     */
    public static SendPacket contactPrivacyPacket(String userId, String friendId, int privacy, String requestId, boolean delete) {
        ImProtocol.ContactPrivacy.Builder builder = ImProtocol.ContactPrivacy.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFriendId(DateParser.parseLong(friendId))
                .setTargetId(DateParser.parseLong(userId))
                .setPrivacy(privacy)
                .setRequestId(DateParser.parseLong(requestId));
        return new SendPacket(cmdBlacklistAdd, builder.build().toByteArray());
    }

    /**
     * Adds one ReadItem per message in list order, each with the current user's id and state fixed
     * at 2. An empty list gives a packet with no items, and a null list throws
     * NullPointerException at size().
     */
    public static SendPacket batchReadPacket(List<MyMessage> messages) {
        ImProtocol.BatchRead.Builder builder = ImProtocol.BatchRead.newBuilder();
        for (int i = 0; i < messages.size(); i++) {
            MyMessage chat = messages.get(i);
            ImProtocol.ReadItem.Builder ac = ImProtocol.ReadItem.newBuilder()
                    .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                    .setTargetId(DateParser.parseLong(chat.getTargetId()))
                    .setMsgId(DateParser.parseLong(chat.getMsgId()))
                    .setState(2);
            builder.addItem(ac);
        }
        return new SendPacket(cmdMessageBatchRead, builder.build().toByteArray());
    }

    /**
     * Same loop as batchReadPacket, but each AckItem also carries the message's sender id. State
     * is again fixed at 2 for every item.
     */
    public static SendPacket batchAckPacket(List<MyMessage> messages) {
        ImProtocol.BatchAck.Builder builder = ImProtocol.BatchAck.newBuilder();
        for (int i = 0; i < messages.size(); i++) {
            MyMessage chat = messages.get(i);
            ImProtocol.AckItem.Builder ac = ImProtocol.AckItem.newBuilder()
                    .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                    .setTargetId(DateParser.parseLong(chat.getTargetId()))
                    .setFromId(DateParser.parseLong(chat.getFromUserId()))
                    .setMsgId(DateParser.parseLong(chat.getMsgId()))
                    .setState(2);
            builder.addItem(ac);
        }
        return new SendPacket(cmdMessageBatchAck, builder.build().toByteArray());
    }

    /**
     * The userId argument becomes targetId, and msgType is passed through as given.
     */
    public static SendPacket noticePacket(String userId, int msgType) {
        ImProtocol.NoticeSetting.Builder builder = ImProtocol.NoticeSetting.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setTargetId(DateParser.parseLong(userId))
                .setMsgType(msgType);
        return new SendPacket(cmdSetNotice, builder.build().toByteArray());
    }

    /**
     * The userId argument fills friendId, and targetId is a separate id. The current user's id,
     * avatar and name fill the user fields.
     */
    public static SendPacket groupSettingPacket(String userId, int friendPublic, int friendHistory, String targetId) {
        ImProtocol.GroupSetting.Builder builder = ImProtocol.GroupSetting.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setUserHead(NumberConverter.parseInteger(UserCookies.getUserInfo().getImage()))
                .setUserName(UserCookies.getUserInfo().getNickname())
                .setFriendId(DateParser.parseLong(userId))
                .setFriendPublic(friendPublic)
                .setFriendHistory(friendHistory)
                .setTargetId(DateParser.parseLong(targetId));
        return new SendPacket(cmdSetGroupSettings, builder.build().toByteArray());
    }

    /**
     * count is written as given and is not derived from memberIds. A null or empty list gives a
     * packet with only the user id, group id and count.
     */
    public static SendPacket groupMembersSetPacket(String groupId, int count, List<String> memberIds) {
        ImProtocol.GroupMembersSet.Builder builder = ImProtocol.GroupMembersSet.newBuilder();
        builder.setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setGroupId(DateParser.parseLong(groupId))
                .setCount(count);
        if (memberIds != null && memberIds.size() > 0) {
            for (String id : memberIds) {
                builder.addMemberId(DateParser.parseLong(id));
            }
        }
        return new SendPacket(cmdGroupMembersSet, builder.build().toByteArray());
    }

    /**
     * The blackMsg argument is written into the count field. The member list is handled as in
     * groupMembersSetPacket.
     */
    public static SendPacket groupMembersAddPacket(String groupId, int blackMsg, List<String> memberIds) {
        ImProtocol.GroupMembersAdd.Builder builder = ImProtocol.GroupMembersAdd.newBuilder();
        builder.setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setGroupId(DateParser.parseLong(groupId))
                .setCount(blackMsg);
        if (memberIds != null && memberIds.size() > 0) {
            for (String id : memberIds) {
                builder.addMemberId(DateParser.parseLong(id));
            }
        }
        return new SendPacket(cmdGroupMembersAdd, builder.build().toByteArray());
    }

    /**
     * Each group id is parsed and added in list order after the sort value. A null or empty list
     * adds none.
     */
    public static SendPacket tagsSetPacket(int sort, List<String> sendGroups) {
        ImProtocol.TagsSet.Builder  ab = ImProtocol.TagsSet.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setSort(sort);
        if (sendGroups != null && sendGroups.size() > 0) {
            for (String groupId : sendGroups) {
                ab.addGroupId(DateParser.parseLong(groupId));
            }
        }
        return new SendPacket(cmdTagsSet, ab.build().toByteArray());
    }

    /**
     * Same shape as groupMembersSetPacket, sent under cmdGroupMembersRemove.
     */
    public static SendPacket groupMembersRemovePacket(String groupId, int count, List<String> memberIds) {
        ImProtocol.GroupMembersRemove.Builder builder = ImProtocol.GroupMembersRemove.newBuilder();
        builder.setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setGroupId(DateParser.parseLong(groupId))
                .setCount(count);
        if (memberIds != null && memberIds.size() > 0) {
            for (String id : memberIds) {
                builder.addMemberId(DateParser.parseLong(id));
            }
        }
        return new SendPacket(cmdGroupMembersRemove, builder.build().toByteArray());
    }

    /**
     * Same shape as groupMembersSetPacket, but the body is GroupAdminsSet, sent under
     * cmdGroupAdminsSet.
     */
    public static SendPacket groupAdminsPacket(String groupId, int count, List<String> memberIds) {
        ImProtocol.GroupAdminsSet.Builder builder = ImProtocol.GroupAdminsSet.newBuilder();
        builder.setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setGroupId(DateParser.parseLong(groupId))
                .setCount(count);
        if (memberIds != null && memberIds.size() > 0) {
            for (String id : memberIds) {
                builder.addMemberId(DateParser.parseLong(id));
            }
        }
        return new SendPacket(cmdGroupAdminsSet, builder.build().toByteArray());
    }

    /**
     * Differs from tagsSetPacket in that it also carries the current user's log file name from
     * LogFileNameUtil.
     */
    public static SendPacket tagsRemovePacket(int sort, List<String> sendGroups) {
        ImProtocol.TagsRemove.Builder ab = ImProtocol.TagsRemove.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFileName(LogFileNameUtil.getUserLogFileName())
                .setSort(sort);
        if (sendGroups != null && sendGroups.size() > 0) {
            for (String groupId : sendGroups) {
                ab.addGroupId(DateParser.parseLong(groupId));
            }
        }
        return new SendPacket(cmdTagsRemove, ab.build().toByteArray());
    }

    /**
     * The body holds only the current user's id.
     */
    public static SendPacket friendsSyncPacket() {
        ImProtocol.FriendsSync.Builder fs = ImProtocol.FriendsSync.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()));
        return new SendPacket(cmdSyncFriends, fs.build().toByteArray());
    }

    /**
     * Each friend id is parsed into one repeated entry. A null or empty list gives a body with
     * only the user id.
     */
    public static SendPacket friendsDeletePacket(List<String> friends) {
        ImProtocol.FriendsDelete.Builder fd = ImProtocol.FriendsDelete.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()));
        if (friends != null && friends.size() > 0) {
            for (String friendId : friends) {
                fd.addFriendId(DateParser.parseLong(friendId));
            }
        }
        return new SendPacket(cmdFriendsDelete, fd.build().toByteArray());
    }

    /**
     * Blocked ids go into the same friendId field that the delete builder uses; only the body type
     * and the command differ.
     */
    public static SendPacket friendsBlockPacket(List<String> blocks) {
        ImProtocol.FriendsBlock.Builder fb = ImProtocol.FriendsBlock.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()));
        if (blocks != null && blocks.size() > 0) {
            for (String blockId : blocks) {
                fb.addFriendId(DateParser.parseLong(blockId));
            }
        }
        return new SendPacket(cmdFriendsBlock, fb.build().toByteArray());
    }

    /**
     * The ServiceStatus body is sent under cmdProfileUpdate. The chat id and sub-target id are
     * looked up in CustomerServiceStatusManager by targetId, while status comes from the caller.
     */
    public static SendPacket serviceStatusPacket(String targetId, int status) {
        ImProtocol.ServiceStatus.Builder builder = ImProtocol.ServiceStatus.newBuilder()
                .setSenderId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setFromHead(NumberConverter.parseInteger(UserCookies.getUserInfo().getImage()))
                .setFromName(ByteString.copyFromUtf8(UserCookies.getUserInfo().getNickname()))
                .setChatId(DateParser.parseLong(CustomerServiceStatusManager.getInstance().getChatId(targetId)))
                .setCurStatus(status)
                .setTargetId(DateParser.parseLong(targetId))
                .setSubTargetId(DateParser.parseLong(CustomerServiceStatusManager.getInstance().getSubTargetId(targetId)));
        return new SendPacket(cmdProfileUpdate, builder.build().toByteArray());
    }

    /**
     * Same body shape as contactsFetchPacket; the two differ only in protobuf type and command.
     */
    public static SendPacket contactSyncPacket(List<String> contacts) {
        ImProtocol.ContactSync.Builder cs = ImProtocol.ContactSync.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()));
        if (contacts != null && contacts.size() > 0) {
            for (String contactId : contacts) {
                cs.addContactId(DateParser.parseLong(contactId));
            }
        }
        return new SendPacket(cmdContactSync, cs.build().toByteArray());
    }

    public static SendPacket contactsFetchPacket(List<String> contacts) {
        ImProtocol.ContactsFetch.Builder ct = ImProtocol.ContactsFetch.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()));
        if (contacts != null && contacts.size() > 0) {
            for (String contactId : contacts) {
                ct.addContactId(DateParser.parseLong(contactId));
            }
        }
        return new SendPacket(cmdContactsFetch, ct.build().toByteArray());
    }

    /**
     * The roomId argument and the current user's id both go in as longs.
     */
    public static SendPacket roomQueryPacket(String roomId) {
        ImProtocol.RoomQuery.Builder rq = ImProtocol.RoomQuery.newBuilder()
                .setUserId(DateParser.parseLong(UserCookies.getUserInfo().getUserId()))
                .setRoomId(DateParser.parseLong(roomId));
        return new SendPacket(cmdRoomQuery, rq.build().toByteArray());
    }
}
