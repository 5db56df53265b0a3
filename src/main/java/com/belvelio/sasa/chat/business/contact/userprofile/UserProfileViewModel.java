/*
 * Holds profile state for friend screens and sends friend actions through the model. Relationship
 * settings and friend operations go as HTTP requests, while friend requests, acceptances and
 * notice replies go as TCP packets. Outcomes come back through LiveData. Size carries a success
 * code (an operation number, a setting index, or 101 to 104), position marks a failed one, and
 * error carries the server message. Friend operations with integer values and authority toggles
 * update the UI before the request, then repost the old value if it fails. A successful friend
 * operation also saves the Friend locally and broadcasts the change.
 */
package com.belvelio.sasa.chat.business.contact.userprofile;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.db.dao.StatisticsChatDao;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.belvelio.sasa.common.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class UserProfileViewModel extends AbsViewModel<UserProfileModel> {
    /**
     * Latest Friend to display. It is posted by loadFriend and by sendOperation's optimistic,
     * confirmed and rolled-back updates.
     */
    private MutableLiveData<Friend> friendLiveData = new MutableLiveData<>();
    private MutableLiveData<List<SettingAuthorityBean>> authorityListLiveData = new MutableLiveData<>();
    /**
     * A single toggled setting, posted optimistically by updateAuthority and reposted with the old
     * value on failure.
     */
    private MutableLiveData<SettingAuthorityBean> authorityLiveData = new MutableLiveData<>();

    public UserProfileViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Friend> getFriendLiveData() {
        return friendLiveData;
    }

    /**
     * The result arrives asynchronously through FriendCallback and is delivered with postValue, so
     * the callback thread does not matter.
     */
    public void loadFriend(String friendId, String source) {
        FriendInfoManager.getInstance().requestFriendInfo(friendId, source, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                getFriendLiveData().postValue(friend);
            }
        });
    }

    public MutableLiveData<List<SettingAuthorityBean>> getAuthorityListLiveData() {
        return authorityListLiveData;
    }

    public MutableLiveData<SettingAuthorityBean> getAuthorityLiveData() {
        return authorityLiveData;
    }

    /**
     * On success, posts the parsed list of settings to authorityListLiveData; otherwise posts the
     * server message as an error.
     */
    public void loadAuthorities(String userId) {
        HttpRequest request = HttpRequest.create("/friend/relationshipSet").setNeedToken(true)
                .addParam("findId", (Object) userId);
        getModel().sendRequest(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object object) {
                handleResponse((BaseResp) object);
            }

            public void handleResponse(@Nullable BaseResp resp) {
                if (resp.isOk()) {
                    List<SettingAuthorityBean> list = (List<SettingAuthorityBean>) resp.getList(new TypeToken<List<SettingAuthorityBean>>() {
                    }.getType());
                    getAuthorityListLiveData().postValue(list);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void deleteFriend(Friend friend) {
        getLoadingLiveData().postValue(true);
        // Operation 1 with value 1. The same Friend is passed as old and new, so the optimistic
        // post and any rollback both show it unchanged.
        sendOperation(friend, friend, 1, Integer.valueOf(1));

        // Local chat statistics for this user are deleted right away, without waiting for the
        // server's answer.
        StatisticsChatDao.getInstance().deleteStatisticsByTarget(friend.getUserId(), (UpdateOrDeleteCallback) null);
    }

    public void updateRemark(Friend friend, String remark) {
        getLoadingLiveData().postValue(true);
        // Working on a clone keeps the original for rollback. Because the remark is a String, no
        // optimistic post happens and the new remark appears only on success.
        Friend newFriend = friend.clone();
        newFriend.setRemarkName(remark);
        sendOperation(friend, newFriend, 5, remark);
    }

    /**
     * switchOperationValue flips the value on the clone and returns the new value. No loading
     * state is posted here, although the response handler still posts false.
     */
    public void toggleOperation(Friend friend, int operation) {
        Friend newFriend = friend.clone();
        int value = newFriend.switchOperationValue(operation);
        sendOperation(friend, newFriend, operation, value);
    }

    public void sendOperation(Friend friend, Friend newFriend, int operation, Object operationValue) {
        List<String> ids = new ArrayList<>();
        // The endpoint takes a list of ids, so a one-element list is sent.
        ids.add(friend.getUserId());

        // Integer values are applied to the UI optimistically before the request returns
        String value = "";
        if (operationValue instanceof Integer) {
            // Concatenation turns the Integer into its decimal text, so 1 becomes "1". The
            // operation number is sent as text the same way.
            value += operationValue;
            friendLiveData.postValue(newFriend);
        } else if (value instanceof String) {
            value = (String) operationValue;
        }

        HttpRequest request = HttpRequest.create("/friend/operation").setNeedToken(true)
                .addParam("friendIds", ids)
                .addParam("operation", (Object) (operation + ""))
                .addParam("operationValue", (Object) value);
        getModel().sendRequest(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object object) {
                handleResponse((BaseResp) object);
            }

            public void handleResponse(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    // Success posts the operation number itself as the size, so observers can tell
                    // which action finished, for example 5 for a remark.
                    getSizeLiveData().postValue(operation);

                    // After the Friend is saved, the callback hands it to
                    // FriendInfoManager.dispatchFriend.
                    FriendDao.getInstance().saveFriend(newFriend, friend -> syncFriend(friend));
                    RecentChatDao.getInstance().saveFriend(newFriend);

                    // Broadcast so that chat screens showing this friend can pick up the new
                    // values.
                    LiveBus.getInstance().post(LiveBusKey.CHAT_FRIEND_INFO_CHANGED, newFriend);
                    getFriendLiveData().postValue(newFriend);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());

                    // Position carries the failed operation number, and the original Friend is
                    // reposted to undo any optimistic change.
                    getPositionLiveData().postValue(operation);
                    getFriendLiveData().postValue(friend);
                }
            }

            private void syncFriend(Friend friend) {
                FriendInfoManager.getInstance().dispatchFriend(friend);
            }
        });
    }

    /**
     * The setting flips: authority 1 becomes 0 and any other value becomes 1, so authority 0 posts
     * value 1 for that index at once. The index doubles as the operation number.
     */
    public void updateAuthority(String userId, int index, int authority) {
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        int value = authority == 1 ? 0 : 1;
        getAuthorityLiveData().postValue(new SettingAuthorityBean(index, value));
        HttpRequest request = HttpRequest.create("/friend/operation").setNeedToken(true)
                .addParam("friendIds", ids)
                .addParam("operation", (Object) (index + ""))
                .addParam("operationValue", Integer.valueOf(value));
        getModel().sendRequest(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object object) {
                handleResponse((BaseResp) object);
            }

            public void handleResponse(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    // Success reports the setting index as the size code.
                    getSizeLiveData().postValue(index);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());

                    getPositionLiveData().postValue(index);
                    // The rollback reposts the original authority for the same index.
                    getAuthorityLiveData().postValue(new SettingAuthorityBean(index, authority));
                }
            }
        });
    }

    /**
     * Sends a chat event packet with empty text and posts 102 on success. sendFriendRequest uses
     * the same packet builder with the greeting text.
     */
    public void acceptFriend(Friend friend) {
        getLoadingLiveData().postValue(true);
        getModel().sendPacket(PacketFactory.chatEventPacket(friend, ""), new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(102);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void sendFriendRequest(Friend friend, String hi) {
        // A null or empty greeting is rejected before any loading state is posted, so no packet is
        // sent.
        if (TextUtils.isEmpty(hi)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.chat_tip_please_enter_msg));
            return;
        }
        getLoadingLiveData().postValue(true);
        getModel().sendPacket(PacketFactory.chatEventPacket(friend, hi), new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(101);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * Sends an acknowledgement for the notice with the given action. On success, action 0 posts
     * 103 and action 1 posts 104, and any other action succeeds without posting a code.
     */
    public void respondNotice(MyNotice notice, int action) {
        getLoadingLiveData().postValue(true);
        getModel().sendPacket(PacketFactory.noticeAckPacket(notice, action), new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    if (action == 0) {//同意加好友
                        getSizeLiveData().postValue(103);
                    } else if (action == 1) {
                        getSizeLiveData().postValue(104);
                    }
                } else {
                    // Server error 9 is reported as position 103 instead of as an error message.
                    if (resp.isError(9)) {
                        getPositionLiveData().postValue(103);
                    } else {
                        getErrorLiveData().postValue(resp.getMsg());
                    }
                }
            }
        });
    }
}
