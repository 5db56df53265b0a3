/*
 * Holds the three LiveData streams that the list screen observes, for packages, pay methods and
 * currency swap, and fills each one from one network request. Each load or query method builds a
 * request and hands its response to a matching handler, which posts the result with postValue, so
 * the handlers may run off the main thread. A failed package load posts null as well as an error
 * so the screen can react. The rate handler writes both currencies onto the returned swap before
 * posting it.
 */
package com.belvelio.sasa.watch.business.prepay;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.business.bean.PaySwapBean;
import com.belvelio.sasa.watch.business.bean.SelectPayMethodBean;
import com.belvelio.sasa.watch.business.bean.WatchSubscriptionBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WatchSubscriptionListViewModel extends AbsViewModel<BasePostDefault> {
    private MutableLiveData<List<WatchSubscriptionBean>> subscriptionsLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<SelectPayMethodBean>> payMethodsLiveData = new MutableLiveData<>();
    private MutableLiveData<PaySwapBean> swapLiveData = new MutableLiveData<>();

    public WatchSubscriptionListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<WatchSubscriptionBean>> getSubscriptions() {
        return subscriptionsLiveData;
    }

    public MutableLiveData<List<SelectPayMethodBean>> getPayMethods() {
        return payMethodsLiveData;
    }

    public MutableLiveData<PaySwapBean> getSwap() {
        return swapLiveData;
    }

    /**
     * The loading flag set here is cleared by handleSubscriptionsResp on both success and failure.
     */
    public void loadSubscriptions(String albumId) {

        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/payPackage/listPayPackage").addParam("albumId", (Object) albumId);
        getModel().request(request, this::handleSubscriptionsResp);
    }

    private void handleSubscriptionsResp(BaseResp resp) {
        if (resp.isOk()) {
            List<WatchSubscriptionBean> subscriptions = resp.getList(new TypeToken<List<WatchSubscriptionBean>>() {}.getType());
            getSubscriptions().postValue(subscriptions);
        } else {
            // Code -2 is shown as the localized network-timeout text; any other failure shows the
            // server message.
            if (resp.getCode() == -2) {
                getErrorLiveData().postValue(StringUtils2.getString(R.string.common_txt_net_timeout_econection_exception));
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
            // Null tells the observing activity that the load failed; the activity closes itself
            // on it.
            getSubscriptions().postValue(null);
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * The request is scoped to the logged-in user's id from UserCookies.
     */
    public void loadPayTypes() {
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/order/queryPayTypes/v2")
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId());
        getModel().request(request, this::handlePayTypesResp);
    }

    /**
     * On failure only an error is posted, so pay-method observers receive nothing and keep their
     * earlier state.
     */
    private void handlePayTypesResp(BaseResp resp) {
        if (resp.isOk()) {
            List<SelectPayMethodBean> payMethodBeans = resp.getList(new TypeToken<List<SelectPayMethodBean>>() {}.getType());
            getPayMethods().postValue(payMethodBeans);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }



    /**
     * The lambda carries both currency codes into handleRateResp, which sets them on the bean it
     * posts.
     */
    public void queryRate(String sourceCurrency, String targetCurrency, String amount) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/order/queryRate")
                .addParam("sourceCurrency", (Object) sourceCurrency)
                .addParam("targetCurrency", (Object) targetCurrency)
                .addParam("amount", (Object) amount);
        getModel().request(request, resp -> handleRateResp(sourceCurrency, targetCurrency, resp));

    }

    private void handleRateResp(String sourceCurrency, String targetCurrency, BaseResp resp) {
        // The loading flag is cleared before the branch, so it ends on both success and failure.
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // On success the data is parsed as a PaySwapBean and the two request currencies are
            // set on it before it is posted to the swap stream.
            PaySwapBean paySwapBean = resp.getData(PaySwapBean.class);
            paySwapBean.setSourceCurrency(sourceCurrency);
            paySwapBean.setTargetCurrency(targetCurrency);
            getSwap().postValue(paySwapBean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

}
