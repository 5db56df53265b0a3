/*
 * Loads a user's profile and toggles whether the signed-in user follows that user, exposing both
 * results through LiveData that the profile activity observes. Each request posts loading true
 * before it goes out and false when its response arrives, and a failed response posts the server
 * message to the error LiveData.
 */
package com.belvelio.sasa.watch.business.profile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.ProfileBean;

public class WatchPersonalCenterViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    private MutableLiveData<ProfileBean> profileLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> followStateLiveData = new MutableLiveData<>();

    public WatchPersonalCenterViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getFollowState() {
        return followStateLiveData;
    }

    public MutableLiveData<ProfileBean> getProfile() {
        return profileLiveData;
    }

    /**
     * Sends the other user's id with the device time zone; the response goes to
     * onVideoCountLoaded.
     */
    public void loadProfile(String userId) {
        getLoadingLiveData().postValue(true);

        HttpRequest httpRequest = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/proInfo")
                    .addParam("otherId", userId)
                    .addParam("timeZone", DeviceUtils.getTimeZone());

        getModel().request(httpRequest, resp -> {
                onVideoCountLoaded(resp);
        });
    }

    private void onVideoCountLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);

        if (resp.isOk()) {
            ProfileBean profileBean = resp.getData(ProfileBean.class);
            getProfile().postValue(profileBean);
        } else {
            // Null tells the observer the load failed, and the observer then closes the screen.
            getProfile().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * The followType parameter comes from getFollowType, so it is derived from the follow state at
     * call time, and that state must already hold a value.
     */
    public void toggleFollow(String userId) {
        getLoadingLiveData().postValue(true);

        HttpRequest httpRequest = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/follow")
                .addParam("followFendanoUserId", userId)
                .addParam("followType", getFollowType());

        getModel().request(httpRequest, resp -> {
            onLiveTvPageLoaded(resp);
        });
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);

        if (resp.isOk()) {
            // Posting getFollowType flips the state, because the state still holds the old value
            // at this point: 0 or 3 becomes 1, and anything else becomes 0. A watch_follow_update
            // event is broadcast as well.
            getFollowState().postValue(getFollowType());
            LiveBus.getInstance().post("watch_follow_update", 0);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    // Follow state 0 or 3 gives 1 (follow), any other state gives 0 (unfollow)
    public int getFollowType() {
        int type = getFollowState().getValue();
        return ((type == 0 || type == 3) ? 1 : 0);
    }
}
