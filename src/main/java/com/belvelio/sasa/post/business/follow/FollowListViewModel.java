/*
 * Adds follow-list paging on top of BaseFollowListViewModel. loadFollowList maps a tab index to a
 * request type and is what FollowListFragment calls. loadFollowers always asks for type 2, uses
 * the current user's type as the target, and shows loading on the first page. Both loaders share
 * this class's currentPage and followListLiveData. They post a FollowListLiveData that carries the
 * success and append flags, plus the items, the has-more flag and the total when the request
 * succeeds.
 */
package com.belvelio.sasa.post.business.follow;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.belvelio.sasa.post.business.bean.FollowListRequestData;

public class FollowListViewModel extends BaseFollowListViewModel<BasePostDefault> {
    /**
     * Separate from the base class's private counter, which only the theme list uses. Both loaders
     * here share this counter, so switching between them carries on from the other's page until a
     * non-append call resets it.
     */
    private int currentPage = 0;

    private MutableLiveData<FollowListLiveData> followListLiveData;

    public FollowListViewModel(@NonNull Application application) {
        super(application);

        followListLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<FollowListLiveData> getFollowListLiveData() {
        return followListLiveData;
    }

    public void loadFollowList(int type, boolean isAppend, String queryUserId, boolean cache, int listType) {
        int currentUserType = 1;
        // Example: tab index 1 sends type 2; index 0 or any other value sends type 1.
        if (type == 1) {
            currentUserType = 2;
        } else {
            currentUserType = 1;
        }
        if (isAppend) {
            currentPage++;
        } else {
            currentPage = 0;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/listsFollow")
                .param("type", currentUserType)
                .param("page", currentPage)
                .param("searchText", (Object) "")
                .param("queryUserId", (Object) queryUserId)
                .param("targetUserType", listType)
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("pageSize", 40)
                .cache(cache);
        getModel().execute(request, resp -> handleFollowListResp(queryUserId, isAppend, resp));
    }

    private void handleFollowListResp(String queryUserId, boolean isAppend, BaseResp resp) {
        // The result object is built before the branch so that a failure still posts its flags.
        // Items, has-more and count are left at their defaults in that case.
        FollowListLiveData data = new FollowListLiveData();
        data.setRequestSuccess(resp.isOk());
        data.setQueryUserId(queryUserId);
        data.setAppend(isAppend);
        if (resp.isOk()) {
            FollowListRequestData rspData = resp.getData(FollowListRequestData.class);
            data.setDatas(rspData.getList());
            data.setHasMoreData(rspData.isHasNextPage());
            data.setCount(rspData.getTotal());
        } else if (isAppend && currentPage > 0) {
            currentPage--;
        }

        getFollowListLiveData().postValue(data);
    }

    public void loadFollowers(boolean isAppend, String queryUserId, boolean cache, int listType) {
        if (isAppend) {
            currentPage++;
        } else {
            currentPage = 0;
            // The loading indicator is shown only for a first-page load, but the handler clears it
            // after every response.
            loadingLiveData.postValue(true);
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/listsFollow")
                .param("type", 2)
                .param("page", currentPage)
                .param("searchText", (Object) "")
                .param("queryUserId", (Object) queryUserId)
                .param("targetUserType", PostPrefs.getInstance().getUserType())
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("pageSize", 40)
                .cache(cache);
        // Results go to the same followListLiveData as loadFollowList, but the posted data carries
        // no queryUserId.
        getModel().execute(request, resp -> handleThemeListResp(isAppend, resp));
    }

    private void handleThemeListResp(boolean isAppend, BaseResp resp) {
        loadingLiveData.postValue(false);

        FollowListLiveData data = new FollowListLiveData();
        data.setRequestSuccess(resp.isOk());
        data.setAppend(isAppend);
        if (resp.isOk()) {
            FollowListRequestData rspData = resp.getData(FollowListRequestData.class);
            data.setDatas(rspData.getList());
            data.setHasMoreData(rspData.isHasNextPage());
            data.setCount(rspData.getTotal());
        } else if (isAppend && currentPage > 0) {
            currentPage--;
        }

        getFollowListLiveData().postValue(data);
    }
}
