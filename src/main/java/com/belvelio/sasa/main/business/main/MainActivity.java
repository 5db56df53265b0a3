/*
 * Hosts the app's main screen and acts as the hub for app-wide events on the LiveBus. It places
 * one MainFragment, runs one-time start-up loading through MainViewModel, and registers LiveBus
 * observers that route users to content, logout, ratings, Wi-Fi and privacy prompts. The static
 * launch method, handleIntent and logout form one path: launch sets extras, the single running
 * instance receives them through onNewIntent, and handleIntent acts on the first matching extra.
 * Observers registered with observeForever, the connectivity receiver and the contacts observer
 * are all released in onDestroy.
 */
package com.belvelio.sasa.main.business.main;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.DialogShowBean;
import com.belvelio.sasa.common.bean.ExploreIndexBannerEntity;
import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostNotificationMsgBean;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.dialog.WifiFinderDialogBuilder;
import com.belvelio.sasa.common.friend.ActivityStack;
import com.belvelio.sasa.common.friend.DialogQueue;
import com.belvelio.sasa.common.friend.FriendManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.mvvm.event.PayEvents;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.connection.ConnectionManager;
import com.belvelio.sasa.common.nio.connection.TcpConnectDispatcher;
import com.belvelio.sasa.common.router.LiveRouter;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.PodcastNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.user.DiscoveryPrefs;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.common.user.WifiFinderSp;
import com.belvelio.sasa.common.util.ClickUtils;
import com.belvelio.sasa.common.util.ContactsHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.wififinder.NearbyWifiFinder;
import com.belvelio.sasa.common.wififinder.WifiBean;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RatingReqBean;
import com.belvelio.sasa.main.bean.UserPrivacyBean;
import com.belvelio.sasa.main.business.user.login.LoginVisitorActivity;
import com.belvelio.sasa.main.business.user.login.LoginVisitorByOTPActivity;
import com.belvelio.sasa.main.business.user.login.LoginVisitorByPwdActivity;
import com.belvelio.sasa.main.business.user.password.ReferralCodeActivity;
import com.belvelio.sasa.main.business.user.password.VerifyPhoneNumberActivity;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;

import java.util.List;

import sun.mappal.models.HybridLocation;

public class MainActivity extends AbsLifecycleActivity<MainViewModel> {

    /**
     * This is set in onCreate and cleared in onDestroy. The static launch method reads it to
     * remove the running instance from the ActivityStack.
     */
    public static MainActivity instance;

    /********************* Observers ********************/
    private Observer<String> watchLaunchObserver;
    /**
     * Each of these observers is created lazily in observeLiveEvents, registered with
     * observeForever in initData and removed in onDestroy, so it keeps firing while the activity
     * is stopped but not after it is destroyed.
     */
    private Observer<String> postLaunchObserver;
    private Observer<String> podCastLaunchObserver;
    private Observer<PaySDKData> paySdkObserver;
    private Observer<HybridLocation> nearWifiObserver;
    private Observer<ExploreIndexBannerEntity.Tip> tipObserver;
    private Observer<Boolean> mainToLoginObserver;
    private Observer<Boolean> pushLogoutObserver;
    private Observer<Integer> ratingDataObserver;
    private Observer<RatingReqBean> ratingSuccessObserver;
    private Observer<Boolean> deleteAccountObserver;

    /********************* Members ********************/
    private Dialog wifiDialog;
    /**
     * The last location posted on NEAR_WIFI; showNearWifi measures the distance to the nearest
     * Wi-Fi spot from it.
     */
    private HybridLocation currentLocation;
    /**
     * Set on the first window focus so that initData runs only once per instance, even when focus
     * is lost and regained.
     */
    private boolean focusHandled;
    /**
     * Stays null until initFragment runs, so every tab switch checks it before use.
     */
    private MainFragment mainFragment;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * The last guest-mode tip received; onResume reads it to show the status-2 notice again.
     */
    private ExploreIndexBannerEntity.Tip tip;

    private boolean pendingFlag = false;
    /**
     * Length in milliseconds of the window that logoutSafe opens after start-up.
     */
    private final int delayMillis = 2000;

    /********************* Helpers ********************/
    private ContentResolver contentResolver = null;
    /**
     * Both helpers are set only if READ_CONTACTS was granted when initData ran;
     * unregisterContactsObserver needs both to be non-null.
     */
    private MobileContentObserver mobileObserver = null;

