/*
 * Submits a subscription order to /watch/v1.0/order/placeOrder, built from the package, album and
 * chosen payment method in a WatchSubscriptionConfirmBean. placeOrder raises the loading flag and
 * sends the request. onOrderResponse then posts the response's "data" value as a string to
 * resultLiveData on success, or an error text to the base error LiveData, and lowers the loading
 * flag in both cases.
 */
package com.belvelio.sasa.watch.business.prepay;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.business.bean.WatchSubscriptionConfirmBean;

public class WatchSubscriptionConfirmViewModel extends AbsViewModel<BasePostDefault> {
    private MutableLiveData<String> resultLiveData;

    public WatchSubscriptionConfirmViewModel(@NonNull Application application) {

        super(application);
        resultLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<String> getResultLiveData() {
        return this.resultLiveData;
    }

    /**
     * The bean, its selectPayMethodBean and its getWatchSubscriptionBean() must all be non-null,
     * since each is dereferenced without a check.
     */
    public void placeOrder(WatchSubscriptionConfirmBean bean) {
        getLoadingLiveData().postValue(true);
        String currency = bean.selectPayMethodBean.getCurrency();
        // With payType "1", the payment method's currency is kept; any other payType, including
        // null (TextUtils.equals returns false), uses the package currency. For example, payType
        // "2" with method currency A and package currency B sends B.
        if (!TextUtils.equals(bean.selectPayMethodBean.getPayType(), "1")) {
            currency = bean.getWatchSubscriptionBean().getCurrency();
        }

        // Each optional field is replaced by "" when empty, so every parameter is always sent.
        // toCurrency is always the package currency. The mobileNumber and cardNumber parameters
        // both take getCardNumber().
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/order/placeOrder")
                .param("packageId", bean.getWatchSubscriptionBean().getId())
                .param("balanceSource", StringUtils2.isEmpty(bean.selectPayMethodBean.getBalanceSource())?"":bean.selectPayMethodBean.getBalanceSource())
                .param("currency", StringUtils2.isEmpty(currency)?"":currency)
                .param("toCurrency", bean.getWatchSubscriptionBean().getCurrency())
                .param("cardId", StringUtils2.isEmpty(bean.selectPayMethodBean.getCardId())?"":bean.selectPayMethodBean.getCardId())
                .param("albumId", bean.getAlbumId())
                .param("payType", StringUtils2.isEmpty(bean.selectPayMethodBean.getPayType())?"":bean.selectPayMethodBean.getPayType())
                .param("mobileNumberCode", StringUtils2.isEmpty(bean.selectPayMethodBean.getMobileNumberCode())?"":bean.selectPayMethodBean.getMobileNumberCode())
                .param("mobileNumber", StringUtils2.isEmpty(bean.selectPayMethodBean.getCardNumber())?"":bean.selectPayMethodBean.getCardNumber())
                .param("cardNumber", StringUtils2.isEmpty(bean.selectPayMethodBean.getCardNumber())?"":bean.selectPayMethodBean.getCardNumber())
                .param("paymentMethodName", StringUtils2.isEmpty(bean.selectPayMethodBean.getPaymentMethond())?"":bean.selectPayMethodBean.getPaymentMethond());

        getModel().execute(request, resp -> onOrderResponse(resp));
    }

    private void onOrderResponse(BaseResp resp) {
        if (resp.isOk()) {
            // toString() is called on the "data" value directly, so a successful response must
            // include a non-null data entry.
            getResultLiveData().postValue(resp.getBasicValue("data").toString());
        } else {
            // Code -2 is shown as the common network-timeout string instead of the server message.
            // Every other failure shows resp.getMsg().
            if (resp.getCode() == -2) {
                getErrorLiveData().postValue(StringUtils2.getString(R.string.common_txt_net_timeout_econection_exception));
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
        // Runs after either branch, so the loading flag raised in placeOrder is always lowered
        // once a response arrives.
        getLoadingLiveData().postValue(false);
    }


}
