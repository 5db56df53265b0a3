/*
 * Declares the bodies of outgoing packets as nested WireMessage subclasses, each paired with a
 * Builder whose setters pass a fixed field number and the value to the inherited set or add. A
 * caller starts with newBuilder, which hands the base builder a fresh message instance, chains
 * setters and then builds. The comment at the head of each message lists its field numbers in
 * order, and those numbers are per message: the same name can sit at different numbers in
 * different messages. Repeated fields are filled through add-prefixed methods, one call per value,
 * and the two batch messages nest built item messages as their repeated field 1.
 */
package com.belvelio.sasa.common.nio.proto;

import com.google.protobuf.ByteString;

/**
 * Bodies of the packets the client sends (see PacketFactory); fields are numbered from 1.
 */
public final class ImProtocol {

    /**
     * Private, so ImProtocol itself is never instantiated and only serves as a namespace for the
     * nested message types.
     */
    private ImProtocol() {
    }

    /**
     * Login body with eight fields; ids are long, the timestamp is int and the remaining
     * identifying values are strings.
     */
    public static final class LoginRequest extends WireMessage {
        // 1 userId, 2 platform, 3 deviceId, 4 hardwareId, 5 timestamp, 6 language, 7 appVersion, 8 authToken

        public static Builder newBuilder() {
            // Each call makes a new Builder around a new LoginRequest, so two builders never write
            // into the same message object.
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<LoginRequest, Builder> {
            /**
             * Private: code outside ImProtocol can only get a builder through newBuilder.
             */
            private Builder() {
                super(new LoginRequest());
            }

            /**
             * Writes field 1; the Builder return type lets calls chain, for example
             * newBuilder().setUserId(id).setPlatform(p).
             */
            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setPlatform(int value) {
                return set(2, value);
            }

            public Builder setDeviceId(String value) {
                return set(3, value);
            }

            public Builder setHardwareId(String value) {
                return set(4, value);
            }

            /**
             * Takes an int, so a long such as a millisecond clock reading needs an explicit cast,
             * which keeps only its low 32 bits.
             */
            public Builder setTimestamp(int value) {
                return set(5, value);
            }

            public Builder setLanguage(String value) {
                return set(6, value);
            }

            public Builder setAppVersion(String value) {
                return set(7, value);
            }

            public Builder setAuthToken(String value) {
                return set(8, value);
            }
        }
    }

    /**
     * Logout body: userId is field 1 and authToken field 2, numbered on their own, whereas
     * LoginRequest puts authToken at 8.
     */
    public static final class LogoutRequest extends WireMessage {
        // 1 userId, 2 authToken

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<LogoutRequest, Builder> {
            private Builder() {
                super(new LogoutRequest());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setAuthToken(String value) {
                return set(2, value);
            }
        }
    }

    /**
     * Same two-field shape as LogoutRequest, but field 2 is a tokenId string rather than an auth
     * token.
     */
    public static final class SessionKickRequest extends WireMessage {
        // 1 userId, 2 tokenId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<SessionKickRequest, Builder> {
            private Builder() {
                super(new SessionKickRequest());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setTokenId(String value) {
                return set(2, value);
            }
        }
    }

    /**
     * Sender in fields 1 to 3 and receiver in 4 to 6, each as id, name, head; the head values are
     * int while the ids are long.
     */
    public static final class ChatEvent extends WireMessage {
        // 1 fromId, 2 fromName, 3 fromHead, 4 toId, 5 toName, 6 toHead, 7 content

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<ChatEvent, Builder> {
            private Builder() {
                super(new ChatEvent());
            }

            public Builder setFromId(long value) {
                return set(1, value);
            }

            public Builder setFromName(String value) {
                return set(2, value);
            }

            public Builder setFromHead(int value) {
                return set(3, value);
            }

            public Builder setToId(long value) {
                return set(4, value);
            }

            public Builder setToName(String value) {
                return set(5, value);
            }

            public Builder setToHead(int value) {
                return set(6, value);
            }

            public Builder setContent(String value) {
                return set(7, value);
            }
        }
    }

