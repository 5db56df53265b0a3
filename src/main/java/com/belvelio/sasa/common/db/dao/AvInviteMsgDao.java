/*
 * Single shared instance that stores call invitations without blocking the caller.
 */
package com.belvelio.sasa.common.db.dao;

import com.belvelio.sasa.common.bean.AvInviteMsg;

import org.litepal.crud.callback.SaveCallback;

/**
 * Call invitations, one row per invitation message id. InviteMsgRepository reads them.
 */
public class AvInviteMsgDao {

    private static class Holder {
        private static final AvInviteMsgDao INSTANCE = new AvInviteMsgDao();
    }

    public static AvInviteMsgDao getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * LitePal updates the row with the same msgId, or inserts one when none matches; the outcome
     * arrives on callback later.
     */
    public void save(AvInviteMsg msg, SaveCallback callback) {
        msg.saveOrUpdateAsync("msgId=?", msg.getMsgId()).listen(callback);
    }
}
