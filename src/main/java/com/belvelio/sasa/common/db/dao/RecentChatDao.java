package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.chat.ChatTypeLabels;
import com.belvelio.sasa.common.chat.MessageTypes;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;

/**
 * The chat list: one RecentChat row per target, keyed by targetUniqueId (type label + target id).
 * Rows for new-friend notices use type 3, rows for group notices type 4.
 */
public class RecentChatDao {

    private static class Holder {
        private static final RecentChatDao INSTANCE = new RecentChatDao();
    }

    public static RecentChatDao getInstance() {
        return Holder.INSTANCE;
    }

    private static String key(int targetType, String targetId) {
        return new RecentChat(targetType, targetId).getTargetUniqueId();
    }

    private static void update(String uniqueId, ContentValues values) {
        LitePal.updateAllAsync(RecentChat.class, values, "targetUniqueId=?", uniqueId).listen(null);
    }

    /**
     * Chats of the list, pinned first, then newest first. all also returns rows marked deleted.
     * There is no remote copy, so refresh changes nothing.
     */
    public LiveData<List<RecentChat>> getRecentChats(boolean refresh, boolean all) {
        MutableLiveData<List<RecentChat>> data = new MutableLiveData<>();
        (all ? LitePal.where() : LitePal.where("isDeleted=0"))
                .order("top desc, messageTime desc")
                .findAsync(RecentChat.class)
                .listen(data::postValue);
        return data;
    }

    public void findChatsByIdAndType(String targetId, String targetType, FindMultiCallback<RecentChat> callback) {
        LitePal.where("targetId=? and targetType=?", targetId, targetType).findAsync(RecentChat.class).listen(callback);
    }

    public void findChatsByTarget(IChat chat, FindMultiCallback<RecentChat> callback) {
        findChatsByIdAndType(chat.getTargetId(), String.valueOf(chat.getTargetType()), callback);
    }

    /** Unread count of the one-to-one chat with targetId, 0 without one. */
    public int getUnreadCount2(String targetId) {
        RecentChat chat = LitePal.where("targetUniqueId=?", key(1, targetId)).findFirst(RecentChat.class);
        return chat == null ? 0 : chat.getUnreadCount();
    }

    /** Sum of unread counts over the chats of this database, which is the account's own. */
    public void sumUnreadCount(String accountId, FindCallback<Integer> callback) {
        LitePal.where("isDeleted=0").findAsync(RecentChat.class).listen(list -> {
            int sum = 0;
            for (RecentChat chat : list) {
                sum += chat.getUnreadCount();
            }
            if (callback != null) {
                callback.onFinish(sum);
            }
        });
    }

    /** Name, image, pin and mute of the friend's chat, if there is one. */
    public void saveFriend(Friend friend) {
        updateTarget(friend);
    }

    public void saveFriends(List<Friend> friends) {
        for (Friend friend : friends) {
            updateTarget(friend);
        }
    }

