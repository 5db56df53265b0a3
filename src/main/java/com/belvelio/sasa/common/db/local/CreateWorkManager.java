/*
 * Reads and writes CreateWorkBean rows through LitePal, matching rows by their createTime column.
 * One shared instance deletes matching rows asynchronously, patches chosen columns synchronously,
 * and loads every row asynchronously into the caller's callback. Each update builds a
 * ContentValues holding only the changed columns, so the other columns of matched rows keep their
 * values.
 */
package com.belvelio.sasa.common.db.local;

import android.content.ContentValues;

import com.belvelio.sasa.common.bean.watch.CreateWorkBean;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class CreateWorkManager {

    /**
     * Lazy holder: the instance is created the first time getInstance touches this class, and
     * class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static CreateWorkManager instance = new CreateWorkManager();
    }

    public static CreateWorkManager getInstance() {
        return SingletonHolder.instance;
    }

    private CreateWorkManager() {
    }

    /**
     * listen(null) starts the async delete with no completion callback, so the caller gets no
     * signal when rows are removed.
     */
    public void deleteByCreateTime(long createTime) {
        LitePal.deleteAllAsync(CreateWorkBean.class, "createTime=?", String.valueOf(createTime)).listen(null);
    }

    public void updateCoverAndLength(long createTime, String coverUrl, long totalLength) {
        ContentValues values = new ContentValues();
        values.put("coverUrl", coverUrl);
        values.put("totalLength", totalLength);
        // Every row whose createTime equals the argument is updated, and the affected-row count
        // that updateAll returns is dropped.
        LitePal.updateAll(CreateWorkBean.class, values, "createTime=?", String.valueOf(createTime));
    }

    public void updateStateAndUuid(long createTime, int state, String createUuid) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("createUuid", createUuid);
        LitePal.updateAll(CreateWorkBean.class, values, "createTime=?", String.valueOf(createTime));
    }

    public void updateState(long createTime, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        LitePal.updateAll(CreateWorkBean.class, values, "createTime=?", String.valueOf(createTime));
    }

    public void updateProgress(long createTime, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        LitePal.updateAll(CreateWorkBean.class, values, "createTime=?", String.valueOf(createTime));
    }

    public void findAll(FindMultiCallback<CreateWorkBean> listener) {
        LitePal.where().findAsync(CreateWorkBean.class).listen(listener);
    }

}
