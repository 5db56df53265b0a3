/*
 * Loads the user's saved posts page by page and removes a post from that set. loadSaved keeps a
 * single page counter: a fresh load resets it to 0, load-more raises it, and a failed load-more
 * lowers it again so the next attempt asks for the same page. Results go out as
 * SearchContentResultLiveData on listLiveData. A successful unsave posts the article id on
 * errorMessage so the list screen can drop the row.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.SearchContentDataBean;
import com.belvelio.sasa.post.business.bean.SearchContentResultDataBean;
import com.belvelio.sasa.post.business.bean.SearchContentResultLiveData;

import java.util.List;

/**
 * Description: 保存的动态
 */
public class PostSaveListViewModel extends AbsViewModel<BasePostDefault> {

    private int page = 0;
    private MutableLiveData<SearchContentResultLiveData> listLiveData = new MutableLiveData<>();
    /**
     * Carries the article id of each successfully unsaved post, not error text.
     */
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public PostSaveListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<SearchContentResultLiveData> getListLiveData() {
        return listLiveData;
    }

    /**
     * Asks for 20 saved posts per page, page 0 being the first.
     */
    public void loadSaved(boolean loadMore) {
        if (loadMore) {
            page += 1;
        } else {
            page = 0;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/collect/listsCollect")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("page", page).put("pageSize", 20);
        getModel().request(request, resp -> {
            onListResult(loadMore, resp);
        });
    }

    private void onListResult(boolean loadMore, BaseResp resp) {
        SearchContentResultLiveData listData = new SearchContentResultLiveData();
        if (resp.isOk()) {
            listData.setRequestSuccess(true);
            SearchContentResultDataBean dataBean = resp.getData(SearchContentResultDataBean.class);
            // A null data body leaves append, hasMoreData and data unset, even though
            // requestSuccess is already true.
            if (dataBean != null) {
                listData.setAppend(loadMore);
                listData.setHasMoreData(dataBean.isHasNextPage());
                listData.setData(dataBean.getList());
            }
        } else {
            listData.setRequestSuccess(false);
            // Undoes the increment made in loadSaved. For example, with page 1 loaded, load-more
            // sends page 2 and fails, so page returns to 1 and the next load-more retries page 2.
            if (loadMore) {
                page -= 1;
            }
        }
        getListLiveData().postValue(listData);
    }

    /**
     * Shows loading while removing articleId from the saved set; onUnsaveResult clears it.
     */
    public void unsave(String articleId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/collect/deleteCollect")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("articleId", (Object) articleId).setSilent(true);
        getModel().request(request, resp -> onUnsaveResult(articleId, resp));
    }

    private void onUnsaveResult(String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        // On success the list screen removes the row through this id, and a fixed tips string is
        // shown through the warning LiveData; on failure the server message goes to the base error
        // LiveData.
        if (resp.isOk()) {
            getErrorMessage().postValue(articleId);
            getWarningLiveData().postValue(StringUtils2.getString(R.string.post_ctrl_moment_un_save_tips));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Returns the first index whose article id equals articleId, skipping null entries; returns -1
     * for a null or empty list, an empty id or no match.
     */
    public int indexOfArticle(List<SearchContentDataBean> data, String articleId) {
        if (data != null && data.size() > 0) {
            if (!TextUtils.isEmpty(articleId)) {
                for (int i = 0; i < data.size(); i++) {
                    SearchContentDataBean dataBean = data.get(i);
                    if (dataBean != null) {
                        if (articleId.equals(dataBean.getArticleId())) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }
}
