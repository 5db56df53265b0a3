/*
 * Supplies contact and group lists as LiveData Resources through NetworkBoundResource, which
 * combines rows read from local DAOs with a list fetched from the server over HTTP. For each kind
 * of list, createCall posts the server response, saveCallResult parses it and writes it into the
 * DAOs, and loadFromDb exposes the stored rows. shouldFetch always returns true, so each load
 * makes a network request. getFriends and getGroups simply delegate to the load methods.
 */
package com.belvelio.sasa.chat.contacts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.friend.FriendManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.BaseView;
import com.belvelio.sasa.common.mvvm.base.NetworkBoundResource;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ContactListRepository extends BaseView {
    public MediatorLiveData<Resource<List<Friend>>> getFriends(boolean requestFromDB) {
        return loadFriends(requestFromDB);
    }

    /**
     * requestFromDB is final because the anonymous subclass captures it. It is passed only to
     * getFriendsLive and has no effect on whether the network is called.
     */
    public MediatorLiveData<Resource<List<Friend>>> loadFriends(final boolean requestFromDB) {

        return new NetworkBoundResource<List<Friend>>() {

            @Override
            protected void saveCallResult(@NonNull BaseResp result) {
                // The anonymous TypeToken subclass keeps the generic List<Friend> type at run time
                // so the response can be parsed into Friend objects; the cast itself is unchecked.
                List<Friend> friends = (List<Friend>) result.getList(new TypeToken<List<Friend>>() {
                }.getType());
                // The fetched friends are written to the friend table and the recent-chat store
                // first, and then the same list is handed to deleteRemovedFriends.
                FriendDao.getInstance().saveFriendsFromFendano(friends);
                RecentChatDao.getInstance().saveFriendsInTransaction(friends);

                FriendManager.initHandlers().deleteRemovedFriends(friends);
            }

            @Override
            @NonNull
            protected LiveData<List<Friend>> loadFromDb() {
                return FriendDao.getInstance().getFriendsLive(requestFromDB);
            }

            @Override
            @NonNull
            protected LiveData<BaseResp> createCall() {
                final MediatorLiveData<BaseResp> data = new MediatorLiveData<>();

                // lastUpdateTime is always sent as "0" rather than a stored time, so every request
                // carries the same parameters.
                HttpRequest request = HttpRequest.create("/friend/friendList")
                        .addParam("lastUpdateTime", (Object) "0");

                // execute reports through an Observer, so its result is forwarded into data with
                // postValue, which may be called from any thread and delivers on the main thread.
                // data is returned before any response arrives and stays empty until then.
                ContactListRepository.this.execute(request, new Observer<BaseResp>() {
                    @Override
                    public void onChanged(@Nullable BaseResp value) {
                        data.postValue(value);
                    }
                });

                return data;
            }

            @Override
            protected boolean shouldFetch(@Nullable List<Friend> data) {
                // Returning true means the network request is made on every load, whatever the
                // database already holds.
                return true;
            }
        }.asLiveData();
    }



    public MediatorLiveData<Resource<List<GroupBean>>> getGroups() {
        return loadGroups();
    }

    public MediatorLiveData<Resource<List<GroupBean>>> loadGroups() {

        return new NetworkBoundResource<List<GroupBean>>() {

            @Override
            protected void saveCallResult(@NonNull BaseResp result) {
                List<GroupBean> groups = (List<GroupBean>) result.getList(new TypeToken<List<GroupBean>>() {
                }.getType());
                // Follows the same flow as the friend save, but no removal step follows, so groups
                // absent from the server list are not deleted here.
                GroupDao.getInstance().saveGroups(groups);
                RecentChatDao.getInstance().saveGroups(groups);
            }

            @Override
            @NonNull
            protected LiveData<List<GroupBean>> loadFromDb() {
                return GroupDao.getInstance().getGroupListLive();
            }

            @Override
            @NonNull
            protected LiveData<BaseResp> createCall() {
                final MediatorLiveData<BaseResp> data = new MediatorLiveData<>();

                // Uses the same fixed "0" lastUpdateTime as the friend request.
                HttpRequest request = HttpRequest.create("/group/groupList")
                        .addParam("lastUpdateTime", (Object) "0");

                ContactListRepository.this.execute(request, new Observer<BaseResp>() {
                    @Override
                    public void onChanged(@Nullable BaseResp value) {
                        data.postValue(value);
                    }
                });

                return data;
            }

            @Override
            protected boolean shouldFetch(@Nullable List<GroupBean> data) {
                return true;
            }
        }.asLiveData();
    }
}
