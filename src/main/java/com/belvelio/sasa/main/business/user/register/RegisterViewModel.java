/*
 * Handles the account screens: registration (phone, third-party and visitor), login, SMS and email
 * codes, password set, reset and change, mobile change, IP lookup, referral codes and content
 * filtering. Each public action checks its input in a fixed order, stops at the first failure with
 * a toast or error message, and otherwise sends one request through the model's execute method.
 * Results come back through LiveData: the inherited loading, error, toast, size and position
 * channels, plus the fields declared here. The inherited size channel carries small integers such
 * as 1, 2, 99 or a caller's flag, so observers can tell which flow succeeded. sendSmsCode alone
 * goes straight to HttpClient with RxJava, fetching a server timestamp first, and on success
 * starts a 60-second countdown driven by a Handler that onCleared stops.
 */
package com.belvelio.sasa.main.business.user.register;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.friend.ActivityStack;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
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
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.belvelio.sasa.main.bean.IpInfoBean;
import com.belvelio.sasa.main.bean.LoginReqBean;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.bean.RegisterReqBean;
import com.belvelio.sasa.main.bean.RegisterReqBeanV2;
import com.belvelio.sasa.main.bean.RegisterVisitorReqBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.password.SettingNewPasswordActivity;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 文件描述：注册
 */
public class RegisterViewModel extends AbsViewModel<MyBaseMvvm> {
    /**
     * Holds the region chosen by loadRegion; screens observe it to preselect a country.
     */
    private final MutableLiveData<Region> region = new MutableLiveData<>();
    /**
     * Receives the server's response code, not its data, when loadReferralCode succeeds.
     */
    private final MutableLiveData<Integer> resultCode = new MutableLiveData<>();
    public MutableLiveData<Integer> getResultCode(){
        return resultCode;
    }

    public MutableLiveData<Region> getRegion() {
        return region;
    }
    /**
     * Set to 1 only when setNewPassword succeeds; failures go to the error channel instead.
     */
    private final MutableLiveData<Integer> setPasswordResult = new MutableLiveData<>();
    public MutableLiveData<Integer> getSetPasswordResult() {
        return setPasswordResult;
    }
    /**
     * Receives the UserInfo returned by phone registration, v2 registration and visitor
     * registration alike, so one observer handles all three.
     */
    private final MutableLiveData<UserInfo> registeredUser = new MutableLiveData<>();
    public MutableLiveData<UserInfo> getRegisteredUser() {
        return registeredUser;
    }

    /**
     * Result of registerByOauth: 1 on success, 2 for server error 1048, 3 for error 1047; any
     * other failure goes to the error channel and leaves this unchanged.
     */
    private final MutableLiveData<Integer> oauthResult = new MutableLiveData<>();

    public MutableLiveData<Integer> getOauthResult() {
        return oauthResult;
    }

    public RegisterViewModel(@NonNull Application application) {
        super(application);
    }

