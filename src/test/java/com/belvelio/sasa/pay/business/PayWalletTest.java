/*
 * Drives the main screen under Robolectric to check two wallet views against account state seeded
 * in Store: the limit detail reached from tab 4, and the balance shown on tab 0. Each test signs a
 * user up, sets walletStatus on that account, builds MainActivity with window focus, and switches
 * tabs through tapTab. It then waits for the screen to catch up with its asynchronous loads.
 * Robolectric records started activities rather than launching them, so the limits test takes the
 * Intent from waitForStart and builds PayLimitDetailActivity from it.
 */
package com.belvelio.sasa.pay.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainFragment;
import com.belvelio.sasa.pay.business.limit.PayLimitDetailActivity;
import com.belvelio.sasa.pay.business.main.V3PayIndexFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import standin.server.Store;

/** The pay wallet: its limits from the Me tab and the pay home tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayWalletTest {

    @Before
    public void setUp() throws Exception {
        // Comes before each test's sign-up, since every test here goes on to write to Store
        // accounts directly.
        AppTestSupport.useStandIns();
    }

    @Test
    public void meTabShowsTheWalletLimitsOfTheUsersLevel() throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn("Nyasha");
        Store.account(user.getUserId()).walletStatus = 1;
        // windowFocusChanged(true) after setup gives the activity window focus on top of the
        // create, start and resume that setup runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentLL);
        tapTab(main, 4);
        // Waits until the app has read the seeded status into AppConfig, so the tap on upgradeRl
        // below meets a Me tab that has picked it up.
        AppTestSupport.waitFor(() -> com.belvelio.sasa.common.config.AppConfig.walletStatus == 1);
        AppTestSupport.tap(main.findViewById(R.id.upgradeRl));
        // The limits screen is built from the Intent the app asked to start, so any extras it
        // carries reach PayLimitDetailActivity.
        Intent next = AppTestSupport.waitForStart(PayLimitDetailActivity.class);

        PayLimitDetailActivity limits = Robolectric.buildActivity(PayLimitDetailActivity.class, next).setup().get();
        // The expected total of 1,200.00 is 500 + 500 + 200, and Left is that total less Used
        // 0.00. The first 18 texts are compared in screen order, so a moved or renamed label fails
        // the test.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(limits).contains("Transfer"));
        // level 1 (bronze) in the Zimbabwean wallet's currency: a day's limits of 500, 500 and 200 (transfers 200 at a time), nothing used yet
        assertEquals(Arrays.asList("Limits", "Current level", "Bronze access", "ZWG", "Daily", "Monthly", "Total limit", "1,200.00",
                "Used", "0.00", "Left", "1200.00", "Transfer", "0.0", "/", "500.0", "Per transaction:", "200.0"),
                AppTestSupport.visibleTexts(limits).subList(0, 18));
    }

    @Test
    public void payTabShowsTheWalletBalance() throws Exception {
        // outside the mobile-money countries (263, 257, 266) tab 0 is the pay home
        UserInfo user = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.Account account = Store.account(user.getUserId());
        account.walletStatus = 1;
        // The store holds 1250.5 while the assertion expects "1250.50", so the pay home is checked
        // for two decimals.
        account.payBalances.put("ZAR", new BigDecimal("1250.5"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentLL);
        tapTab(main, 0);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this looks up the page at position 0 and checks that it is the pay home.
        assertTrue(tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + tabs.viewPager.getId() + ":0") instanceof V3PayIndexFragment);
        // the pay home asks for the balance when it leaves the screen and shows it on the next visit, with the
        // pay country that the wallet's start data (asked for by the main screen) saved by then
        AppTestSupport.waitFor(() -> !PaySharedPrefs.getInstance().getCountry().isEmpty());
        // The round trip through tab 1 is the leave-and-return that the balance request described
        // above needs.
        tapTab(main, 1);
        tapTab(main, 0);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("1250.50"));
        List<String> texts = AppTestSupport.visibleTexts(main);
        // indexOf finds the first "Balance", and the next three texts must be the Details link,
        // the currency and the amount. If "Balance" were missing, indexOf would return -1 and
        // subList would throw instead of failing the assertion.
        assertEquals(Arrays.asList("Balance", "Details", "ZAR", "1250.50"), texts.subList(texts.indexOf("Balance"), texts.indexOf("Balance") + 4));
        // Awaited on its own, since the country name need not be on screen at the moment the
        // balance is.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("South Africa"));
    }

    /**
     * Taps the view of the TabLayout tab at index. getTabAt returns null for an index past the
     * last tab, so a wrong index ends in a NullPointerException.
     */
    private static void tapTab(MainActivity main, int index) {
        AppTestSupport.tap(((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).view);
    }
}
