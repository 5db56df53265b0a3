package com.belvelio.sasa.common.db.dao;

import com.belvelio.sasa.common.bean.StatisticsChatBean;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

import android.content.ContentValues;

/**
 * How often the user chats with each target, for the "frequently contacted" list.
 */
public class StatisticsChatDao {

    /** Size of the frequently contacted list. */
    private static final int TOP_COUNT = 5;

    private static class Holder {
        private static final StatisticsChatDao INSTANCE = new StatisticsChatDao();
    }

    public static StatisticsChatDao getInstance() {
        return Holder.INSTANCE;
    }

    /** Counts one more chat with the target, adding it (or restoring a deleted one) if needed. */
    public void saveStatistics(SaveCallback callback, String targetId, int targetType, String targetImage, String targetName) {
        LitePal.where("targetId=? and targetType=?", targetId, String.valueOf(targetType))
                .findFirstAsync(StatisticsChatBean.class)
                .listen(found -> {
                    StatisticsChatBean bean = found != null ? found : new StatisticsChatBean();
                    bean.setTargetId(targetId);
                    bean.setTargetType(targetType);
                    bean.setTargetImage(targetImage);
                    bean.setTargetName(targetName);
                    bean.setIsDeleted(0);
                    bean.setNumberChats(found != null ? found.getNumberChats() + 1 : 1);
                    bean.saveAsync().listen(success -> {
                        if (callback != null) {
                            callback.onFinish(success);
                        }
                    });
                });
    }

    /** The most frequent targets that are not deleted, most frequent first. */
    public void findTopStatistics(FindMultiCallback<StatisticsChatBean> callback) {
        LitePal.where("isDeleted=0").order("numberChats desc").limit(TOP_COUNT)
                .findAsync(StatisticsChatBean.class).listen(callback);
    }

    /** Sets the deleted flag ("1" deleted, "0" not) of the target's rows. */
    public void markStatisticsDeleted(String targetId, String isDeleted) {
        ContentValues values = new ContentValues();
        values.put("isDeleted", isDeleted);
        LitePal.updateAllAsync(StatisticsChatBean.class, values, "targetId=?", targetId).listen(null);
    }

    public void deleteStatisticsByTarget(String targetId, UpdateOrDeleteCallback callback) {
        LitePal.deleteAllAsync(StatisticsChatBean.class, "targetId=?", targetId).listen(callback);
    }
}
