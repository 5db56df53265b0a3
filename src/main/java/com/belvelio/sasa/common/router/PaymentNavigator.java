/*
 * Opens payment screens through the shared router from RouteNavigator, one route per method, with
 * the caller's values copied into named extras. Several methods share a route and differ only in
 * which extras they send. Two feed /pay/transfer/transfer and four feed /pay/password/link, so the
 * screen behind each route tells the cases apart by the keys it finds. The last two methods only
 * forward to earlier ones under other names.
 */
package com.belvelio.sasa.common.router;

import android.app.Activity;
import android.content.Context;

import com.belvelio.sasa.common.bean.Friend;

/**
 * 路由导航工具
 */
public class PaymentNavigator {

    /**
     * Transfer by open id sends openId and the amount as text. toTransferFriend opens the same
     * route with a friend object and a status instead.
     */
    public static void toTransferByOpenId(String openId, String money, int type) {
        RouteNavigator.getRouter().build("/pay/transfer/transfer").withString("openId", openId)
                .withString("money", money).withInt("type", type).navigation();
    }

    public static void toTransferFriend(Friend friend, int status, int type) {
        RouteNavigator.getRouter().build("/pay/transfer/transfer").withInt("status", status)
                .withSerializable("friend", friend).withInt("type", type).navigation();
    }

    public static void toBiller(String openID) {
        RouteNavigator.getRouter().build("/pay/biller/biller").withString("openId", openID).navigation();
    }

    /**
     * Started for a result, so the result comes back to mActivity's onActivityResult with
     * requestCode. paySetting travels under the key version, as it does in the password-link
     * methods.
     */
    public static void toPasswordVerify(Activity mActivity, int type, int paySetting, int requestCode) {
        RouteNavigator.getRouter().build("/pay/password/verify").withInt("type", type).withInt("version", paySetting)
                .navigation(mActivity, requestCode);
    }

    public static void toPasswordLink(String orderNumber, String sr, String cardToken, int paySetting) {
        RouteNavigator.getRouter().build("/pay/password/link").withString("orderNumber", orderNumber)
                .withString("sR", sr).withString("cardToken", cardToken).withInt("version", paySetting).navigation();
    }

    public static void toPasswordLinkSecurity(String securityCode, String securityPhone, String securityVerify, int type, int paySetting) {
        RouteNavigator.getRouter().build("/pay/password/link").withString("securityCode", securityCode)
                .withString("securityPhone", securityPhone).withString("securityVerify", securityVerify).withInt("type", type)
                .withInt("version", paySetting).navigation();
    }

    /**
     * type is fixed at 2 here and in toPasswordLinkPhone. toPasswordLink sends no type at all, and
     * toPasswordLinkSecurity takes it from the caller.
     */
    public static void toPasswordLinkPwd(String pwd, int version) {
        RouteNavigator.getRouter().build("/pay/password/link").withString("pwd", pwd).withInt("type", 2).withInt("version", version).navigation();
    }

    /**
     * Parameter names differ from the extra keys: isoCode goes as countryCode, clickPos as
     * bankCardType and sVerifyCode as verify.
     */
    public static void toPasswordLinkPhone(String phone, String isoCode, int clickPos, String sVerifyCode, int paySetting) {
        RouteNavigator.getRouter().build("/pay/password/link").withInt("type", 2).withInt("version", paySetting)
                .withString("phone", phone).withString("countryCode", isoCode).withInt("bankCardType", clickPos).withString("verify", sVerifyCode).navigation();
    }

    public static void toLinkList() {
        RouteNavigator.getRouter().build("/pay/link/list").navigation();
    }

    public static void toLimitDetail() {
        RouteNavigator.getRouter().build("/pay/limit/detail").navigation();
    }

    public static void toPreVerify(Context context, String id) {
        RouteNavigator.getRouter().build("/pay/pre/verify_activity").withString("preId", id).navigation(context);
    }

    /**
     * The account token is sent under the key payWifi, and the given activity is the context that
     * starts the screen.
     */
    public static void toWifiFinder(Activity context, String accountToken) {
        RouteNavigator.getRouter().build("/pay/wififinder/activity").withString("payWifi", accountToken).navigation(context);
    }

    public static void toLinkTermActivity(Context context) {
        RouteNavigator.getRouter().build("/pay/link/term/activity").navigation(context);
    }

    public static void toSelectBankType(Context context) {
        RouteNavigator.getRouter().build("/pay/select/bank/type/activity").navigation(context);
    }

    public static void toBalanceActivity(Context context) {
        RouteNavigator.getRouter().build("/pay/balance/activity").navigation(context);
    }

    /** Same as toTransferByOpenId. */
    public static void navigate(String openId, String money, int type) {
        toTransferByOpenId(openId, money, type);
    }

    /** Same as toPasswordVerify. */
    public static void startPayPasswordForResult(Activity activity, int type, int paySetting, int requestCode) {
        toPasswordVerify(activity, type, paySetting, requestCode);
    }
}
