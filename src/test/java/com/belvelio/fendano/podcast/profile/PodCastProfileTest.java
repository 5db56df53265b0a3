/*
 * Tests the Me tab for an account that has published one episode. It checks that the profile
 * header shows the account's name and follow counts, and that turning the comment switch off in
 * the settings is saved on the server. It also checks that saving a new intro on the edit-profile
 * screen shows it on the Me page. Each test starts from the same setup and reaches the Me tab from
 * the album's page.
 */
package com.belvelio.fendano.podcast.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.fendano.podcast.PodcastScreens;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;
import com.belvelio.fendano.podcast.profile.setting.PodCastSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Podcasts;
import standin.server.Store;

/** The Me tab of podcasts: my podcast profile, and the podcast settings it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastProfileTest {

    /**
     * The logged-in account whose server-side comment setting is read in the settings test.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Tendai");
        Store.publishAudio(me.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
    }

    @Test
    public void theMeTabShowsMyPodcastProfile() throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Me");
        // The profile is a fragment inside the home screen, so its texts are read from the
        // fragment's own view.
        PodCastProfileFragment profile = PodcastScreens.page(home, PodCastProfileFragment.class);
        // Waiting for the account name shows the profile has loaded before the fixed labels are
        // checked.
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(profile.getView()).contains("Tendai"));
        assertTrue(PodcastScreens.textsIn(profile.getView()).containsAll(java.util.List.of("Following", "Followers", "Subscribers")));
    }

    @Test
    public void turningCommentsOffInTheSettingsIsSavedForMyEpisodes() throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Me");
        AppTestSupport.tap(home, R.id.img_setting);
        PodCastSettingActivity settings = Robolectric.buildActivity(PodCastSettingActivity.class,
                AppTestSupport.waitForStart(PodCastSettingActivity.class)).setup().get();
        // The switch lives inside an included layout, so the slide view is found through the
        // il_comment_switch container, using the id from the common module's R class.
        AppTestSupport.tap(settings.findViewById(R.id.il_comment_switch).findViewById(com.belvelio.sasa.common.R.id.slideSwitchView));
        // The setting is saved in the background, so the test waits for the server to report
        // comments off before asserting it.
        AppTestSupport.waitFor(() -> !Podcasts.commentsAllowed(me.getUserId()));
        assertFalse(Podcasts.commentsAllowed(me.getUserId()));
    }

    @Test
    public void editingMyProfileShowsTheNewIntroOnTheMePage() throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Me");
        PodCastProfileFragment profile = PodcastScreens.page(home, PodCastProfileFragment.class);
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(profile.getView()).contains("Tendai"));
        // Tapping the user name opens the edit-profile screen, which is built from the intent the
        // app started.
        AppTestSupport.tap(home, R.id.tv_user_name);
        com.belvelio.fendano.podcast.profile.edit.PodCastMyProfileActivity edit = Robolectric.buildActivity(
                com.belvelio.fendano.podcast.profile.edit.PodCastMyProfileActivity.class,
                AppTestSupport.waitForStart(com.belvelio.fendano.podcast.profile.edit.PodCastMyProfileActivity.class)).setup().get();
        AppTestSupport.type(edit.findViewById(R.id.et_what), "Stories from Harare");
        AppTestSupport.tap(edit, R.id.tv_female);
        // The save button is found by its localized text from the app's string resources rather
        // than by a view id.
        AppTestSupport.clickText(edit.getWindow().getDecorView(), edit.getString(R.string.watch_txt_save));
        AppTestSupport.waitFor(edit::isFinishing);
        // The same fragment instance is read again after the edit screen finishes, so the test
        // checks that the Me page refreshed with the new intro.
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(profile.getView()).contains("Stories from Harare"));
    }
}
