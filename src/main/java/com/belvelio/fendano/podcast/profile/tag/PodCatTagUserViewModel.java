/*
 * Requests pages of 50 entries from the "/podcast/app/user/userFollower/aPPListMyFollowing"
 * endpoint and publishes every outcome through requestResult. loadUsers chooses the page number,
 * raises the loading flag and sends the request. The callback clears the flag and posts a
 * PodCastTagUserRequestData carrying the append and success flags, so an observer can tell whether
 * to add to the list or replace it.
 */
package com.belvelio.fendano.podcast.profile.tag;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.profile.bean.PodCastTagUserRequestData;

public class PodCatTagUserViewModel extends BasePodCastViewModel<BasePodCastRepository> {

    /**
     * Starts at 0, so a load-more issued before any fresh load asks for page 1 (0 + 1).
     */
    private int pageNumber;
    private MutableLiveData<PodCastTagUserRequestData> requestResult = new MutableLiveData<>();

    public PodCatTagUserViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<PodCastTagUserRequestData> getRequestResult() {
        return requestResult;
    }

    /**
     * With isLoadMore true the page advances by one, for example from 2 to 3; with false it resets
     * to 1 before the request is built.
     */
    public void loadUsers(boolean isLoadMore) {
        if (isLoadMore) {
            pageNumber++;
        } else {
            pageNumber = 1;
        }

        getLoadingLiveData().postValue(true);

        HttpRequest hr = HttpRequestFactory.create("/podcast/app/user/userFollower/aPPListMyFollowing")
                .addParam("pageSize", 50)
                .addParam("pageNo", pageNumber)
                .setServiceType(5);

        getModel().request(hr, resp -> {
            getLoadingLiveData().postValue(false);
            if (resp.isOk()) {
                PodCastTagUserRequestData podCastUpUserRequestData = resp.getData(PodCastTagUserRequestData.class);
                podCastUpUserRequestData.setAppend(isLoadMore);
                podCastUpUserRequestData.setRequestSuccess(resp.isOk());

                getRequestResult().postValue(podCastUpUserRequestData);
            } else {
                PodCastTagUserRequestData podCastUpUserRequestData = new PodCastTagUserRequestData();
                podCastUpUserRequestData.setAppend(isLoadMore);
                podCastUpUserRequestData.setRequestSuccess(resp.isOk());

                getRequestResult().postValue(podCastUpUserRequestData);

                getErrorLiveData().postValue(resp.getMsg());
            }
        });
    }
}
