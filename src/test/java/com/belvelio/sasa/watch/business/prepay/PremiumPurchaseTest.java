/*
 * Sets up a premium album holding one video with a single one-month package priced in US dollars,
 * then signs in a viewer who was given a country on sign-up. The test goes from the subscribe
 * button on the video's page to the package list, where it checks the package name and the wallet
 * balance in rand. It then opens the confirm page and checks the converted price before tapping
 * pay. Finally it builds the cashier's verify activity, waits for its wallet-activation dialog,
 * and checks that the server holds an order for the album with nothing paid.
 */
package com.belvelio.sasa.watch.business.prepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.pay.business.cashierdesk.PrePayVerifyActivity;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailTest;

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

/** Buying a premium album's package from its video's page: the packages, the confirm page, the order handed to the wallet's cashier. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PremiumPurchaseTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aPackageOrderGoesToTheCashierWhichAsksForAnActiveWallet() throws Exception {
        byte[] clip = PremiumPurchaseTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        String video = Watches.publish(sipho.getUserId(), "Sunrise at Matobo", "Travel", clip);
        String album = Watches.makeAlbum(sipho.getUserId(), "Matobo days", video);
        Watches.makePremium(album);
        // The package name and the 2.00 USD price given here are the texts the package list and
        // the confirm page must show.
        WatchOrders.addPackage(album, "One month", "2.00", "USD", 30);
        // Unlike the other sign-ups, this one passes a region and a dialing code; the pages below
        // then show amounts in ZAR.
        UserInfo viewer = AppTestSupport.signUpAndLogIn("Lerato", "ZA", "27");

        // Looked up inside the page's head view, so the tap lands on the head's subscribe button
        // and not on some other view with the same id.
        AppTestSupport.tap(VideoDetailTest.openVideo("Sunrise at Matobo").findViewById(R.id.video_detail_head_view).findViewById(R.id.tv_subscribe));
        WatchSubscriptionListActivity packages = Robolectric.buildActivity(WatchSubscriptionListActivity.class,
                AppTestSupport.waitForStart(WatchSubscriptionListActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(packages).containsAll(List.of("One month", "Balance (0.00 ZAR)")));
        // On the package list this id is the button that starts the purchase of the listed
        // package.
        AppTestSupport.tap(packages, R.id.tv_subscribe);

        // the wallet pays in rand: the confirm page shows the package and what it costs in rand
        WatchSubscriptionConfirmActivity confirm = Robolectric.buildActivity(WatchSubscriptionConfirmActivity.class,
                AppTestSupport.waitForStart(WatchSubscriptionConfirmActivity.class)).setup().get();
        // The expected line implies a rate of 18 rand to the dollar, since 2.00 × 18 = 36.00; the
        // visible texts are the failure message.
        assertTrue(AppTestSupport.visibleTexts(confirm).toString(), AppTestSupport.visibleTexts(confirm).containsAll(
                List.of("One month", "2.00 USD = 36.00 ZAR")));
        AppTestSupport.tap(confirm, R.id.tv_pay);

        // the order reaches the cashier, which will not take it from a wallet not yet activated: still unpaid
        Robolectric.buildActivity(PrePayVerifyActivity.class, AppTestSupport.waitForStart(PrePayVerifyActivity.class)).setup();
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Activate your wallet"));
        // The order exists for exactly this one album while the paid list stays empty, so the
        // cashier stopped before taking payment.
        assertEquals(List.of(album), WatchOrders.orderedAlbums(viewer.getUserId()));
        assertTrue(WatchOrders.paidAlbums(viewer.getUserId()).isEmpty());
    }
}
