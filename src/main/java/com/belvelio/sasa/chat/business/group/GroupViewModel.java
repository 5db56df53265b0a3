/*
 * Backs the group screens of the chat app: each public action either sends an HTTP request or a
 * TCP packet through the repository, and its callback posts the outcome to a LiveData that the
 * screen observes. The group list and member list start from cached data held in a
 * MediatorLiveData, and network results are then added to that same object as a further source, so
 * each getter must run before its matching observe method. Success paths also update the local
 * stores (GroupDao, GroupMemberDao, RecentChatDao, NoticeDao) and broadcast changes on LiveBus.
 * Loading, error, toast and state signals go through the base class's LiveData, while finished
 * actions report a numeric code on editResult.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Application;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.repository.GroupRepository;
import com.belvelio.sasa.chat.bean.group.GroupCodeResp;
import com.belvelio.sasa.chat.bean.group.GroupCreateResp;
import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.chat.bean.group.GroupNoteBean;
import com.belvelio.sasa.chat.bean.group.GroupNoticeBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.GroupMemberDao;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.user.UserManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.MessageSender;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.util.PhoneUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The repository type parameter is what getModel() returns, and it supplies the request,
 * sendPacket and cached/fetch list methods used throughout.
 */
public class GroupViewModel extends AbsViewModel<GroupRepository> {

    private MutableLiveData<String> leftGroupId = new MutableLiveData<>();
    private MutableLiveData<List<GroupBean>> groupSearchResult = new MutableLiveData<>();
    /**
     * Null until getGroupList fills it from the cache; observeGroupList later adds the network
     * source to this same object, so observers keep one LiveData throughout.
     */
    private MediatorLiveData<Resource<List<GroupBean>>> groupList;
    private MutableLiveData<GroupInfoBean> groupInfo = new MutableLiveData<>();
    private MutableLiveData<GroupInfoBean.GroupSettingBean> groupSetting = new MutableLiveData<>();
    private MutableLiveData<GroupNoticeBean> groupNotice = new MutableLiveData<>();

    /**
     * Created from the groupId passed to the first getGroupMembers call; later calls return this
     * same object whatever id they pass.
     */
    private MediatorLiveData<Resource<List<GroupMemberBean>>> groupMembers;
    private MutableLiveData<List<Object>> memberList = new MutableLiveData<>();
    private MutableLiveData<List<Object>> memberSearchResult = new MutableLiveData<>();

    private MutableLiveData<GroupBean> createdGroup = new MutableLiveData<>();
    /**
     * Set by createGroup and read when its response arrives; a second createGroup before the first
     * response replaces the name that the first response will use.
     */
    private String groupName, groupImages;

    private MutableLiveData<GroupCodeResp> groupCode = new MutableLiveData<>();
    private MutableLiveData<List<GroupNoteBean>> groupNotes = new MutableLiveData<>();
    private MutableLiveData<Friend> friendInfo = new MutableLiveData<>();
    private MutableLiveData<String> removedNoticeId = new MutableLiveData<>();
    private MutableLiveData<String> groupRemovedMessage = new MutableLiveData<>();


    public GroupViewModel(Application application) {
        super(application);
    }

    /**
     * Lazily builds the cached list once, so repeated calls from the screen share one LiveData and
     * its observers.
     */
    public LiveData<Resource<List<GroupBean>>> getGroupList() {
        if (groupList == null)
            groupList = getModel().getCachedGroupList();
        return groupList;
    }

    /**
     * Needs getGroupList to have run first, because groupList is only assigned there and addSource
     * would be called on null otherwise.
     */
    public void observeGroupList() {
        MediatorLiveData<Resource<List<GroupBean>>> netLiveData = getModel().fetchGroupList();

        groupList.addSource(netLiveData, new Observer<Resource<List<GroupBean>>>() {
            @Override
            public void onChanged(Resource<List<GroupBean>> data) {
                // Uses postValue, so network emissions may arrive on any thread; each one replaces
                // whatever cached Resource was shown before.
                postResult(data);
            }

            private void postResult(Resource<List<GroupBean>> dataResource) {
                groupList.postValue(dataResource);
            }
        });
    }

