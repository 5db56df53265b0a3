/*
 * Loads a group's members over HTTP, filters them locally for search, and sends member management
 * and add or invite requests. Results go out through LiveData. The activity observes members,
 * searchResults and the size stream, whose value is the code of the operation that succeeded. The
 * loading LiveData is set true before each request and false when its reply is handled.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.GroupMemberDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersViewModel extends AbsViewModel<ContactListRepository> {

    private MutableLiveData<GroupInfoBean> groupInfo = new MutableLiveData<>();
    private MutableLiveData<List<GroupMemberBean>> members = new MutableLiveData<>();  //群成员列表
    private MutableLiveData<List<GroupMemberBean>> searchResults = new MutableLiveData<>();
    /**
     * Set only when the group info request fails with error 20008.
     */
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public GroupMembersViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<GroupMemberBean>> getMembers2() {
        return members;
    }

    public MutableLiveData<List<GroupMemberBean>> getSearchResults() {
        return searchResults;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    /**
     * 获取群信息
     */
    public void loadGroupInfo(String groupId, boolean loadCache) {
        // Cleared in onGroupInfoResponse whatever the outcome.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/group/info")
                .needToken(true)
                .addParam("gid", (Object) groupId)
                .addParam("lastUpdateTime", (Object) "0")
                .setLoadCache(loadCache);
        // groupId is captured so a fresh member list can be saved under that group.
        getModel().request(request, resp -> onGroupInfoResponse(groupId, resp));
    }

    /**
     * 获取群信息
     */
    private void onGroupInfoResponse(String groupId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        // A cached reply only republishes the members. Only a fresh OK reply is also written
        // through GroupMemberDao.
        if (resp.isCache()) {
            if (resp.isOk()) {
                GroupInfoBean groupInfo = resp.getData(GroupInfoBean.class);
                List<GroupMemberBean> members = groupInfo.getMembers();
                getMembers2().postValue(members);
            }
        } else if (resp.isOk()) {
            GroupInfoBean groupInfo = resp.getData(GroupInfoBean.class);
            List<GroupMemberBean> members = groupInfo.getMembers();
            getMembers2().postValue(members);
            GroupMemberDao.getInstance().saveMembers(groupId, members);
        } else if (resp.isError(20008)) {
            getErrorMessage().postValue(resp.getMsg());
            // 删除群聊
            GroupDao.getInstance().deleteGroup(groupId);
        } else {
            // The empty-string concatenation yields a String even when the message is null.
            getErrorLiveData().postValue("" + resp.getMsg());
        }
    }

    /**
     * 成员搜索
     */
    public void filterMembers(List items, String text) {
        // Only GroupMemberBean entries are tested, so title strings never appear in results. The
        // synthetic "-100" entry can still match.
        List<GroupMemberBean> result = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof GroupMemberBean) {
                GroupMemberBean member = (GroupMemberBean) item;
                // Matches the keyword against both the nickname and the user id.
                if (StringUtils2.matchesKeyword(text, new String[]{member.getNickName(), member.getUserId()})) {
                    result.add(member);
                }
            }
        }
        getSearchResults().postValue(result);
    }

    /**
     * 管理群成员
     */
    public void manageMember(String groupId, String userId, int actionId) {
        getLoadingLiveData().postValue(true);
        // The action code is sent as the "type" parameter, so 2, 3 and 4 map to promote, demote
        // and remove.
        HttpRequest request = HttpRequest.create("/group/management").needToken(true)
                .addParam("gid", (Object) groupId).addParam("gmid", (Object) userId).addParam("type", (Object) String.valueOf(actionId));
        getModel().request(request, resp -> onManageResponse(actionId, resp));
    }

    private void onManageResponse(int actionId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // On success the action code is echoed on the size LiveData so the activity can react
            // to that specific action.
            getSizeLiveData().postValue(actionId);
        } else {
            getToastLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 获取用户id
     */
    public ArrayList<String> getUserIds(List members) {
        // Skips any entry that is not a GroupMemberBean.
        ArrayList<String> userIds = new ArrayList<>();
        for (int i = 0, size = members.size(); i < size; i++) {
            Object selection = members.get(i);
            if (selection instanceof GroupMemberBean) {
                GroupMemberBean member = (GroupMemberBean) selection;
                userIds.add(member.getUserId());
            }
        }
        return userIds;
    }

    /**
     * 新增群成员
     */
    public void addMembers(String groupId, String groupName, final List<String> userIds) {
        // Sends the same invite packet as inviteMembers and also posts 12 on success; the activity
        // decides afterwards whether to reload.
        getLoadingLiveData().postValue(true);
        getModel().sendPacket(PacketFactory.groupInvitePacket(groupId, groupName, userIds), new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(12);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * 邀请加入
     */
    public void inviteMembers(String groupId, String groupName, final List<String> userIds) {
        // Same packet and same result code as addMembers. The difference is only in how the
        // activity treats the result.
        getLoadingLiveData().postValue(true);
        getModel().sendPacket(PacketFactory.groupInvitePacket(groupId, groupName, userIds), new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(12);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }
}
