/*
 * Pages through the replies to one comment and posts new replies, exposing each through LiveData
 * observed by ReplyListActivity. loadReplies sends the current page and advances it only after a
 * non-empty result, so the counter names the next page to fetch. addReply wraps its request in the
 * loading LiveData and reports failures through the error LiveData.
 */
package com.belvelio.sasa.watch.business.home;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.VideoCommentData;
import com.google.gson.reflect.TypeToken;

public class ReplyListViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    /**
     * Next page to request; it starts at 0 and is never reset here, so each instance pages a
     * single comment thread.
     */
    private int page = 0;
    private int pageSize = 10;

    private MutableLiveData<BaseListRespond<VideoCommentData>> repliesLiveData = new MutableLiveData<>();
    private MutableLiveData<VideoCommentData> newCommentLiveData = new MutableLiveData<>();

    public ReplyListViewModel(@NonNull Application application) {
        super(application);
    }

    public int getPage() {
        return page;
    }

    public MutableLiveData<VideoCommentData> getNewCommentLiveData() {
        return newCommentLiveData;
    }

    public MutableLiveData<BaseListRespond<VideoCommentData>> getRepliesLiveData() {
        return repliesLiveData;
    }

    public void loadReplies(String videoId,String commentId) {
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/comment/pageReply")
                .addParam("page", page)
                .addParam("size", pageSize)
                .addParam("videoId",videoId)
                .addParam("commentId", commentId);
        getModel().request(request, resp -> onVideoCountLoaded(resp));
    }

    private void onVideoCountLoaded(BaseResp resp) {
        if (resp.isOk()) {
            BaseListRespond<VideoCommentData> respond = resp.getDataByType(new TypeToken<BaseListRespond<VideoCommentData>>() {
            }.getType());
            if (respond.getList() != null && respond.getList().size() > 0) {
                // An empty or missing list leaves page as is, so another load-more asks for the
                // same page again.
                page++;
            }
            // Posted even when empty so the activity can end its load-more state.
            getRepliesLiveData().postValue(respond);
        }
    }

    public void addReply(String commentId, String content) {
        // Loading turns on here and off in the callback, whichever way the request ends.
        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/comment/addReply")
                .addParam("commentId", commentId)
                .addParam("content", content);
        getModel().request(request, resp -> onLiveTvPageLoaded(resp));
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        if(resp.isOk()){
            VideoCommentData data = resp.getData(VideoCommentData.class);
            getNewCommentLiveData().postValue(data);
        }else{
            // The server message goes to the error LiveData, and nothing is posted to
            // newCommentLiveData.
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }
}
