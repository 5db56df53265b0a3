/*
 * Bridges a WebView page to native features. Page script calls the @JavascriptInterface methods,
 * which check the feature flags on webParamsBuilder. They then read user data from UserCookies,
 * call the server, or open native screens and dialogs, and answer through named JS callbacks via
 * callJS. setWebCookie writes the login cookies and stores encryptedToken, which checkUser later
 * compares against, so card selection can only pass after a cookie pass made while logged in with
 * a token flag on. Payment flows chain a popup, a password or fingerprint dialog and a server
 * request, and some keep the dialog so the response handler can dismiss or reset it.
 */
package com.belvelio.sasa.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.game.GameOrderModel;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.dialog.PayDialog;
import com.belvelio.sasa.common.dialog.PayVerifyDialog;
import com.belvelio.sasa.common.dialog.WalletPayConfirmPopup;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.pay.PayHttpClient;
import com.belvelio.sasa.common.http.pay.PayRequest;
import com.belvelio.sasa.common.http.pay.PayResp;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.request.RequestManager;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.view.ProgressWebView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import solid.ren.skinlibrary.util.LanguageStrings;

public class InnerWebInterfaceWatchMethod extends WebInterfaceMethod {

    private final ComponentActivity mActivity;
    /**
     * Root view that anchors the payment popups and dialogs; its post() also moves the verify
     * dialog's show call onto the UI thread.
     */
    private final View mLl_root;
    /**
     * Host under which every cookie except phoneNumber is set; the constructor fills it from
     * AppConfig.imei.
     */
    private String httpHost;

    public InnerWebInterfaceWatchMethod(ComponentActivity activity, View ll_root, ProgressWebView webView, WebParamsBuilder webParamsBuilder) {
        super(activity, webView, webParamsBuilder);
        this.mActivity = activity;
        this.mLl_root = ll_root;
        httpHost = AppConfig.imei;
    }

    /**
     * 设置web cookie
     */
    @Override
    public void setWebCookie() {
        // Runs the base cookie setup first, then adds login cookies; when logged out, the else
        // branch calls CookieUtils.clear instead.
        super.setWebCookie();
        if (UserCookies.isLoggedIn()) {
            CookieUtils.set(activity, httpHost, "c_ver=" + AppConfig.appVersion);
            UserInfo userInfo = UserCookies.getUserInfo();
            CookieUtils.set(activity, httpHost, "c_ver=" + AppConfig.appVersion);
            // Plain uid and token cookies are written only for pages flagged for uid-token
            // support.
            if (webParamsBuilder.isSupportUidAndTokenCookie()) {
                CookieUtils.set(activity, httpHost, "u=" + userInfo.getUserId());
                CookieUtils.set(activity, httpHost, "t=" + userInfo.getToken());
                CookieUtils.set(activity, httpHost, "c_t=" + userInfo.getToken());
            }

            // Either token flag enables this block. The encryptedToken stored here is what
            // checkUser compares the page's token with. getSignParams is read at indices 1 and 2,
            // so it must return at least three entries.
            if (webParamsBuilder.isSupportUidAndRSATokenCookie() || webParamsBuilder.isSupportUidAndTokenCookie()) {
                CookieUtils.set(activity, httpHost, "c_u=" + UserCookies.getUserInfo().getUserId());
                encryptedToken = SignatureUtils.encryptWithServerKey(UserCookies.getUserInfo().getToken());
                CookieUtils.set(activity, httpHost, "c_tk=" + encryptedToken);
                String[] arr = SignatureUtils.getSignParams();
                CookieUtils.set(activity, httpHost, "c_p=" + arr[1]);
                CookieUtils.set(activity, httpHost, "c_s=" + arr[2]);
                CookieUtils.set(activity, httpHost, "avatarUrl=" + ImageUtils.resolveUrl(userInfo.getUserId(), userInfo.getImage()));
            }

            if (webParamsBuilder.isSupportPhoneCookie()) {
                // Set against the page's load URL rather than httpHost. Mobile code and number are
                // joined with no separator, e.g. code 44 and number 7700900000 give 447700900000.
                CookieUtils.set(activity, webParamsBuilder.getLoadUrl(), "phoneNumber=" + UserCookies.getUserInfo().getMobileCode() + UserCookies.getUserInfo().getMobile());
            }

        } else {
            CookieUtils.clear(activity);
        }
    }

