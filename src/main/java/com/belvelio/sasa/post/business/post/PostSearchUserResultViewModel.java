/*
 * Runs a paged search on /moment/searchUser for either ordinary users (userType 0) or official
 * accounts (userType 1), 20 per page. A page counter held here lets refresh start over and
 * load-more continue. Each response is wrapped with its append flag and next-page flag and
 * published on a single LiveData.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.SearchUserResultDataBean;
import com.belvelio.sasa.post.business.bean.SearchUserResultLiveData;

public class PostSearchUserResultViewModel extends AbsViewModel<BasePostDefault> {

    private MutableLiveData<SearchUserResultLiveData> resultLiveData;
    /**
     * Index of the last requested page; it changes before each request is sent.
     */
    private int page = 0;

    public PostSearchUserResultViewModel(@NonNull Application application) {
        super(application);
        resultLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<SearchUserResultLiveData> getResultLiveData() {
        return resultLiveData;
    }

    public void searchUsers(String searchText, boolean append, boolean isPublicAccount) {
        // For example, a refresh asks for page 0, and the next two load-mores ask for pages 1 and
        // 2.
        if (append) {
            page ++;
        } else {
            page = 0;
        }

        HttpRequest request = HttpRequest.post("/moment/searchUser")
                .put("userId", (Object) UserCookies.getUserInfo().getUserId())
                .put("userType", isPublicAccount ? 1 : 0)
                .put("searchText", (Object) searchText)
                .put("page", page)
                .put("pageSize", 20);
        // The append flag is passed into the callback so the screen knows whether to replace or
        // extend its list.
        getModel().execute(request, resp -> handleResult(append, resp));
    }

    private void handleResult(boolean append, BaseResp resp) {
        SearchUserResultLiveData liveData = new SearchUserResultLiveData();
        if (resp.isOk()) {
            liveData.setRequestSuccess(true);
            SearchUserResultDataBean dataBean = resp.getData(SearchUserResultDataBean.class);
            // When the data bean is null, append, hasMoreData and data keep their
            // SearchUserResultLiveData defaults; only the success flag is set.
            if (dataBean != null) {
                liveData.setAppend(append);
                liveData.setHasMoreData(dataBean.isHasNextPage());
                liveData.setData(dataBean.getList());
            }
        } else {
            // On failure no data or error message is attached; the screen uses the flag only to
            // finish its spinner.
            liveData.setRequestSuccess(false);
        }
        getResultLiveData().postValue(liveData);
    }
}