    /**
     * Takes a raw list, because the adapter data can mix item types; anything that is not a
     * GroupBean is skipped.
     */
    public void searchGroups(List groups, String key) {
        List<GroupBean> list = new ArrayList<>();
        for (Object obj : groups) {
            if (obj instanceof GroupBean) {
                GroupBean groupBean = (GroupBean) obj;
                // String.contains is case-sensitive and an empty key matches every group: key
                // "Run" keeps "Running club" but drops "running club".
                if (groupBean.getGroupName().contains(key)) {
                    list.add(groupBean);
                }
            }
        }
        // Posts even an empty list, so a search with no hits clears the previous results on
        // screen.
        groupSearchResult.postValue(list);
    }

    /**
     * Starts two independent requests: the first fills groupInfo and the member table, and the
     * second refreshes the stored group row and recent-chat entry through saveGroup.
     */
    public void loadGroupInfo(String groupId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/group/info")
                .setNeedToken(true)
                .addParam("gid", groupId)
                .addParam("lastUpdateTime", "0")
                .setUseCache(true);
        getModel().request(request, resp -> onGroupInfoResp(groupId, resp));

        HttpRequest request2 = HttpRequest.create("/group/getGroup")
                .setNeedToken(true)
                .addParam("gId", groupId);
        getModel().request(request2, resp -> saveGroup(resp));
    }

    /**
     * Loading is switched off on every response, whether it comes from the cache or from the
     * network.
     */
    private void onGroupInfoResp(String groupId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        // A cached response only refreshes the screen: members are saved and errors are reported
        // only for network responses, so a failed cached lookup stays silent.
        if (resp.isCache()) {
            if (resp.isOk()) {
                GroupInfoBean groupInfoBean = resp.getData(GroupInfoBean.class);
                getGroupInfo().postValue(groupInfoBean);
            }
        } else {
            if (resp.isOk()) {
                GroupInfoBean groupInfoBean = resp.getData(GroupInfoBean.class);
                getGroupInfo().postValue(groupInfoBean);
                GroupMemberDao.getInstance().saveMembers(groupId, groupInfoBean.getMembers());
            } else if (resp.isError(20008)) {
                getGroupRemovedMessage().postValue(resp.getMsg());
                GroupDao.getInstance().deleteGroup(groupId);
            } else {
                // Concatenating with "" means a null message is posted as the text "null" rather
                // than as a null value.
                getErrorLiveData().postValue("" + resp.getMsg());
            }
        }
    }

    /**
     * Static because it touches only singletons; it saves the group, updates its recent-chat
     * entry, and then broadcasts the bean so other screens can redraw.
     */
    private static void saveGroup(BaseResp resp) {
        if (resp.isOk()) {
            GroupBean groupBean = resp.getData(GroupBean.class);
            GroupDao.getInstance().saveGroup(groupBean);
            RecentChatDao.getInstance().updateGroup(groupBean);
            LiveBus.get().post(LiveBusKey.CHAT_GROUP_INFO_CHANGED, groupBean);
        }
    }

    public LiveData<Resource<List<GroupMemberBean>>> getGroupMembers(String groupId) {
        if (groupMembers == null)
            groupMembers = getModel().getCachedGroupMembers(groupId);
        return groupMembers;
    }

    /**
     * Same pattern as observeGroupList: getGroupMembers must have created groupMembers first, and
     * the network source feeds that same object.
     */
    public void observeGroupMembers(String groupId) {
        MediatorLiveData<Resource<List<GroupMemberBean>>> netLiveData = getModel().fetchGroupMembers(groupId);

        groupMembers.addSource(netLiveData, new Observer<Resource<List<GroupMemberBean>>>() {
            @Override
            public void onChanged(Resource<List<GroupMemberBean>> data) {
                postResult(data);
            }

            private void postResult(Resource<List<GroupMemberBean>> dataResource) {
                groupMembers.postValue(dataResource);
            }
        });
    }

