/*
 * Sends the search screen's three backend searches and publishes each result on its own LiveData.
 * Users and official accounts both use /moment/searchUser, with userType 0 or 1 and 4 entries from
 * a fixed page. Posts use /moment/searchMoment, 20 per page, with a page counter held here across
 * calls. Results are published with postValue, so the request callbacks can run on any thread.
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
import com.belvelio.sasa.post.business.bean.SearchContentResultDataBean;
import com.belvelio.sasa.post.business.bean.SearchContentResultLiveData;
import com.belvelio.sasa.post.business.bean.SearchUserResultDataBean;

import java.util.List;

public class PostSearchResultViewModel extends AbsViewModel<BasePostDefault> {

    private MutableLiveData<List<SearchUserResultDataBean.ListBean>> userSearchResult;
    private MutableLiveData<List<SearchUserResultDataBean.ListBean>> accountSearchResult;
    private MutableLiveData<SearchContentResultLiveData> contentResult;
    private int userPage = 0;//相关用户、相关官方账号固定查询第一页
    /**
     * Page index of the latest post request. A new search resets it to 0, and each append adds 1
     * before the request is sent.
     */
    private int contentPage = 0;

    public PostSearchResultViewModel(@NonNull Application application) {
        super(application);
        userSearchResult = new MutableLiveData<>();
        accountSearchResult = new MutableLiveData<>();
        contentResult = new MutableLiveData<>();
    }

    public MutableLiveData<List<SearchUserResultDataBean.ListBean>> getAccountSearchResults() {
        return accountSearchResult;
    }

    public MutableLiveData<SearchContentResultLiveData> getContentResults() {
        return contentResult;
    }

    public MutableLiveData<List<SearchUserResultDataBean.ListBean>> getUserSearchResults() {
        return userSearchResult;
    }

    //搜索用户
    public void searchUsers(String searchText) {
        HttpRequest request = HttpRequest.post("/moment/searchUser")
                .put("userId", (Object) UserCookies.getUserInfo().getUserId())
                .put("userType", 0)
                .put("searchText", (Object) searchText)
                .put("page", userPage)
                .put("pageSize", 4);
        // The request is run by the base model, and the callback turns the response into a list
        // for the user section.
        getModel().execute(request, resp -> handleUserResp(resp));
    }

    private void handleUserResp(BaseResp resp) {
        if (resp.isOk()) {
            SearchUserResultDataBean searchResultDataBean = resp.getData(SearchUserResultDataBean.class);
            List<SearchUserResultDataBean.ListBean> list = null;
            // A success with no data bean posts null, which the activity treats like an empty list
            // by hiding the section.
            if (searchResultDataBean != null) {
                list = searchResultDataBean.getList();
                getUserSearchResults().postValue(list);
            } else {
                getUserSearchResults().postValue(null);
            }
        } else {
            // A failed request publishes the server message for the base error handling and also
            // posts null, so a stale section from an earlier search is hidden.
            getErrorLiveData().postValue(resp.getMsg());
            getUserSearchResults().postValue(null);
        }
    }

    //搜索官方账号
    public void searchAccounts(String searchText) {
        // The same endpoint as the user search; only userType 1 differs, which selects the
        // official-account results.
        HttpRequest request = HttpRequest.post("/moment/searchUser")
                .put("userId", (Object) UserCookies.getUserInfo().getUserId())
                .put("searchText", (Object) searchText)
                .put("userType", 1)
                .put("page", userPage)
                .put("pageSize", 4);
        getModel().execute(request, resp -> handleAccountResp(resp));
    }

    private void handleAccountResp(BaseResp resp) {
        if (resp.isOk()) {
            SearchUserResultDataBean searchResultDataBean = resp.getData(SearchUserResultDataBean.class);
            List<SearchUserResultDataBean.ListBean> list = null;
            if (searchResultDataBean != null) {
                list = searchResultDataBean.getList();
                getAccountSearchResults().postValue(list);
            } else {
                getAccountSearchResults().postValue(null);
            }
        } else {
            // A failure is reported the same way as in the user search: the message goes to the
            // error LiveData and the section gets null.
            getErrorLiveData().postValue(resp.getMsg());
            getAccountSearchResults().postValue(null);
        }
    }

    //搜索动态
    public void searchContent(String searchText, boolean append) {
        // The page is chosen before sending. For example, a new search asks for page 0, and the
        // next two load-mores ask for 1 and 2.
        if (append) {
            contentPage++;
        } else {
            contentPage = 0;
        }

        HttpRequest request = HttpRequest.post("/moment/searchMoment")
                .put("userId", (Object) UserCookies.getUserInfo().getUserId())
                .put("searchText", (Object) searchText)
                .put("page", contentPage)
                .put("pageSize", 20);
        // Captures the page this request used, so the callback can tell whether a later call has
        // changed the counter since.
        final int requestedPage = contentPage;
        getModel().execute(request, resp -> {
            // A failed append moves the counter back so the next load-more asks for the same page
            // again. This happens only if no newer call has moved the counter: if a new search
            // reset it to 0 while page 2 was loading, it stays 0.
            if (append && !resp.isOk() && contentPage == requestedPage) {
                contentPage--;
            }
            handleContentResp(append, resp);
        });
    }

    private void handleContentResp(boolean append, BaseResp resp) {
        SearchContentResultLiveData liveData = new SearchContentResultLiveData();
        if (resp.isOk()) {
            liveData.setRequestSuccess(true);
            SearchContentResultDataBean resultDataBean = resp.getData(SearchContentResultDataBean.class);
            // When the data bean is null, append, hasMoreData and data keep their
            // SearchContentResultLiveData defaults; only the success flag is set.
            if (resultDataBean != null) {
                liveData.setAppend(append);
                liveData.setHasMoreData(resultDataBean.isHasNextPage());
                liveData.setData(resultDataBean.getList());
            }
        } else {
            // A post-search failure posts no error message here, unlike the user and account
            // searches; the activity only learns that the request failed.
            liveData.setRequestSuccess(false);
        }
        getContentResults().postValue(liveData);
    }
}
