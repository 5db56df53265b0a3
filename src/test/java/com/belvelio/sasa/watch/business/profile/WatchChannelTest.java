/*
 * Drives the creator's channel screen end to end. Each test seeds users and videos through
 * Watches, signs up a second user as the viewer, opens one video's page through
 * VideoDetailTest.openVideo and taps the uploader's avatar to reach WatchPersonalCenterActivity.
 * Robolectric only records the launch from that tap, so the started Intent is taken from
 * AppTestSupport.waitForStart and built into a live activity. Checks read visible texts through
 * conditions passed as lambdas, and the follow check also reads the server side back through
 * Watches.follows.
 */
package com.belvelio.sasa.watch.business.profile;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.home.VideoDetailTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServers;
import standin.server.Watches;

/** A creator's channel, opened from the avatar on their video's page: their works, their albums, following them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchChannelTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void theChannelShowsTheCreatorsWorksAndAlbumsAndFollowsThem() throws Exception {
        byte[] clip = WatchChannelTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        // The returned id is kept so the album made below can hold this video; the second video is
        // published only so it shows among the works.
        String sunrise = Watches.publish(uploader.getUserId(), "Sunrise at Matobo", "Travel", clip);
        Watches.publish(uploader.getUserId(), "Mbira night", "Music", clip);
        Watches.makeAlbum(uploader.getUserId(), "Matobo days", sunrise);
        // Lerato signs up after the uploads, and her id is the one whose follow list is checked at
        // the end.
        UserInfo viewer = AppTestSupport.signUpAndLogIn("Lerato");

        VideoDetailActivity page = VideoDetailTest.openVideo("Sunrise at Matobo");
        AppTestSupport.tap(page.findViewById(R.id.video_detail_head_view).findViewById(R.id.img_user_icon));
        WatchPersonalCenterActivity channel = Robolectric.buildActivity(WatchPersonalCenterActivity.class,
                AppTestSupport.waitForStart(WatchPersonalCenterActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(channel).containsAll(
                java.util.List.of("Sipho", "Sunrise at Matobo", "Mbira night")));
        // The album title becomes visible only after switching to the Albums tab, so it is awaited
        // after the click, not before.
        AppTestSupport.clickText(channel.getWindow().getDecorView(), "Albums");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(channel).contains("Matobo days"));

        AppTestSupport.tap(channel, R.id.tv_follow);
        // Both the stored follow list and the button label are awaited. The test therefore fails
        // if the button flips to Unfollow without the follow reaching Watches, or if the follow is
        // stored but the label never changes.
        AppTestSupport.waitFor(() -> Watches.follows(viewer.getUserId()).contains(uploader.getUserId()));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(channel).contains("Unfollow"));
    }

    @Test
    public void theWorksTabSaysSoWhenTheWorksListFailsToLoad() throws Exception {
        byte[] clip = WatchChannelTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        Watches.publish(uploader.getUserId(), "Sunrise at Matobo", "Travel", clip);
        AppTestSupport.signUpAndLogIn("Lerato");

        VideoDetailActivity page = VideoDetailTest.openVideo("Sunrise at Matobo");
        // the works list's service is down; the channel's profile still comes
        StandInServers.down.add("/watch/v1.0/video/mypage");
        // The path sits in the class-wide StandInServers.down set only inside this try. The
        // finally removes it even when a wait fails, so later tests reach the works service again.
        try {
            AppTestSupport.tap(page.findViewById(R.id.video_detail_head_view).findViewById(R.id.img_user_icon));
            WatchPersonalCenterActivity channel = Robolectric.buildActivity(WatchPersonalCenterActivity.class,
                    AppTestSupport.waitForStart(WatchPersonalCenterActivity.class)).setup().get();
            // Sipho must still show, which proves the profile arrived while only the works list
            // fell back to the network error text.
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(channel).containsAll(
                    java.util.List.of("Sipho", "Network error. Please try again.")));
        } finally {
            StandInServers.down.remove("/watch/v1.0/video/mypage");
        }
    }
}
