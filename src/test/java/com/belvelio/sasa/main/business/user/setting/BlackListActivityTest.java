/*
 * Makes Nora and Bob friends in Store with Bob marked blocked, opens the blocked list, unblocks
 * him through the confirm dialog, and checks both the screen and Store. In Nora's friends map, 1
 * is the blocked state and 0 the unblocked one, as the setup and the final assertion show.
 */
package com.belvelio.sasa.main.business.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** Me -> Privacy -> Blocked: a blocked friend is listed and can be unblocked. */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    private UserInfo me;
    private UserInfo bob;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        bob = AppTestSupport.signUpAndLogIn("Bob");
        // Nora signs up last, and her account is the one whose friends map the test reads and
        // expects to change.
        me = AppTestSupport.signUpAndLogIn("Nora");
        Store.befriend(me.getUserId(), bob.getUserId());
        // Sets Bob's entry in Nora's friends map to 1, the blocked state, so the blocked list has
        // a row to show.
        Store.account(me.getUserId()).friends.put(bob.getUserId(), 1);
    }

    @Test
    public void blockedFriendIsListedAndUnblocked() throws Exception {
        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains("Bob"));

        // Taps the delete control on the only listed row, then confirms in the dialog it opens.
        AppTestSupport.tap(screen.findViewById(R.id.rl_del));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.common_ctrl_confirm));
        // Waits until Bob's row is gone; by then Store must hold 0 for him.
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(screen).contains("Bob"));
        assertEquals(Integer.valueOf(0), Store.account(me.getUserId()).friends.get(bob.getUserId()));
        assertFalse(AppTestSupport.visibleTexts(screen).contains("Bob"));
    }
}
