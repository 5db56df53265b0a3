/*
 * Backs the login screens: it loads the country code list, sends SMS codes, runs each login
 * variant, handles exchange-code login and visitor registration, and checks the IP and a config
 * flag. Each login variant validates its input, builds a LoginReqBean and sends it through loginV3
 * or loginV4. Their callbacks publish a UserInfo, an error, a tip, a position code or a LiveBus
 * event. Several LiveData fields are created lazily on their first getter call. After an SMS is
 * sent, a 60-second countdown runs on a Handler that onCleared stops.
 */
package com.belvelio.sasa.main.business.user.login;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.friend.ActivityStack;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.HttpCallback;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.rx.RxSchedulers;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.UniqueIdHelper;
import com.belvelio.sasa.common.util.EmailUtils;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.IpInfoBean;
import com.belvelio.sasa.main.bean.LoginReqBean;
import com.belvelio.sasa.main.bean.RegisterVisitorReqBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Content: 登陆
 */
public class LoginViewModel extends AbsViewModel<LoginRepository> {

    /**
     * These fields stay null until their getter first runs, which is why the code reads them only
     * through the getters.
     */
    private MutableLiveData<Integer> stepLive;
    private MutableLiveData<UserInfo> userInfoLive;
    private MutableLiveData<Integer> countdownLive;

    private MutableLiveData<IpInfoBean> ipInfoLive;

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Holds the region chosen by loadRegions. Unlike the lazily created fields, it exists from
     * construction.
     */
    private MutableLiveData<Region> regionLive = new MutableLiveData<>();

    public MutableLiveData<Region> getRegionLive() {
        return regionLive;
    }

    public void loadRegions(final String countryCode) {
        HttpRequest request = HttpRequest.create("/common/countryCode").setEncryptType(0).setCache(true);
        getModel().request(request, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                BaseResp resp = (BaseResp) o;
                onRegionsLoaded(resp);
            }

            private void onRegionsLoaded(@Nullable BaseResp resp) {
                // Selection order: first a region whose countryId equals the given countryCode,
                // then the first region with status 1, then simply the first entry; an empty list
                // posts nothing. For example, if no countryId matches and the list is [A status 0,
                // B status 1, C status 1], B is posted; if every status is 0, A is posted.
                if (resp.isOk()) {
                    List<Region> regionList = resp.getList(new TypeToken<List<Region>>() {
                    }.getType());

                    // An empty or null countryCode skips the match loop and goes straight to the
                    // status check.
                    if (StringUtils2.isNotEmpty(countryCode)) {
                        for (int i = 0; i < regionList.size(); i++) {
                            if (countryCode.equals(regionList.get(i).getCountryId())) {
                                getRegionLive().postValue(regionList.get(i));
                                return;
                            }
                        }
                    }

                    for (int i = 0; i < regionList.size(); i++) {
                        if (regionList.get(i).getStatus() == 1) {
                            getRegionLive().postValue(regionList.get(i));
                            return;
                        }
                    }

                    if (regionList.size() > 0) {
                        getRegionLive().postValue(regionList.get(0));
                    }
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public MutableLiveData<Integer> getStepLive() {
        if (stepLive == null) {
            stepLive = new MutableLiveData<>();
            // The step starts at 1. Because this uses setValue, the first getStepLive call must
            // happen on the main thread.
            stepLive.setValue(1);
        }

        return stepLive;
    }

    public MutableLiveData<UserInfo> getUserInfoLive() {
        if (userInfoLive == null) {
            userInfoLive = new MutableLiveData<>();
        }
        return userInfoLive;
    }

    private MutableLiveData<String> tipLive = new MutableLiveData<>();

    public MutableLiveData<String> getTipLive() {
        return tipLive;
    }

    /**
     * 发送短信
     */
    @SuppressLint("CheckResult")
    public void sendSms(final String phone, final Region region) {
        // Checks stop at the first failure: a missing region, then an empty phone. Each is
        // reported on the error LiveData before any loading state or network work starts.
        if (region == null) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        getLoadingLiveData().postValue(true);

        final HttpRequest timeRequest = HttpRequest.create("/common/timestamp").setEncryptType(0);
        final HttpRequest request = HttpRequest.create("/notice/sendingSms/v2").setPost(true);
        // Two requests are chained. The timestamp call's body is parsed for data.timestamp, and
        // that value is set on the SMS request before it is sent. The final response goes through
        // HttpCallback, whose lambda hands it to onSmsSent.
        HttpClient.getInstance().getApiService()
                .postJson(timeRequest.getUrl(), timeRequest.getHeaders(), timeRequest.getParams())
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody body) throws Exception {
                        try {
                            String json = body.string();
                            JSONObject jb = new JSONObject(json);
                            // This code check only posts a LiveBus event; parsing then continues
                            // and may still produce a timestamp.
                            if (jb.optInt("code") == 21327) {
                                // 21327:开启登录
                                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN, true);
                            }
                            JSONObject data = jb.getJSONObject("data");
                            return data.getString("timestamp");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any parse failure, including a missing data object, ends here. The SMS
                        // request is still made, using this returned string as the timestamp.
                        return "";
                    }
                })
                .flatMap(new Function<String, Flowable<ResponseBody>>() {
                    @Override
                    public Flowable<ResponseBody> apply(String time) throws Exception {
                        return requestSms(request, phone, region, time);
                    }
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new HttpCallback(request, resp -> onSmsSent(resp)));
    }

    /**
     * Adds the timestamp, encrypt type 4 and the mobile, countryCode, deviceId and type "1"
     * parameters to the same request object HttpCallback holds, then posts its built URL, headers
     * and params. The mobile here is the bare phone number, without the country code prefix used
     * by the phone login paths.
     */
    private Flowable<ResponseBody> requestSms(HttpRequest request, String phone, Region region, String time) throws Exception {
        request.setTimestamp(time).setEncryptType(4).addParam("mobile", phone)
                .addParam("countryCode", region.getCountryCode())
                .addParam("deviceId", UniqueIdHelper.getUniqueId(getApplication().getApplicationContext()))
                .addParam("type", "1");
        return HttpClient.getInstance().getApiService()
                .postJson(request.build().getUrl(), request.build().getHeaders(), request.build().getParams());
    }

    private void onSmsSent(BaseResp resp) {
        // Loading is cleared first on both outcomes. Only success shows the sent toast and starts
        // the countdown.
        getLoadingLiveData().postValue(false);

        if (resp.isOk()) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.common_tip_sent_sus));

