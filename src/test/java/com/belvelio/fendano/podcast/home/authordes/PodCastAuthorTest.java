/*
 * Checks under Robolectric that an album page leads to its author's page, which lists all of the
 * author's albums, and that following the author shows Following and is saved on the server. setUp
 * has the host publish two albums with one episode each, then logs in a listener who joins five
 * categories.
 */
package com.belvelio.fendano.podcast.home.authordes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.fendano.podcast.PodcastScreens;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.albumdes.PodCastAlbumDetailsActivity;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Set;

import standin.server.Podcasts;
import standin.server.Store;

/** An album's author page: their albums, and following them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastAuthorTest {

    /**
     * The author, kept for its user id. The listener is not kept, because the test reads the
     * current user from UserCookies instead.
     */
    private UserInfo host;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        host = AppTestSupport.signUpAndLogIn("Tendai");
        Store.publishAudio(host.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        Store.publishAudio(host.getUserId(), "Bulawayo Nights", "Jazz at the Alabama");
        // Signing this user up last leaves them logged in for the test.
        UserInfo me = AppTestSupport.signUpAndLogIn("Lindi");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
    }

    @Test
    public void theAuthorOfAnAlbumIsFollowedFromTheirPage() throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.tap(PodcastScreens.firstShown(home.getWindow().getDecorView(), R.id.img_album));
        Activity album = Robolectric.buildActivity(PodCastAlbumDetailsActivity.class,
                AppTestSupport.waitForStart(PodCastAlbumDetailsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(album).contains("Tendai"));
        // Clicking the author's name on the album page opens the author page.
        AppTestSupport.clickText(album.getWindow().getDecorView(), "Tendai");

        Activity author = Robolectric.buildActivity(PodCastAuthorDetailsActivity.class,
                AppTestSupport.waitForStart(PodCastAuthorDetailsActivity.class)).setup().get();
        // Both album titles must be listed, so the page shows all of the author's albums and not
        // only the one opened.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(author).containsAll(List.of("Tendai", "Harare Mornings", "Bulawayo Nights", "Follow")));
        AppTestSupport.clickText(author.getWindow().getDecorView(), "Follow");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(author).contains("Following"));
        // The logged-in listener must follow exactly the host.
        assertEquals(Set.of(host.getUserId()), Podcasts.followingOf(com.belvelio.sasa.common.user.UserCookies.getUserInfo().getUserId()));
    }
}
