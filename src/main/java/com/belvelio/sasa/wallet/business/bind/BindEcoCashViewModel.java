/*
 * Runs the server calls behind the bind screens and publishes their results through LiveData. Each
 * call reports errors as messages on the error channel, and most post loading true before the
 * request and false when it finishes. Version 1 calls go through getModel().request with
 * HttpRequest. Version 2 calls go through PayHttpClient with PayRequest. Bound cards travel from
 * the server into the local database and are then read back and grouped: fetchBindCards, then
 * onBindCardsResult, then loadCardsFromDb, then formatAndStoreCards, then publishCards. Local card
 * lookups are synchronous DAO reads.
 */
package com.belvelio.sasa.wallet.business.bind;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.pay.PayHttpClient;
import com.belvelio.sasa.common.http.pay.PayRequest;
import com.belvelio.sasa.common.http.pay.PayResp;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletViewModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wallet Binding E-Wallet ViewModel
 */
public class BindEcoCashViewModel extends AbsViewModel<WalletViewModel> {
    /**
     * Bound cards grouped under string keys by WalletBindCard.getFormatCard.
     */
    private MutableLiveData<Map<String, ArrayList<WalletBindCard>>> cardsLiveData = new MutableLiveData<>();
    /**
     * Carries a bind id; the input activity observes it and opens password verification with that
     * id.
     */
    private MutableLiveData<String> pinLiveData = new MutableLiveData<>();
    private MutableLiveData<WalletInfoModel> walletInfoLiveData = new MutableLiveData<>();
    /**
     * Receives the hosted page address from addCardHostedPage.
     */
    public MutableLiveData<String> redirectUrlLiveData = new MutableLiveData<>();

    /**
     * Holds the first region the server marks with status 1.
     */
    private MutableLiveData<Region> regionLiveData = new MutableLiveData<>();

    public BindEcoCashViewModel(@NonNull Application application) {
        super(application);
    }

    //绑定卡信息返回
    public MutableLiveData<Map<String, ArrayList<WalletBindCard>>> getCardsLiveData() {
        return cardsLiveData;
    }

    public MutableLiveData<String> getPinLiveData() {
        return pinLiveData;
    }

    public MutableLiveData<Region> getRegionLiveData() {
        return regionLiveData;
    }

    public MutableLiveData<WalletInfoModel> getWalletInfoLiveData() {
        return walletInfoLiveData;
    }

