/*
 * Exercises the Discover tab against the server data the tests set up. It covers the grid's
 * entries and notice, and a mini-app page loaded with the user's id and token as cookies. It also
 * covers the consent screen, whose confirmation returns a code the server redeems, a service group
 * that opens a sub-page, a partner service that launches an installed app, and the live entry that
 * opens the watch screen. The test builds each activity from the start intent the app records.
 */
package com.belvelio.sasa.discovery.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.business.auth.DiscoveryAuthLoginActivity;
import com.belvelio.sasa.discovery.business.web.DiscoveryWebActivity;
import com.belvelio.sasa.main.business.main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.Discovery;
import standin.server.Store;

/** The Discover tab: the grid of services and mini-apps, opening a mini-app signed in, authorising it, sub-pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTabTest {

    /**
     * The user logged in by setUp; the mini-app cookies, the consent screen and the open id are
     * checked against its id, token and nickname.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Nyasha");
    }

    @Test
    public void theDiscoverTabShowsTheServersServicesAndNotice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid fills in after the screen is set up, so the test waits for one service title
        // before it reads all the texts.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Bus Tickets"));
        List<String> texts = AppTestSupport.visibleTexts(main);
        // The notice is compared with Discovery.notice itself, so the check follows whatever text
        // is configured there.
        assertTrue(texts.containsAll(List.of("Moments", "Book intercity buses", Discovery.notice)));
    }

    @Test
    public void aMiniAppOpensInsideTheAppWithTheUserSignedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Bus Tickets"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Bus Tickets");

        Intent open = AppTestSupport.waitForStart(DiscoveryWebActivity.class);
        DiscoveryWebActivity web = Robolectric.buildActivity(DiscoveryWebActivity.class, open).setup().get();
        String url = "https://explore.chat-app.example:12110/#/bus";
        WebView page = (WebView) findWebView(web.getWindow().getDecorView());
        // The web view is found by walking the window's views, and the last URL it loaded must be
        // the mini-app's address.
        assertEquals(url, Shadows.shadowOf(page).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(url);
        // The user is signed in through cookies set for that URL: u carries the user id and t the
        // login token.
        assertTrue(cookies, cookies.contains("u=" + me.getUserId()) && cookies.contains("t=" + me.getToken()));
    }

    @Test
    public void aMiniAppIsAuthorisedWithTheAccountAndGetsACodeItsServerRedeems() throws Exception {
        AtomicReference<JSONObject> result = new AtomicReference<>();
        // observeForever needs no lifecycle owner, so the result posted on this key is captured
        // even though no activity is watching it.
        LiveBus.get().with(LiveBusKey.H5_OAUTH2_RESULT, JSONObject.class).observeForever(result::set);
        // what the mini-app asks through the web page's bridge
        RouteNavigator.toDiscoveryOauthLogin("{\"appId\":\"bus-tickets\",\"scope\":\"user_info\"}");
        DiscoveryAuthLoginActivity consent = Robolectric.buildActivity(DiscoveryAuthLoginActivity.class,
                AppTestSupport.waitForStart(DiscoveryAuthLoginActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(consent).contains("Bus Tickets"));
        // The consent screen names the mini-app and the account being shared.
        assertTrue(AppTestSupport.visibleTexts(consent).contains(me.getNickname()));

        AppTestSupport.tap(consent, R.id.confirmTv);
        AppTestSupport.waitFor(() -> result.get() != null);
        // Confirming posts a result with ret 0 and a code, and closes the consent screen.
        assertEquals(0, result.get().getInt("ret"));
        assertTrue(consent.isFinishing());
        String[] grant = Store.redeemCode("bus-tickets", result.get().getString("code"));
        // Redeeming the code for the same app id gives, as its first element, the open id of this
        // user for that app.
        assertEquals(Store.openId(me.getUserId(), "bus-tickets"), grant[0]);
    }

    @Test
    public void aGroupOfServicesOpensAsASubPage() throws Exception {
        // Added before MainActivity is built, so the tab's load includes the group and its one
        // child service.
        Discovery.Service group = Discovery.add("0", "3", "Travel", null);
        Discovery.Service flights = new Discovery.Service();
        flights.type = "0";
        flights.actionType = "0";
        flights.title = "Flights";
        flights.description = "Regional airlines";
        flights.redirectUrl = "https://explore.chat-app.example:12110/#/flights";
        group.discoveryPageVoList = List.of(flights);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Moments"));

        AppTestSupport.clickText(main.getWindow().getDecorView(), "Travel");
        ExploreNextActivity next = Robolectric.buildActivity(ExploreNextActivity.class,
                AppTestSupport.waitForStart(ExploreNextActivity.class)).setup().get();
        // Clicking the group opens a sub-page that lists its children by title and description.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(next).containsAll(List.of("Flights", "Regional airlines")));
    }

    @Test
    public void aPartnersServiceOpensItsAppOnThePhone() throws Exception {
        Discovery.Service ride = Discovery.add("0", "1", "Ride Share", null);
        // The service carries a package name, and clicking it is expected to start that package's
        // launcher activity.
        ride.androidPackageName = "com.example.ride";
        // the partner's app is on the phone
        org.robolectric.shadows.ShadowPackageManager phone = Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        // The package manager is given an installed package with one activity filtered for MAIN
        // and LAUNCHER, so a launch intent for the package resolves to that activity.
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = "com.example.ride";
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        phone.installPackage(app);
        android.content.ComponentName start = new android.content.ComponentName("com.example.ride", "com.example.ride.Start");
        phone.addActivityIfNotPresent(start);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        phone.addIntentFilterForActivity(start, launcher);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Ride Share"));

        AppTestSupport.clickText(main.getWindow().getDecorView(), "Ride Share");
        AppTestSupport.waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so each poll sees a later
            // start; the wait ends when one targets the partner's launcher activity.
            Intent opened = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return opened != null && start.equals(opened.getComponent());
        });
    }

    @Test
    public void theLiveEntryChecksTheUserMayPublishAndOpensWatchToGoLive() throws Exception {
        // Grants every permission that RtcCallHelper lists before the live entry is used.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                com.belvelio.sasa.common.util.RtcCallHelper.requiredPermissions);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Live"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Live");
        ExploreLivePublishActivity chooser = Robolectric.buildActivity(ExploreLivePublishActivity.class,
                AppTestSupport.waitForStart(ExploreLivePublishActivity.class)).setup().get();
        // The chooser's option is found through its string resource, so the click follows the
        // displayed text in any locale.
        AppTestSupport.clickText(chooser.getWindow().getDecorView(), chooser.getString(R.string.discovery_txt_live));
        Intent watch = AppTestSupport.waitForStart(com.belvelio.sasa.watch.business.main.WatchMainActivity.class);
        // The watch screen is asked to start a live through the startLive extra.
        assertTrue(watch.getBooleanExtra("startLive", false));
    }

    /**
     * Depth-first search of the view tree: it returns the view itself if it is a WebView,
     * otherwise the first WebView among its children in order, or null if there is none.
     */
    private static android.view.View findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
