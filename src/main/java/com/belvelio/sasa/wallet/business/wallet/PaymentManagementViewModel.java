/*
 * Backs the payment-management screen with network requests and LiveData. updateFingerprint makes
 * a random digest token and sends it with the encrypted password to one of two backends chosen by
 * type; on success the token is stored in WalletSp and 1 is posted to fingerprintResult, on
 * failure 0 is posted with the server message. clearAllPaymentMethods reports success through the
 * size LiveData, default payment settings are loaded into defaultPaymentSettings, and saving a
 * default reports only errors.
 */
package com.belvelio.sasa.wallet.business.wallet;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.pay.PayHttpClient;
import com.belvelio.sasa.common.http.pay.PayRequest;
import com.belvelio.sasa.common.http.pay.PayResp;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.wallet.base.WalletViewModel;
import com.belvelio.sasa.wallet.bean.DefaultPaymentSettingsBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.UUID;

public class PaymentManagementViewModel extends AbsViewModel<WalletViewModel> {

    /**
     * Carries 1 when the fingerprint token was saved and 0 when the server refused it; the
     * activity flips its switch back on 0.
     */
    private MutableLiveData<Integer> fingerprintResult = new MutableLiveData<>();
    /**
     * Gets a value only when a load succeeds and the parsed list is non-null.
     */
    public final MutableLiveData<List<DefaultPaymentSettingsBean>> defaultPaymentSettings = new MutableLiveData<>();

    public PaymentManagementViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * type is the activity's version; any value other than 1 or 2 sends no request and posts
     * nothing, so the switch stays as toggled.
     */
    public void updateFingerprint(String pwd, int type) {
        // random token that stands in for the password on fingerprint payments
        String finger = CryptoUtil.digest(UUID.randomUUID().toString());
        // Type 1 uses the authenticated wallet endpoint with encryptPassword, and type 2 uses
        // PayHttpClient with encryptPayPassword; either way the same token sent to the server is
        // stored locally only after the server accepts it.
        if (type == 1) {
            getModel().request(
                    HttpRequest
                            .create("/wallet/settingFingerprint")
                            .withAuth(true)
                            .param("passwd", (Object) CryptoUtil.encryptPassword(pwd))
                            .param("fingerprint", (Object) finger)
                    ,
                    baseResp -> onFingerprintSaved(finger, baseResp));
        } else if (type == 2) {
            PayHttpClient.getInstance()
                    .sendRequest(
                            PayRequest
                                    .create("/api-trade/api-trade/accountCustomer/setFingerPayPassword")
                                    .param("payPassword", CryptoUtil.encryptPayPassword(pwd))
                                    .param("fingerPayPassword", finger)
                            ,
                            baseResp -> onPayFingerprintSaved(finger, baseResp));
        }

    }

    private void onFingerprintSaved(String finger, BaseResp baseResp) {
        if (baseResp.isOk()) {
            WalletSp.getInstance().setFingerToken(finger);
            fingerprintResult.postValue(1);
        } else {
            fingerprintResult.postValue(0);
            getErrorLiveData().setValue(baseResp.getMsg());
        }
    }

    private void onPayFingerprintSaved(String finger, PayResp payResp) {
        if (payResp.isOk()) {
            WalletSp.getInstance().setFingerToken(finger);
            fingerprintResult.postValue(1);
        } else {
            fingerprintResult.postValue(0);
            getErrorLiveData().setValue(payResp.getMsg());
        }
    }

    public void clearAllPaymentMethods() {
        getModel().request(
                HttpRequest
                        .create("/wallet/clearAllPaymentMethod")
                        .withAuth(true),
                this::onClearAllResponse);
    }

    /**
     * On success 1 is posted to the base class's size LiveData, which the activity takes as the
     * signal to open bank binding.
     */
    private void onClearAllResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().setValue(baseResp.getMsg());
        }
    }

    /**
     * Only the local token is emptied; no request tells the server.
     */
    public void clearPaymentPassword() {
        WalletSp.getInstance().setFingerToken("");
    }

    public MutableLiveData<Integer> getFingerprintResult() {
        return fingerprintResult;
    }

    public void fetchDefaultPaymentSettings() {
        PayHttpClient.getInstance().sendRequest(PayRequest.create("/api-query/api-query/accountCard/sdkPaymentDefault")
                , this::onDefaultPaymentLoaded);
    }

    private void onDefaultPaymentLoaded(PayResp resp) {
        if (resp.isOk()) {
            // A null list is not posted, so observers keep any earlier value.
            List<DefaultPaymentSettingsBean> data = resp.getList(new TypeToken<List<DefaultPaymentSettingsBean>>() {}.getType());
            if (data != null) {
                defaultPaymentSettings.postValue(data);
            }
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    /**
     * The item is serialized with Gson into a single "dataJson" parameter; a successful save posts
     * nothing.
     */
    public void saveDefaultPayment(DefaultPaymentSettingsBean item) {
        PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-trade/api-trade/accountCustomer/setPaymentDefault")
                        .param("dataJson",GsonProvider.getGson().toJson(item, DefaultPaymentSettingsBean.class)),
                this::onSetDefaultResponse);
    }

    private void onSetDefaultResponse(PayResp resp) {
        if (!resp.isOk()) {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }


}
