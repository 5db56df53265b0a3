/*
 * Checks the podcast home under Robolectric. Entered from Discover, it lists the album under its
 * category with the author's name; its search opens a web page for the logged-in user; and an
 * album card opens the album page, where subscribing is saved on the server. setUp has a host
 * publish two episodes in one album and files it under Culture. It then logs in a listener who
 * joins five categories.
 */
package com.belvelio.fendano.podcast.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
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

import standin.server.Media;
import standin.server.Podcasts;
import standin.server.Store;

/** Podcast home (the album lists of each category), entered from the Discover tab, and the album page a card opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastHomeTest {

    /**
     * The album's first episode id; it also identifies the album for Media.fileAlbum and
     * Media.albumSubscribers.
     */
    private String firstEpisode;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        firstEpisode = Store.publishAudio(host.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        Store.publishAudio(host.getUserId(), "Harare Mornings", "Market day in Mbare");
        Media.fileAlbum(firstEpisode, "Culture");
        // The listener signs up last, so every test acts as this user rather than as the host.
        me = AppTestSupport.signUpAndLogIn("Lindi");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
    }

    @Test
    public void homeListsTheAlbumsOfEachCategory() throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        // The full text list is passed as the assertion message, so a failure shows what the home
        // did list.
        List<String> texts = AppTestSupport.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("Culture"));
        assertTrue(texts.toString(), texts.contains("Tendai"));
    }

    @Test
    public void searchOpensTheSearchPageForTheSignedInUser() throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.tap(home, R.id.img_search);
        // Search opens InnerWebViewActivity, and its URL is read from the WebParamsBuilder passed
        // in the params extra.
        String url = ((WebParamsBuilder) AppTestSupport.waitForStart(InnerWebViewActivity.class).getSerializableExtra("params")).getLoadUrl();
        assertTrue(url, url.contains("/#/search?login_user_id=" + me.getUserId() + "&searchFrom=home"));
    }

    @Test
    public void subscribeOnTheAlbumPage() throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        // Taps the first visible album cover in the home's view tree.
        AppTestSupport.tap(PodcastScreens.firstShown(home.getWindow().getDecorView(), R.id.img_album));
        Activity album = Robolectric.buildActivity(PodCastAlbumDetailsActivity.class,
                AppTestSupport.waitForStart(PodCastAlbumDetailsActivity.class)).setup().get();
        // The album page counts as ready once it shows both the Subscribe button and the second
        // episode.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(album).containsAll(List.of("Subscribe", "Market day in Mbare")));

        AppTestSupport.clickText(album.getWindow().getDecorView(), "Subscribe");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(album).contains("Subscribed"));
        // The album's subscribers on the server must be exactly the listener.
        assertEquals(Set.of(me.getUserId()), Media.albumSubscribers(firstEpisode));
    }
}
