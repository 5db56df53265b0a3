/*
 * Stores chat messages in the local SQLite database through LitePal and raw SQLiteDatabase calls,
 * and keeps the RecentChat table, which has one row per conversation, in step with the newest
 * stored message. Single inserts go through addMessage, which skips conflicting rows and then
 * calls updateRecentChat to refresh or create the conversation row and its unread count. The
 * offline batch methods wrap many inserts or state updates in one transaction, and some of them
 * then acknowledge the stored messages to the server through PacketSender. Work runs in three
 * ways: synchronously on the caller's thread, through LitePal async calls with callbacks, or on
 * the RxJava io scheduler with results delivered on the main thread or posted to LiveData. Later
 * state changes such as reads, recalls, likes, transfers and gift cards rewrite columns of rows
 * matched by msgId or clientMsgId, and some of them post LiveBus events.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.OfflineData.OfflineMessageState;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.chat.ChatTypeLabels;
import com.belvelio.sasa.common.chat.MessageTypes;
import com.belvelio.sasa.common.db.CursorMapper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.proto.offline.OfflineOpItem;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * Static members can be called without an instance; every other member is reached through
 * getInstance, and the synchronized instance methods all lock that one shared object.
 */
public class MessageDao {
    /**
     * Writes the same likeState value into both isLikeBySelf and likeNumber of every row with this
     * msgId, and returns how many rows changed. For example, likeState 1 sets both columns to 1,
     * and a msgId that matches no row returns 0.
     */
    public static int updateLikeState(String msgId, int likeState) {
        ContentValues values = new ContentValues();
        values.put("isLikeBySelf", likeState);
        values.put("likeNumber", likeState);
        return LitePal.updateAll(MyMessage.class, values, "msgId=?", msgId);
    }

