/*
 * Fetches the login device list and deletes devices through the model's request call, publishing
 * the outcomes on two LiveData that the activity observes. Each request posts loading true first,
 * and its callback posts loading false before anything else. Failures show the server message as a
 * toast. A successful delete posts only the deleted id, which the activity uses as its cue to call
 * loadDevices again.
 */
package com.belvelio.sasa.main.business.user.devices;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.LoginDevice;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * description 登录设备
 */
public class DevicesViewModel extends AbsViewModel<MyBaseMvvm> {

    private MutableLiveData<List<LoginDevice>> devicesLive = new MutableLiveData<>();
    private MutableLiveData<String> deleteLive = new MutableLiveData<>();

    public DevicesViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<LoginDevice>> getDevicesLive() {
        return devicesLive;
    }

    public MutableLiveData<String> getDeleteLive() {
        return deleteLive;
    }

    public void loadDevices() {
        getLoadingLiveData().postValue(true);

        HttpRequest request = HttpRequest.create("/user/logindevice/lists").setPost(true);
        getModel().request(request, res -> onLoadResult(res));
    }

    private void onLoadResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if(resp.isOk()) {
            // The response list is parsed as LoginDevice objects through a Gson TypeToken, because
            // the generic element type is erased at runtime.
            getDevicesLive().postValue(resp.getList(new TypeToken<List<LoginDevice>>(){}.getType()));
        } else {
            ToastUtil.show(resp.getMsg());
        }
    }

    public void deleteDevice(String id) {
        getLoadingLiveData().postValue(true);

        HttpRequest request = HttpRequest.create("/user/logindevice/delete").addParam("id", id).setPost(true);
        getModel().request(request, res -> onDeleteResult(id, res));
    }

    private void onDeleteResult(String id, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if(resp.isOk()) {
            // Posting the id notifies the observer even if the same id was posted before, and that
            // notification is what triggers the reload.
            getDeleteLive().postValue(id);
        } else {
            ToastUtil.show(resp.getMsg());
        }
    }
}
