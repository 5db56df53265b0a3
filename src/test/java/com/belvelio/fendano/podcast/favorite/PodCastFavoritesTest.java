/*
 * Checks under Robolectric that marking an episode in the player saves it on the server as the
 * listener's favourite and lists it in the Favorites tab. setUp has one user publish an episode,
 * then logs in a second user who joins five categories, so that the podcast home lists the album.
 */
package com.belvelio.fendano.podcast.favorite;

import static org.junit.Assert.assertEquals;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.fendano.podcast.PodcastScreens;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.server.Podcasts;
import standin.server.Store;

/** The player's favourite button, and the Favorites tab listing the episodes marked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastFavoritesTest {

    /**
     * The published episode's id, compared with the server's favourites list.
     */
    private String episode;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        episode = Store.publishAudio(host.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        me = AppTestSupport.signUpAndLogIn("Lindi");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
    }

    @Test
    public void anEpisodeMarkedInThePlayerIsListedUnderFavorites() throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        // Opening Favorites once creates its fragment, which is kept; the test then goes back to
        // Home, where the play buttons are.
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Favorites");
        PodCastFavoriteFragment favorites = PodcastScreens.page(home, PodCastFavoriteFragment.class);
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Home");

        PodCastPlayerDetailsActivity player = PodcastScreens.play(home, "Rain on the jacarandas");
        AppTestSupport.tap(player, R.id.tv_wish_list);
        // The server must hold exactly this one favourite before the tab is checked.
        AppTestSupport.waitFor(() -> Podcasts.favouritesOf(me.getUserId()).equals(List.of(episode)));

        AppTestSupport.clickText(home.getWindow().getDecorView(), "Favorites");
        // Reads the texts of the fragment kept earlier, so the list must refresh inside that same
        // page when its tab is shown again.
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(favorites.getView()).contains("Rain on the jacarandas"));
    }
}
