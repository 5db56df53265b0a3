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

    private StartActivity start;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private Intent click(int id) {
        start.findViewById(id).performClick();
        return Shadows.shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void logInAndSignUpOpenTheirScreens() {
        assertTrue(AppTestSupport.visibleTexts(start).containsAll(Arrays.asList("Log in", "Sign up", "Guest access")));
        assertEquals(LoginVisitorByOTPActivity.class.getName(), click(R.id.toLoginTv).getComponent().getClassName());
        assertEquals(RegisterWayActivity.class.getName(), click(R.id.toRegisterTv).getComponent().getClassName());
    }

    @Test
    public void guestAccessOpensMainWithAVisitorAccount() throws Exception {
        start.findViewById(R.id.toGuestAccessTv).performClick();
        AppTestSupport.waitFor(() -> Shadows.shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        String userId = UserCookies.getUserInfo().getUserId();
        assertTrue(UserCookies.isLoggedIn());
        assertEquals("0", Store.account(userId).kyc);
        assertEquals("0", UserCookies.getUserInfo().getKyc());
    }
}
