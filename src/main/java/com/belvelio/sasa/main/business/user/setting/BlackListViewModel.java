/*
 * Holds the blacklist for BlackListActivity and runs the add and remove requests. Reads come from
 * FriendDao.findBlacklist and are posted to friendsLiveData. Writes go to /friend/operation with
 * operation "2" and an operationValue of "1" to add or "0" to remove. On success the change is
 * mirrored into the local black flag and the list is reloaded. The loading state is raised before
 * each request and cleared when its response arrives.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.friend.FriendListCallback;
import com.belvelio.sasa.common.friend.FriendManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.base.MyBaseMvvm;

import java.util.ArrayList;
import java.util.List;

public class BlackListViewModel extends AbsViewModel<MyBaseMvvm> {
    private MutableLiveData<List<Friend>> friendsLiveData = new MutableLiveData<>();

    public BlackListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<Friend>> getFriends() {
        return friendsLiveData;
    }

    public void loadFriends() {
        // The friend list is loaded first, and the blacklist is read only after that finishes. The
        // loader's status and friendList are not used; the posted list always comes from the
        // database.
        FriendManager.getInstance().loadFriendList(new FriendListCallback() {
            @Override
            public void onFriendsLoaded(boolean status, List<Friend> friendList) {
                FriendDao.getInstance().findBlacklist(list -> postFriends(list));
            }

            private void postFriends(List<Friend> friendList) {
                // postValue can be called from any thread, so it does not matter which thread the
                // DAO callback arrives on.
                getFriends().postValue(friendList);
            }
        });
    }

    public void reloadFriends() {
        FriendDao.getInstance().findBlacklist(list -> postFriends(list));
    }

    private void postFriends(List<Friend> friendList) {
        getFriends().postValue(friendList);
    }

    public void removeFriends(List<String> friendIds) {
        operateFriends(friendIds, "0");
    }

    public void addFriends(List<String> friendIds) {
        operateFriends(friendIds, "1");
    }

    private void operateFriends(List<String> friendIds, String operationValue) {
        getLoadingLiveData().postValue(true);
        getModel().execute(HttpRequest.create("/friend/operation")
                .setNeedLogin(true)
                .addParam("friendIds", friendIds)
                .addParam("operation", (Object) "2")
                .addParam("operationValue", (Object) operationValue)
            , baseRsp -> handleOperationResult(operationValue, friendIds, baseRsp));
    }


    /**
     * For example, removeFriends(["u1"]) sends operationValue "0". On success, u1's black flag is
     * set to false and reloadFriends posts the shorter list. On failure, the server's message is
     * shown as a toast and the local data stays as it was.
     */
    private void handleOperationResult(String operationValue, List friendIds, BaseResp baseRsp) {
        getLoadingLiveData().postValue(false);
        if (baseRsp.isOk()) {
            if ("0".equals(operationValue)) {
                FriendDao.getInstance().updateBlackByUserIds(friendIds, false, rows -> onBlacklistRemoved(rows));
            } else {
                FriendDao.getInstance().updateBlackByUserIds(friendIds, true, rows -> onBlacklistAdded(rows));
            }
        } else {
            ToastUtil.showCustomToastText(baseRsp.getMsg());
        }
    }

    private void onBlacklistRemoved(int rows) {
        reloadFriends();
    }

    private void onBlacklistAdded(int rows) {
        reloadFriends();
    }

    /**
     * Keeps the friends' order. An empty list gives an empty result.
     */
    public ArrayList<String> extractUserIds(List<Friend> friends) {
        ArrayList<String> list = new ArrayList<>();
        for (Friend friend : friends) {
            list.add(friend.getUserId());
        }

        return list;
    }

}
