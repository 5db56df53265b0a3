/*
 * Drives the wallet's airtime and bundle purchase screens end to end under Robolectric, against
 * the Wallets records in standin.server that each test seeds. Each purchase test signs up, links
 * an account, reaches AirTimeRechargeActivity through the wallet home's Airtime entry and picks an
 * offer by its visible text. It then pays, waits for the screen to finish and reads back the
 * server's airtime, bundle, debt and balance figures. Two further tests build BrundyActivity and
 * ResultCallbackActivity directly, from an intent or from the shared ResultCallbackBean, instead
 * of going through the home.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import android.content.Intent;
import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.ResultCallbackBean;
import com.belvelio.sasa.wallet.business.WalletHome;
import com.belvelio.sasa.wallet.business.WalletTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Wallets;

/** Airtime from the wallet home's Airtime biller: an amount of the country's offers for the user's own phone, paid with the PIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirTimeRechargeTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; all of them seed or read standin.server records, so each depends
        // on this having been called first.
        AppTestSupport.useStandIns();
    }

    @Test
    public void airtimeIsBoughtForTheOwnPhoneWithThePin() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        // The PIN "2581" given here is the one typed into the pay dialog below; a different PIN
        // there would not pay.
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        // 20 deposited so the 5.00 offer can be paid: 20 − 5.00 leaves the 15.00 checked at the
        // end.
        Wallets.deposit("263", me.getMobile(), "20");
        MainActivity main = WalletHome.open();
        // The home fills in after opening, so the click waits until "Airtime" is among the visible
        // texts and has a target.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Airtime"));
        AppTestSupport.clickText(WalletHome.root(main), "Airtime");

        AirTimeRechargeActivity airtime = AppTestSupport.openNext(main);
        // Offers arrive after the screen opens; "5.00" is one of the amounts listed for country
        // 263, and clicking before it shows would find nothing.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(airtime).contains("5.00"));
        AppTestSupport.clickText(airtime.getWindow().getDecorView(), "5.00");
        AppTestSupport.tap(airtime, R.id.tv_pay);
        // The pay dialog is found as the window holding the soft_view keyboard, and the PIN
        // matches the one linked above.
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");
        // The screen finishes once the purchase completes; reading the server before then could
        // miss the payment.
        AppTestSupport.waitFor(airtime::isFinishing);
        assertEquals(new BigDecimal("5.00"), Wallets.airtime("263", me.getMobile()));
        assertEquals(new BigDecimal("15.00"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void aBundleIsPaidFromAnAccountApprovedOnThePhone() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        // Linked with "2" rather than "1": the pay step then shows a confirm button instead of the
        // PIN keyboard, which the tap on common_ctrl_confirm below relies on.
        Wallets.link(me.getUserId(), "2", "263", me.getMobile(), "2581");
        // 10 deposited and 9.00 left afterwards, so Data 1GB costs 1.00.
        Wallets.deposit("263", me.getMobile(), "10");
        AirTimeRechargeActivity airtime = openAirtime();
        // Bundles sit on the second tab, not on the default airtime list.
        AppTestSupport.tap(airtime, R.id.tv_tab_two);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(airtime).contains("Data 1GB"));
        AppTestSupport.clickText(airtime.getWindow().getDecorView(), "Data 1GB");
        AppTestSupport.tap(airtime, R.id.tv_pay);
        // The confirm button is looked up by its string resource in the topmost window, which is
        // the approval prompt.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), StringUtils2.getString(R.string.common_ctrl_confirm));
        AppTestSupport.waitFor(airtime::isFinishing);
        assertEquals(List.of("Data 1GB"), Wallets.bundles("263", me.getMobile()));
        assertEquals(new BigDecimal("9.00"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void airtimeIsTakenOnCreditForTheAccountsPhone() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        // No deposit is made: the credit tab pays with a zero balance.
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        AirTimeRechargeActivity airtime = openAirtime();
        AppTestSupport.tap(airtime, R.id.tv_tab_three);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(airtime).contains("Talk 1.00"));
        AppTestSupport.clickText(airtime.getWindow().getDecorView(), "Talk 1.00");
        AppTestSupport.tap(airtime, R.id.tv_pay);
        // tv_art_pay in the popup takes the offer on credit.
        AppTestSupport.tap(AppTestSupport.topWindowView().findViewById(R.id.tv_art_pay));
        AppTestSupport.waitFor(airtime::isFinishing);
        assertEquals(new BigDecimal("1.00"), Wallets.airtime("263", me.getMobile()));
        // Credit of 1.00 airtime is recorded as 1.00 owed, the same as its face value.
        assertEquals(new BigDecimal("1.00"), Wallets.airtimeOwed("263", me.getMobile()));
    }

    @Test
    public void aDataBundleIsTakenOnCreditForTheAccountsPhone() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        AirTimeRechargeActivity airtime = openAirtime();
        AppTestSupport.tap(airtime, R.id.tv_tab_three);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(airtime).contains("Data 100MB"));
        AppTestSupport.clickText(airtime.getWindow().getDecorView(), "Data 100MB");
        AppTestSupport.tap(airtime, R.id.tv_pay);
        AppTestSupport.tap(AppTestSupport.topWindowView().findViewById(R.id.tv_art_pay));
        AppTestSupport.waitFor(airtime::isFinishing);
        assertEquals(List.of("Data 100MB"), Wallets.bundles("263", me.getMobile()));
        // A bundle taken on credit is also recorded as owed, here 1.00 for Data 100MB.
        assertEquals(new BigDecimal("1.00"), Wallets.airtimeOwed("263", me.getMobile()));
    }

    @Test
    public void theBiramaraPageOpensWithNoCardOfItsCountry() throws Exception {
        // No Wallets.link follows, so the user has no account of any country when the page opens.
        AppTestSupport.signUpAndLogIn("Rudo");
        BillerModel.BillerItem biller = new BillerModel.BillerItem();
        // Only the country code is set on the biller; it reaches the activity through the
        // "billerItem" extra.
        biller.setCountryCode("257");
        BrundyActivity brundy = Robolectric.buildActivity(BrundyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrundyActivity.class).putExtra("billerItem", biller)).setup().get();
        // Passes once a BrundyTwoFragment has a view whose lly_dialog already has a click listener
        // attached.
        AppTestSupport.waitFor(() -> brundy.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BrundyTwoFragment
                && f.getView() != null && f.getView().findViewById(R.id.lly_dialog).hasOnClickListeners()));
    }

    @Test
    public void aResultScreenTurnedKeepsItsResult() throws Exception {
        // The shared bean is filled before the activity is built, since the screen reads its icon,
        // state and description from it.
        ResultCallbackBean bean = ResultCallbackBean.getInstance();
        bean.setIconState(R.drawable.watch_icon_pre_pay_success);
        bean.setPayState(R.string.common_tip_sus);
        bean.setDescribeState("Bundle bought");
        ActivityController<ResultCallbackActivity> result = Robolectric.buildActivity(ResultCallbackActivity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change would; the
        // description must still be shown afterwards.
        result.recreate();
        assertEquals("Bundle bought", ((TextView) result.get().findViewById(R.id.tv_business_name)).getText().toString());
    }

    /** The wallet home's Airtime biller. */
    private static AirTimeRechargeActivity openAirtime() throws Exception {
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Airtime"));
        AppTestSupport.clickText(WalletHome.root(main), "Airtime");
        // Callers seed the account before calling, since the home reads it when it opens.
        return AppTestSupport.openNext(main);
    }
}
