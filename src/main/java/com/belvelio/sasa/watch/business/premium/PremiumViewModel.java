/*
 * Keeps the page cursor for the premium list and fetches pages of 10 from getPageByType with
 * homeType Premium. requestPage moves the cursor before sending the request. onPageResponse either
 * posts the parsed entity to listLiveData or, on failure, rolls back a load-more, posts null and,
 * when the cursor is at 0, also posts the raw response to respLiveData.
 */
package com.belvelio.sasa.watch.business.premium;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.PremiumResultEntity;

public class PremiumViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    private int pageIndex = 0;
    private final int pageSize = 10;
    private final MutableLiveData<PremiumResultEntity> listLiveData = new MutableLiveData<>();

    public PremiumViewModel(@NonNull Application application) {
        super(application);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void decrementPage() {
        this.pageIndex--;
    }

    public MutableLiveData<PremiumResultEntity> getListLiveData() {
        return listLiveData;
    }

    /**
     * Refresh resets the cursor to 0; load-more increments it first. For example, from 1,
     * load-more sends page 2.
     */
    public void requestPage(boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 0;
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/recommend/getPageByType")
                .param("homeType", "Premium")
                .param("page", pageIndex)
                .param("size", pageSize);
        getModel().execute(request, (resp) -> onPageResponse(isLoadMore, resp));
    }

    private void onPageResponse(boolean isLoadMore, BaseResp resp) {
        if (resp.isOk()) {
            getListLiveData().postValue(resp.getData(PremiumResultEntity.class));
            return;
        }
        // A failed load-more undoes the increment, so a retry asks for the same page. For example,
        // 2→3 fails and goes back to 2, and the next load-more sends 3 again.
        if (isLoadMore) {
            decrementPage();
        }
        getListLiveData().postValue(null);
        // Only failures that leave the cursor at 0 reach the error LiveData. This includes a
        // failed load-more from page 0, since 1 is rolled back to 0.
        if (pageIndex == 0) {
            getRespLiveData().postValue(resp);
        }
    }
}