    /**
     * Shares fields 1 to 6 with ChatEvent, then replaces content with status (7, an int) and msgId
     * (8, a long).
     */
    public static final class NoticeReply extends WireMessage {
        // 1 fromId, 2 fromName, 3 fromHead, 4 toId, 5 toName, 6 toHead, 7 status, 8 msgId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<NoticeReply, Builder> {
            private Builder() {
                super(new NoticeReply());
            }

            public Builder setFromId(long value) {
                return set(1, value);
            }

            public Builder setFromName(String value) {
                return set(2, value);
            }

            /**
             * Head is an int here as in ChatEvent; passing a long would need a cast.
             */
            public Builder setFromHead(int value) {
                return set(3, value);
            }

            public Builder setToId(long value) {
                return set(4, value);
            }

            public Builder setToName(String value) {
                return set(5, value);
            }

            public Builder setToHead(int value) {
                return set(6, value);
            }

            public Builder setStatus(int value) {
                return set(7, value);
            }

            public Builder setMsgId(long value) {
                return set(8, value);
            }
        }
    }

    /**
     * Sender in fields 1 to 3, then the receiver id at 4, a free-text note at 5 and a long
     * sourceId at 6.
     */
    public static final class FriendApply extends WireMessage {
        // 1 fromId, 2 fromName, 3 fromHead, 4 toId, 5 note, 6 sourceId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<FriendApply, Builder> {
            private Builder() {
                super(new FriendApply());
            }

            public Builder setFromId(long value) {
                return set(1, value);
            }

            public Builder setFromName(String value) {
                return set(2, value);
            }

            public Builder setFromHead(int value) {
                return set(3, value);
            }

            public Builder setToId(long value) {
                return set(4, value);
            }

            public Builder setNote(String value) {
                return set(5, value);
            }

            public Builder setSourceId(long value) {
                return set(6, value);
            }
        }
    }

    /**
     * Only memberId (6) is repeated; fields 1 to 5 take one value each through set.
     */
    public static final class GroupInvite extends WireMessage {
        // 1 fromId, 2 fromName, 3 fromHead, 4 groupName, 5 groupId, 6 memberId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<GroupInvite, Builder> {
            private Builder() {
                super(new GroupInvite());
            }

            public Builder setFromId(long value) {
                return set(1, value);
            }

            public Builder setFromName(String value) {
                return set(2, value);
            }

            public Builder setFromHead(int value) {
                return set(3, value);
            }

            public Builder setGroupName(String value) {
                return set(4, value);
            }

            public Builder setGroupId(long value) {
                return set(5, value);
            }

