/*
 * Acts as the launch screen: it records deep-link parameters, then either hands them to an already
 * running app or waits for app initialisation and opens the next screen. Watch, moment, podcast
 * and pay-SDK links each write a static field on BaseApplication; pay links also build paySdkData.
 * If the activity is not the task root, the stored ids are posted on LiveBus and the splash
 * closes. Otherwise rooted devices are turned away unless allowed. Navigation then waits for
 * initialisation, through a forever observer removed in onDestroy. After a minimum display time,
 * logged-in users reach MainActivity and others reach login or start.
 */
package com.belvelio.sasa.main.business.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.AppInitializer;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.PayEvents;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.MomentUriChecker;
import com.belvelio.sasa.common.util.PaySdkUriUtil;
import com.belvelio.sasa.common.util.PodCastUriUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.WatchUriUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.login.LoginVisitorActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.JsonSyntaxException;

public class SplashActivity extends AbsLifecycleActivity<StartViewModel> {

    /**
     * The least time the splash stays up, measured from startTime.
     */
    private final int splashDelayMs = 800;
    /**
     * Set only on the task-root path, right before initialisation is checked.
     */
    private long startTime;
    /**
     * Kept so onDestroy can remove it, because observeForever is not tied to the lifecycle.
     */
    private Observer launchTaskObserver;

