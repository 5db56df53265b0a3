/*
 * Backs a chat screen for one private or group conversation. It turns user actions into outgoing
 * messages, socket packets and HTTP requests, and publishes the results through its LiveData
 * fields and LiveBus events, which the screen observes. Outgoing messages pass through
 * createMessage, which marks messageSent and builds the message for the current chat. They then
 * pass through attachReply, which may fold in the reply held by the activity's input view, before
 * reaching MessageSender. Many methods read chat and activity without null checks, so setChat and
 * setActivity come first; several requests share the base loading, error, size and position
 * LiveData and are told apart by the codes they post.
 */
package com.belvelio.sasa.chat.business.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.WorkListRecord;
import com.belvelio.sasa.chat.bean.WorkOrderBean;
import com.belvelio.sasa.chat.dialog.redpack.SendRedPackStatusDialog;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.CustomerServiceConfig;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.LastSeenConfigBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.giftcard.ReceiveRedEnvelopeBean;
import com.belvelio.sasa.common.bean.giftcard.redEnvelopeBean;
import com.belvelio.sasa.common.chat.CustomerServiceStatusManager;
import com.belvelio.sasa.common.chat.MessageTypes;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.db.dao.StatisticsChatDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.core.DownLoadEngine;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.pay.PayHttpClient;
import com.belvelio.sasa.common.http.pay.PayRequest;
import com.belvelio.sasa.common.http.pay.PayResp;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.MessageSender;
import com.belvelio.sasa.common.nio.MyMessageJsonCodec;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.nio.proto.model.CAverageUser;
import com.belvelio.sasa.common.nio.proto.model.LikeRecord2;
import com.belvelio.sasa.common.nio.proto.model.LinkStatusResponse;
import com.belvelio.sasa.common.nio.proto.model.RecordListRequest;
import com.belvelio.sasa.common.nio.proto.model.RecordListResponse;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.FileShare;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.TimeUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class ChatViewModel extends AbsViewModel<ChatMessageViewModel> {

    /**
     * Screen this model calls back into: attachReply reads and clears its input view's pending
     * reply, and removeFriend and the share action use it as a Context.
     */
    private ChatActivity activity;
    /**
     * Current conversation; isPrivate picks between the private and group packet builders, and
     * getTargetId addresses every packet and DAO query that needs the peer.
     */
    private IChat chat;

    /**
     * Created lazily by the first loadMessages call and reused afterwards.
     */
    private MutableLiveData<Resource<List<MyMessage>>> messagesLiveData;
    private final MutableLiveData<Friend> friendLiveData = new MutableLiveData<>();
    private final MutableLiveData<GroupBean> groupLiveData = new MutableLiveData<>();

    /**
     * Set to true the first time createMessage runs and never reset in this class; exposed through
     * isMessageSent.
     */
    private boolean messageSent;

    public ChatViewModel(@NonNull Application application) {
        super(application);
    }

    public void setActivity(ChatActivity activity) {
        this.activity = activity;
    }

    public void setChat(IChat chat) {
        this.chat = chat;
    }

    public MutableLiveData<WorkOrderBean> getWorkOrderLiveData() {
        return workOrderLiveData;
    }

    public MutableLiveData<Boolean> getHasMoreLiveData() {
        return hasMoreLiveData;
    }

    public MutableLiveData<MyMessage> getMessageInfoLiveData() {
        return messageInfoLiveData;
    }

    public MutableLiveData<Friend> getFriendLiveData() {
        return friendLiveData;
    }

    public MutableLiveData<GroupBean> getGroupLiveData() {
        return groupLiveData;
    }

    /**
     * Only the first call's lastMsgId reaches the model; later calls return the same LiveData
     * whatever id they pass.
     */
    public MutableLiveData<Resource<List<MyMessage>>> loadMessages(String lastMsgId) {
        if (messagesLiveData == null) {
            messagesLiveData = getModel().getMessages(lastMsgId);
        }
        return messagesLiveData;
    }

    /**
     * 查询本地消息
     */
    public void queryLocalMessages(String targetId, String lastSeq) {
        // Results are not returned; the DAO fills localMessagesLiveData, which the screen reads
        // through getLocalMessagesLiveData.
        MessageDao.getInstance().loadHistoryMessages(localMessagesLiveData, targetId, lastSeq);
    }

    /**
     * 查询会话消息
     */
    public void querySessionMessages(String targetId, String lastSeq, boolean moveFirst) {
        // The DAO posts into sessionMessagesLiveData; moveFirst is passed through unchanged.
        MessageDao.getInstance().loadMessagesAfter(sessionMessagesLiveData, targetId, lastSeq, moveFirst);
    }

    public MutableLiveData<MyMessage> getForwardMessageLiveData() {
        return forwardMessageLiveData;
    }

    private final MutableLiveData<MyMessage> forwardMessageLiveData = new MutableLiveData<>();

    public MutableLiveData<List<MyMessage>> getHistoryLiveData() {
        return historyLiveData;

    }

    private final MutableLiveData<List<MyMessage>> historyLiveData = new MutableLiveData<>();

    public MutableLiveData<List<MyMessage>> getLocalMessagesLiveData() {
        return localMessagesLiveData;
    }

    private final MutableLiveData<List<MyMessage>> localMessagesLiveData = new MutableLiveData<>();

    public MutableLiveData<List<MyMessage>> getSessionMessagesLiveData() {
        return sessionMessagesLiveData;
    }

    private final MutableLiveData<List<MyMessage>> sessionMessagesLiveData = new MutableLiveData<>();

    public MutableLiveData<MyMessage> getReplyLiveData() {
        return replyLiveData;

    }

    /**
     * Fed by the reply entry in handleMenuAction.
     */
    private final MutableLiveData<MyMessage> replyLiveData = new MutableLiveData<>();

    /**
     * Fed by the private-reply entry in handleMenuAction.
     */
    private final MutableLiveData<MyMessage> replyPrivateLiveData = new MutableLiveData<>();
    public MutableLiveData<MyMessage> getReplyPrivateLiveData() {
        return replyPrivateLiveData;
    }

    public MutableLiveData<redEnvelopeBean> getRedEnvelopeLiveData() {
        return redEnvelopeLiveData;
    }


    /**
     * Receives the bean from handleRedEnvelopeInfo on success.
     */
    private final MutableLiveData<redEnvelopeBean> redEnvelopeLiveData = new MutableLiveData<>();

    private final MutableLiveData<ReceiveRedEnvelopeBean> receiveRedEnvelopeLiveData = new MutableLiveData<>();

    /**
     * Path for types 1, 8, 9, 14, 21 and 30. It sends after attachReply, then records a statistics
     * entry whose target id, op type, image and name come from the message itself; sendNow writes
     * no such entry.
     */
    private void sendAndStore(MyMessage message) {
        MessageSender.send(attachReply(message));
        StatisticsChatDao.getInstance().saveStatistics(null, message.getTargetId(), message.getOpType(), message.getTargetImage(), message.getTargetName());
    }

    public MutableLiveData<List<LikeRecord2>> getRecordsLiveData() {
        return recordsLiveData;
    }
    /**
     * Holds the list accumulated across loadRecords pages.
     */
    private MutableLiveData<List<LikeRecord2>> recordsLiveData = new MutableLiveData<>();


    /**
     * Path for types 2 to 6, which goes through MessageSender.sendWithUpload after attachReply.
     */
    private void sendNow(MyMessage message) {
        MessageSender.sendWithUpload(attachReply(message));
    }

    /**
     * Returns the message wrapped with the input view's pending reply, but only for types 1, 2, 3,
     * 4, 5, 6, 8, 9, 16 and 30. A type 14 message, for example, comes back unchanged and the
     * pending reply stays in place. Any exception, such as a missing activity, falls back to the
     * unchanged message.
     */
    public MyMessage attachReply(MyMessage message) {
        try {
            MyMessage replyMessage = activity.chatView.getChatInputView().getReplyMessage();
            if (replyMessage != null && (message.getMsgType() == 2
                    || message.getMsgType() == 3
                    || message.getMsgType() == 4
                    || message.getMsgType() == 5
                    || message.getMsgType() == 6
                    || message.getMsgType() == 8
                    || message.getMsgType() == 9
                    || message.getMsgType() == 16
                    || message.getMsgType() == 30
                    || message.getMsgType() == 1)
            ) {
                // The pending reply is cleared before applyReply, so it is attached to this one
                // message only.
                activity.chatView.getChatInputView().setReplyMessage(null);
                return ChatMessageFactory.applyReply(message, replyMessage);
            } else {
                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return message;
        }
    }

    /**
     * The local copy is deleted only when MessageSender.sendAuto returns true. The id is captured
     * before that call, so the delete uses the id the message had on entry.
     */
    public void deleteMessageIfAllowed(MyMessage message) {
        final String clientMsgId = message.getMsgId();
        if (MessageSender.sendAuto(message)) {
            deleteMessage(clientMsgId);
        }
    }

    public boolean isMessageSent() {
        return messageSent;
    }

    public MyMessage createMessage(int msgType, MyMessageJson json) {
        messageSent = true;
        return ChatMessageFactory.createOutgoing(chat, msgType, json);
    }

    /**
     * 发送已读回执。
     */
    public void sendReadReceipt(final MyMessage msg) {
        // Private chats send only when the loaded friend has reading status 1; group chats send
        // once group info is loaded and also name the original sender. Both use action code 3 and
        // pass no response observer.
        if (chat.isPrivate()) {
            if (getFriendLiveData() != null && getFriendLiveData().getValue() != null) {
                if (getFriendLiveData().getValue().getReadingStatus() == 1) {
                    Log.i("LiveEventBus", "消息已读了。。。。：" + msg.getMsgId() + "----:" + msg.getMsg());
                    SendPacket packet = PacketFactory.friendPrivacyPacket(chat.getTargetId(), 3, msg.getMsgId(), chat.isPrivate());
                    getModel().sendPacket(packet, null);
                }
            }
        } else {
            if (getGroupLiveData() != null && getGroupLiveData().getValue() != null) {
                SendPacket packet = PacketFactory.contactPrivacyPacket(chat.getTargetId(), msg.getFromUserId(), 3, msg.getMsgId(), chat.isPrivate());
                getModel().sendPacket(packet, null);
            }
        }
    }

    /**
     * 撤回已发送的消息。
     */
    public void recallMessage(final MyMessage msg) {
        // Private and group chats use different packet builders, both with action code 4. On
        // success the message is re-saved after ChatMessageFactory.makeSearchHeader, and the list
        // item is refreshed over LiveBus only if the save succeeds; a refusal shows the server's
        // message as a toast.
        SendPacket packet;
        if (chat.isPrivate()) {
            packet = PacketFactory.friendPrivacyPacket(chat.getTargetId(), 4, msg.getMsgId(), chat.isPrivate());
        } else {
            packet = PacketFactory.deviceSettingPacket(chat.getTargetId(), 4, msg.getMsgId(), chat.isPrivate());
        }
        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                if (resp.isOk()) {
                    ChatMessageFactory.makeSearchHeader(msg);
                    MessageDao.getInstance().saveOrUpdateMessageAsync(msg, new SaveCallback() {
                        @Override
                        public void onFinish(boolean isSuccess) {
                            if (isSuccess) {
                                LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM, msg);
                            }
                        }
                    });
                } else {
                    ToastUtil.showCustomToastText(resp.getMsg());
                }
            }
        });
    }

    /**
     * These three wrappers fix the code 1, 2 or 3 that they pass to sendPresenceState.
     */
    public void sendPresenceStateTwo() {
        sendPresenceState(2);
    }

    public void sendPresenceStateThree() {
        sendPresenceState(3);
    }

    public void sendPresenceStateOne() {
        sendPresenceState(1);
    }

    /**
     * Group chats are ignored; private chats get a PacketFactory.noticePacket carrying the code,
     * with no response handling.
     */
    private void sendPresenceState(int pres) {
        if (!chat.isPrivate()) {
            return;
        }
        SendPacket packet = PacketFactory.noticePacket(chat.getTargetId(), pres);
        getModel().sendPacket(packet, null);
    }

    /**
     * 下载消息资源文件。
     */
    public void downloadMessageFile(MyMessage msg) {
        // Type 200 messages are never handed to the download engine; every other type is passed
        // with a false flag.
        if (msg.getMsgType() == 200) {
            return;
        }
        DownLoadEngine.getInstance().doExecutor(msg, false);
    }

    /**
     * Maps the chosen label back to an action by comparing it with the same string resources that
     * buildMenuOptions adds, so the two methods must use identical labels. Forward does nothing
     * here, unmatched labels are ignored, and menuIndex must be a valid index into menuOptions.
     */
    public void handleMenuAction(MyMessage message, List<String> menuOptions, int menuIndex) {
        String option = menuOptions.get(menuIndex);
        if (StringUtils2.getString(R.string.common_ctrl_copy).equals(option)) {
            copyMessageText(message);
        } else if (StringUtils2.getString(R.string.common_ctrl_forward).equals(option)) {
            // 转发不在此处处理
        } else if (StringUtils2.getString(R.string.common_ctrl_recall).equals(option)) {
            recallMessage(message);
        } else if (StringUtils2.getString(R.string.common_ctrl_del).equals(option)) {
            deleteMessage(message.getMsgId());
        }
        //回复
        else if (StringUtils2.getString(R.string.common_ctrl_reply).equals(option)) {
            getReplyLiveData().postValue(message);

        } else if (StringUtils2.getString(R.string.common_ctrl_reply_private).equals(option)) {//回复私信

            getReplyPrivateLiveData().postValue(message);
        }
        // 分享
        else if (StringUtils2.getString(R.string.common_ctrl_share).equals(option)) {
            FileShare.shareMessage(activity, message);
        }
        // 消息详情
        else if (StringUtils2.getString(R.string.chat_txt_message_info).equals(option)) {
            getMessageInfoLiveData().postValue(message);
        }
    }

    /**
     * The order of checks fixes the menu order: copy, forward, recall, reply, private reply,
     * share, delete, info. Delete is added in every case.
     */
    public List<String> buildMenuOptions(MyMessage message) {
        List<String> menuOptions = new ArrayList<>();
        // copy
        if (message.getMsgType() == 1) {
            menuOptions.add(StringUtils2.getString(R.string.common_ctrl_copy));
        }
        // forward
        if (MessageTypes.isForwardable(message.getMsgType())) {
            menuOptions.add(StringUtils2.getString(R.string.common_ctrl_forward));
        }
        // recall
        boolean showRecall = false;
        // Recall needs an own message in state 101 that is not type 7 and is still inside
        // AppConfig.RECALL_TIME_LIMIT of its server time. With a limit of 120, a message sent 90
        // time units ago shows Recall and one sent 150 ago does not. A server time that does not
        // parse leaves Recall hidden.
        if (message.isSend() && message.getMsgState() == 101
                && message.getMsgType() != 7) {
            try {
                long sendDiff = TimeUtil.getCurrentTime() - Long.valueOf(message.getServerTime());
                if (sendDiff < AppConfig.RECALL_TIME_LIMIT)
                    showRecall = true;
            } catch (Exception ignore) {

            }

        }

        if (showRecall) {
            // Type 160 loses Recall even inside the time limit.
            if (message.getMsgType() == 160)
                showRecall = false;
        }

        if (showRecall) {
            menuOptions.add(StringUtils2.getString(R.string.common_ctrl_recall));
        }

        // reply
        if (!(message.isSend() && message.isSend() && message.getMsgState() == 0) && message.getMsgType() != 160) {
            // Reply is withheld from own messages in state 0 and from type 160.
            menuOptions.add(StringUtils2.getString(R.string.common_ctrl_reply));
        }

        //消息来自群，加一个回复私信
        if (message.getOpType() == 2 && !message.isSend()) {
            // Only messages received from others in a group (op type 2) get the private-reply
            // entry.
            menuOptions.add(StringUtils2.getString(R.string.common_ctrl_reply_private));
        }
        //分享
        if ((message.getMsgType() == 5 || message.getMsgType() == 2 || message.getMsgType() == 4) && (!TextUtils.isEmpty(message.getMyMessageJson().getLocal_url()))) {
            // Share needs type 5, 2 or 4 and a non-empty local_url in the message JSON.
            menuOptions.add(StringUtils2.getString(R.string.common_ctrl_share));
        }
        //delete
        menuOptions.add(StringUtils2.getString(R.string.common_ctrl_del));
        //消息详情
        if (message.isSend()) {
            // Message info is offered only for messages this user sent.
            menuOptions.add(StringUtils2.getString(R.string.chat_txt_message_info));
        }
        return menuOptions;
    }

    /**
     * 删除消息
     */
    public void deleteMessage(String lastMsgId) {
        // The argument is the id of the message to remove. The LiveBus event carrying that id
        // fires only when at least one row was deleted.
        MessageDao.getInstance().deleteMessage(lastMsgId, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                if (rowsAffected >= 1) {
                    LiveBus.getInstance().post(LiveBusKey.CHAT_DEL_MESSAGE_SUCCESS_UPDATE_ITEM, lastMsgId);
                }
            }
        });
    }

    /**
     * 复制消息内容。
     */
    public void copyMessageText(MyMessage message) {
        StringUtils2.copyToClipboard(message.getMyMessageJson().getText());
        ToastUtil.showCustomToastRes(R.string.common_tip_copy_success);
    }

    // --------------------------------sendXxxMessage----------------------------------

    /**
     * type 1, 发送文本消息。
     */
    public void sendTextMessage(String content) {
        // Empty or whitespace-only input is dropped before any message is created.
        if (StringUtils2.isEmpty(content) || content.trim().length() == 0) {
            return;
        }
        if (BaseApplication.isDebug() && content.startsWith("ttt")) {
            // replace strips every occurrence of ttt, not just the prefix; for example, input
            // ttt5tt200 becomes 5tt200, which startAutoSend reads as five messages 200 ms apart.
            content = content.replace("ttt", "");
            startAutoSend(content);
            return;
        }
        sendAndStore(createMessage(1, new MyMessageJson(content)));
    }

    /**
     * type 14, 发送@消息。
     */
    public void sendAtMessage(String content, List<MyMessageJson.AtPart> atList) {
        MyMessageJson json = new MyMessageJson(content);
        json.setAtPartList(atList);
        // Type 14 carries the @ parts and is not in attachReply's type list, so a pending reply is
        // never attached to it.
        sendAndStore(createMessage(14, json));
    }

    /**
     * type 9, 发送消息。
     */
    public void sendMessageType9(MyMessageJson messageJson) {
        sendAndStore(createMessage(9, messageJson));
    }

    /**
     * type 8, 发送消息。
     */
    public void sendMessageType8(MyMessageJson messageJson) {
        sendAndStore(createMessage(8, messageJson));
    }

    /**
     * type 30, 发送消息。
     */
    public void sendMessageType30(MyMessageJson messageJson) {
        sendAndStore(attachReply(createMessage(30, messageJson)));
    }


    /**
     * type 2, 发送图片消息。
     */
    public void sendMessageType2(MyMessageJson messageJson) {
        // Types 2 to 6 take the sendNow path instead of sendAndStore.
        sendNow(createMessage(2, messageJson));
    }

    /**
     * type 3, 发送音频消息。
     */
    public void sendMessageType3(MyMessageJson messageJson) {
        sendNow(createMessage(3, messageJson));
    }

    /**
     * type 4, 发送消息。
     */
    public void sendMessageType4(MyMessageJson messageJson) {
        sendNow(createMessage(4, messageJson));
    }

    /**
     * type 5, 发送消息。
     */
    public void sendMessageType5(MyMessageJson messageJson) {
        sendNow(createMessage(5, messageJson));
    }

    /**
     * type 6, 发送消息。
     */
    public void sendMessageType6(MyMessageJson messageJson) {
        sendNow(createMessage(6, messageJson));
    }


    /**
     * Returns {index, message} for the nearest message above the one whose local_url equals
     * filePath that was received, is type 3 and has audioRead 0, or {-1, null} if there is none.
     * The filePath search runs from the end, so the last match wins; with no match, itemIndex
     * stays 0 and the backward scan finds nothing. Example: match at 5 with unread audio at 2 and
     * 4 returns {4, message 4}.
     */
    public Object[] findPreviousUnreadAudio(List<MyMessage> messages, String filePath) {
        Object[] results = new Object[]{-1, null};
        int itemIndex = 0;
        for (int j = messages.size() - 1; j > -1; j--) {
            if (filePath.equals(messages.get(j).getMyMessageJson().getLocal_url())) {
                itemIndex = j;
                break;
            }
        }

        for (int k = itemIndex - 1; k > -1; k--) {
            MyMessage iMessage = messages.get(k);
            if (!iMessage.isSend() && iMessage.getType() == 3
                    && iMessage.getAudioRead() == 0) {
                results[0] = k;
                results[1] = iMessage;
                return results;
            }
        }
        return results;
    }


    /**
     * Appends every type 2 message to imageMessages in reverse list order and returns the position
     * within imageMessages of the first one whose id equals negativeId, or -1. imageMessages is
     * added to, not cleared, so entries already present shift the result. Example: images at 1, 4
     * and 7 with the clicked one at 4 give [7, 4, 1] and return 1.
     */
    public int indexOfMessageInImages(List<MyMessage> allChatMessages, List<MyMessage> imageMessages, String negativeId) {
        int clickedImPosition = -1;
        for (int j = allChatMessages.size() - 1; j >= 0; j--) {
            MyMessage message = allChatMessages.get(j);
            if (message.getMsgType() == 2) {
                imageMessages.add(message);
                if (message.getMsgId().equals(negativeId) && clickedImPosition == -1) {
                    clickedImPosition = imageMessages.size() - 1;
                }
            }
        }
        return clickedImPosition;
    }


    /**
     * Posted only by loadRecords, and only for pages after the first.
     */
    private MutableLiveData<Boolean> hasMoreLiveData = new MutableLiveData<>();
    /**
     * Fed by the message-info entry in handleMenuAction.
     */
    private MutableLiveData<MyMessage> messageInfoLiveData = new MutableLiveData<>();

    public MutableLiveData<String> getLastSeenLiveData() {
        return lastSeenLiveData;
    }

    /**
     * Label produced by refreshLastSeen; an empty string means nothing is shown.
     */
    private MutableLiveData<String> lastSeenLiveData = new MutableLiveData<>();

    public MutableLiveData<String[]> getFriendStatusLiveData() {
        return friendStatusLiveData;
    }

    /**
     * Pairs of [target id, isFriend string] from refreshLastSeen.
     */
    private MutableLiveData<String[]> friendStatusLiveData = new MutableLiveData<>();

    /**
     * Uses the looper of the thread that constructs the model. Message what 1 reruns
     * refreshLastSeen, which with scheduleLastSeenRefresh forms the polling loop; onCleared nulls
     * this field to end it.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refreshLastSeen();
            }
        }
    };

    /**
     * Raw logintime from the last offline reply; reset to null on every parsed reply and set only
     * when state is 0.
     */
    public String lastLoginTime;

    /**
     * Private chats only. Queries the peer's state, parses the JSON inside the CAverageUser reply,
     * posts a last-seen label and the friend flag, then schedules the next poll 30 seconds later.
     * A non-ok reply posts an empty label and schedules nothing.
     */
    public void refreshLastSeen() {
        if (!chat.isPrivate()) {
            return;
        }
        SendPacket packet = PacketFactory.roomQueryPacket(chat.getTargetId());
        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                if (resp.isOk()) {
                    CAverageUser averageUser = CAverageUser.parseFrom(resp.getDataBytes());
                    try {
                        String data = averageUser.getData();
                        final JSONObject object = new JSONObject(data);
                        final String state = object.optString("state");
                        final String loginTime = object.optString("logintime");

                        lastLoginTime = null;
                        // State 0 takes the offline branch, 1 shows the online label, and any
                        // other value leaves the label empty.
                        if ("0".equals(state)) {
                            //离线
                            lastLoginTime = loginTime;
                            LastSeenConfigBean configBean = KeyboardHeightCache.getInstance().getLastSeenConfig();
                            // An offline time is shown only when a last-seen config exists with
                            // status 1; otherwise the label stays empty.
                            if (configBean != null && configBean.getStatus() == 1) {
                                long loginLongTime = Long.parseLong(loginTime);
                                if (loginLongTime <= 0) {
                                    //未知
                                    getLastSeenLiveData().postValue("");
                                }
                                // Example with a config timestamp of 3600: a login 45 time units
                                // ago shows the online label, 600 shows the formatted time and
                                // 7200 shows nothing.
                                long diff = TimeUtil.getCurrentTime() - loginLongTime;
                                if (diff > 0 && diff <= 60) {
                                    //显示在线
                                    getLastSeenLiveData().postValue(StringUtils2.getString(R.string.common_last_online));
                                } else {
                                    if (diff <= configBean.getTimestamp()) {
                                        //显示最后登录时间
                                        getLastSeenLiveData().postValue(TimeUtil.formatLastSeenTime(loginTime));
                                    } else {
                                        //不显示最后上线时间
                                        getLastSeenLiveData().postValue("");
                                    }
                                }
                            } else {
                                //隐藏 最后上线时间
                                getLastSeenLiveData().postValue("");
                            }
                        } else if ("1".equals(state)) {
                            //在线
                            getLastSeenLiveData().postValue(StringUtils2.getString(R.string.common_last_online));
                        } else {
                            //未知
                            getLastSeenLiveData().postValue("");
                        }
                        // Posted in every branch that parsed the JSON, pairing the target id with
                        // the reply's isFriend value.
                        getFriendStatusLiveData().postValue(new String[]{chat.getTargetId(), object.optString("isFriend")});
                    } catch (Exception e) {
                        getLastSeenLiveData().postValue("");
                    }
                    // Also reached after a parse failure, so polling continues as long as the
                    // server keeps answering ok.
                    scheduleLastSeenRefresh();
                } else {
                    getLastSeenLiveData().postValue("");
                }
            }
        });
    }

    /**
     * Returns once onCleared has nulled the handler, so a late response cannot restart polling.
     */
    private void scheduleLastSeenRefresh() {
        if (refreshHandler == null) {
            return;
        }
        Message message = new Message();
        message.what = 1;
        refreshHandler.sendMessageDelayed(message, 30000);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Removing queued what-1 messages and dropping the handler stops any further polls.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(1);
            refreshHandler = null;
        }
    }

    public void queryCount(String accountId, FindCallback<Integer> callback) {
        RecentChatDao.getInstance().sumUnreadCount(accountId, callback);
    }


    /**
     * Built on first use by isDocumentFile.
     */
    private List<String> documentExtensions;

    //是否是文件
    public boolean isDocumentFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (documentExtensions == null || documentExtensions.size() == 0) {
            documentExtensions = new ArrayList<>();
            documentExtensions.add(".doc");
            documentExtensions.add(".docx");
            documentExtensions.add(".txt");
            documentExtensions.add(".pdf");
            documentExtensions.add(".xls");
            documentExtensions.add(".xlsx");
            documentExtensions.add(".pptx");
            documentExtensions.add(".ppt");
        }

        try {
            // The extension is everything from the last dot and is compared case-sensitively, so
            // report.PDF is not matched. A path with no dot makes substring throw, which is caught
            // and yields false.
            String tempValue = filePath.substring(filePath.lastIndexOf("."));
            if (documentExtensions.contains(tempValue)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }





    /**
     * Sends a PacketFactory.serviceStatusPacket straight through PacketSender, bypassing the model
     * and without response handling.
     */
    public void sendPacketWithType(String friendId, int type) {
        PacketSender.send(PacketFactory.serviceStatusPacket(friendId, type));
    }

    /**
     * Sends action code 3 for the message id together with the sub-target id that
     * CustomerServiceStatusManager keeps for this chat.
     */
    public void sendReadAck(final MyMessage message) {
        SendPacket packet = PacketFactory.friendRemarkPacket(chat.getTargetId(), CustomerServiceStatusManager.getInstance().getSubTargetId(chat.getTargetId()),
                3, message.getMsgId());
        getModel().sendPacket(packet, null);
    }

    /**
     * Maps the outcome onto the shared LiveData. Action 0 posts 103 to size; action 1 posts 104
     * and deletes the notice locally; error 9 posts 103 to position; any other failure posts the
     * server message. Other action types succeed without posting a code.
     */
    public void sendNoticeAction(final MyNotice notice, final int actionType) {

        getLoadingLiveData().postValue(true);

        SendPacket packet = PacketFactory.noticeAckPacket(notice, actionType);

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    if (actionType == 0) {
                        getSizeLiveData().postValue(103);
                    } else if (actionType == 1) {
                        getSizeLiveData().postValue(104);
                        //移除notice
                        NoticeDao.getInstance().deleteNotice(notice.getMsgId());
                    }
                } else {

                    if (resp.isError(9)) {
                        getPositionLiveData().postValue(103);
                    } else {
                        getErrorLiveData().postValue(resp.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Query of notices for the current target, returned as LiveData by NoticeDao.
     */
    public LiveData<List<MyNotice>> getNotices() {
        return NoticeDao.getInstance().getFriendNotices(chat.getTargetId());
    }

    /**
     * 移除好友。
     */
    public void removeFriend(Friend friend) {
        // Local cleanup only, with no server call here. It plays a tone, notifies the contact and
        // recent-chat listeners over LiveBus, resets the friend's status and deletes the recent
        // chat with type 1.
        SoundPlayer.getInstance().playDeleteTone(activity);
        LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_FRIEND, friend.getUserId());
        LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_LIST, true);
        LiveBus.getInstance().post(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, friend.getUserId());
        FriendDao.getInstance().resetFriendStatus(friend.getUserId());
        RecentChatDao.getInstance().deleteChat(friend.getUserId(), 1);
    }

    /**
     * 同意添加好友。
     */
    public void acceptFriendRequest(Friend friend) {

        // Uses the same packet builder as sendFriendRequest with an empty reason. Success posts
        // 102 to size; code 31 posts 106 to position.
        getLoadingLiveData().postValue(true);

        SendPacket packet = PacketFactory.chatEventPacket(friend, "");

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(102);
                } else {
                    if (resp.getCode() == 31) {
                        getPositionLiveData().postValue(106);
                    } else {
                        getErrorLiveData().postValue(resp.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 发送好友请求。
     */
    public void sendFriendRequest(Friend friend, String reason) {
        // An empty reason fails fast with an error message, and nothing is sent.
        if (TextUtils.isEmpty(reason)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.chat_tip_please_enter_msg));
            return;
        }

        getLoadingLiveData().postValue(true);

        SendPacket packet = PacketFactory.chatEventPacket(friend, reason);
        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {

                getLoadingLiveData().postValue(false);

                if (resp.isOk()) {
                    // Posts 101, which separates a sent request from an accepted one (102).
                    getSizeLiveData().postValue(101);
                } else {
                    if (resp.getCode() == 31) {
                        getPositionLiveData().postValue(106);
                    } else {
                        getErrorLiveData().postValue(resp.getMsg());
                    }
                }
            }
        });
    }

    /**
     * The packet carries friendId, while the follow-up FriendInfoManager lookup uses the chat's
     * target id. The friend reaches friendLiveData only after a 200 reply.
     */
    public void refreshFriendInfo(String friendId) {

        getLoadingLiveData().postValue(true);

        SendPacket packet = PacketFactory.groupInfoQueryPacket(friendId);
        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp != null && resp.getCode() == 200) {
                    FriendInfoManager.initHandlers().requestFriendById(chat.getTargetId(), new FriendCallback() {
                        @Override
                        public void onResult(Friend friend) {
                            getFriendLiveData().postValue(friend);
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询好友信息
     *
     * @param findId      被查询id
     * @param operateType 曾经的操作类型
     * @param messageBody 消息body
     */
    public void queryFriendInfo(final String findId, final int operateType, final MyMessage messageBody) {
        //判断网络
        if (!NetworkUtils2.isNetworkAvailable()) {
            // With no network the loading dialog is dismissed, and no request or callback follows.
            DialogHelper.hideLoading();
            return;
        }

        HttpRequest request = HttpRequest.create("/friend/information")
                .put("findId", (Object) findId);
        HttpClient.getInstance().sendRequest(request, response -> handleFriendInfo(operateType, findId, messageBody, response));

    }

    /**
     * For a friend that exists and is not deleted, operateType 8 opens the profile, 9 opens the
     * contact card, and otherwise a type 16 message opens its moment detail. For a missing or
     * deleted friend, a type 16 message shows an account-missing toast and any returned friend is
     * deleted locally. A failed response only hides the loading dialog.
     */
    private void handleFriendInfo(int operateType, String findId, MyMessage messageBody, BaseResp response) {
        DialogHelper.hideLoading();
        if (response.isOk()) {
            Friend friend = response.getData(Friend.class);
            if (friend != null && friend.getIsDeleted() != 1) {

                if (operateType == 8) {
                    RouteNavigator.toContactProfile(findId);
                } else if (operateType == 9) {
                    RouteNavigator.toContactCardShowById(findId);
                } else if (messageBody.getType() == 16) {
                    MomentNavigator.toMomentDetail(messageBody.getMsgJson().getMomentId());
                }

            } else {
                if (messageBody != null && messageBody.getType() == 16) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.del_account_chat_account_not_exit_m_w));
                }
                if (friend != null) {
                    FriendDao.getInstance().deleteFriend(friend.getUserId(), new UpdateOrDeleteCallback() {
                        @Override
                        public void onFinish(int rowsAffected) {

                        }
                    });
                }
            }
        }
    }

    protected void openFriendChatPage(Activity activity, Friend friend) {
        // Both helpers call CallManager.startVideoCall and differ only in the flag, which is true
        // here.
        CallManager.initHandlers().startVideoCall(activity, friend, true);
    }

    protected void openFriendProfile(Activity activity, Friend friend) {
        // Same call as openFriendChatPage, with the flag false.
        CallManager.initHandlers().startVideoCall(activity, friend, false);
    }

    protected void addAvatarView(Context context, ViewGroup layout, String iconUrl, String nikeName, int index) {
        View childView = createAvatarView(context, iconUrl, nikeName, index);
        layout.addView(childView);
        // postInvalidate requests a redraw after the child is added.
        layout.postInvalidate();
    }

    protected View createAvatarView(Context context, String iconUrl, String nikeName, int index) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.bg_input_search_height),
                context.getResources().getDimensionPixelOffset(R.dimen.bg_input_search_height));

        // Each avatar is a bg_input_search_height square shifted right by index times the
        // av_v_call_head_img_30_w_h step. With a 20 px step, indexes 0, 1 and 2 start at 0, 20 and
        // 40, so avatars overlap when the step is smaller than the square.
        layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.av_v_call_head_img_30_w_h) * index, 0, 0, 0);

        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.activity_av_person_img, null, false);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The cast requires the root of activity_av_person_img to be an ImageView.
        ImageUtils.loadAvatar((ImageView) view, iconUrl, nikeName);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Turns loading on; handleRedEnvelopeInfo posts the bean or the error and turns loading off in
     * both cases.
     */
    public void requestRedEnvelopeInfo() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/common/redpack/userInfo").put("fendanoUserId", (Object) UserCookies.getUserInfo().getUserId());
        getModel().sendRequest(request, this::handleRedEnvelopeInfo);
    }

    private void handleRedEnvelopeInfo(BaseResp resp) {
        if (resp.isOk()) {
            redEnvelopeLiveData.postValue(resp.getData(redEnvelopeBean.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    public void queryRedEnvelopeStatus(Context context, MyMessage message) {
        getLoadingLiveData().postValue(true);
        // Goes through PayHttpClient rather than the model, keyed by the openId stored in the
        // message JSON.
        PayRequest request = PayRequest.create("/api-trade/api-trade/redpack/redPackStatus").put("openId", message.getMsgJson().getOpenId());
        PayHttpClient.getInstance().sendRequest(request, resp -> this.handleRedEnvelopeStatus(message, context, resp));
    }

    private void handleRedEnvelopeStatus(MyMessage myMessage, Context context, PayResp resp) {
        if (resp.isOk()) {
            ReceiveRedEnvelopeBean bean = resp.getData(ReceiveRedEnvelopeBean.class);
            // Order matters: the in-memory JSON is updated first, then persisted through
            // updateEGiftCard under the client message id, and the dialog opens with the updated
            // JSON.
            myMessage.getMsgJson().setPayState(Integer.parseInt(bean.getPayState()));

            MessageDao.getInstance().updateEGiftCard(myMessage.getClientMsgId(), MyMessageJsonCodec.toJson2(myMessage.getMsgJson()));

            SendRedPackStatusDialog.showRedPackStatusDialog(context, myMessage.getMsgJson(), myMessage.getClientMsgId());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }


    public void sendLinkStatusQuery(String targetId, int opType, int msgType, final String msgId) {
        // pendingMessageIds holds ids with a query in flight, so repeat calls for the same msgId
        // are dropped until a response arrives. The id is removed at the end of the callback,
        // including after non-200 replies and parse errors.
        if (pendingMessageIds.contains(msgId)) {
            return;
        }
        pendingMessageIds.add(msgId);
        SendPacket packet = PacketFactory.groupSettingPacket(targetId, opType, msgType, msgId);

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) {
                if (resp != null && resp.getCode() == 200) {
                    ReceivePacket pkt = resp.getReceivePacket();
                    if (pkt != null) {
                        // Only a reply whose uri is cmdGroupSettingsClear is parsed for a status;
                        // any other reply is ignored.
                        if (pkt.getUri() == PacketFactory.cmdGroupSettingsClear) {
                            // 读取消息发送状态.
                            try {
                                LinkStatusResponse linkResp = LinkStatusResponse.parseFrom(pkt.getByteArray());
                                // 判断消息类型.
                                boolean isP2pMsg = opType != 2;
                                int count = isP2pMsg ? MessageDao.updateP2pLinkStatus(msgId, linkResp.getStatus()) : MessageDao.updateGroupLinkStatus(msgId, linkResp.getStatus());
                                // Events fire only when the DAO updated a row. Group listeners
                                // receive the reloaded message, while one-to-one listeners receive
                                // just the id.
                                if (count > 0) {
                                    if (isP2pMsg) {
                                        // 单聊消息
                                        // 发送更新消息状态事件刷新列表.
                                        LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_UPDATE_LINK_STATUS_P2P, msgId);
                                    } else {
                                        //群
                                        MyMessage message = LitePal.where("msgId=?", msgId).findFirst(MyMessage.class);
                                        LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_UPDATE_LINK_STATUS_GROUP, message);
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                pendingMessageIds.remove(msgId);
            }
        });
    }

    /**
     * Ids with a sendLinkStatusQuery request still awaiting its response.
     */
    private final HashSet<String> pendingMessageIds = new HashSet<>();

    /**
     * 工单相关
     */
    public void loadWorkOrders(boolean isMore) {
        // isMore advances the page; otherwise the page restarts at 1. Pages hold 10 records.
        // Starting from 0, a fresh load asks for page 1, and two later isMore calls ask for pages
        // 2 and 3.
        if (isMore) {
            workOrderPageNo++;
        } else {
            workOrderPageNo = 1;
        }
        HttpRequest request = new HttpRequest(AppConfig.CUSTOMER_SERVICE_BASE_URL, "/api/cs/h5/query/page")
                .put("userId", (Object) UserCookies.getUserInfo().getUserId())
                .put("pageSize", 10)
                .put("pageNo", workOrderPageNo);
        getModel().sendRequest(request, response -> this.handleWorkOrders(isMore, response));
    }

    /**
     * An empty first page shows a toast and posts nothing, while an empty later page is still
     * posted. A failed response posts null.
     */
    private void handleWorkOrders(boolean isMore, BaseResp response) {
        if (response.isOk()) {
            WorkOrderBean bean = response.getData(WorkOrderBean.class);
            List<WorkListRecord> records = bean.getRecords();
            if ((records == null || records.size() == 0) && !isMore) {
                //没有工单
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.chat_customer_service_no_work_list_data));
            } else {
                getWorkOrderLiveData().postValue(bean);
            }
        } else {
            getWorkOrderLiveData().postValue(null);
        }
    }

    public void sendWorkOrderMessage(WorkListRecord record) {
        MyMessageJson json = new MyMessageJson(StringUtils2.getString(R.string.common_txt_msg_type_work_order));
        json.setWorkOrderId(record.getId());
        json.setWorkOrderCreateTime(record.getCreateTime());
        json.setWorkOrderDescription(record.getDescription());
        json.setWorkOrderTitle(record.getTitle());
        // Work-order messages are type 21, with the localized label as text and the record's id,
        // creation time, description and title attached.
        sendAndStore(createMessage(21, json));
    }


    /**
     * Receives the work-order page bean, or null on failure.
     */
    private final MutableLiveData<WorkOrderBean> workOrderLiveData = new MutableLiveData<>();

    /**
     * 客服相关
     */
    public void loadCustomerServiceConfig() {
        HttpRequest request = new HttpRequest(AppConfig.CUSTOMER_SERVICE_BASE_URL, "/api/cs/configChat/getOne");
        getModel().sendRequest(request, this::handleCustomerServiceConfig);
    }

    /**
     * Stores the auto-end time for this target only when the server returns one; failures and
     * missing values change nothing.
     */
    private void handleCustomerServiceConfig(BaseResp response) {
        if (response.isOk()) {
            CustomerServiceConfig customerServiceConfig = response.getData(CustomerServiceConfig.class);
            if (customerServiceConfig != null && customerServiceConfig.getAutoEndChatTime() != null) {
                //存储自动结束聊天的时间
                CustomerServiceStatusManager.getInstance().setAutoQuitCustomerServiceTime(chat.getTargetId(), (long) customerServiceConfig.getAutoEndChatTime().intValue());
            }
        }
    }


    public void refreshMessages() {
        // Passes refresh false, so pageIndex advances and the target stored by the last refresh
        // load is reused.
        loadRecords(currentTargetId, false);
    }

    /**
     * Starts at 0; loadWorkOrders sets it to 1 on a fresh load.
     */
    private int workOrderPageNo = 0;
    /**
     * Zero-based page for loadRecords, reset to 0 by a refresh load.
     */
    private int pageIndex;
    private String currentTargetId;

    /**
     * A refresh resets to page 0 and remembers targetId; otherwise pageIndex is incremented, and
     * the targetId argument is still the one sent. requestedPage captures the page for the
     * callback, since pageIndex may change before the reply arrives.
     */
    public void loadRecords(String targetId, boolean refresh) {
        if (refresh) {
            pageIndex = 0;
            currentTargetId = targetId;
        } else {
            pageIndex++;
        }


        RecordListRequest.Builder builder = RecordListRequest.newBuilder()
                .setTargetId(TimeUtils.DateParser.toLong(targetId).longValue());
        builder.setPageIndex(pageIndex);
        final int requestedPage = pageIndex;

        // The request goes out under the cmdFriendsUnblock command id, with the serialized
        // RecordListRequest as its body.
        SendPacket packet = new SendPacket(PacketFactory.cmdFriendsUnblock, builder.build().toByteArray());
        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) {
                ReceivePacket pkt = resp.getReceivePacket();
                if (pkt != null) {
                    if (pkt.getByteArray() != null) {
                        try {
                            RecordListResponse videoCallSave = RecordListResponse.parseFrom(pkt.getByteArray());
                            if (videoCallSave != null) {
                                if (videoCallSave.getCode() == 200) {
                                    List<LikeRecord2> records = videoCallSave.getRecordsList();
                                    // Page 0 replaces the list; later pages append to the current
                                    // value, or replace it if there is none, and set hasMore to
                                    // whether the page had records. Example: 20 current records
                                    // plus a page of 10 posts 30 and true; an empty page reposts
                                    // the 20 and false. Non-200 codes post nothing.
                                    if (requestedPage == 0) {
                                        recordsLiveData.postValue(records);
                                    } else {
                                        List<LikeRecord2> currents = recordsLiveData.getValue();
                                        if (currents != null) {
                                            List<LikeRecord2> all = new ArrayList<>();
                                            all.addAll(currents);
                                            all.addAll(records);
                                            recordsLiveData.postValue(all);
                                        } else {
                                            recordsLiveData.postValue(records);
                                        }
                                        hasMoreLiveData.postValue(records != null && records.size() > 0);
                                    }
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    // ---------------------------------

    /**
     * auto send test
     */
    @Deprecated
    private AtomicLong autoSendCounter;
    /**
     * Count and pause for startAutoSend, set per run from its argument.
     */
    @Deprecated
    private int autoSendCount;
    @Deprecated
    private int autoSendIntervalMs;
    @Deprecated
    private boolean autoSending;

    /**
     * Debug helper reached from sendTextMessage. The argument is a count, or a count and interval
     * joined by tt: 5tt200 sends 5 texts 200 ms apart, 5 alone uses 1000 ms, and unparsable input
     * falls back to 60 at 1000 ms. The count is capped at 1000 and the interval floored at 20 ms;
     * a call while autoSending is true does nothing.
     */
    @Deprecated
    public void startAutoSend(String arena) {
        try {
            if (!autoSending) {
                autoSendCounter = new AtomicLong(0);
                try {
                    if (arena.contains("tt")) {
                        autoSendCount = Integer.valueOf(arena.split("tt")[0]);
                        autoSendIntervalMs = Integer.valueOf(arena.split("tt")[1]);
                    } else {
                        autoSendCount = Integer.valueOf(arena);
                        autoSendIntervalMs = 1000;
                    }
                } catch (Exception e) {
                    autoSendCount = 60;
                    autoSendIntervalMs = 1000;
                }
                if (autoSendCount > 1000) {
                    autoSendCount = 1000;
                }
                if (autoSendIntervalMs < 20) {
                    autoSendIntervalMs = 20;
                }
                autoSending = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 1; i <= autoSendCount; i++) {
                            // autoSending clears when the last message is queued, before the final
                            // sleep, which lets a new run start from then on.
                            if (i == autoSendCount) {
                                autoSending = false;
                            }
                            // Each send is posted to the main looper, so sendTextMessage, which
                            // reads the activity's input view in attachReply, runs on the main
                            // thread. The shared counter yields labels such as AutoSend_00001.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ChatViewModel.this.sendTextMessage("AutoSend_" + String.format("%05d", autoSendCounter.addAndGet(1)));
                                }
                            });
                            try {
                                Thread.sleep(autoSendIntervalMs);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }).start();
            }
        } catch (Exception ignored) {
        }
    }
}