            /**
             * One call per invited member: inviting three members means three addMemberId calls,
             * all writing field 6.
             */
            public Builder addMemberId(long value) {
                return add(6, value);
            }
        }
    }

    /**
     * The widest body with a fixed layout, eleven fields; memberId (9) is a single long written
     * with set, unlike the repeated memberId of GroupInvite.
     */
    public static final class GroupCreate extends WireMessage {
        // 1 groupId, 2 groupName, 3 groupHead, 4 fromId, 5 fromName, 6 fromHead, 7 targetId, 8 targetName, 9 memberId, 10 verifyType, 11 requestId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<GroupCreate, Builder> {
            private Builder() {
                super(new GroupCreate());
            }

            public Builder setGroupId(long value) {
                return set(1, value);
            }

            public Builder setGroupName(String value) {
                return set(2, value);
            }

            public Builder setGroupHead(int value) {
                return set(3, value);
            }

            public Builder setFromId(long value) {
                return set(4, value);
            }

            public Builder setFromName(String value) {
                return set(5, value);
            }

            public Builder setFromHead(int value) {
                return set(6, value);
            }

            public Builder setTargetId(long value) {
                return set(7, value);
            }

            public Builder setTargetName(String value) {
                return set(8, value);
            }

            /**
             * Field 9 through set, so a second call does not append a second member the way
             * addMemberId does in GroupInvite.
             */
            public Builder setMemberId(long value) {
                return set(9, value);
            }

            public Builder setVerifyType(int value) {
                return set(10, value);
            }

            /**
             * requestId is the last field, 11, and a long.
             */
            public Builder setRequestId(long value) {
                return set(11, value);
            }
        }
    }

    /**
     * Ten fields: the group at 1 to 3, the sender at 4 to 6, then masterId, groupNotice and the
     * masterState and inviteVerify pair.
     */
    public static final class GroupUpdate extends WireMessage {
        // 1 groupId, 2 groupName, 3 groupHead, 4 fromId, 5 fromName, 6 fromHead, 7 masterId, 8 groupNotice, 9 masterState, 10 inviteVerify

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<GroupUpdate, Builder> {
            private Builder() {
                super(new GroupUpdate());
            }

            public Builder setGroupId(long value) {
                return set(1, value);
            }

            public Builder setGroupName(String value) {
                return set(2, value);
            }

            public Builder setGroupHead(int value) {
                return set(3, value);
            }

            public Builder setFromId(long value) {
                return set(4, value);
            }

            public Builder setFromName(String value) {
                return set(5, value);
            }

            public Builder setFromHead(int value) {
                return set(6, value);
            }

            public Builder setMasterId(long value) {
                return set(7, value);
            }

            public Builder setGroupNotice(String value) {
                return set(8, value);
            }

            /**
             * masterState is an int while inviteVerify beside it takes a long; DeviceSetting
             * carries the same pair as fields 3 and 4.
             */
            public Builder setMasterState(int value) {
                return set(9, value);
            }

            /**
             * Takes a long, so an int value widens to it implicitly.
             */
            public Builder setInviteVerify(long value) {
                return set(10, value);
            }
        }
    }

    /**
     * Here the target comes first, targetId at 1 and targetName at 2, and the sender follows at 3
     * to 5, the reverse of ChatEvent's order.
     */
    public static final class UserInfoUpdate extends WireMessage {
        // 1 targetId, 2 targetName, 3 fromId, 4 fromName, 5 fromHead

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<UserInfoUpdate, Builder> {
            private Builder() {
                super(new UserInfoUpdate());
            }

            public Builder setTargetId(long value) {
                return set(1, value);
            }

            public Builder setTargetName(String value) {
                return set(2, value);
            }

            public Builder setFromId(long value) {
                return set(3, value);
            }

            public Builder setFromName(String value) {
                return set(4, value);
            }

            /**
             * fromHead is the last field, 5, and an int.
             */
            public Builder setFromHead(int value) {
                return set(5, value);
            }
        }
    }

    /**
     * One long at field 1; several message types below share this one-field shape but are separate
     * classes, so the builder chosen decides which body is sent.
     */
    public static final class ReadCursor extends WireMessage {
        // 1 cursor

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<ReadCursor, Builder> {
            private Builder() {
                super(new ReadCursor());
            }

            public Builder setCursor(long value) {
                return set(1, value);
            }
        }
    }

    /**
     * Single field 1 named flag but typed long, not boolean.
     */
    public static final class MuteSetting extends WireMessage {
        // 1 flag

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<MuteSetting, Builder> {
            private Builder() {
                super(new MuteSetting());
            }

            public Builder setFlag(long value) {
                return set(1, value);
            }
        }
    }

    /**
     * Customer-service message (opType 8). ExtendedSendRequest reads clientMsgId (7) back as its seqId.
     */
    public static final class ServiceMessage extends WireMessage {
        // 1 fromId, 2 senderId, 3 fromName, 4 fromHead, 5 subTargetId, 6 targetId, 7 clientMsgId, 8 msgId, 9 content, 10 msgType, 11 chatId, 12 curStatus, 13 fromModule

        public static Builder newBuilder() {
            // Each call wraps a new ServiceMessage, so a builder holds one message from newBuilder
            // until it is built.
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<ServiceMessage, Builder> {
            private Builder() {
                super(new ServiceMessage());
            }

            public Builder setFromId(long value) {
                return set(1, value);
            }

            public Builder setSenderId(long value) {
                return set(2, value);
            }

            /**
             * fromName is a ByteString here, unlike the String names in most other messages, so
             * the caller supplies the bytes already encoded.
             */
            public Builder setFromName(ByteString value) {
                return set(3, value);
            }

            public Builder setFromHead(int value) {
                return set(4, value);
            }

            public Builder setSubTargetId(long value) {
                return set(5, value);
            }

            public Builder setTargetId(long value) {
                return set(6, value);
            }

            /**
             * Field 7; the seqId that ExtendedSendRequest reads comes from this field, so leaving
             * it unset leaves that lookup with no value of its own.
             */
            public Builder setClientMsgId(long value) {
                return set(7, value);
            }

            public Builder setMsgId(long value) {
                return set(8, value);
            }

            /**
             * Content is a ByteString as well, where ChatMessage takes a String at its field 11.
             */
            public Builder setContent(ByteString value) {
                return set(9, value);
            }

            public Builder setMsgType(int value) {
                return set(10, value);
            }

            /**
             * chatId (11) and curStatus (12) reappear in ServiceStatus as fields 5 and 6.
             */
            public Builder setChatId(long value) {
                return set(11, value);
            }

            public Builder setCurStatus(int value) {
                return set(12, value);
            }

            /**
             * fromModule is the last field, 13, and an int.
             */
            public Builder setFromModule(int value) {
                return set(13, value);
            }
        }
    }

    /**
     * Chat or group message. ChatSendRequest reads clientMsgId (6) back as its seqId.
     */
    public static final class ChatMessage extends WireMessage {
        // 1 fromId, 2 fromName, 3 fromHead, 4 targetId, 5 opType, 6 clientMsgId, 7 msgId, 8 serverTime, 9 isTransmit, 10 msgType, 11 content

        public static Builder newBuilder() {
            // Each call wraps a new ChatMessage.
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<ChatMessage, Builder> {
            private Builder() {
                super(new ChatMessage());
            }

            public Builder setFromId(long value) {
                return set(1, value);
            }

            public Builder setFromName(String value) {
                return set(2, value);
            }

            public Builder setFromHead(int value) {
                return set(3, value);
            }

            public Builder setTargetId(long value) {
                return set(4, value);
            }

            /**
             * opType sits at field 5, between the target and the client message id, and is an int.
             */
            public Builder setOpType(int value) {
                return set(5, value);
            }

            /**
             * Field 6; this is the value ChatSendRequest later reads back as seqId, so it is set
             * before building.
             */
            public Builder setClientMsgId(long value) {
                return set(6, value);
            }

            public Builder setMsgId(long value) {
                return set(7, value);
            }

            /**
             * serverTime is an int, so like LoginRequest's timestamp a long value needs a cast and
             * keeps only its low 32 bits.
             */
            public Builder setServerTime(int value) {
                return set(8, value);
            }

            /**
             * isTransmit is an int rather than a boolean.
             */
            public Builder setIsTransmit(int value) {
                return set(9, value);
            }

            public Builder setMsgType(int value) {
                return set(10, value);
            }

            /**
             * Plain String content, the last field, 11.
             */
            public Builder setContent(String value) {
                return set(11, value);
            }
        }
    }

    /**
     * One long named key at field 1, the same layout as RoomSetting, RoomSettingClear and
     * DeviceBind.
     */
    public static final class OnlineState extends WireMessage {
        // 1 key

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<OnlineState, Builder> {
            private Builder() {
                super(new OnlineState());
            }

            public Builder setKey(long value) {
                return set(1, value);
            }
        }
    }

    /**
     * Same layout as OnlineState; only the class tells the two apart.
     */
    public static final class RoomSetting extends WireMessage {
        // 1 key

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<RoomSetting, Builder> {
            private Builder() {
                super(new RoomSetting());
            }

            public Builder setKey(long value) {
                return set(1, value);
            }
        }
    }

    /**
     * Separate type from RoomSetting despite the identical single key field.
     */
    public static final class RoomSettingClear extends WireMessage {
        // 1 key

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<RoomSettingClear, Builder> {
            private Builder() {
                super(new RoomSettingClear());
            }

            public Builder setKey(long value) {
                return set(1, value);
            }
        }
    }

    /**
     * Single long key at field 1, like the three messages before it.
     */
    public static final class DeviceBind extends WireMessage {
        // 1 key

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<DeviceBind, Builder> {
            private Builder() {
                super(new DeviceBind());
            }

            public Builder setKey(long value) {
                return set(1, value);
            }
        }
    }

    /**
     * Single long groupId at field 1.
     */
    public static final class GroupInfoQuery extends WireMessage {
        // 1 groupId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<GroupInfoQuery, Builder> {
            private Builder() {
                super(new GroupInfoQuery());
            }

            public Builder setGroupId(long value) {
                return set(1, value);
            }
        }
    }

    /**
     * userId and groupId at 1 and 2, then the masterState and inviteVerify pair that GroupUpdate
     * puts at 9 and 10.
     */
    public static final class DeviceSetting extends WireMessage {
        // 1 userId, 2 groupId, 3 masterState, 4 inviteVerify

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<DeviceSetting, Builder> {
            private Builder() {
                super(new DeviceSetting());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setGroupId(long value) {
                return set(2, value);
            }

            public Builder setMasterState(int value) {
                return set(3, value);
            }

            public Builder setInviteVerify(long value) {
                return set(4, value);
            }
        }
    }

    /**
     * Six fields: four ids, an int type at 5 and a long remarkId at 6.
     */
    public static final class FriendRemark extends WireMessage {
        // 1 userId, 2 operatorId, 3 friendId, 4 targetId, 5 type, 6 remarkId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<FriendRemark, Builder> {
            private Builder() {
                super(new FriendRemark());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setOperatorId(long value) {
                return set(2, value);
            }

            public Builder setFriendId(long value) {
                return set(3, value);
            }

            public Builder setTargetId(long value) {
                return set(4, value);
            }

            public Builder setType(int value) {
                return set(5, value);
            }

            public Builder setRemarkId(long value) {
                return set(6, value);
            }
        }
    }

    /**
     * Four fields ending in an int privacy at 3 and a long requestId at 4.
     */
    public static final class FriendPrivacy extends WireMessage {
        // 1 userId, 2 friendId, 3 privacy, 4 requestId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<FriendPrivacy, Builder> {
            private Builder() {
                super(new FriendPrivacy());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setFriendId(long value) {
                return set(2, value);
            }

            public Builder setPrivacy(int value) {
                return set(3, value);
            }

            public Builder setRequestId(long value) {
                return set(4, value);
            }
        }
    }

    /**
     * Like FriendPrivacy with targetId inserted at 3, which moves privacy to 4 and requestId to 5;
     * filling the wrong builder puts values under different numbers.
     */
    public static final class ContactPrivacy extends WireMessage {
        // 1 userId, 2 friendId, 3 targetId, 4 privacy, 5 requestId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<ContactPrivacy, Builder> {
            private Builder() {
                super(new ContactPrivacy());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setFriendId(long value) {
                return set(2, value);
            }

            public Builder setTargetId(long value) {
                return set(3, value);
            }

            public Builder setPrivacy(int value) {
                return set(4, value);
            }

            public Builder setRequestId(long value) {
                return set(5, value);
            }
        }
    }

    /**
     * Element type of BatchRead's repeated field 1; userId, targetId and msgId are long and state
     * an int.
     */
    public static final class ReadItem extends WireMessage {
        // 1 userId, 2 targetId, 3 msgId, 4 state

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<ReadItem, Builder> {
            private Builder() {
                super(new ReadItem());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setTargetId(long value) {
                return set(2, value);
            }

            public Builder setMsgId(long value) {
                return set(3, value);
            }

            public Builder setState(int value) {
                return set(4, value);
            }
        }
    }

    /**
     * Holds any number of ReadItem entries in its one repeated field.
     */
    public static final class BatchRead extends WireMessage {
        // 1 item (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<BatchRead, Builder> {
            private Builder() {
                super(new BatchRead());
            }

            /**
             * Takes the item's Builder and calls build on it here, so items are passed as builder
             * chains; two reads mean two addItem calls and two entries in field 1.
             */
            public Builder addItem(ReadItem.Builder value) {
                return add(1, value.build());
            }
        }
    }

    /**
     * Like ReadItem with fromId inserted at 3, which moves msgId to 4 and state to 5.
     */
    public static final class AckItem extends WireMessage {
        // 1 userId, 2 targetId, 3 fromId, 4 msgId, 5 state

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<AckItem, Builder> {
            private Builder() {
                super(new AckItem());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setTargetId(long value) {
                return set(2, value);
            }

            public Builder setFromId(long value) {
                return set(3, value);
            }

            public Builder setMsgId(long value) {
                return set(4, value);
            }

            public Builder setState(int value) {
                return set(5, value);
            }
        }
    }

    /**
     * Holds any number of AckItem entries in its one repeated field.
     */
    public static final class BatchAck extends WireMessage {
        // 1 item (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<BatchAck, Builder> {
            private Builder() {
                super(new BatchAck());
            }

            /**
             * Calls build on the given AckItem builder and appends the result to field 1, one
             * entry per call.
             */
            public Builder addItem(AckItem.Builder value) {
                return add(1, value.build());
            }
        }
    }

    /**
     * Three fields: userId and targetId as long, msgType as an int.
     */
    public static final class NoticeSetting extends WireMessage {
        // 1 userId, 2 targetId, 3 msgType

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<NoticeSetting, Builder> {
            private Builder() {
                super(new NoticeSetting());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setTargetId(long value) {
                return set(2, value);
            }

            public Builder setMsgType(int value) {
                return set(3, value);
            }
        }
    }

    /**
     * Seven fields; friendPublic (5) and friendHistory (6) are int values, and targetId comes last
     * at 7.
     */
    public static final class GroupSetting extends WireMessage {
        // 1 userId, 2 userHead, 3 userName, 4 friendId, 5 friendPublic, 6 friendHistory, 7 targetId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<GroupSetting, Builder> {
            private Builder() {
                super(new GroupSetting());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setUserHead(int value) {
                return set(2, value);
            }

            public Builder setUserName(String value) {
                return set(3, value);
            }

            public Builder setFriendId(long value) {
                return set(4, value);
            }

            public Builder setFriendPublic(int value) {
                return set(5, value);
            }

            public Builder setFriendHistory(int value) {
                return set(6, value);
            }

            public Builder setTargetId(long value) {
                return set(7, value);
            }
        }
    }

    /**
     * Layout shared by the four group-member messages: userId, groupId, an int count and repeated
     * memberId.
     */
    public static final class GroupMembersSet extends WireMessage {
        // 1 userId, 2 groupId, 3 count, 4 memberId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<GroupMembersSet, Builder> {
            private Builder() {
                super(new GroupMembersSet());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setGroupId(long value) {
                return set(2, value);
            }

            /**
             * count is set on its own; nothing in this builder derives it from the addMemberId
             * calls, so three ids go with setCount(3) only if the caller passes 3.
             */
            public Builder setCount(int value) {
                return set(3, value);
            }

            /**
             * Appends one id to field 4 per call.
             */
            public Builder addMemberId(long value) {
                return add(4, value);
            }
        }
    }

    /**
     * Same layout as GroupMembersSet; the class alone distinguishes adding members from setting
     * them.
     */
    public static final class GroupMembersAdd extends WireMessage {
        // 1 userId, 2 groupId, 3 count, 4 memberId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<GroupMembersAdd, Builder> {
            private Builder() {
                super(new GroupMembersAdd());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setGroupId(long value) {
                return set(2, value);
            }

            public Builder setCount(int value) {
                return set(3, value);
            }

            public Builder addMemberId(long value) {
                return add(4, value);
            }
        }
    }

    /**
     * Same four-field layout again; count and the memberId entries are filled independently.
     */
    public static final class GroupMembersRemove extends WireMessage {
        // 1 userId, 2 groupId, 3 count, 4 memberId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<GroupMembersRemove, Builder> {
            private Builder() {
                super(new GroupMembersRemove());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setGroupId(long value) {
                return set(2, value);
            }

            public Builder setCount(int value) {
                return set(3, value);
            }

            public Builder addMemberId(long value) {
                return add(4, value);
            }
        }
    }

    /**
     * Same layout as the three member messages, here for the admin list.
     */
    public static final class GroupAdminsSet extends WireMessage {
        // 1 userId, 2 groupId, 3 count, 4 memberId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<GroupAdminsSet, Builder> {
            private Builder() {
                super(new GroupAdminsSet());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setGroupId(long value) {
                return set(2, value);
            }

            public Builder setCount(int value) {
                return set(3, value);
            }

            public Builder addMemberId(long value) {
                return add(4, value);
            }
        }
    }

    /**
     * userId at 1, an int sort at 2 and repeated groupId at 3.
     */
    public static final class TagsSet extends WireMessage {
        // 1 userId, 2 sort, 3 groupId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<TagsSet, Builder> {
            private Builder() {
                super(new TagsSet());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setSort(int value) {
                return set(2, value);
            }

            public Builder addGroupId(long value) {
                return add(3, value);
            }
        }
    }

    /**
     * Like TagsSet with fileName inserted at 2, which moves sort to 3 and the repeated groupId to
     * 4.
     */
    public static final class TagsRemove extends WireMessage {
        // 1 userId, 2 fileName, 3 sort, 4 groupId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<TagsRemove, Builder> {
            private Builder() {
                super(new TagsRemove());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setFileName(String value) {
                return set(2, value);
            }

            public Builder setSort(int value) {
                return set(3, value);
            }

            public Builder addGroupId(long value) {
                return add(4, value);
            }
        }
    }

    /**
     * Single long userId at field 1.
     */
    public static final class FriendsSync extends WireMessage {
        // 1 userId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<FriendsSync, Builder> {
            private Builder() {
                super(new FriendsSync());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }
        }
    }

    /**
     * userId at 1 and repeated friendId at 2; one addFriendId call per friend.
     */
    public static final class FriendsDelete extends WireMessage {
        // 1 userId, 2 friendId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<FriendsDelete, Builder> {
            private Builder() {
                super(new FriendsDelete());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder addFriendId(long value) {
                return add(2, value);
            }
        }
    }

    /**
     * Same shape as FriendsDelete, a separate type.
     */
    public static final class FriendsBlock extends WireMessage {
        // 1 userId, 2 friendId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<FriendsBlock, Builder> {
            private Builder() {
                super(new FriendsBlock());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder addFriendId(long value) {
                return add(2, value);
            }
        }
    }

    /**
     * Reuses ServiceMessage's values in another order: senderId first, fromId second, and fromName
     * as a ByteString at 4.
     */
    public static final class ServiceStatus extends WireMessage {
        // 1 senderId, 2 fromId, 3 fromHead, 4 fromName, 5 chatId, 6 curStatus, 7 targetId, 8 subTargetId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<ServiceStatus, Builder> {
            private Builder() {
                super(new ServiceStatus());
            }

            public Builder setSenderId(long value) {
                return set(1, value);
            }

            public Builder setFromId(long value) {
                return set(2, value);
            }

            public Builder setFromHead(int value) {
                return set(3, value);
            }

            public Builder setFromName(ByteString value) {
                return set(4, value);
            }

            public Builder setChatId(long value) {
                return set(5, value);
            }

            public Builder setCurStatus(int value) {
                return set(6, value);
            }

            public Builder setTargetId(long value) {
                return set(7, value);
            }

            public Builder setSubTargetId(long value) {
                return set(8, value);
            }
        }
    }

    /**
     * userId at 1 and repeated contactId at 2.
     */
    public static final class ContactSync extends WireMessage {
        // 1 userId, 2 contactId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<ContactSync, Builder> {
            private Builder() {
                super(new ContactSync());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder addContactId(long value) {
                return add(2, value);
            }
        }
    }

    /**
     * Same shape as ContactSync, a separate type.
     */
    public static final class ContactsFetch extends WireMessage {
        // 1 userId, 2 contactId (repeated)

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<ContactsFetch, Builder> {
            private Builder() {
                super(new ContactsFetch());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder addContactId(long value) {
                return add(2, value);
            }
        }
    }

    /**
     * Two long fields, userId at 1 and roomId at 2.
     */
    public static final class RoomQuery extends WireMessage {
        // 1 userId, 2 roomId

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<RoomQuery, Builder> {
            private Builder() {
                super(new RoomQuery());
            }

            public Builder setUserId(long value) {
                return set(1, value);
            }

            public Builder setRoomId(long value) {
                return set(2, value);
            }
        }
    }
}
