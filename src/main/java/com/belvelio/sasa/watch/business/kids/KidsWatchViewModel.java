/*
 * Sends the kids-mode PIN, account-password and SMS verification requests, and reports their
 * outcomes to the UI. Most methods build an HttpRequest and hand it to getModel().request with a
 * private callback. Each callback then posts either a LiveBus event carrying "2000" or "5000", or
 * a value on the base class's warning, error, toast or loading LiveData. Password checks also feed
 * pinCheckResult, and password fetches feed verifyPasswordData; both are exposed through getters
 * for observers. SMS sending is a two-step Rx chain: a server timestamp is fetched first and then
 * attached to the send request.
 */
package com.belvelio.sasa.watch.business.kids;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpCallback;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.rx.RxTransformers;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.UniqueIdHelper;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.KidsGuideVerifyPinBean;
import com.belvelio.sasa.watch.business.bean.VerifyPasswordBean;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class KidsWatchViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    /**
     * Holds the last VerifyPasswordBean delivered by fetchPassword, set with postValue from the
     * request callback.
     */
    private MutableLiveData<VerifyPasswordBean> verifyPasswordData = new MutableLiveData<>();
    /**
     * Receives "2000" after each successful checkPassword and "5000" on every third failure;
     * nothing else in this class writes it.
     */
    private MutableLiveData<String> pinCheckResult = new MutableLiveData<>();
    /**
     * Failure count for checkPassword only. It is reset to 0 only when it reaches 3, so a success
     * in between does not clear earlier failures.
     */
    int failedPinAttempts = 0;

    public KidsWatchViewModel(@NonNull Application application) {
        super(application);
    }

    //添加验证码
    public void addUserPin(String firstPassword, String secondPassword) {
        // Both PIN entries are sent as given, with the signed-in user's id; this method makes no
        // local check that they match.
        HttpRequest req = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/addUserPin")
                .addParam("firstPassword", firstPassword)
                .addParam("secondPassword", secondPassword)
                .addParam("userId", UserCookies.getUserInfo().getUserId());
        getModel().request(req, this::onAddUserPinResult);
    }

    /**
     * On success the server message is also shown as a warning; on failure only the "5000" event
     * is posted and the message in resp is not shown.
     */
    private void onAddUserPinResult(BaseResp resp) {
        if (resp.isOk()) {
            LiveBus.get().post("post_watch_get_add_user_pin", "2000");
            getWarningLiveData().postValue(resp.getMsg());
        } else {
            LiveBus.get().post("post_watch_get_add_user_pin", "5000");
        }
    }

    //校验验证码
    public void checkUserPin(String firstPassword) {
        HttpRequest req = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/checkUserPin")
                .addParam("firstPassword", firstPassword)
                .addParam("userId", UserCookies.getUserInfo().getUserId())
                .setFlag(true);
        // The result goes to onMonitorResult, which posts under a different LiveBus key from the
        // one addUserPin uses.
        getModel().request(req, this::onMonitorResult);
    }

    /**
     * A response that is ok can still carry a wrong PIN: the isRight field in the data decides
     * between "2000" and "5000", and the data's own message, not resp's, is shown as a warning.
     * Only a failed request reaches the error LiveData.
     */
    private void onMonitorResult(BaseResp resp) {
        if (resp.isOk()) {
            KidsGuideVerifyPinBean bean = resp.getData(KidsGuideVerifyPinBean.class);
            Boolean isRight = Boolean.valueOf(bean.getIsRight());
            if (isRight) {
                LiveBus.get().post("post_watch_get_check_user_pin", "2000");
            } else {
                LiveBus.get().post("post_watch_get_check_user_pin", "5000");
            }
            getWarningLiveData().postValue(resp.getData(KidsGuideVerifyPinBean.class).getMsg());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //开关控制
    public void updatePinState(boolean openPinState) {
        HttpRequest req = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/updPinState")
                .addParam("openPin", openPinState)
                .setFlag(true);
        // openPin is sent as a boolean, and the response is handled by onUpdateOnlyFansTagResult.
        getModel().request(req, this::onUpdateOnlyFansTagResult);
    }

    /**
     * Unlike the PIN callbacks, both branches show resp's message: as a warning on success and as
     * an error on failure.
     */
    private void onUpdateOnlyFansTagResult(BaseResp resp) {
        if (resp.isOk()) {
            LiveBus.get().post("post_watch_kids_watch_guide_up_pin_state", "2000");
            getWarningLiveData().postValue(resp.getMsg());
        } else {
            LiveBus.get().post("post_watch_kids_watch_guide_up_pin_state", "5000");
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public MutableLiveData<VerifyPasswordBean> getVerifyPasswordData() {
        return verifyPasswordData;
    }

    public void fetchPassword() {
        HttpRequest req = HttpRequest.create("/user/getPassword");
        getModel().request(req, this::onOnlyFansTagLoaded);
    }


    /**
     * The parsed bean is pushed to verifyPasswordData. A failed response posts only the error
     * message and leaves the previous bean in place.
     */
    private void onOnlyFansTagLoaded(BaseResp resp) {
        if (resp.isOk()) {
            VerifyPasswordBean tagBean = resp.getData(VerifyPasswordBean.class);
            getVerifyPasswordData().postValue(tagBean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public MutableLiveData<String> getPinCheckResult() {
        return pinCheckResult;
    }

    //校验密码
    public void checkPassword(String pin) {
        // Loading is switched on before the request, and onVideoCountLoaded switches it off first
        // thing in both branches.
        getLoadingLiveData().postValue(true);
        HttpRequest req = HttpRequest.create("/user/checkPassword")
                .addParam("userPwd", pin)
                .addParam("userId", UserCookies.getUserInfo().getUserId());
        getModel().request(req, this::onVideoCountLoaded);
    }

    /**
     * Example: three wrong passwords in a row post the error message three times and "5000" once,
     * on the third, after which the count restarts at 0. A fourth failure then posts only the
     * error.
     */
    private void onVideoCountLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getPinCheckResult().postValue("2000");
        } else {
            // 每累计失败3次通知一次并重新计数
            failedPinAttempts++;
            if (failedPinAttempts == 3) {
                getPinCheckResult().postValue("5000");
                failedPinAttempts = 0;
            }
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    // 先获取服务器时间戳，再携带时间戳发送短信
    @SuppressLint("CheckResult")
    public void sendSmsCode(String phone, String successStatus, String code) {
        // Loading starts here and is cleared by onLiveTvPageLoaded when the SMS response is
        // handled.
        getLoadingLiveData().postValue(true);
        // The timestamp request goes straight to the API through HttpClient rather than through
        // getModel(), so map receives its raw ResponseBody.
        HttpRequest tmpReq = HttpRequest.create("/common/timestamp").setMode(0);
        HttpRequest smsReq = HttpRequest.create("/notice/sendingSms/v2").setFlag(true);
        HttpClient.getInstance().getApi().postJson(tmpReq.getUrl(), tmpReq.getHeaders(), tmpReq.getBody())
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody ne) throws Exception {
                        // Reads the raw JSON: a code of 21327 posts MAIN_TO_LOGIN on LiveBus, then
                        // data.timestamp is returned. Any parse error or missing field is printed
                        // and caught, and an empty string is returned, so the chain still goes on
                        // to send the SMS request.
                        try {
                            String body = ne.string();
                            JSONObject json = new JSONObject(body);
                            if (json.optInt("code") == 21327) {
                                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN, true);
                            }
                            JSONObject jsonData = json.getJSONObject("data");
                            return jsonData.getString("timestamp");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
                })
                .flatMap((Function<String, Flowable<ResponseBody>>) timestamp -> requestSendSms(smsReq, phone, code, successStatus, timestamp))
                .compose(RxTransformers.ioToMain())
                .subscribe(new HttpCallback(smsReq, this::onLiveTvPageLoaded));
    }

    /**
     * Argument order matters: sendSmsCode passes its code into status, which becomes countryCode,
     * and its successStatus into succes, which becomes type. The server timeStamp and mode 4 are
     * set on the request together with a device id from UniqueIdHelper.
     */
    private Flowable<ResponseBody> requestSendSms(HttpRequest smsReq, String phone, String status, String succes, String timeStamp) throws Exception {
        smsReq.setTimestamp(timeStamp).setMode(4)
                .addParam("mobile", phone)
                .addParam("countryCode", status)
                .addParam("deviceId", UniqueIdHelper.getUniqueId(getApplication().getApplicationContext()))
                .addParam("type", succes);
        return HttpClient.getInstance().getApi().postJson(smsReq.build().getUrl(), smsReq.build().getHeaders(), smsReq.build().getBody());
    }

    /**
     * Success shows the sent toast and posts an event whose value is its own key; failure shows
     * only the error message.
     */
    private void onLiveTvPageLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.common_tip_sent_sus));
            LiveBus.get().post("post_watch_kids_watch_guide_send_opt", "post_watch_kids_watch_guide_send_opt");
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //验证验证码是否正确
    public void verifySmsCode(String phone, String smsCode, String type, String countryCode) {
        // Checks run in a fixed order and stop at the first miss. A missing country code goes to
        // the error LiveData, while a missing phone or code only produces a toast; in all three
        // cases no request or loading state is started.
        if (StringUtils2.isEmpty(countryCode)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_sms_code));
            return;
        }
        getLoadingLiveData().postValue(true);
        HttpRequest req = HttpRequest.create("/notice/verifySms").setMode(0).setFlag(true)
                .addParam("type", type)
                .addParam("mobile", phone)
                .addParam("countryCode", countryCode)
                .addParam("verify", smsCode);
        // The raw Observer receives an Object that is cast to BaseResp. Loading is cleared after
        // either branch.
        getModel().request(req, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleVerifyResult((BaseResp) o);
            }

            private void handleVerifyResult(@Nullable BaseResp resp) {
                if (resp.isOk()) {
                    LiveBus.get().post("post_watch_kids_watch_guide_verify_opt", "post_watch_kids_watch_guide_verify_opt");
                    getWarningLiveData().postValue(resp.getMsg());
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
                getLoadingLiveData().postValue(false);
            }
        });
    }
}
