/*
 * Sends login-required GET requests for goods orders through RequestManager and publishes the
 * parsed results as LiveData. Each public method builds a request and sends it with a lambda that
 * hands the response to its matching handle method. Handlers use postValue, so they work from
 * whatever thread the callback runs on. Most server failures post the message to the inherited
 * error LiveData. Pay outcomes are sent as integer codes instead, and a successful cancel posts 0
 * to the inherited size LiveData.
 */
package com.belvelio.sasa.wallet.business.wallet.subscription;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.game.GameOrderInfo;
import com.belvelio.sasa.common.bean.game.GameOrderModel;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.request.RequestManager;
import com.belvelio.sasa.wallet.base.WalletViewModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

@Deprecated
public class SubscriptionViewModel extends AbsViewModel<WalletViewModel> {

    private MutableLiveData<List<GameOrderModel>> orderListLiveData = new MutableLiveData<>();
    private MutableLiveData<GameOrderInfo> orderInfoLiveData = new MutableLiveData<>();
    /**
     * Holds 1 after a successful order and 22001 when the server returns that code. Other failures
     * never reach it.
     */
    private MutableLiveData<Integer> payResultLiveData = new MutableLiveData<>();
    private MutableLiveData<List<GameOrderInfo.PricePart>> priceListLiveData = new MutableLiveData<>();

    public SubscriptionViewModel(@NonNull Application application) {
        super(application);
    }

    // 订单列表
    public void loadOrderList(int page) {
        // The app id is fixed at 10000, and the limit of 1000 lets a single page return up to 1000
        // orders.
        HttpRequest req = HttpRequest.get("/goodsorder/getList")
                .needLogin(true)
                .param("appid", 10000)
                .param("page", page)
                .param("limit", 1000);
        RequestManager.getInstance().send(req, resp -> handleOrderList(resp));
    }

    private void handleOrderList(BaseResp resp) {
        if (resp.isOk()) {
            // The anonymous TypeToken subclass keeps the generic list type at runtime, so the data
            // is parsed into GameOrderModel items rather than untyped maps.
            orderListLiveData.postValue(resp.getList(new TypeToken<List<GameOrderModel>>() {
            }.getType()));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    // 订单详情
    public void loadOrderInfo(String orderId, String appId) {
        HttpRequest req = HttpRequest.get("/goodsorder/info")
                .needLogin(true)
                .param("id", orderId)
                .param("appId", appId);
        RequestManager.getInstance().send(req, resp -> handleOrderInfo(resp));
    }

    private void handleOrderInfo(BaseResp resp) {
        if (resp.isOk()) {
            orderInfoLiveData.postValue(resp.getData(GameOrderInfo.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    // 获取价格策略列表
    public void loadPriceStrategies(String appId) {
        // productType is always sent as "0", so only that product type's strategies are listed.
        HttpRequest req = HttpRequest.get("/goodsPriceStrategy/goodsPricetrategyList")
                .needLogin(true)
                .param("appId", appId)
                .param("productType", "0");
        RequestManager.getInstance().send(req, resp -> handlePriceStrategies(resp));
    }

    private void handlePriceStrategies(BaseResp resp) {
        if (resp.isOk()) {
            List<GameOrderInfo.PricePart> list = resp.getList(new TypeToken<List<GameOrderInfo.PricePart>>() {
            }.getType());
            priceListLiveData.postValue(list);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    // 创建订单
    public void createOrder(String appId, String goodsId, String goodsPriceId, String mobile, String paymentId, int payType, String passwd) {
        // A null or empty goodsId is sent as "0". For payType 1 the fingerprint token goes out as
        // it is. Every other payType passes through CryptoUtil.encrypt, including the empty string
        // from the PIN-free path.
        HttpRequest req = HttpRequest.get("/goods/order")
                .needLogin(true)
                .param("appid", appId)
                .param("goodsid", TextUtils.isEmpty(goodsId) ? "0" : goodsId)
                .param("goodsPriceId", goodsPriceId)
                .param("mobile", mobile)
                .param("openPaymentId", paymentId)
                .param("payType", payType)
                .param("passwd", payType == 1 ? passwd : CryptoUtil.encrypt(passwd));
        RequestManager.getInstance().send(req, resp -> handleCreateOrder(resp));
    }

    private void handleCreateOrder(BaseResp resp) {
        if (resp.isOk()) {
            payResultLiveData.postValue(1);
        } else if (resp.getCode() == 22001) {  // 支付失败
            payResultLiveData.postValue(resp.getCode());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    // 订单取消
    public void cancelOrder(String appId, String goodsId, String orderId) {
        // The result comes back through the inherited size LiveData, not through a LiveData of its
        // own.
        HttpRequest req = HttpRequest.get("/goods/cancelOrder")
                .needLogin(true)
                .param("appid", appId)
                .param("goodsid", goodsId)
                .param("orderId", orderId);
        RequestManager.getInstance().send(req, resp -> handleCancelOrder(resp));
    }

    private void handleCancelOrder(BaseResp resp) {
        if (resp.isOk()) {
            // Success posts 0 to the size LiveData, which the screens read as the cancel result;
            // failures post the server message to the error LiveData.
            getSizeLiveData().postValue(0);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * The getters return the mutable holders themselves, so observers share the same instances the
     * handlers post to.
     */
    public MutableLiveData<List<GameOrderModel>> getOrderList() {
        return orderListLiveData;
    }

    public MutableLiveData<GameOrderInfo> getOrderInfo() {
        return orderInfoLiveData;
    }

    public MutableLiveData<Integer> getPayResult() {
        return payResultLiveData;
    }

    public MutableLiveData<List<GameOrderInfo.PricePart>> getPriceList() {
        return priceListLiveData;
    }
}