    /**
     * Stays null unless a pay-SDK link supplied a payment id or valid JSON in the PAY_DATA extra.
     */
    private PaySDKData paySdkData;
    private final String payDataExtraKey = "PAY_DATA";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The four link checks below each read the same intent URI. This activity only sets the
        // static fields and never clears them.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri data = getIntent().getData();
            // Check if URI matches the watch link pattern
            if (WatchUriUtil.isFendanoWatchUri(data)) {
                // Extract videoId from query parameters
                BaseApplication.videoId = data.getQueryParameter("videoId");
            }
        }

        if (getIntent() != null && getIntent().getData() != null) {
            Uri data = getIntent().getData();
            // Check if URI matches the moments link pattern
            if (MomentUriChecker.isMomentUri(data)) {
                // Extract articleId from query parameters
                BaseApplication.articleId = data.getQueryParameter("articleId");
            }
        }

        if (getIntent() != null && getIntent().getData() != null) {
            Uri data = getIntent().getData();
            // Check if URI matches the podcast link pattern
            if (PodCastUriUtil.isFendanoPodcastUri(data)) {
                // Extract audioId from query parameters
                BaseApplication.audioId = data.getQueryParameter("audioid");
            }
        }

        if (getIntent() != null && getIntent().getData() != null) {
            Uri data = getIntent().getData();
            // Check if URI matches the pay SDK link pattern
            if (PaySdkUriUtil.isPaySdkUri(data)) {
                // Extract paymentId and PaySdkId from query parameters
               String paymentId =  data.getQueryParameter("paymentId");
               // paySdkId is stored whether or not a payment id is present. Its non-empty value
               // later decides whether pay data is posted.
               BaseApplication.paySdkId = data.getQueryParameter("PaySdkId");
               if(StringUtils2.isNotEmpty(paymentId)){
                   paySdkData = new PaySDKData();
                   paySdkData.setPaymentId(paymentId);
               }else{
                   // Without a paymentId, the payment comes from JSON in the PAY_DATA extra. If
                   // the extra is missing, Gson returns null. If the JSON is malformed, paySdkData
                   // is set to null.
                   try {
                       paySdkData = GsonProvider.getGson().fromJson(getIntent().getStringExtra(payDataExtraKey),PaySDKData.class);
                   } catch (JsonSyntaxException e) {
                       paySdkData = null;
                   }
               }
            }
        }

        // Resolves in the background, so the referral call may happen after navigation has
        // started. The listeners are scoped to this activity.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        handleDynamicLink(pendingDynamicLinkData);
                    }

                    private void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            // invitedby is used only when it is a number. It is stored before
                            // fetchReferralInfo reads it back.
                            String invitedBy = deepLink.getQueryParameter("invitedby");
                            // A non-numeric value throws NumberFormatException, which is
                            // swallowed, so no referral request is sent.
                            if (StringUtils2.isNotEmpty(invitedBy)) {
                                try {
                                    KeyboardHeightCache.getInstance().setInvitedBy(Long.parseLong(invitedBy));
                                    viewModel.fetchReferralInfo();
                                } catch (NumberFormatException ignored) {
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    // Lookup failures are ignored on purpose; launch goes on without referral
                    // data.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });

        // A non-root splash means the app is already running, so the link ids are posted to
        // screens already listening and this extra splash closes.
        if (!isTaskRoot()) {
            // Watch ids are posted only when sound is enabled in AppConfig.
            if (StringUtils2.isNotEmpty(BaseApplication.videoId) && AppConfig.enableSound) {
                LiveBus.getInstance().post("watch_launch_from_splash", BaseApplication.videoId);
            }
            if (StringUtils2.isNotEmpty(BaseApplication.articleId)) {
                LiveBus.getInstance().post("post_launch_from_splash", BaseApplication.articleId);
            }

            if (StringUtils2.isNotEmpty(BaseApplication.audioId)) {
                LiveBus.getInstance().post("pod_cast_launch_from_splash", BaseApplication.audioId);
            }

            // paySdkData can be null here if the link had no paymentId and no valid PAY_DATA
            // extra.
            if (StringUtils2.isNotEmpty(BaseApplication.paySdkId)) {
                LiveBus.getInstance().post(PayEvents.launchFromSplash, paySdkData);
            }
            finish();
        } else {
            if (DeviceUtils.isRooted() && !BaseApplication.allowRoot()) {
                ToastUtil.showCustomToastRes(R.string.common_tip_donot_support_root);
                finish();
            } else {
                startTime = System.currentTimeMillis();
                // If initialisation has already finished, navigation starts at once. Otherwise it
                // waits for the launch-task event.
                if (AppInitializer.getInstance().initialized) {
                    // 如果已经完成了初始化，则直接检查跳转
                    checkAndNavigate();
                } else {
                    launchTaskObserver = o -> onLaunchTasksFinished(o);
                    LiveBus.getInstance()
                            .with(LiveBusKey.APP_LAUNCH_TASK_FINISH, Object.class)
                            .observeForever(launchTaskObserver);
                }
            }
        }
    }

    private void onLaunchTasksFinished(Object o) {
        // A null event value does not start navigation.
        if (o != null) {
            checkAndNavigate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (launchTaskObserver != null) {
            LiveBus.getInstance().with(LiveBusKey.APP_LAUNCH_TASK_FINISH, Object.class)
                    .removeObserver(launchTaskObserver);
        }
    }

    public void checkAndNavigate() {
        // A locked session is cleared and logged out first, so the login check below sends the
        // user to the login path.
        if (LockManager.getInstance().isLocked()) {
            LockManager.getInstance().setLocked(false);
            UserCookies.logout();
        }
        if (UserCookies.isLoggedIn()) {
            PacketSender.startConnect();
        }
        // Example: if initialisation finished 300 ms after startTime, navigation is posted 500 ms
        // later, making 800 ms in total. After 800 ms it runs at once.
        long diff = System.currentTimeMillis() - startTime;
        if (diff > splashDelayMs) {
            navigateToNextScreen();
        } else {
            new Handler().postDelayed(() -> navigateToNextScreen(), splashDelayMs - diff);
        }
    }

    @Override
    public void finish() {
        // After the activity finishes, the window is forced out of fullscreen for the screen that
        // follows.
        super.finish();
        Window window = this.getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void navigateToNextScreen() {
        if (UserCookies.isLoggedIn()) {
            openMainScreen();
        } else {
            openLoginOrStart();
        }
    }

    /**
     * A saved user id or mobile number leads to the login screen; with neither, the start screen
     * opens.
     */
    private void openLoginOrStart() {
        // 如果用户信息存在
        if (UserCookies.getUserInfo() != null &&
            (StringUtils2.isNotEmpty(UserCookies.getUserInfo().getUserId()) ||
            StringUtils2.isNotEmpty(UserCookies.getUserInfo().getMobile()))) {
            LoginVisitorActivity.start(this, 1, false, null);
        } else {
            startActivity(new Intent(this, StartActivity.class));
        }
        finish();
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from_splash", true);
        // The pay data is passed along even when it is null.
        intent.putExtra(payDataExtraKey,paySdkData);
        startActivity(intent);
        finish();
    }
}