    /**
     * 获取国家和地区
     */
    public void fetchCountryCodes() {
        HttpRequest request = HttpRequest.create("/common/walletCountryCode");
        getModel().request(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object response) {
                handleResponse((BaseResp) response);
            }

            public void handleResponse(@Nullable BaseResp resp) {
                if (resp.isOk()) {
                    // Only the first matching entry is posted because of the break; if no entry
                    // has status 1, nothing is posted and the area code stays unset.
                    List<Region> list = (List<Region>) resp.getList(new TypeToken<List<Region>>() {
                    }.getType());
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getStatus() == 1) {
                            getRegionLiveData().postValue(list.get(i));
                            break;
                        }
                    }
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * 发送短信校验码
     *
     * @param mobile 电话号码
     * @param code   区号
     * @param type   短信类型
     */
    public void sendSmsCode(String mobile, String code, String type, int version) {
        // The area code is checked before the phone; a missing value posts a message and returns
        // before any loading state or request.
        if (TextUtils.isEmpty(code)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.wallet_tip_select_country_code));
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.wallet_tip_enter_phone));
            return;
        }
        getLoadingLiveData().postValue(true);
        if (version == 1) {
            // Leading "+" is stripped, so "+44" is sent as countryCode "44".
            HttpRequest request = HttpRequest.create("/notice/sendingSms").setRequestType(0).setNeedToken(true)
                    .addParam("mobile", (Object) mobile)
                    .addParam("countryCode", (Object) code.replace("+", ""))
                    .addParam("type", (Object) type);

            getModel().request(request, new Observer() {
                @Override
                public void onChanged(@Nullable Object response) {
                    handleResponse((BaseResp) response);
                }

                public void handleResponse(@Nullable BaseResp resp) {
                    getLoadingLiveData().postValue(false);
                    if (resp.isOk()) {
                        getToastLiveData().postValue(StringUtils2.getString(R.string.common_tip_sent_sus));
                    } else {
                        getErrorLiveData().postValue(resp.getMsg());
                    }
                }
            });
        } else if (version == 2) {
            // Version 2 sends the same stripped code as countryMobileCode, and onSendSmsPayResult
            // clears loading.
            PayHttpClient.getInstance().sendRequest(PayRequest
                            .create("/api-operate/api-operate/sms/bindEcoCash")
                            .addParam("mobile", mobile)
                            .addParam("countryMobileCode", code.replace("+", ""))
                    , this::onSendSmsPayResult);
        }
    }

    private void onSendSmsPayResult(PayResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.common_tip_sent_sus));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void bindCard(String bindMobile, String areaCode, int cardType, String verifyCode, String bindId, String pwd, int version, WalletCardInfo cardInfo) {
        getLoadingLiveData().postValue(true);
        if (version == 1) {
            // The bindId argument goes out as the "pin" parameter, and the password is sent
            // through CryptoUtil.encode rather than as typed.
            getModel().request(HttpRequest.create("/wallet/bing")
                    .setNeedToken(true)
                    .addParam("mobile", (Object) bindMobile)
                    .addParam("countryCode", (Object) areaCode)
                    .addParam("verify", (Object) verifyCode)
                    .addParam("pin", (Object) bindId)
                    .addParam("bankCardType", Integer.valueOf(cardType))
                    .addParam("passwd", (Object) CryptoUtil.encode(pwd)), this::onBindCardResult);
        } else if (version == 2) {
            // Parsing through Integer drops leading zeros, so "0771234567" becomes "771234567". A
            // number above 2147483647 or one with non-digits throws, is caught, and goes out
            // unchanged.
            try {
                Integer integer = Integer.valueOf(bindMobile);
                bindMobile = integer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            PayHttpClient.getInstance().sendRequest(PayRequest
                            .create("/api-trade/api-trade/accountCard/bindEcoCash")
                            .addParam("countryMobileCode", areaCode)
                            .addParam("notNeedCPG", Integer.valueOf(cardType > 60 ? 1 : 0))
                            .addParam("cardScheme", cardInfo.getBankCardName())
                            .addParam("mobile", bindMobile)
                            .addParam("paymentMethodName", cardInfo.getBankCardName())
                            .addParam("verificationCode", verifyCode)
                    , this::onBindCardPayResult);
        }
    }

    /**
     * Both bind handlers post 1 on sizeLiveData, which the input activity treats as a finished
     * bind.
     */
    private void onBindCardResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    private void onBindCardPayResult(PayResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 短信校验码校验
     *
     * @param code   区号
     * @param mobile 电话号码
     * @param verify 验证码
     * @param type   短信类型
     */
    public void verifySmsCode(String code, String mobile, String verify, String type, int version) {
        // Area code, phone and code are checked in that order, and the first empty one is the only
        // error reported.
        if (TextUtils.isEmpty(code)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.wallet_tip_select_country_code));
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.wallet_tip_enter_phone));
            return;
        }
        if (TextUtils.isEmpty(verify)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.wallet_bind_ec_input_otp));
            return;
        }
        getLoadingLiveData().postValue(true);
        // Only version 1 has a verification request here; version 2 verifies inside bindCard.
        if (version == 1) {
            HttpRequest request = HttpRequest.create("/notice/verifySms").setRequestType(0).setNeedToken(true)
                    .addParam("type", (Object) type)
                    .addParam("mobile", (Object) mobile)
                    .addParam("countryCode", (Object) code)
                    .addParam("verify", (Object) verify);
            getModel().request(request, new Observer() {
                @Override
                public void onChanged(@Nullable Object response) {
                    handleResponse((BaseResp) response);
                }

                public void handleResponse(@Nullable BaseResp resp) {
                    getLoadingLiveData().postValue(false);
                    if (resp.isOk()) {
                        // The server's own message is shown as a toast before 2 is posted, which
                        // lets the activity continue to the password or bind step.
                        getToastLiveData().postValue(resp.getMsg());

                        getSizeLiveData().postValue(2);
                    } else {
                        getErrorLiveData().postValue(resp.getMsg());
                    }
                }
            });
        }
    }

    /**
     * 从服务端获取绑定的卡并缓存
     */
    public void fetchBindCards() {
        getModel().request(HttpRequest.create("/wallet/obtainBing").setNeedToken(true), this::onBindCardsResult);
    }

    private void onBindCardsResult(BaseResp resp) {
        if (resp.isOk()) {
            List<WalletBindCard> cards = (List<WalletBindCard>) resp.getList(new TypeToken<List<WalletBindCard>>() {
            }.getType());
            // The server list replaces the stored cards, and the completion callback reloads them
            // from the database; its success flag is not checked.
            WalletBindCardDao.getInstance().replaceAll(cards, this::loadCardsFromDb);//cards入库
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    private void formatAndStoreCards(List<WalletBindCard> cards) {
        // Groups the cards read back from the database and passes the map to publishCards.
        WalletBindCard.getFormatCard(cards, this::publishCards);//入库后需要分组查询
    }

    private void publishCards(Map<String, ArrayList<WalletBindCard>> groupCards) {
        cardsLiveData.postValue(groupCards);
    }

    private void loadCardsFromDb(boolean ok) {
        WalletBindCardDao.getInstance().loadAllAsync(this::formatAndStoreCards);//从数据库中取出cards
    }

    /**
     * A null or empty key array falls back to all displayed cards; otherwise the cards are looked
     * up by open payment id.
     */
    public List<WalletCardInfo> getLocalCards(String... keys) {
        // A null or empty key list returns every displayed card.
        if (keys != null && keys.length > 0) {
            return WalletCardInfoDao.getInstance().getCardsByOpenPaymentIds(keys);
        } else {
            return WalletCardInfoDao.getInstance().getDisplayedCards();
        }
    }

    /**
     * 根据id返回卡片信息
     */
    public WalletCardInfo getLocalCard(String bindId) {
        return WalletCardInfoDao.getInstance().getByOpenPaymentId(bindId);
    }

    /**
     * 获取钱包
     */
    public void fetchWalletInfo() {
        // Unlike the bind calls, this request sets no token flag and posts no loading state.
        getModel().request(HttpRequest.create("/wallet/info"), this::onWalletInfoResult);
    }

    private void onWalletInfoResult(BaseResp resp) {
        if (resp.isOk()) {
            walletInfoLiveData.postValue(resp.getData(WalletInfoModel.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 请求绑定信用卡的网页地址
     */
    public void addCardHostedPage() {
        // Loading is shown while the page address is requested; the country and callback
        // parameters are fixed literals.
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/addCard/hostedPage")
                .addParam("countryCode", (Object) "ZW")
                .addParam("redirectUrl", (Object) "fendano://masterCardLinkCallBack"), this::onHostedPageResult);
    }

    private void onHostedPageResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // Only the "redirectUrl" field of the response data is published.
            redirectUrlLiveData.postValue(resp.getDataBasicValue("redirectUrl"));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