    /**
     * Launches with no payment data, which is the same as passing null to the three-argument form.
     */
    public static void launch(Context context, int type) {
        launch(context, type, null);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance to the front, where the extras arrive
     * through onNewIntent and handleIntent instead of a new onCreate.
     */
    public static void launch(Context context, int type, PaySDKData data) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Type 1 makes handleIntent run logout(false), and type 2 makes it run logout(true); any
        // other type adds no flag of its own except 3.
        switch (type) {
            case 1: intent.putExtra("APP_QUIT", true); break;
            case 2: intent.putExtra("PUSH_LOGOUT", true); break;
            // Type 3 falls through: like a login, a new sign-up replaces the running instance.
            case 3: intent.putExtra("SETTING_PASSWORD", true);
            // Only for users whose KYC value is "1" is the current instance removed from the
            // ActivityStack.
            default:
                if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "1")) {
                    ActivityStack.getInstance().remove(instance);
                }
                break;
        }

        // PAY_DATA is always put, so it is null for the two-argument launch.
        intent.putExtra("PAY_DATA", data);
        context.startActivity(intent);
    }

    /**
     * Before the layout is set, onCreate uses up any deep-link ids that the splash screen left in
     * BaseApplication. Each id is cleared before navigation, so the same content opens only once,
     * whether here or later through the matching splash observer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // Only start-ups from the splash screen ask for the app-lock check, and never in debug
        // mode or when the lock state is 3.
        if (getIntent().getBooleanExtra("from_splash", false)) {
            if (!AppConfig.isDebugMode && LockManager.getInstance().getLockState() != 3) {
                RouteNavigator.toAppLockVerify();
            }
        }

        String watchLaunchData = BaseApplication.videoId;
        if (StringUtils2.isNotEmpty(watchLaunchData)) {
            BaseApplication.videoId = "";
            RouteNavigator2.openWatchDetail(watchLaunchData);
        }

        String postLaunchData = BaseApplication.articleId;
        if (StringUtils2.isNotEmpty(postLaunchData)) {
            BaseApplication.articleId = "";
            MomentNavigator.toMomentDetail(postLaunchData);
        }

        String podCastLaunchData = BaseApplication.audioId;
        if (StringUtils2.isNotEmpty(podCastLaunchData)) {
            BaseApplication.audioId = "";
            PodcastNavigator.openPodcastEntry(podCastLaunchData);
        }

        // paySdkId is only a marker that payment work is pending; the data itself comes from the
        // PAY_DATA extra, and nothing opens if that extra is null.
        if (StringUtils2.isNotEmpty(BaseApplication.paySdkId)) {
            BaseApplication.paySdkId = "";
            PaySDKData paySdkData = (PaySDKData) getIntent().getSerializableExtra("PAY_DATA");
            if (paySdkData != null) {
                RouteNavigator.toPrePartyCall(paySdkData);
            }
        }

        setContentView(R.layout.activity_common_main);
        // handleIntent runs before initFragment, so on first creation the tab-switch extras find
        // mainFragment null and have no effect here.
        handleIntent();
        initFragment();

        // The result arrives through getObsStreamLiveData in observeViewModel, which may open the
        // stream-reconnect dialog.
        viewModel.loadObsStream();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // initData waits for the first window focus rather than onCreate, so its network calls and
        // observers start once the screen is shown.
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            initData();
        }
    }

    /********************* Data Initialization ********************/

    private void initData() {
        // Opens the start-up window in which pendingFlag is true for delayMillis, which is 2000
        // ms.
        logoutSafe(true);

        viewModel.uploadPushToken();
        viewModel.uploadLoginDevice();
        viewModel.loadAuthority();

        // Contacts are uploaded here only in debug builds; otherwise only the contacts observer
        // can trigger a sync.
        if (AppConfig.isDebugMode) {
            viewModel.uploadContactsIfPermitted();
        }

        // The wallet data and the storage permission request are only for users whose KYC value is
        // "1".
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "1")) {
            viewModel.loadWalletInitData();
            viewModel.loadBankCards();
            viewModel.loadWalletInfo();
            viewModel.loadBindCards();
            viewModel.requestStoragePermission(activity);
        }

        // Both calls are made in this order, right after each other, every time initData runs.
        viewModel.onEnter();
        viewModel.onExit();
        viewModel.updateLanguage(LanguageManager.getInstance().getLanguage());

        // The watch-open check and the PIN check run only when beta features are enabled.
        if (AppConfig.enableBetaFeatures) {
            viewModel.checkWatchOpen();
            viewModel.checkUserHavePin();
        }

        viewModel.loadWatchConfig();
        viewModel.loadCacheClearTime();
        viewModel.loadMomentConfig();
        viewModel.loadLastSeenConfig();

        registerContactsObserver();
        registerConnectivity();
        // This call must come before the observeForever calls below, because it is what creates
        // the observer objects they register.
        observeLiveEvents();

        // These LiveBus keys are observed forever, so posts are still handled while the activity
        // is in the background, for example a push-logout that arrives while another screen is on
        // top.
        LiveBus.getInstance().with(LiveBusKey.MAIN_TO_LOGIN, Boolean.class).observeForever(mainToLoginObserver);
        LiveBus.getInstance().with(LiveBusKey.NEAR_WIFI, HybridLocation.class).observeForever(nearWifiObserver);
        LiveBus.getInstance().with("post_launch_from_splash", String.class).observeForever(postLaunchObserver);
        LiveBus.getInstance().with(PayEvents.launchFromSplash, PaySDKData.class).observeForever(paySdkObserver);

        LiveBus.getInstance().with("watch_launch_from_splash", String.class).observeForever(watchLaunchObserver);
        LiveBus.getInstance().with(LiveBusKey.MAIN_TO_RATING_GET_DATA, Integer.class).observeForever(ratingDataObserver);
        LiveBus.getInstance().with(LiveBusKey.MAIN_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).observeForever(pushLogoutObserver);

        LiveBus.getInstance().with("pod_cast_launch_from_splash", String.class).observeForever(podCastLaunchObserver);
        LiveBus.getInstance().with(LiveBusKey.MAIN_TO_RATING_GET_DATA_SUCCESS, RatingReqBean.class).observeForever(ratingSuccessObserver);
        LiveBus.getInstance().with(LiveBusKey.COUNTDOWN_IN_TOURIST_MODE, ExploreIndexBannerEntity.Tip.class).observeForever(tipObserver);
        LiveBus.getInstance().with(LiveBusKey.DELETE_ACCOUNT_NOTIFY_CHANGE, Boolean.class).observeForever(deleteAccountObserver);
    }

    /********************* Live Events ********************/

    private void observeLiveEvents() {
        // Each observer is created only if it is still null, so calling this method again reuses
        // the same objects and onDestroy can remove exactly the ones that were registered.
        if (watchLaunchObserver == null) {
            watchLaunchObserver = data -> onWatchLaunch(data);
        }
        if (postLaunchObserver == null) {
            postLaunchObserver = data -> onPostLaunch(data);
        }
        if (podCastLaunchObserver == null) {
            podCastLaunchObserver = data -> onPodCastLaunch(data);
        }
        if (paySdkObserver == null) {
            paySdkObserver = data -> onPaySdkLaunch(data);
        }
        if (nearWifiObserver == null) {
            nearWifiObserver = location -> onNearWifi(location);
        }

        // These two observers are bound to the activity lifecycle, unlike the observeForever ones,
        // so they only deliver while the activity is at least started.
        LiveBus.getInstance().with("post_watch_kids_watch_guide", String.class).observe(this, code -> onKidsWatchGuide(code));
        LiveBus.getInstance().with("post_watch_get_check_user_is_open", String.class).observe(this, code -> onCheckUserIsOpen(code));

        // The location scan runs only when the Wi-Fi finder setting is on; its results come back
        // on NEAR_WIFI and reach onNearWifi.
        if (WifiFinderSp.getInstance().isEnabled()) {
            NearbyWifiFinder.initHandlers().startLocationScan(context);
        }

        LiveBus.getInstance().with(LiveBusKey.SHOW_PRIVACY_PROTOCOL, UserPrivacyBean.class).observe(this, bean -> onPrivacyProtocol(bean));

        if (tipObserver == null) {
            tipObserver = newTip -> onTouristCountdown(newTip);
        }
        if (mainToLoginObserver == null) {
            mainToLoginObserver = toLogin -> onMainToLogin(toLogin);
        }
        if (pushLogoutObserver == null) {
            pushLogoutObserver = toLogin -> onPushLogout(toLogin);
        }
        if (ratingDataObserver == null) {
            ratingDataObserver = value -> onRatingDataRequested(value);
        }
        if (ratingSuccessObserver == null) {
            ratingSuccessObserver = bean -> onRatingDataLoaded(bean);
        }
        if (deleteAccountObserver == null) {
            deleteAccountObserver = changed -> onDeleteAccountChanged(changed);
        }
    }

    /**
     * The posted value is ignored; the id is read from BaseApplication.videoId and cleared, and
     * unlike the onCreate path this runs only when the watch feature is enabled.
     */
    private static void onWatchLaunch(String data) {
        if (AppConfig.isWatchEnabled) {
            String watchLaunchData = BaseApplication.videoId;
            if (StringUtils2.isNotEmpty(watchLaunchData)) {
                BaseApplication.videoId = "";
                RouteNavigator2.openWatchDetail(watchLaunchData);
            }
        }
    }

    /**
     * Uses the pending id in BaseApplication.articleId rather than the posted string, and clears
     * it so the moment opens once.
     */
    private static void onPostLaunch(String data) {
        String postLaunchData = BaseApplication.articleId;
        if (StringUtils2.isNotEmpty(postLaunchData)) {
            BaseApplication.articleId = "";
            MomentNavigator.toMomentDetail(postLaunchData);
        }
    }

    /**
     * Uses and clears BaseApplication.audioId; the posted string only triggers the check.
     */
    private static void onPodCastLaunch(String data) {
        String podCastLaunchData = BaseApplication.audioId;
        if (StringUtils2.isNotEmpty(podCastLaunchData)) {
            BaseApplication.audioId = "";
            PodcastNavigator.openPodcastEntry(podCastLaunchData);
        }
    }

    /**
     * Unlike onCreate, this uses the posted data, with paySdkId serving only as a one-time gate.
     */
    private static void onPaySdkLaunch(PaySDKData data) {
        if (StringUtils2.isNotEmpty(BaseApplication.paySdkId)) {
            BaseApplication.paySdkId = "";
            RouteNavigator.toPrePartyCall(data);
        }
    }

    /**
     * Stores the location before the request so that showNearWifi can compute distances when the
     * list arrives.
     */
    private void onNearWifi(HybridLocation location) {
        currentLocation = location;
        viewModel.loadNearbyWifi(location);
    }

    /**
     * Code "2000" stores "0" for the kids watch guide; any other code stores "1".
     */
    private static void onKidsWatchGuide(String code) {
        if (code.equals("2000")) {
            KidsGuidePrefs.getInstance().setWatchGuide("0");
        } else {
            KidsGuidePrefs.getInstance().setWatchGuide("1");
        }
    }

    /**
     * Stores the same "0"/"1" mapping for the user-open flag.
     */
    private static void onCheckUserIsOpen(String code) {
        if (code.equals("2000")) {
            KidsGuidePrefs.getInstance().setUserOpen("0");
        } else {
            KidsGuidePrefs.getInstance().setUserOpen("1");
        }
    }

    /**
     * The dialog is shown only when the bean says isPrivacy is 0.
     */
    private void onPrivacyProtocol(UserPrivacyBean bean) {
        if (bean != null && bean.getIsPrivacy() == 0) {
            showPrivacyDialog(bean.getContent());
        }
    }

    /**
     * Status 0 is stored but shows nothing; other statuses show at once, and status 2 is shown
     * again on each onResume.
     */
    private void onTouristCountdown(ExploreIndexBannerEntity.Tip newTip) {
        tip = newTip;
        if (tip != null && tip.getStatus() != 0) {
            showTouristCountdown(tip.getStatus(), tip.getMsg());
        }
    }

    /**
     * Guest-mode notice from Discovery. Status 2 means the guest period is over: the message
     * offers login. Any other status is a reminder shown as a plain message.
     */
    private void showTouristCountdown(int status, String msg) {
        // An empty message shows nothing, even for status 2.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (status == 2) {
            DialogHelper.showMessageWithCallback(context, msg, new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    LoginVisitorByPwdActivity.launchWithType(context, 1, false, null);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            DialogHelper.showMessage(context, msg);
        }
    }

    /**
     * Marks the first delayMillis after start-up as a window in which a logout is still pending;
     * the flag clears itself afterwards.
     */
    private void logoutSafe(boolean pending) {
        // pending is assigned first, and a Handler on the main looper clears it after delayMillis,
        // so the flag is true for about 2000 ms.
        pendingFlag = pending;
        new Handler().postDelayed(() -> pendingFlag = false, delayMillis);
    }

    /**
     * launch type 1 returns to this instance with APP_QUIT, which makes handleIntent run
     * logout(false).
     */
    private void onMainToLogin(Boolean toLogin) {
        if (toLogin) {
            launch(context, 1);
        }
    }

    /**
     * Ends the view-model session before launch type 2, which returns here with PUSH_LOGOUT and
     * leads to logout(true).
     */
    private void onPushLogout(Boolean toLogin) {
        if (toLogin) {
            if (viewModel != null) {
                viewModel.onExit();
            }
            launch(context, 2);
        }
    }

    /**
     * The posted value is not used; any post starts the rating request, whose result comes back on
     * MAIN_TO_RATING_GET_DATA_SUCCESS.
     */
    private void onRatingDataRequested(Integer value) {
        viewModel.loadRatingRecommend();
    }

    /**
     * A null result opens nothing; otherwise the rating dialog activity starts with the loaded
     * data.
     */
    private void onRatingDataLoaded(RatingReqBean bean) {
        if (bean != null) {
            RatingDialogActivity.start(context, bean);
        }
    }

    /**
     * Only a true value reloads the user info.
     */
    private void onDeleteAccountChanged(Boolean changed) {
        if (changed) {
            viewModel.loadUserInfo();
        }
    }

    /********************* Privacy Dialogs ********************/

    private void showPrivacyDialog(String content) {
        // Empty content builds no dialog at all.
        if (!TextUtils.isEmpty(content)) {
            Dialog dialog = DialogHelper.buildDialog(this, 0, "", content, StringUtils2.getString(R.string.watch_privacy_text),
                    StringUtils2.getString(R.string.common_ctrl_ok), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            // The OK button calls loadPrivacy first and then opens the privacy
                            // policy page in the in-app web view.
                            viewModel.loadPrivacy();
                            WebViewActivity.open(context, WebParamsBuilder.getInstance()
                                    .setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy))
                                    .setLoadUrl(AppConfig.videoCacheDir));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            // The dialog is handed to DialogQueue with the value 5 instead of being shown here, so
            // the queue decides when it appears.
            DialogQueue.getInstance().enqueue(new DialogShowBean(this, dialog, 5));
        }
    }

    private void showSetPasswordDialog() {
        // With no mobile number saved, the welcome dialog is skipped.
        String mobile = UserCookies.getUserInfo().getMobile();
        if (StringUtils2.isEmpty(mobile)) {
            return;
        }

        Dialog dialog = DialogHelper.showDialog(context, R.drawable.me_icon_sus, StringUtils2.getString(R.string.me_txt_welcome),
                StringUtils2.getString(R.string.me_tip_registration_sus_set_paw),
                StringUtils2.getString(R.string.me_tip_go_set_paw), StringUtils2.getString(R.string.me_tip_no_set_paw),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // A fast repeated tap is ignored, so the verification screen is not opened
                        // twice.
                        if (ClickUtils.isFastClick()) return;
                        VerifyPhoneNumberActivity.start(context, true);
                    }

                    @Override
                    public void onCancel() {
                        // The second button goes to the referral code screen instead of setting a
                        // password.
                        launchActivity(ReferralCodeActivity.class);
                    }
                });
        // Touches outside are turned off, but cancelling the dialog by other means still reaches
        // the cancel listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(di -> onWifiDialogCancel(di));
    }

    /**
     * Cancelling the set-password dialog finishes the activity.
     */
    private void onWifiDialogCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still points to this object.
        if (instance == this) {
            instance = null;
        }
        unregisterConnectivity();
        unregisterContactsObserver();

        // Each removeObserver pairs with an observeForever in initData; without them the LiveBus
        // would keep this destroyed activity alive and keep calling into it.
        LiveBus.getInstance().with(LiveBusKey.MAIN_TO_LOGIN, Boolean.class).removeObserver(mainToLoginObserver);
        LiveBus.getInstance().with(LiveBusKey.MAIN_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.class).removeObserver(pushLogoutObserver);

        LiveBus.getInstance().with("watch_launch_from_splash", String.class).removeObserver(watchLaunchObserver);
        LiveBus.getInstance().with("post_launch_from_splash", String.class).removeObserver(postLaunchObserver);
        LiveBus.getInstance().with("pod_cast_launch_from_splash", String.class).removeObserver(podCastLaunchObserver);
        LiveBus.getInstance().with(PayEvents.launchFromSplash, PaySDKData.class).removeObserver(paySdkObserver);
        LiveBus.getInstance().with(LiveBusKey.NEAR_WIFI, HybridLocation.class).removeObserver(nearWifiObserver);

        LiveBus.getInstance().with(LiveBusKey.MAIN_TO_RATING_GET_DATA, Integer.class).removeObserver(ratingDataObserver);
        LiveBus.getInstance().with(LiveBusKey.MAIN_TO_RATING_GET_DATA_SUCCESS, RatingReqBean.class).removeObserver(ratingSuccessObserver);
        LiveBus.getInstance().with(LiveBusKey.COUNTDOWN_IN_TOURIST_MODE, ExploreIndexBannerEntity.Tip.class).removeObserver(tipObserver);

        LiveBus.getInstance().with(LiveBusKey.DELETE_ACCOUNT_NOTIFY_CHANGE, Boolean.class).removeObserver(deleteAccountObserver);
        // Pending queued dialogs are dropped, because they were built with this activity's
        // context.
        DialogQueue.getInstance().clear();
    }

    @Override
    protected void initStatusBar() {
        // The translucent status bar is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Both observers are tied to this activity's lifecycle; the Wi-Fi list comes from
        // loadNearbyWifi in onNearWifi.
        viewModel.getObsStreamLiveData().observe(this, bean -> handleObsStream(bean));
        viewModel.wifiListLiveData.observe(this, wifiList -> showNearWifi(wifiList));
    }

    /**
     * The reconnect dialog opens only when the bean reports that a stream exists.
     */
    private void handleObsStream(LiveObsStreamBean bean) {
        if (bean != null && bean.getExist()) {
            showStreamReconnect(bean);
        }
    }

    private void showNearWifi(List<WifiBean> wifiList) {
        // A null or empty list leaves any current Wi-Fi dialog on screen.
        if (wifiList == null || wifiList.size() <= 0) {
            return;
        }

        // A Wi-Fi dialog that is still showing is closed first, so at most one is open.
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }

        // Only the first entry is shown; it relies on currentLocation having been set by
        // onNearWifi before the list arrived.
        WifiBean bean = wifiList.get(0);
        // The distance is truncated to an int, for example 152.8 becomes 152, and stored on the
        // bean for the dialog to display.
        bean.setDistance(Double.valueOf(NearbyWifiFinder.calculateDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), bean.getLatitude(), bean.getLongitude())).intValue());

        wifiDialog = new WifiFinderDialogBuilder(context)
                .setWifi(bean)
                .setListener(builder -> MainActivity.openWifiFinder(builder))
                .create();

        // Queued with the value 2 through the same DialogQueue as the privacy dialog.
        DialogShowBean dialogBean = new DialogShowBean(activity, wifiDialog, 2);
        DialogQueue.getInstance().enqueue(dialogBean);
    }

    /**
     * Posts OPEN_WIFI_FINDER_BY_H5 for another screen to handle, then closes the dialog.
     */
    private static void openWifiFinder(WifiFinderDialogBuilder builder) {
        LiveBus.getInstance().post(LiveBusKey.OPEN_WIFI_FINDER_BY_H5, Boolean.valueOf(true));
        if (builder != null) {
            builder.dismiss();
        }
    }

    /**
     * streamType 0 selects one set of four texts for the title, body and buttons, and any other
     * value selects the other set.
     */
    private void showStreamReconnect(LiveObsStreamBean streamBean) {
        DialogHelper.showDialog(
                context,
                0,
                StringUtils2.getString(streamBean.getStreamType() == 0 ? R.string.live_common_reconnect : R.string.live_common_reconnect_start),
                StringUtils2.getString(streamBean.getStreamType() == 0 ? R.string.live_common_check_live_now : R.string.live_common_reconnect_start_content),
                StringUtils2.getString(streamBean.getStreamType() == 0 ? R.string.live_common_waiting_reconnect_now : R.string.live_common_check_right_now),
                StringUtils2.getString(streamBean.getStreamType() == 0 ? R.string.live_common_waiting_ignore : R.string.live_common_check_got_now),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // A non-empty liveId is saved under "liveId" before the anchor screen
                        // opens.
                        if (!TextUtils.isEmpty(streamBean.getLiveId())) {
                            Log.i("TAG 创建xin liveid", "onChanged: " + streamBean.getLiveId());
                            PrefsStore.getInstance().putString("liveId", streamBean.getLiveId());
                        }
                        Log.i("TAG", "onChanged: 如果有第三方推流");
                        // moduleType 0 reuses the stream's own PostMomentBean, 1 passes an empty
                        // one, and any other value opens nothing.
                        if (streamBean.getModuleType() == 0) {
                            LiveRouter.openLiveAnchor(streamBean, streamBean.getPostMomentBean());
                        } else if (streamBean.getModuleType() == 1) {
                            LiveRouter.openLiveAnchor(streamBean, new PostMomentBean());
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Declining ends the existing stream through quitLive with the stream's
                        // moduleType.
                        viewModel.quitLive(streamBean.getModuleType(), 1);
                    }
                }).setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before handleIntent, which reads getIntent(); otherwise the extras
        // of the old intent would be handled again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Because of this, a recreated activity gets no saved fragment state, and initFragment
        // creates a fresh MainFragment.
        super.onSaveInstanceState(outState);
        // Drop the saved state so nothing is restored on recreation
        outState.clear();
    }

    /********************* Intent Handling ********************/

    private void handleIntent() {
        // Checks take effect in order and each one returns, so at most one action runs per intent;
        // the only exception is AV_GROUP_CALL, which falls through to the checks after it.
        Intent intent = getIntent();

        // A push intent is handled only here; the method returns afterwards even when the bundle
        // is null or the type is not listed.
        if (intent.hasExtra("pushData")) {
            Bundle pushData = intent.getBundleExtra("pushData");
            if (pushData != null) {
                // Types 1 and 2 share the chat message path; types 3, 8 and any other unlisted
                // value do nothing.
                switch (pushData.getInt("type")) {
                    case 1:
                    case 2:
                        MyMessage message = (MyMessage) pushData.getSerializable("message");
                        // Message type 110 goes to a separate screen instead of the chat.
                        if (message.getMsgType() == 110) {
                            RouteNavigator.toVirusActivity(message);
                        } else {
                            DialogHelper.showLoading(context, StringUtils2.getString(com.belvelio.sasa.common.R.string.common_tip_on_request));
                            // Without a target image, the loading dialog stays for 4500 ms before
                            // the chat opens; with one, the chat opens at once.
                            if (StringUtils2.isEmpty(message.getTargetImage())) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper.hideLoading();
                                        RouteNavigator.toChatDetailByMessage(message);
                                    }
                                }, 4500L);
                            } else {
                                RouteNavigator.toChatDetailByMessage(message);
                            }
                        }
                        break;
                    // Notices are passed on as they are, with no null check here.
                    case 4:
                        MyNotice notice = (MyNotice) pushData.getSerializable("notice");
                        RouteNavigator.onNoticeReceived(notice);
                        break;
                    case 5:
                        PostNotificationMsgBean postNoticeBean = (PostNotificationMsgBean) pushData.getSerializable("postNotice");
                        if (postNoticeBean != null && StringUtils2.isNotEmpty(postNoticeBean.getArticleId())) {
                            MomentNavigator.toMomentDetail(postNoticeBean.getArticleId());
                        }
                        break;
                    case 6:
                        RouteNavigator2.openWatchMessage();
                        break;
                    case 7:
                        PodcastNavigator.toNoticeWebView();
                        break;
                    // Push type 9 opens the payment screen with the data from the bundle.
                    case 9:
                        PaySDKData paySDKData = (PaySDKData) pushData.getSerializable("paySDKData");
                        RouteNavigator.toPrePartyCall(paySDKData);
                        break;
                }
            }
            return;
        }

        // Posts the group-call event and then continues to the remaining checks.
        if (intent.hasExtra("AV_GROUP_CALL") && intent.getBooleanExtra("AV_GROUP_CALL", false)) {
            LiveBus.getInstance().post(LiveBusKey.MAIN_CHAT_TO_AV_CALL, Boolean.valueOf(true));
        }

        // Set by launch type 1; does a logout without the push flag, so the user id packet is
        // sent.
        if (intent.getBooleanExtra("APP_QUIT", false)) {
            logout(false);
            return;
        }
        if (intent.getBooleanExtra("PUSH_LOGOUT", false)) {
            logout(true);
            return;
        }
        if (intent.getBooleanExtra("SETTING_PASSWORD", false)) {
            showSetPasswordDialog();
            return;
        }
        // Tab indexes used here are 0 for the wallet, 1 for chats, 2 for discovery and 3 for
        // moments; each is skipped while mainFragment is null.
        if (intent.getBooleanExtra("CHAT_LIST", false)) {
            if (mainFragment != null) mainFragment.setCurrentTab(1);
            return;
        }
        if (intent.getBooleanExtra("extra_wallet", false)) {
            if (mainFragment != null) {
                mainFragment.setCurrentTab(0);
                // Forwards isActivateWallet to the wallet tab, defaulting to false.
                LiveBus.getInstance().post("isActivateWallet", Boolean.valueOf(getIntent().getBooleanExtra("isActivateWallet", false)));
            }
            return;
        }
        if (intent.getBooleanExtra("extra_moment", false)) {
            if (mainFragment != null) mainFragment.setCurrentTab(3);
            return;
        }
        if (intent.getBooleanExtra("extra_discovery", false)) {
            if (mainFragment != null) mainFragment.setCurrentTab(2);
            return;
        }
    }

    private void initFragment() {
        // Skipped once a fragment exists or while the activity is finishing, so at most one
        // MainFragment is added.
        if (mainFragment == null && !isDestroyedOrFinishing()) {
            mainFragment = new MainFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentLL, mainFragment);
            // commitAllowingStateLoss avoids the exception a normal commit throws after state has
            // been saved, and any other failure is only logged.
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key sends the app to the home screen instead of closing it
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onHomePressed();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called for every back key press through dispatchKeyEvent.
     */
    public void onHomePressed() {
        goToHomeScreen();
    }

    public void goToHomeScreen() {
        try {
            // Opening the home screen leaves this activity running in the background.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception e) {
            // If no home activity can be started, the activity is finished instead.
            finish();
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // While MainFragment exists the task is moved to the back rather than finished; the
        // default back behaviour applies only before it is added.
        if (mainFragment != null) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears the session and ends on the visitor login screen; isPush tells whether the logout
     * came from a push message or from the user.
     */
    private void logout(boolean isPush) {
        // Notification clearing is best effort, and a failure does not stop the logout.
        try {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tells the call and live-watch screens to close before the session data is cleared.
        LiveBus.getInstance().post(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, Boolean.valueOf(true));
        LiveBus.getInstance().post("watch_live_end", Integer.valueOf(1));

        // The user id packet is sent only for a user-initiated logout, while the connection is
        // still up.
        if (!isPush) {
            PacketSender.sendUserIdPacket();
        }

        // User data, the pay token and discovery prefs are cleared before the connection is reset.
        UserCookies.logout();
        PaySharedPrefs.getInstance().setPayToken("");
        DiscoveryPrefs.getInstance().clear2();

        PacketSender.resetConnection();
        // Any login screens still on the stack are finished first, so the new one does not stack
        // on top of an old one.
        ActivityStack.getInstance().finishClasses(LoginVisitorActivity.class, LoginVisitorByPwdActivity.class, LoginVisitorByOTPActivity.class);
        // isPush is passed on to the login screen, and this activity then finishes itself.
        LoginVisitorActivity.start(this, 1, isPush, null);
        finish();
    }

    /**
     * Each resume tells the fragment it is visible, retries TCP if needed, checks the wallet lock
     * and may show the guest notice again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mainFragment != null) mainFragment.onFragmentVisible();

        // Reconnects only when the network is available and the TCP state is neither 3 nor 1.
        if (NetworkUtils2.isAvailable() && ConnectionManager.getInstance().getTcpState() != 3
                && ConnectionManager.getInstance().getTcpState() != 1) {
            LogUtils.logWithTag("Tcp", "MainActivity onResume...tryConnect");
            ConnectionManager.getInstance().tryConnect();
        }

        // The wallet tab is left for the chat tab only when the app has just come back to the
        // foreground, the wallet lock state is not 3, and more than AppConfig.defaultTimeoutMs has
        // passed since the last unlock.
        if (LockManager.getInstance().isBackToForeground()) {
            if (mainFragment != null && mainFragment.getCurrentTab() == 0) {
                if (WalletLockSp.getInstance().getLockState() != 3 && System.currentTimeMillis() - WalletLockSp.getInstance().getLastUnlockTime() > AppConfig.defaultTimeoutMs) {
                    if (mainFragment != null) mainFragment.setCurrentTab(1);
                }
            }
        }

        // The flag is reset after the check, so only the first resume after returning from the
        // background can switch tabs.
        LockManager.getInstance().setBackToForeground(false);
        LoganUtils.flush();

        // The guest-period-over notice appears again on every resume for as long as the stored tip
        // has status 2.
        if (tip != null && tip.getStatus() == 2) {
            showTouristCountdown(tip.getStatus(), tip.getMsg());
        }
    }

    /********************* Network Receiver ********************/

    private void registerConnectivity() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in initData and released in onDestroy; each connectivity change asks the TCP
        // dispatcher to check at once.
        registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterConnectivity() {
        // The null check lets this run safely even if initData never ran; the field is then
        // cleared so a second call does nothing.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /********************* Contacts Observer ********************/

    private void registerContactsObserver() {
        // With no READ_CONTACTS permission at this point, no observer is registered, and a
        // permission granted later has no effect until a new instance runs initData.
        if (XXPermissions.isHasPermission(BaseApplication.getAppContext(), Manifest.permission.READ_CONTACTS)) {
            try {
                mobileObserver = new MobileContentObserver(new Handler());
                contentResolver = activity.getContentResolver();
                // Passing true for descendants also reports changes to rows under the contacts
                // URI.
                contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mobileObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterContactsObserver() {
        // Nothing is unregistered unless both the resolver and the observer were set during
        // registration.
        if (contentResolver != null && mobileObserver != null) {
            contentResolver.unregisterContentObserver(mobileObserver);
            mobileObserver = null;
        }
    }

    /**
     * Being a static nested class, the receiver holds no reference to the activity, and it only
     * reacts to CONNECTIVITY_ACTION.
     */
    static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                TcpConnectDispatcher.getInstance().scheduleCheck(0L);
            }
        }
    }

    /**
     * Static, so the observer does not keep the activity alive; it runs on the Handler's looper,
     * which is the main thread when it is created from initData.
     */
    static class MobileContentObserver extends ContentObserver {

        public MobileContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.logFormatted("联系人列表发生变化");
            // Each change checks both the upload setting and the permission again before the
            // contacts are loaded.
            if (ContactsHelper.isContactUploadAllowed() && XXPermissions.isHasPermission(BaseApplication.getAppContext(), Manifest.permission.READ_CONTACTS)) {
                ContactsHelper.loadContacts(true, mobileBeans -> {
                    // When the contacts have loaded, this stores 1 and "" in KeyboardHeightCache
                    // and then passes the loaded list to FriendManager to sync.
                    KeyboardHeightCache.getInstance().save(1, "");
                    FriendManager.initHandlers().syncContacts(mobileBeans, null);
                });
            }
        }
    }
}
