/*
 * Loads one page of followed users matching a search text and publishes each result as a
 * FollowListLiveData that carries the rows, an append flag and a success flag. The page field is
 * shared between calls: a new search resets it to 0, load-more increments it before sending, and a
 * failed load-more rolls it back. Each request asks for five rows.
 */
package com.belvelio.sasa.post.business.photoeditor;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.belvelio.sasa.post.business.bean.FollowListRequestData;

public class TagEditorViewModel extends AbsViewModel<BasePostDefault> {
    /**
     * Zero-based index of the page most recently requested.
     */
    private int page = 0;
    private MutableLiveData<FollowListLiveData> followLiveData = new MutableLiveData<>();

    public TagEditorViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<FollowListLiveData> getFollowLiveData(){
        return followLiveData;
    }

    /**
     * Example: a search gives page 0, and two load-mores give pages 1 and 2. If page 2 fails, page
     * drops back to 1, so the next load-more asks for page 2 again.
     */
    void loadFollowList(boolean isLoadMore, String searchText){
        if (isLoadMore) {
            page ++;
        }else {
            page = 0;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/listsFollow")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("targetUserType", PostPrefs.getInstance().getUserType())
                .param("type", 1)
                .param("page", page)
                .param("searchText", (Object) searchText)
                .param("queryUserId", (Object) UserCookies.getUserInfo().getUserId())
                .param("pageSize", 5);

        // isLoadMore is captured so the response handler knows whether to append and whether to
        // roll back the page.
        getModel().request(request, (resp) -> handleFollowResponse(isLoadMore, resp));
    }

    /**
     * On failure only the success and append flags are set, and a failed load-more steps page
     * back so a retry asks for the same page. postValue may be called from any
     * thread, so the callback's thread does not matter.
     */
    private void handleFollowResponse(boolean isLoadMore, BaseResp resp) {
        FollowListLiveData followListLiveData = new FollowListLiveData();
        followListLiveData.setRequestSuccess(resp.isOk());
        followListLiveData.setAppend(isLoadMore);
        if (resp.isOk()) {
            // On success the rows, the next-page flag and the total all come from the response
            // body.
            FollowListRequestData data = resp.getData(FollowListRequestData.class);
            followListLiveData.setDatas(data.getList());
            followListLiveData.setHasMoreData(data.isHasNextPage());
            followListLiveData.setCount(data.getTotal());
        } else if (isLoadMore && page > 0) {
            page--;
        }
        getFollowLiveData().postValue(followListLiveData);
    }

}
