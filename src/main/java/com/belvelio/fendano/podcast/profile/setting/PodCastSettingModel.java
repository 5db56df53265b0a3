/*
 * View model for the settings screen's comment switch. updateSettings sends the new value to the
 * server and reports the outcome through updateResult, which the settings activity observes. It
 * raises the shared loading flag while the request runs and lowers it once the response has been
 * handled.
 */
package com.belvelio.fendano.podcast.profile.setting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;

public class PodCastSettingModel extends BasePodCastViewModel<BasePodCastRepository> {
    private final MutableLiveData<Boolean> updateResult = new MutableLiveData<>();

    public PodCastSettingModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getUpdateResult() {
        return updateResult;
    }

    public void updateSettings(boolean isOn) {
        // postValue queues the update for the main thread, so these calls work from any thread,
        // including the response callback.
        getLoadingLiveData().postValue(true);
        // isComment carries the value passed in, while isPlay is always sent as true.
        HttpRequest req = HttpRequestFactory.create("/podcast/settings/update")
                .addParam("isComment", isOn)
                .addParam("isPlay", true)
                .setTimeout(5);
        getModel().execute(req, resp -> onUpdateResponse(isOn, resp));
    }

    private void onUpdateResponse(boolean isOn, BaseResp resp) {
        // Success posts the new value to updateResult. On failure the previous value is posted so the
        // comment switch returns to the stored state, and a toast shows the server message.
        if (resp.isOk()) {
            getUpdateResult().postValue(isOn);
        } else {
            getUpdateResult().postValue(!isOn);
            ToastUtil.showCustomToastText(resp.getMsg());
        }

        // Cleared after either branch, so the loading state ends on success and on failure alike.
        getLoadingLiveData().postValue(false);
    }

}
