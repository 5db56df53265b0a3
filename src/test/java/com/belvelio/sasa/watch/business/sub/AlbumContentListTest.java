/*
 * Opens an album from one of its videos' pages. An uploader publishes two videos and groups them
 * in an album. A viewer opens one video, follows the album name in the page header and subscribes.
 * The album screen must list its name, owner and both videos. The subscription is checked both on
 * the screen's label and in the server's list for the viewer.
 */
package com.belvelio.sasa.watch.business.sub;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.home.VideoDetailTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Watches;

/** An album, opened from its name on one of its videos' pages: its videos, and subscribing to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class AlbumContentListTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void theAlbumListsItsVideosAndTheViewerSubscribes() throws Exception {
        byte[] clip = AlbumContentListTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        String sunrise = Watches.publish(uploader.getUserId(), "Sunrise at Matobo", "Travel", clip);
        String rain = Watches.publish(uploader.getUserId(), "Rain over Matobo", "Travel", clip);
        // The album's id is kept so the server's subscription list can be checked for it.
        String album = Watches.makeAlbum(uploader.getUserId(), "Matobo days", sunrise, rain);
        // The viewer signs up after the uploader, so the app acts as the viewer.
        UserInfo viewer = AppTestSupport.signUpAndLogIn("Lerato");

        VideoDetailActivity page = VideoDetailTest.openVideo("Sunrise at Matobo");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Matobo days"));
        // The click is confined to the header view so it hits the album link and not another view
        // showing the same name.
        AppTestSupport.clickText(page.findViewById(R.id.video_detail_head_view), "Matobo days");
        AlbumContentListActivity albumPage = Robolectric.buildActivity(AlbumContentListActivity.class,
                AppTestSupport.waitForStart(AlbumContentListActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(albumPage).containsAll(
                List.of("Matobo days", "Sipho", "Sunrise at Matobo", "Rain over Matobo")));

        AppTestSupport.tap(albumPage, R.id.tv_album_subscribe);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(albumPage).contains("Subscribed"));
        // The label changing is not enough; the server must also hold the album id among the
        // viewer's subscriptions.
        AppTestSupport.waitFor(() -> Watches.subscriptions(viewer.getUserId()).contains(album));
    }
}
