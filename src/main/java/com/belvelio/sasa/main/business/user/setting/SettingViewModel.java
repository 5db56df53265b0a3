/*
 * Holds the privacy screen's data and talks to the server through the model's request method.
 * Authority switches are loaded from UserAuthoritySp first and then from the server. Each change
 * is sent on its own and answered with a SettingAuthorityBean whose status is 1 for saved or 2 for
 * failed. Moment settings are loaded and saved separately, and a save reports back only when it
 * fails. All results use postValue, so observers get them on the main thread, and only the latest
 * of several quick posts may be seen.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.MomentSettingBean;
import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserAuthoritySp;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 权限设置 ViewModel
 */
public class SettingViewModel extends AbsViewModel<MyBaseMvvm> {

    private MutableLiveData<List<SettingAuthorityBean>> authorityLiveData = new MutableLiveData<>();
    private MutableLiveData<SettingAuthorityBean> authorityUpdateLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> pendingStateLiveData = new MutableLiveData<>();
    private MutableLiveData<MomentSettingBean> momentSettingLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> momentSaveResultLiveData = new MutableLiveData<>();
    /**
     * Local copy of the authority list. It is read for instant display and by isAuthorityEnabled,
     * and written after successful loads and updates.
     */
    private UserAuthoritySp settingCache = UserAuthoritySp.getInstance();


    public SettingViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<MomentSettingBean> getMomentSettingLiveData() {
        return momentSettingLiveData;
    }

    public MutableLiveData<Integer> getMomentSaveResultLiveData() {
        return momentSaveResultLiveData;
    }

    public MutableLiveData<List<SettingAuthorityBean>> getAuthorityLiveData() {
        return authorityLiveData;
    }

    public MutableLiveData<SettingAuthorityBean> getAuthorityUpdateLiveData() {
        return authorityUpdateLiveData;
    }

    /**
     * 加载权限列表
     */
    public void loadAuthorities() {
        // The loading flag is set here and cleared in the response handler, on success and on
        // error alike.
        getLoadingLiveData().postValue(true);
        //先取缓存数据
        authorityLiveData.postValue(settingCache.getAuthorities());
        HttpRequest builder = HttpRequest.create("/user/getAuthority")
                .setPost(true);
        getModel().request(builder, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResponse((BaseResp) o);
            }

            public void handleResponse(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    List<SettingAuthorityBean> settings = resp.getList(new TypeToken<List<SettingAuthorityBean>>() {
                    }.getType());
                    // The server list is posted even when it is empty or null (applyAuthorityList
                    // ignores null). The cache is replaced only by a non-empty list, so an empty
                    // reply keeps the old cached values.
                    authorityLiveData.postValue(settings);
                    if (settings != null && settings.size() > 0) {
                        settingCache.setAuthorities(settings);
                    }
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * 快速查询权限是否开启
     */
    public boolean isAuthorityEnabled(int type) {
        // Reads only the cache, so the answer reflects the last successful load or update, never a
        // request still in flight.
        return settingCache.isAuthorityEnabled(type);
    }

    /**
     * 快速更新权限
     */
    public void setAuthority(final int type, final int value) {
        getLoadingLiveData().postValue(true);
        HttpRequest builder = HttpRequest.create("/user/setAuthority")
                .setPost(true)
                .addParam("type", String.valueOf(type))
                .addParam("value", String.valueOf(value));
        getModel().request(builder, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResponse((BaseResp) o);
            }

            public void handleResponse(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                // The bean echoes the requested type and value rather than server data. On failure
                // the cache is left unchanged, and status 2 tells the screen to flip its switch
                // back.
                SettingAuthorityBean bean = new SettingAuthorityBean(type, value);
                if (resp.isOk()) {
                    bean.setStatus(1);
                    settingCache.updateAuthority(bean);
                } else {
                    bean.setStatus(2);
                    getErrorLiveData().postValue(resp.getMsg());
                }
                authorityUpdateLiveData.postValue(bean);
            }
        });
    }

    public void loadMomentSetting() {
        // GET request that leaves the loading flag untouched; the bean is posted exactly as
        // getData returns it.
        HttpRequest builder = HttpRequest.create("/moment/v1.0/getAcquireMoment")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParams()
                .setGet(true);
        getModel().request(builder, this::onMomentLoaded);
    }

    private void onMomentLoaded(BaseResp resp) {
        assert resp != null;
        if (resp.isOk()) {
            MomentSettingBean bean = resp.getData(MomentSettingBean.class);
            getMomentSettingLiveData().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void setMomentSetting(final String key, final int value) {
        getLoadingLiveData().postValue(true);
        // The setting name is sent as the parameter key, for example allowDirectMessages=1,
        // together with userType.
        HttpRequest builder = HttpRequest.create("/moment/v1.0/setMoment")
                .addParam(key, value)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .setPost(true);
        getModel().request(builder, resp -> onMomentSaved(value, resp));
    }

    /**
     * Success posts nothing, because the switch already shows the new state. On failure the
     * opposite state is posted: a requestValue of 1 gives 2, and any other value gives 1.
     */
    private void onMomentSaved(int requestValue, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (!resp.isOk()) {
            getErrorLiveData().postValue(resp.getMsg());
            // revert the switch to the state before the failed request
            getMomentSaveResultLiveData().postValue(requestValue == 1 ? 2 : 1);
        }
    }


}
