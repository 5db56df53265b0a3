package com.belvelio.fendano.podcast.profile.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.server.Podcasts;

/** Entering podcasts from the Discover tab: a first-time listener gets a podcast account and picks five interest tags. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastEntryTest {

    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Rudo");
    }

    @Test
    public void aFirstVisitPicksFiveTagsThenOpensThePodcastHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Podcasts"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Podcasts");

        // Robolectric doesn't open started activities itself, so the tag screen is built from the
        // intent that waitForStart picks out, passing over other starts.
        PodCastTagSelectActivity pick = Robolectric.buildActivity(PodCastTagSelectActivity.class,
                AppTestSupport.waitForStart(PodCastTagSelectActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pick).contains("Music"));
        // The sign-up nickname shows on the tag screen.
        assertTrue(AppTestSupport.visibleTexts(pick).contains("Rudo"));
        // four are not enough
        for (String tag : List.of("Music", "Comedy", "Sport", "Health")) {
            AppTestSupport.clickText(pick.getWindow().getDecorView(), tag);
        }
        AppTestSupport.tap(pick, R.id.tv_start);
        assertEquals(List.of(), Podcasts.userTags(me.getUserId()));

        AppTestSupport.clickText(pick.getWindow().getDecorView(), "Culture");
        AppTestSupport.tap(pick, R.id.tv_start);
        AppTestSupport.waitForStart(PodCastMainActivity.class);
        // The expected list follows the tap order, with "Culture" last.
        assertEquals(List.of("Music", "Comedy", "Sport", "Health", "Culture"), Podcasts.userTags(me.getUserId()));
    }
}
