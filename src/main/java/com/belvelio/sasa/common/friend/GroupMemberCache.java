/*
 * Caches group members in memory under keys of the form "groupId#userId", falling back to
 * GroupMemberDao. updateMember stores a clone and notifies only the views whose tag under
 * R.id.tag_key equals that exact key. requestMember can show a placeholder built from a chat
 * message at once, then replaces it with the database record found on the work handler. Every
 * result is posted through mainHandler together with the group's display flag, which is read from
 * GroupCache.
 */
package com.belvelio.sasa.common.friend;

import android.view.View;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.dao.GroupMemberDao;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群成员缓存管理类
 */
public class GroupMemberCache extends BackgroundHandler {

    /**
     * Overwritten on every notifyMember call; the posted runnable reads a local copy, so a later
     * call cannot change a result that is already queued.
     */
    private boolean groupDisplay;
    Map<View, GroupMemberCallback> callbacksByView = new ConcurrentHashMap<>();

    private static class InstanceHolder {
        private static final GroupMemberCache instance = new GroupMemberCache();
    }

    public static GroupMemberCache initHandlers() {
        return InstanceHolder.instance;
    }

    /**
     * 添加数据监听
     */
    public void addCallback(View view, GroupMemberCallback callback) {
        callbacksByView.put(view, callback);
    }

    /**
     * 移除数据监听
     */
    public void removeCallback(View view) {
        callbacksByView.remove(view);
    }

    private ConcurrentHashMap<String, GroupMemberBean> membersByKey = new ConcurrentHashMap<>();

    /**
     * 更新或添加群成员信息
     *
     * @param groupId 群聊id
     * @param data    群成员信息
     */
    public void updateMember(String groupId, GroupMemberBean data) {
        GroupMemberBean member = data.clone();
        // Example: group "g1" and user "u5" give the key "g1#u5".
        String key = groupId + "#" + member.getUserId();
        membersByKey.put(key, member);

        for (Map.Entry<View, GroupMemberCallback> entry : callbacksByView.entrySet()) {
            View view = entry.getKey();
            // Matching here uses exact equality, not a prefix, so a view tagged "g1#u5" only
            // receives updates for user u5 in group g1.
            if (view != null && view.getTag(R.id.tag_key) != null
                    && key.equals(view.getTag(R.id.tag_key))) {
                notifyMember(groupId, member, entry.getValue());
            }
        }
    }

    public void updateMembers(String groupId, List<GroupMemberBean> data) {
        for (int i = 0; i < data.size(); i++) {
            updateMember(groupId, data.get(i));
        }
    }

    public void clearGroup(String groupId) {
        // Clears the cached members of the given group only.
        String prefix = groupId + "#";
        // Iterating the keySet of a ConcurrentHashMap while removing entries does not throw. A
        // prefix of "g1#" removes "g1#u5" but keeps "g10#u5".
        for (String key : membersByKey.keySet()) {
            if (key.startsWith(prefix)) {
                membersByKey.remove(key);
            }
        }
    }

    /**
     * 获取群成员信息(内存或者本地数据库)
     */
    public GroupMemberBean getMember(String groupId, String userId) {
        // Returns null when either id is empty. A database hit is cached and broadcast before it
        // is returned, and the DAO query runs on the caller's thread.
        if (!StringUtils2.isEmpty(groupId) && !StringUtils2.isEmpty(userId)) {
            String key = groupId + "#" + userId;
            GroupMemberBean bean = membersByKey.get(key);
            if (bean != null) {
                return bean;
            } else {
                GroupMemberBean member = GroupMemberDao.getInstance().findMember(groupId, userId);
                if (member != null) {
                    updateMember(groupId, member);
                    return member;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 请求群成员信息(内存、消息或者本地数据库)
     *
     * @param groupId  群聊id
     * @param imMsg    消息类
     * @param callback 监听callback
     */
    public void requestMember(String groupId, String userId, MyMessage imMsg, GroupMemberCallback callback) {

        // Returns without a callback when either id is empty.
        if (StringUtils2.isEmpty(groupId) || StringUtils2.isEmpty(userId)) {
            return;
        }

        String key = groupId + "#" + userId;
        GroupMemberBean bean = membersByKey.get(key);
        // A memory hit normally ends the request here; only if notifyMember throws does it fall
        // through to the message and database paths.
        if (bean != null) {
            try {
                notifyMember(groupId, bean, callback);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 用消息里面的数据先展示
        if (imMsg != null) {
            // Placeholder built from the sender fields of the message, so the view can show a name
            // and avatar before the database answers. It is also cached, so until a database
            // record replaces it, later requests for this key return the partial bean from memory.
            GroupMemberBean member = new GroupMemberBean();
            member.setGroupId(groupId);
            member.setUserId(imMsg.getFromUserId());
            member.setNickName(imMsg.getFromUserName());
            member.setThumbnail(imMsg.getFromUserImage());
            updateMember(groupId, member);
            notifyMember(groupId, member, callback);
        }

        // Runs for every request that missed memory. A database row overrides the placeholder both
        // in the callback and in the cache; with no row, the placeholder remains.
        getWorkHandler().post(() -> {
            GroupMemberBean groupMemberBean = GroupMemberDao.getInstance().findMember(groupId, userId);
            if (null != groupMemberBean) {
                notifyMember(groupId, groupMemberBean, callback);
                updateMember(groupId, groupMemberBean);
            }
        });
    }

    /**
     * 在主线程回调群成员信息及所在群聊的display标志
     */
    public void notifyMember(final String groupId, final GroupMemberBean bean, final GroupMemberCallback callback) {
        // A null bean, callback or mainHandler drops the result.
        if (callback != null && mainHandler != null && bean != null) {
            // GroupCache.getGroup may query the database on the calling thread when the group is
            // not yet in memory.
            GroupBean group = GroupCache.initHandlers().getGroup(groupId);
            // True only when the group exists and getDisplay() returns exactly 1; a missing group
            // gives false.
            groupDisplay = group != null && group.getDisplay() == 1;
            final boolean display = groupDisplay;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(bean, display);
                }
            });
        }
    }

}
