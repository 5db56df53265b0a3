/*
 * Checks the developer test screen with a logged-in user: tapping the add-test-friend item and
 * then the find-friend-list item must show a toast of "1". Both items are found by the text of
 * their string resources, so the test taps whatever rows show that text.
 */
package com.belvelio.sasa.main.business.main;

import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer test screen (debug logo long-press in Me): a test friend added through the content provider is found. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.signUpAndLogIn("Nora");
    }

    @Test
    public void addedTestFriendIsFound() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        AppTestSupport.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.main_item_testAddFriend));
        AppTestSupport.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.main_item_testFindFriendList));
        // The result is judged only by the toast texts: "1" must be among them after the single
        // friend was added.
        assertTrue(AppTestSupport.lastToastTexts().contains("1"));
    }
}
