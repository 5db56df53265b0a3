/*
 * Sends the wallet's recharge, airtime and bundle requests through the model and publishes each
 * answer on LiveData that screens observe. Every request method except loadSupportData posts true
 * to the loading LiveData before sending, and its handler posts false first, then a result or
 * null, and in most handlers the server message to the error LiveData on failure. Success of a
 * payment is signalled by posting 0 to the size LiveData; the purchase through submitBrundyBuy
 * instead writes its outcome into the shared ResultCallbackBean and posts "success" to
 * submitState. Several LiveData fields are created lazily by their getters.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.BindQueryBean;
import com.belvelio.sasa.wallet.bean.BrundyBuyBean;
import com.belvelio.sasa.wallet.bean.CheckBalanceBean;
import com.belvelio.sasa.wallet.bean.EcoCashAccountModel;
import com.belvelio.sasa.wallet.bean.RechargeBean;
import com.belvelio.sasa.wallet.bean.ResultCallbackBean;
import com.belvelio.sasa.wallet.bean.SupportDataBean;
import com.belvelio.sasa.wallet.bean.WalletAirtimeBundlesCheckBean;
import com.belvelio.sasa.wallet.bean.WalletQueryAirtimeBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PhoneRechargeViewModel extends AbsViewModel<PhoneRechargeApi> {

    /**
     * Holds null after a failed load, so observers must handle null.
     */
    private final MutableLiveData<List<RechargeBean>> rechargeList = new MutableLiveData<>();
    /**
     * First bound account, or null when none is bound or the call fails.
     */
    private final MutableLiveData<EcoCashAccountModel> ecoCashAccount = new MutableLiveData<>();
    private final MutableLiveData<List<WalletQueryAirtimeBean>> airtimeQueryResult = new MutableLiveData<>();
    private final MutableLiveData<List<WalletAirtimeBundlesCheckBean>> airtimeBundlesCheckResult = new MutableLiveData<>();

    public MutableLiveData<SupportDataBean> supportData = new MutableLiveData<>();

    /**
     * Set only by onSubmitResponse, for failures other than code 22001, in addition to the shared
     * error LiveData.
     */
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    /**
     * 构造函数
     */
    public PhoneRechargeViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<RechargeBean>> getRechargeList() {
        return rechargeList;
    }

    public MutableLiveData<List<WalletQueryAirtimeBean>> getAirtimeQueryResult() {
        return airtimeQueryResult;
    }

    public MutableLiveData<List<WalletAirtimeBundlesCheckBean>> getAirtimeBundlesCheckResult() {
        return airtimeBundlesCheckResult;
    }

    public MutableLiveData<EcoCashAccountModel> getEcoCashAccount() {
        return ecoCashAccount;
    }

    /**
     * 加载充值列表
     */
    public void loadRechargeList(int tabId, String countryCode) {
        getLoadingLiveData().postValue(true);
        // The fragment passes its type as tabId.
        getModel().request(HttpRequest.create("/wallet/rechargeList")
                .put("tabId", tabId)
                .put("countryCode", countryCode), this::onRechargeListResponse);
    }

    private void onRechargeListResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            List<RechargeBean> list = response.getList(new TypeToken<List<RechargeBean>>() {
            }.getType());
            rechargeList.postValue(list);
        } else {
            rechargeList.postValue(null);
            getErrorLiveData().postValue(response.getMsg());
        }
    }

    /**
     * 获取绑定的账户
     */
    public void loadBindAccount() {
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/obtainBing"), this::onBindAccountResponse);
    }

    private void onBindAccountResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            List<EcoCashAccountModel> list = response.getList(new TypeToken<List<EcoCashAccountModel>>() {
            }.getType());
            // A missing or empty list counts as no account; when several are bound only the first
            // is published.
            if (null == list || list.size() == 0) {
                ecoCashAccount.postValue(null);
            } else {
                ecoCashAccount.postValue(list.get(0));
            }
        } else {
            getErrorLiveData().postValue(response.getMsg());
            ecoCashAccount.postValue(null);
        }
    }

    /**
     * 付款
     */
    public void submitRecharge(String payNumber, String price, String mobile, int payType, String openPaymentId, String pwd) {
        getLoadingLiveData().postValue(true);

        // The password is encrypted with CryptoUtil unless payType is 1, in which case it is sent
        // as given.
        if (payType != 1) {
            pwd = CryptoUtil.encrypt(pwd);
        }
        // payType is sent as a string under the key "type", and the payer's number under
        // "rechargeAccount".
        getModel().request(HttpRequest.create("/wallet/rechargeSubmit")
                        .setAuth(true)
                        .put("rechargeAccount", payNumber)
                        .put("type", String.valueOf(payType))
                        .put("money", price)
                        .put("mobile", mobile)
                        .put("openPaymentId", openPaymentId)
                        .put("passwd", pwd)
                , this::onSubmitResponse);
    }

    /**
     * Three outcomes: success posts 0, code 22001 posts that code to the same LiveData so
     * observers can tell it apart, and any other failure posts the message to both errorMessage
     * and the error LiveData.
     */
    private void onSubmitResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            getSizeLiveData().postValue(0);
        } else if (response.getCode() == 22001) {
            getSizeLiveData().postValue(response.getCode());
        } else {
            errorMessage.postValue(response.getMsg());
            getErrorLiveData().postValue(response.getMsg());
        }
    }



    /**
     * 查询比拉玛拉的流量包
     */
    public void queryBiramaraBundles(BillerModel.BillerItem billerItem) {
        getLoadingLiveData().postValue(true);
        // Sends only the biller item's openPaymentId.
        getModel().request(HttpRequest.create("/wallet/biramaraBundlesQuery")
                        .setAuth(true)
                        .put("openPaymentId", billerItem.getOpenPaymentId())
                , this::onBundlesQueryResponse);
    }

    /**
     * Failure posts null and no error message.
     */
    private void onBundlesQueryResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            List<BindQueryBean> list = response.getList(new TypeToken<List<BindQueryBean>>() {
            }.getType());
            getBindQueryResult().postValue(list);
        } else {
            getBindQueryResult().postValue(null);
        }
    }

    /**
     * Created on the first getBindQueryResult call; code should use the getter, since the field
     * can still be null.
     */
    private MutableLiveData<List<BindQueryBean>> bindQueryResult;

    public MutableLiveData<List<BindQueryBean>> getBindQueryResult() {
        if (bindQueryResult == null) {
            bindQueryResult = new MutableLiveData<>();
        }
        return bindQueryResult;
    }
    /**
     * 购买比拉玛拉套餐
     */
    public void submitBrundyBuy(BrundyBuyBean bean) {
        getLoadingLiveData().postValue(true);
        // The bean's type goes out under the key "paymentType".
        getModel().request(HttpRequest.create("/wallet/biramaraBundlesSubmit")
                .put("mobileCode", bean.getMobileCode())
                        .put("mobile", bean.getMobile())
                        .put("payNumber", bean.getPayNumber())
                        .put("openPaymentId", bean.getOpenPaymentId())
                        .put("amount", bean.getAmount())
                        .put("currency", bean.getCurrency())
                        .put("validPeriod", bean.getValidPeriod())
                        .put("data", bean.getData())
                        .put("sms", bean.getSms())
                        .put("voice", bean.getVoice())
                        .put("paymentType", bean.getType())
                        .put("socialMedia", bean.getSocialMedia())
                        .setAuth(true)
                , this::onBrundyBuyResponse);
    }

    private void onBrundyBuyResponse(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        // Maps success to state 1 and failure to 2 for updateResultCallback.
        int state = baseResp.isOk() ? 1 : 2;
        updateResultCallback(state, baseResp.getMsg());
        // Posted whatever the outcome, so observers learn only that the call finished; the outcome
        // itself sits in ResultCallbackBean.
        getSubmitState().postValue("success");
        if (!baseResp.isOk()) {
            getErrorLiveData().postValue(baseResp.getMsg());
        }


    }

    /**
     * Lazily created by getSubmitState, like bindQueryResult.
     */
    private MutableLiveData<String> submitState;

    public MutableLiveData<String> getSubmitState() {
        if (submitState == null) {
            submitState = new MutableLiveData<>();
        }
        return submitState;
    }

    /**
     * Lazily created by getCheckBalanceResult; read it through the getter.
     */
    private MutableLiveData<List<CheckBalanceBean>> checkBalanceResult;

    public MutableLiveData<List<CheckBalanceBean>> getCheckBalanceResult() {
        if (checkBalanceResult == null) {
            checkBalanceResult = new MutableLiveData<>();
        }
        return checkBalanceResult;
    }
    /**
     * 查询比拉玛拉余额
     */
    public void queryBiramaraBalance(String mobile, String openPaymentId) {
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/biramaraBundlesBalance")
                        .put("mobile", mobile)
                .put("openPaymentId", openPaymentId)
                        .setAuth(true)
                , this::onBalanceResponse);
    }

    /**
     * Like onBundlesQueryResponse, a failure posts null without an error message.
     */
    private void onBalanceResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            List<CheckBalanceBean> list = response.getList(new TypeToken<List<CheckBalanceBean>>() {
            }.getType());
            getCheckBalanceResult().postValue(list);
        } else {
            getCheckBalanceResult().postValue(null);
        }
    }

    /**
     * Does not toggle the loading LiveData, unlike the other requests.
     */
    public void loadSupportData() {
        getModel().request(HttpRequest.create("/wallet/biramaraSupport"), this::onSupportResponse);
    }

    /**
     * On failure supportData keeps its previous value.
     */
    private void onSupportResponse(BaseResp response) {
        if (response.isOk()) {
            SupportDataBean bean = response.getData(SupportDataBean.class);
            supportData.postValue(bean);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }
    }



    /**
     * Type 1 picks the success icon and text and shows the reason as given; any other type picks
     * the failure ones and puts a localized failure label in front, so a reason of "timeout" shows
     * as that label followed by "timeout".
     */
    private void updateResultCallback(int type, String reason) {
        ResultCallbackBean bean = ResultCallbackBean.getInstance();
        bean.setIconState(type == 1 ? R.drawable.watch_icon_pre_pay_success : R.drawable.watch_icon_pre_pay_failed);
        bean.setPayState(type == 1 ? R.string.common_tip_sus : R.string.common_tip_failed);
        String s = type == 1 ? reason : StringUtils2.getString(R.string.common_tip_Reason_fai) + reason;
        bean.setDescribeState(s);
    }

    /**
     * 查询airtime价格点
     */
    public void queryAirtime(String mobile, String mobileCode) {
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/queryAirtime")
                        .setAuth(true)
                        .put("mobile", mobile)
                        .put("mobileCode", mobileCode)
                , this::onQueryAirtimeResponse);
    }

    private void onQueryAirtimeResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            // An ok response still counts as a failure unless its code is exactly 200, so isOk
            // alone does not let the list through.
            if (response.getCode() != 200) {
                airtimeQueryResult.postValue(null);
                getErrorLiveData().postValue(response.getMsg());
                return;
            }
            List<WalletQueryAirtimeBean> list = response.getList(new TypeToken<List<WalletQueryAirtimeBean>>() {
            }.getType());
            airtimeQueryResult.postValue(list);
        } else {
            airtimeQueryResult.postValue(null);
            getErrorLiveData().postValue(response.getMsg());
        }
    }

    /**
     * Airtime缴费充值
     */
    public void creditAirtime(String mobile, String mobileCode, String amount, String productType, String pricePlanCode) {
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/creditAirtime")
                        .setAuth(true)
                        .put("mobile", mobile)
                        .put("mobileCode", mobileCode)
                        .put("amount", amount)
                        .put("productType", productType)
                        .put("pricePlanCode", pricePlanCode)
                , this::onCreditResponse);
    }

    /**
     * Success reuses the size LiveData with 0, the same signal the fragment turns into a success
     * toast.
     */
    private void onCreditResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            getSizeLiveData().postValue(0);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }
    }


    /**
     * Airtime Bundles 查询价格点
     */
    public void checkAirtimeBundles(String countryCode) {
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/airtimeBundlesCheck")
                        .setAuth(true)
                        .put("countryCode", countryCode)
                , this::onBundlesCheckResponse);
    }

    private void onBundlesCheckResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            // Same exact-200 check as onQueryAirtimeResponse.
            if (response.getCode() != 200) {
                airtimeBundlesCheckResult.postValue(null);
                getErrorLiveData().postValue(response.getMsg());
                return;
            }
            List<WalletAirtimeBundlesCheckBean> list = response.getList(new TypeToken<List<WalletAirtimeBundlesCheckBean>>() {
            }.getType());
            airtimeBundlesCheckResult.postValue(list);
        } else {
            airtimeBundlesCheckResult.postValue(null);
            getErrorLiveData().postValue(response.getMsg());
        }
    }

    /**
     * 提交Airtime Bundles充值
     */
    public void submitAirtimeBundles(String openPaymentId, String selfMobileNumber, String recipientMobileNumber, String pricePlanCode, String amount, String pwd) {
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/airtimeBundlesSubmit")
                        .setAuth(true)
                        .put("openPaymentId", openPaymentId)
                        .put("selfMobileNumber", selfMobileNumber)
                        .put("recipientMobileNumber", recipientMobileNumber)
                        .put("pricePlanCode", pricePlanCode)
                        .put("amount", amount)
                        .put("password", pwd)
                , this::onAirtimeBundlesResponse);
    }

    /**
     * Failure posts only the message; nothing is posted to the size LiveData.
     */
    private void onAirtimeBundlesResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            getSizeLiveData().postValue(0);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }
    }
}
