/*
 * Loads the follow, follower or subscription list one page at a time, and follows or unfollows
 * users; both requests go through getModel().request. Each list response, whether it succeeded or
 * failed, is wrapped in a WatchFollowListLiveData and posted to followListData. A successful
 * follow change posts the user id to keywordData and a "watch_follow_update" event on LiveBus.
 * Error messages go to the inherited string LiveData.
 */
package com.belvelio.sasa.watch.business.profile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.WatchFollowListLiveData;

public class WatchFollowListViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    private MutableLiveData<WatchFollowListLiveData> followListData = new MutableLiveData<>();
    private MutableLiveData<String> keywordData = new MutableLiveData<>();

    public WatchFollowListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<WatchFollowListLiveData> getFollowListData() {
        return followListData;
    }

    public MutableLiveData<String> getKeywordData() {
        return keywordData;
    }

    public void loadFollowList(boolean isLiveData, String searchText, int page, int operateType) {
        HttpRequest request = null;
        // When isLiveData is true, the page is shifted by one before sending (page 0 becomes 1)
        // and the result is marked as append.
        if (isLiveData) {
            page = page + 1;
        }
        // operateType 2 uses the subscriptions endpoint, which takes no operateType and no user
        // id. Every other value uses followList for the logged-in user read from UserCookies. Both
        // ask for 40 items per page.
        if (operateType == 2) {
            request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/getSubscribes");
            request.addParam("searchText", searchText)
                    .addParam("page", page)
                    .addParam("size", 40);
        } else {
            request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/followList");
            request.addParam("operateType", operateType)
                    .addParam("queryUserId", UserCookies.getUserInfo().getUserId())
                    .addParam("searchText", searchText)
                    .addParam("page", page)
                    .addParam("size", 40);
        }


        getModel().request(request, baseResp -> {
            onFollowListResponse(isLiveData, baseResp);
        });
    }

    private void onFollowListResponse(boolean append, BaseResp baseResp) {
        WatchFollowListLiveData data = new WatchFollowListLiveData();
        data.setRequestSuccess(baseResp.isOk());
        data.setAppend(append);

        if (baseResp.isOk()) {
            WatchFollowListRequestData requestData = baseResp.getData(WatchFollowListRequestData.class);
            data.setDatas(requestData.getList());
            data.setHasNextPage(requestData.isHasNextPage());
        } else {
            getStringLiveData().postValue(baseResp.getMsg());
        }

        // Posted on failure too, so observers always receive a result; on failure the list and
        // hasNextPage are left unset.
        getFollowListData().postValue(data);
    }

    /**
     * Callers pass followType 1 to follow and 0 to unfollow. Loading is shown until the response
     * arrives.
     */
    public void followUser(String userId, int followType) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/follow")
                .addParam("followFendanoUserId", userId)
                .addParam("followType", followType);
        getModel().request(request, baseResp -> {
            onFollowResponse(userId, baseResp);
        });
    }

    private void onFollowResponse(String userId, BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            // keywordData carries the affected user id so the list activities can flip that row's
            // follow state.
            getKeywordData().postValue(userId);
            LiveBus.getInstance().post("watch_follow_update", 0);
        } else {
            getStringLiveData().postValue(baseResp.getMsg());
        }
    }
}
