/*
 * Requests one category's albums ten per page and posts each response body to recordsLiveData for
 * PodCastHomeTabListFragment. pageNumber is public because the fragment reads it after a result to
 * choose between appending and replacing.
 */
package com.belvelio.fendano.podcast.home;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.home.bean.CategoryRecordBean;

public class PodCastHomeTabListViewModel extends BasePodCastViewModel<BasePodCastRepository> {

    public int pageNumber = 1;
    private final MutableLiveData<CategoryRecordBean> recordsLiveData = new MutableLiveData<>();
    public PodCastHomeTabListViewModel(@NonNull Application application) {
        super(application);
    }
    public MutableLiveData<CategoryRecordBean> getRecordsLiveData() {
        return recordsLiveData;
    }
    public void loadAlbums(boolean loadMore, String categoryId, boolean isNewest) {
        if (loadMore) {
            // Load-more moves to the next page, for example from 3 to 4; any other call restarts
            // at page 1.
            ++pageNumber;
        } else {
            pageNumber = 1;
        }
        // Unlike the favorites request, this one asks for the loading indicator on every page.
        // isNewest is sent as the text "true" or "false".
        HttpRequest request = HttpRequestFactory.create("/podcast/app/album/selectPageAlbumByApp")
                .asGet().setShowLoading(true)
                .addParam("categoryId", categoryId)
                .addParam("isNewest", isNewest + "")
                .addParam("pageNo", pageNumber + "")
                .addParam("pageSize", "10")
                .addParam("userId", UserCookies.getUserInfo().getUserId()).setType(5);
        getModel().executeRequest(request, this::postRecords);
    }

    private void postRecords(BaseResp response) {
        getRecordsLiveData().postValue(response.getData(CategoryRecordBean.class));
    }
}
