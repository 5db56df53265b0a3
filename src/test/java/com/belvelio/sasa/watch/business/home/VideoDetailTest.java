package com.belvelio.sasa.watch.business.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;

import standin.server.Media;
import standin.server.Watches;

/** A watch video's page, opened from the Watch home: playing it (also in the floating player), liking, commenting, following its creator, subscribing to its album, sharing it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp") // a phone's screen: the video page's list sits below the player
public class VideoDetailTest {

    private byte[] clip;
    private UserInfo uploader;
    private String videoId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        clip = VideoDetailTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        uploader = AppTestSupport.signUpAndLogIn("Sipho");
        videoId = Watches.publish(uploader.getUserId(), "Sunrise at Matobo", "Travel", clip);
        Watches.makeAlbum(uploader.getUserId(), "Matobo days", videoId);
    }

    /** Enters Watch from Discover and taps the video's card on the home. */
    public static VideoDetailActivity openVideo(String title) throws Exception {
        WatchMainActivity home = WatchHomeTest.enterWatch();
        // the category rows (with See all) come above the recommended list, whose title row opens the channel
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).containsAll(Set.of(title, "See all")));
        AppTestSupport.clickText(home.getWindow().getDecorView(), title);
        Intent open = AppTestSupport.waitForStart(VideoDetailActivity.class);
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains(title));
        return page;
    }

    @Test
    public void theVideoPlaysItsFileWithThePlayTokenTheFileServerIssued() throws Exception {
        // the device's player: what it is handed to play, and that it can (a second of video)
        List<DataSource> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        UserInfo viewer = AppTestSupport.signUpAndLogIn("Lerato");
        VideoDetailActivity page = openVideo("Sunrise at Matobo");
        // on mobile data the page asks before playing
        AppTestSupport.waitFor(() -> page.findViewById(R.id.root_mobile_data_tips).isShown());
        AppTestSupport.tap(page, R.id.btn_play_mobile_data);
        AppTestSupport.waitFor(() -> !Watches.tokensFor(viewer.getUserId(), videoId).isEmpty()
                && played.contains(DataSource.toDataSource(Watches.fileUrl(videoId))));

        // the file server hands the file out with the token issued to the viewer, and refuses it without
        String token = Watches.tokensFor(viewer.getUserId(), videoId).get(0);
        HttpURLConnection file = (HttpURLConnection) new URL(Watches.fileUrl(videoId)).openConnection();
        file.setRequestProperty("Authorization", "Bearer " + token);
        assertArrayEquals(clip, file.getInputStream().readAllBytes());
        assertEquals(401, ((HttpURLConnection) new URL(Watches.fileUrl(videoId)).openConnection()).getResponseCode());
    }

    @Test
    public void viewerLikesCommentsFollowsAndSubscribes() throws Exception {
        UserInfo viewer = AppTestSupport.signUpAndLogIn("Lerato");
        VideoDetailActivity page = openVideo("Sunrise at Matobo");

        AppTestSupport.tap(page, R.id.tv_like);
        AppTestSupport.waitFor(() -> Media.videoLikes(videoId).contains(viewer.getUserId()));

        AppTestSupport.type(page.findViewById(R.id.post_comment_input), "Beautiful light!");
        AppTestSupport.tap(page, R.id.btn_add_comment);
        AppTestSupport.waitFor(() -> !Media.videoComments(videoId).isEmpty());
        assertEquals("Beautiful light!", Media.videoComments(videoId).get(0).get("content"));
        AppTestSupport.scrollTo(page.getWindow().getDecorView(), "Beautiful light!");

        AppTestSupport.tap(page, R.id.tv_follow);
        AppTestSupport.waitFor(() -> Watches.follows(viewer.getUserId()).contains(uploader.getUserId()));

        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Subscribe"));
        AppTestSupport.clickText(page.getWindow().getDecorView(), "Subscribe");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Subscribed"));
        assertEquals(1, Watches.subscriptions(viewer.getUserId()).size());

        // opened again, the page has the like, the comment and the follow from the server
        page.finish();
        VideoDetailActivity again = openVideo("Sunrise at Matobo");
        // once the page's details are in, which puts it back at its top
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).containsAll(Set.of("Subscribed", "1 comments")));
        AppTestSupport.scrollTo(again.getWindow().getDecorView(), "Beautiful light!");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).containsAll(Set.of("Lerato", "Subscribed")));
    }

    @Test
    public void viewerRepliesToAnotherViewersComment() throws Exception {
        AppTestSupport.signUpAndLogIn("Thandi");
        VideoDetailActivity first = openVideo("Sunrise at Matobo");
        AppTestSupport.type(first.findViewById(R.id.post_comment_input), "Beautiful light!");
        AppTestSupport.tap(first, R.id.btn_add_comment);
        AppTestSupport.waitFor(() -> !Media.videoComments(videoId).isEmpty());
        first.finish();

        AppTestSupport.signUpAndLogIn("Lerato");
        VideoDetailActivity page = openVideo("Sunrise at Matobo");
        AppTestSupport.scrollTo(page.getWindow().getDecorView(), "Beautiful light!");
        AppTestSupport.clickText(page.getWindow().getDecorView(), "Reply");
        AppTestSupport.type(page.findViewById(R.id.post_comment_input), "Agreed");
        AppTestSupport.tap(page, R.id.btn_add_comment);
        AppTestSupport.waitFor(() -> !((List<?>) Media.videoComments(videoId).get(0).getOrDefault("sonComment", List.of())).isEmpty());
        // the page adds the reply when the server's answer comes, then gives the input its comment hint back
        AppTestSupport.waitFor(() -> !page.<EditText>findViewById(R.id.post_comment_input).getHint().toString().startsWith("@"));
        AppTestSupport.scrollTo(page.getWindow().getDecorView(), "@Thandi Agreed");
    }

    @Test
    public void thePlayingVideoGoesToTheFloatingPlayerAndBackToItsPage() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppTestSupport.signUpAndLogIn("Lerato");
        View floating = playInTheFloatingWindow(openVideo("Sunrise at Matobo"));

        // the floating window's full-screen button opens the video's page again
        AppTestSupport.tap(floating.findViewById(R.id.iv_fullscreen));
        VideoDetailActivity again = Robolectric.buildActivity(VideoDetailActivity.class,
                AppTestSupport.waitForStart(VideoDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).contains("Sunrise at Matobo"));
        assertFalse(floating.isAttachedToWindow());
    }

    @Test
    public void fullScreenFromTheFloatingWindowGoesOnWhereItStopped() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AppTestSupport.signUpAndLogIn("Lerato");
        View floating = playInTheFloatingWindow(openVideo("Sunrise at Matobo"));
        AppTestSupport.waitFor(() -> GSYVideoManager.instance().getCurrentPosition() > 5_000);
        long stopped = GSYVideoManager.instance().getCurrentPosition();

        AppTestSupport.tapAt(floating.findViewById(R.id.surface_container), 0.5f, 0.5f); // shows the window's buttons
        AppTestSupport.tap(floating.findViewById(R.id.iv_fullscreen));
        VideoDetailActivity again = Robolectric.buildActivity(VideoDetailActivity.class,
                AppTestSupport.waitForStart(VideoDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> again.findViewById(R.id.root_mobile_data_tips).isShown());
        AppTestSupport.tap(again, R.id.btn_play_mobile_data);
        AppTestSupport.waitFor(() -> GSYVideoManager.instance().isPlaying());
        long resumed = GSYVideoManager.instance().getCurrentPosition();
        assertTrue(stopped + " -> " + resumed, resumed > stopped - 1_500 && resumed < stopped + 1_500);
    }

    /** Plays the video on its page and sends it to the floating window (the user allows the overlay); returns the window. */
    private static View playInTheFloatingWindow(VideoDetailActivity page) throws Exception {
        AppTestSupport.waitFor(() -> page.findViewById(R.id.root_mobile_data_tips).isShown());
        AppTestSupport.tap(page, R.id.btn_play_mobile_data);
        AppTestSupport.tap(page, R.id.video_unknown);

        // the phone asks for "display over other apps"; the user allows it and comes back
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(page::isFinishing);
        return AppTestSupport.topWindowView();
    }

    @Test
    public void viewerSharesTheVideoOutAsALinkTheServerIssued() throws Exception {
        AppTestSupport.signUpAndLogIn("Lerato");
        VideoDetailActivity page = openVideo("Sunrise at Matobo");
        AppTestSupport.tap(page, R.id.tv_share);

        // the phone's share sheet opens with the link the server issued for this video
        Intent[] chooser = new Intent[1];
        AppTestSupport.waitFor(() -> {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                    chooser[0] = i;
                }
            }
            return chooser[0] != null;
        });
        Intent sent = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(videoId, Watches.sharedVideo(link.substring(link.lastIndexOf('/') + 1)));
    }
}
