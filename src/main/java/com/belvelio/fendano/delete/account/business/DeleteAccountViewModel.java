/*
 * Runs the account-deletion flow over HTTP. Each action method builds an HttpRequest and sends it,
 * and a private callback turns the BaseResp into a value on one of the lazily created LiveData
 * holders or on the inherited loading, error, toast, size and position channels. Most actions
 * raise the loading flag before sending, and their callback clears it first. After an SMS or mail
 * code is sent, a Handler-driven countdown from 60 is published through getCountdown. That Handler
 * is the only state kept between calls, and onCleared stops it and drops it.
 */
package com.belvelio.fendano.delete.account.business;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.HttpCallback;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.rx.RxSchedulers;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.UniqueIdHelper;
import com.belvelio.fendano.delete.account.R;
import com.belvelio.fendano.delete.account.base.BaseDeleteAccountViewModel;
import com.belvelio.fendano.delete.account.base.DeleteAccountRequest;
import com.belvelio.fendano.delete.account.bean.AccountInfoBean;
import com.belvelio.fendano.delete.account.bean.BalanceBean;
import com.belvelio.fendano.delete.account.bean.CommonTermsInfo;
import com.belvelio.fendano.delete.account.bean.ReasonBean;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * description: 注销账号逻辑层
 */
public class DeleteAccountViewModel extends BaseDeleteAccountViewModel<DeleteAccountRequest> {
    /**
     * The result holders below are created only by their getters, so read them through the getter
     * and not through the field, which stays null until first use.
     */
    private MutableLiveData<List<ReasonBean>> reasonList;
    private MutableLiveData<Boolean> saveReasonResult;
    private MutableLiveData<BalanceBean> balance;
    private MutableLiveData<CommonTermsInfo> termsInfo;
    private MutableLiveData<AccountInfoBean> accountInfo;
    /**
     * Seconds left before a code can be sent again. It stays null until startCountdown first sets
     * it to 60.
     */
    private MutableLiveData<Integer> countdown;
    /**
     * Posts the once-a-second countdown ticks as messages with what = 1. onCleared sets it to
     * null, which is why startCountdown checks for null.
     */
    private Handler countdownHandler;

