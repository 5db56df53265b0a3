/*
 * Drives the anchor's stars screen through the real UI with Robolectric and checks the results in
 * the Store and Lives objects. The three tests cover cashing stars out into the wallet, a cash-out
 * refused because the wallet lacks the order's currency, and buying a stars package paid with the
 * wallet PIN. setUp signs a user in and gives the account a wallet status and a zero USD balance
 * before any screen opens. openStars then walks from Me to Live stream settings to Stars, and
 * returns only once the balance shown matches the one asked for. Each test sets up its stars or
 * money before it calls openStars.
 */
package com.belvelio.sasa.live.activtiy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import standin.server.Lives;
import standin.server.Store;

/** The stars of a live anchor, from Me → Live stream settings → Stars: cashing them out into the wallet, buying more. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LiveStarsTest {

    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Tendai");
        Store.account(me.getUserId()).walletStatus = 1;
        // A USD entry at zero gives the cash-out a currency to credit; the refusal test clears
        // this map and puts ZAR in its place.
        Store.account(me.getUserId()).payBalances.put("USD", new BigDecimal("0"));
    }

    /** Me → Live stream settings → Stars, once it shows this balance. */
    private static LiveStarsActivity openStars(String balance) throws Exception {
        MainActivity main = MainScreen.open().get();
        MainScreen.tab(main, com.belvelio.sasa.main.R.string.main_tab_setting);
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Live stream settings");
        // Robolectric records started activities without launching them, so the settings screen is
        // built from the captured intent.
        Intent open = AppTestSupport.waitForStart(LiveStreamManageActivity.class);
        LiveStreamManageActivity settings = Robolectric.buildActivity(LiveStreamManageActivity.class, open).setup().get();
        AppTestSupport.clickText(settings.getWindow().getDecorView(), "Stars");
        LiveStarsActivity stars = AppTestSupport.openNext(settings);
        // The whole text is compared, so openStars("250") does not pass on a balance such as
        // "2500".
        AppTestSupport.waitFor(() -> balance.equals(((android.widget.TextView) stars.findViewById(R.id.live_money_num)).getText().toString()));
        return stars;
    }

    @Test
    public void receivedStarsAreCashedOutIntoTheWallet() throws Exception {
        // Both cash-out tests set up the appreciation account and receive 250 stars the same way,
        // so the wallet's currency is the only thing that differs between them.
        Lives.appreciationAccount(me.getUserId());
        Lives.received(me.getUserId(), 250, "Farai");
        LiveStarsActivity stars = openStars("250");

        AppTestSupport.tap(stars, R.id.live_liquidate);
        // peekNextStartedActivity leaves the intent queued, so openNext still finds it afterwards.
        AppTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(stars).peekNextStartedActivity() != null);
        LiveStarsWithdrawalActivity cashOut = AppTestSupport.openNext(stars);
        AppTestSupport.type(cashOut.findViewById(R.id.et_stars_input_number), "200");
        AppTestSupport.tap(cashOut, R.id.tv_liquidate_btn);
        // The confirmation holding tv_order_value must be showing before tv_ok is tapped.
        AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(R.id.tv_order_value) != null);
        AppTestSupport.tap(cashOut, R.id.tv_ok);
        AppTestSupport.waitFor(cashOut::isFinishing);
        // 250 received less 200 cashed out leaves 50. The next assertion uses BigDecimal.equals,
        // which also compares scale, so the balance must be exactly 1.40 and not 1.4.
        assertEquals(50, Lives.stars(me.getUserId()));
        // 200 stars at 0.01 USD, 70% paid out
        assertEquals(new BigDecimal("1.40"), Store.account(me.getUserId()).payBalances.get("USD"));
    }

    @Test
    public void cashingOutIntoAWalletWithoutTheOrdersDefaultCurrencyIsRefusedAndKeepsTheStars() throws Exception {
        // the order marks USD as its default currency; this wallet holds only ZAR
        Store.account(me.getUserId()).payBalances.clear();
        Store.account(me.getUserId()).payBalances.put("ZAR", new BigDecimal("0"));
        Lives.appreciationAccount(me.getUserId());
        Lives.received(me.getUserId(), 250, "Farai");
        LiveStarsActivity stars = openStars("250");

        AppTestSupport.tap(stars, R.id.live_liquidate);
        AppTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(stars).peekNextStartedActivity() != null);
        LiveStarsWithdrawalActivity cashOut = AppTestSupport.openNext(stars);
        AppTestSupport.type(cashOut.findViewById(R.id.et_stars_input_number), "200");
        AppTestSupport.tap(cashOut, R.id.tv_liquidate_btn);
        AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(R.id.tv_order_value) != null);
        AppTestSupport.tap(cashOut, R.id.tv_ok);
        // The refusal shows up as a toast instead of the screen closing.
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Not enough stars, or no such wallet currency"));
        // All 250 stars remain, so nothing was taken by the refused cash-out.
        assertEquals(250, Lives.stars(me.getUserId()));
    }

    @Test
    public void starsAreBoughtAndPaidFromTheWallet() throws Exception {
        // Five USD covers the USD 1.00 package, and the PIN set here is the one typed on the pay
        // pad below.
        Store.account(me.getUserId()).payBalances.put("USD", new BigDecimal("5"));
        Store.setPayPin(me.getUserId(), "2580");
        LiveStarsActivity stars = openStars("0");

        // Purchase → the 100 stars package → its order → pay with the wallet PIN
        AppTestSupport.tap(stars, R.id.live_purchase);
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("USD 1.00"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "USD 1.00");
        // The first tv_ok confirms the chosen package; the second confirms the order that lists
        // 100 stars.
        AppTestSupport.tap(stars, R.id.tv_ok);
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("100 stars"));
        AppTestSupport.tap(stars, R.id.tv_ok);
        // The cashier screen is built from its captured start intent, since Robolectric does not
        // launch it.
        com.belvelio.sasa.pay.business.cashierdesk.PrePayVerifyActivity pay = Robolectric.buildActivity(
                com.belvelio.sasa.pay.business.cashierdesk.PrePayVerifyActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.pay.business.cashierdesk.PrePayVerifyActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(com.belvelio.sasa.pay.R.id.psi_view) != null);
        android.view.View pad = AppTestSupport.topWindowView();
        // Each PIN digit is a key on the pay pad, found by its text; the digits match the PIN from
        // setPayPin.
        for (char digit : "2580".toCharArray()) {
            AppTestSupport.clickText(pad, String.valueOf(digit));
        }
        AppTestSupport.tap(pad.findViewById(com.belvelio.sasa.pay.R.id.pay_keyboard_action));
        AppTestSupport.waitFor(pay::isFinishing);
        // back on the stars screen: the payment's result
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(stars.getString(R.string.common_tip_sus)));
        // The purchase added exactly the package's 100 stars to the zero balance.
        assertEquals(100, Lives.stars(me.getUserId()));
        // 5 less 1.00 is 4.00, and the scale must match as well because BigDecimal.equals compares
        // it.
        assertEquals(new BigDecimal("4.00"), Store.account(me.getUserId()).payBalances.get("USD"));
    }
}
