/*
 * Backs the authorization consent screen. loadPartByAppId fetches the requesting app's details
 * into discoveryPart, and authorize asks the server for an OAuth2 code for the given scope.
 * Authorize outcomes that reach LiveBus go out as JSON under H5_OAUTH2_RESULT, which
 * DiscoveryAuthLoginActivity observes in order to close itself.
 */
package com.belvelio.sasa.discovery.business.auth;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.discovery.DiscoveryPagePartModel;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.base.DiscoveryViewModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class AuthLoginViewModel extends AbsViewModel<DiscoveryViewModel> {

    private MutableLiveData<DiscoveryPagePartModel> discoveryPart = new MutableLiveData<>();

    public AuthLoginViewModel(@NonNull Application application) {
        super(application);
    }

    public void authorize(String appId, String scope) {
        // Shows a processing tip; the result handler clears loading afterward.
        getTipResIdLiveData().postValue(R.string.wallet_tip_processing);
        getModel().sendRequest(

                HttpRequest.post("/authorize/oauth2/authorize")
                        .withToken(true)
                        .addParam("appId", (Object) appId)
                        .addParam("response_type", (Object) "code")
                        .addParam("scope", (Object) scope),

                resp -> onAuthorizeResult(scope, resp));
    }

    private void onAuthorizeResult(String scope, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // Success posts ret 0 with code and scope. An ok response without a code posts only an
            // error message and no bus event, so the screen stays open.
            String authCode = resp.getDataBasicValue("code");
            if (authCode != null) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("ret", 0).put("code", authCode).put("scope", scope);
                    LiveBus.get().post(LiveBusKey.H5_OAUTH2_RESULT, data);
                    return;
                } catch (Exception ignore) { }
            }
            getErrorLiveData().postValue(StringUtils2.getString(R.string.common_tip_request_error));
        } else {
            // A failed response is reported twice: as an error message, and as ret 1 with the
            // server message so the bus listener can close.
            getErrorLiveData().setValue(resp.getMsg());
            try {
                JSONObject data = new JSONObject();
                data.put("ret", 1).put("codeMsg", resp.getMsg());
                LiveBus.get().post(LiveBusKey.H5_OAUTH2_RESULT, data);
            } catch (Exception ignore) { }
        }
    }

    public void loadPartByAppId(String appId) {
        // Silent request; only the first part of the returned list is kept.
        getModel().sendRequest(HttpRequest.get(String.format("/v2/discovery/findByAppId/%s/1", appId)).silent(), resp -> onPartLoaded(resp));
    }

    private void onPartLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            List<DiscoveryPagePartModel> parts = (List<DiscoveryPagePartModel>) resp.getList(new TypeToken<List<DiscoveryPagePartModel>>() {
            }.getType());
            // A null or empty list posts nothing, so observers keep their previous value.
            if (parts != null && parts.size() > 0) {
                discoveryPart.postValue(parts.get(0));
            }
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public MutableLiveData<DiscoveryPagePartModel> getDiscoveryPart() {
        return discoveryPart;
    }

}
