/*
 * Checks that when the server has kids mode on for the user, starting the main screen and opening
 * Watch shows only the kids category, along with the exit-kids-mode control.
 * AppConfig.enableBetaFeatures is a static shared across tests, so setUp saves and sets it and
 * tearDown restores it. The KidsGuidePrefs singleton is cleared by reflection before and after
 * each test, so getInstance builds prefs for the current test's application.
 */
package com.belvelio.sasa.main.business.main;

import static org.junit.Assert.assertFalse;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.WatchAlbums;
import standin.server.Watches;

/** Kids mode (a beta feature) turned on for the user on the server: the app, started, opens Watch in kids mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class KidsModeAtStartTest {

    /**
     * Value of AppConfig.enableBetaFeatures before this test, written back in tearDown so later
     * tests see the original setting.
     */
    private boolean beta;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // Cleared before anything reads KidsGuidePrefs, so the first getInstance in this test
        // creates a new instance.
        forgetKidsPrefs();
        beta = AppConfig.enableBetaFeatures;
        AppConfig.enableBetaFeatures = true;
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.enableBetaFeatures = beta;
        forgetKidsPrefs();
    }

    /** A new process: the kids prefs singleton holds the previous test's application's prefs. */
    private static void forgetKidsPrefs() throws Exception {
        // Reaches the private static field named instance; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException and setUp fails.
        java.lang.reflect.Field instance = KidsGuidePrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void kidsModeOnTheServerOpensWatchInKidsMode() throws Exception {
        // Both videos use the same clip bytes from the test resources; only their titles and
        // categories differ.
        byte[] clip = KidsModeAtStartTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        Watches.publish(uploader.getUserId(), "Counting songs", "Kids", clip);
        Watches.publish(uploader.getUserId(), "Mbira night", "Music", clip);
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        // The viewer picks Music as well as Kids, so the Music video's absence at the end shows
        // kids mode hid it.
        Watches.pick(me.getUserId(), "Music", "Kids");
        WatchAlbums.setPin(me.getUserId(), "2580");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // the start's checks have answered (kids mode is on) and Discover shows Watch
        AppTestSupport.waitFor(() -> KidsGuidePrefs.getInstance().isGuideRequired()
                && AppTestSupport.visibleTexts(main).contains("Watch"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Watch");
        // waitForStart returns the Intent the main screen started for Watch, so the Watch home is
        // built with the extras the app sent.
        WatchMainActivity home = Robolectric.buildActivity(WatchMainActivity.class,
                AppTestSupport.waitForStart(WatchMainActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Counting songs"));
        // isShown is true only when the view and all its ancestors are visible, so this waits
        // until the exit-kids-mode control is actually on screen.
        AppTestSupport.waitFor(() -> home.findViewById(R.id.img_exit_kids_guide_state).isShown());
        // This is checked only after the kids video has appeared, so a missing Music title means
        // it was filtered out rather than still loading.
        assertFalse(AppTestSupport.visibleTexts(home).contains("Mbira night"));
    }
}
