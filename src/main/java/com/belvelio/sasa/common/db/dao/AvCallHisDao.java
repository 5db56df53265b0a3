package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import com.belvelio.sasa.common.bean.AvCallHis;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * The call log: one AvCallHis row per meeting id. unRead 1 marks a missed call not seen yet.
 */
public class AvCallHisDao {

    private static class Holder {
        private static final AvCallHisDao INSTANCE = new AvCallHisDao();
    }

    public static AvCallHisDao getInstance() {
        return Holder.INSTANCE;
    }

    /** Stores the record, replacing the one of the same meeting. */
    public void save(AvCallHis his, SaveCallback callback) {
        his.saveOrUpdateAsync("meetingId=?", String.valueOf(his.getMeetingId())).listen(callback);
    }

    /** Sets the call type and the missed-call flag of the meeting's record. */
    public void update(String callType, long meetingId, String unRead, UpdateOrDeleteCallback callback) {
        ContentValues values = new ContentValues();
        values.put("callType", callType);
        values.put("unRead", unRead);
        LitePal.updateAllAsync(AvCallHis.class, values, "meetingId=?", String.valueOf(meetingId)).listen(callback);
    }

    /** Records with the missed-call flag unRead equal to status. */
    public void findByStatus(int status, FindMultiCallback<AvCallHis> callback) {
        LitePal.where("unRead=?", String.valueOf(status)).findAsync(AvCallHis.class).listen(callback);
    }

    /** One page of the records created at or after fromTime, newest first. */
    public void findCallHisPage(long fromTime, int pageSize, int pageIndex, FindMultiCallback<AvCallHis> callback) {
        LitePal.where("creatTime>=?", String.valueOf(fromTime))
                .order("creatTime desc")
                .limit(pageSize)
                .offset(pageSize * pageIndex)
                .findAsync(AvCallHis.class)
                .listen(callback);
    }

    public void deleteByMeeting(int callType, int meetingId, UpdateOrDeleteCallback callback) {
        LitePal.deleteAllAsync(AvCallHis.class, "callType=? and meetingId=?", String.valueOf(callType), String.valueOf(meetingId))
                .listen(callback);
    }
}
