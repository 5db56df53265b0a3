/*
 * Backs the group settings screen. It loads group info and group data over HTTP, sends setting
 * changes, and carries out leave and dismiss. Results reach the activity through LiveData and
 * reach other screens through LiveBus posts. Successful results are also written to local storage
 * through GroupDao, GroupMemberDao and RecentChatDao. Each setting change is echoed back as a
 * GroupSettingBean whose status, 1 or 2, tells the activity to keep or revert it.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.GroupMemberDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.MessageSender;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.belvelio.sasa.common.nio.packet.SendPacket;

import java.util.ArrayList;
import java.util.List;

public class GroupProfileViewModel extends AbsViewModel<ContactListRepository> {

    /**
     * Full group info, which the activity binds to both the member strip and the settings rows.
     */
    private MutableLiveData<GroupInfoBean> groupInfoLiveData;
    /**
     * Carries one setting-change result with status 1 (accepted) or 2 (rejected).
     */
    private MutableLiveData<GroupInfoBean.GroupSettingBean> groupSettingLiveData;
    private MutableLiveData<List<GroupMemberBean>> membersLiveData;
    /**
     * Receives the group id after a successful leave or dismiss.
     */
    private MutableLiveData<String> removedChatLiveData;

    /**
     * Used only for the 20008 response, which the activity shows as a blocking dialog before
     * closing.
     */
    private MutableLiveData<String> errorLiveData2;

    public GroupProfileViewModel(@NonNull Application application) {
        super(application);
        this.groupInfoLiveData = new MutableLiveData<>();
        this.groupSettingLiveData = new MutableLiveData<>();
        this.membersLiveData = new MutableLiveData<>();
        this.removedChatLiveData = new MutableLiveData<>();
        this.errorLiveData2 = new MutableLiveData<>();
    }

    public MutableLiveData<GroupInfoBean> getGroupInfoLiveData() {
        return groupInfoLiveData;
    }

    public MutableLiveData<GroupInfoBean.GroupSettingBean> getGroupSettingLiveData() {
        return groupSettingLiveData;
    }

    public MutableLiveData<List<GroupMemberBean>> getMembersLiveData() {
        return membersLiveData;
    }

    public MutableLiveData<String> getRemovedChatLiveData() {
        return removedChatLiveData;
    }

    public MutableLiveData<String> getErrorLiveData2() {
        return errorLiveData2;
    }

    /**
     * Starts two requests. The second one does not wait for or use the first one's result.
     */
    public void loadGroupInfo(final String groupId, boolean useCache) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/group/info")
                .setEncrypt(true)
                .param("gid", (Object) groupId)
                .param("lastUpdateTime", (Object) "0")
                .setUseCache(useCache);
        // A cached response only updates the UI; only a fresh successful response is saved to
        // GroupMemberDao.
        getModel().request(request, (resp) -> {
            getLoadingLiveData().postValue(false);
            if (resp.isCache()) {
                if (resp.isOk()) {
                    GroupInfoBean infoBean = resp.getData(GroupInfoBean.class);
                    getGroupInfoLiveData().postValue(infoBean);
                    List<GroupMemberBean> members = infoBean.getMembers();
                    getMembersLiveData().postValue(members);
                }
            } else {
                if (resp.isOk()) {
                    GroupInfoBean infoBean = resp.getData(GroupInfoBean.class);
                    getGroupInfoLiveData().postValue(infoBean);
                    List<GroupMemberBean> members = infoBean.getMembers();
                    getMembersLiveData().postValue(members);
                    //返回成员列表并保存本地
                    GroupMemberDao.getInstance().saveMembers(groupId, members);
                } else if (resp.isError(20008)) {
                    getErrorLiveData2().postValue(resp.getMsg());
                    GroupDao.getInstance().deleteGroup(groupId);
                } else {
                    getErrorLiveData().postValue("" + resp.getMsg());
                }
            }
        });

        // Fetches the group record under the key "gId" and saves it as both the group row and the
        // recent-chat entry before announcing the change.
        HttpRequest httpRequest = HttpRequest.create("/group/getGroup")
                .setEncrypt(true)
                .param("gId", (Object) groupId);
        getModel().request(httpRequest, (resp) -> {
            if (resp.isOk()) {
                GroupBean group = resp.getData(GroupBean.class);
                //save group
                GroupDao.getInstance().saveGroup(group);
                //save recent chat
                RecentChatDao.getInstance().saveGroup(group);
                //notify changed
                LiveBus.getInstance().post(LiveBusKey.CHAT_GROUP_INFO_CHANGED, group);
            }
        });
    }

    /**
     * The key is the same setting type the activity stored in tagKey, sent as a string. For
     * example, turning mute on sends type "6" with value "1", and on success updateToppingAndMute
     * receives -1 and 1.
     */
    public void setGroupInformation(final String groupId, int key, String newValue) {
        HttpRequest request = HttpRequest.create("/group/setInformation")
                .param("type", (Object) String.valueOf(key))
                .param("value", (Object) newValue)
                .param("gid", (Object) groupId);
        getModel().request(request, (resp) -> {
            // The echoed bean carries the requested value whether or not the server accepted it,
            // so the activity must check status before trusting the value.
            GroupInfoBean.GroupSettingBean bean = new GroupInfoBean.GroupSettingBean(key, newValue);
            if (resp.isOk()) {
                bean.setStatus(1);
                //notify changed
                LiveBus.getInstance().post(LiveBusKey.CHAT_GROUP_INFO_CHANGED_GROUP_ID, groupId);
                //modify data
                switch (key) {
                    case 1:
                        //update local group name
                        GroupDao.getInstance().updateGroupInfo(groupId, newValue, "");
                        break;
                    case 2:
                        //发送公告广播消息 关键字：@all
                        sendAllMentionNotice(groupId, newValue);
                        break;
                    case 4:
                        //update local nick name
                        GroupDao.getInstance().updateNickName(groupId, newValue);
                        break;
                    case 8:
                        // Switch values are always "0" or "1" here, so the parse succeeds; -1
                        // fills the other of the two fields.
                        GroupDao.getInstance().updateToppingAndMute(groupId, Integer.valueOf(newValue), -1);
                        break;
                    case 6:
                        GroupDao.getInstance().updateToppingAndMute(groupId, -1, Integer.valueOf(newValue));
                        break;
                    case 7:
                        GroupDao.getInstance().updateDisplay(groupId, newValue);
                        break;
                    default:
                        break;
                }
            } else {
                getErrorLiveData().postValue("" + resp.getMsg());
                // Posting status 2 makes the activity flip a switch back or leave a text row
                // unchanged.
                bean.setStatus(2);
            }
            getGroupSettingLiveData().postValue(bean);
        });
    }

    public void leaveGroup(String groupId) {
        HttpRequest request = HttpRequest.create("/group/leave")
                .setEncrypt(true)
                .param("gid", (Object) groupId);
        getModel().request(request, (resp) -> {
            if (resp.isOk()) {
                // On success the local group and its recent chat are removed, and both the
                // LiveData and the LiveBus removal signals are sent.
                GroupDao.getInstance().deleteGroup(groupId);
                getRemovedChatLiveData().postValue(groupId);
                RecentChatDao.getInstance().deleteChat(groupId, 2);

                //通知会话列表删除
                LiveBus.getInstance().post(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, groupId);
            } else {
                getErrorLiveData().postValue("" + resp.getMsg());
            }
        });
    }

    public void dismissGroup(final String groupId, String name) {
        getLoadingLiveData().postValue(true);
        // Dismiss goes over the TCP channel instead of HTTP; the packet carries the group id and
        // the name the activity passed.
        SendPacket packet = PacketFactory.userInfoUpdatePacket(groupId, name);
        getModel().sendPacket(packet, new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    GroupDao.getInstance().deleteGroup(groupId);
                    getRemovedChatLiveData().postValue(groupId);
                    RecentChatDao.getInstance().deleteChat(groupId, 2);
                    //通知会话列表删除
                    LiveBus.getInstance().post(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, groupId);
                } else {
                    // A failure reaches the user as a toast instead of through the error stream.
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void sendAllMentionNotice(String groupId, String notice) {
        String content = "@All " + notice;
        //创建文本消息内容
        MyMessageJson messageJson = new MyMessageJson(content);
        //@ 数据
        List<MyMessageJson.AtPart> parts = new ArrayList<>();
        // A single mention part with the id "-100" and the label "All" marks the message as
        // mentioning everyone.
        parts.add(new MyMessageJson.AtPart("-100", "All"));
        messageJson.setAtPartList(parts);
        MessageSender.send(buildMessage(groupId, 14, messageJson));
    }


    /**
     * Only the group id is set on the GroupBean, which is all ChatMessageFactory receives to
     * address the message.
     */
    private MyMessage buildMessage(String groupId, int type, MyMessageJson body) {
        GroupBean group = new GroupBean();
        group.setGId(groupId);
        return ChatMessageFactory.createOutgoing(group, type, body);
    }
}
