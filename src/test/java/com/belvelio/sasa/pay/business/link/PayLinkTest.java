/*
 * Drives card linking end to end under Robolectric. A signed-up account starts at the pay home's
 * link item and moves through the links screen, the bank-type chooser and a web view screen. The
 * URL that web view loaded is then fetched with card fields appended. The test passes when the
 * fetched result points back to the app's callback address and the account's first stored card
 * holds the masked number. findWebView is public and static, and the forgotten-PIN test reuses it
 * to reach the page inside its own web view screen.
 */
package com.belvelio.sasa.pay.business.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;

/** Linking a payment card from the pay home: the card gateway's page, opened by the app, takes the card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayLinkTest {

    @Test
    public void aCardIsLinkedOnTheGatewaysPageFromLinkPaymentMethod() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        // Set before openPayHome so that the home is built for an account whose walletStatus is 1,
        // as every pay test here does.
        Store.account(me.getUserId()).walletStatus = 1;
        MainActivity main = AppTestSupport.openPayHome();
        AppTestSupport.tap(main.findViewById(R.id.itl_link_payment_method));
        // Robolectric only records the start that the tap caused and creates no activity, so the
        // links screen is built from the recorded intent.
        PayLinkDoneActivity links = Robolectric.buildActivity(PayLinkDoneActivity.class,
                AppTestSupport.waitForStart(PayLinkDoneActivity.class)).setup().get();
        // The test waits rather than tapping at once, because the add button is not yet shown
        // right after setup.
        AppTestSupport.waitFor(() -> links.findViewById(R.id.tv_add).isShown());
        AppTestSupport.tap(links, R.id.tv_add);

        PaySelectBankTypeActivity select = AppTestSupport.openNext(links);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(select).contains("Bank account"));
        AppTestSupport.clickText(select.getWindow().getDecorView(), "Mastercard");
        AppTestSupport.tap(select, R.id.tv_next);
        // The next start must exist before openNext runs, so that it picks up the web view
        // screen's intent rather than none.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(select).peekNextStartedActivity() != null);
        WebViewActivity web = AppTestSupport.openNext(select);
        // Robolectric's web view only records the last URL it was asked to load, so the page
        // address is read from its shadow.
        String page = Shadows.shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();

        // the page takes the card and sends the browser back to the app's address
        String linked = AppTestSupport.browse(page + "&cardNumber=5555444433331111&cardOwner=Thandi%20Mokoena");
        assertTrue(linked, linked.contains("fendano://masterCardLinkCallBack/v2?orderNumber="));
        // The stored number must keep only its last four digits behind twelve asterisks:
        // 5555444433331111 becomes ************1111.
        assertEquals("************1111", Store.account(me.getUserId()).payCards.get(0).get("cardNumber"));
    }

    /**
     * Depth-first search from view. It returns view itself if it is a WebView, otherwise the first
     * WebView found among the children in index order, or null.
     */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a leaf that is not a WebView, and for a group with no WebView anywhere below
        // it.
        return null;
    }
}
