/*
 * Loads hot topics page by page from the topic endpoint, 40 per page, and keeps the current page
 * number so load-more can ask for the next one. Each response is wrapped in a HotTopicLiveData
 * that tells the observer whether the request was ok and whether to append.
 */
package com.belvelio.sasa.post.business.moment;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.post.base.BasePostViewModel;
import com.belvelio.sasa.post.base.BasePostModel;
import com.belvelio.sasa.post.business.bean.HotTopicLiveData;

public class PostTopicHotViewModel extends BasePostViewModel<BasePostModel> {


    /**热门话题*/
    private MutableLiveData<HotTopicLiveData> topicsLiveData;

    /**
     * Zero-based index of the last requested page; it is kept between calls, so it must move back
     * when an append fails.
     */
    private int page = 0;

    public PostTopicHotViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<HotTopicLiveData> getTopicsLiveData() {
        if(topicsLiveData == null) {
            topicsLiveData = new MutableLiveData<>();
        }
        return topicsLiveData;
    }

    public void loadTopics(boolean append, boolean loading) {
        // Requests run quietly whenever no loading indicator is wanted.
        boolean silent = !loading;
        // A fresh load resets to page 0, while an append advances first; after pages 0 and 1, the
        // next load-more asks for 2.
        if(!append) {
            page = 0;
        } else {
            ++ page;
        }

        HttpRequest req = HttpRequest.create("/moment/v1.0/topic")
                .param("page", page)
                .param("size", 40)
                .param("userType", PostPrefs.getInstance().getUserType())
                .silent(silent)
                .tags(new String[]{"toGetMomentsHotTopicList"})
                .showLoading(loading);
        getModel().request(req, resp -> onShareResponse(append, resp));
    }


    private void onShareResponse(boolean append, BaseResp resp) {
        if(resp.isOk()) {
            HotTopicLiveData liveData = resp.getData(HotTopicLiveData.class);
            liveData.setAppend(append);
            liveData.setOk(resp.isOk());
            getTopicsLiveData().postValue(liveData);
        } else {
            // Undoing the advance makes a retried load-more ask for the same page again rather
            // than skip it; a failure on page 2 returns page to 1.
            if(append) {
                -- page;
            }
            // A fresh bean carrying only the failed flag is posted so the observer can still stop
            // its refresh indicators.
            HotTopicLiveData liveData = new HotTopicLiveData();
            liveData.setOk(resp.isOk());
            getTopicsLiveData().postValue(liveData);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
