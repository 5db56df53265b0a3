/*
 * Checks two Watch settings reached from My channel. The live-video followers-only switch is
 * written to and read back from the server. The auto-play choice is checked by reopening settings
 * and then opening a video page on mobile data. openSettings gives the shared path in. Screens are
 * finished before a second openSettings, so the fresh screen must load its state again instead of
 * keeping what the first one showed.
 */
package com.belvelio.sasa.watch.business.profile.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.home.VideoDetailTest;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.WatchChannels;
import standin.server.Watches;

/** Watch settings from My channel: live videos for followers only, kept by the server; auto-play, kept on the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchSettingTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /**
     * Enters Watch, switches to My channel and taps the settings icon. Each call builds a new
     * WatchSettingActivity from the intent that tap started.
     */
    private static WatchSettingActivity openSettings() throws Exception {
        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.tap(home, R.id.img_setting);
        return Robolectric.buildActivity(WatchSettingActivity.class,
                AppTestSupport.waitForStart(WatchSettingActivity.class)).setup().get();
    }

    @Test
    public void followersOnlyIsSavedAndShownAgain() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        WatchSettingActivity settings = openSettings();
        // The switch is looked up inside the il_live_video row, so the tap hits that row's toggle
        // and not a slideSwitchView in another row.
        AppTestSupport.tap(settings.findViewById(R.id.il_live_video).findViewById(R.id.slideSwitchView));
        // The toggle is sent to the server in the background, so the test polls the server until
        // the followers-only flag is set.
        AppTestSupport.waitFor(() -> WatchChannels.onlyFans(me.getUserId()));

        settings.finish();
        WatchSettingActivity again = openSettings();
        // The first screen is finished, so the reopened one can only show the switch checked by
        // loading the state again.
        AppTestSupport.waitFor(() -> ((CompoundButton) again.findViewById(R.id.il_live_video)
                .findViewById(R.id.slideSwitchView)).isChecked());
        assertTrue(WatchChannels.onlyFans(me.getUserId()));
    }

    @Test
    public void autoPlayAllPlaysAVideoOnMobileDataWithoutAsking() throws Exception {
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // The provider is consulted for each data source a MediaPlayer is given, so played records
        // every URL the app tries to play. MediaInfo(1000, 0) reports a 1000 ms duration with no
        // preparation delay. A concurrent list is used because the provider and the waitFor lambda
        // may touch it from different threads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        String videoId = Watches.publish(sipho.getUserId(), "Sunrise at Matobo", "Travel",
                WatchSettingTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes());
        // This sign-up comes after the publisher's, so the app acts as a viewer of the published
        // video.
        AppTestSupport.signUpAndLogIn("Lerato");
        WatchSettingActivity settings = openSettings();
        // Tapping the il_auto_play row opens the choice screen, and tv_all picks the
        // mobile-data-and-Wi-Fi option.
        AppTestSupport.tap(settings, R.id.il_auto_play);
        AutoPlayActivity autoPlay = Robolectric.buildActivity(AutoPlayActivity.class,
                AppTestSupport.waitForStart(AutoPlayActivity.class)).setup().get();
        AppTestSupport.tap(autoPlay, R.id.tv_all);
        autoPlay.finish();
        settings.finish();

        // shown again in the settings, and the video page (on mobile data here) plays at once
        WatchSettingActivity again = openSettings();
        // After the reopen, the row's label must show the option saved on the phone.
        assertTrue(AppTestSupport.visibleTexts(again).contains("On mobile data and Wi-Fi"));
        again.finish();
        VideoDetailActivity page = VideoDetailTest.openVideo("Sunrise at Matobo");
        // Playback counts as started once the player was given the video's file URL, compared as a
        // DataSource built from the same string.
        AppTestSupport.waitFor(() -> played.contains(DataSource.toDataSource(Watches.fileUrl(videoId))));
        // The mobile-data tip staying hidden shows that the video played without asking first.
        assertFalse(page.findViewById(R.id.root_mobile_data_tips).isShown());
    }
}
