/*
 * Fetches a user's albums page by page from the album page endpoint and hands each result to
 * AlbumsFragment through LiveData. The page index lives here and advances only after a non-empty
 * page, so repeated loadAlbums calls walk forward through the pages. Error responses are forwarded
 * only while no page has loaded yet.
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
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AlbumsViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    /**
     * Next page to request. It starts at 0 and nothing here resets it, so a fresh list needs a
     * fresh view model.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    private MutableLiveData<BaseListRespond<AlbumSubscriptionResultEntity>> albumsLiveData = new MutableLiveData<>();

    public MutableLiveData<BaseListRespond<AlbumSubscriptionResultEntity>> getAlbumsLiveData() {
        return albumsLiveData;
    }

    public AlbumsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call sends the current pageIndex with a fixed size of 10. With pageIndex 2 the request
     * asks for page 2, which covers items 20 to 29.
     */
    public void loadAlbums(String userId) {
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/page")
                .addParam("type", 0)
                .addParam("otherId", userId)
                .addParam("page", pageIndex)
                .addParam("size", pageSize);

        getModel().request(request, resp -> onLiveTvPageLoaded(resp));
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        if (resp.isOk()) {
            Type type = new TypeToken<BaseListRespond<AlbumSubscriptionResultEntity>>() {
            }.getType();
            BaseListRespond<AlbumSubscriptionResultEntity> albumSubscriptionResultEntityBaseListRespond = resp.getDataByType(type);
            // An empty or null page leaves pageIndex unchanged, so the next load-more asks for the
            // same page again. The result is still posted, which lets the fragment stop its
            // footer.
            if (albumSubscriptionResultEntityBaseListRespond != null && albumSubscriptionResultEntityBaseListRespond.getList() != null && albumSubscriptionResultEntityBaseListRespond.getList().size() > 0) {
                pageIndex += 1;
            }
            getAlbumsLiveData().postValue(albumSubscriptionResultEntityBaseListRespond);
        } else {
            // Failures after the first page are not posted, so the list already shown is left
            // untouched.
            if (pageIndex == 0) {
                getRespLiveData().postValue(resp);
            }
        }
    }
}
