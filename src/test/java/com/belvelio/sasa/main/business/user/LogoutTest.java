/*
 * Checks logout from the Me tab end to end. A signed-up user opens MainActivity, switches to the
 * setting tab, taps the logout row and confirms the dialog. MainActivity must then restart itself
 * with an APP_QUIT extra. Feeding that intent back through newIntent must finish it, start
 * LoginVisitorActivity and clear the login state, and the login screen must still show the user's
 * nickname. NATIVE graphics mode has Robolectric render views with real graphics.
 */
package com.belvelio.sasa.main.business.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.service.AvLoginService;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainScreen;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.login.LoginVisitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Logging out from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoutTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void logOutFromTheMeTabOpensTheLoginScreenForTheRememberedUser() throws Exception {
        // Kept for its nickname, which the login screen must show at the end.
        UserInfo user = AppTestSupport.signUpAndLogIn("Chipo");
        // what the system hands to bindService: the AV process's service binder
        AvLoginService av = Robolectric.buildService(AvLoginService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AvLoginService.class), av.onBind(new Intent()));
        // The controller is kept, not only the activity, because newIntent is called on it later.
        ActivityController<MainActivity> main = MainScreen.open();
        MainScreen.tab(main.get(), R.string.main_tab_setting);

        AppTestSupport.tap(main.get(), R.id.logOutLL);
        assertTrue(AppTestSupport.latestDialogTexts().contains("Log out of this account?"));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log out");
        // Confirming logout only starts MainActivity again with a flag; the rest happens once that
        // intent is delivered.
        Intent relaunch = AppTestSupport.waitForStart(MainActivity.class);
        assertTrue(relaunch.getBooleanExtra("APP_QUIT", false));
        // Robolectric does not deliver a started intent by itself. Handing it to newIntent runs
        // the activity's onNewIntent, after which the login screen is started and main finishes.
        main.newIntent(relaunch);

        Intent login = AppTestSupport.waitForStart(LoginVisitorActivity.class);
        assertTrue(main.get().isFinishing());
        assertFalse(UserCookies.isLoggedIn());
        // The login screen is built from the exact intent main started, so it sees the same extras
        // the app passed.
        LoginVisitorActivity screen = Robolectric.buildActivity(LoginVisitorActivity.class, login).setup().get();
        assertTrue(AppTestSupport.visibleTexts(screen).contains(user.getNickname()));
    }
}
