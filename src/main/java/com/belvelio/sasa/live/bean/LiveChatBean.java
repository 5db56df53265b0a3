/*
 * Models one live-room chat entry and builds it from a raw string plus a type code. The
 * two-argument constructor dispatches on the code. Code 100 parses the string as JSON into a
 * SeatInteractionMessage and copies its fields. The send, system and reward codes fill the sender
 * from the signed-in user's profile, chosen by LiveConfig.enableBeauty and PostPrefs business
 * status, while the other codes store the string as the message, the message id or a name. Getters
 * and setters then expose the fields, several under names that differ from the field they touch.
 */
package com.belvelio.sasa.live.bean;

import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.live.views.LiveConfig;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * SYSTEM and LIVE_MESSAGE_REPLY_MESSAGE share the value 1: a chatType of 1 passed to the
 * constructor always takes the SYSTEM branch, and the reply constant is only compared against a
 * received message's own messageType.
 */
public class LiveChatBean implements Serializable {
    // 系统
    public static final int SYSTEM = 1;
    // 发送图文
    public static final int SEND_CONTENT = 0;
    // 发送表情
    public static final int SEND_EXPRESSION = 2;
    // 发送进入直播间
    public static final int ENTER_ROOM = 3;
    // 删除消息
    public static final int LIVE_MESSAGE_DELETE = 4;
    // 拉黑消息
    public static final int LIVE_MESSAGE_BLOCK = 5;
    // 取消拉黑
    public static final int LIVE_MESSAGE_UNBLOCK = 6;
    // 禁言
    public static final int LIVE_MESSAGE_NO_TALKING = 7;
    // 取消禁言
    public static final int LIVE_MESSAGE_CANCEL_TALKING = 8;
    // 打赏
    public static final int LIVE_MESSAGE_REWARD_TYPE = 9;
    // 对主播做出反应
    public static final int LIVE_MESSAGE_REPLY_MESSAGE = 1;
    // 收到服务器消息
    public static final int RECEIVE_CONTENT = 100;
    /**
     * Sender fields; getUserId, getUserPic and getUserNiceName read these rather than the userId,
     * image or nickName fields.
     */
    public String fromUserId;
    public String fromUserName;
    public String fromUserPic;
    public int fromUserType;

    /**
     * Recipient fields, set from a received message only when its messageType is 1; all other
     * paths leave them null or 0.
     */
    public String toUserId;
    public String toUserName;
    public int toUserType;

    public String message;
    public int messageType;
    /**
     * Read and written by getId and setId, separate from msgId, which the constructor never sets.
     */
    private String messageId;
    /**
     * Scratch values used by the constructor's sender-identity selection; they are package-private
     * and have no accessors.
     */
    String nickName;
    String image;
    private int publicType;
    /**
     * Set by the send and reward branches but not by the system branch, which uses a local
     * variable of the same name.
     */
    String userId;

    /**
     * Defaults to false and is only changed through setShowContent.
     */
    public boolean isShowContent;
    /**
     * 是否是黑名单
     */
    private boolean isHomeBlack;
    /**
     * 消息Id
     */
    private String msgId;

