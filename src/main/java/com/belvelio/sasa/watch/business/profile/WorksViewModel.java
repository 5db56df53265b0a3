/*
 * Fetches one user's works page by page and posts each parsed page to the works LiveData. The page
 * counter persists between calls, so each call asks for the page after the last non-empty one.
 */
package com.belvelio.sasa.watch.business.profile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.CenterVideoItemBean;
import com.google.gson.reflect.TypeToken;

public class WorksViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    private MutableLiveData<BaseListRespond<CenterVideoItemBean>> worksLiveData = new MutableLiveData<>();

    public WorksViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<BaseListRespond<CenterVideoItemBean>> getWorks() {
        return worksLiveData;
    }

    /**
     * page is the next page index to request, and it advances only after a non-empty response.
     * With a size of 10, the first call asks for page 0, and if that returns items the next call
     * asks for page 1.
     */
    private int page = 0;
    private int pageSize = 10;

    public void loadWorks(String userId) {
        HttpRequest httpRequest = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/mypage")
                .addParam("otherId", userId)
                .addParam("page", page)
                .addParam("size", pageSize);

        getModel().request(httpRequest, resp -> {
            onLiveTvPageLoaded(resp);
        });
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        if (resp.isOk()) {
            BaseListRespond<CenterVideoItemBean> works = resp.getDataByType(new TypeToken<BaseListRespond<CenterVideoItemBean>>() {
            }.getType());
            // An empty or missing list keeps the same page, so the next load asks for that page
            // again.
            if (works != null && works.getList() != null && works.getList().size() > 0) {
                page++;
            }
            getWorks().postValue(works);
        } else if (page == 0) {
            getRespLiveData().postValue(resp);
        }
    }
}
