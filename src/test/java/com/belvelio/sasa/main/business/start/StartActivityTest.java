/*
 * Drives the first-launch flow in Robolectric. Before each test, openStart builds the splash
 * screen, waits until it starts its next activity, and opens that activity as the start screen.
 * Each test then acts on the start screen and reads the intent it starts next to check which
 * activity class it names. The guest test also checks that the session created this way is logged
 * in, with kyc "0" both on the Store's account and in the UserInfo cached by UserCookies.
 */
package com.belvelio.sasa.main.business.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.login.LoginVisitorByOTPActivity;
import com.belvelio.sasa.main.business.user.register.RegisterWayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

import standin.server.Store;

/** The first start: log in, sign up or continue as a guest. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Rebuilt by setUp for every test; tap reads the intents this instance starts.
     */
    private StartActivity start;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        start = openStart();
    }

    /** What a new device shows: the splash routes itself to the start screen. */
    static StartActivity openStart() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts its next screen asynchronously, so setup alone is not enough.
        // peekNextStartedActivity leaves the intent queued, so it is still there for openNext.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        return AppTestSupport.openNext(splash);
    }

    /**
     * Taps the view with this id and pops the next intent the start screen started, or null if
     * none. Each call consumes one intent, so the two taps in the first test each see their own.
     */
    private Intent tap(int id) throws Exception {
        AppTestSupport.tap(start, id);
        return Shadows.shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void logInAndSignUpOpenTheirScreens() throws Exception {
        assertTrue(AppTestSupport.visibleTexts(start).containsAll(Arrays.asList("Log in", "Sign up", "Guest access")));
        assertEquals(LoginVisitorByOTPActivity.class.getName(), tap(R.id.toLoginTv).getComponent().getClassName());
        assertEquals(RegisterWayActivity.class.getName(), tap(R.id.toRegisterTv).getComponent().getClassName());
    }

    @Test
    public void guestAccessOpensMainWithAVisitorAccount() throws Exception {
        // Guest access is found by its label rather than by an id. The main screen is started only
        // after a wait, so the intent is polled before it is popped.
        AppTestSupport.clickText(start.getWindow().getDecorView(), "Guest access");
        AppTestSupport.waitFor(() -> Shadows.shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // The user id comes from the session the guest path created. The same kyc value is
        // expected on the server record and on the local copy.
        String userId = UserCookies.getUserInfo().getUserId();
        assertTrue(UserCookies.isLoggedIn());
        assertEquals("0", Store.account(userId).kyc);
        assertEquals("0", UserCookies.getUserInfo().getKyc());
    }
}
