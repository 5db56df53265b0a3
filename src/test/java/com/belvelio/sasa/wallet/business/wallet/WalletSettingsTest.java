package com.belvelio.sasa.wallet.business.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Calendar;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;
import com.belvelio.sasa.wallet.business.wallet.lock.AppLockEnterVerifyActivity;
import com.belvelio.sasa.wallet.business.wallet.lock.AppLockForgetActivity;
import com.belvelio.sasa.wallet.business.wallet.lock.WalletFingerLockActivity;
import com.belvelio.sasa.wallet.business.wallet.lock.WalletLockActivity;
import com.belvelio.sasa.wallet.business.wallet.lock.WalletLockVerifyActivity;
import com.belvelio.sasa.wallet.business.wallet.lock.WalletPatternLockActivity;
import com.belvelio.sasa.wallet.business.wallet.transaction.TransactionHistoryDetialActivity;
import com.belvelio.sasa.wallet.business.wallet.transaction.TransactionHistoryListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;
import standin.server.Wallets;

/** The wallet's settings area: transaction history and the other web pages, the wallet and app locks (pattern, fingerprint), changing and recovering the wallet PIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletSettingsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void theMonthsTransactionsAreListedAndOneIsDeleted() throws Exception {
        UserInfo tariro = AppTestSupport.signUpAndLogIn("Tariro");
        Wallets.link(tariro.getUserId(), "1", "263", tariro.getMobile(), "1357");
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "50");
        // Rudo sends 12 and then receives 4.50, so his history holds one debit and one credit, in
        // that order.
        Wallets.transfer(me.getUserId(), tariro.getUserId(), "1", "12");
        Wallets.transfer(tariro.getUserId(), me.getUserId(), "1", "4.50");

        // The history screen is built directly, with no intent, and is made visible so its rows
        // count as shown.
        TransactionHistoryDetialActivity history = Robolectric.buildActivity(TransactionHistoryDetialActivity.class).setup().visible().get();
        // The month is picked by the name TimeUtil gives for Calendar's month index, so the
        // current month's transfers are listed.
        AppTestSupport.clickText(history.getWindow().getDecorView(), TimeUtil.getMonthName(Calendar.getInstance().get(Calendar.MONTH)));
        // Each amount appears both signed with a currency symbol and as a bare figure, and all
        // four texts are awaited.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(history).containsAll(Arrays.asList("- $12.00", "+ $4.50", "12.00", "4.50")));
        assertTrue(AppTestSupport.visibleTexts(history).contains("Tariro"));

        // a long press offers to delete the row; it goes once the server has deleted it
        View row = rowShowing(history.getWindow().getDecorView(), "- $12.00");
        row.performLongClick();
        AppTestSupport.clickText(AppTestSupport.topWindowView(), StringUtils2.getString(R.string.common_ctrl_del));
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(history).contains("- $12.00"));
        assertEquals(1, Wallets.history(me.getUserId()).size());
        assertTrue(AppTestSupport.visibleTexts(history).contains("+ $4.50"));

        // The list icon opens the month list screen, recognised by its transaction title.
        AppTestSupport.tap(history.findViewById(R.id.iv_list));
        TransactionHistoryListActivity list = AppTestSupport.openNext(history);
        assertTrue(AppTestSupport.visibleTexts(list).contains(StringUtils2.getString(R.string.wallet_pm_transaction)));
    }

    @Test
    public void theTransactionHistoryRowOpensThePageOfTheMonthsTransactions() throws Exception {
        UserInfo tariro = AppTestSupport.signUpAndLogIn("Tariro");
        Wallets.link(tariro.getUserId(), "1", "263", tariro.getMobile(), "1357");
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "50");
        Wallets.transfer(me.getUserId(), tariro.getUserId(), "1", "12");
        Wallets.transfer(tariro.getUserId(), me.getUserId(), "1", "4.50");
        PaymentManagementActivity settings = openSettings();
        AppTestSupport.tap(settings, R.id.tv_transaction);
        com.belvelio.sasa.wallet.business.web.WalletWebActivity web = AppTestSupport.openNext(settings);
        // The page is fetched over HTTP from the URL the WebView loaded, because the WebView does
        // not render under Robolectric.
        String shown = pageOf(web);
        // The month is formatted as its full English name and four-digit year, matching the page's
        // heading for the current month.
        String month = new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date());
        // The contains check is needed because indexOf returns -1 for a missing text, which would
        // make the ordering comparison pass; with it, the newer credit must come before the older
        // debit.
        assertTrue(shown, shown.contains(month) && shown.indexOf("Tariro + 4.50") < shown.indexOf("Tariro - 12.00")
                && shown.contains("Tariro + 4.50"));
    }

    @Test
    public void theLimitsAndStatementRowsOpenTheUsersPages() throws Exception {
        UserInfo tariro = AppTestSupport.signUpAndLogIn("Tariro");
        Wallets.link(tariro.getUserId(), "1", "263", tariro.getMobile(), "1357");
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "50");
        Wallets.transfer(me.getUserId(), tariro.getUserId(), "1", "12");
        Store.account(me.getUserId()).kycLevel = 2;
        PaymentManagementActivity settings = openSettings();
        AppTestSupport.tap(settings, R.id.ll_limit);
        String shown = pageOf(AppTestSupport.openNext(settings));
        assertTrue(shown, shown.contains("Gold level") && shown.contains("Transfer a day: 2500 (1000 a transaction, 50 times)"));

        // the mobile-money gateway's statement page, for the user the address names
        AppTestSupport.tap(settings, R.id.ll_request);
        String statement = pageOf(AppTestSupport.openNext(settings));
        // The statement must name Rudo's number, with the "+263 " prefix used in the link, and
        // show the 12.00 sent to Tariro.
        assertTrue(statement, statement.contains("+263 " + me.getMobile()) && statement.contains("Tariro - 12.00"));
    }

    @Test
    public void thePaySettingsStatementRowOpensThePageOfTheBalances() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        // The balance is written as 300, and the statement page is expected to show it as "ZAR
        // 300.00".
        Store.account(me.getUserId()).payBalances.put("ZAR", new java.math.BigDecimal("300"));
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.iv_head_setting1);
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.tap(settings, R.id.ll_statement);
        Activity web = AppTestSupport.openNext(settings);
        String shown = pageOf(web);

        // the page at / sends its hash route on to the page of that path, as a browser does
        assertTrue(shown, shown.contains("location.replace(location.hash.substring(1))"));
        String url = lastLoadedUrl(web);
        // Replacing "/#/" with "/" turns the hash route into the path the page's script would go
        // to, so the fetch reads the statement without running the script.
        String statement = fetch(url.replace("/#/", "/"));
        assertTrue(statement, statement.contains("Wallet statement") && statement.contains("ZAR 300.00"));
    }

    @Test
    public void aPatternLockIsSetAfterTheWalletPin() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        PaymentManagementActivity settings = openSettings();
        AppTestSupport.tap(settings.findViewById(R.id.tv_lock));
        WalletLockActivity lock = AppTestSupport.openNext(settings);
        // Before any lock is chosen, the "disabled" marker is the one showing.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.iv_disable_select).getVisibility());

        AppTestSupport.tap(lock.findViewById(R.id.ll_shape));
        ShadowActivity.IntentForResult toVerify = Shadows.shadowOf(lock).getNextStartedActivityForResult();
        WalletLockVerifyActivity verify = Robolectric.buildActivity(WalletLockVerifyActivity.class, toVerify.intent).setup().get();
        // The wallet PIN is typed without the action key; the verify screen then moves on to the
        // pattern screen by itself, which drawNewPattern waits for.
        typePin(verify, "2581", false);
        String pattern = drawNewPattern(lock, toVerify, verify);
        // The mode and pattern are read from the wallet's lock store, and the pattern must equal
        // the first drawing the confirm screen received.
        assertEquals(2, WalletLockSp.getInstance().getLockMode());
        assertEquals(pattern, WalletLockSp.getInstance().getPattern());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.iv_shape_select).getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.iv_disable_select).getVisibility());
    }

    @Test
    public void aFingerprintLockIsSetAfterTheWalletPin() throws Exception {
        // a phone with a fingerprint sensor and one finger enrolled
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        // Only the sensor's shadow is needed here, so that authenticationSucceeds can later stand
        // in for a touch.
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        PaymentManagementActivity settings = openSettings();
        AppTestSupport.tap(settings.findViewById(R.id.tv_lock));
        WalletLockActivity lock = AppTestSupport.openNext(settings);
        AppTestSupport.tap(lock.findViewById(R.id.ll_finger));
        ShadowActivity.IntentForResult toVerify = Shadows.shadowOf(lock).getNextStartedActivityForResult();
        WalletLockVerifyActivity verify = Robolectric.buildActivity(WalletLockVerifyActivity.class, toVerify.intent).setup().get();
        typePin(verify, "2581", false);

        // the finger screen asks the sensor, and the user touches it with the enrolled finger
        AppTestSupport.waitFor(() -> Shadows.shadowOf(verify).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toFinger = Shadows.shadowOf(verify).getNextStartedActivityForResult();
        // The finger screen must be visible for it to start listening before the touch is
        // simulated.
        WalletFingerLockActivity finger = Robolectric.buildActivity(WalletFingerLockActivity.class, toFinger.intent).setup().visible().get();
        sensor.authenticationSucceeds();
        AppTestSupport.waitFor(finger::isFinishing);
        // Results travel back in order: the finger screen's result to the verify screen, then the
        // verify screen's to the lock screen.
        Shadows.shadowOf(verify).receiveResult(toFinger.intent, Shadows.shadowOf(finger).getResultCode(), null);
        Shadows.shadowOf(lock).receiveResult(toVerify.intent, Shadows.shadowOf(verify).getResultCode(), null);
        assertEquals(1, WalletLockSp.getInstance().getLockMode());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.iv_finger_select).getVisibility());
    }

    @Test
    public void anAppLockPatternIsSetFromTheAccountSettings() throws Exception {
        AppTestSupport.signUpAndLogIn("Rudo");
        // The account screen is reached through the main screen's Me row, not through the wallet,
        // so this lock is the app-wide one.
        com.belvelio.sasa.main.business.main.MainActivity main = com.belvelio.sasa.main.business.main.MainScreen.open().get();
        Activity account = com.belvelio.sasa.main.business.main.MainScreen.meRow(main, com.belvelio.sasa.main.R.string.me_txt_account);
        AppTestSupport.clickText(account.getWindow().getDecorView(), account.getString(com.belvelio.sasa.main.R.string.app_lock_pm_lock));
        WalletLockActivity lock = Robolectric.buildActivity(WalletLockActivity.class, AppTestSupport.waitForStart(WalletLockActivity.class)).setup().get();
        AppTestSupport.tap(lock.findViewById(R.id.ll_shape));

        // the app lock asks for no wallet PIN: the pattern is drawn at once, and kept as the app's
        ShadowActivity.IntentForResult toVerify = Shadows.shadowOf(lock).getNextStartedActivityForResult();
        WalletLockVerifyActivity verify = Robolectric.buildActivity(WalletLockVerifyActivity.class, toVerify.intent).setup().get();
        // No PIN is typed here: the verify screen goes straight to the pattern screen, and
        // drawNewPattern waits for it.
        String pattern = drawNewPattern(lock, toVerify, verify);
        // The pattern is stored in LockManager, and the wallet lock store reads back 3 after this
        // path.
        assertEquals(2, LockManager.getInstance().getLockType());
        assertEquals(pattern, LockManager.getInstance().getPattern());
        assertEquals(3, WalletLockSp.getInstance().getLockMode());
    }

    @Test
    public void theWalletPinIsChangedAfterTheOldOneIsVerified() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        PaymentManagementActivity settings = openSettings();
        AppTestSupport.tap(settings.findViewById(R.id.tv_reset));
        PasswordActivity old = AppTestSupport.openNext(settings);
        typePin(old, "2581", true);
        AppTestSupport.waitFor(old::isFinishing);

        // The screen for the new PIN is the one the finished old-PIN screen started.
        PasswordActivity renew = AppTestSupport.openNext(old);
        typePin(renew, "1470", true);
        AppTestSupport.waitFor(renew::isFinishing);
        assertEquals("1470", Wallets.wallet(me.getUserId()).pin);
        assertTrue(AppTestSupport.lastToastTexts().contains(StringUtils2.getString(R.string.common_tip_sus)));
    }

    @Test
    public void aForgottenPinIsClearedWithThePaymentMethodsForRelinking() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        PaymentManagementActivity settings = openSettings();
        AppTestSupport.tap(settings.findViewById(R.id.tv_reset));
        PasswordActivity old = AppTestSupport.openNext(settings);
        // 9999 is not the linked PIN, so the screen shows the incorrect tip instead of finishing.
        typePin(old, "9999", true);
        AppTestSupport.waitFor(() -> old.findViewById(R.id.tv_incorrect_tip).getVisibility() == View.VISIBLE);
        assertTrue(AppTestSupport.visibleTexts(old).toString().contains(StringUtils2.getString(R.string.wallet_tip_incorrect_pwd1)));

        // Tapping the tip and confirming the dialog starts recovery; the screen then finishes with
        // RESULT_OK.
        AppTestSupport.tap(old.findViewById(R.id.tv_incorrect_tip));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), StringUtils2.getString(R.string.common_ctrl_confirm));
        AppTestSupport.waitFor(old::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(old).getResultCode());
        assertTrue(Wallets.wallet(me.getUserId()).cards.isEmpty());
        assertEquals(null, Wallets.wallet(me.getUserId()).pin);
    }

    @Test
    public void theLockedAppOpensWithTheDrawnPattern() throws Exception {
        AppTestSupport.signUpAndLogIn("Rudo");
        AppLockEnterVerifyActivity lock = launchLocked();
        // The lock screen's own pattern view is drawn on directly; it finishes on the same call,
        // so no wait is needed.
        drawL(lock.findViewById(R.id.pattern_lock));
        assertTrue(lock.isFinishing());
        assertTrue(com.belvelio.sasa.common.user.UserCookies.isLoggedIn());
    }

    @Test
    public void aForgottenAppLockIsLiftedWithTheAccountPassword() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Store.setPassword(me.getUserId(), "Harare#2026");
        AppLockEnterVerifyActivity lock = launchLocked();
        AppTestSupport.tap(lock.findViewById(R.id.tv_action));
        AppLockForgetActivity forget = AppTestSupport.openNext(lock);
        // The forget screen shows the signed-in user's name before asking for the password.
        assertTrue(AppTestSupport.visibleTexts(forget).contains("Rudo"));

        AppTestSupport.type(forget.findViewById(R.id.passwordEt), "Harare#2026");
        AppTestSupport.tap(forget.findViewById(R.id.confirmTv));
        AppTestSupport.waitFor(forget::isFinishing);
        // After the right password the lock is lifted, and the lock type reads back 3.
        assertFalse(LockManager.getInstance().isLocked());
        assertEquals(3, LockManager.getInstance().getLockType());
    }

    @Test
    public void theIdleWalletOpensWithTheDrawnPattern() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "64.25");
        // a wallet lock set earlier (the L drawn below), and the wallet not unlocked within the idle time
        WalletLockSp.getInstance().setLockType(2);
        WalletLockSp.getInstance().setPattern("0367");
        com.belvelio.sasa.main.business.main.MainActivity main = Robolectric.buildActivity(com.belvelio.sasa.main.business.main.MainActivity.class)
                .setup().windowFocusChanged(true).get();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(com.belvelio.sasa.main.R.id.tabLayout);
        AppTestSupport.tap(tabs.getTabAt(0).view);
        View pattern = main.findViewById(R.id.enter_verify).findViewById(R.id.pattern_lock);
        AppTestSupport.waitFor(pattern::isShown);
        // While the pattern is showing, the 64.25 balance must not be visible.
        assertFalse(AppTestSupport.visibleTexts(main).contains("64.25"));

        drawL(pattern);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("64.25"));
    }

    @Test
    public void aLinkedAccountsOwnPinIsResetWithTheWalletPin() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        PaymentManagementActivity settings = openSettings();
        AppTestSupport.tap(settings.findViewById(R.id.tv_reset_pin));
        CardResetPinActivity reset = AppTestSupport.openNext(settings);
        // The reset button becomes clickable only once the screen has loaded the linked account.
        AppTestSupport.waitFor(() -> reset.findViewById(R.id.tv_reset_pin).isClickable());
        AppTestSupport.tap(reset, R.id.tv_reset_pin);

        PasswordActivity pin = AppTestSupport.openNext(reset);
        typePin(pin, "2581", true);
        AppTestSupport.waitFor(pin::isFinishing);
        Activity done = AppTestSupport.openNext(pin);
        assertTrue(AppTestSupport.visibleTexts(done).contains(StringUtils2.getString(R.string.txt_reset_successfully)));
        assertEquals(1, Wallets.wallet(me.getUserId()).cards.get(0).pinResets);
    }

    @Test
    public void theNextOfKinIsAddedFromTheSettingsAndShown() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        PaymentManagementActivity settings = openSettings();
        UpdateNextOfKinActivity form;
        // the user taps Add before the server has answered for the record (the stand-in answers once its store is free)
        synchronized (Store.class) {
            AppTestSupport.tap(settings, R.id.ll_next_of_kin);
            NextOfKinActivity kin = AppTestSupport.openNext(settings);
            AppTestSupport.tap(kin, R.id.titleRightTv);
            form = AppTestSupport.openNext(kin);
        }
        AppTestSupport.type(form.findViewById(R.id.et_first_name), "Chipo");
        AppTestSupport.type(form.findViewById(R.id.et_last_name), "Moyo");
        AppTestSupport.type(form.findViewById(R.id.et_relationship), "Sister");
        AppTestSupport.type(form.findViewById(R.id.et_mobile_number), "772000111");
        AppTestSupport.type(form.findViewById(R.id.et_id_number), "63-123456A70");
        AppTestSupport.tap(form, R.id.ilet_date_of_birth);
        // The date picker's confirm is clicked without changing the date, so its default date is
        // taken.
        AppTestSupport.clickText(form.getWindow().getDecorView(), StringUtils2.getString(R.string.common_ctrl_confirm));
        AppTestSupport.tap(form, R.id.ilet_nationality);
        com.belvelio.sasa.main.business.region.RegionActivity region = Robolectric.buildActivity(
                com.belvelio.sasa.main.business.region.RegionActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.main.business.region.RegionActivity.class)).setup().get();
        android.widget.ListView countries = region.findViewById(com.belvelio.sasa.main.R.id.listview);
        // The country list loads after the screen opens, so the click waits for at least one
        // entry.
        AppTestSupport.waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 0);
        AppTestSupport.clickText(countries, "Botswana (+267)");
        AppTestSupport.tap(form, R.id.titleRightTv);
        AppTestSupport.waitFor(form::isFinishing);
        assertEquals("BWA", Wallets.nextOfKin(me.getUserId()).get("nationality"));
        assertEquals("Sister", Wallets.nextOfKin(me.getUserId()).get("relationShip"));

        AppTestSupport.tap(settings, R.id.ll_next_of_kin);
        NextOfKinActivity shown = AppTestSupport.openNext(settings);
        // Reopening next of kin shows the saved record, with the first and last names joined.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(shown).containsAll(Arrays.asList("Chipo Moyo", "Botswana", "63-123456A70")));
        assertTrue(AppTestSupport.visibleTexts(shown).contains(StringUtils2.getString(R.string.pay_text_update)));
    }

    /** The app started (splash, then the main screen) with an app lock set earlier, the L drawn below: the lock screen it opens. */
    private static AppLockEnterVerifyActivity launchLocked() throws Exception {
        // The app lock is set before the splash is built, so the app finds it while it starts;
        // lock type 2 with "0367" is the L that drawL draws.
        LockManager.getInstance().setLockType(2);
        LockManager.getInstance().setPattern("0367");
        // Splash, then main, then the lock screen are each built in the order they are started,
        // and every step waits for the previous one to start the next.
        Robolectric.buildActivity(com.belvelio.sasa.main.business.start.SplashActivity.class).setup();
        Robolectric.buildActivity(com.belvelio.sasa.main.business.main.MainActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.main.business.main.MainActivity.class)).setup();
        return Robolectric.buildActivity(AppLockEnterVerifyActivity.class,
                AppTestSupport.waitForStart(AppLockEnterVerifyActivity.class)).setup().visible().get();
    }

    /** The wallet home (tab 0) -> its settings icon. */
    private static PaymentManagementActivity openSettings() throws Exception {
        // The wallet home is opened first, because the settings need the primary account it
        // stores.
        com.belvelio.sasa.main.business.main.MainActivity main = com.belvelio.sasa.wallet.business.WalletHome.open();
        // the settings open for the linked primary account, once the home has stored it
        AppTestSupport.waitFor(() -> com.belvelio.sasa.common.db.dao.WalletBindCardDao.getInstance().getPrimaryCard() != null);
        AppTestSupport.tap(main, R.id.iv_head_setting1);
        return Robolectric.buildActivity(PaymentManagementActivity.class, AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
    }

    /** The page the wallet web screen loaded, as the web view asks for it, with the cookies the app set for it. */
    private static String pageOf(Activity web) throws Exception {
        // The WalletWebActivity's page is not rendered, so its HTML is read over HTTP instead.
        return fetch(lastLoadedUrl(web));
    }

    private static String lastLoadedUrl(Activity web) {
        // Returns the URL the WebView last loaded, as Robolectric recorded it.
        return Shadows.shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        page.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(url));
        // The whole body is read and decoded as UTF-8.
        return new String(page.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Returns the first WebView found by a depth-first search, or null when none is present.
     */
    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** From the lock verify screen, once it has opened the pattern screen: an L drawn and confirmed, each result handed back; the pattern. */
    private static String drawNewPattern(WalletLockActivity lock, ShadowActivity.IntentForResult toVerify, WalletLockVerifyActivity verify)
            throws Exception {
        // The verify screen may open the pattern screen after a delay, so the test polls with peek
        // before taking the request.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(verify).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPattern = Shadows.shadowOf(verify).getNextStartedActivityForResult();
        WalletPatternLockActivity draw = Robolectric.buildActivity(WalletPatternLockActivity.class, toPattern.intent).setup().visible().get();
        drawL(draw.findViewById(R.id.pattern_lock));
        // After the first drawing, the draw screen starts a second instance of the same screen to
        // confirm the pattern.
        ShadowActivity.IntentForResult toConfirm = Shadows.shadowOf(draw).getNextStartedActivityForResult();
        WalletPatternLockActivity confirm = Robolectric.buildActivity(WalletPatternLockActivity.class, toConfirm.intent).setup().visible().get();
        drawL(confirm.findViewById(R.id.pattern_lock));
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirm).getResultCode());

        // each screen hands the result back to the one that asked for it
        Shadows.shadowOf(draw).receiveResult(toConfirm.intent, Activity.RESULT_OK, null);
        Shadows.shadowOf(verify).receiveResult(toPattern.intent, Shadows.shadowOf(draw).getResultCode(), null);
        Shadows.shadowOf(lock).receiveResult(toVerify.intent, Shadows.shadowOf(verify).getResultCode(), null);
        // The first drawing reaches the confirm screen under the "firstKey" extra, so it is
        // returned as the pattern that was set.
        return toConfirm.intent.getStringExtra("firstKey");
    }

    /** Types the digits on the screen's PIN pad; with action, presses the pad's action key after them. */
    private static void typePin(Activity screen, String digits, boolean action) {
        // The array is indexed by digit value: '2' - '0' is 2, which picks pay_keyboard_two; a
        // character that is not a digit falls outside the array.
        int[] keys = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three, R.id.pay_keyboard_four,
                R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};
        for (char c : digits.toCharArray()) {
            AppTestSupport.tap(screen.findViewById(keys[c - '0']));
        }
        if (action) {
            AppTestSupport.tap(screen.findViewById(R.id.pay_keyboard_action));
        }
    }

    /** Draws an L (down the left column, then one dot right) on the pattern view. */
    private static void drawL(View pattern) {
        // The points are fractions of the view's size: 1/6, 0.5 and 5/6 are the centres of a 3×3
        // grid's columns and rows. The drag goes from the top-left down to the bottom-left dot,
        // then one dot right, passing dots 0, 3, 6 and 7, counted row by row.
        AppTestSupport.drag(pattern, new float[]{1 / 6f, 1 / 6f}, new float[]{1 / 6f, 0.5f}, new float[]{1 / 6f, 5 / 6f}, new float[]{0.5f, 5 / 6f});
    }

    /** The list row (RecyclerView child) holding the text. */
    private static View rowShowing(View view, String text) {
        // The text must match exactly; the walk then climbs parents until the next one is the
        // RecyclerView, and that child is the row.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            View v = view;
            while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        // Only visible groups are searched, so rows hidden from view are never returned.
        if (view instanceof android.view.ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = rowShowing(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
