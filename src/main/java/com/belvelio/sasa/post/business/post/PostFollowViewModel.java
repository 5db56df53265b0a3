/*
 * Pages through a follow list for a queried user, optionally narrowed by search text and a
 * permission filter. Each page is published wrapped with three flags: whether the request
 * succeeded, whether the page should be appended to the list already shown, and whether more pages
 * exist. The page index is kept in this view model, so refresh and load-more calls must go through
 * the same instance to stay in step.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.belvelio.sasa.post.business.bean.FollowListRequestData;
import com.belvelio.sasa.post.business.follow.BaseFollowListViewModel;

/**
 * 动态关注列表
 */
public class PostFollowViewModel extends BaseFollowListViewModel<BasePostDefault> {
    /**
     * Zero-based page index. It only grows on load-more calls; a call that is not load-more
     * resets it to zero.
     */
    private int pageNum;
    private MutableLiveData<FollowListLiveData> followList;

    public PostFollowViewModel(@NonNull Application application) {
        super(application);
        pageNum = 0;
        followList = new MutableLiveData<>();
    }

    public MutableLiveData<FollowListLiveData> getFollowList() {
        return followList;
    }

    /**
     * 加载关注列表
     *
     * @param isLoadMore  是否加载更多
     * @param searchText  搜索内容
     * @param queryUserId 需要查询的userId
     * @param targetUserType
     * @param permission  非0时按1传给filter
     */
    public void loadFollowList(boolean isLoadMore, String searchText, String queryUserId, int targetUserType, int permission) {
        // Any nonzero permission is collapsed to 1, so filter only ever receives 0 or 1; for
        // example, permission 3 sends filter 1.
        if(permission != 0) {
            permission = 1;
        }
        if (isLoadMore) {
            // The index is kept after a failed load-more, so the next load-more requests the page
            // after the one that failed.
            ++pageNum;
        } else {
            pageNum = 0;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/listsFollow")
                .param("type", 2)
                .param("queryUserId", (Object) queryUserId)
                .param("searchText", (Object) searchText)
                .param("targetUserType", targetUserType)
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("page", pageNum)
                .param("pageSize", 40)
                .param("filter", permission);

        getModel().execute(request, resp -> handleThemeListResp(isLoadMore, resp));
    }

    private void handleThemeListResp(boolean isLoadMore, BaseResp resp) {
        // A failed response is still posted, with requestSuccess false, the append flag set, and
        // no data, so observers hear about every request.
        FollowListLiveData listBean = new FollowListLiveData();
        listBean.setRequestSuccess(resp.isOk());
        listBean.setAppend(isLoadMore);
        if (resp.isOk()) {
            FollowListRequestData requestData = resp.getData(FollowListRequestData.class);
            listBean.setDatas(requestData.getList());
            listBean.setHasMoreData(requestData.isHasNextPage());
        }
        getFollowList().postValue(listBean);
    }
}
