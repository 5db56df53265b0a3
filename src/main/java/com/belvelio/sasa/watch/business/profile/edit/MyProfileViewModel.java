/*
 * Loads and saves the signed-in user's profile for MyProfileActivity. loadProfile sends the device
 * time zone and posts the parsed ProfileBean to profileData. updateProfile flags loading, sends
 * the name, sex, avatar, signature and tag ids, then clears loading and posts true or false to
 * saveResult. Server error messages go to the shared error LiveData in both flows.
 */
package com.belvelio.sasa.watch.business.profile.edit;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.belvelio.sasa.watch.business.bean.ProfileBean;
import com.google.gson.JsonArray;

public class MyProfileViewModel extends BaseWatchViewModel {

    private MutableLiveData<ProfileBean> profileData;

    private MutableLiveData<Boolean> saveResult;

    public MyProfileViewModel(@NonNull Application application) {
        super(application);
        profileData = new MutableLiveData<>();
        saveResult = new MutableLiveData<>();
    }

    public MutableLiveData<ProfileBean> getProfileData() {
        return profileData;
    }

    public MutableLiveData<Boolean> getSaveResult() {
        return saveResult;
    }

    public void loadProfile() {
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/proInfo")
                .addParam("timeZone", (Object) DeviceUtils.getTimeZone());
        // The response is handled in onProfileResponse; postValue there allows delivery from a
        // background callback.
        HttpClient.getInstance().request(request, this::onProfileResponse);
    }

    private void onProfileResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            ProfileBean info = baseResp.getData(ProfileBean.class);
            getProfileData().postValue(info);
        }
        else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    public void updateProfile(ProfileBean profileBean) {
        // Loading is switched on before the request and switched off in onUpdateResponse whether
        // the save succeeds or fails.
        getLoadingLiveData().postValue(true);
        JsonArray tagIds = new JsonArray();
        // A null or empty tag list gives an empty array. For example, two tags give a two-element
        // array of their ids in list order.
        for (int i = 0; profileBean != null && profileBean.getTagList() != null && i < profileBean.getTagList().size(); i++) {
            tagIds.add(profileBean.getTagList().get(i).getId());
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/update")
                .addParam("name", (Object) profileBean.getUserName())
                .addParam("sex", Integer.valueOf(profileBean.getSex()))
                .addParam("head", (Object) profileBean.getImage())
                .addParam("signature", (Object) profileBean.getSign())
                .addParam("categoryList", tagIds);
        HttpClient.getInstance().request(request, this::onUpdateResponse);
    }

    private void onUpdateResponse(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            getSaveResult().postValue(true);
        }
        else {
            // The false result is posted before the message, so the activity first receives the
            // failed save and then the error text.
            getSaveResult().postValue(false);
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

}
