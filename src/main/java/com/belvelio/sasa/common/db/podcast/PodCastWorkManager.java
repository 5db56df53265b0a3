/*
 * Stores PodCastCreateWorkBean rows through LitePal and matches them by createTime. One shared
 * instance deletes asynchronously with no completion callback and updates single columns
 * synchronously. It also queries all rows, or only rows in state 3, asynchronously into a
 * callback.
 */
package com.belvelio.sasa.common.db.podcast;

import android.content.ContentValues;

import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class PodCastWorkManager {

    private static class SingletonHolder {
        private static PodCastWorkManager instance = new PodCastWorkManager();
    }

    public static PodCastWorkManager getInstance() {
        return SingletonHolder.instance;
    }

    private PodCastWorkManager() {
    }

    public void deleteByCreateTime(long createTime) {
        // listen(null) gives no completion signal to the caller.
        LitePal.deleteAllAsync(PodCastCreateWorkBean.class, "createTime=?", String.valueOf(createTime)).listen(null);
    }

    public void updateState(long createTime, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // A createTime that matches no row changes nothing; the count that updateAll returns is
        // ignored.
        LitePal.updateAll(PodCastCreateWorkBean.class, values, "createTime=?", String.valueOf(createTime));
    }

    public void updateProgress(long createTime, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        LitePal.updateAll(PodCastCreateWorkBean.class, values, "createTime=?", String.valueOf(createTime));
    }

    public void findAll(FindMultiCallback<PodCastCreateWorkBean> listener) {
        LitePal.where().findAsync(PodCastCreateWorkBean.class).listen(listener);
    }

    // Finds the works whose state is 3
    public void findByState(FindMultiCallback<PodCastCreateWorkBean> listener) {
        LitePal.where("state=?", "3").findAsync(PodCastCreateWorkBean.class).listen(listener);
    }
}
