/*
 * Wraps ARouter behind static methods, so callers open screens by route path without holding a
 * router themselves. A single ARouter instance is created on the first getRouter() call, after
 * initRouter has set up logging, route services and route tables. That instance is then used by
 * every method here and by the other navigators. Each remaining method builds one path, copies its
 * arguments into named extras and starts navigation. A few first record state, such as
 * AppState.setCalling(true) for calls or the customer-service status before opening that chat.
 * Main-screen tabs, contact pickers and call screens are each reached through one shared path,
 * with a mode or boolean extra choosing the variant.
 */
package com.belvelio.sasa.common.router;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.CustomerServiceBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.LaunchContactsData;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.bean.UserContactCardBean;
import com.belvelio.sasa.common.bean.giftcard.redEnvelopeBean;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.chat.CustomerServiceStatusManager;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由导航工具
 */
public class RouteNavigator {
    /**
     * Stays null until the first getRouter() call. It is volatile, so a thread that sees it
     * non-null also sees the initialisation done before it was set.
     */
    private static volatile ARouter routerInstance;

    /**
     * Runs once, from getRouter() under the class lock; calling it again directly would repeat the
     * registration and init steps. Debug logging and debug mode are turned on only when
     * BaseApplication reports a debug build.
     */
    public static void initRouter() {
        if (BaseApplication.isDebug()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        // Route services are registered before ARouter.init, and the route table is loaded only
        // after it. Both steps use the application instance rather than an activity.
        RouteTable.registerRouterServices();
        ARouter.init(BaseApplication.getInstance());
        RouteTable.load(BaseApplication.getInstance());
    }

    /**
     * Double-checked locking. The first check runs without the lock, so later calls stay
     * lock-free. The second check inside the lock stops two threads that both saw null from
     * initialising twice.
     */
    public static ARouter getRouter() {
        if (routerInstance == null) {
            synchronized (RouteNavigator.class) {
                if (routerInstance == null) {
                    initRouter();
                    routerInstance = ARouter.getInstance();
                }
            }
        }
        return routerInstance;
    }

    public static void onNoticeReceived(MyNotice bean) {
    }

    /**
     * Generic entry for any registered path with no extras. Callers that need extras pass a Bundle
     * to navigateWithBundle instead.
     */
    public static void navigate(String path) {
        navigateWithBundle(path, null);
    }

    public static void navigateWithBundle(String path, Bundle bundle) {
        getRouter().build(path).with(bundle).navigation();
    }

    /**
     * Login, register, version, every /main/index route and /main/start pass the same flags value
     * 603979776, so all of these screens open with identical intent flags.
     */
    public static void toLogin(int type) {
        getRouter().build("/user/login")
                .withFlags(603979776)
                .withInt("type", type)
                .navigation();
    }

    public static void toRegister() {
        getRouter().build("/user/register").withFlags(603979776).navigation();
    }

    public static void toVersion() {
        getRouter().build("/user/version").withFlags(603979776).navigation();
    }

    public static void toVirusActivity(MyMessage message) {
        getRouter().build("/chat/virusActivity").withSerializable("myMessage", message).navigation();
    }

    /**
     * A null message is ignored. Only opType 1 is treated as a private chat; every other value,
     * including unknown ones, builds a group.
     */
    public static void toChatDetailByMessage(MyMessage message) {
        if (message == null) {
            return;
        }

        if (message.getOpType() == 1) {
            //私聊
            Friend friend = new Friend();
            friend.setImage(message.getTargetImage());
            friend.setNickname(message.getTargetName());
            friend.setUserId(message.getTargetId());
            // The friend is built from the message target alone, with status fixed at 1. No other
            // Friend fields are set here.
            friend.setStatus(1);
            getRouter().build("/chat/detail").withSerializable("friend", friend).navigation();
        } else {
            //群聊
            GroupBean group = new GroupBean();
            group.setGroupImages(message.getTargetImage());
            group.setGId(message.getTargetId());
            group.setGroupName(message.getTargetName());
            // Both branches share /chat/detail and differ only by extra key, friend or group.
            // toChatDetail uses a third key, iChat.
            getRouter().build("/chat/detail").withSerializable("group", group).navigation();
        }
    }

    public static void toChatDetail(IChat ichat) {
        getRouter().build("/chat/detail").withSerializable("iChat", ichat).navigation();
    }

    public static void toChatDetailFromMoment(IChat ichat) {
        getRouter().build("/chat/detail").withSerializable("iChat", ichat).withBoolean("isFromMoment", true).navigation();
    }

    public static void toMessageState(String groupId, String msgId) {
        getRouter().build("/chat/message/state").withString("groupId", groupId).withString("msgId", msgId).navigation();
    }

    /**
     * data must be a JSON object string. Null or empty input returns without navigating.
     */
    public static void toCustomerService(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // Missing keys fall back to an empty userId and comeFrom 0. For example,
            // {"userId":"u7"} records status (u7, 0) and opens a chat with target u7.
            String userId = "";
            if (jsonObject.has("userId")) {
                userId = jsonObject.getString("userId");
            }
            int comeFrom = 0;
            if (jsonObject.has("comeFrom")) {
                comeFrom = jsonObject.getInt("comeFrom");
            }
            // The status is recorded before navigation begins, so it is already in place by the
            // time the chat screen is started.
            CustomerServiceStatusManager.getInstance().addStatus(userId, comeFrom);
            CustomerServiceBean customerServiceBean = new CustomerServiceBean();
            customerServiceBean.setTargetId(userId);
            customerServiceBean.setTargetName(StringUtils2.getString(R.string.chat_customer_service_name));
            getRouter().build("/chat/detail").withSerializable("customerService", customerServiceBean).navigation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every main-screen tab entry opens /main/index and picks the tab with one boolean extra:
     * CHAT_LIST here, and extra_wallet, extra_moment or extra_discovery below.
     */
    public static void toMainIndex(boolean avGroupCall) {
        getRouter().build("/main/index").withFlags(603979776).withBoolean("CHAT_LIST", true).withBoolean("AV_GROUP_CALL", avGroupCall).navigation();
    }

    /**
     * isActivateWallet takes the current AppConfig.enableAnalytics value, whereas
     * toMainWalletActivated always sends true.
     */
    public static void toMainWallet() {
        getRouter().build("/main/index").withFlags(603979776).withBoolean("extra_wallet", true).withBoolean("isActivateWallet", AppConfig.enableAnalytics).navigation();
    }

    public static void toMainWalletActivated() {
        getRouter().build("/main/index").withFlags(603979776).withBoolean("extra_wallet", true).withBoolean("isActivateWallet", true).navigation();
    }

    public static void toMainMoment() {
        getRouter().build("/main/index").withFlags(603979776).withBoolean("extra_moment", true).navigation();
    }

    public static void toMainDiscovery() {
        getRouter().build("/main/index").withFlags(603979776).withBoolean("extra_discovery", true).navigation();
    }

    public static void toAppLockSetting() {
        getRouter().build("/wallet/appLock/setting").withBoolean("app_lock", true).navigation();
    }

    public static void toAppLockVerify() {
        getRouter().build("/wallet/appLock/verify").navigation();
    }

    /**
     * The web parameters are built inline and marked as opened from the float ball before they are
     * passed as the params extra.
     */
    public static void toFloatWebView(String title, String url) {
        getRouter().build("/common/web_view/float").withSerializable("params", WebParamsBuilder.getInstance()
                .setFromFloatBall(true)
                .setLoadUrl(url)
                .setTitle(title)).navigation();
    }

    public static void toWalletLinkList() {
        getRouter().build("/wallet/link/list").navigation();
    }

    public static void toWalletLinkPassword(String orderNumber, String sr, String cardToken) {
        getRouter().build("/wallet/link/password")
                .withString("orderNumber", orderNumber).withString("sR", sr)
                .withString("cardToken", cardToken).navigation();
    }

    /**
     * Delegates with an empty tag, so the region screen always receives a tag extra.
     */
    public static void toRegion(int type, String selectId) {
        toRegionWithTag(type, selectId, "");
    }

    public static void toRegionWithTag(int type, String selectId, String tag) {
        getRouter().build("/main/region").withInt("type", type).withString("selectId", selectId).withString("tag", tag).navigation();
    }

    /**
     * Mode 5 passes a prepared region list instead of a selected id. Because the list is cast to
     * Serializable, it must be an implementation such as ArrayList. A null list passes the cast.
     */
    public static void toRegionList(List<Region> regionList) {
        getRouter().build("/main/region").withInt("type", 5).withSerializable("selectList", (Serializable) regionList).navigation();
    }

    public static void toContactProfile(String contactID) {
        getRouter().build("/contacts/user/profile").withString("uid", contactID).navigation();
    }

    public static void toContactCard(boolean isContactCard) {
        getRouter().build("/user/contact/card").withBoolean("send", isContactCard).navigation();
    }

    public static void toContactCardShow(UserContactCardBean contactCardBean) {
        getRouter().build("/user/contact/cardShow").withSerializable("bean", contactCardBean).navigation();
    }

    public static void toContactCardShowById(String contactID) {
        getRouter().build("/user/contact/cardShow").withString("id", contactID).navigation();
    }

    public static void toRecentSelectMultiple(TransferMessageData message) {
        getRouter().build("/chat/recent/select_multiple").withSerializable("message", message).navigation();
    }

    public static void toMobileContacts(boolean selectPhone) {
        getRouter().build("/contacts/mobile").withBoolean("select_phone", selectPhone).navigation();
    }

    public static void toContactsSelectAll() {
        // The contact list modes used in this class are 1 to 6. Each wrapper fixes one
        // mode and the extras that go with it.
        openContactList(1, null, null, null);
    }

    public static void toContactsExclude(ArrayList<String> excludeIds) {
        openContactList(2, null, excludeIds, null);
    }

    public static void toContactsType4() {
        openContactList(4, null, null, null);
    }

    /**
     * A null or empty selectId sends an empty include list rather than null; otherwise the list
     * holds that one id. This method and toContactsType4 both use mode 4.
     */
    public static void toContactsWithOne(String selectId) {
        ArrayList<String> includeIds = new ArrayList<>();
        if (StringUtils2.isNotEmpty(selectId)) {
            includeIds.add(selectId);
        }
        openContactList(4, includeIds, null, null);
    }

    public static void toContactsWithMessage(TransferMessageData message) {
        openContactList(5, null, null, message);
    }

    public static void toContactsType6() {
        openContactList(6, null, null, null);
    }

    /**
     * Every wrapper sends all four extras, with null for the ones its mode does not use.
     */
    private static void openContactList(int type, ArrayList<String> includeIds, ArrayList<String> excludeIds, TransferMessageData message) {
        getRouter().build("/contacts/list")
                .withInt("type", type)
                .withSerializable("message", message)
                .withStringArrayList("ids_include", includeIds)
                .withStringArrayList("ids_exclude", excludeIds)
                .navigation();
    }

    /**
     * Repeats mode 1 with the four extras spelled out, because openContactList cannot add extras
     * beyond its four, and this call also needs dismiss_submit.
     */
    public static void toContactListDismiss() {
        getRouter().build("/contacts/list")
                .withInt("type", 1)
                .withSerializable("message", (Serializable) null)
                .withStringArrayList("ids_include", (ArrayList<String>) null)
                .withStringArrayList("ids_exclude", (ArrayList<String>) null)
                .withBoolean("dismiss_submit", true)
                .navigation();
    }

    /**
     * The V2 list takes its settings as one LaunchContactsData object. This default passes 0 to
     * that object's constructor.
     */
    public static void toContactListV2Default() {
        LaunchContactsData data = new LaunchContactsData(0);
        openContactListV2(data);
    }

    private static void openContactListV2(LaunchContactsData data) {
        getRouter().build("/contacts/list/v2")
                .withSerializable("launchContactsData", data)
                .navigation();
    }

    public static void toPhotoVideoHistory(int type, String id) {
        getRouter().build("/chat/history/photo_video").withInt("type", type).withString("chatId", id).navigation();
    }

    @Deprecated
    public static void toSubscriptionEditActivity(Activity activity, int requestCode, boolean isOrder, String appId) {
        // Started for a result, so the result returns to activity's onActivityResult under
        // requestCode. toSubscriptionEdit opens the same path without a result.
        getRouter().build("/subscription/subEdit")
                .withBoolean("isOrder", isOrder)
                .withString("appID", appId)
                .navigation(activity, requestCode);
    }

    /**
     * Four entries share /wallet/transfer/fragment and differ only by extras: a token and amount
     * here, an IChat below (with fromChatActivity in the chat variant), or a raw JSON string in
     * toTransferFragmentByData.
     */
    public static void toTransferFragmentByToken(String token, String money) {
        getRouter().build("/wallet/transfer/fragment")
                .withString("transfer_token", token).withString("money", money).navigation();
    }

    public static void toTransferFragment(IChat iChat) {
        getRouter().build("/wallet/transfer/fragment").withSerializable("iChat", iChat).navigation();
    }

    public static void toTransferFragmentFromChat(IChat iChat) {
        getRouter().build("/wallet/transfer/fragment").withSerializable("iChat", iChat).withBoolean("fromChatActivity", true).navigation();
    }

    public static void toJoinGroupByQr(String groupId, String fromId) {
        getRouter().build("/contacts/joinGroupByQR").withString("group_token", groupId).withString("fromId", fromId).navigation();
    }

    /**
     * The merchant pay route receives TYPE -1 from this QR entry with account details, and -100
     * from toMerchantPay with a merchant id and QR content. toPayScanLogin also sends -100, on its
     * own route.
     */
    public static void toMerchantPayQr(String qrCode, String account, String accountName) {
        getRouter().build("/wallet/merchant/pay").withString("account", account).withString("accountName", accountName)
                .withString("qrCode", qrCode).withInt("TYPE", -1).navigation();
    }

    public static void toMerchantPay(String merchantId, String qrPayType, String qrContent) {
        getRouter().build("/wallet/merchant/pay").withString("merchantId", merchantId).withString("qrPayType", qrPayType)
                .withString("qrContent", qrContent).withInt("TYPE", -100).navigation();
    }

    public static void toDiscoveryWebView(WebParamsBuilder webParamsBuilder) {
        getRouter().build("/discovery/webView").withSerializable("params", webParamsBuilder).navigation();
    }

    /**
     * The single user id is wrapped in a one-element array because it is sent through
     * withCharSequenceArray under ids.
     */
    public static void toInviteLink(String userId) {
        String[] userIds = new String[]{userId};
        getRouter().build("/wallet/invite/link").withCharSequenceArray("ids", userIds).navigation();
    }

    /**
     * Unlike toVoiceVideoCallWithLogin, this entry does not call AppState.setCalling before
     * navigating. The logged-in user id is read at the moment of the call.
     */
    public static void toVoiceVideoCall(int targetType, String targetId, String targetName, String targetImage, boolean isPrivate, long lAppId, String lGroupID) {
        getRouter().build("/av/voice/video/call")
                .withInt("targetType", targetType)
                .withString("targetId", targetId)
                .withString("targetName", targetName)
                .withString("targetImage", targetImage)
                .withBoolean("isPrivate", isPrivate)
                .withString("groupID", lGroupID)
                .withString("umUserId", UserCookies.getUserInfo().getUserId())
                .navigation();
    }

    public static void toVoiceVideoCalled(long ulMeetingID, long ulUserID, long mType, String strNickName) {
        // The name of the activity that is current when the call arrives is read first and passed
        // on as activityName.
        String activityName = AppState.getActivityName();
        LogUtils.logFormattedWithTag("kecai989889899", "------被呼叫----------" + activityName);
        getRouter().build("/av/voice/video/called")
                .withLong("ulMeetingID", ulMeetingID)
                .withLong("ulUserID", ulUserID)
                .withLong("mType", mType)
                .withString("strNickName", strNickName)
                .withString("activityName", activityName)
                .withString("umUserId", UserCookies.getUserInfo().getUserId())
                .navigation();
    }

    /**
     * friends must be a Serializable list, such as ArrayList, because of the cast.
     * toGroupGroupVideoCall takes its list the same way.
     */
    public static void toGroupVoiceVideoCall(List<Friend> friends, String groupID) {
        getRouter().build("/group/voice/video/call")
                .withSerializable("friends", (Serializable) friends)
                .withString("groupID", groupID)
                .withString("umUserId", UserCookies.getUserInfo().getUserId())
                .navigation();
    }

    public static void toGroupSingleVideoCall(int targetType, String targetId, String targetName, String targetImage, boolean isPrivate, String lGroupID) {
        getRouter().build("/group/single/video/call")
                .withInt("targetType", targetType)
                .withString("targetId", targetId)
                .withString("targetName", targetName)
                .withString("targetImage", targetImage)
                .withBoolean("isPrivate", isPrivate)
                .withString("groupID", lGroupID)
                .withString("umUserId", UserCookies.getUserInfo().getUserId())
                .navigation();
    }

    public static void toGroupGroupVideoCall(List<Friend> friends, String groupID) {
        getRouter().build("/group/group/video/call")
                .withSerializable("friends", (Serializable) friends)
                .withString("groupID", groupID)
                .withString("umUserId", UserCookies.getUserInfo().getUserId())
                .navigation();
    }

    /**
     * Marked for API 29 and above, so callers must guard older devices. Like the called-screen
     * entry, it passes the current activity name. It also sets the calling state first and sends
     * isLogin as a fixed value.
     */
    @RequiresApi(api = 29)
    public static void toGroupOnlyVideoAcc(long ulMeetingID, long ulUserID, long mType, String strNickName) {
        String activityName = AppState.getActivityName();
        LogUtils.logFormattedWithTag("kecai989889899", "------被呼叫----------" + activityName);
        AppState.setCalling(true);
        getRouter().build("/group/only/video/acc")
                .withLong("ulMeetingID", ulMeetingID)
                .withLong("ulUserID", ulUserID)
                .withLong("mType", mType)
                .withString("strNickName", strNickName)
                .withString("activityName", activityName)
                .withString("isLogin", "isLogin")
                .withString("umUserId", UserCookies.getUserInfo().getUserId())
                .navigation();
    }

    /**
     * This entry and toAvMemberListNewCall both use /av/im/member/list with flag none. The
     * new-call variant differs only by adding isNewCall true.
     */
    public static void toAvMemberList(int type, ArrayList<String> includeIds, ArrayList<String> excludeIds, MyMessage myMessage, String groupID) {
        getRouter().build("/av/im/member/list")
                .withString("flag", "none")
                .withInt("type", type)
                .withSerializable("message", myMessage)
                .withStringArrayList("ids_include", includeIds)
                .withStringArrayList("ids_exclude", excludeIds)
                .withString("groupID", groupID)
                .navigation();
    }

    //群组
    public static void toAvMemberListNewCall(int type, ArrayList<String> includeIds, ArrayList<String> excludeIds, MyMessage myMessage, String groupID) {
        getRouter().build("/av/im/member/list")
                .withString("flag", "none")
                .withInt("type", type)
                .withSerializable("message", myMessage)
                .withStringArrayList("ids_include", includeIds)
                .withStringArrayList("ids_exclude", excludeIds)
                .withString("groupID", groupID)
                .withBoolean("isNewCall", true)
                .navigation();
    }

    //群组
    public static void toAvMemberListRecent(int type, ArrayList<String> includeIds, ArrayList<String> excludeIds, MyMessage myMessage, String groupID, ArrayList<Friend> friends) {
        // Uses /av/member/list, the same path VideoRoomNavigator.toMeetingMemberList opens with
        // flag middle. This entry adds the friend list and isFromRecentMember Y.
        getRouter().build("/av/member/list")
                .withString("flag", "none")
                .withInt("type", type)
                .withSerializable("message", myMessage)
                .withStringArrayList("ids_include", includeIds)
                .withStringArrayList("ids_exclude", excludeIds)
                .withSerializable("friends", (Serializable) friends)
                .withString("groupID", groupID)
                .withString("isFromRecentMember", "Y")
                .navigation();
    }

    public static void toAvRecentMemberList(int type, ArrayList<String> includeIds, ArrayList<String> excludeIds, MyMessage myMessage, String groupID) {
        // Same extras as toAvMemberList, but sent to its own /av/recent/member/list path.
        getRouter().build("/av/recent/member/list")
                .withString("flag", "none")
                .withInt("type", type)
                .withSerializable("message", myMessage)
                .withStringArrayList("ids_include", includeIds)
                .withStringArrayList("ids_exclude", excludeIds)
                .withString("groupID", groupID)
                .navigation();
    }

    public static void toVoiceVideoCallWithLogin(int targetType, String targetId, String targetName, String targetImage, boolean isPrivate, long lAppId, String lGroupID, String isLogin) {
        // Sets the calling state before navigating, then sends the extras of toVoiceVideoCall plus
        // isLogin.
        AppState.setCalling(true);
        getRouter().build("/av/voice/video/call")
                .withInt("targetType", targetType)
                .withString("targetId", targetId)
                .withString("targetName", targetName)
                .withString("targetImage", targetImage)
                .withBoolean("isPrivate", isPrivate)
                .withString("groupID", lGroupID)
                .withString("isLogin", isLogin)
                .withString("umUserId", UserCookies.getUserInfo().getUserId())
                .navigation();
    }

    public static void toGroupSingleVideoCallWithLogin(int targetType, String targetId, String targetName, String targetImage, boolean isPrivate, String
            lGroupID, String isLogin) {
        // Follows the same pattern as toVoiceVideoCallWithLogin, for the single-call-in-a-group
        // route.
        AppState.setCalling(true);
        getRouter().build("/group/single/video/call")
                .withInt("targetType", targetType)
                .withString("targetId", targetId)
                .withString("targetName", targetName)
                .withString("targetImage", targetImage)
                .withBoolean("isPrivate", isPrivate)
                .withString("groupID", lGroupID)
                .withString("isLogin", isLogin)
                .withString("umUserId", UserCookies.getUserInfo().getUserId())
                .navigation();
    }

    @Deprecated
    public static void toSubscriptionEdit(String appId, String goodsId, String id, boolean isOrder) {
        getRouter().build("/subscription/subEdit")
                .withString("appID", appId).withString("goodsId", goodsId).withString("ID", id).withBoolean("isOrder", isOrder).navigation();
    }

    public static void toDiscoveryOauthLogin(String dataJson) {
        getRouter().build("/discovery/oauthLogin").withString("dataJson", dataJson).navigation();
    }

    public static void toTransferFragmentByData(String dataJson) {
        getRouter().build("/wallet/transfer/fragment").withString("dataJson", dataJson).navigation();
    }

    public static void toPayScanLogin(String type, String action, String value, String sign) {
        getRouter().build("/pay/scan/login").withString("type", type)
                .withString("action", action).withString("value", value).withString("sign", sign).withInt("TYPE", -100).navigation();
    }

    public static void toGiftCard(Friend friend, int chatId, int chatType, ArrayList<redEnvelopeBean.SupportedCurrencieListBean> supportedCurrencieList) {
        // chatId and chatType are sent under accountId and accountType. The currency list is an
        // ArrayList, so the Serializable cast always holds.
        getRouter().build("/pay/gift/card").withSerializable("friend", friend).withInt("accountId", chatId).withInt("accountType", chatType)
                .withSerializable("supportedCurrencieList", (Serializable) supportedCurrencieList).navigation();

    }

    public static void toGetRedEnvelope(MyMessage message) {
        getRouter().build("/pay/get/red/envelope").withSerializable("message", message).navigation();
    }

    public static void toPrePartyCall(PaySDKData purchaseData) {
        getRouter()
                .build("/pay/pre/party_call_activity")
                .withSerializable("PAY_DATA", purchaseData)
                .navigation();
    }

    public static void toDeleteAccountMain(){
        getRouter().build("/delete/account/main").navigation();
    }

    public static void toMainStartDeleteAccount() {
        // Goes to /main/start with intoType delete_account and the main-screen flags, whereas
        // toDeleteAccountMain opens the deletion page directly.
        getRouter().build("/main/start")
                .withString("intoType", "delete_account")
                .withFlags(603979776)
                .navigation();
    }

    // ---------- entries other modules call under these names ----------

    /** The router (same as getRouter()). */
    public static ARouter getInstance() {
        // Also creates the router on first use, because it goes through getRouter().
        return getRouter();
    }

    /** Contact picker (mode 3: hands the chosen users back, CONTACTS_MULTIPLE_SELECT_FRIEND_IDS) with these users chosen already. */
    public static void toContactsInclude(ArrayList<String> includeIds) {
        openContactList(3, includeIds, null, null);
    }

    /** Member picker of a call; same as toAvMemberList. */
    public static void toSelectContacts(int type, ArrayList<String> includeIds, ArrayList<String> excludeIds, MyMessage myMessage, String groupID) {
        // This method and the aliases below forward to existing entries with their arguments
        // unchanged.
        toAvMemberList(type, includeIds, excludeIds, myMessage, groupID);
    }

    /** Chat tab of the main screen. */
    public static void toChat(boolean avGroupCall) {
        toMainIndex(avGroupCall);
    }

    /** Contacts. */
    public static void toContents() {
        toContactListV2Default();
    }

    /** Moments tab of the main screen. */
    public static void toMoment() {
        toMainMoment();
    }

    /** Wallet tab of the main screen. */
    public static void toPay() {
        toMainWallet();
    }

    /**
     * Same as toPay.
     */
    public static void toPayHome() {
        toMainWallet();
    }

    public static void toFriendProfile(Friend friend) {
        // friend must be non-null. Only its user id is sent, as the uid extra.
        toContactProfile(friend.getUserId());
    }
}
