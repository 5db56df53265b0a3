/*
 * Fetches pages of likers, 40 per page, either for an article or for a comment. Every response,
 * success or failure, is published as a LikeListLiveData on one shared LiveData. The two loaders
 * differ only in endpoint and id parameter; they move the same pageNum counter and build the same
 * kind of result. A posted value does not say whether it answers an article request or a comment
 * request.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.LikeListLiveData;
import com.belvelio.sasa.post.business.bean.MomentLikeListBean;

public class PostLikeListViewModel extends AbsViewModel<BasePostDefault> {
    /**
     * Shared by both loaders; increased on load-more, rolled back when a load-more fails, and
     * reset on refresh. Loading more comment likes after loading article likes in the
     * same instance continues the same count.
     */
    private int pageNum;
    private MutableLiveData<LikeListLiveData> likeListLiveData;

    public PostLikeListViewModel(@NonNull Application application) {
        super(application);

        pageNum = 0;
        likeListLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<LikeListLiveData> getLikeListLiveData() {
        return likeListLiveData;
    }

    /**
     * 加载点赞列表
     * @param articleId 动态ID
     * @param isLoadMore 是否加载更多
     * */
    public void loadLikes(String articleId, boolean isLoadMore) {
        // Example: on a fresh instance a refresh sends pageNum 0, and two load-mores send 1 and
        // then 2. If the second load-more fails, the counter returns to 1, so the next load-more
        // asks for page 2 again.
        if (isLoadMore) {
            ++pageNum;
        } else {
            pageNum = 0;
        }

        HttpRequest request = HttpRequest.create("/moment/v1.0/like/list")
                .param("pageNum", pageNum)
                .param("pageSize", 40)
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("articleId", (Object) articleId);
        getModel().execute(request, resp -> {
            // Only a failed load-more rolls the counter back; a failed refresh leaves pageNum at
            // 0.
            if (isLoadMore && !resp.isOk()) {
                --pageNum;
            }
            onLikeListResponse(resp);
        });
    }

    private void onLikeListResponse(BaseResp resp) {
        LikeListLiveData listBean = new LikeListLiveData();
        if (resp.isOk()) {
            // On success the bean carries the page, the server's total and whether a next page
            // exists; on failure only requestSuccess false is set.
            MomentLikeListBean listData = resp.getData(MomentLikeListBean.class);
            listBean.setRequestSuccess(true);
            listBean.setDatas(listData.getList());
            listBean.setTotal(listData.getTotal());
            listBean.setHasMoreData(listData.isHasNextPage());
        } else {
            listBean.setRequestSuccess(false);
        }
        getLikeListLiveData().postValue(listBean);
    }

    /**
     * 加载评论点赞列表
     * @param commentId 评论ID
     * @param isLoadMore 是否加载更多
     * */
    public void loadCommentLikes(String commentId, boolean isLoadMore) {
        // Same paging rule as loadLikes, applied to the same counter.
        if (isLoadMore) {
            ++pageNum;
        } else {
            pageNum = 0;
        }

        HttpRequest request = HttpRequest.create("/moment/v1.0/commentlike/list")
                .param("pageNum", pageNum)
                .param("pageSize", 40)
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("commentId", (Object) commentId);
        getModel().execute(request, resp -> {
            if (isLoadMore && !resp.isOk()) {
                --pageNum;
            }
            onCommentLikeListResponse(resp);
        });
    }

    /**
     * Builds the same kind of bean as onLikeListResponse, so the activity renders article likes
     * and comment likes the same way.
     */
    private void onCommentLikeListResponse(BaseResp resp) {
        LikeListLiveData listBean = new LikeListLiveData();
        if (resp.isOk()) {
            MomentLikeListBean listData = resp.getData(MomentLikeListBean.class);
            listBean.setRequestSuccess(true);
            listBean.setDatas(listData.getList());
            listBean.setTotal(listData.getTotal());
            listBean.setHasMoreData(listData.isHasNextPage());
        } else {
            listBean.setRequestSuccess(false);
        }
        getLikeListLiveData().postValue(listBean);
    }
}
