package com.belvelio.fendano.podcast.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.router.PodcastNavigator;
import com.belvelio.sasa.common.user.PodCastPrefs;
import com.belvelio.fendano.podcast.PodCastAudioPlaySerVice;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.albumdes.PodCastAlbumDetailsActivity;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.Media;
import standin.server.Store;

/** Podcast home (the album lists of each category) and what its album cards open: the player and the album page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastHomeTest {

    private String firstEpisode;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        firstEpisode = Store.publishAudio(host.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        Store.publishAudio(host.getUserId(), "Harare Mornings", "Market day in Mbare");
        Media.fileAlbum(firstEpisode, "Culture");
        AppTestSupport.signUpAndLogIn("Lindi");
        PodCastPrefs.getInstance().setWelcomeSwitch(false); // a listener who has picked her topics already
    }

    /** Enters podcasts as Discovery does and waits until the home lists the album. */
    private static PodCastMainActivity openHome() throws Exception {
        PodcastNavigator.openPodcastEntry(null);
        Intent intent = AppTestSupport.waitForStart(PodCastMainActivity.class);
        PodCastMainActivity home = Robolectric.buildActivity(PodCastMainActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Harare Mornings"));
        return home;
    }

    /** The first visible view with this id on the screen. */
    private static View visibleView(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = visibleView(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeListsTheAlbumsOfEachCategory() throws Exception {
        PodCastMainActivity home = openHome();
        List<String> texts = AppTestSupport.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("Culture"));
        assertTrue(texts.toString(), texts.contains("Tendai"));
    }

    @Test
    public void playOnAnAlbumCardPlaysItsFirstEpisode() throws Exception {
        PodCastMainActivity home = openHome();
        visibleView(home.getWindow().getDecorView(), R.id.img_play).performClick();
        Intent player = AppTestSupport.waitForStart(PodCastPlayerDetailsActivity.class);
        // the player binds the play service, as the system would
        Application app = RuntimeEnvironment.getApplication();
        PodCastAudioPlaySerVice service = Robolectric.buildService(PodCastAudioPlaySerVice.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PodCastAudioPlaySerVice.class),
                new ComponentName(app, PodCastAudioPlaySerVice.class), service.onBind(null));
        PodCastPlayerDetailsActivity page = Robolectric.buildActivity(PodCastPlayerDetailsActivity.class, player).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Rain on the jacarandas"));

        // the album's episodes are the play list the service plays (and the mini-player shows)
        List<String> playList = new ArrayList<>();
        com.belvelio.fendano.podcast.PodCastPrefs.getInstance().getAudioList().forEach(r -> playList.add(r.getAudioTitle()));
        assertEquals(List.of("Rain on the jacarandas", "Market day in Mbare"), playList);
    }

    @Test
    public void subscribeOnTheAlbumPage() throws Exception {
        PodCastMainActivity home = openHome();
        visibleView(home.getWindow().getDecorView(), R.id.img_album).performClick();
        Intent intent = AppTestSupport.waitForStart(PodCastAlbumDetailsActivity.class);
        Activity album = Robolectric.buildActivity(PodCastAlbumDetailsActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(album).contains("Subscribe"));

        AppTestSupport.clickText(album.getWindow().getDecorView(), "Subscribe");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(album).contains("Subscribed"));
        assertEquals(java.util.Set.of(com.belvelio.sasa.common.user.UserCookies.getUserInfo().getUserId()),
                Media.albumSubscribers(firstEpisode));
    }
}
