package com.belvelio.sasa.common.db.dao;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * The stored messages of one chat, as history.
 */
public class ChatHistoryDao {

    private static class Holder {
        private static final ChatHistoryDao INSTANCE = new ChatHistoryDao();
    }

    public static ChatHistoryDao getInstance() {
        return Holder.INSTANCE;
    }

    /** Deletes every message of the one-to-one (isSingle) or group chat with targetId. */
    public void deleteBySession(String targetId, boolean isSingle, UpdateOrDeleteCallback callback) {
        MessageDao.getInstance().deleteChatMessages(targetId, isSingle, callback);
    }
}
