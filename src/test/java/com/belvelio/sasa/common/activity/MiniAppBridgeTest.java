/*
 * Tests the bridge between a mini-app page opened from Discover and the app. The cases are paying
 * with the wallet PIN, paying with a linked account picked in a popup, learning the default card,
 * inviting the user to link a method, open-platform sign-in and opening a subscription. Each test
 * seeds server state through the Wallets, MiniApps, Store and Discovery helpers. It then calls
 * open, which adds the page to Discover, taps it in MainActivity and builds the
 * DiscoveryWebActivity that results. Outcomes are read from one of three places: server records,
 * the intent of the next activity, or the last URL the page's WebView loaded, which webView finds
 * by walking the window.
 */
package com.belvelio.sasa.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.discovery.business.web.DiscoveryWebActivity;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.business.WalletTest;
import com.belvelio.sasa.wallet.business.wallet.subscription.SubscriptionEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;

import standin.server.Discovery;
import standin.server.MiniApps;
import standin.server.Store;
import standin.server.Wallets;

/** A mini-app opened from Discover talks to the app through its page's bridge: paying, signing in, its subscription. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniAppBridgeTest {

    /**
     * Signed up fresh in each test; its user id and mobile key the wallet and mini-app records.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Nyasha");
    }

    @Test
    public void aMiniAppsOrderIsPaidFromTheWalletWithThePin() throws Exception {
        // Links a wallet for this user under country code 263 with PIN 2581, then deposits 40.
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "40");
        // A 15.00 order, so a successful payment leaves 40 − 15 = 25.00.
        String order = MiniApps.order(me.getUserId(), "bus-tickets", "Harare to Bulawayo", "15.00", me.getMobile());
        open("Bus Checkout", MiniApps.page("bus-tickets", "checkout"));

        // The PIN keyboard opens in its own window, so it is found among shown windows rather than
        // in the web activity.
        AppTestSupport.waitFor(() -> windowWith(R.id.soft_view) != null);
        WalletTest.typePin(windowWith(R.id.soft_view), "2581");
        // The balance is compared only after the order's status turns to "1".
        AppTestSupport.waitFor(() -> "1".equals(MiniApps.order(order).get("status")));
        assertEquals(new BigDecimal("25.00"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void aMiniAppsOrderIsPaidWithALinkedAccountPickedInThePopup() throws Exception {
        // Same deposit as the PIN test, but this order is 12.00, so the expected balance is 40 −
        // 12 = 28.00.
        Wallets.link(me.getUserId(), "2", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "40");
        String order = MiniApps.order(me.getUserId(), "bus-tickets", "Harare to Mutare", "12.00", me.getMobile());
        // the wallet's home seen once: its linked accounts are kept on the phone
        com.belvelio.sasa.wallet.business.WalletHome.open();
        DiscoveryWebActivity web = open("Bus Pay", MiniApps.page("bus-tickets", "pay"));

        // the popup lists the wallet's linked account
        AppTestSupport.waitFor(() -> windowWith(R.id.select_method_view) != null && windowWith(R.id.tv_no) != null
                && ((android.widget.TextView) windowWith(R.id.tv_no).findViewById(R.id.tv_no)).getText().toString().startsWith("+263"));
        // Confirming the listed account makes the PIN keyboard appear next.
        AppTestSupport.tap(windowWith(R.id.select_method_view).findViewById(R.id.tv_confirm));
        AppTestSupport.waitFor(() -> windowWith(R.id.soft_view) != null);
        WalletTest.typePin(windowWith(R.id.soft_view), "2581");
        // Success shows up as the page navigating to its paid URL with this order's id.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl()
                .endsWith("/bus-tickets/paid?orderId=" + order));
        assertEquals("1", MiniApps.order(order).get("status"));
        assertEquals(new BigDecimal("28.00"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void aMiniAppIsToldTheUsersDefaultWayToPay() throws Exception {
        // Signed up last with ZA and 27, so Thandi, not Nyasha, is the user the page talks to.
        UserInfo thandi = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        AppTestSupport.openPayHome();
        // The expected card id is the user id followed by ZAR; for user 105 the page would load
        // card?cardId=105ZAR.
        DiscoveryWebActivity web = open("Bus Wallet", MiniApps.page("bus-tickets", "wallet"));
        // a new pay account pays from its balance in its country's currency
        AppTestSupport.waitFor(() -> Shadows.shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl()
                .endsWith("/bus-tickets/card?cardId=" + thandi.getUserId() + "ZAR"));
    }

    @Test
    public void aMiniAppInvitesTheUserToLinkThePaymentMethodItTakes() throws Exception {
        open("Bus Link", MiniApps.page("bus-tickets", "link"));
        // The link page should start the bank-type picker, with the ids extra holding just "2".
        Intent invite = AppTestSupport.waitForStart(com.belvelio.sasa.wallet.business.bind.BindSelectBankTypeActivity.class);
        org.junit.Assert.assertArrayEquals(new String[]{"2"}, invite.getStringArrayExtra("ids"));
    }

    @Test
    public void aMiniAppSignsTheUserInWithTheirOpenPlatformIdentity() throws Exception {
        DiscoveryWebActivity web = open("Bus Account", MiniApps.page("bus-tickets", "account"));
        // The open id depends on both the user and the mini-app, so it is read for this pair.
        String openId = Store.openId(me.getUserId(), "bus-tickets");
        // The server records the sign-in as "mini-app:openId"; the page URL is checked afterwards
        // because it changes once sign-in is done.
        AppTestSupport.waitFor(() -> MiniApps.signedIn().contains("bus-tickets:" + openId));
        String url = Shadows.shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.contains("/bus-tickets/signin?openid=" + openId));
    }

    @Test
    public void aMiniAppOpensTheUsersSubscription() throws Exception {
        // The id returned for the 20.00 plan must reach the subscription editor together with the
        // mini-app's id.
        String bought = MiniApps.subscribe(me.getUserId(), "bus-tickets", "Commuter Monthly", "20.00");
        open("Bus Plan", MiniApps.page("bus-tickets", "plan"));
        Intent editor = AppTestSupport.waitForStart(SubscriptionEditActivity.class);
        assertEquals("bus-tickets", editor.getStringExtra("appID"));
        assertEquals(bought, editor.getStringExtra("ID"));
    }

    /** Adds the mini-app's page to the Discover grid and opens it from there. */
    private static DiscoveryWebActivity open(String title, String page) throws Exception {
        // Added before MainActivity is built, so the grid includes the entry when it loads.
        Discovery.add("0", "0", title, page);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid fills asynchronously, so the test waits until the title is visible before
        // clicking it.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains(title));
        AppTestSupport.clickText(main.getWindow().getDecorView(), title);
        // Under Robolectric a click only records the start intent; the activity is built from it
        // here.
        return Robolectric.buildActivity(DiscoveryWebActivity.class,
                AppTestSupport.waitForStart(DiscoveryWebActivity.class)).setup().get();
    }

    /**
     * Returns the view of a shown window that holds this id, or null while none does, so it can be
     * polled inside waitFor.
     */
    private static View windowWith(int id) {
        try {
            return WalletTest.shownWindowWith(id);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Depth-first: returns the first WebView found under view, in child order, or null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The ViewGroup check is in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
