/*
 * Reads and writes the local group table through LitePal and pushes changes to GroupCache, the
 * recent-chat list and the bus. Groups are soft-deleted through the del column. Setters write the
 * table first and then refresh the cache. Some setters re-read the row asynchronously before they
 * notify listeners.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.friend.GroupCache;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class GroupDao {

    private static class InstanceHolder {
        private static final GroupDao instance = new GroupDao();
    }

    public static GroupDao getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The ordering clause is appended to the WHERE string, so groups of type 1, 2 or 3 that are
     * not deleted come back sorted by type and then by name. The LiveData gets a single value.
     */
    public LiveData<List<GroupBean>> getGroupListLive() {
        final MutableLiveData<List<GroupBean>> liveData = new MutableLiveData<>();
        LitePal.where("type in (1,2,3) and del=0 order by type asc,groupName asc")
                .findAsync(GroupBean.class)
                .listen(new FindMultiCallback<GroupBean>() {
                    @Override
                    public void onFinish(List<GroupBean> t) {
                        liveData.postValue(t);
                    }
                });

        return liveData;
    }

    /**
     * isDeleted=true returns every group whose del is not 0, otherwise only del=0 groups.
     */
    public void findGroups(final boolean isDeleted, FindMultiCallback<GroupBean> callback) {
        LitePal.where(isDeleted ? "del!=0" : "del=0")
                .findAsync(GroupBean.class)
                .listen(callback);
    }

    public void findGroupsById(final String groupId, FindMultiCallback<GroupBean> callback) {
        LitePal.where("gId=?", groupId)
                .findAsync(GroupBean.class)
                .listen(callback);
    }

    public GroupBean findGroup(String groupId) {
        List<GroupBean> list = LitePal.where("gId=?", groupId).find(GroupBean.class);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Soft delete: the row stays and del is set to "1", so findGroups(true) still returns it and
     * restoreGroup can undo it.
     */
    public void deleteGroup(String groupId) {
        ContentValues cvs = new ContentValues();
        cvs.put("del", "1");
        LitePal.updateAll(GroupBean.class, cvs, "gID=?", groupId);
    }

    public void restoreGroup(String groupId) {
        ContentValues cvs = new ContentValues();
        cvs.put("del", "0");
        LitePal.updateAll(GroupBean.class, cvs, "gID=?", groupId);
    }

    public void updateDisplay(final String groupId, String show) {
        ContentValues cvs = new ContentValues();
        cvs.put("display", show);
        // The cache is refreshed only when at least one row matched the group id.
        if (LitePal.updateAll(GroupBean.class, cvs, "gId=?", groupId) > 0) {
            //刷新缓存信息
            GroupCache.initHandlers().refreshGroup(groupId);
        }
    }

    public void updateNickName(final String groupId, String nickName) {
        ContentValues cvs = new ContentValues();
        // An empty nickName adds nothing to the ContentValues, so nothing changes for that group.
        if (StringUtils2.isNotEmpty(nickName)) {
            cvs.put("nickName", nickName);
        }

        if (LitePal.updateAll(GroupBean.class, cvs, "gId=?", groupId) > 0) {
            //刷新缓存信息
            GroupCache.initHandlers().refreshGroup(groupId);
        }
    }

    /**
     * Empty name or image arguments keep the stored value. After the synchronous write the row is
     * re-read asynchronously, and the fresh copy goes to the cache, the recent-chat entry and the
     * CHAT_GROUP_INFO_CHANGED event.
     */
    public void updateGroupInfo(String groupId, String groupName, String groupImages) {
        ContentValues cvs = new ContentValues();
        if (StringUtils2.isNotEmpty(groupName)) {
            cvs.put("groupName", groupName);
        }

        if (StringUtils2.isNotEmpty(groupImages)) {
            cvs.put("groupImages", groupImages);
        }

        LitePal.updateAll(GroupBean.class, cvs, "gId=?", groupId);

        //刷新缓存信息
        findGroupsById(groupId, new FindMultiCallback<GroupBean>() {
            @Override
            public void onFinish(List<GroupBean> list) {
                if (list != null && list.size() > 0) {
                    GroupCache.initHandlers().updateGroup(list.get(0));

                    //更新会话列表
                    RecentChatDao.getInstance().saveGroup(list.get(0));
                    LiveBus.getInstance().post(LiveBusKey.CHAT_GROUP_INFO_CHANGED, list.get(0));
                }
            }
        });
    }

    /**
     * Only 0 or 1 are written for topping and mute, and other values leave that column as it is.
     * Listeners then get the re-read row the same way as in updateGroupInfo.
     */
    public void updateToppingAndMute(String groupId, final int topping, final int mute) {
        ContentValues cvs = new ContentValues();
        if (topping == 0 || topping == 1) {
            cvs.put("topping", topping);
        }

        if (mute == 0 || mute == 1) {
            cvs.put("mute", mute);
        }

        LitePal.updateAll(GroupBean.class, cvs, "gId=?", groupId);

        //刷新缓存信息
        findGroupsById(groupId, new FindMultiCallback<GroupBean>() {
            @Override
            public void onFinish(List<GroupBean> list) {
                if (list != null && list.size() > 0) {
                    GroupCache.initHandlers().updateGroup(list.get(0));

                    //更新会话列表
                    RecentChatDao.getInstance().saveGroup(list.get(0));
                    LiveBus.getInstance().post(LiveBusKey.CHAT_GROUP_INFO_CHANGED, list.get(0));
                }
            }
        });
    }

    public void saveGroup(GroupBean entity) {
        // switchGroupImages is called before persisting, so the stored and cached bean both hold
        // its result.
        entity.switchGroupImages();
        entity.saveOrUpdateAsync("gId=?", entity.getGroupId()).listen(null);
        // The cache is updated at once, while the async save may still be running.
        GroupCache.initHandlers().updateGroup(entity);
    }

    /**
     * Every group is first marked del=1. Groups absent from the list stay soft-deleted, and listed
     * ones are saved or updated by gId from their bean values.
     */
    public void saveGroups(List<GroupBean> list) {
        ContentValues cvs = new ContentValues();
        cvs.put("del", "1");
        LitePal.updateAll(GroupBean.class, cvs);

        for (int i = 0; i < list.size(); i++) {
            list.get(i).switchGroupImages();
            list.get(i).saveOrUpdateAsync("gId=?", list.get(i).getGroupId()).listen(null);
        }

        GroupCache.initHandlers().updateGroups(list);
    }

}
