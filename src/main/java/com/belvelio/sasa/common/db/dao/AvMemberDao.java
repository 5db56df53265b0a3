/*
 * Reads the members of one meeting by meeting id, oldest creatTime first, either blocking or with
 * a callback.
 */
package com.belvelio.sasa.common.db.dao;

import com.belvelio.sasa.common.bean.AvMemberBean;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * Members of audio/video meetings, in the order they joined.
 */
public class AvMemberDao {

    private static class Holder {
        private static final AvMemberDao INSTANCE = new AvMemberDao();
    }

    public static AvMemberDao getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Runs on the calling thread and blocks until the query returns, so it should not be used
     * where the wait matters.
     */
    public List<AvMemberBean> queryByMeetingId(long meetingId) {
        return LitePal.where("meetingId=?", String.valueOf(meetingId)).order("creatTime").find(AvMemberBean.class);
    }

    /**
     * Same query and order as queryByMeetingId, but LitePal runs it in the background and hands
     * the list to callback.
     */
    public void findByMeetingId(long meetingId, FindMultiCallback<AvMemberBean> callback) {
        LitePal.where("meetingId=?", String.valueOf(meetingId)).order("creatTime").findAsync(AvMemberBean.class).listen(callback);
    }
}
