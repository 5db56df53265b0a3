package com.belvelio.fendano.podcast.profile;

import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.fendano.podcast.PodcastScreens;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;
import com.belvelio.fendano.podcast.profile.albums.PodCastMyAlbumsActivity;
import com.belvelio.fendano.podcast.profile.creations.PodCastMyCreationsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Podcasts;
import standin.server.Store;

/** My albums and my creations, from the Me tab of podcasts: each lists what I published; its row deletes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastMyWorkTest {

    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Tendai");
        Podcasts.tag(Store.publishAudio(me.getUserId(), "Harare Mornings", "Rain on the jacarandas"), "Culture");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
    }

    /** Opens the Me tab and taps this row of it; returns the screen it opens once it shows this text. */
    private static <A extends Activity> A openFromMe(int row, Class<A> screen, String shown) throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Me");
        AppTestSupport.tap(home, row);
        A opened = Robolectric.buildActivity(screen, AppTestSupport.waitForStart(screen)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(opened).contains(shown));
        return opened;
    }

    @Test
    public void myAlbumIsDeletedFromItsRowMenu() throws Exception {
        PodCastMyAlbumsActivity albums = openFromMe(R.id.cl_my_albums, PodCastMyAlbumsActivity.class, "Harare Mornings");
        AppTestSupport.tap(PodcastScreens.firstShown(albums.getWindow().getDecorView(), R.id.iv_edit));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Delete");
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        AppTestSupport.waitFor(() -> Podcasts.albumsBy(me.getUserId()).isEmpty());
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(albums).contains("Harare Mornings"));
    }

    @Test
    public void myPublishedEpisodeIsDeletedFromMyCreations() throws Exception {
        PodCastMyCreationsListActivity creations = openFromMe(R.id.cl_my_creations, PodCastMyCreationsListActivity.class,
                "Rain on the jacarandas");
        AppTestSupport.tap(PodcastScreens.firstShown(creations.getWindow().getDecorView(), R.id.iv_edit));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        AppTestSupport.waitFor(() -> Podcasts.episodesBy(me.getUserId()).isEmpty());
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(creations).contains("Rain on the jacarandas"));
    }
}
