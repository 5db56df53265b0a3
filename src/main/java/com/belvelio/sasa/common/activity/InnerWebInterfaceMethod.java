/*
 * Exposes native wallet, account, sharing and navigation features to an in-app web page through
 * JavascriptInterface methods, and answers most calls by invoking a named page function through
 * the inherited callJS. Most bridge methods first check a capability flag on the WebParamsBuilder
 * and return without replying when it is off. setWebCookie pushes login data into cookies and
 * stores the server-key-encrypted token in encryptedToken, which checkUser compares against later.
 * getSelectWalletBindCard can therefore only pass after setWebCookie has run while logged in with
 * a token flag set. Payment flows run in order from dialog to network request to callback: a popup
 * or verify dialog collects a fingerprint token or a password, the request is sent, and the result
 * goes back to the page or the dialog is reset.
 */
package com.belvelio.sasa.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.activity.ComponentActivity;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.PayBalanceBean;
import com.belvelio.sasa.common.bean.QueryRateBean;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.game.GameOrderModel;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.dialog.PayDialog;
import com.belvelio.sasa.common.dialog.PayVerifyDialog;
import com.belvelio.sasa.common.dialog.WalletPayConfirmPopup;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.pay.PayHttpClient;
import com.belvelio.sasa.common.http.pay.PayRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.request.RequestManager;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.router.PodcastNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WifiFinderSp;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ShareUtil;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ProgressWebView;
import com.belvelio.sasa.common.wallet.WalletStatus;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部H5界面交互(请求认证)
 */
public class InnerWebInterfaceMethod extends WebInterfaceMethod {
    /**
     * Kept with its ComponentActivity type because it is the owner for the LiveBus observers in
     * registerObserve and is passed to the navigators and finish calls.
     */
    private final ComponentActivity mActivity;
    private final WebParamsBuilder webParamsBuilder;
    /**
     * Verify dialog opened by verifyOrderPassword; the response callback in verifyOrderPay
     * dismisses or resets whatever instance this field holds when the response arrives.
     */
    private PayVerifyDialog dialog;
    /**
     * Assigned only in setWebCookie when the user is logged in and a token cookie flag is on.
     * While it is null, checkUser fails for every token, because String.equals(null) returns
     * false.
     */
    private String encryptedToken;
    /**
     * Root view passed to every payment dialog and popup, and used to post the showing of the
     * verify dialog.
     */
    private final View mLl_root;

    public InnerWebInterfaceMethod(ComponentActivity activity, View root, ProgressWebView webView,
                                   WebParamsBuilder paramsBuilder) {
        super(activity, webView, paramsBuilder);
        this.mActivity = activity;
        this.mLl_root = root;
        this.webParamsBuilder = paramsBuilder;
    }

    @Override
    public void setWebCookie() {
        // The base cookies are written first. The branches below add login cookies when logged in,
        // or call clearCookies when logged out.
        super.setWebCookie();
        //只有登录才需要用cookie, 没登录把登录有关的cookie清空
        if (UserCookies.isLoggedIn()) {
            //公共cookie
            CookieHelper.setCookie(activity, AppConfig.osVersion, "c_ver=" + AppConfig.appVersion);
            final UserInfo userInfo = UserCookies.getUserInfo();
            CookieHelper.setCookie(activity, AppConfig.osVersion, "c_ver=" + AppConfig.appVersion);
            //cookie给其他人登录的方式
            if (webParamsBuilder.isSupportUidAndTokenCookie()) {
                CookieHelper.setCookie(activity, AppConfig.osVersion, "u=" + userInfo.getUserId());
                CookieHelper.setCookie(activity, AppConfig.osVersion, "t=" + userInfo.getToken());

                CookieHelper.setCookie(activity, AppConfig.osVersion, "c_t=" + userInfo.getToken());

                CookieHelper.setCookie(activity, webParamsBuilder.getLoadUrl(), "u=" + userInfo.getUserId());

                CookieHelper.setCookie(activity, webParamsBuilder.getLoadUrl(), "c_u=" + userInfo.getUserId());

                CookieHelper.setCookie(activity, webParamsBuilder.getLoadUrl(), "t=" + userInfo.getToken());

                CookieHelper.setCookie(activity, webParamsBuilder.getLoadUrl(), "c_t=" + userInfo.getToken());

            }
            // Runs for either token flag. encryptedToken is recomputed on each call, so checkUser
            // always compares against the value from the most recent cookie setup.
            if (webParamsBuilder.isSupportUidAndRSATokenCookie() || webParamsBuilder.isSupportUidAndTokenCookie()) {
                CookieHelper.setCookie(activity, AppConfig.osVersion, "c_u=" + UserCookies.getUserInfo().getUserId());
                encryptedToken = SignatureUtils.encryptWithServerKey(UserCookies.getUserInfo().getToken());

                CookieHelper.setCookie(activity, AppConfig.osVersion, "c_tk=" + encryptedToken);

                // Only indexes 1 and 2 of the returned array are used, as c_p and c_s.
                String[] signParams = SignatureUtils.getSignParams();
                CookieHelper.setCookie(activity, AppConfig.osVersion, "c_p=" + signParams[1]);

                CookieHelper.setCookie(activity, AppConfig.osVersion, "c_s=" + signParams[2]);

                CookieHelper.setCookie(activity, AppConfig.osVersion, "avatarUrl=" + ImageUtils.resolveUrl(userInfo.getUserId(), userInfo.getImage()));
            }
            //获取手机号码
            if (webParamsBuilder.isSupportPhoneCookie()) {
                // The phone cookie is the mobile code joined directly to the number, e.g. code 86
                // and number 123 give phoneNumber=86123.
                CookieHelper.setCookie(activity, webParamsBuilder.getLoadUrl(), "phoneNumber=" + UserCookies.getUserInfo().getMobileCode() + UserCookies.getUserInfo().getMobile());
                // The stored distance is multiplied by the float 1000.0F, so a stored 1.5 is
                // written as distance=1500.0.
                CookieHelper.setCookie(activity, webParamsBuilder.getLoadUrl(), "distance=" + WifiFinderSp.getInstance().getDistanceWithPopUpTrigger() * 1000.0F);
                CookieHelper.setCookie(activity, webParamsBuilder.getLoadUrl(), "ActiveStatus=" + WifiFinderSp.getInstance().isAvailablePopUp());
                CookieHelper.setCookie(activity, webParamsBuilder.getLoadUrl(), "ActionStatus=" + WifiFinderSp.getInstance().getNetworkSignalWithPopUpTrigger());
            }
        } else {
            // A logged-out session leaves no user cookies for the page to read.
            CookieHelper.clearCookies(activity);
        }
    }


