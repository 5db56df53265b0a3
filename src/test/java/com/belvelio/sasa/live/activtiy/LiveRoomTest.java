package com.belvelio.sasa.live.activtiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import standin.server.Lives;
import standin.server.Media;
import standin.server.Store;
import standin.server.Wallets;

/** A live room: watching a live as audience from its moment in the feed, and giving its host stars. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LiveRoomTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /** Whether the window opened last (a dialog or sheet) shows this text. */
    private static boolean shown(String text) throws Exception {
        try {
            return AppTestSupport.scrollTo(AppTestSupport.topWindowView(), text) != null;
        } catch (AssertionError notYet) {
            return false;
        }
    }

    private UserInfo host;
    private UserInfo viewer;
    private String liveId;
    private Store.Moment moment;

    /** Tendai is live with its moment in the feed; Rudo, with a linked wallet, opens it from the Moments tab. */
    private LiveAudienceActivity openLiveFromTheFeed() throws Exception {
        host = AppTestSupport.signUpAndLogIn("Tendai");
        // what going live leaves: the live on air and its moment (a file of type 5 naming the live)
        liveId = Store.startLive(host.getUserId());
        Store.postMoment(host.getUserId(), "Mbira night");
        moment = Store.momentsOf(host.getUserId()).get(0);
        moment.articleType = 5;
        moment.articleInfo.add(Map.of("fileType", 5, "liveId", liveId));
        viewer = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(viewer.getUserId(), "1", "263", viewer.getMobile(), "2581");

        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> main.findViewById(com.belvelio.sasa.post.R.id.postLiveVideoItemView) != null);
        AppTestSupport.tap(main, com.belvelio.sasa.post.R.id.postLiveVideoItemView);
        LiveAudienceActivity room = AppTestSupport.openNext(main);
        // the room shows the host and the live's title, and the viewer's own joining in its chat
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(room).containsAll(List.of("Tendai", "Mbira night", "Rudo")));
        return room;
    }

    @Test
    public void viewerWatchesALiveFromTheFeed() throws Exception {
        LiveAudienceActivity room = openLiveFromTheFeed();

        // a comment: the input under the chat, sent over the chat channel and saved by the live service
        RecyclerView bottom = room.findViewById(R.id.recyclerView_bottom);
        AppTestSupport.waitFor(() -> bottom.getChildCount() > 0);
        AppTestSupport.tap(bottom.getChildAt(0).findViewById(R.id.tv_input));
        AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(R.id.input) != null);
        TextView input = AppTestSupport.topWindowView().findViewById(R.id.input);
        AppTestSupport.type(input, "Great show!");
        AppTestSupport.pressKeyboardAction(input);
        AppTestSupport.waitFor(() -> !Media.liveComments(liveId).isEmpty());
        assertEquals("Great show!", Media.liveComments(liveId).get(0).get("content"));
        assertEquals(viewer.getUserId(), Media.liveComments(liveId).get(0).get("fromUserId"));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(room).contains("Great show!"));

        // sharing the live's moment to another app: the share sheet, then the system's chooser with its link
        AppTestSupport.tap(bottom.getChildAt(0).findViewById(R.id.lly_share));
        AppTestSupport.waitFor(() -> shown("Share to other apps"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Share to other apps");
        Intent[] chooser = new Intent[1];
        AppTestSupport.waitFor(() -> (chooser[0] = Shadows.shadowOf(room).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent sent = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("articleId=" + moment.articleId));

        // stars: with none yet, the stars button offers to get some and lists the packages on sale
        AppTestSupport.tap(bottom.getChildAt(0).findViewById(R.id.ll_reward_entrance));
        AppTestSupport.waitFor(() -> shown("Get stars"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Get stars");
        AppTestSupport.waitFor(() -> shown("USD 1.00"));
        AppTestSupport.tap(room, R.id.btn_close);
    }

    @Test
    public void viewerSendsStarsToTheHost() throws Exception {
        LiveAudienceActivity room = openLiveFromTheFeed();
        Lives.received(viewer.getUserId(), 60, "Farai");

        // the stars button shows the viewer's balance and the amounts to give; 10 of them go to the host
        RecyclerView bottom = room.findViewById(R.id.recyclerView_bottom);
        AppTestSupport.waitFor(() -> bottom.getChildCount() > 0);
        AppTestSupport.tap(bottom.getChildAt(0).findViewById(R.id.ll_reward_entrance));
        AppTestSupport.waitFor(() -> shown("60"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "10");
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Send stars");
        AppTestSupport.waitFor(() -> Lives.stars(host.getUserId()) == 10);
        assertEquals(50, Lives.stars(viewer.getUserId()));
        // the gift goes over the live's chat: the room shows it
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(room).contains("Sent stars x10"));
    }
}
