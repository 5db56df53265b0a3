/*
 * Fetches a play token for a download and publishes it to observers. requestPlayToken sends only
 * proId to the token endpoint. On success, it posts a PlayTokenLiveData that carries the returned
 * token together with the caller's ariaId and otherData. On failure, it posts the server message
 * to the shared error LiveData.
 */
package com.belvelio.sasa.watch.business.profile.download;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.PlayTokenLiveData;

public class MyDownLoadViewModel extends BaseWatchViewModel<WatchRequestBinder> {


    public MutableLiveData<PlayTokenLiveData> playTokenLiveData;


    public MyDownLoadViewModel(@NonNull Application application) {
        super(application);
        playTokenLiveData = new MutableLiveData<>();
    }

    /**
     * ariaId and otherData are not sent to the server; they are only copied into the result.
     * postValue is used because the response callback may not run on the main thread.
     */
    public void requestPlayToken(long ariaId, String proId, String otherData) {

        HttpRequest httpRequest = HttpRequest.create("/watch-file/v1.0/cloud/aes/token/v1")
                .prepare()
                .addParam("proId", (Object) proId);
        getModel().request(httpRequest, baseResp -> {
            if (baseResp.isOk()) {
                PlayTokenLiveData data = new PlayTokenLiveData();
                data.setAriaId(ariaId);
                data.setToken((String) baseResp.getBasicValue("data"));
                data.setTipContent(otherData);
                playTokenLiveData.postValue(data);
            }
            else {
                getErrorLiveData().postValue(baseResp.getMsg());
            }
        });
    }

}
