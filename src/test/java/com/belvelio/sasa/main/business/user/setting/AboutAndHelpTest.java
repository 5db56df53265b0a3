/*
 * Opens the About, FAQ, feedback and customer-service pages as a signed-in user. For each page it
 * checks the URL its WebView last loaded and the visible title. For feedback and customer service
 * it also checks that the cookie store holds this user's id for the loaded URL. loadedUrl finds
 * the page's WebView by a depth-first walk of its views and reads the URL through the Robolectric
 * shadow.
 */
package com.belvelio.sasa.main.business.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** About, FAQ, feedback and customer service: the pages the user opens from Me and the legacy settings hub. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndHelpTest {

    /**
     * The user signed in by setUp, kept so the cookie checks can compare against its id.
     */
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        user = AppTestSupport.signUpAndLogIn("Nora");
    }

    private static String loadedUrl(Activity page) {
        // Reads the URL last handed to the WebView as Robolectric recorded it, not what was
        // rendered.
        return Shadows.shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static WebView findWebView(View view) {
        // Depth-first, in child order, so the first WebView reached is returned; null when the
        // tree holds none.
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

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() throws Exception {
        VersionActivity about = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // The label and the version are joined with no separator, and a visible text only has to
        // start with the result.
        String version = about.getString(R.string.me_txt_ver__) + AppConfig.appVersion;
        assertTrue(AppTestSupport.visibleTexts(about).stream().anyMatch(t -> t.startsWith(version)));

        AppTestSupport.clickText(about.getWindow().getDecorView(), about.getString(R.string.login_txt_privacy_policy));
        Activity page = AppTestSupport.openNext(about);
        assertTrue(page instanceof WebViewActivity);
        assertTrue(AppTestSupport.visibleTexts(page).contains(about.getString(R.string.login_txt_privacy_policy)));
        assertEquals(AppConfig.videoCacheDir, loadedUrl(page));
    }

    @Test
    public void meTabOpensTheFaq() throws Exception {
        MainActivity main = MainScreen.open().get();
        Activity page = MainScreen.meRow(main, R.string.me_txt_faq);
        assertTrue(page instanceof WebViewActivity);
        assertTrue(AppTestSupport.visibleTexts(page).contains(main.getString(R.string.me_txt_faq)));
        assertEquals(AppConfig.mediaBaseUrl, loadedUrl(page));
    }

    @Test
    public void settingsHubOpensTheFeedbackFormSignedIn() throws Exception {
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppTestSupport.clickText(hub.getWindow().getDecorView(), hub.getString(R.string.me_txt_feedback));
        Activity page = AppTestSupport.openNext(hub);
        assertTrue(page instanceof InnerWebViewActivity);
        // The feedback URL is the configured pattern formatted with 0 and an empty string. The
        // same string is used for the cookie lookup, so both checks depend on that exact text.
        String url = String.format(AppConfig.cdnBaseUrl, 0, "");
        assertEquals(url, loadedUrl(page));
        assertTrue(AppTestSupport.visibleTexts(page).contains(page.getString(R.string.chat_txt_add_to_feedback)));
        // The cookie for that URL must contain u= followed by the signed-in user's id.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("u=" + user.getUserId()));
    }

    @Test
    public void meTabOpensTheCustomerServiceChatSignedIn() throws Exception {
        MainActivity main = MainScreen.open().get();
        // the Discover tab fetches the help desk's address from the customer-service dictionary
        MainScreen.tab(main, R.string.main_tab_discovery);
        // The Me row is tapped only after Discover has saved the address under CustomerService in
        // PrefsStore.
        AppTestSupport.waitFor(() -> !PrefsStore.getInstance().getString("CustomerService").isEmpty());
        Activity page = MainScreen.meRow(main, R.string.me_txt_customer_service);
        assertTrue(page instanceof InnerWebViewActivity);
        String url = loadedUrl(page);
        // Only the path and query are fixed; the rest of the URL comes from the saved address.
        assertTrue(url, url.endsWith("/customer-service/chat?type=1"));
        // Fetching the URL must return the help-desk page with its greeting.
        assertTrue(AppTestSupport.browse(url).contains("How can we help you?"));
        assertTrue(AppTestSupport.visibleTexts(page).contains(page.getString(R.string.me_txt_customer_service)));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("u=" + user.getUserId()));
    }
}
