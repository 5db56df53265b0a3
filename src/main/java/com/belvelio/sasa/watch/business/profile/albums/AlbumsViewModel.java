/*
 * Backs the album screens by sending page, add, edit and delete requests built with
 * WatchRequestFactory and turning each response into LiveData. Page results go to one lazily
 * created LiveData that loadAlbumPage returns. Add and edit both report on albumSavedLiveData,
 * deletions post the removed id, and failures post the server message to the inherited error
 * LiveData. Every result uses postValue, so the callbacks may run off the main thread.
 */
package com.belvelio.sasa.watch.business.profile.albums;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.belvelio.sasa.watch.business.bean.WatchAlbumPageData;

import java.util.ArrayList;

public class AlbumsViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    /**
     * Gets true after an add or edit succeeds; CreateAlbumActivity closes on it.
     */
    private MutableLiveData<Boolean> albumSavedLiveData;
    /**
     * Gets the id passed to deleteAlbum once the server accepts it, so the list can drop that row
     * without reloading.
     */
    private MutableLiveData<String> deletedAlbumIdLiveData;

    /**
     * Created on the first loadAlbumPage call and reused for every later page, so one observer
     * sees all pages; the response handler skips posting while it is still null.
     */
    private MutableLiveData<WatchAlbumPageData> pageLiveData;

    public AlbumsViewModel(@NonNull Application application) {
        super(application);
        albumSavedLiveData = new MutableLiveData<>();
        deletedAlbumIdLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<Boolean> getAlbumSavedLiveData() {
        return albumSavedLiveData;
    }

    public MutableLiveData<String> getDeletedAlbumIdLiveData() {
        return deletedAlbumIdLiveData;
    }

    /**
     * Returns the shared LiveData at once; the page arrives later in onOnlyFansTagLoaded. For
     * example, loadAlbumPage(0) sends page=0, size=40 and setFirstPage(true), while
     * loadAlbumPage(1) sends setFirstPage(false).
     */
    public MutableLiveData<WatchAlbumPageData> loadAlbumPage(int page) {
        if(pageLiveData == null)
            pageLiveData = new MutableLiveData<>();

        HttpRequest req = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/page")
                .addParam("type", Integer.valueOf(0))
                .addParam("page", Integer.valueOf(page))
                .addParam("size", Integer.valueOf(40))
                .setFirstPage(page == 0);

        getModel().request(req, this::onOnlyFansTagLoaded);

        return pageLiveData;
    }

    /**
     * Clears loading and substitutes an empty WatchAlbumPageData when the body has no data, so
     * observers never receive null. Storing isOk in requestSuccess lets a failed request still
     * reach the list as a page it can check.
     */
    private void onOnlyFansTagLoaded(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);

        WatchAlbumPageData data = baseResp.getData(WatchAlbumPageData.class);
        if (data == null) {
            data = new WatchAlbumPageData();
        }

        data.setRequestSuccess(baseResp.isOk());

        if(pageLiveData != null){
            pageLiveData.postValue(data);
        }
    }

    /**
     * Sends only the ids of the chosen entities, and a null list becomes an empty id list: two
     * categories give a cgyList of their two ids, and a null sub-category list gives an empty
     * subCgyList.
     */
    public void addAlbum(String title, String desc, String albumUrl,
                         ArrayList<CategoryResultEntity> categoryResultEntities,
                         ArrayList<CategoryResultEntity> subCategoryResultEntities) {
        getLoadingLiveData().postValue(true);

        ArrayList<String> cgyList = new ArrayList<>();
        ArrayList<String> subCgyList = new ArrayList<>();

        for (int i = 0; categoryResultEntities != null && i < categoryResultEntities.size(); i++) {
            cgyList.add(categoryResultEntities.get(i).getId());
        }

        for (int i = 0; subCategoryResultEntities != null && i < subCategoryResultEntities.size(); i++) {
            subCgyList.add(subCategoryResultEntities.get(i).getId());
        }

        HttpRequest req = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/add")
                .addParam("title", (Object) title)
                .addParam("desc", (Object) desc)
                .addParam("cover", (Object) albumUrl)
                .addParam("subCgyList", subCgyList)
                .addParam("cgyList", cgyList);
        getModel().request(req, this::onVideoCountLoaded);
    }

    /**
     * Success posts true to albumSavedLiveData and failure posts the server message; loading is
     * cleared either way.
     */
    private void onVideoCountLoaded(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);

        if (baseResp.isOk()) {
            getAlbumSavedLiveData().postValue(true);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    /**
     * 删除专辑
     */
    public void deleteAlbum(String id) {
        // No loading state is shown for deletion; the lambda keeps the id so the result handler
        // can report which album was removed.
        HttpRequest req = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/del")
                .addParam("albumId", (Object) id);

        getModel().request(req, (baseResp) -> {
            onDeleteResult(id, baseResp);
        });
    }

    private void onDeleteResult(String id, BaseResp baseResp) {
        if (baseResp.isOk()) {
            getDeletedAlbumIdLiveData().postValue(id);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    /**
     * Converts the entity lists to ids as addAlbum does and sends newAlbumId explicitly as null
     * next to albumId. This request goes through HttpClient.getInstance() rather than getModel().
     */
    public void editAlbum(String albumId, String title, String desc, String albumUrl, ArrayList<CategoryResultEntity> categoryResultEntities, ArrayList<CategoryResultEntity> subCategoryResultEntities) {
        getLoadingLiveData().postValue(true);

        ArrayList<String> cgyList = new ArrayList<>();
        ArrayList<String> subCgyList = new ArrayList<>();

        for (int i = 0; categoryResultEntities != null && i < categoryResultEntities.size(); i++) {
            cgyList.add(categoryResultEntities.get(i).getId());
        }

        for (int i = 0; subCategoryResultEntities != null && i < subCategoryResultEntities.size(); i++) {
            subCgyList.add(subCategoryResultEntities.get(i).getId());
        }

        HttpRequest req = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/edit")
                .addParam("albumId", (Object) albumId)
                .addParam("newAlbumId", (Object) null)
                .addParam("title", (Object) title)
                .addParam("desc", (Object) desc)
                .addParam("cover", (Object) albumUrl)
                .addParam("subCgyList", subCgyList)
                .addParam("cgyList", cgyList);
        HttpClient.getInstance().request(req, this::onLiveTvPageLoaded);
    }

    /**
     * Reports an edit exactly as onVideoCountLoaded reports an add, so observers cannot tell the
     * two apart.
     */
    private void onLiveTvPageLoaded(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);

        if (baseResp.isOk()) {
            getAlbumSavedLiveData().postValue(true);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }


}
