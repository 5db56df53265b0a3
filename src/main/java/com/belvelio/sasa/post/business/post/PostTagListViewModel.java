/*
 * Loads the user lists for a tag picker from the backend. loadFollowList picks an endpoint from
 * the list type and tab position. loadTagUsers searches tag users by the nickname stored under
 * "searchKey" in PrefsStore. Both methods share one page counter and post into the same
 * followListLiveData as FollowListLiveData objects.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.belvelio.sasa.post.business.bean.FollowListRequestData;
import com.belvelio.sasa.post.business.follow.BaseFollowListViewModel;

import java.util.ArrayList;

public class PostTagListViewModel extends BaseFollowListViewModel<BasePostDefault> {
    private MutableLiveData<FollowListLiveData> followListLiveData;
    /**
     * Shared by both loaders, so whichever runs next continues from or resets the same counter.
     */
    private int page = 0;

    public PostTagListViewModel(@NonNull Application application) {
        super(application);
        followListLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<FollowListLiveData> getFollowListLiveData() {
        return followListLiveData;
    }

    public void loadFollowList(boolean loadMore, int listType, ArrayList<PostTagUserBean> selectedDatas, int pagerPosition) {
        // A load-more moves to the next page, and anything else starts again at page 0.
        if (loadMore) page++; else page = 0;
        HttpRequest request;
        // The first tab sends filter 0 and every other tab sends 1. For example, pagerPosition 1
        // gives 1.
        int filter = pagerPosition == 0 ? 0 : 1;
        // List type 1 uses the admin-user list on the third tab and the follow list on the others;
        // any other list type searches tag users by nickname.
        if (listType == 1) {
            // 接口按页签位置区分
            if (pagerPosition == 2) {
                request = HttpRequest.get("/watch/v1.0/user/pageAdminUser")
                        .put("operateType", 0)
                        .put("page", page)
                        .put("excludes", selectedDatas);
            } else {
                request = HttpRequest.post("/moment/v1.0/listsFollow")
                        .put("userType", PostPrefs.getInstance().getUserType())
                        .put("targetUserType", PostPrefs.getInstance().getUserType())
                        .put("queryUserId", (Object) UserCookies.getUserInfo().getUserId())
                        .put("type", 1)
                        .put("page", page)
                        .put("excludes", selectedDatas)
                        .put("size", 40)
                        .put("filter", filter);
            }
        } else {
            request = HttpRequest.post("/moment/v1.0/user/getTagList")
                    .put("userType", PostPrefs.getInstance().getUserType())
                    .put("page", page)
                    .put("nick", (Object) PrefsStore.getInstance().getString("searchKey"))
                    .put("size", 40)
                    .put("filter", filter);
        }
        getModel().execute(request, resp -> handleFollowListResp(loadMore, resp));
    }

    private void handleFollowListResp(boolean loadMore, BaseResp operatorApi) {
        FollowListLiveData liveData = new FollowListLiveData();
        // The success and append flags are set even on failure, so the observer can still finish
        // the matching refresh state.
        liveData.setRequestSuccess(operatorApi.isOk());
        liveData.setAppend(loadMore);
        if (operatorApi.isOk()) {
            FollowListRequestData requestData = operatorApi.getData(FollowListRequestData.class);
            liveData.setDatas(requestData.getList());
            liveData.setHasMoreData(requestData.isHasNextPage());
        }
        getFollowListLiveData().postValue(liveData);
    }

    public void loadTagUsers(boolean loadMore) {
        if(loadMore) page++; else page = 0;
        // The loading indicator is shown only when no search key is stored, for example on the
        // first open. While the user is searching by nickname no indicator is shown.
        if(TextUtils.isEmpty(PrefsStore.getInstance().getString("searchKey"))) {
            //无搜索关键字时显示加载状态
            getLoadingLiveData().postValue(true);
        }
        // 40 tag users per page, filtered by the stored nickname.
        HttpRequest request = HttpRequest.get("/watch/v1.0/user/pageTagUser")
                .put("page", page)
                .put("nick", (Object) PrefsStore.getInstance().getString("searchKey"))
                .put("size", 40);
        getModel().execute(request, resp -> handleThemeListResp(loadMore, resp));
    }

    private void handleThemeListResp(boolean loadMore, BaseResp operatorApi) {
        // Loading is turned off on every response, successful or not. This is also posted when
        // loadTagUsers never turned it on.
        getLoadingLiveData().postValue(false);
        FollowListLiveData liveData = new FollowListLiveData();
        liveData.setRequestSuccess(operatorApi.isOk());
        liveData.setAppend(loadMore);
        if (operatorApi.isOk()) {
            FollowListRequestData requestData = operatorApi.getData(FollowListRequestData.class);
            liveData.setDatas(requestData.getList());
            liveData.setHasMoreData(requestData.isHasNextPage());
        }
        getFollowListLiveData().postValue(liveData);
    }
}
