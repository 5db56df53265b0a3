/*
 * Loads the wish list page by page, 10 items per page, and deletes single wishes through the watch
 * request model. The page counter is shared with the fragment through getPage and decrementPage.
 * List results are posted to listLiveData, with null on failure. A successful delete posts the
 * list index to removeLiveData.
 */
package com.belvelio.sasa.watch.business.wish;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.google.gson.reflect.TypeToken;

public class WishListViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    private int page;
    private int pageSize;

    private MutableLiveData<BaseListRespond<HomeVideoListResultEntity>> listLiveData;
    private MutableLiveData<Integer> removeLiveData;

    public WishListViewModel(@NonNull Application application) {
        super(application);

        page = 0;
        pageSize = 10;

        listLiveData = new MutableLiveData<>();
        removeLiveData = new MutableLiveData<>();
    }

    public int getPage( ) {
        return page;
    }

    public void decrementPage() {
        page--;
    }

    public MutableLiveData<BaseListRespond<HomeVideoListResultEntity>> getListLiveData( ) {
        return listLiveData;
    }

    public MutableLiveData<Integer> getRemoveLiveData( ) {
        return removeLiveData;
    }

    /**
     * true moves to the next page and false resets to page 0; the page and size are sent as
     * request parameters.
     */
    public void loadList(boolean next) {
        if (next) {
            page++;
        } else {
            page = 0;
        }

        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/wish/list")
                .addParam("page", page).addParam("size", pageSize);

        getModel().execute(request, resp -> onListResponse(next, resp));
    }

    /**
     * A failed load-more rolls back the page increment so a retry requests the same page, and null
     * is posted so the fragment stops its spinners. The error goes to respLiveData only when the
     * page is 0 after the rollback. Because of this, a failed load of page 1 rolls back to 0 and
     * is reported as well.
     */
    private void onListResponse(boolean next, BaseResp resp) {
        if (resp.isOk()) {
            BaseListRespond<HomeVideoListResultEntity> data = (BaseListRespond<HomeVideoListResultEntity>) resp.getDataByType(new TypeToken<BaseListRespond<HomeVideoListResultEntity>>() {
            }.getType());
            getListLiveData().postValue(data);
        } else {
            if (next) {
                decrementPage();
            }
            getListLiveData().postValue(null);

            if (page == 0) {
                getRespLiveData().postValue(resp);
            }
        }
    }

    /**
     * Loading is set to true here and back to false after the response, whether the delete
     * succeeded or failed.
     */
    public void deleteWish(int index, String videoId) {
        getLoadingLiveData().postValue(true);

        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/wish/del")
                .addParam("videoId", (Object) videoId);
        getModel().execute(request, resp -> onDeleteResponse(index, resp));
    }

    /**
     * The index is the adapter position captured when the delete was requested, and it is posted
     * only on success.
     */
    private void onDeleteResponse(int index, BaseResp resp) {
        if (resp.isOk()) {
            getRemoveLiveData().postValue(index);
        }
        getLoadingLiveData().postValue(false);
    }
}