            // startCountdown uses setValue, so this callback has to run on the main thread.
            startCountdown();

        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 平台登录
     */
    public void loginByPlatform(PlatformBean data) {
        // Maps the platform type to a login type string: 1 becomes "2", 2 becomes "3", and any
        // other value sends an empty type. The auth user id is passed as the account, with an
        // empty third field.
        String type = "";
        if (data.getType() == 1) {
            type = "2";
        } else if (data.getType() == 2) {
            type = "3";
        }
        loginV3(new LoginReqBean(type, data.getAuthUserId(), ""));
    }

    /**
     * 手机登录--短信
     *
     * @param phone 手机号
     * @param code  短信验证码
     */
    public void loginByPhoneSms(String phone, String code, Region region) {
        // A missing region goes to the error LiveData, while a missing phone or code goes to the
        // toast LiveData.
        if (region == null) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_sms_code));
            return;
        }

        // Type "4". The account is the country code joined directly to the phone: code "44" and
        // phone "7000" give "447000". The SMS code is sent as entered, without encryption.
        LoginReqBean mLogin = new LoginReqBean("4", region.getCountryCode(), region.getCountryCode() + phone, code);
        loginV3(mLogin);
    }

    /**
     * 手机登录--密码
     *
     * @param phone    手机号
     * @param password 登录密码
     */
    public void loginByPhonePassword(String phone, String password, Region region) {
        if (region == null) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_login_password));
            return;
        }

        // Type "5". The account is prefixed the same way as on the SMS path, but the password
        // first passes through CryptoUtil.encrypt.
        LoginReqBean mLogin = new LoginReqBean("5", region.getCountryCode(), region.getCountryCode() + phone, CryptoUtil.encrypt(password));
        loginV3(mLogin);
    }

    /**
     * 邮箱登录
     *
     * @param email    邮箱
     * @param password 登录密码
     */
    public void loginByEmail(String email, String password, String type) {

        // Emptiness is checked before format, so an empty email gets the input prompt, not the
        // invalid email message.
        if (TextUtils.isEmpty(email)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_email));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_login_password));
            return;
        }

        if (!EmailUtils.isEmail(email)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_email_is_right));
            return;
        }

        // The login type comes from the caller, the email is the account, and the password is
        // encrypted.
        LoginReqBean mLogin = new LoginReqBean(type, email, CryptoUtil.encrypt(password));
        loginV3(mLogin);
    }

    /**
     * 获取配置
     */
    public void loadConfig() {
        HttpRequest request = HttpRequest.create("/common/config").setEncryptType(2);
        getModel().request(request, res -> onConfigLoaded(res));
    }

    private void onConfigLoaded(BaseResp resp) {
        if (resp.isOk()) {
            // The "exchange" value is itself JSON text. Its "show" field is read as a string and
            // parsed as an int, so a non-numeric value throws NumberFormatException in this
            // callback. A failed config response posts nothing.
            JsonObject configjson = GsonProvider.getGson().fromJson(resp.getDataBasicValue("exchange"), JsonObject.class);
            getSizeLiveData().postValue(Integer.parseInt(configjson.get("show").getAsString()));
        }
    }

    /**
     * 兑换码登录
     */
    public void loginExchange(LoginReqBean bean) {
        HttpRequest request = HttpRequest.create("/user/oauth/sasaiexchange").setEncryptType(2).setPost(true).setBody(bean);
        getLoadingLiveData().postValue(true);
        getModel().request(request, res -> onExchangeResult(res));
    }

    private void onExchangeResult(BaseResp bsInfo) {
        if (bsInfo != null) {
            if (bsInfo.isOk()) {
                UserInfo info = bsInfo.getData(UserInfo.class);
                // Every user returned by exchange login is marked with kyc "1" before it is
                // published.
                info.setKyc("1");
                getUserInfoLive().postValue(info);
            } else {
                // Posting null on failure replaces any earlier user for observers. Loading is
                // cleared only when a response object arrived.
                getUserInfoLive().postValue(null);
                getErrorLiveData().postValue(bsInfo.getMsg());
            }
            getLoadingLiveData().postValue(false);
        }
    }

    /**
     * 登陆用户
     */
    private void loginV3(LoginReqBean bean) {
        // Every V3 login goes to this one endpoint with encrypt type 2; the login method is
        // carried by the type inside the bean.
        HttpRequest request = HttpRequest.create("/user/login/V3").setEncryptType(2).setPost(true).setBody(bean);
        getLoadingLiveData().postValue(true);
        getModel().request(request, res -> onLoginResult(res));
    }

    /**
     * for LoginV3
     */
    private void onLoginResult(BaseResp bsInfo) {
        if (bsInfo != null) {
            // On success only the user is posted. Only the failure branch below posts loading
            // false.
            if (bsInfo.isOk()) {
                getUserInfoLive().postValue(bsInfo.getData(UserInfo.class));
            } else {
                // Failure codes are routed by value: 20007 goes to the position LiveData, 1045
                // posts the user id and message to USER_LOGIN_ERROR for LoginBaseActivity's
                // dialog, and 23021 posts the message as a tip. Any other code clears the user and
                // posts the error.
                if (bsInfo.isError(20007)) {
                    getPositionLiveData().postValue(20007);
                } else if (bsInfo.isError(1045)) {
                    // The 1045 response must still carry a UserInfo in its data, since its user id
                    // is read directly.
                    LiveBus.getInstance().post(LiveBusKey.USER_LOGIN_ERROR, new String[]{bsInfo.getData(UserInfo.class).getUserId(), bsInfo.getMsg()});
                } else if (bsInfo.isError(23021)) {
                    getTipLive().postValue(bsInfo.getMsg());
                } else {
                    getUserInfoLive().postValue(null);
                    getErrorLiveData().postValue(bsInfo.getMsg());
                }
                getLoadingLiveData().postValue(false);
            }
        }
    }


    /*-------------------------------------send sms count down last start------*/
    public MutableLiveData<Integer> getCountdownLive() {
        if (countdownLive == null) {
            countdownLive = new MutableLiveData<>();
        }
        return countdownLive;
    }

    private void startCountdown() {
        // Starts at 60 and ticks once every 1000 ms, so the value reaches 0 after about 60
        // seconds. The setValue call makes this main-thread only.
        getCountdownLive().setValue(60);
        scheduleTick();
    }

    private void scheduleTick() {
        // A null handler means onCleared has already run, so no further tick is queued.
        if (countdownHandler == null) {
            return;
        }
        Message message = new Message();
        // what is 1 so that removeMessages(1) in onCleared drops any pending tick.
        message.what = 1;
        countdownHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built this ViewModel. Each message lowers the countdown by one.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = getCountdownLive().getValue() - 1;
            getCountdownLive().setValue(count);
            // Once the count reaches 0, no tick is scheduled, which ends the countdown.
            if (count != 0) {
                scheduleTick();
            }
        }
    };

    @Override
    protected void onCleared() {
        super.onCleared();
        // Removing pending ticks and nulling the handler keeps the countdown from touching
        // LiveData after the ViewModel is cleared, because scheduleTick checks for null.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
            countdownHandler = null;
        }
    }

    /**
     * 检查ip
     */
    public MutableLiveData<IpInfoBean> getIpInfoLive() {
        if (ipInfoLive == null) {
            ipInfoLive = new MutableLiveData<>();
        }
        return ipInfoLive;
    }

    /**
     * On success an IpInfoBean is posted; otherwise the server message goes to the error LiveData.
     */
    public void checkIp() {
        HttpRequest request = HttpRequest.create("/common/checkIp").addParam("ipStr", "");
        getModel().request(request, res -> onIpChecked(res));
    }

    private void onIpChecked(BaseResp resp) {
        if (resp.isOk()) {
            getIpInfoLive().postValue(resp.getData(IpInfoBean.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 请求接口注册游客身份
     */
    public void registerVisitor() {
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "1")) { //把主页从堆栈中移除
            ActivityStack.getInstance().remove(MainActivity.instance);
        }
        getLoadingLiveData().postValue(true);
        RegisterVisitorReqBean bean = new RegisterVisitorReqBean();
        HttpRequest request = HttpRequest.create("/user/register/visitor").setPost(true).setEncryptType(2).setBody(bean);
        getModel().request(request, res -> onVisitorResult(res));
    }

    private void onVisitorResult(BaseResp bsInfo) {
        if (bsInfo != null) {
            if (bsInfo.isOk()) {
                getUserInfoLive().postValue(bsInfo.getData(UserInfo.class));
            } else {
                getErrorLiveData().postValue(bsInfo.getMsg());
            }
        }
        // Unlike the login callbacks, this clears loading even when no response object arrived.
        getLoadingLiveData().postValue(false);
    }

    /**
     * 手机登录--验证码,密码
     *
     * @param phone    手机号
     * @param code     短信验证码或登录密码
     * @param region   区域
     * @param loginTyp 登录方式
     */
    public void loginByPhone(String phone, String code, String region, String loginTyp) {
        // Here region is already a country code string, and the phone is sent without a prefix.
        // The code is encrypted whether it is an SMS code or a password. The login type comes from
        // the caller, and the request goes through loginV4.
        if (TextUtils.isEmpty(region)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_login_password));
            return;
        }
        LoginReqBean mLogin = new LoginReqBean(loginTyp, region, phone, CryptoUtil.encrypt(code));
        loginV4(mLogin);

    }

    /**
     * 手机登录--密码（V4 接口）
     *
     * @param phone    手机号
     * @param password 登录密码
     */
    public void loginByLegacyPassword(String phone, String password, Region region) {
        if (region == null) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_login_password));
            return;
        }

        // Type "6". Unlike loginByPhonePassword, the phone is sent without the country code
        // prefix, and the request uses the V4 endpoint.
        LoginReqBean mLogin = new LoginReqBean("6", region.getCountryCode(), phone, CryptoUtil.encrypt(password));

        loginV4(mLogin);
    }

    /**
     * 用户登录新接口
     */
    public void loginV4(final LoginReqBean bean) {
        HttpRequest request = HttpRequest.create("/user/login/V4").setEncryptType(2).setPost(true).setBody(bean);

        getLoadingLiveData().postValue(true);
        // The bean is passed on to the callback so its type can be copied onto the returned user.
        getModel().request(request, res -> onLoginV4Result(bean, res));

    }

    /**
     * 用户登录新接口
     */
    private void onLoginV4Result(final LoginReqBean bean, BaseResp bsInfo) {
        if (bsInfo != null) {
            if (bsInfo.isOk()) {
                UserInfo userInfo = bsInfo.getData(UserInfo.class);
                // Records on the UserInfo which login type succeeded, so observers can read it.
                userInfo.setLoginType(bean.getType());
                getUserInfoLive().postValue(userInfo);
            } else {
                // Error routing matches onLoginResult: 20007, 1045 and 23021 each use their own
                // channel, and the loading flag is cleared only on failure.
                if (bsInfo.isError(20007)) {
                    getPositionLiveData().postValue(20007);

                } else if (bsInfo.isError(1045)) {
                    LiveBus.getInstance().post(LiveBusKey.USER_LOGIN_ERROR, new String[]{bsInfo.getData(UserInfo.class).getUserId(), bsInfo.getMsg()});

                } else if (bsInfo.isError(23021)) {
                    getTipLive().postValue(bsInfo.getMsg());
                } else {
                    getUserInfoLive().postValue(null);
                    getErrorLiveData().postValue(bsInfo.getMsg());
                }
                getLoadingLiveData().postValue(false);
            }
        }
    }
}
