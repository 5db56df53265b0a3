/*
 * Fetches pages of the user's albums and deletes albums by id through HTTP requests, and publishes
 * the results as LiveData that the activity observes. List responses go to pageData, successful
 * deletes post the deleted id to deletedAlbumId, and a failure in either case posts the server
 * message to the base error LiveData.
 */
package com.belvelio.fendano.podcast.profile.albums;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.profile.bean.PodCastAlbumPageData;

public class PodCastMyAlbumsViewModel extends BasePodCastViewModel<BasePodCastRepository> {

    public final MutableLiveData<PodCastAlbumPageData> pageData = new MutableLiveData<>();
    public final MutableLiveData<String> deletedAlbumId = new MutableLiveData<>();

    public MutableLiveData<String> getDeletedAlbumId() {
        return deletedAlbumId;
    }

    public PodCastMyAlbumsViewModel(@NonNull Application application) {
        super(application);
    }



    /**
     * Requests a fixed page size of 20. Only pageNum 1 is flagged as the first page, matching
     * setFirstPage(1) in the activity.
     */
    public void loadAlbums(int pageNum) {
        final HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPListAlbum")
                .addParam("pageNo", pageNum)
                .addParam("pageSize", 20)
                .setFirstPage(pageNum == 1)
                .setServiceType(5);
        getModel().send(request, this::handleListResponse);
    }

    private void handleListResponse(BaseResp resp) {
        if (resp.isOk()) {
            PodCastAlbumPageData pageData = resp.getData(PodCastAlbumPageData.class);
            // postValue may be called from any thread, so the result is delivered the same way
            // whatever thread the response arrives on.
            this.pageData.postValue(pageData);
        } else
            getErrorLiveData().postValue(resp.getMsg());
    }

    public void deleteAlbum(String albumId) {
        // The loading state is turned on before sending and turned off in handleDeleteResponse on
        // both success and failure.
        getLoadingLiveData().postValue(true);
        final HttpRequest request = HttpRequestFactory.create("/podcast/app/album/deleteByApp").addParam("albumId", (Object) albumId).setServiceType(5);
        // The lambda captures albumId so that the response handler can report which album was
        // removed.
        getModel().send(request, resp -> handleDeleteResponse(albumId, resp));
    }

    private void handleDeleteResponse(String albumId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getDeletedAlbumId().postValue(albumId);
        } else
            getErrorLiveData().postValue(resp.getMsg());
    }
}
