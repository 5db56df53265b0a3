/*
 * Sends the network requests for the author details screen and reports the results through
 * LiveData. loadAuthorAlbums creates one albums LiveData on first use, sends a 20-item page query
 * for the author, and returns that same instance on every call, so one observer receives every
 * page. followUser and unfollowUser raise the loading flag, then on reply post either a success
 * flag or the server message, and finally clear the loading flag. A failed album response only
 * clears the loading flag and posts nothing.
 */
package com.belvelio.fendano.podcast.home.authordes;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.home.bean.AuthorDetailsBean;

public class PodCastAuthorDetailsModel extends BasePodCastViewModel<BasePodCastRepository> {

    private MutableLiveData<AuthorDetailsBean> authorLiveData = new MutableLiveData<>();
    private MutableLiveData<AuthorDetailsBean> albumsLiveData;
    private MutableLiveData<Boolean> followSuccess = new MutableLiveData<>();
    private MutableLiveData<Boolean> unfollowSuccess = new MutableLiveData<>();

    public PodCastAuthorDetailsModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getFollowSuccess() {
        return followSuccess;
    }

    public MutableLiveData<Boolean> getUnfollowSuccess() {
        return unfollowSuccess;
    }

    /**
     * pageIndex is 1-based; setFirstPage is true only for page 1.
     */
    public MutableLiveData<AuthorDetailsBean> loadAuthorAlbums(int pageIndex, String authorId) {
        if (albumsLiveData == null) {
            albumsLiveData = new MutableLiveData<>();
        }
        HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPQueryUserAndAlbum")
                .addParam("targetUserId", (Object) authorId)
                .addParam("pageNo", pageIndex)
                .addParam("pageSize", 20)
                .setFirstPage(pageIndex == 1).setRequestType(5);
        // The response arrives later through the callback; the returned LiveData is filled only
        // then.
        getModel().execute(request, resp -> onAlbumsLoaded(resp));
        return albumsLiveData;
    }
    private void onAlbumsLoaded(BaseResp resp) {
        // Cleared before the result is checked, so the spinner raised by the activity stops even
        // when the request fails.
        getLoadingLiveData().postValue(false);
        if (!resp.isOk()) {
            return;
        }
        if (albumsLiveData != null) {
            // postValue is used so the callback may run off the main thread; the data is parsed
            // into an AuthorDetailsBean.
            albumsLiveData.postValue(resp.getData(AuthorDetailsBean.class));
        }
    }


    /**
     * The user id is sent as followingUserId.
     */
    public void followUser(String userId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/user/userFollower/aPPFollowingUser")
                .addParam("followingUserId", (Object) userId)
                .setRequestType(5);
        getModel().execute(request, resp -> onFollowResponse(resp));
    }
    private void onFollowResponse(BaseResp resp) {
        if (resp.isOk()) {
            getFollowSuccess().postValue(true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        // The loading flag is cleared after the outcome is posted, whichever branch ran.
        getLoadingLiveData().postValue(false);
    }

    public void unfollowUser(String userId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/user/userFollower/aPPUnFollowingUser")
                .addParam("followingUserId", (Object) userId)
                .setRequestType(5);
        getModel().execute(request, resp -> onUnfollowResponse(resp));
    }
    /**
     * Mirrors onFollowResponse, posting to the unfollow success LiveData instead.
     */
    private void onUnfollowResponse(BaseResp resp) {
        if (resp.isOk()) {
            getUnfollowSuccess().postValue(true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }
}
