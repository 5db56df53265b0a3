/*
 * Drives the Watch home from the app's main screen after one user publishes videos in two
 * categories and a second user signs in. enterWatch is the shared entry used by the other Watch
 * tests. It builds the main activity, waits for the Watch entry to show, taps it, and builds the
 * Watch home from the intent that tap started. One test checks that the category rows and the
 * recommended titles can be brought into view and saves a screenshot. The other opens the Travel
 * row's See all list and checks that it holds only that category's videos.
 */
package com.belvelio.sasa.watch.business.main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.HomeSeeAllActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Watches;

/** Watch, entered from the Discover tab: the home's banner, category rows and recommended videos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchHomeTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /** Opens Watch from the Discover grid as a user would; returns the Watch home. */
    public static WatchMainActivity enterWatch() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the text wait polls them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Watch"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Watch");
        // Robolectric does not launch a started activity by itself; the captured intent is handed
        // to buildActivity so the home gets the extras the tap put in.
        Intent open = AppTestSupport.waitForStart(WatchMainActivity.class);
        return Robolectric.buildActivity(WatchMainActivity.class, open).setup().get();
    }

    @Test
    public void homeShowsTheCategoryRowsOfWhatWasPublished() throws Exception {
        byte[] clip = WatchHomeTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        // Two Travel videos and one Music video give the home two category rows to show.
        Watches.publish(uploader.getUserId(), "Sunrise at Matobo", "Travel", clip);
        Watches.publish(uploader.getUserId(), "Rain over Nyanga", "Travel", clip);
        Watches.publish(uploader.getUserId(), "Mbira night", "Music", clip);
        AppTestSupport.signUpAndLogIn("Lerato");

        WatchMainActivity home = enterWatch();
        // a row for each category holding videos, then the recommended list (newest first)
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).containsAll(List.of("Music", "Travel")));
        // Saved under target/screens for a person to look at; nothing in the test compares it.
        AppTestSupport.screenshot(home, new java.io.File("target/screens/watch.png"));
        // scrollTo throws an AssertionError when the text can't be brought into view, so these two
        // calls act as checks that both Travel titles appear in the list.
        AppTestSupport.scrollTo(home.getWindow().getDecorView(), "Rain over Nyanga");
        AppTestSupport.scrollTo(home.getWindow().getDecorView(), "Sunrise at Matobo");
        List<String> texts = AppTestSupport.visibleTexts(home);
        // The visible texts are the failure message, so a missing Home label shows what was on
        // screen instead.
        assertTrue(texts.toString(), texts.contains("Home"));
    }

    @Test
    public void aCategoryRowsSeeAllListsThatCategorysVideos() throws Exception {
        byte[] clip = WatchHomeTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        // The Music title is published so that its absence from Travel's See all list can be
        // checked.
        Watches.publish(uploader.getUserId(), "Sunrise at Matobo", "Travel", clip);
        Watches.publish(uploader.getUserId(), "Rain over Nyanga", "Travel", clip);
        Watches.publish(uploader.getUserId(), "Mbira night", "Music", clip);
        AppTestSupport.signUpAndLogIn("Lerato");

        WatchMainActivity home = enterWatch();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).containsAll(List.of("Music", "Travel")));
        // scrollTo returns the Travel title view; its parent row holds that row's own See all
        // button, so the tap hits Travel's and not Music's.
        View travel = AppTestSupport.scrollTo(home.getWindow().getDecorView(), "Travel");
        AppTestSupport.tap(((View) travel.getParent()).findViewById(R.id.tv_horizontal_see_all));
        HomeSeeAllActivity all = Robolectric.buildActivity(HomeSeeAllActivity.class,
                AppTestSupport.waitForStart(HomeSeeAllActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(all).containsAll(List.of("Sunrise at Matobo", "Rain over Nyanga")));
        // Checked only after both Travel titles arrived, so the Music title's absence can't come
        // from a list that is still loading.
        org.junit.Assert.assertFalse(AppTestSupport.visibleTexts(all).contains("Mbira night"));
    }
}
