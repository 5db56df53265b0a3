/*
 * View model for the welcome flow: loads the welcome content with its category list and saves the
 * user's chosen categories. loadWelcome and saveCategories each raise the inherited loading flag,
 * send through getModel and lower it in their callbacks. Their results go to welcomeLiveData and
 * categorySavedLiveData. WatchTagSelectActivity observes both: the first fills its labels, the
 * second moves it on to the main screen.
 */
package com.belvelio.sasa.watch.business;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.WelcomeResultEntity;
import com.google.gson.JsonArray;

public class InitFendanoViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    public InitFendanoViewModel(@NonNull Application application) {
        super(application);

    }

    private MutableLiveData<WelcomeResultEntity> welcomeLiveData = new MutableLiveData<>();

    private MutableLiveData<Boolean> categorySavedLiveData = new MutableLiveData<>();

    public MutableLiveData<WelcomeResultEntity> getWelcomeLiveData() {
        return welcomeLiveData;
    }

    public MutableLiveData<Boolean> getCategorySavedLiveData() {

        return categorySavedLiveData;
    }

    /**
     * 获取欢迎页标签数据和内容
     */
    public void loadWelcome() {
        getLoadingLiveData().postValue(true);
        // Only entries 1 and 2 of the sign parameters are sent, so getSignParams must return at
        // least three; UserCookies.getUserInfo must be non-null for the time value.
        String[] signParams = SignatureUtils.getSignParams();
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/welcome")
                .addParam("param", (Object) signParams[1])
                .addParam("sign", (Object) signParams[2])
                .addParam("time", (Object) UserCookies.getUserInfo().getImage());
        this.getModel().request(request, resp -> onWelcomeLoaded(resp));
    }

    /**
     * 欢迎页数据回调
     */
    private void onWelcomeLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getWelcomeLiveData().postValue(resp.getData(WelcomeResultEntity.class));
        } else {
            // Null is posted on failure; WatchTagSelectActivity ignores a null welcome result, so
            // the error LiveData carries the failure.
            getWelcomeLiveData().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void saveCategories(JsonArray categores) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/category")
                .addParam("categoryList", categores);
        this.getModel().request(request, resp -> onCategoriesSaved(resp));
    }

    /**
     * 选择的分类id保存回调
     *
     * @param resp
     */
    private void onCategoriesSaved(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // Only true is ever posted, and only on success; a failed save leaves
            // categorySavedLiveData unchanged and reports the message as an error.
            getCategorySavedLiveData().postValue(true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
