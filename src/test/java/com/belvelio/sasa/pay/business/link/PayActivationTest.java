/*
 * Follows pay account activation for a user whose walletStatus is never set: the pay home's
 * "Activate now" dialog, the terms web page, and the wallet's personal details page. The pages are
 * not run in a browser; the test reads the URL each WebView last loaded and fetches it through
 * AppTestSupport.browse. It then sends the details form by hand as query parameters and checks
 * both the reply and what PayAccounts kept. findWebView locates the WebView inside each activity's
 * window.
 */
package com.belvelio.sasa.pay.business.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.pay.R;
import com.belvelio.sasa.wallet.business.web.WalletWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.server.PayAccounts;

/** Activating the pay account from the pay home: the terms, then the wallet's personal-details page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayActivationTest {

    @Test
    public void thePersonalDetailsPageKeepsTheDetailsAndHandsOnToThePaymentMethod() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        AppTestSupport.openPayHome();
        // Waits for the prompt text in the latest dialog before clicking it in the top window.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Activate now"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Activate now");
        PayLinkTermActivity terms = Robolectric.buildActivity(PayLinkTermActivity.class,
                AppTestSupport.waitForStart(PayLinkTermActivity.class)).setup().get();
        String termsPage = Shadows.shadowOf(findWebView(terms.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(termsPage, AppTestSupport.browse(termsPage).contains("Wallet terms"));
        // tv_add leads on from the terms to WalletWebActivity.
        AppTestSupport.tap(terms, R.id.tv_add);

        WalletWebActivity web = AppTestSupport.openNext(terms);
        String page = Shadows.shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
        // The details page is a hash route carrying accountToken, and its HTML holds the
        // certificateNumber field filled in below.
        assertTrue(page, page.contains("#/kycapproval?accountToken=") && AppTestSupport.browse(page).contains("name=\"certificateNumber\""));
        // the page's form sent with the details typed and the token from the page's address
        String origin = page.substring(0, page.indexOf("/#/"));
        String sent = AppTestSupport.browse(origin + "/kycapproval?" + page.substring(page.indexOf('?') + 1)
                + "&status=true&firstName=Thandi&lastName=Mokoena&certificateType=0&certificateNumber=8001015009087");
        // The reply carries the script call with '3' that the test name describes as handing on to
        // the payment method.
        assertTrue(sent, sent.contains("FendanoCall.goPageURL('3')"));
        // The certificate number sent in the form is what PayAccounts now holds for this user.
        assertEquals("8001015009087", PayAccounts.personalDetails(me.getUserId()).get("certificateNumber"));
    }

    /**
     * Searches depth-first, children in order, and returns the first WebView found, or null when
     * the tree has none.
     */
    private static WebView findWebView(View view) {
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
        return null;
    }
}