    //注册需要监听的事件
    @Override
    protected void registerObserve() {
        // Observers are registered only when open-auth is supported. The same flag gates openAuth,
        // openAuthSilent and openPay, whose later results come back through these two keys as
        // returnAuth and returnPayRsp.
        if (webParamsBuilder.isSupportOpenAuthLogin()) {
            //openAuth 回调
            LiveBus.getInstance()
                    .with(LiveBusKey.H5_OAUTH2_RESULT, JSONObject.class)
                    .observe(mActivity, object -> callJS("returnAuth", object.toString()));
            //openPay 回调
            LiveBus.getInstance()
                    .with(LiveBusKey.H5_PAY_RESULT, String.class)
                    .observe(mActivity, object -> callJS("returnPayRsp", object.toString()));
        }
    }

    //HTML交互
    //获取用户Id
    @JavascriptInterface
    public void getAppInfo() {
        // If neither token flag is set, the page gets no setAppInfo call at all, not an empty
        // reply.
        if (!webParamsBuilder.isSupportUidAndRSATokenCookie() && !webParamsBuilder.isSupportUidAndTokenCookie()) return;
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserCookies.getUserInfo().getUserId());
        map.put("country", UserCookies.getUserInfo().getCountryName());
        map.put("areaCode", UserCookies.getUserInfo().getMobileCode());
        map.put("mobilePhone", UserCookies.getUserInfo().getMobile());
        map.put("appType", AppConfig.platformType);
        callJS("setAppInfo", GsonProvider.getGson().toJson(map));
    }

    @JavascriptInterface
    public void getAppPackageList() {
        // The installed package names are serialized to a JSON array and sent as a single string
        // argument.
        String installedPackageNames = new Gson().toJson(DeviceUtils.getInstalledPackages(activity.getApplicationContext()));
        callJS("returnPackageList", installedPackageNames);
    }

    @JavascriptInterface
    public void isInstallApp(String packageName) {
        boolean appInstalled = DeviceUtils.isAppInstalled(activity, packageName);
        // The queried package name is echoed back as the first argument; "1" means installed and
        // "2" means not installed.
        callJS("returnIsInstallApp", packageName, appInstalled ? "1" : "2");
    }

    @JavascriptInterface
    public void toDownloadOrOpen(String packageName, String downloadUrl) {
        // A missing package falls back to an ACTION_VIEW intent for downloadUrl. startActivity
        // throws ActivityNotFoundException when no app can handle that URI.
        boolean appInstalled = DeviceUtils.isAppInstalled(activity, packageName);
        if (appInstalled) {
            DeviceUtils.launchApp(activity, packageName);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void downloadOrOpenApp(String packageName, String downloadUrl) {
        boolean appInstalled = DeviceUtils.isAppInstalled(activity, packageName);
        if (appInstalled) {
            DeviceUtils.launchApp(activity, packageName);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            activity.startActivity(intent);
        }
    }

    //获取卡片信息
    @JavascriptInterface
    public void getCardData() {
        // The card data arrives later and asynchronously, through setCardData.
        getBindCard();
    }

    //请求网络获取用户绑定的银行卡
    private void getBindCard() {
        PayRequest.create("/api-query/api-query/wallet/getWalletInitData");
        // tradeType -1 and accountType 0 are sent as they are, and the raw result string of the
        // response is passed unchanged to setCardData.
        PayRequest request = PayRequest.create("/api-query/api-query/accountCard/getWifiPaymentDefault")
                .put("tradeType", -1)
                .put("accountType", 0);
        PayHttpClient.getInstance().sendRequest(request, resp -> {
            callJS("setCardData", resp.getRespResult());
        });
    }

    //密钥加密接口
    @JavascriptInterface
    public void htmlServiceEncrypt(String data) {
        // Needs a token flag and a non-empty payload. It fills userId, deviceId, timestamp and
        // token with native values only where the page left the field absent or empty, so any
        // non-empty value from the page is kept.
        if (!webParamsBuilder.isSupportUidAndRSATokenCookie() && !webParamsBuilder.isSupportUidAndTokenCookie()) return;
        if (TextUtils.isEmpty(data)) return;
        // Malformed JSON, or a JSON value that is not an object, makes Gson throw here. Nothing in
        // this method catches that exception.
        JsonObject jsonObject = new Gson().fromJson(data, JsonObject.class);
        final String key = "userId";
        if (jsonObject.has(key)) {
            String userId = jsonObject.get(key).getAsString();
            if (TextUtils.isEmpty(userId)) {
                jsonObject.addProperty(key, UserCookies.getUserInfo().getUserId());
            }
        } else {
            jsonObject.addProperty(key, UserCookies.getUserInfo().getUserId());
        }
        if (jsonObject.has("deviceId")) {
            String deviceId = jsonObject.get("deviceId").getAsString();
            if (TextUtils.isEmpty(deviceId)) {
                jsonObject.addProperty("deviceId", DeviceUtils.getDeviceId());
            }
        } else {
            jsonObject.addProperty("deviceId", DeviceUtils.getDeviceId());
        }
        if (jsonObject.has("timestamp")) {
            String timeStamp = jsonObject.get("timestamp").getAsString();
            if (TextUtils.isEmpty(timeStamp)) {
                // The replacement timestamp is epoch milliseconds stored as a JSON number. For
                // example, {"timestamp":""} becomes {"timestamp":<current millis>}.
                jsonObject.addProperty("timestamp", Calendar.getInstance().getTimeInMillis());
            }
        } else {
            jsonObject.addProperty("timestamp", Calendar.getInstance().getTimeInMillis());
        }
        if (jsonObject.has("token")) {
            String token = jsonObject.get("token").getAsString();
            if (TextUtils.isEmpty(token)) {
                jsonObject.addProperty("token", UserCookies.getUserInfo().getToken());
            }
        } else {
            jsonObject.addProperty("token", UserCookies.getUserInfo().getToken());
        }
        // activity is removed before serialization, so it is neither encrypted nor signed but is
        // copied into the reply as a plain field. For example, {"activity":3,"a":1} encrypts the
        // JSON without activity and replies with activity 3. getAsInt throws if the value is not
        // numeric.
        Integer activity = null;
        if (jsonObject.has("activity")) {
            activity = jsonObject.get("activity").getAsInt();
            //activity 不参与加密, 单独返回
            jsonObject.remove("activity");
        }

        // param and sign are both derived from this same string: param encrypts it with the user's
        // token as key, and sign signs it.
        String plain = jsonObject.toString();
        String urlEncryptPrivate = SignatureUtils.encryptWithKey(plain, UserCookies.getUserInfo().getToken());
        String signService = SignatureUtils.signContent(plain);
        Map<String, Object> map = new HashMap<>();
        map.put("param", urlEncryptPrivate);
        map.put("sign", signService);
        map.put("userId", UserCookies.getUserInfo().getUserId());
        map.put("appVersion", AppConfig.appVersion);
        map.put("appPlatform", "Android");
        if (activity != null) {
            map.put("activity", activity);
        }
        callJS("returnHtmlServiceEncrypt", GsonProvider.getGson().toJson(map));
    }

    //H5调用原生分享
    @JavascriptInterface
    public void nativeSharing(String data) {
        // An empty payload shows a toast and does not share.
        if (TextUtils.isEmpty(data)) {
            ToastUtil.showCustomToastText("share url is null");
            return;
        }
        ShareH5RespBean shareParamsBean = GsonProvider.getGson().fromJson(data, ShareH5RespBean.class);
        // Only the url field of the parsed bean is used, passed with an empty second argument.
        ShareUtil.shareUrl(mActivity, "", shareParamsBean.getUrl());

    }

    //激活钱包
    @JavascriptInterface
    public void goActivateWallet() {
        // Reads walletStatus from the config package's AppConfig, not from the imported one.
        // Status 1 opens bank type selection, and any other value calls toMainWalletActivated. The
        // web activity finishes in both cases.
        if (com.belvelio.sasa.common.config.AppConfig.walletStatus != 1) {
            RouteNavigator.toMainWalletActivated();
        } else {
            RouteNavigator.getRouter().build("/pay/select/bank/type/activity").navigation(mActivity);
        }
        activity.finish();
    }

    //获得游戏或其他第三方网站用户信息
    @JavascriptInterface
    public void getUserInfo(String appId) {

        // getUserInfo, openSubscription and getSubscriptionInfo all do nothing unless subscription
        // support is on.
        if (webParamsBuilder.isSupportSubscription()) {
            getWebUserInfo(appId);
        }
    }

    //第三方网站调用 发起套餐的开通
    @JavascriptInterface
    public void openSubscription(String appId, String goodsId, String openId, String accessToken, String time) {
        if (webParamsBuilder.isSupportSubscription()) {
            // type 1 selects the branch of getOrderList that opens the subscription editor.
            getOrderList(1, appId, goodsId);
        }

    }

    //第三方网站游戏信息
    @JavascriptInterface
    public void getSubscriptionInfo(String appId) {
        if (webParamsBuilder.isSupportSubscription()) {
            // type 0 makes getOrderList report the first order to the page. goodsId is empty
            // because that branch does not read it.
            getOrderList(0, appId, "");
        }

    }


    //绑卡后显示该服务商 的提示
    @JavascriptInterface
    public void walletLinkCardTip(String data) {
        // Malformed JSON is only logged. An absent or empty openPaymentId results in no
        // navigation.
        if (!webParamsBuilder.isSupportUidAndTokenCookie()) return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String openPaymentId = jsonObject.optString("openPaymentId");
            if (!TextUtils.isEmpty(openPaymentId))
                RouteNavigator.toInviteLink(openPaymentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //校验用户身份后返回默认绑定的银行卡
    @JavascriptInterface
    public void getSelectWalletBindCard(String data) {
        // Replies with code 200 and the primary card's bindId and openPaymentId, -2 when no
        // primary card is stored, or -1 when checkUser fails. A JSON error also produces the -1
        // reply, so the page gets an answer in every case that passes the flag check.
        if (!webParamsBuilder.isSupportUidAndTokenCookie()) return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean checkUser = checkUser(jsonObject);
            JSONObject codeMessage = new JSONObject();
            if (checkUser) {
                // The card is read from the local DAO, with no network call.
                WalletBindCard bindCard = WalletBindCardDao.getInstance().getPrimaryCard();
                if (bindCard != null) {
                    JSONObject cardJSON = new JSONObject();
                    cardJSON.put("bindId", bindCard.getBingId())
                            .put("openPaymentId", bindCard.getOpenPaymentId());
                    codeMessage.put("code", 200)
                            .put("data", cardJSON);
                    callJS("returnSelectBindCard", codeMessage.toString());
                } else {
                    codeMessage.put("code", -2)
                            .put("codeMsg", "User is not link card");
                    callJS("returnSelectBindCard", codeMessage.toString());
                }
            } else {
                codeMessage.put("code", -1)
                        .put("codeMsg", "User identity verification failed");
                callJS("returnSelectBindCard", codeMessage.toString());
            }
        } catch (Exception e) {
            callJS("returnSelectBindCard", "{\"code\":-1,\"codeMsg\":\"User identity verification failed\"}");
        }
    }


    //打开客服跳转
    @JavascriptInterface
    public void launchChat(String data) {
        RouteNavigator.toCustomerService(data);
    }


    //服务商支付提示框弹出
    @JavascriptInterface
    public void walletServicePay(String data) {
        if (!webParamsBuilder.isSupportUidAndTokenCookie()) return;
        verifyOrderPassword(data);
    }

    //服务商加密接口
    @JavascriptInterface
    public void walletServiceEncrypt(String data) {
        if (!webParamsBuilder.isSupportUidAndTokenCookie()) return;
        walletEncrypt(data);
    }

    //第三方登录通知
    @JavascriptInterface
    public void openAuth(String data) {
        // Without open-auth support the call is ignored, and no returnAuth reply is sent.
        if (!webParamsBuilder.isSupportOpenAuthLogin()) return;
        RouteNavigator.toDiscoveryOauthLogin(data);
    }

    //第三方登录通知 静默
    @JavascriptInterface
    public void openAuthSilent(String data) {
        // An empty appId or scope answers at once with ret 1 and makes no request; otherwise
        // openAuth2Net replies later. A JSON parse error is caught with no reply to the page.
        if (!webParamsBuilder.isSupportOpenAuthLogin()) return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String appId = jsonObject.optString("appId");
            String scope = jsonObject.optString("scope");
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
                JSONObject errObj = new JSONObject();
                errObj.put("ret", 1).put("codeMsg", "appId or scope is empty");
                callJS("returnAuth", errObj.toString());
            } else {
                openAuth2Net(appId, scope);
            }
        } catch (Exception e) {
        }
    }

    //H5 主扫支付通知
    @JavascriptInterface
    public void openPay(String data) {
        if (!webParamsBuilder.isSupportOpenAuthLogin()) return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String openPaymentId = jsonObject.optString("openPaymentId");
            // An openPaymentId that is neither empty nor "1" opens the in-app card payment popup.
            // "1" or empty passes the raw payload to the transfer screen instead.
            if (!TextUtils.isEmpty(openPaymentId) && !"1".equals(openPaymentId)) {
                showH5MasterCardPayDialog(jsonObject);
            } else {
                RouteNavigator.toTransferFragmentByData(data);
            }
        } catch (Exception e) {

        }
    }


    //页面链接跳转
    @JavascriptInterface
    public void goPageURL(String data) {
        // Values other than "1", "2" and "3" navigate nowhere but still finish the activity. A
        // null value throws NullPointerException in the string switch.
        switch (data) {
            case "1":
                PaymentNavigator.toLinkTermActivity(mActivity);
                break;
            case "2":
                PaymentNavigator.toBalanceActivity(mActivity);
                break;
            case "3":
                PaymentNavigator.toSelectBankType(mActivity);
                break;
        }
        mActivity.finish();
    }

    //获取资产H5交互余额数据
    @JavascriptInterface
    public void h5GetWalletBalanceData() {
        getAccountBalance();
    }

    //获取货币兑换WebS交互数据
    @JavascriptInterface
    public void h5GetWalletQueryRateData(String data) {
        // Missing currency keys become empty strings and are still sent in the rate query.
        JsonObject jsonObject = GsonProvider.getGson().fromJson(data, JsonObject.class);
        String sourceCurrency = jsonObject.has("sourceCurrency") ? jsonObject.get("sourceCurrency").getAsString() : "";
        String targetCurrency = jsonObject.has("targetCurrency") ? jsonObject.get("targetCurrency").getAsString() : "";
        getQueryRate(sourceCurrency, targetCurrency);
    }

    //添加邮箱验证
    @JavascriptInterface
    public void addMailboxVerification(String data) {
        // Missing name or email keys are sent as empty strings rather than rejected.
        JsonObject jsonObject = GsonProvider.getGson().fromJson(data, JsonObject.class);
        String firstName = jsonObject.has("firstName") ? jsonObject.get("firstName").getAsString() : "";
        String lastName = jsonObject.has("lastName") ? jsonObject.get("lastName").getAsString() : "";
        String email = jsonObject.has("email") ? jsonObject.get("email").getAsString() : "";
        addEmailVerifying(firstName, lastName, email);
    }

    //关闭Web界面
    @JavascriptInterface
    public void getCloseEvent() {
        activity.finish();
    }

    //    结果页跳转处理  	JS入参：
