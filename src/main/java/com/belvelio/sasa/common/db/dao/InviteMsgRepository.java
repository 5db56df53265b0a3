/*
 * Looks up stored AV invite messages by message id with an asynchronous LitePal query and hands
 * the resulting list to the caller's callback.
 */
package com.belvelio.sasa.common.db.dao;

import com.belvelio.sasa.common.bean.AvInviteMsg;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class InviteMsgRepository {

    public static InviteMsgRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final InviteMsgRepository INSTANCE = new InviteMsgRepository();
    }

    public void findByMsgId(String msgId, FindMultiCallback<AvInviteMsg> callback) {
        LitePal.where("msgId=?", msgId).findAsync(AvInviteMsg.class).listen(callback);
    }

}
