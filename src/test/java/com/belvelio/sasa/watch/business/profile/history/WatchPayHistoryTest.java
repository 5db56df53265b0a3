/*
 * Checks that the purchases screen lists only what the signed-in user bought. Sipho owns two
 * premium albums, each with one package, and Lerato buys just the Matobo days package, with the
 * order marked paid through TestPayments. The screen is opened from My channel on
 * WatchMainActivity and built from the started Intent.
 */
package com.belvelio.sasa.watch.business.profile.history;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.WatchOrders;
import standin.server.Watches;

/** My channel's Purchases: the premium packages I paid for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchPayHistoryTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void myPurchasesListThePackagesIPaidFor() throws Exception {
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        String paidAlbum = Watches.makeAlbum(sipho.getUserId(), "Matobo days");
        String otherAlbum = Watches.makeAlbum(sipho.getUserId(), "Mbira sessions");
        // Both albums are premium and both get a package, so the second album differs from the
        // first only in not being bought.
        Watches.makePremium(paidAlbum);
        Watches.makePremium(otherAlbum);
        String month = WatchOrders.addPackage(paidAlbum, "One month", "2.00", "USD", 30);
        WatchOrders.addPackage(otherAlbum, "One week", "1.00", "USD", 7);
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        // The order that WatchOrders.buy returns is passed to TestPayments.paid with Lerato's id,
        // so the purchase is paid before the app is opened.
        standin.server.TestPayments.paid(WatchOrders.buy(me.getUserId(), month), me.getUserId());

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.cl_history_pay);
        WatchPayHistoryActivity purchases = Robolectric.buildActivity(WatchPayHistoryActivity.class,
                AppTestSupport.waitForStart(WatchPayHistoryActivity.class)).setup().get();
        // The price shows as the amount and the currency joined by a space: 2.00, then USD.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(purchases).containsAll(List.of("Matobo days", "2.00 USD")));
        // Mbira sessions has a package but no order from Lerato, so it must stay out of her list.
        org.junit.Assert.assertFalse(AppTestSupport.visibleTexts(purchases).contains("Mbira sessions"));
    }
}
