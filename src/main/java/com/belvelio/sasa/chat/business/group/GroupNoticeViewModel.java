/*
 * Backs both notice screens. It sends join-request replies over TCP, records the resulting status,
 * loads the sender's profile over HTTP, and lists or deletes stored notices. Both reply calls
 * share one response mapping: success stores status 1 for action 0 and 2 for action 1; error codes
 * 14, 15 and 9 store 1, 2 and 3; any other error only shows its message. Each stored status goes
 * through updateApplyStatus, whose save callback posts 11 on the size LiveData. The loading flag
 * is set before each network call and cleared in its callback.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.List;

public class GroupNoticeViewModel extends AbsViewModel<ContactListRepository> {
    /**
     * Holds the loaded profile; null marks a failed load.
     */
    private MutableLiveData<Friend> friendLiveData = new MutableLiveData<>();
    /**
     * Carries the msgId of each notice deleted through deleteNotice.
     */
    private MutableLiveData<String> removedMsgLiveData = new MutableLiveData<>();

    public GroupNoticeViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Friend> getFriendLiveData() {
        return friendLiveData;
    }

    public MutableLiveData<String> getRemovedMsgLiveData() {
        return removedMsgLiveData;
    }

    /**
     * The action is 0 to allow and 1 to decline, as the detail screen passes it. The reply is
     * built with groupUpdatePacket.
     */
    public void sendGroupReply(MyNotice notice, String fromId, String nickName, String headImg, String groupId,
                               String groupName, String msgId, int action) {
        getLoadingLiveData().postValue(true);

        // Every update in the callback uses postValue, which works from any thread.
        getModel().sendPacket(PacketFactory.groupUpdatePacket(fromId, nickName, headImg,
                groupId, groupName, msgId, action), new TcpObserver() {

            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getToastLiveData().postValue(StringUtils2.getString(R.string.common_txt_sus));
                    if (action == 0) {//同意
                        updateApplyStatus(notice, 1);
                    } else if (action == 1) {//拒绝
                        updateApplyStatus(notice, 2);
                    }
                } else if (resp.isError(14)) {
                    getToastLiveData().postValue(resp.getMsg());
                    updateApplyStatus(notice, 1);

                } else if (resp.isError(15)) {//拒绝过
                    getToastLiveData().postValue(resp.getMsg());
                    updateApplyStatus(notice, 2);

                } else if (resp.isError(9)) {//已经过期了
                    getToastLiveData().postValue(resp.getMsg());
                    updateApplyStatus(notice, 3);

                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * Same response mapping as sendGroupReply, but the packet comes from groupCreatePacket and
     * also carries shareUserId.
     */
    public void sendGroupReplyWithShare(MyNotice notice,
                                        String fromId, String nickName, String headImg,
                                        String groupId, String groupName, String msgId,
                                        String shareUserId, int action) {
        getLoadingLiveData().postValue(true);

        getModel().sendPacket(PacketFactory.groupCreatePacket(fromId, nickName, headImg,
                groupId, groupName, msgId, shareUserId, action), new TcpObserver() {

            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getToastLiveData().postValue(StringUtils2.getString(R.string.common_txt_sus));
                    if (action == 0) {//同意
                        updateApplyStatus(notice, 1);
                    } else if (action == 1) {//拒绝
                        updateApplyStatus(notice, 2);
                    }
                } else if (resp.isError(14)) {
                    getToastLiveData().postValue(resp.getMsg());
                    updateApplyStatus(notice, 1);

                } else if (resp.isError(15)) {//拒绝过
                    getToastLiveData().postValue(resp.getMsg());
                    updateApplyStatus(notice, 2);

                } else if (resp.isError(9)) {//已经过期了
                    getToastLiveData().postValue(resp.getMsg());
                    updateApplyStatus(notice, 3);

                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * Changes the given notice before saving it, so the caller's object and the stored row agree
     * on the status.
     */
    public void updateApplyStatus(MyNotice notice, int status) {
        notice.setApplyStatus(status);//1同意2拒绝
        NoticeDao.getInstance().saveNotice(notice, this::notifyFinish);
    }

    private void notifyFinish(boolean success) {
        // The success flag is not read: 11 is posted whether or not the save succeeded.
        getSizeLiveData().postValue(11);
    }

    public void loadFriendInfo(String friendId) {
        getLoadingLiveData().postValue(true);
        // An authenticated GET that passes the friend id as findId.
        getModel().request(HttpRequest.get("/friend/information")
                .setAuth(true)
                .addParam("findId", friendId), this::onFriendInfoResponse);
    }

    /**
     * On failure, both a toast and null are posted; the detail screen treats null as a cue to
     * close.
     */
    private void onFriendInfoResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getFriendLiveData().postValue(resp.getData(Friend.class));
        } else {
            getToastLiveData().postValue(resp.getMsg());
            getFriendLiveData().postValue(null);
        }
    }

    public LiveData<List<MyNotice>> getNotices() {
        // Returns the DAO's LiveData as is; each call fetches it from the DAO again.
        return NoticeDao.getInstance().getMomentNotices();
    }

    public void deleteNotice(String msgId) {
        // The posted id removes the row on screen whether or not getNotices emits again after the
        // delete.
        NoticeDao.getInstance().deleteNotice(msgId);
        getRemovedMsgLiveData().postValue(msgId);
    }
}
