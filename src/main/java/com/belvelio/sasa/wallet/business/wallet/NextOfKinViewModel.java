/*
 * Loads the user's next-of-kin record for NextOfKinActivity. fetchNextOfKin requests
 * "/wallet/nextOfKinInfo" through the model, and handleResponse routes the reply. Success posts
 * the parsed NextofKinBean to nextOfKinLiveData, and failure posts the server message to the
 * inherited error LiveData.
 */
package com.belvelio.sasa.wallet.business.wallet;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.wallet.base.WalletViewModel;

public class NextOfKinViewModel extends AbsViewModel<WalletViewModel> {

    private MutableLiveData<NextofKinBean> nextOfKinLiveData = new MutableLiveData<>();

    public NextOfKinViewModel(@NonNull Application application) {
        super(application);
    }

    public void fetchNextOfKin() {
        getModel().request(HttpRequest.forPath("/wallet/nextOfKinInfo").setEnabled(true), resp -> handleResponse(resp));
    }

    private void handleResponse(BaseResp resp) {
        if (resp.isOk()) {
            // postValue may be called off the main thread, so the request callback can publish
            // directly.
            nextOfKinLiveData.postValue(resp.getData(NextofKinBean.class));
        }
        else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Returns the mutable instance itself, so the activity observes the same object this class
     * posts to.
     */
    public MutableLiveData<NextofKinBean> getNextOfKinLiveData() {
        return nextOfKinLiveData;
    }
}