    /**
     * Sends no token flag, unlike the other group requests; type selects which setting the value
     * applies to, and the response handler branches on it.
     */
    public void setGroupInformation(String groupId, int type, String value) {
        HttpRequest request = HttpRequest.create("/group/setInformation")
                .addParam("type", String.valueOf(type))
                .addParam("value", value)
                .addParam("gid", groupId);

        getModel().request(request, resp -> onGroupSettingResp(type, value, groupId, resp));
    }

    /**
     * The posted bean carries the type and value, so the screen can match the result to the
     * control that changed.
     */
    private void onGroupSettingResp(int type, String value, String groupId, BaseResp resp) {
        GroupInfoBean.GroupSettingBean bean = new GroupInfoBean.GroupSettingBean(type, value);
        if (resp.isOk()) {
            // Status 1 marks success here and status 2 marks failure below.
            bean.setStatus(1);

            // The broadcast goes out before the local row is updated, so listeners that read
            // GroupDao at once may still see the old value.
            LiveBus.get().post(LiveBusKey.CHAT_GROUP_INFO_CHANGED_GROUP_ID, groupId);
            switch (type) {
                case 1:
                    GroupDao.getInstance().updateGroupInfo(groupId, value, "");
                    break;
                case 2:
                    sendAtAllMessage(groupId, value);
                    break;
                case 8:
                    // value must be a decimal integer, or Integer.valueOf throws; "1" writes 1 to
                    // the first field and passes -1 for the second, and type 6 below does the
                    // reverse.
                    GroupDao.getInstance().updateToppingAndMute(groupId, Integer.valueOf(value), -1);
                    break;
                case 6:
                    GroupDao.getInstance().updateToppingAndMute(groupId, -1, Integer.valueOf(value));
                    break;
                case 4:
                    GroupDao.getInstance().updateNickName(groupId, value);
                    break;
                case 7:
                    GroupDao.getInstance().updateDisplay(groupId, value);
                    break;
            }
        } else {
            getErrorLiveData().postValue("" + resp.getMsg());
            bean.setStatus(2);
        }
        // Posted on both branches, so the screen always learns the outcome and can reset a toggle
        // when status is 2.
        groupSetting.postValue(bean);
    }

    public void leaveGroup(String groupId) {
        HttpRequest request = HttpRequest.create("/group/leave")
                .setNeedToken(true)
                .addParam("gid", groupId);

        getModel().request(request, resp -> onLeaveGroupResp(groupId, resp));
    }

    /**
     * On success the group row and its recent chat are removed, and the id is posted both locally
     * and on LiveBus so list screens drop the item.
     */
    private void onLeaveGroupResp(String groupId, BaseResp resp) {
        if (resp.isOk()) {
            GroupDao.getInstance().deleteGroup(groupId);
            getLeftGroupId().postValue(groupId);
            RecentChatDao.getInstance().deleteChat(groupId, 2);
            LiveBus.get().post(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, groupId);
        } else {
            getErrorLiveData().postValue("" + resp.getMsg());
        }
    }

