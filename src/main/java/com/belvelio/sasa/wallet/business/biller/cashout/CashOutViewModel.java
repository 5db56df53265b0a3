/*
 * Sends the two cash-out requests through the model and publishes their results as LiveData that
 * CashOutActivity observes. fetchAgentInfo posts the parsed agent bean on success and null
 * otherwise, so a failure reaches the observer as null. submitCashOut posts the raw response
 * whatever its status. Both use postValue, so the callbacks may run off the main thread. If
 * several results are posted before the main thread runs, observers see only the last one.
 */
package com.belvelio.sasa.wallet.business.biller.cashout;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.wallet.bean.AgentCategoryInfoBean;

public class CashOutViewModel extends AbsViewModel<CashOutModel> {
    private MutableLiveData<AgentCategoryInfoBean> agentInfoLiveData = new MutableLiveData<>();
    private MutableLiveData<BaseResp> cashOutLiveData = new MutableLiveData<>();

    public CashOutViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<AgentCategoryInfoBean> getAgentInfoLiveData() {
        return agentInfoLiveData;
    }

    public MutableLiveData<BaseResp> getCashOutLiveData() {
        return cashOutLiveData;
    }

    /**
     * serviceType is sent under the key agentCategoryType, while agentCode and openPaymentId go
     * out under their own names.
     */
    public void fetchAgentInfo(String agentCode, String openPaymentId, int serviceType) {
        HttpRequest request = HttpRequest.create("/wallet/agentInfo")
                .put("agentCode", agentCode)
                .put("agentCategoryType", serviceType)
                .put("openPaymentId", openPaymentId);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp baseResp) {
                handleAgentInfoResponse(baseResp);
            }

            public void handleAgentInfoResponse(BaseResp baseResp) {
                if (baseResp.isOk()) {
                    AgentCategoryInfoBean bean = baseResp.getData(AgentCategoryInfoBean.class);
                    agentInfoLiveData.postValue(bean);
                } else {
                    agentInfoLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * Each argument is sent under its own key, except password, which goes out as passwd; money is
     * passed through as the caller's string with no parsing here.
     */
    public void submitCashOut(String agentCode, String agentName, String money, String mobile, int type, String password, String uniqueCode, String openPaymentId) {
        HttpRequest request = HttpRequest.create("/wallet/cashOutSubmit")
                .put("agentCode", agentCode)
                .put("agentName", agentName)
                .put("money", money)
                .put("type", type)
                .put("passwd", password)
                .put("mobile", mobile)
                .put("uniqueCode", uniqueCode)
                .put("openPaymentId", openPaymentId);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp baseResp) {
                handleCashOutResponse(baseResp);
            }

            public void handleCashOutResponse(BaseResp baseResp) {
                cashOutLiveData.postValue(baseResp);
            }
        });
    }
}
