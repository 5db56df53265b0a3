/*
 * Holds the state for the new-friends screen: a search flag, search results, a mediator carrying
 * notice lists, and the notices that were accepted or rejected. Notice lists come from the model's
 * `queryNotices`. `getNotices` creates the mediator once, and `loadNotices` attaches each later
 * query to it as a source, so `getNotices` must be called first. `searchUser` queries the
 * `/friend/findUser` HTTP endpoint. `handleNotice` sends a TCP acknowledgement and routes the
 * reply to the accepted, rejected, position or error `LiveData`.
 */
package com.belvelio.sasa.chat.business.contact.newfriend;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.belvelio.sasa.common.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NewFriendViewModel extends AbsViewModel<NewFriendViewModel2> {
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<List<Friend>> searchResults = new MutableLiveData<>();
    private MutableLiveData<List<Friend>> friendResults = new MutableLiveData<>();

    private MediatorLiveData<Resource<List<MyNotice>>> notices;
    private MutableLiveData<MyNotice> acceptedNotice = new MutableLiveData<>();
    private MutableLiveData<MyNotice> rejectedNotice = new MutableLiveData<>();

    public NewFriendViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<MyNotice> getRejectedNotice() {
        return rejectedNotice;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<MyNotice> getAcceptedNotice() {
        return acceptedNotice;
    }

    public MutableLiveData<List<Friend>> getSearchResults() {
        return searchResults;
    }

    public MediatorLiveData<Resource<List<MyNotice>>> getNotices(boolean sync) {
        // The mediator is created only once, so `sync` matters only on the first call; later
        // callers share this instance.
        if (notices == null) {
            notices = getModel().queryNotices(sync);
        }
        return notices;
    }

    public void loadNotices(boolean sync) {
        // Each call makes a new query and adds it as a source. Sources added by earlier calls stay
        // attached.
        MediatorLiveData<Resource<List<MyNotice>>> newNotices = getModel().queryNotices(sync);
        notices.addSource(newNotices, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleNotices((Resource<List<MyNotice>>) o);
            }

            public void handleNotices(@Nullable Resource<List<MyNotice>> data) {
                // Forwards each query result into the shared mediator, so the activity's single
                // observer sees every reload.
                notices.postValue(data);
            }
        });
    }

    public void searchUser(String text) {
        // Loading is reported through the base class's loading `LiveData`, not through the
        // `loading` field.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/friend/findUser").withAuth(true).addParam("account", (Object) text);
        getModel().requestHttp(request, new Observer() {
            @Override
            public void onChanged(@Nullable final Object o) {
                handleResponse((BaseResp) o);
            }

            public void handleResponse(@Nullable final BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    List<Friend> res = (List<Friend>) resp.getList(new TypeToken<List<Friend>>() {
                    }.getType());
                    List<Friend> friends = new ArrayList<>(res.size());
                    for (int i = 0; i < res.size(); i++) {
                        Friend friend = res.get(i);
                        // Each returned friend gets type 0 before being posted.
                        friend.setType(0);
                        friends.add(friend);
                    }
                    // An empty result posts a "no result" error instead of an empty list, so
                    // `searchResults` keeps whatever it last held.
                    if (res.size() > 0)
                        searchResults.postValue(friends);
                    else getErrorLiveData().postValue(StringUtils2.getString(R.string.common_tip_no_result));
                } else getErrorLiveData().postValue(resp.getMsg());
            }
        });
    }

    public void requestDelete(MyNotice notice) {
        // The notice is not used here. Posting 105 only signals the activity, which performs the
        // delete using its stored `pendingMsgId`.
        getSizeLiveData().postValue(105);
    }

    /**
     * `type` is 0 to accept and 1 to reject, matching the confirm and reject clicks in the
     * activity.
     */
    public void handleNotice(MyNotice notice, int type) {
        getLoadingLiveData().postValue(true);
        getModel().sendTcp(PacketFactory.noticeAckPacket(notice, type), new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                // A success is routed by `type`. Error code 9 posts 103 to the position
                // `LiveData`, and any other failure posts the server's message.
                if (resp.isOk()) {
                    if (type == 0) acceptedNotice.postValue(notice);
                    else if (type == 1) rejectedNotice.postValue(notice);
                } else if (resp.isError(9))
                    getPositionLiveData().postValue(103);
                else getErrorLiveData().postValue(resp.getMsg());
            }
        });
    }
}