    /**
     * Does the same local cleanup as leaveGroup but over the TCP channel, shows a loading state,
     * and reports failure as a toast instead of on the error LiveData.
     */
    public void exitGroup(final String groupId, String userId) {
        getLoadingLiveData().postValue(true);
        SendPacket packet = PacketFactory.userInfoUpdatePacket(groupId, userId);

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    GroupDao.getInstance().deleteGroup(groupId);
                    getLeftGroupId().postValue(groupId);
                    RecentChatDao.getInstance().deleteChat(groupId, 2);
                    LiveBus.get().post(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, groupId);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void loadGroupNotice(String groupId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/group/notice")
                .setNeedToken(true)
                .addParam("gid", groupId);
        getModel().request(request, resp -> onGroupNoticeResp(resp));
    }

    /**
     * Failure posts state 1 instead of a message, which lets the screen show an empty or error
     * layout.
     */
    private void onGroupNoticeResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            groupNotice.postValue(resp.getData(GroupNoticeBean.class));
        } else {
            getStateLiveData().postValue(1);
        }
    }

    /**
     * Matches key against each member's nickname and user id through PhoneUtil.containsKeyword;
     * items that are not GroupMemberBean are skipped.
     */
    public void searchGroupMembers(List members, String key) {
        List<Object> list = new ArrayList<>();
        for (Object obj : members) {
            if (obj instanceof GroupMemberBean) {
                GroupMemberBean groupMemberBean = (GroupMemberBean) obj;
                if (PhoneUtil.containsKeyword(key, new String[]{groupMemberBean.getNickName(), groupMemberBean.getUserId()})) {
                    list.add(groupMemberBean);
                }
            }
        }
        memberSearchResult.postValue(list);
    }

    public void manageMember(String groupId, String gmid, int type) {
        HttpRequest request = HttpRequest.create("/group/management")
                .setNeedToken(true)
                .addParam("gid", groupId)
                .addParam("gmid", gmid)
                .addParam("type", String.valueOf(type));

        // The callback posts the request type back on editResult, so one observer can tell which
        // management action finished.
        getModel().request(request, resp -> onManageResp(type, resp));
    }

    private void onManageResp(int type, BaseResp resp) {
        if (resp.isOk()) {
            getEditResult().postValue(type);
        } else {
            getToastLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Builds a default name from the current user plus at most the first three friends. For
     * example, Ann creating a group with Bob, Cid, Dee and Eve produces "Ann,Bob,Cid,Dee,", which
     * is then trimmed to "Ann,Bob,Cid,Dee".
     */
    public void createGroup(List<Friend> friends) {
        getLoadingLiveData().postValue(true);
        StringBuilder groupNameThumb = new StringBuilder();
        groupNameThumb.append(UserManager.getUser().getNickname()).append(",");

        // Holds every selected friend's id, not just the three used in the name.
        List numberIds = new ArrayList();
        int size = friends.size();
        for (int i = 0; i < size; i++) {
            Friend friend = friends.get(i);
            numberIds.add(friend.getUserId());
            if (i < 3) {
                groupNameThumb.append(friend.getNickname()).append(",");
            }
        }

        // drop the trailing comma
        groupName = groupNameThumb.toString();
        // With an empty friends list the builder still holds "nickname,", so trimming leaves just
        // the user's nickname.
        groupName = groupName.substring(0, groupName.length() - 1);

        HttpRequest request = HttpRequest.create("/group/create")
                .setNeedToken(true)
                .addParam("groupName", groupName)
                .addParam("groupNumberIds", numberIds);

        getModel().request(request, resp -> onCreateGroupResp(resp));
    }

    /**
     * The created GroupBean is assembled locally from the returned gid and the groupName and
     * groupImages fields, not from server data.
     */
    private void onCreateGroupResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            GroupCreateResp groupCreateResp = resp.getData(GroupCreateResp.class);
            String gId = groupCreateResp.getGid();
            GroupBean groupBean = new GroupBean();
            groupBean.setGId(gId);
            groupBean.setGroupName(groupName);
            groupBean.setGroupImages(groupImages);
            createdGroup.postValue(groupBean);
        } else {
            getToastLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Keeps list order and skips non-member items; an empty list gives an empty result.
     */
    public ArrayList<String> collectUserIds(List dataList) {
        ArrayList<String> userIds = new ArrayList<>();
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            Object object = dataList.get(i);
            if (object instanceof GroupMemberBean) {
                userIds.add(((GroupMemberBean) object).getUserId());
            }
        }
        return userIds;
    }

    public void loadGroupCode(String code) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/group/codeGet")
                .setNeedToken(true)
                .addParam("qrCode", code);

        getModel().request(request, resp -> onGroupCodeResp(resp));
    }

    private void onGroupCodeResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            GroupCodeResp codeResp = resp.getData(GroupCodeResp.class);
            // Serialises the images list to JSON with Gson and stores it in groupImages, the
            // string form the GroupBean field uses.
            codeResp.setGroupImages(new Gson().toJson(codeResp.getImages()));
            groupCode.postValue(codeResp);
        } else {
            getToastLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Uses the same packet and response handling as sendGroupRequest; success posts edit code 10.
     */
    public void sendJoinRequest(String userId, String gId, String hello) {
        getLoadingLiveData().postValue(true);
        SendPacket packet = PacketFactory.friendApplyPacket(userId, gId, hello);

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getEditResult().postValue(10);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void sendGroupRequest(String userId, String gId, String hello) {
        getLoadingLiveData().postValue(true);
        SendPacket packet = PacketFactory.friendApplyPacket(userId, gId, hello);

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getEditResult().postValue(10);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * Sends the decision on a join notice and maps the reply onto the notice's stored status. A
     * success with applyStatus 0 stores 1, and with applyStatus 1 stores 2. Errors 14, 15 and 9
     * store 1, 2 and 3 respectively.
     */
    public void applyNoticeOperation(MyNotice notice, String gId, String createId, String applyId, String nick, String content, String flag, int applyStatus) {
        getLoadingLiveData().postValue(true);
        SendPacket packet = PacketFactory.groupUpdatePacket(gId, createId, applyId, nick, content, flag, applyStatus);

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getToastLiveData().postValue(PhoneUtil.getString(R.string.common_txt_sus));
                    // Any applyStatus other than 0 or 1 shows the success toast but leaves the
                    // notice unchanged.
                    if (applyStatus == 0) {
                        updateNoticeStatus(notice, 1);
                    } else if (applyStatus == 1) {
                        updateNoticeStatus(notice, 2);
                    }
                } else if (resp.isError(14)) {
                    getToastLiveData().postValue(resp.getMsg());
                    updateNoticeStatus(notice, 1);
                } else if (resp.isError(15)) {
                    getToastLiveData().postValue(resp.getMsg());
                    updateNoticeStatus(notice, 2);
                } else if (resp.isError(9)) {
                    getToastLiveData().postValue(resp.getMsg());
                    updateNoticeStatus(notice, 3);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }


    /**
     * Same outcome mapping as applyNoticeOperation, but builds the packet with groupCreatePacket,
     * which also carries verifyCode.
     */
    public void applyNoticeOperationWithCode(MyNotice notice, String gId, String createId, String applyId, String nick, String content, String flag, String verifyCode, int applyStatus) {
        getLoadingLiveData().postValue(true);
        SendPacket packet = PacketFactory.groupCreatePacket(gId, createId, applyId, nick, content, flag, verifyCode, applyStatus);

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getToastLiveData().postValue(PhoneUtil.getString(R.string.common_txt_sus));
                    if (applyStatus == 0) {
                        updateNoticeStatus(notice, 1);
                    } else if (applyStatus == 1) {
                        updateNoticeStatus(notice, 2);
                    }
                } else if (resp.isError(14)) {
                    getToastLiveData().postValue(resp.getMsg());
                    updateNoticeStatus(notice, 1);
                } else if (resp.isError(15)) {
                    getToastLiveData().postValue(resp.getMsg());
                    updateNoticeStatus(notice, 2);
                } else if (resp.isError(9)) {
                    getToastLiveData().postValue(resp.getMsg());
                    updateNoticeStatus(notice, 3);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * Mutates the caller's notice object before saving, so an adapter holding it sees the new
     * status even before the save callback runs.
     */
    public void updateNoticeStatus(MyNotice notice, int status) {
        notice.setApplyStatus(status);
        NoticeDao.getInstance().saveNotice(notice, b -> onNoticeStatusUpdated(b));
    }

    /**
     * The save result is ignored: edit code 11 is posted whether or not the save succeeded.
     */
    private void onNoticeStatusUpdated(boolean b) {
        getEditResult().postValue(11);
    }

    /**
     * Shares its packet and handling with inviteFriendsToGroup; success posts edit code 12.
     */
    public void inviteMembers(String users, String gId, List<String> group) {
        getLoadingLiveData().postValue(true);
        SendPacket packet = PacketFactory.groupInvitePacket(users, gId, group);

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getEditResult().postValue(12);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void inviteFriendsToGroup(String users, String gId, List<String> group) {
        getLoadingLiveData().postValue(true);
        SendPacket packet = PacketFactory.groupInvitePacket(users, gId, group);

        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getEditResult().postValue(12);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void loadFriendInfo(String code) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/friend/information")
                .setNeedToken(true)
                .addParam("findId", code);

        getModel().request(request, resp -> onFriendInfoResp(resp));
    }

    private void onFriendInfoResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            friendInfo.postValue(resp.getData(Friend.class));
        } else {
            getToastLiveData().postValue(resp.getMsg());
            // Posting null on failure lets the observer clear or close a previously shown profile.
            friendInfo.postValue(null);
        }
    }

    public LiveData<List<MyNotice>> getNotices() {
        return NoticeDao.getInstance().getMomentNotices();
    }

    /**
     * The removed id is posted right after the DAO call, so the screen drops the item without
     * reloading the list.
     */
    public void deleteNotice(String noticeId) {
        NoticeDao.getInstance().deleteNotice(noticeId);
        removedNoticeId.postValue(noticeId);
    }

    public void sendAtAllMessage(String groupId, String value) {
        String at = "@All " + value;
        MyMessageJson body = new MyMessageJson(at);

        // "-100" marks the mention of every member
        List<MyMessageJson.AtPart> list = new ArrayList<>();
        list.add(new MyMessageJson.AtPart("-100", "All"));
        body.setAtPartList(list);

        // Message type 14 is what this call sends; the at-part list set on the body carries the
        // mention.
        MyMessage myMessage = buildGroupMessage(groupId, 14, body);
        MessageSender.send(myMessage);
    }

    /**
     * Only the group id is set on the bean, so the message factory gets a group target without any
     * other group details.
     */
    public MyMessage buildGroupMessage(String groupId, int msgType, MyMessageJson body) {
        GroupBean bean = new GroupBean();
        bean.setGId(groupId);
        return ChatMessageFactory.createOutgoing(bean, msgType, body);
    }


    public MutableLiveData<List<GroupBean>> getGroupSearchResult() {
        return groupSearchResult;
    }

    public MutableLiveData<GroupInfoBean> getGroupInfo() {
        return groupInfo;
    }

    public MutableLiveData<GroupInfoBean.GroupSettingBean> getGroupSetting() {
        return groupSetting;
    }

    public MutableLiveData<String> getLeftGroupId() {
        return leftGroupId;
    }

    public MutableLiveData<GroupNoticeBean> getGroupNotice() {
        return groupNotice;
    }

    public MutableLiveData<List<Object>> getMemberSearchResult() {
        return memberSearchResult;
    }

    public MutableLiveData<GroupBean> getCreatedGroup() {
        return createdGroup;
    }

    public MutableLiveData<GroupCodeResp> getGroupCode() {
        return groupCode;
    }

    public MutableLiveData<Friend> getFriendInfo() {
        return friendInfo;
    }

    public MutableLiveData<String> getRemovedNoticeId() {
        return removedNoticeId;
    }

    public MutableLiveData<String> getGroupRemovedMessage() {
        return groupRemovedMessage;
    }

    /** Result code of a finished edit or management action (its request type). */
    public MutableLiveData<Integer> getEditResult() {
        return editResult;
    }

    /**
     * Declared after its getter, but as an instance field initializer it is assigned before the
     * constructor body runs, so getEditResult never returns null.
     */
    private final MutableLiveData<Integer> editResult = new MutableLiveData<>();
}