    @Override
    protected void registerObserve() {
        // Both the OAuth result and the payment result are relayed to the page as returnAuth and
        // returnPayRsp, observed against mActivity, and only when open-auth support is on.
        if (webParamsBuilder.isSupportOpenAuthLogin()) {
            LiveBus.getInstance().subscribe(LiveBusKey.H5_OAUTH2_RESULT, JSONObject.class).observe(mActivity, s -> callJS("returnAuth", s.toString()));
            LiveBus.getInstance().subscribe(LiveBusKey.H5_PAY_RESULT, String.class).observe(mActivity, s -> callJS("returnPayRsp", s.toString()));
        }
    }

    /**
     * 获取app 用户数据
     */
    @JavascriptInterface
    public void getAppInfo() {
        // With neither token flag set this returns silently, so the page never receives
        // setAppInfo.
        if (!webParamsBuilder.isSupportUidAndRSATokenCookie() && !webParamsBuilder.isSupportUidAndTokenCookie()) return;
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserCookies.getUserInfo().getUserId());
        map.put("country", UserCookies.getUserInfo().getCountryName());
        map.put("areaCode", UserCookies.getUserInfo().getMobileCode());
        map.put("mobilePhone", UserCookies.getUserInfo().getMobile());
        map.put("appType", AppConfig.platformType);
        callJS("setAppInfo", GsonProvider.getGson().toJson(map));
    }


    /**
     * 返回手机上安装的全部App列表
     */
    @JavascriptInterface
    public void getAppPackageList() {
        // Serializes whatever DeviceUtils.getPackageList returns, using a fresh Gson instead of
        // GsonProvider.
        callJS("returnPackageList", new Gson().toJson(DeviceUtils.getPackageList(activity.getApplicationContext())));
    }

    /**
     * 判断手机安装指定包名的App
     */
    @JavascriptInterface
    public void isInstallApp(String packageName) {
        boolean flag = DeviceUtils.isAppInstalled(activity, packageName);
        // Install state goes back as a string code: "1" when installed, "2" when not.
        String installCode = flag ? "1" : "2";
        callJS("returnIsInstallApp", packageName, installCode);
    }

    /**
     * 判断是否已经安装app,有则打开，无则下载
     */
    @JavascriptInterface
    public void toDownloadOrOpen(String packageName, String url) {
        // An installed app is opened; otherwise url is handed to whatever activity handles
        // ACTION_VIEW for it.
        boolean flag = DeviceUtils.isAppInstalled(activity, packageName);
        if (flag) {
            DeviceUtils.openApp(activity, packageName);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * 判断是否已经安装app,有则打开，无则下载
     */
    @JavascriptInterface
    public void downloadOrOpenApp(String packageName, String url) {
        boolean flag = DeviceUtils.isAppInstalled(activity, packageName);
        if (flag) {
            DeviceUtils.openApp(activity, packageName);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void getCardData() {
        // No feature flag gates this call, unlike the token-based bridge methods.
        getBindCard();
    }

    /**
     * 查询用户绑定的卡片并回传给h5
     */
    private void getBindCard() {
        // tradeType -1 and accountType 0 are sent as Integers; the raw response result is passed
        // to setCardData unparsed.
        PayRequest request = PayRequest
                .create("/api-query/api-query/accountCard/customerCards")
                .addParam("tradeType", Integer.valueOf(-1))
                .addParam("accountType", Integer.valueOf(0));
        // A raw Observer receives Object, so the callback casts it to PayResp.
        PayHttpClient.getInstance().send(request, new Observer() {
            @Override
            public void onChanged(Object o) {
                PayResp resp = (PayResp) o;
                callJS("setCardData", resp.getRespResult());
            }
        });
    }

    /**
     * 获取h5 加密字符中和签名字符串
     */
    @JavascriptInterface
    public void htmlServiceEncrypt(String json) {
        if (!webParamsBuilder.isSupportUidAndRSATokenCookie() && !webParamsBuilder.isSupportUidAndTokenCookie()) return;
        if (TextUtils.isEmpty(json)) return;
        // Each of userId, deviceId, timestamp and token is filled from the app when missing or
        // empty, and a non-empty page value is kept. E.g. {"userId":""} gets the logged-in user's
        // id, while {"userId":"42"} keeps 42.
        JsonObject obj = new Gson().fromJson(json, JsonObject.class);
        if (obj.has("userId")) {
            if (TextUtils.isEmpty(obj.get("userId").getAsString())) {
                obj.addProperty("userId", UserCookies.getUserInfo().getUserId());
            }
        } else {
            obj.addProperty("userId", UserCookies.getUserInfo().getUserId());
        }

        if (obj.has("deviceId")) {
            if (TextUtils.isEmpty(obj.get("deviceId").getAsString())) {
                obj.addProperty("deviceId", DeviceUtils.getDeviceId());
            }
        } else {
            obj.addProperty("deviceId", DeviceUtils.getDeviceId());
        }

        // timestamp is epoch milliseconds taken from Calendar.
        if (obj.has("timestamp")) {
            long time = Calendar.getInstance().getTimeInMillis();
            if (TextUtils.isEmpty(obj.get("timestamp").getAsString())) {
                obj.addProperty("timestamp", time);
            }
        } else {
            long time = Calendar.getInstance().getTimeInMillis();
            obj.addProperty("timestamp", time);
        }

        if (obj.has("token")) {
            if (TextUtils.isEmpty(obj.get("token").getAsString())) {
                obj.addProperty("token", UserCookies.getUserInfo().getToken());
            }
        } else {
            obj.addProperty("token", UserCookies.getUserInfo().getToken());
        }

        // activity is removed before content is built, so it is neither encrypted nor signed; it
        // comes back beside param and sign as a plain integer.
        Integer active = null;
        if (obj.has("activity")) {
            active = obj.get("activity").getAsInt();
            obj.remove("activity");
        }

        // The same content string feeds both calls, so param and sign cover identical JSON; the
        // user token is the key passed to decryptWithKey.
        String content = obj.toString();
        String param = SignatureUtils.decryptWithKey(content, UserCookies.getUserInfo().getToken());
        String sign = SignatureUtils.signContent(content);
        Map<String, Object> map = new HashMap<>();
        map.put("param", param);
        map.put("sign", sign);
        map.put("userId", UserCookies.getUserInfo().getUserId());
        map.put("appVersion", AppConfig.appVersion);
        map.put("appPlatform", "Android");
        if (active != null) {
            map.put("activity", active);
        }
        callJS("returnHtmlServiceEncrypt", GsonProvider.getGson().toJson(map));
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public void getUserInfo(String appid) {
        // Without subscription support the page gets no reply.
        if (!webParamsBuilder.isSupportSubscription()) return;
        getWebUserInfo(appid);
    }

    /**
     * 点击购买
     */
    @JavascriptInterface
    public void openSubscription(String appid, String price_id, String language, String source, String returnAppType) {
        if (!webParamsBuilder.isSupportSubscription()) return;
        // type 1 means purchase: getOrderList then opens the subscription edit screen instead of
        // calling back.
        getOrderList(1, appid, price_id);
    }

    /**
     * 获取订阅信息
     */
    @JavascriptInterface
    public void getSubscriptionInfo(String appid) {
        if (!webParamsBuilder.isSupportSubscription()) return;
        // type 0 only asks for info, and that branch never reads the empty priceId.
        getOrderList(0, appid, "");
    }

    @JavascriptInterface
    public void walletLinkCardTip(String params) {
        // Malformed JSON is printed and ignored, and an empty openPaymentId opens nothing.
        if (!webParamsBuilder.isSupportUidAndTokenCookie()) return;
        try {
            JSONObject obj = new JSONObject(params);
            String openPaymentId = obj.optString("openPaymentId");
            if (!TextUtils.isEmpty(openPaymentId)) {
                RouteNavigator.toInviteLink(openPaymentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选卡支付
     */
    @JavascriptInterface
    public void getSelectWalletBindCard(String params) {
        if (!webParamsBuilder.isSupportUidAndTokenCookie()) return;
        try {
            // Replies code 200 with the primary card's bindId and openPaymentId, -2 when there is
            // no primary card, or -1 when checkUser fails or anything throws, bad JSON included.
            JSONObject obj = new JSONObject(params);
            boolean flag = checkUser(obj);
            JSONObject response = new JSONObject();
            if (flag) {
                WalletBindCard walletBindCard = WalletBindCardDao.getInstance().getPrimaryCard();
                if (walletBindCard == null) {
                    response.put("code", -2).put("codeMsg", "User is not link card");
                    callJS("returnSelectBindCard", response.toString());
                } else {
                    JSONObject object = new JSONObject();
                    object.put("bindId", walletBindCard.getBingId()).put("openPaymentId", walletBindCard.getOpenPaymentId());
                    response.put("code", 200).put("data", object);
                    callJS("returnSelectBindCard", response.toString());
                }
            } else {
                response.put("code", -1).put("codeMsg", "User identity verification failed");
                callJS("returnSelectBindCard", response.toString());
            }
        } catch (Exception e) {
            callJS("returnSelectBindCard", "{\"code\":-1,\"codeMsg\":\"User identity verification failed\"}");
        }
    }

    /**
     * 调用平台授权支付
     */
    @JavascriptInterface
    public void walletServicePay(String json) {
        if (!webParamsBuilder.isSupportUidAndTokenCookie()) return;
        // Only sets up the verify dialog; the result reaches the page later through
        // returnWalletServicePay.
        verifyOrderPassword(json);
    }


    @JavascriptInterface
    public void walletServiceEncrypt(String params) {
        if (!webParamsBuilder.isSupportUidAndTokenCookie()) return;
        // The reply arrives as returnWalletEncrypt, or not at all if params fail to parse.
        walletEncrypt(params);
    }


    @JavascriptInterface
    public void openAuth(String params) {
        if (!webParamsBuilder.isSupportOpenAuthLogin()) return;
        // params go to the OAuth login screen untouched; its result returns through the
        // H5_OAUTH2_RESULT subscription in registerObserve.
        RouteNavigator.toDiscoveryOauthLogin(params);
    }

    @JavascriptInterface
    public void openAuthSilent(String params) {
        if (!webParamsBuilder.isSupportOpenAuthLogin()) return;
        try {
            JSONObject obj = new JSONObject(params);
            String appId = obj.optString("appId");
            String scope = obj.optString("scope");
            // A missing appId or scope replies ret 1 at once; bad JSON is swallowed with no reply.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
                JSONObject code = new JSONObject();
                code.put("ret", 1).put("codeMsg", "appId or scope is empty");
                callJS("returnAuth", code.toString());
            } else {
                openAuth2Net(appId, scope);
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void openPay(String params) {
        if (!webParamsBuilder.isSupportOpenAuthLogin()) return;
        try {
            JSONObject obj = new JSONObject(params);
            String v = obj.optString("openPaymentId");
            // A non-empty openPaymentId other than "1" goes through the card-pay popup; an empty
            // value or "1" opens the transfer screen with the raw params.
            if (!TextUtils.isEmpty(v) && !"1".equals(v)) {
                showH5MasterCardPayDialog(obj);
            } else {
                RouteNavigator.toTransferFragmentByData(params);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Passes only when userId matches the logged-in user and token equals encryptedToken, not the
     * raw token. optString gives "" for absent keys, and while encryptedToken is null this returns
     * false.
     */
    public boolean checkUser(JSONObject params) {
        String userId = params.optString("userId");
        String token = params.optString("token");
        if (userId.equals(UserCookies.getUserInfo().getUserId()) && token.equals(encryptedToken)) {
            return true;
        }
        return false;
    }

    /**
     * 获取用户信息
     */
    @Deprecated
    private void getWebUserInfo(String appId) {
        // On success, replies with the local user id plus the server's openid, access token and
        // expiry; a failure shows a toast and sends no callback.
        HttpRequest request = HttpRequest
                .get("/oauth/getUserInfo")
                .setAuth(true)
                .addParam("appId", appId);
        RequestManager.getInstance().send(request, resp -> {
            if (resp.isOk()) {
                com.belvelio.sasa.common.bean.game.UserInfo info = resp.getData(com.belvelio.sasa.common.bean.game.UserInfo.class);
                callJS("returnUserInfo", UserCookies.getUserInfo().getUserId(), info.getOpenid(), info.getAccess_token(), info.getExpireIn());
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        });
    }

    /**
     * 获取订单列表
     */
    @Deprecated
    private void getOrderList(int type, String appId, String priceId) {
        // Loading is shown before the request and hidden first in the callback, so it closes on
        // both success and failure.
        DialogHelper.showLoading(activity, StringUtils2.getString(R.string.common_tip_on_request));
        HttpRequest request = HttpRequest
                .get("/goodsorder/getOrderList")
                .setAuth(true)
                .addParam("appid", appId);
        RequestManager.getInstance().send(request, resp -> {
            Log.e("", resp.getMsg());
            DialogHelper.hideLoading();
            if (resp.isOk()) {
                // Only the first order in the list is used.
                List<GameOrderModel> list = resp.getList(new TypeToken<List<GameOrderModel>>() {
                }.getType());
                if (type == 0) {
                    if (list != null && list.size() > 0) {
                        GameOrderModel model = list.get(0);
                        callJS("returnSubscriptionInfo", model.getGoodsPriceId(), model.getGoodsId(), model.getGoodsName(), model.getFeeType(), model.getTotalFee(), model.getStartTime(), model.getExpireTime());
                    } else {
                        // Seven empty strings keep the argument count equal to the found case.
                        callJS("returnSubscriptionInfo", "", "", "", "", "", "", "");
                    }
                } else {
                    if (list != null && list.size() > 0) {
                        GameOrderModel model = list.get(0);
                        // An existing order opens edit with its goods id and order id and flag
                        // true; with none, a new subscription starts from the chosen priceId with
                        // flag false.
                        RouteNavigator.toSubscriptionEdit(appId, model.getGoodsId(), model.getId(), true);
                    } else {
                        RouteNavigator.toSubscriptionEdit(appId, priceId, "", false);
                    }
                }
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        });
    }

    /**
     * Encrypted token last written as the c_tk cookie; null until setWebCookie sets it.
     */
    private String encryptedToken;


    /**
     * 没有关联银行卡确认弹框
     */
    private void showLinkCardDialog(String params) {
        // These defaults survive bad JSON, so the dialog still shows the generic text and
        // navigates with an empty openPaymentId.
        String cardName = "";
        String openPaymentId = "";
        try {
            JSONObject obj = new JSONObject(params);
            cardName = obj.optString("cardName");
            openPaymentId = obj.optString("openPaymentId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title));
        dialog.setContent(TextUtils.isEmpty(cardName) ? StringUtils2.getString(R.string.wallet_tip_please_link_first) : StringUtils2.formatString(R.string.wallet_tip_please_link_first_service, cardName));
        dialog.setOkText(StringUtils2.getString(R.string.wallet_link_now));
        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        // Copied to an effectively final local so the anonymous listener can capture it.
        String finalOpenPaymentId = openPaymentId;
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                RouteNavigator.toInviteLink(finalOpenPaymentId);
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * Holds the last verify dialog created, which verifyOrderPay's callback dismisses or resets; a
     * newer call replaces the dialog it acts on.
     */
    private PayVerifyDialog dialog;

    private void verifyOrderPassword(String json) {
        try {
            JSONObject orderObj = new JSONObject(json);
            dialog = new PayVerifyDialog(activity, mLl_root, new PayVerifyDialog.PayVerifyListener() {
                @Override
                public void onConfirm(PayVerifyDialog dialog) {
                    // type 1 is the fingerprint path and sends the stored finger token; type 2
                    // sends the typed password.
                    verifyOrderPay(1, WalletSp.getInstance().getFingerToken(), orderObj);
                }

                @Override
                public void onPasswordEntered(PayVerifyDialog dialog, String password) {
                    verifyOrderPay(2, password, orderObj);
                }
            });
            // show is posted to mLl_root because bridge methods run off the main thread.
            mLl_root.post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        } catch (Exception e) {
        }
    }

    private void verifyOrderPay(int type, String pwd, JSONObject orderObj) {
        // Only the typed password is encrypted with CryptoUtil; the finger token is sent as is.
        HttpRequest request = HttpRequest
                .post("/v2/wallet/verifyOrderPassword")
                .setAuth(true)
                .addParam("orderId", orderObj.optString("orderId"))
                .addParam("type", String.valueOf(type))
                .addParam("passwd", type == 1 ? pwd : CryptoUtil.encrypt(pwd));
        HttpClient.getInstance().send(request, resp -> {
            if (dialog != null) {
                if (resp.isOk()) {
                    dialog.dismiss();
                } else {
                    // Code 22001 resets the dialog for another try and keeps it open; other
                    // failures leave it as it is.
                    if (resp.getCode() == 22001) {
                        dialog.reset();
                    }
                }
            }
            // Success replies with code, codeMsg and data holding param and sign, built over
            // orderId, certification, mobile, money, userId and token. Failure sends only code and
            // codeMsg.
            try {
                JSONObject response = new JSONObject();
                response.put("code", resp.getCode());
                response.put("codeMsg", resp.getMsg());
                if (resp.isOk()) {
                    JSONObject data = new JSONObject();

                    data.put("orderId", orderObj.optString("orderId"));
                    data.put("certification", resp.getDataBasicValue("certification"));

                    data.put("mobile", orderObj.optString("mobile"));
                    data.put("money", orderObj.optString("money"));

                    data.put("userId", UserCookies.getUserInfo().getUserId());
                    data.put("token", UserCookies.getUserInfo().getToken());
                    String param = SignatureUtils.decryptWithKey(data.toString(), UserCookies.getUserInfo().getToken());
                    String sign = SignatureUtils.signContent(data.toString());
                    JSONObject object = new JSONObject();
                    object.put("param", param);
                    object.put("sign", sign);
                    response.put("data", object);
                    callJS("returnWalletServicePay", response.toString());
                } else {
                    callJS("returnWalletServicePay", response.toString());
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * 给html翻译语言
     */
    @JavascriptInterface
    public void translate(String json) {
        if (TextUtils.isEmpty(json)) return;
        // Every requested key appears in the reply, and unknown keys map to "". Without a keys
        // array the reply is {}. E.g. keys ["a","b"] with only a known gives a's text and b as "".
        JsonObject obj = GsonProvider.getGson().fromJson(json, JsonObject.class);
        Map<String, String> ret = new HashMap<>();
        if (obj.has("keys")) {
            JsonArray keyArr = obj.get("keys").getAsJsonArray();
            for (int i = 0; i < keyArr.size(); i++) {
                String key = keyArr.get(i).getAsString();
                String value = LanguageStrings.getString(key);
                if (value == null) {
                    value = "";
                }
                ret.put(key, value);
            }
        }

        callJS("returnTranslate", GsonProvider.getGson().toJson(ret));
    }

    private void walletEncrypt(String params) {
        try {
            JSONObject obj = new JSONObject(params);
            // userId and token from the app overwrite any the page sent; the whole object is then
            // encrypted and signed as in htmlServiceEncrypt, and any exception sends nothing.
            obj.put("userId", UserCookies.getUserInfo().getUserId());
            obj.put("token", UserCookies.getUserInfo().getToken());
            String param = SignatureUtils.decryptWithKey(obj.toString(), UserCookies.getUserInfo().getToken());
            String sign = SignatureUtils.signContent(obj.toString());
            JSONObject res = new JSONObject();
            res.put("param", param);
            res.put("sign", sign);
            JSONObject ret = new JSONObject();
            ret.put("data", res);
            ret.put("code", 200);
            callJS("returnWalletEncrypt", ret.toString());
        } catch (Exception e) {
        }
    }

    public void openAuth2Net(String appId, String scope) {
        HttpRequest request = HttpRequest
                .getWithSign("/authorize/oauth2/authorize")
                .setAuth(true)
                .addParam("appId", appId)
                .addParam("response_type", "code")
                .addParam("scope", scope);
        // Success with a code replies ret 0 with the code and scope; success without a code sends
        // nothing; failure replies ret 1 with the server message.
        HttpClient.getInstance().send(request, resp -> {
            if (resp.isOk()) {
                String code = resp.getDataBasicValue("code");
                if (code != null) {
                    try {
                        JSONObject response = new JSONObject();
                        response.put("ret", 0).put("code", code).put("scope", scope);
                        callJS("returnAuth", response.toString());
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 1).put("codeMsg", resp.getMsg());
                    callJS("returnAuth", response.toString());
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * First step of card payment: shows amount, currency and merchant, and once the user picks a
     * card, opens the password dialog.
     */
    private void showH5MasterCardPayDialog(JSONObject params) {
        WalletPayConfirmPopup.WalletPayInfo walletPayInfo = new WalletPayConfirmPopup.WalletPayInfo();
        walletPayInfo.setPrice(params.optString("totalFee"));
        walletPayInfo.setCurrency(params.optString("feeType"));
        walletPayInfo.setToName(params.optString("merchName"));
        WalletPayConfirmPopup popup = new WalletPayConfirmPopup(activity, mLl_root, walletPayInfo, new WalletPayConfirmPopup.WalletPayConfirmListener() {
            @Override
            public void onChange(WalletBindCard bindCard) {
                try {
                    // params is changed in place, so the same object, with cardNumber taken from
                    // the card's getMobile() and bingId, later becomes the payment request body.
                    params.put("cardNumber", bindCard.getMobile());
                    params.put("bingId", bindCard.getBingId());
                    h5PayMasterCardDialog(params);
                } catch (Exception e) {
                }

            }
        });
        popup.show();
    }

    private void h5PayMasterCardDialog(JSONObject params) {
        PayDialog.PayDialogInfo dialogInfo = new PayDialog.PayDialogInfo();
        dialogInfo.setPrice(params.optString("totalFee"));
        dialogInfo.setPayee(params.optString("merchName"));
        dialogInfo.setShowBalance(false);
        PayDialog dialog = new PayDialog(activity, mLl_root, dialogInfo, new PayDialog.PayDialogListener() {

            @Override
            public void onConfirm(PayDialog dialog) {
                // As in verifyOrderPassword, type 1 carries the stored finger token and type 2 the
                // typed password.
                h5PayMasterCard(dialog, params, 1, WalletSp.getInstance().getFingerToken());
            }

            @Override
            public void onPasswordEntered(PayDialog dialog, String password) {
                h5PayMasterCard(dialog, params, 2, password);
            }
        });
        dialog.show();
    }

    private void h5PayMasterCard(PayDialog dialog, JSONObject params, int type, String pwd) {
        // The changed params become the signed request body with type and passwd added; only type
        // 2 has its password encrypted.
        HttpRequest request = HttpRequest
                .post("/wallet/mastercardPayment")
                .setSigned()
                .setParams(params)
                .addParam("type", String.valueOf(type))
                .addParam("passwd", type == 1 ? pwd : CryptoUtil.encrypt(pwd));
        HttpClient.getInstance().send(request, resp -> {
            // On success the page gets just the orderId via returnPayRsp; 22001 resets the dialog
            // for re-entry; other errors toast and leave it open.
            if (resp.isOk()) {
                dialog.dismiss();
                callJS("returnPayRsp", params.optString("orderId"));
            } else {
                if (resp.getCode() == 22001) {
                    dialog.reset();
                } else {
                    ToastUtil.showCustomToastText(resp.getMsg());
                }
            }
        });
    }
}
