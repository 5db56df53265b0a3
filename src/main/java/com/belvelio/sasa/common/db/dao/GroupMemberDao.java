/*
 * Stores group members per group through LitePal and mirrors updates into GroupMemberCache. A
 * member is keyed by the pair of group id and user id. saveMembers replaces a group's whole member
 * set. updateMemberInfo patches one member in the table and in the cache.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.friend.GroupMemberCache;

import java.util.List;

import org.litepal.LitePal;

public class GroupMemberDao {

    private Object lock = new Object();


    private static class InstanceHolder {
        private static final GroupMemberDao instance = new GroupMemberDao();
    }

    public static GroupMemberDao getInstance() {
        return InstanceHolder.instance;
    }


    public GroupMemberBean findMember(String groupId, String userId) {
        List<GroupMemberBean> list = LitePal.where("groupId=? and userId=?", groupId, userId)
                .find(GroupMemberBean.class);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Empty nickName or thumbnail arguments are skipped, and with both empty the method returns
     * before touching the table or the cache.
     */
    public void updateMemberInfo(String groupId,String userId, String nickName, String thumbnail) {
        ContentValues cvs = new ContentValues();

        if(!TextUtils.isEmpty(nickName)) {
            cvs.put("nickName", nickName);
        }
        if(!TextUtils.isEmpty(thumbnail)) {
            cvs.put("thumbnail", thumbnail);
        }

        if(cvs.size() == 0) {
            return;
        }

        LitePal.updateAll(GroupMemberBean.class, cvs, "groupId=? and userId=?", groupId, userId);

        // The cached member, if present, gets the same non-empty fields that were written to the
        // table.
        GroupMemberBean member = GroupMemberCache.initHandlers().getMember(groupId, userId);
        if(member != null) {
            if(!TextUtils.isEmpty(thumbnail)) {
                member.setThumbnail(thumbnail);
            }

            if(!TextUtils.isEmpty(nickName)) {
                member.setNickName(nickName);
            }
        }
    }

    /**
     * A null list is ignored. Otherwise the group's existing rows are deleted synchronously, each
     * bean is stamped with groupId, the list is saved asynchronously, and the cache is replaced at
     * once.
     */
    public void saveMembers(String groupId, List<GroupMemberBean> list) {
        if(list == null) {
            return;
        }
        LitePal.deleteAll(GroupMemberBean.class, "groupId=?", groupId);

        for(int i = 0; i < list.size(); i++) {
            list.get(i).setGroupId(groupId);
        }

        LitePal.saveAllAsync(list).listen(null);
        GroupMemberCache.initHandlers().updateMembers(groupId, list);
    }


}
