/*
 * Follows a video from its page into the download list and back to playback. Sipho publishes a
 * clip, Lerato's watch progress is seeded at 30 through Watches.watch, and she starts the download
 * from VideoDetailActivity. The Robolectric media player shadow gets a provider that records every
 * data source it is asked to play and reports each one as playable, so the test can see which file
 * the player opens. The downloaded item plays in VideoDetailDownloadActivity, and the
 * GSYVideoManager singleton is read for play state and position.
 */
package com.belvelio.sasa.watch.business.profile.download;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.home.VideoDetailDownloadActivity;
import com.belvelio.sasa.watch.business.home.VideoDetailTest;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.Watches;

/** Downloading a video from its page, finding it under My channel's downloads and playing it from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchDownloadTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aDownloadedVideoIsInMyDownloadsAndPlaysFromThere() throws Exception {
        // the device's player: what it is handed to play, and that it can (a minute of video)
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // The provider runs for each source the player prepares. It records the source and answers
        // with a 60 000 ms duration and a 0 ms preparation delay, so any source plays as a
        // one-minute video. The CopyOnWriteArrayList keeps these adds and the reads in the wait
        // condition from clashing if they come from different threads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60_000, 0);
        });
        byte[] clip = WatchDownloadTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        String videoId = Watches.publish(sipho.getUserId(), "Sunrise at Matobo", "Travel", clip);
        UserInfo lerato = AppTestSupport.signUpAndLogIn("Lerato");
        Watches.watch(lerato.getUserId(), videoId, 30); // she stopped 30 s in last time

        VideoDetailActivity page = VideoDetailTest.openVideo("Sunrise at Matobo");
        // Waits for the mobile-data tip so btn_play_mobile_data is there to tap before the
        // download button is used.
        AppTestSupport.waitFor(() -> page.findViewById(R.id.root_mobile_data_tips).isShown());
        AppTestSupport.tap(page, R.id.btn_play_mobile_data);
        AppTestSupport.tap(page, R.id.video_download);
        // The download needs confirming in a dialog, which is found in the top window.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        page.finish();

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.tap(home, R.id.cl_download);
        MyDownLoadActivity downloads = Robolectric.buildActivity(MyDownLoadActivity.class,
                AppTestSupport.waitForStart(MyDownLoadActivity.class)).setup().get();
        // done downloading, the row's progress goes away
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(downloads).contains("Sunrise at Matobo")
                && !downloads.findViewById(R.id.fl_progress).isShown());
        AppTestSupport.clickText(downloads.getWindow().getDecorView(), "Sunrise at Matobo");
        Robolectric.buildActivity(VideoDetailDownloadActivity.class,
                AppTestSupport.waitForStart(VideoDetailDownloadActivity.class)).setup();

        // it plays the downloaded file, going on from where she stopped
        File downloaded = new File(FileUtils2.getDownloadDir(), videoId + ".m3u8");
        // The expected source is the file URI of videoId plus .m3u8 in
        // FileUtils2.getDownloadDir(), turned into a DataSource the same way the shadow receives
        // it. A stream played from the server would therefore not match.
        AppTestSupport.waitFor(() -> played.contains(DataSource.toDataSource(Uri.fromFile(downloaded).toString()))
                && GSYVideoManager.instance().isPlaying());
        long at = GSYVideoManager.instance().getCurrentPosition();
        // The seeded 30 gives a start at 30 000 ms. The 31 500 ms upper bound leaves one and a
        // half seconds of play before the position is read, and the message shows the actual
        // position on failure.
        assertTrue(String.valueOf(at), at >= 30_000 && at < 31_500);
    }
}
