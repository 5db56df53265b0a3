/*
 * Serves a group list and a group's member list as LiveData of Resource, read either only from
 * local storage or fresh from the server. getCachedGroupList follows the GroupDao live query, so
 * each later change to the stored groups is posted again with false as the flag; fetchGroupList
 * hands off to the inherited loadGroups. fetchGroupMembers posts /group/info members with true as
 * the flag, after passing them to GroupMemberDao under the same group id, and posts an error
 * carrying the server message otherwise.
 */
package com.belvelio.sasa.chat.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.GroupMemberDao;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.Resource;

import org.litepal.LitePal;

import java.util.List;

/**
 * Groups and group members: the stored copies, and fresh copies from the server that are saved
 * before they are posted.
 */
public class GroupRepository extends ContactListRepository {

    /** The stored groups only. */
    public MediatorLiveData<Resource<List<GroupBean>>> getCachedGroupList() {
        MediatorLiveData<Resource<List<GroupBean>>> result = new MediatorLiveData<>();
        LiveData<List<GroupBean>> db = GroupDao.getInstance().getGroupListLive();
        // Every emission of the stored list is wrapped and posted, later changes included, but
        // only while result itself has an active observer.
        result.addSource(db, groups -> result.postValue(Resource.of(groups, false)));
        return result;
    }

    /** Stored groups first, then the list from /group/groupList once saved. */
    public MediatorLiveData<Resource<List<GroupBean>>> fetchGroupList() {
        return loadGroups();
    }

    /** The stored members of one group. */
    public MediatorLiveData<Resource<List<GroupMemberBean>>> getCachedGroupMembers(String groupId) {
        MediatorLiveData<Resource<List<GroupMemberBean>>> result = new MediatorLiveData<>();
        // A one-shot async query: the members are posted once, so unlike getCachedGroupList later
        // changes to the stored rows reach no observer.
        LitePal.where("groupId=?", groupId).findAsync(GroupMemberBean.class)
                .listen(members -> result.postValue(Resource.of(members, false)));
        return result;
    }

    /** The members from /group/info; saved locally before they are posted. */
    public MediatorLiveData<Resource<List<GroupMemberBean>>> fetchGroupMembers(String groupId) {
        MediatorLiveData<Resource<List<GroupMemberBean>>> result = new MediatorLiveData<>();
        HttpRequest request = HttpRequest.create("/group/info")
                .setNeedToken(true)
                .addParam("gid", groupId)
                .addParam("lastUpdateTime", "0");
        request(request, resp -> {
            if (resp != null && resp.isOk()) {
                GroupInfoBean info = resp.getData(GroupInfoBean.class);
                // A missing data body gives null members, which are still passed to saveMembers
                // and posted as the success value.
                List<GroupMemberBean> members = info == null ? null : info.getMembers();
                // saveMembers is called before postValue, so the store is written to before
                // observers receive the fresh list.
                GroupMemberDao.getInstance().saveMembers(groupId, members);
                result.postValue(Resource.of(members, true));
            } else {
                // A null response and a not-ok response both post an error with null data; only a
                // non-null response supplies a message.
                result.postValue(Resource.error(null, resp == null ? null : resp.getMsg()));
            }
        });
        return result;
    }
}
