/*
 * Rewrites the stored name and avatar of a contact across all AvCallHis rows, either where the
 * contact is the member or where the contact is the sender. Updates run asynchronously through
 * LitePal, and their row counts go to listeners with empty bodies.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import com.belvelio.sasa.common.bean.AvCallHis;

import org.litepal.LitePal;

public class AvCallHisUpdater {

    public static AvCallHisUpdater getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The instance is created once, by class initialization, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final AvCallHisUpdater INSTANCE = new AvCallHisUpdater();
    }

    public void updateMemberInfo(String memberId, String name, String avatar) {
        ContentValues values = new ContentValues();
        values.put("memberName", name);
        values.put("memberImage", avatar);
        // memberId + "" turns a null id into the text "null", so the filter then matches rows
        // whose memberId is that text.
        LitePal.updateAllAsync(AvCallHis.class, values, "memberId=?", memberId + "").listen(AvCallHisUpdater::onSenderUpdated);
    }

    public void updateSenderInfo(String memberId, String name, String avatar) {
        ContentValues values = new ContentValues();
        values.put("sendName", name);
        values.put("sendImage", avatar);
        LitePal.updateAllAsync(AvCallHis.class, values, "sendId=?", memberId + "").listen(AvCallHisUpdater::onMemberUpdated);
    }

    private static void onMemberUpdated(int n) {
    }

    private static void onSenderUpdated(int n) {
    }

}
