/*
 * Drives the podcast player through Robolectric, with a two-episode album published by one account
 * and played by a second account. Each test reaches the player through playTheAlbum, which also
 * keeps the home screen for tests that go on to the Me tab. The tests check the elapsed and total
 * time labels, moving to the next episode at the end or on a tap, a download that is listed and
 * played from the saved file, a share whose link reaches the chooser and the share count, and the
 * notification's pause and next buttons.
 */
package com.belvelio.fendano.podcast.home.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.fendano.podcast.PodcastScreens;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;
import com.belvelio.fendano.podcast.profile.download.PodCastDownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URL;

import standin.server.Podcasts;
import standin.server.Store;

/** The player: an album's episodes play with their progress, the next one follows, an episode downloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastPlayerTest {

    /**
     * Id returned when the first episode is published; the download and share tests use it to ask
     * the server for that episode's audio and share count.
     */
    private String firstEpisode;

    /**
     * The host publishes two episodes into the same album in this order, so the first plays first
     * and the second is the one that follows. The second sign-up leaves that account logged in for
     * the tests, and joining five categories is done before any screen opens.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        firstEpisode = Store.publishAudio(host.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        Store.publishAudio(host.getUserId(), "Harare Mornings", "Market day in Mbare");
        UserInfo me = AppTestSupport.signUpAndLogIn("Lindi");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
    }

    private PodCastMainActivity home;

    /**
     * Stores the home screen in a field because the download test goes back to it after the player
     * closes.
     */
    private PodCastPlayerDetailsActivity playTheAlbum() throws Exception {
        home = PodcastScreens.enterFromDiscover("Harare Mornings");
        return PodcastScreens.play(home, "Rain on the jacarandas");
    }

    @Test
    public void anEpisodePlaysWithItsProgressThenTheNextOneFollows() throws Exception {
        PodCastPlayerDetailsActivity page = playTheAlbum();
        TextView elapsed = page.findViewById(R.id.tv_time_start);
        // waitFor polls the label until it shows three seconds played, while the end label already
        // reads 00:08 for this episode.
        AppTestSupport.waitFor(() -> "00:03".equals(elapsed.getText().toString()));
        assertEquals("00:08", ((TextView) page.findViewById(R.id.tv_time_end)).getText().toString());

        // the episode ends and the album's next one plays
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Market day in Mbare"));
        // Elapsed time back at 00:02 with the second title shown means the clock restarted for the
        // new episode rather than carrying on from the first.
        AppTestSupport.waitFor(() -> "00:02".equals(elapsed.getText().toString()));
    }

    @Test
    public void nextSkipsToTheFollowingEpisode() throws Exception {
        PodCastPlayerDetailsActivity page = playTheAlbum();
        AppTestSupport.tap(page, R.id.iv_bt_next_song);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Market day in Mbare"));
    }

    @Test
    public void aDownloadedEpisodeIsListedUnderDownloadsAndPlaysFromThePhone() throws Exception {
        PodCastPlayerDetailsActivity page = playTheAlbum();
        AppTestSupport.tap(page, R.id.tv_download);
        // off Wi-Fi the app asks first
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        // The app names the saved file after the episode title, so the expected path is the
        // download directory plus "Rain on the jacarandas.wav".
        File saved = new File(FileUtils2.getDownloadDir(), "Rain on the jacarandas.wav");
        byte[] served;
        // Reads the full bytes the server sends for the first episode, to compare them with what
        // the app wrote.
        try (java.io.InputStream in = new URL(Podcasts.audioUrlOf(firstEpisode)).openStream()) {
            served = in.readAllBytes();
        }
        // The download finishes in the background, so the test waits until the file reaches the
        // served length before comparing bytes; comparing earlier could see a partial file.
        AppTestSupport.waitFor(() -> saved.length() == served.length);
        assertArrayEquals(served, java.nio.file.Files.readAllBytes(saved.toPath()));
        // Closing the player returns to the home screen kept by playTheAlbum, where the Me tab is
        // opened next.
        page.finish();

        // Me, Downloads: the episode, which plays from the saved file
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Me");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Downloads");
        // waitForStart returns the intent the app started, and the downloads screen is built from
        // that intent so it gets the same extras.
        PodCastDownloadActivity downloads = Robolectric.buildActivity(PodCastDownloadActivity.class,
                AppTestSupport.waitForStart(PodCastDownloadActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(downloads).contains("Rain on the jacarandas"));
        AppTestSupport.clickText(downloads.getWindow().getDecorView(), "Rain on the jacarandas");
        PodCastPlayerDetailsActivity offline = PodcastScreens.openPlayer();
        TextView elapsed = offline.findViewById(R.id.tv_time_start);
        AppTestSupport.waitFor(() -> "00:02".equals(elapsed.getText().toString()));
        // The player's first queued entry must be the local file path, not the server URL, which
        // shows the offline screen plays from the phone.
        assertEquals(saved.getPath(), com.belvelio.fendano.podcast.home.play.PodCastGsyPlayer.getInstance().getUriList().get(0).getUrl());
    }

    @Test
    public void sharingAnEpisodeOpensTheChooserWithItsLinkAndIsCounted() throws Exception {
        PodCastPlayerDetailsActivity page = playTheAlbum();
        AppTestSupport.tap(page, R.id.tv_share);
        // the chooser starts once the share link has come; other screens' starts may lie before or after it on the list
        android.content.Intent[] chooser = new android.content.Intent[1];
        // A lambda cannot assign a local variable, so a one-element array holds the match. Each
        // poll drains every started activity recorded so far and keeps the last chooser, because
        // other screens may start before or after it.
        AppTestSupport.waitFor(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
                    (next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult()) != null; ) {
                if (android.content.Intent.ACTION_CHOOSER.equals(next.intent.getAction())) {
                    chooser[0] = next.intent;
                }
            }
            return chooser[0] != null;
        });
        // The chooser wraps the actual send intent in EXTRA_INTENT; its text must carry the first
        // episode's id as an audioId parameter.
        android.content.Intent sent = chooser[0].getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("audioId=" + firstEpisode));
        assertEquals(1, Podcasts.sharesOf(firstEpisode));
    }

    @Test
    public void theNotificationsButtonsPauseAndSkipToTheNextEpisode() throws Exception {
        // a new process: no notification controller or manager of an earlier test's application
        for (String[] field : new String[][]{{"NoticeController", "instance"}, {"NotificationChannels", "manager"}}) {
            // Sets each named static field to null by reflection, so the notification code builds
            // a new controller and manager for this test's application instead of reusing objects
            // tied to an earlier one.
            java.lang.reflect.Field f = Class.forName("com.belvelio.fendano.podcast.home.play.notice." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        PodCastPlayerDetailsActivity page = playTheAlbum();
        // the notification shows what plays once the play state changes: the album's second episode follows the first
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(PodcastScreens.openNotification()).contains("Market day in Mbare"));
        // The notification is looked up again before each tap so the tap reaches its current view.
        AppTestSupport.tap(PodcastScreens.openNotification().findViewById(R.id.btn_is_play));
        // Pausing is confirmed when the button's drawable was created from icon_music_play.
        AppTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(((android.widget.ImageView) PodcastScreens.openNotification()
                .findViewById(R.id.btn_is_play)).getDrawable()).getCreatedFromResId() == R.drawable.icon_music_play);

        // With only two episodes in the album, next from the second brings the first back, on the
        // player page and in the notification.
        AppTestSupport.tap(PodcastScreens.openNotification().findViewById(R.id.btn_next));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Rain on the jacarandas"));
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(PodcastScreens.openNotification()).contains("Rain on the jacarandas"));
    }
}