//    {"audioId":"xxx","AlbumId":"xxx","creatorId":"xxx","targetUserId":"xxx","tag":"xx"}
//              1 作者详情页
//              2 专辑详情页
//              3 播放页
    @JavascriptInterface
    public void getSearchResultsJump(String data) {

        // tag 1 uses targetUserId, tag 2 reads the key "AlbumId" with a capital A, and tag 3 also
        // passes audioId and creatorId. optString gives "" for missing keys, and any other tag
        // does nothing.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String audioId = jsonObject.optString("audioId");
            String albumId = jsonObject.optString("AlbumId");
            String creatorId = jsonObject.optString("creatorId");
            String targetUserId = jsonObject.optString("targetUserId");
            String tag = jsonObject.optString("tag");
            switch (tag) {
                case "1":
                    PodcastNavigator.toAuthorDetails(targetUserId);
                    break;
                case "2":
                    PodcastNavigator.toAlbumDescription(albumId);
                    break;
                case "3":
                    PodcastNavigator.toPlayerDetails(albumId, audioId, creatorId);
                    break;
                default:
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //通过系统分享发送链接
    @JavascriptInterface
    public void getDynamicLinks(String link) {
        // The link is sent as plain text through a chooser with an empty title, so the user picks
        // the target app.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, ""));
    }


    //检测是登录Id,Token 否正确
    public boolean checkUser(JSONObject json) {
        // The token must equal the server-key-encrypted value from setWebCookie, not the raw
        // token. Missing keys give "", which only matches an empty stored value.
        String userId = json.optString("userId");
        String token = json.optString("token");
        return userId.equals(UserCookies.getUserInfo().getUserId()) && token.equals(encryptedToken);
    }

    //获得第三方用户信息
    @Deprecated
    private void getWebUserInfo(String appId) {
        // The request needs authentication, and appId is the only parameter.
        HttpRequest request = HttpRequest.get("/oauth/getUserInfo")
                .setAuthRequired(true)
                .addParam("appId", appId);
        RequestManager.getInstance().send(request, resp -> {
            if (resp.isOk()) {
                com.belvelio.sasa.common.bean.game.UserInfo userInfo = resp.getData(com.belvelio.sasa.common.bean.game.UserInfo.class);

                // Sends four separate arguments: the native userId, then the third party's openid,
                // access token and expiry.
                callJS("returnUserInfo", UserCookies.getUserInfo().getUserId(),
                        userInfo.getOpenid(), userInfo.getAccess_token(), userInfo.getExpireIn());
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        });
    }


    //获取第三方的订单信息
    @Deprecated
    private void getOrderList(int type, String appid, String goodsId) {
        // The loading dialog is shown before the request, and the callback hides it first whether
        // the request succeeded or failed.
        DialogHelper.showLoading(activity, StringUtils2.getString(R.string.common_tip_on_request));
        HttpRequest request = HttpRequest.get("/goodsorder/getOrderList")
                .setAuthRequired(true)
                .addParam("appid", appid);

        RequestManager.getInstance().send(request, resp -> {
            Log.e("", resp.getMsg());
            DialogHelper.hideLoading();
            if (resp.isOk()) {
                List<GameOrderModel> list = resp.getList(new TypeToken<List<GameOrderModel>>() {
                }.getType());
                // type 0 reports seven fields of the first order, or seven empty strings when the
                // list is null or empty.
                if (type == 0) {
                    if (list != null && list.size() > 0) {
                        GameOrderModel model = list.get(0);
                        callJS("returnSubscriptionInfo",
                                model.getGoodsPriceId(),
                                model.getGoodsId(), model.getGoodsName(),
                                model.getFeeType(), model.getTotalFee(),
                                model.getStartTime(),
                                model.getExpireTime());
                    } else {
                        callJS("returnSubscriptionInfo",
                                "",
                                "", "",
                                "", "",
                                "",
                                "");
                    }

                } else {
                    // An existing order opens the editor with its goodsId and id and the flag
                    // true. With no order, it opens with the requested goodsId, an empty id and
                    // false.
                    if (list != null && list.size() > 0) {
                        GameOrderModel model = list.get(0);
                        RouteNavigator.toSubscriptionEdit(appid, model.getGoodsId(), model.getId(), true);
                    } else {
                        RouteNavigator.toSubscriptionEdit(appid, goodsId, "", false);
                    }
                }
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        });
    }


    //    提示去绑卡
    private void showLinkCardDialog(String data) {
        // If parsing fails, both values stay empty. The dialog then shows the generic text, and Ok
        // navigates with an empty payment id.
        String serviceName = "";
        String openPaymentId = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            serviceName = jsonObject.optString("cardName");
            openPaymentId = jsonObject.optString("openPaymentId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title));
        confirmDialog.setContent(TextUtils.isEmpty(serviceName) ?
                StringUtils2.getString(R.string.wallet_tip_please_link_first) :
                StringUtils2.getString(R.string.wallet_tip_please_link_first_service, serviceName));
        confirmDialog.setOkText(StringUtils2.getString(R.string.wallet_link_now));
        confirmDialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        // Copied into a final local because the anonymous listener can only capture effectively
        // final variables.
        final String paymentId = openPaymentId;
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog1) {
                dialog1.dismiss();
                RouteNavigator.toInviteLink(paymentId);
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog1) {
                dialog1.dismiss();
            }
        }).buildDialog().show();
    }

    /**
     * 第三方网站显示支付密码对话框
     */
    private void verifyOrderPassword(String data) {
        try {
            // dataObject is captured by both listener callbacks and supplies orderId, mobile and
            // money to verifyOrderPay.
            JSONObject dataObject = new JSONObject(data);
            // Assigned to the field before showing, because the response callback reaches the
            // dialog only through that field.
            dialog = new PayVerifyDialog(activity, this.mLl_root, new PayVerifyDialog.PayVerifyListener() {
                @Override
                public void onConfirm(PayVerifyDialog dialog) {
                    //指纹验证处理
                    verifyOrderPay(1, WalletSp.getInstance().getFingerToken(), dataObject);
                }

                @Override
                public void onPasswordEntered(PayVerifyDialog dialog, String password) {
                    //验证支付密码（正确/错误）
                    verifyOrderPay(2, password, dataObject);
                }
            });
            // JavascriptInterface methods run on a WebView background thread, so showing the
            // dialog is posted to the root view to run on the main thread.
            mLl_root.post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        } catch (Exception e) {
        }
    }


    //第三方网站显示支付 请求
    private void verifyOrderPay(int type, String pass, JSONObject dataObject) {
        // type 1 sends the stored fingerprint token unchanged; type 2 sends the entered password
        // encrypted by CryptoUtil.
        HttpRequest request = HttpRequest.post("/v2/wallet/verifyOrderPassword")
                .setAuthRequired(true)
                .addParam("orderId", dataObject.optString("orderId"))
                .addParam("type", String.valueOf(type))
                .addParam("passwd", type != 1 ? CryptoUtil.encryptPassword(pass) : pass);

        HttpClient.getInstance().send(request, resp -> {
            //使该对话框直接消失,关闭指纹验证
            if (dialog != null) {
                // Success dismisses the dialog and code 22001 resets it; any other failure leaves
                // it open as it is.
                if (resp.isOk()) {
                    dialog.dismiss();
                } else if (resp.getCode() == 22001) {
                    dialog.reset();
                }
            }
            try {
                // code and codeMsg are sent on every result. data with param and sign is added
                // only on success, built like walletEncrypt but from orderId, certification,
                // mobile, money, userId and token.
                JSONObject resultJson = new JSONObject();
                resultJson.put("code", resp.getCode());
                resultJson.put("codeMsg", resp.getMsg());
                if (resp.isOk()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("orderId", dataObject.optString("orderId"));
                    jsonObject.put("certification", resp.getDataBasicValue("certification"));
                    jsonObject.put("mobile", dataObject.optString("mobile"));
                    jsonObject.put("money", dataObject.optString("money"));
                    jsonObject.put("userId", UserCookies.getUserInfo().getUserId());
                    jsonObject.put("token", UserCookies.getUserInfo().getToken());
                    String plain = jsonObject.toString();
                    String urlEncryptPrivate = SignatureUtils.encryptWithKey(plain, UserCookies.getUserInfo().getToken());
                    String signService = SignatureUtils.signContent(plain);

                    JSONObject dataJson = new JSONObject();
                    dataJson.put("param", urlEncryptPrivate);
                    dataJson.put("sign", signService);

                    resultJson.put("data", dataJson);
                }
                callJS("returnWalletServicePay", resultJson.toString());
            } catch (Exception ignored) {
            }
        });
    }

    //按 keys 批量获取翻译文本
    @JavascriptInterface
    public void translate(String data) {
        // Each key maps to its localized text, or "" when the lookup returns null. Duplicate keys
        // collapse to one entry, and a payload with no keys field replies with {}.
        if (TextUtils.isEmpty(data)) return;
        JsonObject jsonObject = GsonProvider.getGson().fromJson(data, JsonObject.class);
        Map<String, String> map = new HashMap<>();
        if (jsonObject.has("keys")) {
            // getAsJsonArray and getAsString throw if keys is not an array of strings.
            JsonArray array = jsonObject.get("keys").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                String key = array.get(i).getAsString();
                String value = solid.ren.skinlibrary.util.LanguageStrings.getString(key);
                if (value == null) value = "";
                map.put(key, value);
            }
        }
        callJS("returnTranslate", GsonProvider.getGson().toJson(map));
    }


    private void walletEncrypt(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // userId and token always overwrite any values the page sent, unlike
            // htmlServiceEncrypt, which keeps non-empty ones.
            jsonObject.put("userId", UserCookies.getUserInfo().getUserId());
            jsonObject.put("token", UserCookies.getUserInfo().getToken());
            String plain = jsonObject.toString();
            String urlEncryptPrivate = SignatureUtils.encryptWithKey(plain, UserCookies.getUserInfo().getToken());
            String signService = SignatureUtils.signContent(plain);

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("param", urlEncryptPrivate);
            jsonObject1.put("sign", signService);

            JSONObject resultJson = new JSONObject();
            resultJson.put("data", jsonObject1);
            // A successful reply always has code 200. Any exception is swallowed, so the page then
            // gets no returnWalletEncrypt call.
            resultJson.put("code", 200);
            callJS("returnWalletEncrypt", resultJson.toString());
        } catch (Exception ignored) {
        }
    }


    //网页第三方授权
    public void openAuth2Net(String appId, String scope) {
        // A success that carries a code replies with ret 0, the code and the requested scope. A
        // success without a code sends nothing, and a failure replies with ret 1 and the server
        // message.
        HttpClient.getInstance().send(HttpRequest.query("/authorize/oauth2/authorize")
                .setAuthRequired(true)
                .addParam("appId", appId)
                .addParam("response_type", "code")
                .addParam("scope", scope), resp -> {
            if (resp.isOk()) {
                String code = resp.getDataBasicValue("code");
                if (code != null) {
                    try {
                        JSONObject errObj = new JSONObject();
                        errObj.put("ret", 0).put("code", code).put("scope", scope);
                        callJS("returnAuth", errObj.toString());
                    } catch (Exception ignored) {
                    }
                }
            } else {
                try {
                    JSONObject errObj = new JSONObject();
                    errObj.put("ret", 1).put("codeMsg", resp.getMsg());
                    callJS("returnAuth", errObj.toString());
                } catch (Exception ignored) {
                }
            }
        });

    }

    private void showH5MasterCardPayDialog(JSONObject jsonObject) {
        WalletPayConfirmPopup.WalletPayInfo walletPayInfo = new WalletPayConfirmPopup.WalletPayInfo();
        // Amount, currency and payee come from the totalFee, feeType and merchName keys of the
        // page payload.
        walletPayInfo.setPrice(jsonObject.optString("totalFee"));
        walletPayInfo.setCurrency(jsonObject.optString("feeType"));
        walletPayInfo.setToName(jsonObject.optString("merchName"));
        WalletPayConfirmPopup walletPayConfirmPopup = new WalletPayConfirmPopup(activity, mLl_root, walletPayInfo, new WalletPayConfirmPopup.WalletServiceDialogListener() {
            @Override
            public void onServiceDialogConfirm(WalletBindCard walletBindCard) {
                try {
                    // The selected card's mobile and bingId are written into the page JSON itself,
                    // and that object later becomes the payment request body.
                    jsonObject.put("cardNumber", walletBindCard.getMobile());
                    jsonObject.put("bingId", walletBindCard.getBingId());
                    h5PayMasterCardDialog(jsonObject);
                } catch (Exception e) {
                }
            }

        });
        walletPayConfirmPopup.show();
    }

    //H5主扫支付 弹出转账对话框
    private void h5PayMasterCardDialog(JSONObject json) {
        PayDialog.PayDialogInfo payDialogInfo = new PayDialog.PayDialogInfo();
        payDialogInfo.setPrice(json.optString("totalFee"));
        payDialogInfo.setPayee(json.optString("merchName"));
        // Balance display is turned off for this payment dialog.
        payDialogInfo.setShowBalance(false);
        PayDialog payDialog = new PayDialog(activity, this.mLl_root, payDialogInfo, new PayDialog.PayDialogListener() {
            @Override
            public void onConfirm(PayDialog dialog) {
                //指纹转账处理
                h5PayMasterCard(dialog, json, 1, WalletSp.getInstance().getFingerToken());
            }

            @Override
            public void onPasswordEntered(PayDialog dialog, String password) {
                //验证支付密码（正确/错误）
                h5PayMasterCard(dialog, json, 2, password);
            }
        });
        payDialog.show();
    }

    //H5 主扫支付请求
    private void h5PayMasterCard(PayDialog dialog, JSONObject json, int type, String password) {
        // The page JSON, with the card fields added, goes as the JSON body; type and passwd are
        // added as separate parameters. Type 1 sends the fingerprint token as is, and type 2 sends
        // the encrypted password.
        HttpClient.getInstance().send(HttpRequest.post("/wallet/mastercardPayment")
                        .setJsonBody()
                        .setBody(json)
                        .addParam("type", String.valueOf(type))
                        .addParam("passwd", type != 1 ? CryptoUtil.encryptPassword(password) : password)
                , resp -> {
                    // Success dismisses the dialog and returns only the orderId to returnPayRsp.
                    // Code 22001 resets the dialog, and other errors show the server message as a
                    // toast.
                    if (resp.isOk()) {
                        dialog.dismiss();
                        callJS("returnPayRsp", json.optString("orderId"));
                    } else if (resp.getCode() == 22001) {
                        dialog.reset();
                    } else {
                        ToastUtil.showCustomToastText(resp.getMsg());
                    }
                });
    }

    //获得分享的Url
    @Deprecated
    private void getShareUrl(ShareParamsBean shareParamsBean, ShareH5RespBean shareH5RespBean) {
        // With no share parameters, the URL supplied by the page is shared directly. Type 0 and
        // type 1 call different hosts and endpoints, and any other type returns without sharing.
        if (shareParamsBean == null) {
            ((WebViewActivity) mActivity).share(shareH5RespBean.getUrl(), shareH5RespBean);
            return;
        }
        HttpRequest request = null;
        if (shareParamsBean.getType() == 0) {
            request = new HttpRequest(AppConfig.buildFlavor, "/watch/v1.0/video/shareVideo");
            request.addParam("videoId", shareParamsBean.getVideoId());
        } else if (shareParamsBean.getType() == 1) {
            request = new HttpRequest(AppConfig.ipAddress, "/podcast/app/audio/insertAudioShareByApp");
            request.addParam("audioId", shareParamsBean.getAudioId());
            // Only the audio share request is retried, up to the count of 5 set here.
            request.setRetryCount(5);
        }
        if (request == null) return;
        HttpClient.getInstance().send(request, resp -> {
            if (resp.isOk()) {
                String url = (String) resp.getBasicValue("data");
                if (StringUtils2.isNotEmpty(url)) {
                    // Shares only when the activity is a WebViewActivity. An empty returned URL
                    // shows a toast instead.
                    if (mActivity instanceof WebViewActivity)
                        ((WebViewActivity) mActivity).share(url, shareH5RespBean);
                } else {
                    ToastUtil.showCustomToastText("share url is null");
                }
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        });
    }

    //添加邮箱验证
    private void addEmailVerifying(String firstName, String lastName, String email) {
        PayRequest request = PayRequest.create("/api-trade/api-trade/buyBundle/addBundleInfo")
                .put("firstName", firstName)
                .put("lastName", lastName)
                .put("email", email);
        PayHttpClient.getInstance().sendRequest(request, resp -> {
            // The raw response result goes to refCardList with no success check.
            callJS("refCardList", resp.getRespResult());
        });
    }

    //获取汇率
    private void getQueryRate(String sourceCurrency, String targetCurrency) {
        PayRequest request = PayRequest.create("/api-trade/api-trade/exchangeRate/queryRate")
                .put("sourceCurrency", sourceCurrency)
                .put("targetCurrency", targetCurrency);
        PayHttpClient.getInstance().sendRequest(request, resp -> {
            if (resp.isOk()) {
                // Success sends the rate bean as JSON; failure sends an empty string, which the
                // page must treat as no data.
                QueryRateBean payBalance = resp.getData(QueryRateBean.class);
                callJS("h5SetWalletQueryRateData", GsonProvider.getGson().toJson(payBalance));
            } else {
                callJS("h5SetWalletQueryRateData", "");
            }
        });
    }


    //获取账户余额
    private void getAccountBalance() {
        PayRequest request = PayRequest.create("/api-query/api-query/balance/queryAccountBalance")
                .put("accountId", UserCookies.getUserInfo().getUserId());
        PayHttpClient.getInstance().sendRequest(request, resp -> {
            if (resp.isOk()) {
                PayBalanceBean payBalance = resp.getData(PayBalanceBean.class);
                // The balances list is replaced with an empty one before serializing, so the page
                // always receives balances as [].
                payBalance.setBalances(new ArrayList<>());
                callJS("h5SetWalletBalanceData", GsonProvider.getGson().toJson(payBalance));
            } else {
                // Failure sends an empty string rather than an error object.
                callJS("h5SetWalletBalanceData", "");
            }
        });
    }
}
