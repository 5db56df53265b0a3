/*
 * Backs the one-time code screen: it sends codes by SMS, call or email, checks them, and runs
 * register, login and mobile-change requests. Results reach the screen as integer action codes on
 * getSizeLiveData, as UserInfo on the login and register streams, or as messages on the error and
 * toast streams, with the loading flag raised before a request and lowered in its handler. A
 * successful send starts a 60-second countdown driven by a Handler that lowers the value once per
 * second until it reaches 0. SMS sends first fetch a server timestamp and feed it into the send
 * request.
 */
package com.belvelio.sasa.main.business.user.verif;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpCallback;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.rx.RxSchedulers;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.UniqueIdHelper;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.belvelio.sasa.main.bean.LoginReqBean;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.bean.RegisterReqBeanV2;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class GetVerificationCodeModel extends AbsViewModel<MyBaseMvvm> {

    private final MutableLiveData<Integer> countdownLiveData;
    private final MutableLiveData<UserInfo> loginUserLiveData;
    private final MutableLiveData<UserInfo> registerUserLiveData;

    /**
     * Each message lowers the countdown by one and schedules the next tick until the value reaches
     * 0; a null value stops the chain. Starting at 60, observers see 59, 58 and so on, one per
     * second, down to 0.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (getCountdown().getValue() != null) {
                int time = getCountdown().getValue() - 1;
                getCountdown().setValue(time);
                if (time != 0) {
                    scheduleTick();
                }
            }
        }
    };


    public GetVerificationCodeModel(@NonNull Application application) {
        super(application);
        this.countdownLiveData = new MutableLiveData<>();
        this.loginUserLiveData = new MutableLiveData<>();
        this.registerUserLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<Integer> getCountdown() {
        return countdownLiveData;
    }

    public MutableLiveData<UserInfo> getRegisterResult() {
        return registerUserLiveData;
    }

    public MutableLiveData<UserInfo> getLoginResult() {
        return loginUserLiveData;
    }

    /**
     * Chuyển đổi wayType thành mã string để gọi API tương ứng.
     */
    public String wayTypeToCode(int wayType) {
        // Turns wayType 1 to 4 into the strings "0" to "3", used as the type parameter of the SMS
        // endpoints and by the screen's code input; any other value throws.
        switch (wayType) {
            case 1:
                return "0";
            case 2:
                return "1";
            case 3:
                return "2";
            case 4:
                return "3";
            default:
                throw new IllegalStateException("Unexpected value: " + wayType);
        }
    }

    /**
     * Gửi link xác minh email.
     */
    public void sendVerifyLink(RegOrLoginBean regBean) {
        // Only this entry point raises the loading flag; sendVerifyCode relies on its caller, as
        // sendSms does, to have raised it.
        getLoadingLiveData().postValue(true);
        requestSendMail(regBean, "/notice/verifyLink/sendingMail");
    }

    /**
     * Gửi mã xác minh (code) đến email.
     */
    public void sendVerifyCode(RegOrLoginBean regBean) {
        requestSendMail(regBean, "/notice/verifyCode/sendingMail");
    }

    /**
     * Both email routes share this request, which carries the user name and email from the bean,
     * and the same response handler.
     */
    private void requestSendMail(RegOrLoginBean regBean, String path) {
        HttpRequest httpRequest = HttpRequest.create(path)
                .setNeedToken(true)
                .setContentType(0)
                .addParam("userName", regBean.userName)
                .addParam("email", regBean.email);
        getModel().request(httpRequest, this::onSendCodeResponse);
    }

    private void onSendCodeResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            getSizeLiveData().postValue(2);
            startCountdown();
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
            // Setting 0 on failure puts the resend controls back into their enabled state at once.
            getCountdown().setValue(0);
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * Xác minh mã (sms hoặc code).
     */
    public void verifyCode(RegOrLoginBean regBean) {
        getLoadingLiveData().postValue(true);
        // Method 2 checks the code by email and every other method goes through the SMS check; in
        // both cases the entered code is the bean's sms field.
        if (regBean.deliveryMethod != 2) {
            verifySms(regBean);
        } else {
            HttpRequest httpRequest = HttpRequest
                    .create("/notice/verifyCode/verifyMail")
                    .setNeedToken(true)
                    .setContentType(2)
                    .addParam("email", regBean.email)
                    .addParam("code", regBean.sms);

            getModel().request(httpRequest, this::onVerifyResponse);
        }
    }

    private void onVerifyResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            getSizeLiveData().postValue(4);
            startCountdown();
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * Xác minh bằng mã SMS.
     */
    public void verifySms(RegOrLoginBean regBean) {
        // The country code comes from the bean's userInfo when present, otherwise from
        // selectRegion, otherwise null. This method does not raise the loading flag itself;
        // verifyCode does before calling it.
        HttpRequest httpRequest = HttpRequest.create("/notice/verifySms")
                .setContentType(0)
                .setNeedToken(true)
                .addParam("type", wayTypeToCode(regBean.wayType))
                .addParam("mobile", regBean.phone)
                .addParam("countryCode", regBean.userInfo != null ? regBean.userInfo.getCountryCode() :
                        regBean.selectRegion != null ? regBean.selectRegion.getCountryCode() : null)
                .addParam("verify", regBean.sms);

        getModel().request(httpRequest, this::onVerifySmsResponse);
    }

    private void onVerifySmsResponse(BaseResp baseResp) {

        if (baseResp.isOk()) {
            getSizeLiveData().postValue(4);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    @SuppressLint("CheckResult")
    public void sendSms(RegOrLoginBean regBean, int mode) {
        getLoadingLiveData().postValue(true);
        // Nếu wayType = 3 và deliveryMethod = 2, gửi mã qua email
        if (regBean.wayType == 3 && regBean.deliveryMethod == 2) {
            // Only a wayType 3 bean with delivery method 2 takes the email route; the loading flag
            // raised above is lowered by the mail response handler.
            sendVerifyCode(regBean);
            return;
        }

        String countryCode = regBean.userInfo != null ? regBean.userInfo.getCountryCode() :
                regBean.selectRegion != null ? regBean.selectRegion.getCountryCode() : null;

        HttpRequest timestampRequest = HttpRequest.create("/common/timestamp")
                .setContentType(0);

        HttpRequest httpRequest = HttpRequest.create("/notice/sendingSms/v2")
                .setNeedToken(true);

        // Two chained calls: the timestamp request runs first and its result feeds the send
        // request built in flatMap, so the send never starts before the timestamp call has
        // answered.
        HttpClient.getInstance().getApiService()
                .postJson(timestampRequest.getUrl(), timestampRequest.getHeaders(), timestampRequest.getBody())
                .map(response -> {
                    String timestamp = "";
                    try {
                        String respResult = response.string();
                        JSONObject jsonObject = new JSONObject(respResult);
                        int code = jsonObject.optInt("code");
                        // Code 21327 posts MAIN_TO_LOGIN but does not stop the chain; reading the
                        // timestamp continues.
                        if (code == 21327) {
                            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN, true);
                        }
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        timestamp = dataObj.getString("timestamp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any parse failure, including a missing data object, leaves the timestamp as
                    // an empty string, and the send still goes ahead with it.
                    return timestamp;
                })
                .flatMap((Function<String, Flowable<ResponseBody>>) timestamp -> {
                    // The request object is created fresh for each sendSms call, so adding
                    // parameters here does not pile them up across sends. The mode argument, not
                    // regBean.deliveryMethod, is sent as the delivery method, which lets the
                    // screen switch channels for one send.
                    httpRequest.setTimestamp(timestamp)
                            .setContentType(4)
                            .addParam("mobile", regBean.phone)
                            .addParam("deliveryMethod", mode)
                            .addParam("countryCode", countryCode)
                            .addParam("deviceId", UniqueIdHelper.getUniqueId(getApplication().getApplicationContext()))
                            .addParam("type", wayTypeToCode(regBean.wayType));

                    return HttpClient.getInstance().getApiService().postJson(
                            httpRequest.build().getUrl(),
                            httpRequest.build().getHeaders(),
                            httpRequest.build().getBody()
                    );
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new HttpCallback(httpRequest, this::onSendSmsResponse));
    }

    private void onSendSmsResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            getSizeLiveData().postValue(2);
            startCountdown();
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
            // Besides the error message, code 1020 posts action 1, which closes the screen. Unlike
            // the email path, a failed SMS send leaves the countdown as it was.
            if (baseResp.getCode() == 1020) {
                getSizeLiveData().postValue(1);
            }
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * Đăng ký người dùng.
     */
    public void registerUser(RegOrLoginBean regBean) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest
                .create("/user/register/v3")
                .setNeedToken(true)
                .setContentType(2)
                .setBody(new RegisterReqBeanV2(regBean));

        getModel().request(request, this::onRegisterResponse);
    }

    private void onRegisterResponse(BaseResp baseResp) {

        if (baseResp.isOk()) {
            // The screen posts its register event on any value here but navigates only when the
            // user is not null.
            getRegisterResult().postValue(baseResp.getData(UserInfo.class));
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * Đăng nhập bằng OTP (sms).
     */
    public void loginWithSms(RegOrLoginBean regBean) {
        // An empty code stops before any request and without touching the loading flag, showing a
        // toast instead.
        if (TextUtils.isEmpty(regBean.sms)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_sms_code));
            return;
        }
        LoginReqBean loginReqBean = new LoginReqBean(regBean);
        requestLogin(loginReqBean);
    }

    /**
     * Gửi yêu cầu đăng nhập.
     */
    private void requestLogin(LoginReqBean loginReqBean) {
        HttpRequest httpRequest = HttpRequest
                .create("/user/login/V4")
                .setContentType(2)
                .setNeedToken(true)
                .setBody(loginReqBean);

        getLoadingLiveData().postValue(true);
        getModel().request(httpRequest, baseResp ->
                onLoginResponse(loginReqBean, baseResp));
    }

    private void onLoginResponse(LoginReqBean loginReqBean, BaseResp baseResp) {
        if (baseResp != null) {
            if (baseResp.isOk()) {
                UserInfo userInfo = baseResp.getData(UserInfo.class);
                // The login type from the request is copied onto the returned user before it is
                // posted.
                userInfo.setLoginType(loginReqBean.getType());
                getLoginResult().postValue(userInfo);
            } else if (baseResp.isError(20007)) {
                getPositionLiveData().postValue(20007);
            } else {
                getErrorLiveData().postValue(baseResp.getMsg());
                // A null user is posted so the login stream still changes; navigateToMain ignores
                // null.
                getLoginResult().postValue(null);
            }
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * Thay đổi số điện thoại người dùng.
     */
    public void modifyMobile(RegOrLoginBean regBean) {
        getLoadingLiveData().postValue(true);
        // selectRegion is dereferenced without a check, so this path needs a bean with a selected
        // region.
        HttpRequest httpRequest = HttpRequest.create("/user/modifyMobile")
                .setNeedToken(true)
                .addParam("mobile", regBean.phone)
                .addParam("countryCode", regBean.selectRegion.getCountryCode())
                .addParam("countryId", regBean.selectRegion.getCountryId())
                .addParam("sms", regBean.sms);
        getModel().request(httpRequest, this::onModifyMobileResponse);
    }

    private void onModifyMobileResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            getSizeLiveData().postValue(5);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * Bắt đầu đếm ngược 60s cho lần gửi lại mã xác minh.
     */
    private void startCountdown() {
        // Restarting at 60 while a countdown runs is allowed: scheduleTick drops any pending tick
        // first, so the count never speeds up.
        getCountdown().setValue(60);
        scheduleTick();
    }

    /**
     * Lên lịch cho một lần tick (1 giây).
     */
    private void scheduleTick() {
        if (countdownHandler == null) {
            return;
        }
        countdownHandler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        countdownHandler.sendMessageDelayed(message, 1000);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
            countdownHandler.removeCallbacksAndMessages(null);
            // Clearing the field after removing messages makes any later scheduleTick return
            // early, so no tick outlives the view model.
            countdownHandler = null;
        }
    }

    /**
     * Kiểm tra nội dung qua bộ lọc.
     */
    public void checkContent(String content, int wayType) {
        getLoadingLiveData().postValue(true);
        HttpRequest httpRequest = HttpRequest.create("/user/content/filter")
                .setContentType(2)
                .setNeedToken(true)
                .addParam("words", content);

        getModel().request(httpRequest, (baseResp) -> onContentFilterResponse(wayType, baseResp));
    }

    private void onContentFilterResponse(int wayType, BaseResp baseResp) {
        if (baseResp.isOk()) {
            getLoadingLiveData().postValue(false);
            try {
                JSONObject jsonObject = new JSONObject(baseResp.getRespResult());
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // optJSONObject returns null when data is missing, which throws here; the
                // exception is caught and printed, and since loading is already lowered nothing
                // else is posted.
                boolean verifyResult = dataObj.getBoolean("verify");
                if (verifyResult) {
                    getErrorLiveData().postValue(baseResp.getMsg());
                } else {
                    // verify true is reported as an error with the server message; false posts the
                    // caller's wayType as an action code.
                    getSizeLiveData().postValue(wayType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
            getLoadingLiveData().postValue(false);
        }
    }

}