    //配置国家的结果
    public void loadDefaultRegion(int socket) {
        // The saved country id is passed on unchanged; socket decides in loadRegion whether that
        // id is used at all.
        String countryId = KeyboardHeightCache.getInstance().getCountryId();
        loadRegion(countryId, socket);
    }
    //socket 不为 0 时优先选中 countryId 对应的地区，否则取第一个启用的地区，再否则取第一个
    public void loadRegion(String countryId, int socket) {
        // Marked cacheable, so repeated calls may be answered without a new round trip, depending
        // on the model's cache handling.
        HttpRequest request = HttpRequest.create("/common/countryCode")
                .setMethod(0)
                .setCacheable(true);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                if (resp.isOk()){
                    List<Region> regionList = resp.getList(new TypeToken<List<Region>>(){}.getType());
                    // Three passes pick the region. With countryId "X", socket 1 and list
                    // [A(status 0), X(status 0)], the first pass posts X. With socket 0 the first
                    // pass is skipped, and the second posts the first entry whose status is 1. If
                    // none has status 1, the third posts A. An empty list posts nothing.
                    if (StringUtils2.isNotEmpty(countryId) && socket != 0){
                        for (int i = 0; i < regionList.size(); i++){
                            if (countryId.equals(regionList.get(i).getCountryId())){
                                getRegion().postValue(regionList.get(i));
                                return;
                            }
                        }
                    }
                    for (int i = 0; i < regionList.size(); i++){
                        if (regionList.get(i).getStatus() == 1){
                            getRegion().postValue(regionList.get(i));
                            return;
                        }
                    }
                    if (regionList.size() > 0){
                        getRegion().postValue(regionList.get(0));
                    }
                }else {
                    // A failed lookup leaves the region LiveData unchanged and only reports the
                    // server message.
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * 手机号注册，regV1 不为空时走第三方注册
     */
    @Deprecated
    public void registerByPhone(String phone, String smsCode, String pwd, String iconUrl,
                                Region region, String nikeName, PlatformBean regV1) {
        // A missing region goes to the error channel, while empty fields below go to the toast
        // channel. Checks run in order and stop at the first failure.
        if (region == null) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        // A nickname is required only for plain registration; with a platform bean the platform's
        // auth user name is used instead.
        if (regV1 == null && TextUtils.isEmpty(nikeName)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_nickname));
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_sms_code));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_password));
            return;
        }
        // Length must be 6 to 16 inclusive: 5 characters fail, 6 and 16 pass, 17 fail. Only then
        // is the content rule in EmailUtils applied, and both failures show the same toast.
        int pwdLength = pwd.length();
        if (!(pwdLength >= 6 && pwdLength <= 16)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_pwd_toast));
           return;
        }
        if (!EmailUtils.isValidPassword(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_pwd_toast));
            return;
        }

        HttpRequest request = null;
        // The two branches differ only in endpoint, in the name sent (platform user name or
        // nickname), and in attaching the platform info. The password is encrypted with CryptoUtil
        // before it goes into the body.
        if (regV1 != null) {
            //第三方注册
            RegisterReqBean regRequest = new RegisterReqBean(regV1.getAuthUserName(), iconUrl,
                    region.getCountryId(), phone, CryptoUtil.encrypt(pwd), smsCode);
            regRequest.setPlatformInfo(regV1);
            request = HttpRequest.create("/user/oauthRegister")
                    .setMethod(2)
                    .setBody(regRequest)
                    ;
        } else {
            //注册
            RegisterReqBean regRequest = new RegisterReqBean(nikeName, iconUrl,
                    region.getCountryId(), phone, CryptoUtil.encrypt(pwd), smsCode);
            request = HttpRequest.create("/user/register")
                    .setMethod(2)
                    .setBody(regRequest)
                    ;
        }


        // The request's own loading flag and the loading LiveData are both set;
        // handleRegisterResponse clears the LiveData when the reply arrives.
        request.setShowLoading(true);
        getLoadingLiveData().postValue(true);
        getModel().execute(request, resp -> handleRegisterResponse(resp));
    }

    /**
     * Clears loading first, then posts either the decoded UserInfo or the server message.
     */
    private void handleRegisterResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            UserInfo userInfo = resp.getData(UserInfo.class);
            getRegisteredUser().postValue(userInfo);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 手机号注册（v2），regV1 为空时必须填写昵称
     */
    @Deprecated
    public void registerByPhoneV2(String phone, String smsCode, Region region, String nikeName, PlatformBean regV1) {
        // Unlike registerByPhone, this version takes no password and sends the region's country
        // code as well as its id.
        if (region == null) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        if (regV1 == null && TextUtils.isEmpty(nikeName)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_nickname));
            return;
        }

        // Loading is posted before the request is built; handleRegisterV2Response clears it.
        getLoadingLiveData().postValue(true);
        //注册
        RegisterReqBeanV2 regRequest = new RegisterReqBeanV2(phone,region.getCountryCode(),
                region.getCountryId(), nikeName, smsCode);
        HttpRequest request = HttpRequest.create("/user/register/v2")
                .setShowLoading(true)
                .setMethod(2)
                .setBody(regRequest)
                ;
        getModel().execute(request, resp -> handleRegisterV2Response(resp));
    }

    /**
     * Same handling as handleRegisterResponse, kept separate for the v2 endpoint.
     */
    private void handleRegisterV2Response(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            UserInfo userInfo = resp.getData(UserInfo.class);
            getRegisteredUser().postValue(userInfo);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 游客登录
     */
    public void registerVisitor() {
        // When the stored user's kyc field equals "1", the current MainActivity instance is
        // removed from the activity stack before the visitor request is sent.
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(),"1")){
            ActivityStack.getInstance().remove(MainActivity.instance);
        }
        getLoadingLiveData().postValue(true);
        // The visitor request body is a fresh RegisterVisitorReqBean with no fields set here;
        // nothing from the screen is sent.
        RegisterVisitorReqBean request = new RegisterVisitorReqBean();
        HttpRequest httpRequest = HttpRequest.create("/user/register/visitor")
                .setShowLoading(true)
                .setMethod(2)
                .setBody(request);
        getModel().execute(httpRequest, resp -> handleVisitorResponse(resp));
    }

    /**
     * Unlike the other handlers, this one tolerates a null response: it posts no result and still
     * clears loading at the end.
     */
    private void handleVisitorResponse(BaseResp resp) {
        if (resp != null) {
            if (resp.isOk()) {
                UserInfo userInfo = resp.getData(UserInfo.class);
                getRegisteredUser().postValue(userInfo);
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * Expects regV1 to be non-null, since its user name and icon are read directly. The password
     * field is sent as an empty string, so only phone, SMS code and region are checked.
     */
    public void registerByOauth(String phone, String smsCode, final Region region, PlatformBean regV1) {
        if (region == null) {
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

        HttpRequest request ;
        //第三方注册
        RegisterReqBean regRequest = new RegisterReqBean(regV1.getAuthUserName(), regV1.getAuthUserIcon(),
                region.getCountryId(), phone, "", smsCode);
        regRequest.setPlatformInfo(regV1);
        request = HttpRequest.create("/user/oauthRegister")
                .setBody(regRequest)
                .setMethod(2)
                .setShowLoading(true)
        ;

        getLoadingLiveData().postValue(true);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                // Specific error codes become oauthResult values so the screen can branch on them
                // without parsing the message.
                if (resp.isOk()) {
                    getOauthResult().postValue(1);
                } else if (resp.isError(1048)) {
                    getOauthResult().postValue(2);
                } else if (resp.isError(1047)) {
                    getOauthResult().postValue(3);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * Same checks as registration, except the empty-password toast asks for a new password. The
     * request sends its values as parameters, with the password encrypted, and success posts 1 to
     * the size channel.
     */
    public void retrievePassword(String phone, String smsCode, String seed, String pwd, Region region) {
        if (region == null) {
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

        if (TextUtils.isEmpty(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_new_password));
            return;
        }
        int pwdLength = pwd.length();
        if (!(pwdLength >= 6 && pwdLength <= 16)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_pwd_toast));
            return;
        }
        if (!EmailUtils.isValidPassword(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_pwd_toast));
            return;
        }

        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/retrievePassword")
                .setMethod(0)
                .setShowLoading(true)
                .addParam("countryCode", region.getCountryCode())
                .addParam("mobile", phone)
                .addParam("sms", smsCode)
                .addParam("passwd", CryptoUtil.encrypt(pwd))
        ;
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(1);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * No region is needed here. The old and new passwords are compared before encryption, so an
     * identical new password is rejected locally before any request.
     */
    public void changePassword(String phone, String oldPwd, String pwd) {

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }


        if (TextUtils.isEmpty(oldPwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_old_password));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_new_password));
            return;
        }
        int pwdLength = pwd.length();
        if (!(pwdLength >= 6 && pwdLength <= 16)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_pwd_toast));
            return;
        }
        if (!EmailUtils.isValidPassword(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_pwd_toast));
            return;
        }

        // Runs after the format checks, so a malformed new password reports the format toast even
        // when it equals the old one.
        if (oldPwd.equals(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.me_tip_cannot_same_pwd));
            return;
        }

        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/changePassword")
                .setShowLoading(true)
                .addParam("mobile", phone)
                .addParam("oldPasswd", CryptoUtil.encrypt(oldPwd))
                .addParam("newPasswd", CryptoUtil.encrypt(pwd))
                ;
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(1);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * The region supplies both country code and country id for the new number. Success posts 2 to
     * the size channel, which other flows use for 1.
     */
    public void modifyMobile(String oldPhone, String phone, String smsCode, Region region) {

        if (region == null) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }


        if (TextUtils.isEmpty(oldPhone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_old_phone));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_new_phone));
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_sms_code));
            return;
        }

        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/modifyMobile")
                .setShowLoading(true)
                .addParam("mobile", phone)
                .addParam("countryCode", region.getCountryCode())
                .addParam("countryId", region.getCountryId())
                .addParam("sms", smsCode)
                ;
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(2);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * goFlag is echoed to the size channel on success, letting one observer tell which screen step
     * asked for the mail code.
     */
    public void sendEmailCode(String email, int goFlag) {
        if (TextUtils.isEmpty(email)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_email));
            return;
        }
        // Emptiness is checked first so the two cases get different messages: "enter email" and
        // "incorrect email".
        if (!EmailUtils.isValidEmail(email)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.me_tip_incorrect_email));
            return;
        }
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/notice/sendingMail")
                .setShowLoading(true)
                .addParam("mail", email)
                ;

        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(goFlag);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * Takes no input; successFlag is echoed to the size channel the same way goFlag is in
     * sendEmailCode.
     */
    public void unlinkEmail(int successFlag) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/unlinkEmail")
                .setShowLoading(true)
                ;
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(successFlag);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * Seconds left before another SMS code can be requested; created on first access through
     * getCountdown.
     */
    private MutableLiveData<Integer> countdown;

    public MutableLiveData<Integer> getCountdown() {
        if (countdown == null) {
            countdown = new MutableLiveData<>();
        }
        return countdown;
    }

    //先取服务器时间戳，再带上时间戳发送短信验证码
    @SuppressLint("CheckResult")
    public void sendSmsCode(String phone, String operator, String countryCode) {

        if (TextUtils.isEmpty(countryCode)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        getLoadingLiveData().postValue(true);

        // Two requests are prepared up front: smsRequest must exist before the chain because both
        // flatMap and HttpCallback use it.
        HttpRequest tsRequest = HttpRequest.create("/common/timestamp")
                .setMethod(0);
        HttpRequest smsRequest = HttpRequest.create("/notice/sendingSms/v2")
                .setShowLoading(true);

        HttpClient.getInstance().getService().postJson(tsRequest.getUrl(), tsRequest.getBody(), tsRequest.getHeaders())
                .map((Function<ResponseBody, String>) t1 -> {
                    try {
                        String result = t1.string();
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("code") == 21327) {
                            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN, true);
                        }
                        JSONObject jsonObject = json.getJSONObject("data");
                        return jsonObject.getString("timestamp");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                })
                .flatMap((Function<String, Flowable<ResponseBody>>) timestamps -> {

                    // The timestamp is set first, then the method and parameters. The device id
                    // comes from UniqueIdHelper so the server can tie the request to this device.
                    smsRequest.setTimestamp(timestamps)
                            .setMethod(4)
                            .addParam("mobile", phone)
                            .addParam("countryCode", countryCode)
                            .addParam("deviceId", UniqueIdHelper.getUniqueId(getApplication().getApplicationContext()))
                            .addParam("type", operator)
                            ;
                    // build() is called three times, once for each of URL, body and headers.
                    return HttpClient.getInstance().getService().postJson(smsRequest.build().getUrl(),
                            smsRequest.build().getBody(), smsRequest.build().getHeaders());

                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new HttpCallback(smsRequest, baseResp -> {
                    getLoadingLiveData().postValue(false);
                    if (baseResp.isOk()) {
                        getToastLiveData().postValue(StringUtils2.getString(R.string.common_tip_sent_sus));
                        startCountdown();
                    } else {
                        getErrorLiveData().postValue(baseResp.getMsg());
                        // Code 1020 also posts 99 to the size channel after the error message,
                        // letting the screen react beyond showing the text.
                        if (baseResp.getCode() == 1020) {
                            getSizeLiveData().postValue(99);
                        }
                    }
                }));
    }
    /**
     * An empty country code goes to the error channel and the other empty fields to the toast
     * channel. Success posts 2 to the size channel.
     */
    public void verifySms(String phone, String sms, String operator, String countryCode) {

        if (StringUtils2.isEmpty(countryCode)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        if (TextUtils.isEmpty(sms)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_sms_code));
            return;
        }

        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/notice/verifySms")
                .setMethod(0)
                .setShowLoading(true)
                .addParam("type", operator)
                .addParam("mobile", phone)
                .addParam("countryCode", countryCode)
                .addParam("verify", sms)
                ;
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                // Loading is cleared after the result is posted, the reverse of most other
                // handlers.
                if (resp.isOk()) {
                    getSizeLiveData().postValue(2);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
                getLoadingLiveData().postValue(false);
            }
        });
    }

    /**
     * Sets the value synchronously before the first tick, so the handler always finds a non-null
     * Integer to decrement.
     */
    private void startCountdown() {
        getCountdown().setValue(60);
        scheduleCountdownTick();
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the view model.
     * Each message lowers the count by one and schedules the next until it reaches 0: from 60 that
     * takes 60 ticks, about 60 seconds.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Integer value = getCountdown().getValue();
            value -= 1;
            getCountdown().setValue(value);
            if (value != 0) {
                scheduleCountdownTick();
            }
        }
    };

    /**
     * After onCleared nulls the handler, this returns early so no further ticks are queued. The
     * what value 1 matches the removeMessages call in onCleared.
     */
    private void scheduleCountdownTick() {
        if (countdownHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = 1;
        countdownHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Removing the pending message and nulling the handler together stop the countdown chain once
     * the view model is gone.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
            countdownHandler = null;
        }
    }

    /**
     * Receives the UserInfo on a successful login, and null on a failure that matches no special
     * code; created on first access.
     */
    private MutableLiveData<UserInfo> loginUserInfo;

    public MutableLiveData<UserInfo> getLoginUserInfo() {
        if (loginUserInfo == null) {
            loginUserInfo = new MutableLiveData<>();
        }
        return loginUserInfo;
    }
    /**
     * Receives only the message for login error 23021, apart from the shared error channel.
     */
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    /**
     * Maps the platform type to the login type sent to the server: 1 becomes "2", 2 becomes "3",
     * and any other value sends "". The platform's auth user id is the account and the password is
     * empty.
     */
    public void loginByPlatform(PlatformBean bean, boolean showToast) {
        String type = "";
        if (bean.getType() == 1) {
            type = "2";
        } else if (bean.getType() == 2) {
            type = "3";
        }
        postLogin(new LoginReqBean(type, bean.getAuthUserId(), ""), showToast);
    }

    /**
     * Login type "5" sends the country code twice: once alone and once prefixed to the phone. If
     * getCountryCode() returns "44" and phone is "7000", the account field is "447000". The
     * password is encrypted before sending.
     */
    public void loginByPhone(String phone, String pwd, Region region) {
        if (region == null) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.me_txt_select_country_code));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_phone));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_login_password));
            return;
        }

        postLogin(new LoginReqBean("5", region.getCountryCode(),
                region.getCountryCode() + phone, CryptoUtil.encrypt(pwd)), true);
    }

    /**
     * Loading is left on after a successful login; every failure branch clears it. showToast
     * controls only whether the server message goes to the error channel.
     */
    @Deprecated
    private void postLogin(LoginReqBean request, boolean showToast) {
        HttpRequest httpRequest = HttpRequest.create("/user/login/V3")
                .setMethod(2)
                .setShowLoading(true)
                .setBody(request);

        getLoadingLiveData().postValue(true);
        getModel().execute(httpRequest, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                if (resp.isOk() && resp != null) {
                    UserInfo info = resp.getData(UserInfo.class);
                    getLoginUserInfo().postValue(info);
                } else if (resp.isError(20007)) {
                    getLoadingLiveData().postValue(false);
                    if (showToast)
                        getErrorLiveData().postValue(resp.getMsg());
                    getPositionLiveData().postValue(20007);
                } else if (resp.isError(23021)) {
                    getLoadingLiveData().postValue(false);
                    getErrorMessage().postValue(resp.getMsg());
                } else {
                    getLoadingLiveData().postValue(false);
                    if (showToast)
                        getErrorLiveData().postValue(resp.getMsg());
                    getLoginUserInfo().postValue(null);
                }
            }
        });
    }

    /**
     * Only the new password is checked here. The mobile number and its country code come from the
     * stored user info rather than from the caller, so a user must already be saved.
     */
    public void setNewPassword(SettingNewPasswordActivity bActivity, String sms, String pwd) {

        if (TextUtils.isEmpty(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_password));
            return;
        }
        int pwdLength = pwd.length();
        if (!(pwdLength >= 6 && pwdLength <= 16)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_pwd_toast));
            return;
        }
        if (!EmailUtils.isValidPassword(pwd)) {
            getToastLiveData().postValue(StringUtils2.getString(R.string.login_check_input_pwd_toast));
            return;
        }

        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/setPassword")
                .addParam("mobile", UserCookies.getUserInfo().getMobile())
                .addParam("countryCode", UserCookies.getUserInfo().getMobileCode())
                .addParam("sms", sms)
                .addParam("passwd", CryptoUtil.encrypt(pwd))
                ;
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    setPasswordResult.postValue(1);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * Filled by checkIp with the server's IpInfoBean; created on first access.
     */
    private MutableLiveData<IpInfoBean> ipInfo;
    public MutableLiveData<IpInfoBean> getIpInfo(){
        if (ipInfo == null){
            ipInfo = new MutableLiveData<>();
        }
        return ipInfo;
    }

    /**
     * The ipStr parameter is always sent empty.
     */
    public void checkIp(){
        HttpRequest request = HttpRequest.create("/common/checkIp")
                .addParam("ipStr","");
        getModel().execute(request,resp -> handleCheckIpResponse(resp));
    }

    private void handleCheckIpResponse(BaseResp resp) {
        if (resp.isOk()){
            getIpInfo().postValue(resp.getData(IpInfoBean.class));
        }else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Sends the inviter's id with this device's unique id; the reply code is forwarded through
     * handleReferralResponse.
     */
    public void loadReferralCode(long id) {
        HttpRequest request = HttpRequest.create("/activity/referral/code")
                .addParam("inviteBy",id)
                .addParam("deviceId", UniqueIdHelper.getUniqueId(getApplication().getApplicationContext()));
        getModel().execute(request,resp -> handleReferralResponse(resp));
    }

    private void handleReferralResponse(BaseResp resp) {
        if (resp.isOk()){
            getResultCode().postValue(resp.getCode());
        }else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so callers iterate the options in the order put here.
     * Keys are string resources, values drawable resources. The last option is added only when
     * AppConfig.enableExperimental is true.
     */
    public Map<Integer,Integer> getSignUpOptions(){
        Map<Integer,Integer> signUpMap = new LinkedHashMap<>();
        signUpMap.put(R.string.sign_up_with_email, R.drawable.img_email);
        signUpMap.put(R.string.sign_up_with_mobile, R.drawable.img_phone_number);
        signUpMap.put(R.string.sign_up_with_facebook, R.drawable.img_facebook);
        signUpMap.put(R.string.sign_up_with_google, R.drawable.img_google);
        signUpMap.put(R.string.sign_up_with_twitter, R.drawable.img_twitter);
        if (AppConfig.enableExperimental) {
            signUpMap.put(R.string.sign_up_with_fendano_exchange, R.drawable.img_fendano_exchange);
        }
        return signUpMap;
    }

    /**
     * Email mode is chosen only when wayType is 3 and deliveryMethod is 2: wayType 3 with
     * deliveryMethod 1 takes the phone path. No input is validated here. On the email path
     * countryCode is sent as null and selectRegion is never read, so it may be null there.
     */
    public void resetPassword(RegOrLoginBean baseForgot) {
        getLoadingLiveData().postValue(true);
        boolean isEmail = baseForgot.wayType == 3 && baseForgot.deliveryMethod == 2;
        HttpRequest request = HttpRequest.create(!isEmail ? "/user/retrievePassword" : "/user/emailForgetPassword")
                .setMethod(!isEmail ? 0 : 2)
                .setShowLoading(true)
                .addParam(!isEmail ? "mobile" : "email", !isEmail ? baseForgot.phone : baseForgot.email)
                .addParam("sms", baseForgot.sms)
                .addParam("countryCode",!isEmail ? baseForgot.selectRegion.getCountryCode() : null)
                .addParam("passwd", CryptoUtil.encrypt(baseForgot.passwd))
                ;
        getModel().execute(request,resp -> handleResetPasswordResponse(resp));
    }

    /**
     * Success posts 1 to the size channel, the same signal retrievePassword uses.
     */
    private void handleResetPasswordResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()){
            getSizeLiveData().postValue(1);
        }else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
    /**
     * flag is echoed to the size channel only when the server reports the content as acceptable.
     */
    public void filterContent(String content,int flag) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/content/filter")
                .setMethod(2)
                .setShowLoading(true)
                .addParam("words",content)
                ;
        getModel().execute(request, resp -> handleFilterResponse(flag,resp));
    }
    /**
     * Reads data.verify from the raw reply: true means the content was flagged and the server
     * message is shown, false posts flag. If data is missing or malformed the exception is only
     * logged, and nothing but the cleared loading flag is posted.
     */
    private void handleFilterResponse(int flag, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()){
            try {
                JSONObject jsonObject = new JSONObject(resp.getRespResult());
                JSONObject data = jsonObject.optJSONObject("data");
                if (data.getBoolean("verify")){
                    getErrorLiveData().postValue(resp.getMsg());
                }else {
                    getSizeLiveData().postValue(flag);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

}
