/*
 * Fetches a target user's posts page by page and publishes them to the album fragment. A refresh
 * resets the page counter to 0 and a load-more increments it. The server reply is routed either to
 * the refresh stream or to the load-more stream. A failed or empty page-load rolls the counter
 * back, so the next load-more asks for the same page again.
 */
package com.belvelio.sasa.post.business.user;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.post.base.BasePostViewModel;
import com.belvelio.sasa.post.base.BasePostModel;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentListBean;

import java.util.ArrayList;

public class PostUserAlbumViewModel extends BasePostViewModel<BasePostModel> {
    
    private int page = 0;
    private MutableLiveData<ArrayList<MomentBean>> refreshList;
    private MutableLiveData<ArrayList<MomentBean>> loadMoreList;
    private MutableLiveData<String> errorMessage2;

    public PostUserAlbumViewModel(Application application) {
        super(application);
    }

    /**
     * Created lazily on first access, so the fragment's observe call and the response callback
     * share one instance.
     */
    public MutableLiveData<String> getErrorMessage2() {
        if (errorMessage2 == null) {
            errorMessage2 = new MutableLiveData<>();
        }
        return errorMessage2;
    }

    public MutableLiveData<ArrayList<MomentBean>> getLoadMoreList() {
        if (loadMoreList == null) {
            loadMoreList = new MutableLiveData<>();
        }
        return loadMoreList;
    }

    public MutableLiveData<ArrayList<MomentBean>> getRefreshList() {
        if (refreshList == null) {
            refreshList = new MutableLiveData<>();
        }
        return refreshList;
    }

    /**
     * 查询朋友圈相册
     */
    public void loadAlbum(final String targetId, final int targetType, final boolean isLoadMore, boolean isShow) {
        // A loading dialog and the HTTP cache are mutually exclusive: a visible initial load
        // bypasses the cache, while silent refreshes and page loads may use it.
        boolean isHttpCache = !isShow;
        if (!isLoadMore) {
            page = 0;
        } else {
            page = page + 1;
        }
        // The cache key joins the target id and type, so each viewed user has separate cached
        // album data.
        HttpRequest request = HttpRequest.create("/moment/v2.0/article/getTargetList")
                .addParam("page", page)
                .addParam("size", 60)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("targetId", (Object) targetId)
                .addParam("targetType", targetType)
                .addParam("flag", 0)
                .setUseCache(isHttpCache)
                .setCacheKeys(new String[]{"toGetMomentsAlbumList" + targetId + targetType})
                .setShowLoading(isShow);
        getModel().request(request, response -> {
            onShareResponse(isLoadMore, response);
        });
    }

    /**
     * 请求朋友圈列表返回
     */
    private void onShareResponse(boolean isLoadMore, BaseResp response) {
        // Uses postValue, so results can be delivered from a non-main thread.
        if (response.isOk()) {
            MomentListBean data = response.getData(MomentListBean.class);
            if (data == null) {
                // With a null body nothing is posted to any stream; only the page counter is
                // restored.
                if (isLoadMore) page--;
                return;
            }
            ArrayList<MomentBean> list = data.getList();
            // For example, if page 3 returns empty, page goes back to 2 and the next load-more
            // requests 3 again.
            if (isLoadMore && (list == null || list.isEmpty())) page--;
            if (!isLoadMore) {
                //更新列表
                getRefreshList().postValue(list);
            } else {
                //追加数据
                getLoadMoreList().postValue(list);
            }
        } else {
            if (isLoadMore) page--;
            // Observers receive only a null message; the signal itself marks the failure.
            getErrorMessage2().postValue(null);
        }
    }
}
