package com.belvelio.sasa.post.business.post;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Files;
import standin.server.Store;

/** A moment's photos and videos full screen: a video moment's video tapped in the feed plays full screen. */
@RunWith(RobolectricTestRunner.class)
// Robolectric's native graphics, loaded first on the video player's thread here, at times abort the JVM there
// ("JniConstants: Class not found: java/nio/FloatBuffer"); nothing here needs them drawn
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PostDetailPhotoVideoTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aVideoMomentsVideoOpensFullScreen() throws Exception {
        // the device's player: what it is handed to play, and that it can (a second of video)
        List<DataSource> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // what posting it with a video leaves on the server: the file on the moment file server, named by the moment
        Files.StoredFile file = Files.keep("rain.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String url = "https://momentfile.chat-app.example:32010/moment/blob/" + file.id;
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("url", file.id);
        video.put("azureUrl", url);
        video.put("fileType", 2);
        video.put("width", 1280);
        video.put("height", 720);
        View row = videoMomentRow("Rain on the roof", video);
        // a tap on the video plays it in the feed; a tap on it then opens it full screen
        View player = row.findViewById(R.id.detail_player);
        AppTestSupport.tapAt(player, 0.5f, 0.25f);
        AppTestSupport.waitFor(() -> played.contains(DataSource.toDataSource(url)));
        played.clear();
        AppTestSupport.tapAt(player, 0.5f, 0.25f);
        PostDetailPhotoVideoActivityV2 full = Robolectric.buildActivity(PostDetailPhotoVideoActivityV2.class,
                AppTestSupport.waitForStart(PostDetailPhotoVideoActivityV2.class)).setup().get();
        assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // off Wi-Fi the viewer asks before it plays
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(full.getString(R.string.post_tip_play_video_mobile_data_content_new)));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), full.getString(R.string.post_ctrl_confirm));
        AppTestSupport.waitFor(() -> played.contains(DataSource.toDataSource(url)));
    }

    @Test
    public void anOlderVideoIsAskedForByItsWholeAddress() throws Exception {
        // the players the app makes, and that each can play (a second of video)
        List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        // an older video moment: its video has only its address, which carries a query of its own
        String address = "https://momentfile.chat-app.example:32010/moment/blob/thunder.mp4?sv=2020-08-04&sr=b&sig=t7h9";
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("url", address);
        video.put("fileType", 2);
        video.put("width", 1280);
        video.put("height", 720);
        View player = videoMomentRow("Thunder over the lake", video).findViewById(R.id.detail_player);
        // the player asks the moment file server for the video by its whole address
        AppTestSupport.waitFor(() -> {
            AppTestSupport.tapAt(player, 0.5f, 0.25f);
            return players.stream().anyMatch(p -> p.getSourceUri() != null
                    && address.equals(p.getSourceUri().getQueryParameter("url")));
        });
    }

    /** Nyasha's moment with this video, as another user's moments tab shows it; returns its row. */
    private static View videoMomentRow(String text, Map<String, Object> video) throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Nyasha");
        Store.postMoment(author.getUserId(), text);
        Store.Moment moment = Store.momentsOf(author.getUserId()).get(0);
        moment.articleInfo.add(video);
        moment.articleType = 2;
        AppTestSupport.signUpAndLogIn("Rudo");
        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains(text));

        View row = AppTestSupport.scrollTo(main.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