    /** As saveFriends, in one transaction. */
    public void saveFriendsInTransaction(List<Friend> friends) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (Friend friend : friends) {
                db.update(RecentChat.class.getSimpleName(), targetValues(friend), "targetUniqueId=?",
                        new String[]{key(1, friend.getTargetId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveGroup(GroupBean group) {
        updateTarget(group);
    }

    public void saveGroups(List<GroupBean> groups) {
        for (GroupBean group : groups) {
            updateTarget(group);
        }
    }

    public void updateGroup(GroupBean group) {
        updateTarget(group);
    }

    private void updateTarget(IChat chat) {
        update(key(chat.getTargetType(), chat.getTargetId()), targetValues(chat));
    }

    private static ContentValues targetValues(IChat chat) {
        ContentValues values = new ContentValues();
        values.put("targetName", chat.getTargetName());
        values.put("targetImage", chat.getTargetImage());
        values.put("top", chat.getTop());
        values.put("mute", chat.getMute());
        return values;
    }

    /**
     * The new-friend (isFriendNotice) or group-notice row shows the notice as its last message, with
     * NoticeDao's unread count.
     */
    public void saveNotice(MyNotice notice, boolean isFriendNotice) {
        if (notice == null) {
            return;
        }
        int type = isFriendNotice ? 3 : 4;
        RecentChat chat = new RecentChat(type, String.valueOf(type));
        chat.setMessageInfo(notice.getMsgId(), notice.getType(), notice.getText(), notice.getServerTime(), 0);
        chat.setMessageFromUserInfo(notice.getFromId(), notice.getFromNickName());
        chat.setTargetName(StringUtils2.getString(isFriendNotice ? R.string.contacts_txt_new_friends : R.string.chat_txt_group_notes));
        chat.setTargetImage(notice.getFromHeadImg());
        NoticeDao notices = NoticeDao.getInstance();
        chat.setUnreadCount(isFriendNotice ? notices.noticeCount : notices.momentCount);
        // once saved, the recent-chat list reloads with the notice's row
        chat.saveOrUpdateAsync("targetUniqueId=?", chat.getTargetUniqueId()).listen(success -> LiveBus.getInstance()
                .post(isFriendNotice ? LiveBusKey.CHAT_NOTICE_FRIEND : LiveBusKey.CHAT_NOTICE_GROUP, notice));
    }

    /** The message becomes the last message of its chat; a chat is created for it if needed. */
    public void updateLastMessage(MyMessage message) {
        saveFromMessage(message, -1);
    }

    public void saveMessage(MyMessage message) {
        saveFromMessage(message, -1);
    }

    /** As updateLastMessage, also setting the chat's unread count. */
    public void updateMessageUnread(MyMessage message, String unreadCount) {
        int count;
        try {
            count = Integer.parseInt(unreadCount);
        } catch (NumberFormatException e) {
            count = 0;
        }
        saveFromMessage(message, count);
    }

    /** A new chat starts with 0 unread for a sent message and 1 for a received one. */
    private void saveFromMessage(MyMessage message, int unreadCount) {
        if (message == null || message.getOpType() < 0 || message.getOpType() >= ChatTypeLabels.labels.length) {
            return;
        }
        String uniqueId = key(message.getOpType(), message.getTargetId());
        ContentValues values = new ContentValues();
        values.put("messageId", message.getMsgId());
        values.put("clientMessageId", message.getClientMsgId());
        values.put("messageTime", message.getServerTime());
        values.put("message", message.getText());
        values.put("messageType", message.getMsgType());
        values.put("msgState", message.getMsgState());
        values.put("msgFromUserId", message.getFromUserId());
        values.put("msgFromUserName", message.getFromUserName());
        values.put("isDeleted", 0);
        if (unreadCount >= 0) {
            values.put("unreadCount", unreadCount);
        }
        SQLiteDatabase db = LitePal.getDatabase();
        String table = RecentChat.class.getSimpleName();
        if (db.update(table, values, "targetUniqueId=?", new String[]{uniqueId}) == 0) {
            values.put("targetUniqueId", uniqueId);
            values.put("targetType", message.getOpType());
            values.put("targetId", message.getTargetId());
            values.put("targetName", message.getTargetName());
            values.put("targetImage", message.getTargetImage());
            if (unreadCount < 0) {
                values.put("unreadCount", message.isSend() ? 0 : 1);
            }
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** A chat whose last message was recalled shows the recall text instead. */
    public void markMessageRecalled(String msgId) {
        ContentValues values = new ContentValues();
        values.put("messageType", -100);
        values.put("message", MessageTypes.getMessageTypeText(-100));
        LitePal.updateAllAsync(RecentChat.class, values, "messageId=?", msgId).listen(null);
    }

    /** The chat's last message is set to text and its unread count cleared. */
    public void updateChatFromMessage(IChat chat, String text, SaveCallback callback) {
        ContentValues values = new ContentValues();
        values.put("message", text);
        values.put("unreadCount", 0);
        LitePal.updateAllAsync(RecentChat.class, values, "targetUniqueId=?", key(chat.getTargetType(), chat.getTargetId()))
                .listen(rows -> {
                    if (callback != null) {
                        callback.onFinish(rows > 0);
                    }
                });
    }

    /** Empties the last message of the chat and its unread count; the chat stays in the list. */
    public void clearLastMessage(String targetId, int targetType) {
        ContentValues values = new ContentValues();
        values.put("messageId", "");
        values.put("clientMessageId", "");
        values.put("message", "");
        values.put("msgFromUserId", "");
        values.put("msgFromUserName", "");
        values.put("unreadCount", 0);
        update(key(targetType, targetId), values);
    }

    public void clearUnreadByType(int targetType) {
        ContentValues values = new ContentValues();
        values.put("unreadCount", 0);
        LitePal.updateAllAsync(RecentChat.class, values, "targetType=?", String.valueOf(targetType)).listen(null);
    }

    /** Stores the chat with no unread messages, adding it when it is not in the list yet. */
    public void clearUnreadCount(RecentChat chat) {
        chat.setUnreadCount(0);
        chat.saveOrUpdateAsync("targetUniqueId=?", chat.getTargetUniqueId()).listen(null);
    }

    public void updateUnreadCount(RecentChat chat) {
        ContentValues values = new ContentValues();
        values.put("unreadCount", chat.getUnreadCount());
        update(chat.getTargetUniqueId(), values);
    }

    public void updateTop(RecentChat chat) {
        ContentValues values = new ContentValues();
        values.put("top", chat.getTop());
        update(chat.getTargetUniqueId(), values);
    }

    public void updateMute(RecentChat chat) {
        ContentValues values = new ContentValues();
        values.put("mute", chat.getMute());
        update(chat.getTargetUniqueId(), values);
    }

    public void deleteChat(String targetId, int targetType) {
        LitePal.deleteAllAsync(RecentChat.class, "targetUniqueId=?", key(targetType, targetId)).listen(null);
    }
}
