/*
 * Checks that an order one account places with the pay gateway can be opened from a link and paid
 * by another with the PIN. setUp makes a shop account and a paying account with 300 ZAR and PIN
 * 2580. openOrder sends the link through the splash and main screens to the order screen and waits
 * until it is ready to pay; payWithPin enters the PIN and builds the result page. The first test
 * checks that 75 moves between the balances. The second passes the order in a PAY_DATA extra that
 * names the shop's app, and checks that the result broadcast is addressed to that package.
 */
package com.belvelio.sasa.pay.business.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.start.SplashActivity;
import com.belvelio.sasa.pay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import standin.server.Store;

/** Paying an order another app placed with the pay gateway: its pay link opens the app, which shows the order and pays it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaySdkOrderTest {

    private UserInfo shop;
    private UserInfo me;
    /**
     * Holds the same map object as the paying account's payBalances, so the assertions see the
     * balance the store holds after paying.
     */
    private Map<String, BigDecimal> myBalances;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        shop = AppTestSupport.signUpAndLogIn("Kasi Shop", "ZA", "27");
        me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        myBalances = Store.account(me.getUserId()).payBalances;
        myBalances.put("ZAR", new BigDecimal("300"));
        Store.setPayPin(me.getUserId(), "2580");
    }

    @Test
    public void theShopsPayLinkShowsTheOrderAndPaysItWithThePin() throws Exception {
        // A 75 ZAR order from the shop; payNo identifies it both in the link and in the store.
        String payNo = Store.placePayOrder(shop.getUserId(), "ZAR", "75", "2 x Bread");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("fendano://com.belvelio.sasa.open/sdk?key=PaySdk&paymentId=" + payNo + "&PaySdkId=kasi"));
        PaySDKThirdPartyCallActivity order = openOrder(link);
        List<String> texts = AppTestSupport.visibleTexts(order);
        assertTrue(texts.toString(), texts.contains("Kasi Shop") && texts.contains("ZAR"));
        PaySDKResultPageActivity result = payWithPin(order);
        assertTrue(AppTestSupport.visibleTexts(result).toString(),
                AppTestSupport.visibleTexts(result).contains(result.getString(R.string.common_tip_submitted_successful)));
        assertEquals(me.getUserId(), Store.payOrderPaidBy(payNo));
        // 300 minus 75 gives 225.00; BigDecimal.equals also compares scale, so the payer must hold
        // 225.00 and the shop exactly 75.
        assertEquals(new BigDecimal("225.00"), myBalances.get("ZAR"));
        assertEquals(new BigDecimal("75"), Store.account(shop.getUserId()).payBalances.get("ZAR"));
    }

    @Test
    public void theResultGoesBackToTheShopsAppThatAskedForThePayment() throws Exception {
        String payNo = Store.placePayOrder(shop.getUserId(), "ZAR", "75", "2 x Bread");
        // the shop's app names itself in the pay data, so that the user comes back to it with the result
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fendano://com.belvelio.sasa.open/sdk?key=PaySdk&PaySdkId=kasi"))
                .putExtra("PAY_DATA", "{\"paymentId\":\"" + payNo + "\",\"appPkgName\":\"za.kasi.shop\",\"appClassName\":\"za.kasi.shop.PaidActivity\"}");
        PaySDKResultPageActivity result = payWithPin(openOrder(link));
        AppTestSupport.tap(result.findViewById(R.id.tv_return));

        Intent sent = null;
        // If several pay-result broadcasts were sent, the last one is kept.
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AidlService.ACTION_PAY_RESULT.equals(i.getAction())) {
                sent = i;
            }
        }
        assertTrue("no pay result was sent", sent != null);
        assertEquals(10004, sent.getIntExtra(AidlService.EXTRA_PAY_RESULT, 0));
        // The broadcast must be addressed to the shop app's package, not sent to every receiver.
        assertEquals("za.kasi.shop", sent.getPackage());
    }

    /** Opens the shop's pay link in the app; returns the order once it shows with my ways to pay it (the first, my ZAR balance, chosen). */
    private static PaySDKThirdPartyCallActivity openOrder(Intent link) throws Exception {
        // The link enters through the splash screen, which starts main, which then starts the
        // order screen; each screen is built from the start its predecessor recorded.
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        Robolectric.buildActivity(MainActivity.class, AppTestSupport.waitForStart(MainActivity.class)).setup();
        PaySDKThirdPartyCallActivity order = Robolectric.buildActivity(PaySDKThirdPartyCallActivity.class,
                AppTestSupport.waitForStart(PaySDKThirdPartyCallActivity.class)).setup().get();
        View pay = order.findViewById(R.id.btn_pay);
        android.widget.TextView method = order.findViewById(R.id.tv_method_payment_name);
        // Ready means all three: the pay button is enabled, the order's description shows, and the
        // chosen method names ZAR.
        AppTestSupport.waitFor(() -> pay.isEnabled() && AppTestSupport.visibleTexts(order).contains("2 x Bread")
                && method.getText().toString().contains("ZAR"));
        return order;
    }

    /** Pays the order with my PIN; returns the result page. */
    private static PaySDKResultPageActivity payWithPin(PaySDKThirdPartyCallActivity order) throws Exception {
        AppTestSupport.tap(order.findViewById(R.id.btn_pay));
        // The PIN pad shows in a window of its own rather than a new activity, so the top window
        // is searched for psi_view.
        AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(R.id.psi_view) != null);
        View pad = AppTestSupport.topWindowView();
        for (char digit : "2580".toCharArray()) {
            AppTestSupport.clickText(pad, String.valueOf(digit));
        }
        AppTestSupport.tap(pad.findViewById(R.id.pay_keyboard_action));

        Intent resultPage = AppTestSupport.waitForStart(PaySDKResultPageActivity.class);
        // the result page binds the app's AidlService (which tells the shop's app): as the system would, with the service's binder
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Registers a real AidlService binder for bindService on that intent; without it,
        // Robolectric's bind from the result page would reach no service.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AidlService.class),
                new ComponentName(app, AidlService.class), Robolectric.setupService(AidlService.class).onBind(null));
        return Robolectric.buildActivity(PaySDKResultPageActivity.class, resultPage).setup().get();
    }
}