    /**
     * A string, unlike the int fromUserType; only the received-message path fills it.
     */
    private String userType;
    /**
     * Unmatched codes, such as 42, set nothing, so messageType stays 0 and getType() reports it
     * like SEND_CONTENT. Codes 7 and 8 only record the type.
     */
    public LiveChatBean(String s, int chatType) {
        if (chatType == RECEIVE_CONTENT) {
           //收到服务器信息
            SeatInteractionMessage seatInteractionMessage = new GsonBuilder().create().fromJson(s, SeatInteractionMessage.class);
            // s was parsed with a fresh Gson; null or empty input makes fromJson return null, so
            // this dereference throws, and malformed JSON throws JsonSyntaxException.
            if (seatInteractionMessage.messageType == LIVE_MESSAGE_REPLY_MESSAGE) {
                // Reply messages (type 1) copy the recipient fields too; the other branch copies
                // the same sender, text, id, user type and reward fields but leaves the recipient
                // unset.
                this.fromUserId = seatInteractionMessage.fromUserId;
                this.fromUserPic = seatInteractionMessage.fromUserPic;
                this.fromUserName = seatInteractionMessage.fromUserName;
                this.fromUserType = seatInteractionMessage.fromUserType;

                this.messageType = seatInteractionMessage.messageType;
                this.message = seatInteractionMessage.message;
                this.messageId = seatInteractionMessage.messageId;
                this.rewardNum = seatInteractionMessage.rewardNum;
                this.rewardType = seatInteractionMessage.rewardType;
                this.toUserId = seatInteractionMessage.toUserId;
                this.toUserName = seatInteractionMessage.toUserName;
                this.toUserType = seatInteractionMessage.toUserType;
                this.userType = seatInteractionMessage.userType;
            } else {
                this.fromUserId = seatInteractionMessage.fromUserId;
                this.fromUserName = seatInteractionMessage.fromUserName;
                this.fromUserPic = seatInteractionMessage.fromUserPic;
                this.fromUserType = seatInteractionMessage.fromUserType;
                this.message = seatInteractionMessage.message;
                this.messageType = seatInteractionMessage.messageType;
                this.messageId = seatInteractionMessage.messageId;
                this.userType = seatInteractionMessage.userType;
                this.rewardNum = seatInteractionMessage.rewardNum;
                this.rewardType = seatInteractionMessage.rewardType;
            }

        } else if (chatType == SEND_CONTENT || chatType == ENTER_ROOM) {
            //发送图文
            if (LiveConfig.enableBeauty && PostPrefs.getInstance().isBusinessUser()) {
                // Sender identity has three tiers. With enableBeauty and a business account it
                // uses the public account's nick, head and type; with enableBeauty alone, the
                // user's nickname, image and PostPrefs user type; otherwise the watch nickname and
                // image with type 0. The system and reward branches repeat the same choice.
                nickName = PostPrefs.getInstance().getPublicAccountInfo().getNick();
                image = PostPrefs.getInstance().getPublicAccountInfo().getHead();
                this.fromUserType = PostPrefs.getInstance().getPublicAccountInfo().getType();
            } else if (LiveConfig.enableBeauty) {
                nickName = UserCookies.getUserInfo().getNickname();
                image = UserCookies.getUserInfo().getImage();
                this.fromUserType = PostPrefs.getInstance().getUserType();
            } else {
                nickName = UserCookies.getUserInfo().getWatchNickName();
                image = UserCookies.getUserInfo().getWatchImage();
                this.fromUserType = 0;
            }
            // The signed-in user id becomes fromUserId whichever tier supplied the name and
            // picture.
            this.userId = UserCookies.getUserInfo().getUserId();

            this.fromUserId = this.userId;
            this.fromUserName = nickName;
            this.fromUserPic = image;
            this.message = s;
            this.messageType = chatType;
            // Each send gets an id from MediaUtil.generateMessageId; received messages keep the id
            // from the JSON instead.
            this.messageId  = MediaUtil.generateMessageId();
        } else if (chatType == SEND_EXPRESSION) {
            //发送表情
            this.message = s;
            // Only the text and type are set; the sender fields stay null.
            this.messageType = chatType;
        }
        else if (chatType == LIVE_MESSAGE_DELETE) {
            //删除消息
            this.messageId = s;
            // For deletion the string is the target message id, readable through getId.
            this.messageType = chatType;
        } else if (chatType == LIVE_MESSAGE_BLOCK || chatType == LIVE_MESSAGE_UNBLOCK) {
            //拉黑 取消拉黑  用于消息处理
            this.fromUserName = s;
            // For block and unblock the string goes into fromUserName, so getUserNiceName returns
            // it.
            this.messageType = chatType;
        }
        else if (chatType == LIVE_MESSAGE_NO_TALKING || chatType == LIVE_MESSAGE_CANCEL_TALKING) {
            //禁言 // 禁言取消
            this.messageType = chatType;
        }

        else if (chatType == SYSTEM) {
            //系统消息
            if (LiveConfig.enableBeauty && PostPrefs.getInstance().isBusinessUser()) {
                // The tier's type is stored in publicType first and copied to fromUserType below.
                nickName = PostPrefs.getInstance().getPublicAccountInfo().getNick();
                image = PostPrefs.getInstance().getPublicAccountInfo().getHead();
                this.publicType = PostPrefs.getInstance().getPublicAccountInfo().getType();
            } else if (LiveConfig.enableBeauty) {
                nickName = UserCookies.getUserInfo().getNickname();
                image = UserCookies.getUserInfo().getImage();
                this.publicType = PostPrefs.getInstance().getUserType();
            } else {
                nickName = UserCookies.getUserInfo().getWatchNickName();
                image = UserCookies.getUserInfo().getWatchImage();
                this.publicType = 0;
            }
            // This local shadows the userId field, which therefore stays null for system messages.
            String userId = UserCookies.getUserInfo().getUserId();
            this.fromUserId = userId;
            this.fromUserType = publicType;
            this.fromUserPic = image;
            this.fromUserName = nickName;
            this.messageType = chatType;
            this.message = s;
            this.messageId  = MediaUtil.generateMessageId();
        }
        else if (chatType == LIVE_MESSAGE_REWARD_TYPE) {
            //打赏消息
            if (LiveConfig.enableBeauty && PostPrefs.getInstance().isBusinessUser()) {
                // Reward entries get the same sender tiers but no message text or id.
                nickName = PostPrefs.getInstance().getPublicAccountInfo().getNick();
                image = PostPrefs.getInstance().getPublicAccountInfo().getHead();
                this.fromUserType = PostPrefs.getInstance().getPublicAccountInfo().getType();
            } else if (LiveConfig.enableBeauty) {
                nickName = UserCookies.getUserInfo().getNickname();
                image = UserCookies.getUserInfo().getImage();
                this.fromUserType = PostPrefs.getInstance().getUserType();
            } else {
                nickName = UserCookies.getUserInfo().getWatchNickName();
                image = UserCookies.getUserInfo().getWatchImage();
                this.fromUserType = 0;
            }
             this.userId = UserCookies.getUserInfo().getUserId();
            this.fromUserId = this.userId;
            this.fromUserName = nickName;
            this.fromUserPic = image;
            this.messageType = chatType;

            // Fixed values: every locally built reward starts with rewardType "0" and rewardNum
            // 100, while received ones take both from the JSON.
            rewardType="0";
            rewardNum=100;
        }
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Named for an id but returns messageId, not msgId.
     */
    public String getId() {
        return this.messageId;
    }

    public void setId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Writes fromUserId, not the userId field; getUserId reads the same field.
     */
    public void setUserId(String userId) {
        this.fromUserId = userId;
    }

    public void setUserPic(String userPic) {
        this.fromUserPic = userPic;
    }

    public String getUserPic() {
        return this.fromUserPic;
    }

    public String getUserId() {
        return this.fromUserId;
    }

    public String getUserNiceName() {
        return this.fromUserName;
    }

    public String getContent() {
        return this.message;
    }

    public void setContent(String message) {
        this.message = message;
    }

    public int getType() {
        return messageType;
    }

    public void setType(int messageType) {
        this.messageType = messageType;
    }

    public boolean getShowContent() {
        return isShowContent;
    }

    public void setShowContent(boolean showContent) {
        isShowContent = showContent;
    }

    public boolean getHomeBlack() {
        return isHomeBlack;
    }

    public void setHomeBlack(boolean homeBlack) {
        isHomeBlack = homeBlack;
    }

    public int getFromUserType() {
        return fromUserType;
    }

    public void setFromUserType(int fromUserType) {
        this.fromUserType = fromUserType;
    }

    /**
     * Leaves every field at its default: null strings, 0 types and false flags.
     */
    public LiveChatBean() {


    }

    /**
     * The getToFromUser* accessors read and write the recipient (to*) fields despite their names.
     */
    public String getToFromUserId() {
        return this.toUserId;
    }

    public void setToFromUserId(String userId) {
        this.toUserId = userId;
    }

    public int getToFromUserType() {
        return toUserType;
    }

    public void setToFromUserType(int fromUserType) {
        this.toUserType = fromUserType;
    }

    public String getToFromUserName() {
        return this.toUserName;
    }

    public void setToFromUserName(String userName) {
        this.toUserName = userName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Never filled by the constructors; setAtPartList stores the given list reference as is.
     */
    List<LiveCommentSaveBean.HintListDTO> atPartList;

    public List<LiveCommentSaveBean.HintListDTO> getAtPartList() {
        return atPartList;
    }

    public void setAtPartList(List<LiveCommentSaveBean.HintListDTO> atPartList) {
        this.atPartList = atPartList;
    }
    /**
     * 打赏类型
     */
    private String rewardType;
    /**
     * 打赏电
     */
    private int rewardNum;

    /**
     * "0" from the local reward path or the value from received JSON; null otherwise.
     */
    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * 100 for locally built rewards, the JSON value for received messages, and 0 otherwise.
     */
    public int getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }
}
