/*
 * Checks that clearing watch history both empties the screen and lasts. One watch of Sipho's video
 * is seeded for Lerato at 1 through Watches.watch; the history screen is opened from My channel,
 * cleared and confirmed, then closed and opened again. openHistory taps the history row on the
 * same WatchMainActivity and builds MyHistoryActivity from the Intent that
 * AppTestSupport.waitForStart returns, so each call yields a new activity instance.
 */
package com.belvelio.sasa.watch.business.profile.history;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Watches;

/** My channel's History: clearing what I watched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MyHistoryTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void clearingMyHistoryEmptiesItForGood() throws Exception {
        byte[] clip = MyHistoryTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        String sunrise = Watches.publish(sipho.getUserId(), "Sunrise at Matobo", "Travel", clip);
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        Watches.watch(me.getUserId(), sunrise, 1);

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        MyHistoryActivity history = openHistory(home);
        // The seeded entry must show first; otherwise the empty text that follows could come from
        // a list that never loaded.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(history).contains("Sunrise at Matobo"));
        AppTestSupport.clickText(history.getWindow().getDecorView(), "Clear");
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(history).contains("No watch history yet"));
        // nothing is left to clear
        org.junit.Assert.assertFalse(AppTestSupport.visibleTexts(history).contains("Clear"));
        // Finishing the first screen ensures the second check cannot read the cleared list that
        // instance already holds.
        history.finish();

        // opened again, the server has forgotten it too
        MyHistoryActivity again = openHistory(home);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).contains("No watch history yet"));
        // Checking that the title is absent rules out the empty text showing beside a stale entry.
        org.junit.Assert.assertFalse(AppTestSupport.visibleTexts(again).contains("Sunrise at Matobo"));
    }

    /**
     * Call this only after My channel is showing on home, since the cl_history row belongs to that
     * page.
     */
    private static MyHistoryActivity openHistory(WatchMainActivity home) throws Exception {
        AppTestSupport.tap(home, R.id.cl_history);
        return Robolectric.buildActivity(MyHistoryActivity.class, AppTestSupport.waitForStart(MyHistoryActivity.class)).setup().get();
    }
}
