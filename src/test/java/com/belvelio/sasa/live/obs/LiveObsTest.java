package com.belvelio.sasa.live.obs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.main.business.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.Lives;
import standin.server.Store;

/** A live streamed from OBS or the web: the app offers to open it on start and the anchor screen takes it up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LiveObsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aWebStreamOnAirIsResumedFromTheAppStart() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        String liveId = Lives.startStream(host.getUserId(), 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the reconnect dialog of a stream not yet taken up
        AppTestSupport.waitFor(() -> {
            try {
                return AppTestSupport.scrollTo(AppTestSupport.topWindowView(), "Check now") != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Check now");
        Intent open = AppTestSupport.waitForStart(LiveAnchorActivity.class);
        LiveAnchorActivity room = Robolectric.buildActivity(LiveAnchorActivity.class, open).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(room).contains("Tendai"));
        // the anchor screen joined the live on air; none was started anew
        assertEquals(List.of(liveId), Store.livesOf(host.getUserId()));
        assertEquals("1", Store.live(liveId)[2]);
    }
}