    public DeleteAccountViewModel(@NonNull Application application) {
        super(application);

        // The no-argument Handler binds to the looper of the thread that creates this ViewModel,
        // and handleMessage calls setValue, so the ViewModel has to be created on the main thread.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick lowers the value by one and schedules the next tick until the value
                // reaches zero. Starting from 60 that makes 60 ticks about a second apart, and the
                // last one publishes 0.
                int left = getCountdown().getValue();
                left--;

                getCountdown().setValue(left);

                if (left != 0) {
                    scheduleTick();
                }
            }
        };
    }

    /**
     * Created on first access. Observers attached here receive the list posted by onReasonsLoaded.
     */
    public MutableLiveData<List<ReasonBean>> getReasonList() {
        if (reasonList == null) {
            reasonList = new MutableLiveData<>();
        }
        return reasonList;
    }

    /**
     * Fetches the reasons a user can choose from. onReasonsLoaded clears the loading flag on
     * success and on failure alike.
     */
    public void loadDeleteReasons() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/listDeleteReason")
                .setNeedLogin(true);
        getModel().send(request, this::onReasonsLoaded);
    }

    private void onReasonsLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The anonymous TypeToken subclass keeps the generic List<ReasonBean> type at runtime,
            // so getList can deserialize each element as a ReasonBean.
            List<ReasonBean> list = resp.getList(new TypeToken<List<ReasonBean>>() {
            }.getType());
            getReasonList().postValue(list);
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public MutableLiveData<Boolean> getSaveReasonResult() {
        if (saveReasonResult == null) {
            saveReasonResult = new MutableLiveData<>();
        }
        return saveReasonResult;
    }

    /**
     * Sends the chosen reason through the HttpClient singleton directly rather than getModel(). On
     * success only true is posted, with no data from the server.
     */
    public void saveDeleteReason(String userId, String reason) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/saveUserDeleteReason")
                .addParam("userId", userId)
                .addParam("reason", reason)
                .setNeedLogin(true);
        HttpClient.getInstance().send(request, this::onSaveReasonResult);
    }

    private void onSaveReasonResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSaveReasonResult().postValue(true);
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public MutableLiveData<BalanceBean> getBalance() {
        if (balance == null) {
            balance = new MutableLiveData<>();
        }
        return balance;
    }

    /**
     * Loads the balance without touching the loading flag, so no progress indicator is raised for
     * it. It also overrides the request timeout with 60.
     */
    public void loadBalance(String userId) {
        HttpRequest request = HttpRequest.create("/user/balanceLoad")
                .addParam("userId", userId)
                .setTimeout(60)
                .setNeedLogin(true);
        HttpClient.getInstance().send(request, this::onBalanceLoaded);
    }

    private void onBalanceLoaded(BaseResp resp) {
        if (resp.isOk()) {
            BalanceBean bean = resp.getData(BalanceBean.class);
            getBalance().postValue(bean);
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public MutableLiveData<CommonTermsInfo> getTermsInfo() {
        if (termsInfo == null) {
            termsInfo = new MutableLiveData<>();
        }
        return termsInfo;
    }

    public void loadTermsInfo() {
        getLoadingLiveData().postValue(true);
        // Asks for the terms entry with the fixed id "2". Unlike the other requests here, this one
        // is built before it is sent.
        HttpRequest request = HttpRequest.create("/common/terms/info")
                .setNeedLogin(true)
                .addParam("id", "2")
                .build();
        getModel().send(request, this::onTermsLoaded);
    }

    private void onTermsLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            CommonTermsInfo info = resp.getData(CommonTermsInfo.class);
            getTermsInfo().postValue(info);
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public MutableLiveData<AccountInfoBean> getAccountInfo() {
        if (accountInfo == null) {
            accountInfo = new MutableLiveData<>();
        }
        return accountInfo;
    }

    /**
     * Reads the user id from UserCookies at call time, so it depends on user info being present
     * there.
     */
    public void loadAccountInfo() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/deleteAccountInfo")
                .setNeedLogin(true)
                .addParam("userId", UserCookies.getUserInfo().userId);
        getModel().send(request, this::onAccountInfoLoaded);
    }

    private void onAccountInfoLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            AccountInfoBean infoBean = resp.getData(AccountInfoBean.class);
            getAccountInfo().postValue(infoBean);
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    /**
     * The int type is sent as its decimal string. Success posts 100 to the size channel, a value
     * different from the 101 to 105 posted by the other steps, so a single observer can tell the
     * steps apart.
     */
    public void verifyThirdParty(int type, String uid) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/verifyThirdParty")
                .setNeedLogin(true)
                .addParam("type", "" + type)
                .addParam("uid", uid)
                .addParam("userId", UserCookies.getUserInfo().userId);
        getModel().send(request, this::onThirdPartyVerified);
    }

    private void onThirdPartyVerified(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
           getSizeLiveData().postValue(100);
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    /**
     * Sends an SMS code as a chain of two requests: a timestamp is fetched first and then put into
     * the SMS request. ioToMainTransformer moves the result back to the main thread before
     * HttpCallback hands a BaseResp to onSmsSent.
     */
    public void sendSms(String mobile, String type, String countryCode) {
        getLoadingLiveData().postValue(true);

        // The timestamp request is sent with version 0. The SMS request is only created here and
        // gets its parameters later, inside flatMap, once the timestamp is known.
        HttpRequest timeStampRequest = HttpRequest.create("/common/timestamp").setVersion(0);
        HttpRequest requestSms = HttpRequest.create("/notice/sendingSms/v2")
                .setNeedLogin(true);

        // 获取时间戳
        HttpClient.getInstance().getJsonClient().postJson(
                timeStampRequest.getUrl(),
                timeStampRequest.getBody(),
                timeStampRequest.getHeaders())
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody response) throws Exception {
                        return parseTimestamp(response);
                    }

                    // Reads the whole body as text and returns data.timestamp. Any read or parse
                    // failure is printed and becomes an empty string, so the chain still goes on
                    // to send the SMS request.
                    public String parseTimestamp(ResponseBody response) throws Exception {
                        try {
                            String data = response.string();
                            JSONObject json = new JSONObject(data);
                            // On code 21327 a MAIN_TO_LOGIN event is posted, but parsing continues
                            // and the timestamp is still read.
                            if (json.optInt("code") == 21327) {
                                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN, true);
                            }
                            return json.getJSONObject("data").getString("timestamp");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
                })
                .flatMap(new Function<String, Flowable<ResponseBody>>() {
                    @Override
                    public Flowable<ResponseBody> apply(String timestamp) throws Exception {
                        return sendSmsRequest(requestSms, mobile, countryCode, type, timestamp);
                    }
                })
                .compose(RxSchedulers.<ResponseBody>ioToMainTransformer())
                .subscribe(new HttpCallback(requestSms, this::onSmsSent));
    }

    /**
     * Fills the shared SMS request in place with the timestamp, version 4, the phone data, the
     * device id from UniqueIdHelper and the type. It then posts the request as JSON, taking the
     * url, body and headers from request.build().
     */
    private Flowable<ResponseBody> sendSmsRequest(HttpRequest request, String mobile, String countryCode, String type, String timestamp) throws Exception {
        request.setTimestamp(timestamp)
                .setVersion(4)
                .addParam("mobile", mobile)
                .addParam("countryCode", countryCode)
                .addParam("deviceId", UniqueIdHelper.getUniqueId(getApplication().getApplicationContext()))
                .addParam("type", type);

        return HttpClient.getInstance().getJsonClient().postJson(
                request.build().getUrl(),
                request.build().getBody(),
                request.build().getHeaders());
    }

    /**
     * On success it posts 102 and a "sent" toast, then restarts the countdown. On failure, code
     * 5009 also posts 106 to the position channel before the error message goes out.
     */
    private void onSmsSent(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(102);
            getToastLiveData().postValue(StringUtils2.getResString(R.string.common_tip_sent_sus));

            startCountdown();
        } else {
            if (resp.getCode() == 5009) {
                getPositionLiveData().postValue(106);
            }
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public MutableLiveData<Integer> getCountdown() {
        if (countdown == null) {
            countdown = new MutableLiveData<>();
        }
        return countdown;
    }

    /**
     * Removing any pending what = 1 message first stops a resend from starting a second tick
     * chain, which would make the count drop twice per second.
     */
    private void startCountdown() {
        if (countdownHandler == null) {
            return;
        }
        countdownHandler.removeMessages(1);
        getCountdown().setValue(60);
        scheduleTick();
    }

    /**
     * Queues a single tick one second ahead. The count continues only because handleMessage calls
     * this again while the value is not zero.
     */
    private void scheduleTick() {
        Message msg = new Message();
        msg.what = 1;

        countdownHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Checks the SMS code using the fixed type "16".
     */
    public void verifySms(String mobile, String countryCode, String verifyCode) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/notice/verifySms")
                .setVersion(0)
                .setNeedLogin(true)
                .addParam("type", "16")
                .addParam("mobile", mobile)
                .addParam("countryCode", countryCode)
                .addParam("verify", verifyCode);
        getModel().send(request, this::onSmsVerified);
    }

    /**
     * Success posts 101 to the size channel. Failure posts 101 to the position channel together
     * with the error message.
     */
    private void onSmsVerified(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(101);
        } else {
            getPositionLiveData().postValue(101);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Mails a deletion code to the current user. On success onMailSent posts 103 and a toast, then
     * restarts the same countdown the SMS path uses.
     */
    public void sendDeleteMail() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/notice/sendingDeleteAccountMail")
                .setNeedLogin(true)
                .addParam("userId", UserCookies.getUserInfo().userId);
        getModel().send(request, this::onMailSent);
    }

    private void onMailSent(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(103);
            getToastLiveData().postValue(StringUtils2.getResString(R.string.common_tip_sent_sus));

            startCountdown();
        } else {
            // As with SMS, code 5009 also posts 106 to the position channel.
            if (resp.getCode() == 5009) {
                getPositionLiveData().postValue(106);
            }
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public void verifyDeleteMail(String verify) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/notice/verifyDeleteAccountMail")
                .setNeedLogin(true)
                .addParam("userId", UserCookies.getUserInfo().userId)
                .addParam("verify", verify);
        getModel().send(request, this::onMailVerified);
    }

    /**
     * Success posts 104 to the size channel. Failure posts 104 to the position channel along with
     * the error, the same pattern as onSmsVerified.
     */
    private void onMailVerified(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(104);
        } else {
            getPositionLiveData().postValue(104);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Sends the final confirmation for the current user id. Success posts 105 to the size channel,
     * and failure posts only the error.
     */
    public void finalConfirm() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/finalConfirmation")
                .setNeedLogin(true)
                .addParam("userId", UserCookies.getUserInfo().userId);
        getModel().send(request, this::onFinalConfirmed);
    }

    private void onFinalConfirmed(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(105);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Removes pending ticks and drops the Handler so no tick touches LiveData once the ViewModel
     * is cleared. Any later startCountdown call returns early.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
            countdownHandler = null;
        }
    }
}
