/*
 * Sends a next-of-kin form to the authenticated /wallet/settingNextOfKin endpoint while showing a
 * loading state. On success it posts the response parsed as UpdateNextOfKinBean to
 * nextOfKinResult; on failure it posts the server message to the error LiveData.
 */
package com.belvelio.sasa.wallet.business.wallet;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.wallet.base.WalletViewModel;

public class UpdataNextOfKinViewMode extends AbsViewModel<WalletViewModel> {

    private MutableLiveData<UpdateNextOfKinBean> nextOfKinResult = new MutableLiveData<>();


    public UpdataNextOfKinViewMode(@NonNull Application application) {
        super(application);
    }

    /**
     * All nine strings are sent unchanged, one request parameter each, each cast to Object to pick
     * the matching param overload.
     */
    public void submitNextOfKin(String firstName,String middleName,String lastName,String relationShip,String contactNumber,
                                String nationality,String nationalIDNumber,String dateOfBirth,String nationalityName){
        getLoadingLiveData().postValue(true);
        getModel().request(
                HttpRequest
                        .create("/wallet/settingNextOfKin")
                        .withAuth(true)
                        .param("firstName",(Object) firstName)
                        .param("middleName",(Object) middleName)
                        .param("lastName",(Object) lastName)
                        .param("relationShip",(Object) relationShip)
                        .param("contactNumber",(Object) contactNumber)
                        .param("nationality",(Object) nationality)
                        .param("nationalIDNumber",(Object) nationalIDNumber)
                        .param("dateOfBirth",(Object) dateOfBirth)
                        .param("nationalityName",(Object) nationalityName),
                baseResp -> onSubmitResponse(baseResp)
        );

    }

    private void onSubmitResponse(BaseResp baseResp) {
        // Loading is cleared before the result is checked, so the indicator stops on both success
        // and failure.
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()){
            nextOfKinResult.postValue(baseResp.getData(UpdateNextOfKinBean.class));
        }else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    public MutableLiveData<UpdateNextOfKinBean> getNextOfKinResult() {
        return nextOfKinResult;
    }
}
