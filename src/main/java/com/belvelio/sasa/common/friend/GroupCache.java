/*
 * Caches group records in memory by group id, falling back to the local GroupDao database and then
 * to the /group/getGroup server call. Every group that is found goes through updateGroup, which
 * stores a clone and pushes the group to each registered view whose tag under R.id.tag_key starts
 * with "groupId#". Results reach callbacks only through mainHandler, which comes from
 * BackgroundHandler, while database lookups for requestGroup run on the work handler. initHandlers
 * and getInstance both return the same lazily created singleton.
 */
package com.belvelio.sasa.common.friend;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.callback.FindMultiCallback;

/**
 * 群聊缓存管理类
 */
public class GroupCache extends BackgroundHandler {

    /**
     * Listeners keyed by view, so registering the same view again replaces its callback; an entry
     * stays, and keeps its view referenced, until removeCallback is called.
     */
    Map<View, GroupResultCallback> callbacksByView = new ConcurrentHashMap<>();

    /**
     * The holder class is only initialised on first access, and the JVM's class-initialisation
     * lock ensures that just one instance is built.
     */
    private static class InstanceHolder {
        private static final GroupCache instance = new GroupCache();
    }
    
    public static GroupCache initHandlers() {
        return InstanceHolder.instance;
    }

    public static GroupCache getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * 添加数据监听
     */
    public void addCallback(View view, GroupResultCallback callback) {
        callbacksByView.put(view, callback);
    }

    /**
     * 移除数据监听
     */
    public void removeCallback(View view) {
        callbacksByView.remove(view);
    }

    private ConcurrentHashMap<String, GroupBean> groupsById = new ConcurrentHashMap<>();

    /**
     * 更新或添加群聊信息
     */
    public void updateGroup(GroupBean data) {
        // The map stores the result of data.clone(), while the listeners below receive the
        // caller's own object.
        GroupBean group = data.clone();
        groupsById.put(group.getGroupId(), group);

        for (Map.Entry<View, GroupResultCallback> entry : callbacksByView.entrySet()) {
            View view = entry.getKey();
            // The "#" in the prefix keeps ids apart: for group "g1", a tag "g1#u5" matches but
            // "g10#u5" does not. Tags stored under tag_key must be Strings or the cast throws.
            if (view != null && view.getTag(R.id.tag_key) != null && ((String) view.getTag(R.id.tag_key)).startsWith(data.getGroupId() + "#")) {
                notifyCallback(data, entry.getValue());
            }
        }
    }

    /**
     * Reloads a group from the database and overwrites the memory copy; when the database has no
     * row, the cached entry is left unchanged.
     */
    public void refreshGroup(String groupId) {
        GroupBean groupBean = GroupDao.getInstance().findGroup(groupId);
        if (null != groupBean) {
            updateGroup(groupBean);
        }
    }

    /**
     * An empty list does nothing; each element is cached and broadcast in turn.
     */
    public void updateGroups(List<GroupBean> data) {
        for (int i = 0; i < data.size(); i++) {
            updateGroup(data.get(i));
        }
    }

    /**
     * 获取群聊信息(内存或者本地数据库)
     */
    public GroupBean getGroup(String groupId) {
        // Synchronous lookup that runs the DAO query on the caller's thread. A null or empty id
        // returns null, and a database hit is cached and broadcast before it is returned.
        if (StringUtils2.isEmpty(groupId)) return null;
        GroupBean groupBean = groupsById.get(groupId);
        if (groupBean != null) {
            return groupBean;
        } else {
            GroupBean group = GroupDao.getInstance().findGroup(groupId);
            if (group != null) {
                updateGroup(group);
                return group;
            } else {
                return null;
            }
        }
    }

    /**
     * 请求群聊信息(内存、本地数据库或者server)
     */
    public void requestGroup(String groupId, GroupResultCallback callback) {
        // An empty id returns without ever calling the callback. A memory hit is delivered right
        // away through mainHandler, and a miss moves the database and server fallback onto the
        // work handler.
        if (StringUtils2.isEmpty(groupId)) return;
        GroupBean groupBean = groupsById.get(groupId);
        if (null != groupBean) {
            notifyCallback(groupBean, callback);
        } else {
            getWorkHandler().post(() -> loadGroupFromDb(groupId, callback));
        }
    }

    /**
     * 加载群聊数据
     *
     * @param groupId  群聊id
     * @param callback 监听者
     */
    private void loadGroupFromDb(String groupId, GroupResultCallback callback) {
        // The callback is posted before updateGroup broadcasts to views; a database miss falls
        // through to the server request with the same callback.
        GroupBean group = GroupDao.getInstance().findGroup(groupId);
        if (null != group) {
            notifyCallback(group, callback);
            updateGroup(group);
        } else {
            fetchGroup(groupId, callback);
        }
    }

    /**
     * get group info from server.
     */
    public void fetchGroup(String groupId, GroupResultCallback callback) {
        // Without a network the loading dialog is hidden and the callback is never called.
        if (!NetworkUtils2.isNetworkAvailable()) {
            DialogHelper.hideLoading();
            return;
        }
        HttpRequest request = HttpRequest.create("/group/getGroup").addParam("gId", (Object) groupId);
        HttpClient.getInstance().execute(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                // The response object is cast to BaseResp before handling.
                handleResponse((BaseResp) o);
            }

            public void handleResponse(@Nullable BaseResp resp) {
                // The loading dialog is hidden for every response, whether success, 20008 or any
                // other error.
                DialogHelper.hideLoading();
                if (resp.isOk()) {
                    GroupBean groupBean = resp.getData(GroupBean.class);
                    // A server group is delivered, cached and saved only while the network is
                    // still available when the reply arrives.
                    if (groupBean != null && NetworkUtils2.isNetworkAvailable()) {
                        notifyCallback(groupBean, callback);
                        updateGroup(groupBean);
                        GroupDao.getInstance().saveGroup(groupBean);
                    }
                } else if (resp.isError(20008)) {
                    // 群聊已删除
                    GroupDao.getInstance().findGroupsById(groupId, new FindMultiCallback<GroupBean>() {
                        @Override
                        public void onFinish(List<GroupBean> list) {
                            // For a deleted group the stored record is reused with del set to 1;
                            // if there is none, a placeholder with the default name string and
                            // empty images is built. Either way, callers still receive a group
                            // object marked as deleted.
                            GroupBean group;
                            if (list != null && list.size() > 0 && list.get(0) != null) {
                                group = list.get(0);
                                group.setDel(1);
                            } else {
                                group = new GroupBean();
                                group.setGId(groupId);
                                group.setGroupName(StringUtils2.getString(R.string.chat_txt_group_chats_default_name));
                                group.setGroupImages("");
                                group.setDel(1);
                            }
                            if (group != null && NetworkUtils2.isNetworkAvailable()) {
                                notifyCallback(group, callback);
                                updateGroup(group);
                                GroupDao.getInstance().saveGroup(group);
                            }
                        }
                    });
                }
            }

        });
    }

    /**
     * 在主线程回调群聊信息
     */
    private void notifyCallback(final GroupBean data, final GroupResultCallback callback) {
        // Without a callback or a mainHandler the result is dropped silently.
        if (callback != null && mainHandler != null) {
            mainHandler.post(() -> deliverResult(callback, data));
        }
    }

    /**
     * Runs on mainHandler's thread through the lambda posted above.
     */
    private static void deliverResult(GroupResultCallback callback, GroupBean data) {
        callback.onResult(data);
    }
}