    /**
     * Reads the first row with this msgId to get its current count, works out the new count, and
     * then writes the count together with likeState to all rows with that msgId. It returns 0
     * without writing anything when no row is found. The read and the write are separate
     * statements.
     */
    public static int toggleLike(String msgId, int likeState) {
        MyMessage myMessage = LitePal.where("msgId=?", msgId).findFirst(MyMessage.class);
        if (myMessage == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("isLikeBySelf", likeState);
        int likeNumber = myMessage.getLikeNumber();
        // Only 0 counts as an unlike; any other likeState value adds one like. For example, a
        // count of 3 becomes 2 on 0 and 4 on 1.
        if (likeState == 0) {
            likeNumber = likeNumber - 1;
            // Clamps the count at zero, so an unlike on a message with a count of 0 leaves it at 0
            // instead of making it -1.
            if (likeNumber < 0) {
                likeNumber = 0;
            }
        } else {
            ++likeNumber;
        }
        values.put("likeNumber", likeNumber);
        return LitePal.updateAll(MyMessage.class, values, "msgId=?", msgId);
    }

    /** Stores the send state the server reports for a private message; returns the rows changed. */
    public static int updateP2pLinkStatus(String msgId, int status) {
        return updateLinkStatus(msgId, status, 1);
    }

    /** Same as updateP2pLinkStatus for a group message. */
    public static int updateGroupLinkStatus(String msgId, int status) {
        return updateLinkStatus(msgId, status, 2);
    }

    /**
     * The msgState<>status condition leaves rows that already hold this status alone, so the
     * returned count is 0 when nothing actually changed. For example, reporting status 2 for a row
     * already in state 2 returns 0. The opType in the condition keeps a private update from
     * touching a group row that has the same msgId.
     */
    private static int updateLinkStatus(String msgId, int status, int opType) {
        ContentValues values = new ContentValues();
        values.put("msgState", status);
        return LitePal.updateAll(MyMessage.class, values, "msgId=? and opType=? and msgState<>?",
                msgId, String.valueOf(opType), String.valueOf(status));
    }

    /**
     * Applies the like states gathered while offline inside one transaction, using each item's
     * opType as the like state passed to updateLikeState. It returns the msgIds that changed at
     * least one row. It returns null when the input is null or empty, or when no row matched. If
     * an item throws, setTransactionSuccessful is skipped, so endTransaction rolls back every
     * update, yet the ids gathered before the exception are still returned.
     */
    public List<String> applyOfflineLikeState(List<OfflineOpItem> offlineOpItems) {
        List<String> likeMsgIds = null;
        if (offlineOpItems != null && offlineOpItems.size() != 0) {
            SQLiteDatabase db = LitePal.getDatabase();
            db.beginTransaction();
            try {
                String msgId;
                int rows;
                for (OfflineOpItem item : offlineOpItems) {
                    // The numeric id from the item is turned into its decimal text, because the
                    // msgId column is matched as a string argument.
                    msgId = String.valueOf(item.getMsgId());
                    rows = updateLikeState(msgId, item.getOpType());
                    if (rows > 0) {
                        if (likeMsgIds == null) {
                            likeMsgIds = new ArrayList<>();
                        }
                        likeMsgIds.add(msgId);
                    }
                }
                // Reached only when every item went through without an exception; only then does
                // endTransaction commit.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return likeMsgIds;
        }
        return null;
    }

    /**
     * Same transaction and result rules as applyOfflineLikeState, but it goes through toggleLike,
     * so each item changes the stored like count by one step instead of overwriting it.
     */
    public List<String> applyOfflineToggleLike(List<OfflineOpItem> offlineOpItems) {
        List<String> likeMsgIds = null;
        if (offlineOpItems != null && offlineOpItems.size() != 0) {
            SQLiteDatabase db = LitePal.getDatabase();
            db.beginTransaction();
            try {
                String msgId;
                int rows;
                for (OfflineOpItem item : offlineOpItems) {
                    msgId = String.valueOf(item.getMsgId());
                    Log.i("OfflineLike", "lixian:" + msgId + "---opType:" + item.getOpType());
                    rows = toggleLike(msgId, item.getOpType());
                    if (rows > 0) {
                        if (likeMsgIds == null) {
                            likeMsgIds = new ArrayList<>();
                        }
                        likeMsgIds.add(msgId);
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return likeMsgIds;
        }
        return null;
    }

    /**
     * The nested holder class is initialised on the first getInstance call, and JVM class
     * initialisation makes the creation of INSTANCE happen once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final MessageDao INSTANCE = new MessageDao();
    }

    public static MessageDao getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Inserts one message row and, when the insert succeeds, refreshes its conversation row.
     * Because the method is synchronized on the singleton, the send, receive and offline paths
     * never run their inserts at the same time. It returns the new row id when the row is new. For
     * a duplicate received message it returns 1, so callers count the duplicate as stored. For a
     * duplicate sent message it returns -1, and for any exception it returns 0.
     */
    private synchronized long addMessage(SQLiteDatabase db, MyMessage myMessage,
                                         boolean isSendMsg, boolean isLog) {
        myMessage.setMyMessageJson(myMessage.getMyMessageJson());
        try {
            ContentValues cv = new ContentValues();
            //存储数据到数据库
            cv.put("opType", myMessage.getOpType());
            cv.put("targetId", myMessage.getTargetId());
            cv.put("targetName", myMessage.getTargetName());
            cv.put("targetImage", myMessage.getTargetImage());
            cv.put("fromUserId", myMessage.getFromUserId());
            cv.put("fromUserName", myMessage.getFromUserName());
            cv.put("fromUserImage", myMessage.getFromUserImage());
            cv.put("msgId", myMessage.getMsgId());
            cv.put("clientMsgId", myMessage.getClientMsgId());
            cv.put("serverTime", myMessage.getServerTime());
            cv.put("isTransmit", myMessage.getIsTransmit());
            cv.put("isSend", myMessage.getIsSend());
            cv.put("msgType", myMessage.getMsgType());
            cv.put("msgState", myMessage.getMsgState());
            cv.put("audioRead", myMessage.getAudioRead());
            cv.put("msgRead", myMessage.getMsgRead());
            // searchKey is filled from the message text; the search methods below match it with
            // LIKE, and a recall blanks it.
            cv.put("searchKey", myMessage.getText());
            cv.put("avAduioState", myMessage.getAvAduioState());
            cv.put("meetingId", myMessage.getMeetingId());
            cv.put("msg", myMessage.getMsg());
            cv.put("duringText", myMessage.getDuringText());
            cv.put("isVideo", myMessage.isVideo());
            cv.put("sId", myMessage.getsId());
            //插入消息，忽略与已存在消息的冲突
            long re = db.insertWithOnConflict(MyMessage.class.getSimpleName(), null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            //   如果插入成功，则更新最近消息列表的信息,
            if (re > 0) {
                //跟新最近的消息列表数据
                try {
                    // A failure while updating the conversation is only printed, so the message
                    // row stays stored and re keeps its positive value.
                    updateRecentChat(db, myMessage, isSendMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!isSendMsg) {
                // 接收到的消息插入不成功的话，说明要插入的消息已经存在了，这里选择不把消息更新到recentchat表里面。
                // 因为系统更新unreadcount是使用 自增的原则。这里只查询消息是否存在
                String columns[] = {"msgId", };
                String whereClause = "msgId = ?";
                String whereArgs[] = {myMessage.getMsgId()};
                Cursor inCursor = db.query(MyMessage.class.getSimpleName(), columns, whereClause, whereArgs, null, null, null);
                // Any row found with this msgId turns the -1 from the skipped insert into 1, and
                // the recent chat row is left untouched.
                if (inCursor.moveToNext()) {
                    re = 1;
                }
                inCursor.close();
            }
            return re;
        } catch (Exception e) {
            // Any exception during the insert or the duplicate lookup ends up here, and the 0
            // tells callers the save failed.
            LogUtils.logFormatted(e.getMessage());
            return 0;
        }
    }

    /**
     * 跟新聊天主页数据
     */
    private void updateRecentChat(SQLiteDatabase db, MyMessage myMessage, boolean isSendMsg) {
        int RecentChatType = myMessage.getOpType();
        // The conversation key joins the label for the opType to the target id, so the same id
        // under a different opType points to a different conversation. The opType must be a valid
        // index into ChatTypeLabels.labels; an out-of-range value throws, and addMessage's inner
        // catch then skips the conversation update.
        String targetUniqueId = ChatTypeLabels.labels[RecentChatType] + myMessage.getTargetId();
        String Text = myMessage.getText();
        RecentChat recentChat = null;
        Cursor resultCursor;
        String Tablename = RecentChat.class.getSimpleName();
        String[] columns = {"targetUniqueId", "targetType", "UnreadCount"};
        String DeviceIdWhereClause = "targetUniqueId = ?";
        String DeviceIdWhereArgs[] = {targetUniqueId};
        resultCursor = db.query(Tablename, columns, DeviceIdWhereClause, DeviceIdWhereArgs, null, null, null);
        // If several rows share the key, the values from the last row read are kept.
        while (resultCursor.moveToNext()) {
            recentChat = new RecentChat(resultCursor.getInt(resultCursor.getColumnIndex("targettype")),
                    resultCursor.getString(resultCursor.getColumnIndex("targetuniqueid")));
            recentChat.setUnreadCount(resultCursor.getInt(resultCursor.getColumnIndex("unreadcount")));
        }
        resultCursor.close();
        // An existing conversation only gets its last-message columns and unread count rewritten.
        // Its name, image, top and mute stay as they were.
        if ((recentChat != null && !StringUtils2.isEmpty(recentChat.getTargetUniqueId()))) {
            ContentValues cv = new ContentValues();
            //存储数据到数据库
            cv.put("MessageId", myMessage.getMsgId());
            cv.put("ClientMessageId", myMessage.getClientMsgId());
            cv.put("MessageTime", myMessage.getServerTime());
            cv.put("Message", Text);
            cv.put("MessageType", myMessage.getMsgType());
            cv.put("msgState", myMessage.getMsgState());
            cv.put("msgFromUserId", myMessage.getFromUserId());
            cv.put("msgFromUserName", myMessage.getFromUserName());
            // A sent message resets unread to 0, except for msgType 190, which keeps the current
            // count. A received message adds one, so an unread count of 4 becomes 5. This
            // increment is why addMessage never calls this method for a duplicate received
            // message.
            if (isSendMsg) {
                if (myMessage.getMsgType() == 190) {
                    cv.put("UnreadCount", recentChat.getUnreadCount());
                } else {
                    cv.put("UnreadCount", 0);
                }
            } else {
                cv.put("UnreadCount", recentChat.getUnreadCount() + 1);
            }

            String whereClause = "targetUniqueId =?";
            String whereArgs[] = {targetUniqueId};
            db.updateWithOnConflict(RecentChat.class.getSimpleName(), cv, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            //接收到的消息，UnreadCount 默认为1
            //如果消息有被屏蔽或隐藏，则recentChat的隐藏和手动置顶也需要一起设置
            int top = 0;
            int mute = 0;
            try {
                // Top and mute are copied from the Friend row only for a received message with
                // opType 1. Every other new conversation starts with top 0 and mute 0.
                if (!isSendMsg && myMessage.getOpType() == 1) {
                    if (myMessage.getOpType() == 1) {
                        Cursor relationCursor = db.query(Friend.class.getSimpleName(),
                                new String[]{"mute", "top"}, "userId = ?", new String[]{myMessage.getTargetId()} , null, null, null);
                        // If several Friend rows share the userId, the last one read decides mute
                        // and top.
                        while (relationCursor.moveToNext()) {
                            mute = relationCursor.getInt(relationCursor.getColumnIndex("mute"));
                            top = relationCursor.getInt(relationCursor.getColumnIndex("top"));
                        }
                        relationCursor.close();
                    } else if (myMessage.getOpType() == 2) {
                        Cursor relationCursor = db.query(GroupBean.class.getSimpleName(),
                                new String[]{"mute", "topping"}, "gId = ?", new String[]{myMessage.getTargetId()}, null, null ,null);
                        while (relationCursor.moveToNext()) {
                            mute = relationCursor.getInt(relationCursor.getColumnIndex("mute"));
                            top = relationCursor.getInt(relationCursor.getColumnIndex("topping"));
                        }
                        relationCursor.close();
                    }
                }
            } catch (Exception e) {
                // A failed lookup of the relation settings leaves top and mute at 0, and the new
                // conversation row is still inserted.
                e.printStackTrace();
            }

            ContentValues cv1 = new ContentValues();
            cv1.put("targetUniqueId", targetUniqueId);
            cv1.put("targetType", RecentChatType);
            cv1.put("targetId", myMessage.getTargetId());
            cv1.put("targetName", myMessage.getTargetName());
            cv1.put("targetImage", myMessage.getTargetImage());
            cv1.put("messageId", myMessage.getMsgId());
            cv1.put("clientMessageId", myMessage.getClientMsgId());
            cv1.put("messageTime", myMessage.getServerTime());
            cv1.put("message", Text);
            cv1.put("messageType", myMessage.getMsgType());
            cv1.put("msgState", myMessage.getMsgState());
            cv1.put("msgFromUserId", myMessage.getFromUserId());
            cv1.put("msgFromUserName", myMessage.getFromUserName());
            // Top and mute are stored as the decimal text of the int values read above.
            cv1.put("top",  "" + top);
            cv1.put("mute", "" + mute);
            // A new conversation starts with one unread message when the message was received, and
            // with none when it was sent.
            cv1.put("unreadCount", isSendMsg ? "0" : "1");

            db.insertWithOnConflict(RecentChat.class.getSimpleName(), null, cv1, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Stores a message the user sent by running addMessage on the io scheduler, then reports the
     * result to the callback on the main thread. The callback gets true only for a positive row
     * id, so a duplicate sent message (-1) or an exception (0) reports false. The callback may be
     * null.
     */
    public void saveMessageAsync(MyMessage myMessage, SaveCallback callback) {
        Observable.create(emitter ->
                emitSave(myMessage, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> notifySaveCallback(callback, o));
    }

    /**
     * Emits the row id as a boxed Long, which the notify helpers below cast back to long.
     */
    private void emitSave(MyMessage myMessage, ObservableEmitter emitter) throws Exception {
        SQLiteDatabase db = LitePal.getDatabase();
        long rowId = addMessage(db, myMessage, true, true);
        emitter.onNext(rowId);
    }

    private static void notifySaveCallback(SaveCallback callback, Object o) throws Exception {
        if (callback != null) {
            callback.onFinish((long) o > 0);
        }
    }

    /**
     * 如果有就更新状态，没有就插入
     */
    public void saveOrUpdateMessageAsync(MyMessage myMessage, SaveCallback callback) {
        myMessage.setMyMessageJson(myMessage.getMyMessageJson());
        (myMessage.saveOrUpdateAsync("msgId=?", "" + myMessage.getMsgId())).listen(isSuccess ->
                notifyMessageSaved(myMessage, callback, isSuccess));

    }

    /**
     * Does the same LitePal save-or-update as saveOrUpdateMessageAsync, but leaves the recent chat
     * row alone and throws the result away.
     */
    public void saveOrUpdateMessageIgnoreResult(MyMessage myMessage) {
        myMessage.setMyMessageJson(myMessage.getMyMessageJson());
        (myMessage.saveOrUpdateAsync("msgId=?", "" + myMessage.getMsgId())).listen(MessageDao::ignoreBoolean);
    }

    /**
     * The recent chat row is refreshed only when the save succeeded, while a non-null callback is
     * told the result in both cases.
     */
    private static void notifyMessageSaved(MyMessage myMessage, SaveCallback callback, boolean isSuccess) {
        if (isSuccess) {
            //跟新最近的消息列表数据
            RecentChatDao.getInstance().updateLastMessage(myMessage);
        }
        if (callback != null) {
            callback.onFinish(isSuccess);
        }
    }

    /**
     * Blocking version of saveOrUpdateMessageAsync, which runs on the caller's thread. The
     * transfer and gift card methods below use it, and the recent chat row is refreshed only when
     * it returns true.
     */
    public boolean saveOrUpdateMessage(MyMessage myMessage) {
        myMessage.setMyMessageJson(myMessage.getMyMessageJson());
        boolean result = myMessage.saveOrUpdate("msgId=?", "" + myMessage.getMsgId());
        if (result) {
            //跟新最近的消息列表数据
            RecentChatDao.getInstance().updateLastMessage(myMessage);
        }

        return result;
    }


    /**
     * Moves a message's read state forward. readState 2 also stores deliveredTime, and readState 3
     * also stores readTime; other values only change msgRead. The msgRead<readState condition
     * keeps the state from going backwards. For example, a late delivery (2) for a row already at
     * 3 changes nothing and reports 0 to the callback.
     */
    public void updateMessageReadState(String msgId, int readState, int time, UpdateOrDeleteCallback callback) {
        ContentValues cv = new ContentValues();
        cv.put("msgRead", "" + readState);

        if (readState == 3) {
            MyMessage myMessage = LitePal.where("msgId=?", msgId).findFirst(MyMessage.class);
            // A read receipt for a message that is not stored returns here, and the callback is
            // never called.
            if (myMessage == null) {
                return;
            }
            if (myMessage.getDeliveredTime() == 0) {
                //对端发了已读，说明是已送达了
                cv.put("deliveredTime", time - 1);
            }
            cv.put("readTime", time);
        } else if (readState == 2) {
            cv.put("deliveredTime", time);
        }

        LitePal.updateAllAsync(MyMessage.class, cv, "msgId=? and msgRead<" + readState, msgId)
                .listen(count -> notifyUpdateResult(callback, count));
    }

    /**
     * Passes on the count of rows changed. The count is 0 when the message already had this state
     * or a later one.
     */
    private static void notifyUpdateResult(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    /**
     * Sets sent messages still in state 0 or 100 after 10 seconds to state 102,
     * and recent chats still in state 100 likewise.
     */
    @Deprecated
    public void markExpiredMessages() {
        // For example, a server time of 5000 gives a kickTime of 4990, so only rows whose time is
        // older than ten seconds are changed.
        long kickTime = TimeUtil.serverSeconds() - 10;
        ContentValues myMessages = new ContentValues();
        myMessages.put("msgState", "102");
        String where = "isSend=1 and msgState in (0, 100) and serverTime<?";
        // The same ContentValues are used for both tables. Both updates run asynchronously with no
        // listener, so nothing reports how many rows changed.
        LitePal.updateAllAsync(MyMessage.class, myMessages,
                where, "" + kickTime).listen(null);
        LitePal.updateAllAsync(RecentChat.class, myMessages,
                "msgState=100 and messageTime<?", "" + kickTime).listen(null);
    }

    /**
     * Stores a received message on the io scheduler and reports the result on the main thread.
     * Because addMessage returns 1 for a duplicate received msgId, the callback also gets true
     * when the message was already stored, and in that case the unread count is not raised again.
     */
    public void insertMessageAsync(MyMessage myMessage, SaveCallback callback) {
        Observable.create(emitter ->
                emitInsert(myMessage, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> notifyInsertCallback(callback, o));
    }

    private void emitInsert(MyMessage myMessage, ObservableEmitter emitter) throws Exception {
        SQLiteDatabase db = LitePal.getDatabase();
        long rowId = addMessage(db, myMessage, false, true);
        emitter.onNext(rowId);
    }

    private static void notifyInsertCallback(SaveCallback callback, Object o) throws Exception {
        if (callback != null) {
            callback.onFinish((long) o > 0);
        }
    }


    /**
     * Sets msgRead to 1 for every row with this msgId, whatever its current value. Unlike
     * updateMessageReadState, it has no guard that keeps the state from going backwards.
     */
    public void markMessageRead(String msgId, UpdateOrDeleteCallback callback) {
        ContentValues cv = new ContentValues();
        cv.put("msgRead", "1");
        (LitePal.updateAllAsync(MyMessage.class, cv, "msgId=?", msgId)).listen(callback);
    }

    /**
     * Marks the audio as played; the count of rows changed goes to a no-op listener.
     */
    public void markAudioRead(String msgId) {
        ContentValues cv = new ContentValues();
        cv.put("audioRead", 1);
        (LitePal.updateAllAsync(MyMessage.class, cv, "msgId=?", msgId)).listen(count -> ignoreInt(count));
    }

    /**
     * Marks a message as recalled by setting msgType to -100 and clearing searchKey, so keyword
     * searches stop finding its old text.
     */
    public void recallMessage(String msgId, UpdateOrDeleteCallback callback) {
        ContentValues cv = new ContentValues();
        cv.put("searchKey", "");
        cv.put("msgType", "-100");
        (LitePal.updateAllAsync(MyMessage.class, cv, "msgId=?", msgId)).listen(count -> notifyRecall(callback, msgId, count));
    }

    /**
     * Only when at least one row changed does the callback run and the conversation's last message
     * get marked recalled. For an unknown msgId the callback is never called.
     */
    private static void notifyRecall(UpdateOrDeleteCallback callback, String msgId, int count) {
        if (count > 0) {
            if (callback != null) {
                callback.onFinish(count);
            }

            //更改最后一条消息
            RecentChatDao.getInstance().markMessageRecalled(msgId);
        }
    }

    //保存离线消息
    public void saveOfflineMessages(List<MyMessage> messages) {
        long ms = System.currentTimeMillis();
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            List<MyMessage> msgs = new ArrayList<>();
            List<MyMessage> staffMsgs = new ArrayList<>();
            // Each message is inserted as received, so duplicates count as saved and are
            // acknowledged again. Messages with opType 1 go into the read acknowledgement and
            // messages with opType 2 into the ack packet; any other opType is stored but not
            // acknowledged.
            for (MyMessage message : messages) {
                long rowId = addMessage(db, message, false, true);
                if (rowId > 0) {
                    //消息保存成功
                    if (message.getOpType() == 1) {
                        msgs.add(message);
                    } else if (message.getOpType() == 2) {
                        staffMsgs.add(message);
                    }
                }
            }

            // The packets are sent after the transaction is marked successful but before
            // endTransaction in finally commits it. Each send has its own catch, so a failed send
            // neither blocks the other one nor rolls back the stored rows.
            db.setTransactionSuccessful();

            //回单聊消息状态
            try {
                if (msgs.size() > 0) {
                    PacketSender.send(PacketFactory.batchReadPacket(msgs));
                }
            } catch (Exception e) {
                LogUtils.logMessage("保存离线消息--回单聊的消息状态失败" + e.getMessage());
                e.printStackTrace();
            }
            //回群消息状态
            try {
                if (staffMsgs.size() > 0) {
                    PacketSender.send(PacketFactory.batchAckPacket(staffMsgs));
                }
            } catch (Exception e) {
                LogUtils.logMessage("保存离线消息--回群的消息状态失败" + e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            LogUtils.logMessage("保存离线消息--事务失败" + e.getMessage());
        } finally {
            // The elapsed time is logged whether or not the transaction committed.
            db.endTransaction();
            LogUtils.logMessage("保存离线消息--事务成功：" + (System.currentTimeMillis() - ms) + "ms");
        }
    }

    //保存离线消息
    public List<String> saveOfflineMessageList(List<MyMessage> offlineMessages, boolean ack) {
        long ms = System.currentTimeMillis();
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            List<MyMessage> successMessages = new ArrayList<>();
            // Each message is either acknowledged without being stored, for RTC types, or inserted
            // as received. A message is acknowledged when its row is new or already exists.
            for (MyMessage message : offlineMessages) {
                // RTC messages are not stored here but are still acknowledged
                if (MessageTypes.isRtcType(message.getMsgType())) {
                    successMessages.add(message);
                } else {
                    long rowId = addMessage(db, message, false, true);
                    // A value of zero or less covers both the -1 from a skipped insert and the 0
                    // from an exception inside addMessage. The lookup below then decides by
                    // whether the msgId is present.
                    if (rowId <= 0) {
                        //如果说上面插入已存在的数据，则查询消息是否存在
                        rowId = 0;
                        String columns[] = {"msgId", };
                        String whereClause = "msgId=?";
                        String whereArgs[] = {message.getMsgId()};
                        Cursor inCursor = db.query(MyMessage.class.getSimpleName(), columns, whereClause, whereArgs, null, null, null);
                        while (inCursor.moveToNext()) {
                            rowId = 1;
                        }
                        inCursor.close();
                    }
                    if (rowId > 0) {
                        successMessages.add(message);
                    }
                }
            }

            db.setTransactionSuccessful();
            try {
                if (successMessages.size() > 0) {
                    // The ack flag picks one packet kind for the whole batch: true sends the ack
                    // packet, false the read packet. A failed send is logged under the matching
                    // kind and does not undo the commit.
                    PacketSender.send(ack ? PacketFactory.batchAckPacket(successMessages)
                            : PacketFactory.batchReadPacket(successMessages));
                }
            } catch (Exception e) {
                if (ack) {
                    LogUtils.logMessage("保存离线消息--回群的消息状态失败" + e.getMessage());
                } else {
                    LogUtils.logMessage("保存离线消息--回单聊的消息状态失败" + e.getMessage());
                }
                e.printStackTrace();
            }
        } catch (Exception e) {
            LogUtils.logMessage("保存离线消息--事务失败" + e.getMessage());
        } finally {
            db.endTransaction();
            LogUtils.logMessage("保存离线消息--事务成功：" + (System.currentTimeMillis() - ms) + "ms");
        }
        // Posted after the transaction has ended, whether or not it committed, so listeners learn
        // that one batch was handled.
        LiveBus.getInstance().post(LiveBusKey.MAIN_GET_OFFLINE_MESSAGE_SUCCESS_PART, true);

        // The returned ids cover every input message in its original order, including any that
        // were neither stored nor acknowledged.
        List<String> msgIds = new ArrayList<>();
        for (int i = 0; i < offlineMessages.size(); i++) {
            msgIds.add(offlineMessages.get(i).getMsgId());
        }
        return msgIds;
    }

    //保存离线的消息状态
    public List<String> saveOfflineMessageStates(List<OfflineMessageState> messages, boolean sync) {
        long ms = System.currentTimeMillis();
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < messages.size(); i++) {
                OfflineMessageState offlineState = messages.get(i);
                ContentValues msgCV = new ContentValues();
                String whereClause = "";
                String whereArgs[];
                // Only states 2, 3 and 4 are handled. States 2 and 3 move msgRead forward under
                // the same guard as updateMessageReadState, so an older state arriving after a
                // newer one changes nothing. State 4 recalls the message in the same way as
                // recallMessage.
                if (offlineState.msgState == 2) {
                    msgCV.put("msgRead", "2");
                    msgCV.put("deliveredTime", offlineState.deliveredTime);
                    whereClause = "msgId=? and msgRead<2";
                } else if (offlineState.msgState == 3) {
                    msgCV.put("msgRead", "3");
                    msgCV.put("readTime", offlineState.readTime);
                    whereClause = "msgId=? and msgRead<3";
                } else if (offlineState.msgState == 4) {
                    msgCV.put("msgType", -100);
                    msgCV.put("searchKey", "");
                    whereClause = "msgId=? ";
                }

                whereArgs = new String[]{offlineState.msgId};

                int ret = db.updateWithOnConflict(MyMessage.class.getSimpleName(), msgCV, whereClause,
                        whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
                // When no row changed, the conversation row is left alone. This happens when the
                // message is missing or already at that state or a later one.
                if (ret <= 0) continue;
                // Only a recall also rewrites the RecentChat row whose last message has this
                // msgId, blanking its preview and setting its type to -100.
                if (offlineState.msgState == 4) {
                    ContentValues rc = new ContentValues();
                    rc.put("messageType", -100);
                    rc.put("message", "");

                    db.updateWithOnConflict(RecentChat.class.getSimpleName(), rc, "messageId=?",
                            new String[]{offlineState.msgId}, SQLiteDatabase.CONFLICT_IGNORE);

                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logMessage("事务保存失败" + e.getMessage());
        } finally {
            db.endTransaction();
            LogUtils.logMessage("事务保存离线状态：" + (System.currentTimeMillis() - ms) + "ms");
        }

        // Returns the msgIds of every input state in input order, whether or not a row changed.
        List<String> msgIds = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            msgIds.add(messages.get(i).msgId);
        }
        return msgIds;
    }

    //保存离线已送达和已读状态
    public void saveOfflineReadStates(List<OfflineMessageState> deliverList,
                                      List<OfflineMessageState> readList) {
        long ms = System.currentTimeMillis();
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            // Each delivery and read goes through updateMessageReadState with a null callback.
            // Deliveries are submitted before reads, and because of the msgRead guard, a delivery
            // that is applied after the read of the same message leaves it at 3.
            for (int i = 0; i < deliverList.size(); i++) {
                updateMessageReadState(deliverList.get(i).msgId, 2,
                        deliverList.get(i).deliveredTime, null);
            }

            for (int j = 0; j < readList.size(); j++) {
                updateMessageReadState(readList.get(j).msgId, 3,
                        readList.get(j).readTime, null);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logMessage("事务保存失败" + e.getMessage());
        } finally {
            db.endTransaction();
            LogUtils.logMessage("事务保存离线已读：" + (System.currentTimeMillis() - ms) + "ms");
        }
    }


    /**
     * For each state, recalls the message row and blanks the conversation preview whose messageId
     * matches. Both updates are asynchronous, have no listener and use no transaction. The
     * conversation row is updated even when no message row matched.
     */
    public void recallOfflineMessages(List<OfflineMessageState> readList) {
        for (int i = 0; i < readList.size(); i++) {
            OfflineMessageState offlineState = readList.get(i);
            ContentValues msgCV = new ContentValues();
            msgCV.put("msgType", -100);
            msgCV.put("searchKey", "");
            LitePal.updateAllAsync(MyMessage.class, msgCV, "msgId=?", offlineState.msgId)
                    .listen(null);

            ContentValues rc = new ContentValues();
            rc.put("messageType", -100);
            rc.put("message", "");
            LitePal.updateAllAsync(RecentChat.class, rc, "messageId=?", offlineState.msgId)
                    .listen(null);
        }
    }

    public void findMessagesByClientId(String clientId, FindMultiCallback<MyMessage> callback) {
        LitePal.where("clientMsgId=?", clientId).findAsync(MyMessage.class).listen(callback);
    }

    /**
     * Blocking lookup by clientMsgId that returns the first match, or null when there is none.
     */
    public MyMessage findMessageByClientId(String clientId) {
        return LitePal.where("clientMsgId=?", clientId).findFirst(MyMessage.class);
    }

    public void deleteMessageByClientId(String clientId, UpdateOrDeleteCallback callback) {
        LitePal.deleteAllAsync(MyMessage.class, "clientMsgId=?", clientId).listen(callback);
    }

    /**
     * The returned LiveData has no value until the async query posts the page. The page holds the
     * newest rows of the conversation, ordered by msgId descending and capped at
     * AppConfig.maxListSize. uniqueId is matched against the targetId column.
     */
    public LiveData<List<MyMessage>> getChatMessages(String uniqueId) {
        MutableLiveData<List<MyMessage>> data = new MutableLiveData<>();
        LitePal.where("targetId=?", uniqueId).order("msgId desc")
                .limit(AppConfig.maxListSize).findAsync(MyMessage.class).listen(new FindMultiCallback<MyMessage>() {
            @Override
            public void onFinish(List<MyMessage> list) {
                data.postValue(list);
            }
        });
        return data;
    }

    /**
     * Pages backwards through a conversation. An empty or null lastMsgId loads the newest page.
     * Otherwise it loads up to maxListSize rows with msgId below lastMsgId, newest first. For
     * example, if the shown page ends at msgId 101, passing "101" loads the next older page.
     */
    public void loadHistoryMessages(MutableLiveData<List<MyMessage>> data, String uniqueId, String lastMsgId) {
        FindMultiCallback<MyMessage> callback = list -> postHistoryResult(data, list);
        if (TextUtils.isEmpty(lastMsgId)) {
            LitePal.where("targetId=?", uniqueId).order("msgId desc")
                    .limit(AppConfig.maxListSize).findAsync(MyMessage.class).listen(callback);
        } else {
            LitePal.where("targetId=? and msgId<?", uniqueId, lastMsgId).order("msgId desc")
                    .limit(AppConfig.maxListSize).findAsync(MyMessage.class).listen(callback);
        }
    }

    private static void postHistoryResult(MutableLiveData<List<MyMessage>> data, List<MyMessage> list) {
        data.postValue(list);
    }

    /**
     * Loads up to maxListSize rows after msgId in ascending order, starting at msgId itself when
     * includeSelf is true. An empty or null msgId returns before any query, and the LiveData keeps
     * whatever value it had before.
     */
    public void loadMessagesAfter(MutableLiveData<List<MyMessage>> data, String uniqueId,
                                  String msgId, boolean includeSelf) {
        FindMultiCallback<MyMessage> callback = list -> postNewerResult(data, list);
        if (TextUtils.isEmpty(msgId)) return;

        if (includeSelf) {
            LitePal.where("targetId=? and msgId>=?", uniqueId, msgId)
                    .order("msgId asc")
                    .limit(AppConfig.maxListSize).findAsync(MyMessage.class).listen(callback);
        } else {
            LitePal.where("targetId=? and msgId>?", uniqueId, msgId).order("msgId asc")
                    .limit(AppConfig.maxListSize).findAsync(MyMessage.class).listen(callback);
        }
    }

    private static void postNewerResult(MutableLiveData<List<MyMessage>> data, List<MyMessage> list) {
        data.postValue(list);
    }

    /**
     * 根据偏移量获取-历史消息ID
     *
     * @param uniqueId
     */
    public String getMsgIdAtOffset(String uniqueId, int offset) {
        // Skips offset rows of the conversation, newest first, and takes the next one. Offset 0
        // gives the newest msgId and offset 2 the third newest. An empty string means there are
        // fewer rows than that.
        List<MyMessage> messages = LitePal.where("targetId=?", uniqueId)
                .order("msgId desc").offset(offset).limit(1).find(MyMessage.class);
        return (messages != null && messages.size() > 0) ? messages.get(0).getMsgId() : "";
    }

    /**
     * Returns every group row of the conversation with msgType 2 or 4, newest serverTime first,
     * with no page limit.
     */
    public LiveData<List<MyMessage>> getGroupMediaMessages(String uniqueId) {
        MutableLiveData<List<MyMessage>> data = new MutableLiveData<>();
        LitePal.where("targetId=? and opType='2' and ( msgType='2' or msgType='4' ) ", uniqueId)
                .order("serverTime desc")
                .findAsync(MyMessage.class).listen(new FindMultiCallback<MyMessage>() {
            @Override
            public void onFinish(List<MyMessage> list) {
                data.postValue(list);
            }
        });
        return data;
    }

    /**
     * Same query as getGroupMediaMessages but limited to rows with opType 1.
     */
    public LiveData<List<MyMessage>> getFriendMediaMessages(String uniqueId) {
        MutableLiveData<List<MyMessage>> data = new MutableLiveData<>();
        LitePal.where("targetId=? and opType='1' and ( msgType='2' or msgType='4' ) ", uniqueId)
                .order("serverTime desc")
                .findAsync(MyMessage.class).listen(new FindMultiCallback<MyMessage>() {
            @Override
            public void onFinish(List<MyMessage> list) {
                data.postValue(list);
            }
        });
        return data;
    }

    /**
     * msgType is written straight into the SQL text as an int, and 1 widens the match to types 1
     * and 14. The keyword is wrapped in percent signs, so "hi" becomes "%hi%" and matches any
     * searchKey containing it. A percent sign or underscore inside the keyword works as a LIKE
     * wildcard.
     */
    public LiveData<List<MyMessage>> searchFriendMessages(int msgType, String uniqueId,
                                                          String keyword) {
        MutableLiveData<List<MyMessage>> data = new MutableLiveData<>();
        String selection = "targetId=? and opType='1' and msgType='" + msgType
                + "' and searchKey like ?";
        if (msgType == 1) {
            selection = "targetId=? and opType='1' and msgType in (1, 14) and searchKey like ?";
        }

        queryMessagesAsync(selection, new String[]{uniqueId, "%" + keyword + "%"}, "serverTime desc", data);
        return data;
    }

    /**
     * Same selection rules as searchFriendMessages, but limited to rows with opType 2.
     */
    public LiveData<List<MyMessage>> searchGroupMessages(int msgType, String uniqueId,
                                                         String keyword) {
        MutableLiveData<List<MyMessage>> data = new MutableLiveData<>();
        String selection = " msgType='" + msgType + "' " +
                "and targetId=? and opType='2' and  searchKey like ?";
        if (msgType == 1) {
            selection = " msgType in (1, 14) " +
                    "and targetId=? and opType='2' and  searchKey like ?";
        }

        queryMessagesAsync(selection, new String[]{uniqueId, "%" + keyword + "%"}, "serverTime desc", data);
        return data;
    }

    /**
     * Searches every conversation of both kinds, because the selection has no targetId or opType
     * condition.
     */
    public LiveData<List<MyMessage>> searchAllMessages(int msgType, String keyword) {
        MutableLiveData<List<MyMessage>> data = new MutableLiveData<>();
        String selection = " msgType='" + msgType + "' and searchKey like ?";

        if (msgType == 1) {
            selection = " msgType in (1, 14) and searchKey like ?";
        }

        queryMessagesAsync(selection, new String[]{"%" + keyword + "%"}, "serverTime desc", data);
        return data;
    }

    /**
     * Runs the raw query on the io scheduler and posts the resulting list to data on the main
     * thread.
     */
    private void queryMessagesAsync(String selection, String[] selArgs, String orderBy,
                                    MutableLiveData<List<MyMessage>> data) {
        Observable.create(emitter ->
                queryMessages(selection, selArgs, orderBy, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> postQueryResult(data, o));
    }

    private static void queryMessages(String selection, String[] selArgs,
                                      String orderBy, ObservableEmitter emitter) throws Exception {
        SQLiteDatabase builder = LitePal.getDatabase();
        // CursorMapper supplies the column list taken from a blank MyMessage, and then fills a new
        // message object from each row in that same layout.
        Cursor cursor = builder.query(MyMessage.class.getSimpleName(),
                CursorMapper.getColumnNames(new MyMessage()), selection,
                selArgs, null, null, orderBy);
        List<MyMessage> messages = new ArrayList<>();
        while (cursor.moveToNext()) {
            MyMessage message = new MyMessage();
            CursorMapper.fillFromCursor(message, cursor);
            messages.add(message);
        }
        cursor.close();
        emitter.onNext(messages);
    }

    /**
     * The emitted value is always the ArrayList built in queryMessages, so this unchecked cast
     * matches what was emitted.
     */
    private static void postQueryResult(MutableLiveData<List<MyMessage>> data, Object dataList) throws Exception {
        data.postValue((List<MyMessage>) dataList);
    }

    public void deleteMessage(String msgId, UpdateOrDeleteCallback callback) {
        LitePal.deleteAllAsync(MyMessage.class, "msgId=?", msgId).listen(callback);
    }

    /**
     * isSingle picks opType 1, otherwise 2, so only one kind of conversation with that id is
     * cleared. The recent chat row is not touched here.
     */
    public void deleteChatMessages(String uniqueId, boolean isSingle, UpdateOrDeleteCallback callback) {
        (LitePal.deleteAllAsync(MyMessage.class, "targetId=? and opType=?", uniqueId,
                isSingle ? "1" : "2"))
                .listen(count -> notifyChatMessagesDeleted(callback, count));
    }

    private static void notifyChatMessagesDeleted(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    /**
     * keepDays 0 wipes the whole message, conversation and video room tables, and only while a
     * user is logged in. Any other value removes the rows older than keepDays, each table by its
     * own time column. Every delete reports to the callback on its own, so the callback can run up
     * to four times, in the order the async deletes finish.
     */
    public void deleteMessagesBefore(int keepDays, UpdateOrDeleteCallback callback) {
        if (keepDays == 0) {
            if (UserCookies.isLoggedIn()) {
                LitePal.deleteAllAsync(VideoRoomBean.class)
                        .listen(count -> notifyVideoRoomsDeleted(callback, count));
                LitePal.deleteAllAsync(VideoRoomUserBean.class)
                        .listen(count -> notifyVideoRoomUsersDeleted(callback, count));
                LitePal.deleteAllAsync(MyMessage.class)
                        .listen(count -> notifyMessagesDeleted(callback, count));
                LitePal.deleteAllAsync(RecentChat.class)
                        .listen(count -> notifyRecentChatsDeleted(callback, count));
            }
            return;
        } else {
            // For example, keepDays 7 with a server time of 1,000,000 gives a boundary of
            // 1,000,000 - 604,800 = 395,200.
            long boundary = TimeUtil.serverSeconds() - keepDays * 24 * 3600;
            LitePal.deleteAllAsync(MyMessage.class, "serverTime<?", boundary + "")
                    .listen(count -> notifyExpiredMessagesDeleted(callback, count));
            LitePal.deleteAllAsync(RecentChat.class, "messageTime<?", boundary + "")
                    .listen(count -> notifyExpiredRecentChatsDeleted(callback, count));
            LitePal.deleteAllAsync(VideoRoomUserBean.class, "startTime<?", boundary + "")
                    .listen(count -> notifyExpiredVideoUsersDeleted(callback, count));
            LitePal.deleteAllAsync(VideoRoomBean.class, "dataCreated<?", boundary + "")
                    .listen(count -> notifyExpiredVideoRoomsDeleted(callback, count));
        }
    }

    /**
     * Each of the eight notify helpers from here on forwards the count of deleted rows only when a
     * callback was given; they differ only in which delete they report.
     */
    private static void notifyVideoRoomsDeleted(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    private static void notifyVideoRoomUsersDeleted(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    private static void notifyMessagesDeleted(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    private static void notifyRecentChatsDeleted(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    private static void notifyExpiredMessagesDeleted(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    private static void notifyExpiredRecentChatsDeleted(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    private static void notifyExpiredVideoUsersDeleted(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    private static void notifyExpiredVideoRoomsDeleted(UpdateOrDeleteCallback callback, int count) {
        if (callback != null) {
            callback.onFinish(count);
        }
    }

    /**
     * Loads every stored message in no set order.
     */
    public void findAllMessages(FindMultiCallback<MyMessage> callback) {
        LitePal.findAllAsync(MyMessage.class).listen(callback);
    }

    /**
     * Does the same four-table wipe as deleteMessagesBefore(0, ...), with no callbacks, and only
     * while a user is logged in.
     */
    public void clearAllData() {
        if (UserCookies.isLoggedIn()) {
            LitePal.deleteAllAsync(MyMessage.class).listen(null);
            LitePal.deleteAllAsync(RecentChat.class).listen(null);
            LitePal.deleteAllAsync(VideoRoomBean.class).listen(null);
            LitePal.deleteAllAsync(VideoRoomUserBean.class).listen(null);
        }
    }

    public void findMessagesByMsgId(String msgId, FindMultiCallback<MyMessage> callback) {
        LitePal.where("msgId=?", msgId).findAsync(MyMessage.class).listen(callback);
    }

    /**
     * The numeric meetingId is turned into its decimal text, because LitePal takes string
     * arguments.
     */
    public void findMessagesByMeetingId(long meetingId, FindMultiCallback<MyMessage> callback) {
        LitePal.where("meetingId=?", "" + meetingId).findAsync(MyMessage.class).listen(callback);
    }

    public void updateVideoStatus(int avAudioState, String msgId, UpdateOrDeleteCallback callback) {
        LogUtils.logFormattedWithTag("updateVideoStatusMessageByMsgId", msgId + "----updateVideoStatusMessageByMsgId--------" + avAudioState);
        ContentValues cv = new ContentValues();
        // The column name avAduioState is spelled the same way as in addMessage, so the update
        // reaches the column that was written there.
        cv.put("avAduioState", avAudioState);
        LitePal.updateAllAsync(MyMessage.class, cv, "msgId=?", msgId).listen(callback);
    }

    /**
     * Works out the like count in the same way as toggleLike: 0 removes one like, with a floor of
     * zero, and any other value adds one. It returns the changed message when at least one row was
     * updated, and null when the message is missing or nothing changed. For example, a count of 1
     * with isAdd 0 is saved and returned as 0.
     */
    public MyMessage updateLikeNumber(String messageId, int isAdd) {
        MyMessage myMessage = LitePal.where("msgId=?", messageId).findFirst(MyMessage.class);
        if (myMessage == null) {
            return null;
        }
        int likeNumber = myMessage.getLikeNumber();
        if (isAdd == 0) {
            likeNumber = likeNumber - 1;
            if (likeNumber < 0) {
                likeNumber = 0;
            }
        } else {
            ++likeNumber;
        }
        myMessage.setLikeNumber(likeNumber);
        ContentValues cv = new ContentValues();
        cv.put("likeNumber", myMessage.getLikeNumber());
        int updateCount = LitePal.updateAll(MyMessage.class, cv, "msgId=?", messageId);
        if (updateCount > 0) {
            return myMessage;
        }
        return null;
    }

    public void updateDuringText(String duringText, String msgId, UpdateOrDeleteCallback callback) {
        ContentValues cv = new ContentValues();
        cv.put("duringText", duringText);
        LitePal.updateAllAsync(MyMessage.class, cv, "msgId=?", msgId).listen(callback);
    }

    //update transfer message after received
    public synchronized MyMessage updateTransferMessage(String clientMsgId, String msg) {
        // Expects a stored message with this clientMsgId, because the lookup result is used with
        // no null check.
        MyMessage myMessage = this.findMessageById(clientMsgId);

        // Only a transfer whose state is still 0 is rewritten and saved. Any other state returns
        // the stored message unchanged.
        if (myMessage.getTransferState() == 0) {
            myMessage.setMsg(msg);

            myMessage.setMsgType(7);
            myMessage.getMyMessageJson().setText(
                    StringUtils2.getString(R.string.common_txt_msg_type_transfer));

            // A payState of 0 leaves the transfer at state 0, 1 sets it to 1, and any other
            // nonzero value sets it to 2.
            int payState = myMessage.getMyMessageJson().getPayState();
            if (payState != 0) {
                myMessage.setTransferState(payState == 1 ? 1 : 2);
            }
            // Saved by msgId through saveOrUpdateMessage, which also refreshes the conversation's
            // last message on success.
            final boolean result = MessageDao.getInstance().saveOrUpdateMessage(myMessage);

            // On success exactly one event is posted: CHAT_TRANSFER_RESULT while the transfer is
            // still at state 0, otherwise CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM.
            if (result && myMessage.getTransferState() == 0) {
                LiveBus.getInstance().post(LiveBusKey.CHAT_TRANSFER_RESULT, myMessage);
            }

            if (result && myMessage.getTransferState() != 0) {
                LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM, myMessage);
            }
        }

        return myMessage;
    }

    /**
     * Matches on clientMsgId through findMessageByClientId, whatever the parameter name says.
     */
    private MyMessage findMessageById(String msgId) {
        return MessageDao.getInstance().findMessageByClientId(msgId);
    }

    /**
     * Matches on the server msgId and returns the first row, or null.
     */
    private MyMessage findMessageDirectly(String msgId) {
        return LitePal.where("msgId=?", msgId).findFirst(MyMessage.class);
    }

    //overwrite gift card message after received
    public synchronized MyMessage updateEGiftCard(String clientMsgId, String msg) {
        MyMessage myMessage = findMessageById(clientMsgId);
        myMessage.setMsg(msg);

        myMessage.setMsgType(143);

        myMessage.getMyMessageJson().setText(
                StringUtils2.getString(R.string.common_txt_msg_type_egift_card));
        final boolean result = MessageDao.getInstance().saveOrUpdateMessage(myMessage);
        if (result) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_GIFT_CARD_RESULT, myMessage);
        }

        return myMessage;
    }

    /**
     * Finds the message by its server msgId, not by clientMsgId, and turns it into type 19 with
     * the gift card text. It then saves and posts the same event as updateEGiftCard.
     */
    public synchronized void updateEGiftCardReceipt(String messageId, String msg) {
        MyMessage myMessage = findMessageDirectly(messageId);
        myMessage.setMsg(msg);
        myMessage.setMsgType(19);
        myMessage.getMyMessageJson().setText(
                StringUtils2.getString(R.string.common_txt_msg_type_egift_card));
        final boolean result = MessageDao.getInstance().saveOrUpdateMessage(myMessage);
        if (result) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_GIFT_CARD_RESULT, myMessage);
        }
    }

    public synchronized void saveGiftCardMessage(MyMessage gMessage, String msg) {
        // The new message is built from gMessage and msg by ChatMessageFactory, then saved or
        // updated by its own msgId, which refreshes the conversation on success.
        final MyMessage myMessage = ChatMessageFactory.createTextMessage(gMessage, msg);
        final boolean result = MessageDao.getInstance().saveOrUpdateMessage(myMessage);
        if (result) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_GIFT_CARD_RESULT, myMessage);
        }
    }

    /**
     * The synchronized block only covers scheduling the update; the write itself runs later on
     * LitePal's async thread.
     */
    public synchronized void updateServerTime(String serverTime, String messageId, UpdateOrDeleteCallback callback) {
        ContentValues cv = new ContentValues();
        cv.put("serverTime", serverTime);
        LitePal.updateAllAsync(MyMessage.class, cv, "msgId=?", messageId).listen(callback);
    }

    public int updateFromUserName(String targetId,String fromUserId,String fromUserName) {

        // Returns -1 when any argument is null or empty. Otherwise it renames that sender in every
        // row of the conversation and returns how many rows changed.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(fromUserId) || TextUtils.isEmpty(fromUserName)) {
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put("fromUserName", fromUserName);
        return LitePal.updateAll(MyMessage.class, cv, "targetId=? and fromUserId=?",targetId,fromUserId);

    }

    /**
     * No-op listeners that let async LitePal calls run without reporting their count or result
     * anywhere.
     */
    private static void ignoreInt(int value) {
    }

    private static void ignoreBoolean(boolean value) {
    }

    public void findMessagesBySId(String sId, FindMultiCallback<MyMessage> callback) {
        // "" + sId turns a null sId into the text "null" before matching.
        LitePal.where("sId=?", "" + sId).findAsync(MyMessage.class).listen(callback);
    }
}
