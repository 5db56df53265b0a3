/*
 * Backs a profile screen with three LiveData streams: the user profile fetched from the server,
 * the CreateWorkBean records held locally by CreateWorkManager, and age range options. Results are
 * delivered with postValue, so the callbacks may run off the main thread. The profile and the age
 * ranges load only when loadProfile or loadAgeRanges is called. Reading getCreateWorkData starts a
 * local lookup by itself.
 */
package com.belvelio.sasa.watch.business.profile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.watch.CreateWorkBean;
import com.belvelio.sasa.common.db.local.CreateWorkManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.AgeRangeInfoBean;
import com.belvelio.sasa.watch.business.bean.ProfileBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ProfileViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    private MutableLiveData<ProfileBean> profileData;
    /**
     * Created lazily in getCreateWorkData rather than in the constructor, so it stays null until
     * that getter is first called.
     */
    private MutableLiveData<List<CreateWorkBean>> createWorkData;
    private MutableLiveData<List<AgeRangeInfoBean>> rangeData;

    public ProfileViewModel(@NonNull Application application) {
        super(application);
        
        profileData = new MutableLiveData<>();
        rangeData = new MutableLiveData<>();
    }

    public MutableLiveData<ProfileBean> getProfileData() {
        return profileData;
    }

    public void loadProfile() {
        // Sent through the HttpClient singleton instead of getModel(), so this request posts no
        // loading flag and no error message.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/proInfo");
        request.addParam("operationType", "login")
                .addParam("timeZone", DeviceUtils.getTimeZone());
        HttpClient.getInstance().send(request, baseResp -> onLiveTvPageLoaded(baseResp));
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        // Only an ok response updates profileData; a failed one is dropped and the last profile
        // stays in place.
        if (resp.isOk()) {
            ProfileBean data = resp.getData(ProfileBean.class);
            getProfileData().postValue(data);
        }
    }

    public MutableLiveData<List<CreateWorkBean>> getCreateWorkData() {
        if (createWorkData == null) {
            createWorkData = new MutableLiveData<>();
        }
        // Every call starts a fresh findAll, so each fetch of this LiveData re-reads the stored
        // list and posts it again.
        CreateWorkManager.getInstance().findAll(data -> {
            onCreateWorksLoaded(data);
        });
        return createWorkData;
    }

    private void onCreateWorksLoaded(List<CreateWorkBean> data) {
        if (createWorkData != null) {
            createWorkData.postValue(data);
        }
    }

    public MutableLiveData<List<AgeRangeInfoBean>> getAgeRangeData() {
        return rangeData;
    }

    public void loadAgeRanges() {
        // Loading is set true here and back to false after both branches of the callback, so the
        // indicator clears once any response arrives.
        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/getAgeRangeInfo");
        getModel().request(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp baseResp) {
                if (baseResp.isOk()) {
                    // The TypeToken keeps the generic element type at runtime, so Gson parses each
                    // item as an AgeRangeInfoBean rather than as a raw map.
                    List<AgeRangeInfoBean> list = (List<AgeRangeInfoBean>) baseResp.getList(new TypeToken<List<AgeRangeInfoBean>>(){}.getType());
                    getAgeRangeData().postValue(list);
                } else {
                    getStringLiveData().postValue(baseResp.getMsg());
                }
                getLoadingLiveData().postValue(false);
            }
        });
    }
}
