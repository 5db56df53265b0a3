package com.belvelio.sasa.wallet.business.transfer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.discovery.business.web.DiscoveryWebActivity;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.WalletHome;
import com.belvelio.sasa.wallet.business.WalletTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;

import standin.server.Discovery;
import standin.server.MiniApps;
import standin.server.Wallets;

/** A merchant's web checkout opened from Discover hands its order to the wallet (openPay), which pays it with the PIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebOrderPayTest {

    @Test
    public void aMerchantsWebOrderIsPaidFromTheWalletWithThePin() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "40");
        Wallets.merchant("ZW", "M7795", "Harare Books");
        String order = Wallets.webOrder("M7795", "book-shop", "14.50");
        // the wallet's home seen once: its linked accounts are kept on the phone
        WalletHome.open();
        // The Discover entry's address carries the order id as a query parameter, so the page
        // opened from it knows which order to hand to the wallet.
        Discovery.add("0", "0", "Book Shop", MiniApps.page("book-shop", "shop") + "?orderId=" + order);
        // A fresh MainActivity is built after the entry is added, so the Discover list it loads
        // includes "Book Shop".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Book Shop"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Book Shop");
        // The web screen is built and set up so its WebView exists; the page's call to the wallet
        // is what starts the TransferActivity awaited next.
        DiscoveryWebActivity web = Robolectric.buildActivity(DiscoveryWebActivity.class,
                AppTestSupport.waitForStart(DiscoveryWebActivity.class)).setup().get();

        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class,
                AppTestSupport.waitForStart(TransferActivity.class)).setup().visible().get();
        // The button is awaited until enabled, since the order details arrive after the screen
        // opens.
        AppTestSupport.waitFor(() -> transfer.findViewById(R.id.tv_transfer).isEnabled());
        AppTestSupport.tap(transfer, R.id.tv_transfer);
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");

        AppTestSupport.waitFor(transfer::isFinishing);
        assertEquals(me.getUserId(), Wallets.webOrderPaidBy(order));
        // 40 deposited less the 14.50 order leaves 25.50.
        assertEquals(new BigDecimal("25.50"), Wallets.balance("263", me.getMobile()));
        // the page is told the order is paid and shows it
        AppTestSupport.waitFor(() -> Shadows.shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl()
                .endsWith("/book-shop/paid?orderId=" + order));
    }

    /**
     * Searches the view tree depth first and returns the first WebView met, or null when the
     * subtree holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the loop condition makes a plain view end the loop at once, with
        // no cast attempted.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
