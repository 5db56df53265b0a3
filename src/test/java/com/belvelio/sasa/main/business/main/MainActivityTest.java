/*
 * Drives the main screen through Robolectric in three scenarios. In the first, a remembered user
 * logs back in from the visitor login screen and reaches the five tabs. In the second, a
 * call-ended event opens two rating dialogs, and their answers are stored on the server. In the
 * third, the same user logging in on another device through IM forces this device back to the
 * login screen. Each test builds the next activity from the Intent the previous one started, so
 * the order of waits and builds follows the app's own navigation.
 */
package com.belvelio.sasa.main.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.R;
import com.google.gson.Gson;
import com.belvelio.sasa.main.business.user.login.LoginVisitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.Store;

/** The main screen: logging back in to it, its tabs, the rating dialog and the forced logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void rememberedUserLogsBackInToTheMainTabs() throws Exception {
        // The password and a moment are stored on the server. Logging out afterwards leaves the
        // user's info in UserCookies, which is why the login screen can show the nickname.
        UserInfo user = AppTestSupport.signUpAndLogIn("Tendai");
        Store.setPassword(user.getUserId(), "Secret123");
        Store.postMoment(user.getUserId(), "Bream on the braai tonight");
        UserCookies.logout();

        // The login screen is opened with extra type set to 1, and in this state it shows the
        // remembered user's nickname, as the next line asserts.
        Intent login = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginVisitorActivity.class)
                .putExtra("type", 1);
        LoginVisitorActivity screen = Robolectric.buildActivity(LoginVisitorActivity.class, login).setup().get();
        assertTrue(AppTestSupport.visibleTexts(screen).contains(user.getNickname()));
        AppTestSupport.type(((EditText) screen.findViewById(R.id.pwdEd)), "Secret123");
        // Moves the main looper's clock three seconds ahead, so tasks the screen posted with a
        // delay of up to three seconds run before confirm is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        // Login finishes asynchronously. peek leaves the Intent in the queue, so
        // getNextStartedActivity on the next line still returns it.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getUserId(), UserCookies.getUserInfo().getUserId());
        assertTrue(UserCookies.isLoggedIn());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentLL);
        // Switching to the last tab and idling lets pending fragment transactions run before the
        // child fragments are listed. The expected order is tab order, from index 0 (Discovery) to
        // index 4 (Me).
        tabs.setCurrentTab(4);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> pages = new ArrayList<>();
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            pages.add(page.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("V3DiscoveryFragment", "ChatIndexFragment", "V3WalletFragment", "PostIndexFragment", "V2MeFragment"), pages);
        assertTrue(AppTestSupport.visibleTexts(main).containsAll(Arrays.asList(user.getNickname(), "Wallet", "Chats", "Discover", "Moments", "Me")));

        // the Moments tab loads the feed when it is shown
        tabs.setCurrentTab(3);
        // Index 3 is PostIndexFragment; the moment posted before logout is fetched after the tab
        // is shown, so the test polls for it.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Bream on the braai tonight"));

        // the Chat tab: recent chats and the call log (/video/call/log/list)
        tabs.setCurrentTab(1);
        // Idling lets the chat tab attach its own child fragments before they are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> chatPages = new ArrayList<>();
        // get(1) is ChatIndexFragment in the order asserted above; its own child manager holds the
        // recent-chat and call-log pages.
        for (Fragment page : tabs.getChildFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments()) {
            chatPages.add(page.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("RecentChatFragment", "VideoCallLogFragment"), chatPages);
        assertTrue(AppTestSupport.visibleTexts(main).containsAll(Arrays.asList("Chats", "Calls")));
    }

    @Test
    public void afterACallTheUserRatesTheAppAndReportsIssues() throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn("Rudo");
        // The controller is not kept because the main screen only needs to exist to react to the
        // bus event posted next.
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        // what the call screens post when a call ends
        LiveBus.getInstance().post(LiveBusKey.MAIN_TO_RATING_GET_DATA, 1);
        // Returns the RatingDialogActivity Intent that the main screen started in response to the
        // posted event.
        Intent next = AppTestSupport.waitForStart(RatingDialogActivity.class);

        RatingDialogActivity rating = Robolectric.buildActivity(RatingDialogActivity.class, next).setup().get();
        // The stars are shown in a Dialog; getLatestDialog returns the one shown most recently.
        Dialog stars = ShadowDialog.getLatestDialog();
        View bar = stars.findViewById(R.id.simpleRatingBar);
        // A single ACTION_DOWN at 30% of the bar's width (y of 1) sets the rating, and the server
        // later holds 2 for it.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.3f, 1, 0));
        AppTestSupport.tap(stars.findViewById(R.id.tv_ok));
        // OK replaces the stars dialog with the issues dialog, and waiting for the change of
        // identity keeps the old dialog from being read.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != stars);
        assertEquals(Integer.valueOf(2), Store.rating(user.getUserId()));

        Dialog issues = ShadowDialog.getLatestDialog();
        RecyclerView list = issues.findViewById(R.id.rv_list);
        // The list is measured and laid out by hand in a 1000 by 2000 box so that its rows exist
        // as children before one is tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // row 0 is the header; check the second issue
        AppTestSupport.tap(list.getChildAt(2).findViewById(R.id.tv_content));
        AppTestSupport.tap(issues.findViewById(R.id.tv_ok));
        // The stored issues are read only after the rating activity is finishing.
        AppTestSupport.waitFor(rating::isFinishing);
        // Child 2 sits after the header row and is stored on the server as issue 2.
        assertEquals(Arrays.asList(2), Store.ratedIssues(user.getUserId()));
    }

    @Test
    public void loginOnAnotherDeviceSendsThisOneToTheLoginScreen() throws Exception {
        // no IM connection of an earlier test's user is left on this device
        AppTestSupport.logOutIm();
        UserInfo user = AppTestSupport.signUpAndLogIn("Farai");
        // The controller is kept so that newIntent can later deliver the relaunch Intent to this
        // same activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        AppTestSupport.connectIm();
        // the same user logs in on another phone, which connects to the IM server too
        UserInfo otherPhone = new Gson().fromJson(Store.logInOnOtherDevice(user.getUserId()), UserInfo.class);
        // One IM login from the other device is enough: closing its client at once still leaves
        // this device's session displaced.
        new ImTestClient(otherPhone).login().close();
        Intent relaunch = AppTestSupport.waitForStart(MainActivity.class);
        assertTrue(relaunch.getBooleanExtra("PUSH_LOGOUT", false));
        // Delivers the relaunch to the running main screen, as happens for an activity that is
        // already started.
        main.newIntent(relaunch);

        Intent login = AppTestSupport.waitForStart(LoginVisitorActivity.class);
        assertTrue(login.getBooleanExtra("pushLogout", false));
        assertTrue(main.get().isFinishing());
        assertFalse(UserCookies.isLoggedIn());
        // After the forced logout the user is no longer logged in, but UserCookies still holds the
        // user's info.
        assertEquals(user.getUserId(), UserCookies.getUserInfo().getUserId());
    }
}
