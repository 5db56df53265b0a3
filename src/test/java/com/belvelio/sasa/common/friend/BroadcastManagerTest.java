/*
 * Checks that a broadcast sent before IM connects reaches Ann after she logs in. The test signs up
 * a sender account and then Ann, so Ann is the user logged in. It has the server broadcast from
 * the first account, and only then connects IM and opens the main screen's second tab. That tab
 * must show the sender's name and text. Setup and teardown both log IM out, and teardown also
 * clears the stored user.
 */
package com.belvelio.sasa.common.friend;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.Syncs;

/** A message the operators broadcast reaches my chats when I next log in. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    @Test
    public void aBroadcastShowsInMyChatsAfterILogIn() throws Exception {
        UserInfo team = AppTestSupport.signUpAndLogIn("Sasa Team");
        AppTestSupport.signUpAndLogIn("Ann");
        // Sent while no IM session is open, so the text can only reach Ann after connectIm below.
        Syncs.broadcast(team.getUserId(), "Sasa Team", "Maintenance tonight at 22:00");

        AppTestSupport.connectIm();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(com.belvelio.sasa.main.R.id.tabLayout);
        // Tab index 1 is the one expected to list the chats.
        AppTestSupport.tap(tabs.getTabAt(1).view);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).containsAll(List.of("Sasa Team", "Maintenance tonight at 22:00")));
    }
}
