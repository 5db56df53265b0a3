/*
 * Sends one group setting change to /group/setInformation and, on success, mirrors it on the
 * device. It broadcasts the group id as changed on the LiveBus, then either updates the stored
 * group row for the change type or, for a notice, sends an @All group message with the new text.
 * Each response ends with a GroupSettingBean posted on the setting LiveData, with status 1 on
 * success and 2 on failure, which the edit screen observes.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.MessageSender;

import java.util.ArrayList;
import java.util.List;

public class GroupEditViewModel extends AbsViewModel<ContactListRepository> {

    private MutableLiveData<GroupInfoBean.GroupSettingBean> settingLiveData = new MutableLiveData<>();

    public GroupEditViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<GroupInfoBean.GroupSettingBean> getSettingLiveData() {
        return settingLiveData;
    }


    /**
     * Modify group information
     */
    public void updateGroupInfo(String groupId, int type, String value) {

        // The numeric type is sent as a string. Type, value and group id are captured so the
        // callback can apply the change locally once the reply arrives.
        getModel().sendRequest(HttpRequest.create("/group/setInformation")
                        .addParam("type", String.valueOf(type))
                        .addParam("value", value)
                        .addParam("gid", groupId),
                baseResponse -> onUpdateResponse(type, value, groupId, baseResponse));
    }

    private void onUpdateResponse(int type, String value, String groupId, BaseResp response) {

        // Built from the request's own type and value, not from the response body.
        GroupInfoBean.GroupSettingBean bean = new GroupInfoBean.GroupSettingBean(type, value);

        if (response.isOk()) {
            // Success
            bean.setStatus(1);

            // Notify that the group info changed
            LiveBus.getInstance().post(LiveBusKey.CHAT_GROUP_INFO_CHANGED_GROUP_ID, groupId);

            // Update local data
            switch (type) {
                case 1:
                    // Type 1 (group name in the edit screen) updates the stored group info with
                    // the value and an empty third argument.
                    GroupDao.getInstance().updateGroupInfo(groupId, value, "");
                    break;
                case 4:
                    // Type 4 updates the stored nickname for this group.
                    GroupDao.getInstance().updateNickName(groupId, value);
                    break;
                case 2:
                    // A new notice is not written to the local store. It goes out to the group as
                    // an @All chat message instead.
                    sendAtAllMessage(groupId, value);

                    break;

                case 6:
                    // Types 6 and 8 share updateToppingAndMute, and each passes -1 for the field
                    // it leaves unchanged. value must be a numeric string here, because
                    // Integer.valueOf throws on anything else.
                    GroupDao.getInstance().updateToppingAndMute(groupId, -1, Integer.valueOf(value));
                    break;
                case 7:
                    GroupDao.getInstance().updateDisplay(groupId, value);
                    break;
                case 8:
                    GroupDao.getInstance().updateToppingAndMute(groupId, Integer.valueOf(value), -1);
                    break;
            }
        } else {
            // Failed
            getErrorLiveData().postValue("" + response.getMsg());

            bean.setStatus(2);
        }

        // Posted on both outcomes, so the edit screen learns the result of every request.
        getSettingLiveData().postValue(bean);
    }

    /**
     * Send AtAll notification message
     */
    public void sendAtAllMessage(String groupId, String notice) {

        // Example: the notice "Meeting at 5" becomes the message text "@All Meeting at 5".
        String text = "@All " + notice;
        MyMessageJson json = new MyMessageJson(text);

        List<MyMessageJson.AtPart> list = new ArrayList<>();
        // A single at-part with id "-100" and label "All" is attached alongside the text.
        list.add(new MyMessageJson.AtPart("-100", "All"));
        json.setAtPartList(list);

        // Built as message type 14 for this group, then handed to MessageSender.
        MyMessage message = buildMessage(groupId, 14, json);

        MessageSender.send(message);
    }

    public MyMessage buildMessage(String groupId, int msgType, MyMessageJson json) {
        // Only the group id is set on a fresh GroupBean, so the id is the only group detail the
        // factory receives from here.
        GroupBean g = new GroupBean();
        g.setGId(groupId);
        return ChatMessageFactory.createOutgoing(g, msgType, json);
    }
}
