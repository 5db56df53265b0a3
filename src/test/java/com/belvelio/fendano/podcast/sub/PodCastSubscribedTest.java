package com.belvelio.fendano.podcast.sub;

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

import standin.server.Podcasts;
import standin.server.Store;

/** The Subscribed tab lists the albums the listener subscribed to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastSubscribedTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        Store.publishAudio(host.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        // This sign-in comes last, so the listener, not the host, is the app's user for the test.
        UserInfo me = AppTestSupport.signUpAndLogIn("Lindi");
        // Five tags are given here, the number the tag screen needs before it saves.
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
    }

    @Test
    public void anAlbumSubscribedToIsListedUnderSubscribed() throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Subscribed");
        PodCastSubFragment subscribed = PodcastScreens.page(home, PodCastSubFragment.class);
        AppTestSupport.waitFor(() -> !PodcastScreens.textsIn(subscribed.getView()).contains("Harare Mornings"));

        AppTestSupport.clickText(home.getWindow().getDecorView(), "Home");
        AppTestSupport.tap(PodcastScreens.firstShown(home.getWindow().getDecorView(), R.id.img_album));
        Activity album = Robolectric.buildActivity(PodCastAlbumDetailsActivity.class,
                AppTestSupport.waitForStart(PodCastAlbumDetailsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(album).contains("Subscribe"));
        AppTestSupport.clickText(album.getWindow().getDecorView(), "Subscribe");
        // The button reads "Subscribed" once the subscribe call has been answered.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(album).contains("Subscribed"));

        // back on the podcast main screen, the Subscribed tab loads again when shown
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Subscribed");
        // This waits until the reloaded tab shows the album, with no new fragment lookup.
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(subscribed.getView()).contains("Harare Mornings"));
    }
}
