/*
 * Ends a live as its host and checks what the end screen does: rating the live, thanking viewers
 * from an appreciation account, posting the replay as a moment, deleting the live's moment, and
 * saving a watch live as a watch video. Two helpers share the ending steps; one stops at the
 * rating dialog and the other also dismisses it.
 */
package com.belvelio.sasa.live.activtiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.post.business.camera.PostLiveReadyTest;
import com.belvelio.sasa.watch.business.camera.WatchLiveReadyTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.Manifest;

import standin.server.Lives;
import standin.server.Store;

/** Ending a live: the anchor confirms, the live ends, and its end screen posts the replay as a moment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LiveFinishTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // Granted before each test goes live.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Ends the host's live from its anchor screen ("End", confirmed); returns the end screen, which asks to rate the live. */
    private static LiveUploadToCircleActivity endLiveAsked(LiveAnchorActivity room, String liveId) throws Exception {
        // The end button opens a confirmation whose OK ends the live and starts the end screen.
        AppTestSupport.tap(room, R.id.live_btn_finish);
        AppTestSupport.tap(room, R.id.tv_ok);
        Intent open = AppTestSupport.waitForStart(LiveUploadToCircleActivity.class);
        // The end screen is built only once the stored live's third field reads "0".
        AppTestSupport.waitFor(() -> "0".equals(Store.live(liveId)[2]));
        LiveUploadToCircleActivity end = Robolectric.buildActivity(LiveUploadToCircleActivity.class, open).setup().get();
        // The rating question comes in a dialog, so it is read from the latest dialog and not from
        // the activity's own views.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("How was this live?"));
        return end;
    }

    /** Ends the host's live and skips the rating asked for; returns the end screen. */
    private static LiveUploadToCircleActivity endLive(LiveAnchorActivity room, String liveId) throws Exception {
        LiveUploadToCircleActivity end = endLiveAsked(room, liveId);
        // Cancel on the rating dialog skips it, so the tests that use this helper never rate.
        AppTestSupport.tap(end, R.id.tv_cancel);
        return end;
    }

    @Test
    public void hostRatesTheEndedLive() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        LiveAnchorActivity room = PostLiveReadyTest.goLive(host);
        // The host's first live on the server is the one just started.
        String liveId = Store.livesOf(host.getUserId()).get(0);
        LiveUploadToCircleActivity end = endLiveAsked(room, liveId);

        // the fourth of the five stars
        AppTestSupport.tapAt(AppTestSupport.topWindowView().findViewById(R.id.simpleRatingBar), 0.7f, 0.5f);
        // The tap before this lands 0.7 of the way across the bar; with five equal stars that is
        // 3.5 star widths in, inside the fourth. OK sends it, so the live's rates must be exactly
        // [4].
        AppTestSupport.tap(end, R.id.tv_ok);
        AppTestSupport.waitFor(() -> !Lives.rates(liveId).isEmpty());
        assertEquals(List.of(4), Lives.rates(liveId));
    }

    @Test
    public void hostWithAnAppreciationAccountThanksTheViewers() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        // Gives the host an appreciation account before going live, so that a thanks screen
        // follows the skipped rating.
        Lives.appreciationAccount(host.getUserId());
        LiveAnchorActivity room = PostLiveReadyTest.goLive(host);
        String liveId = Store.livesOf(host.getUserId()).get(0);
        LiveUploadToCircleActivity end = endLive(room, liveId);

        // after the rating, the thanks screen: sent with its own words
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(end.getString(R.string.live_finish_send_thank)));
        AppTestSupport.tap(end, R.id.tv_ok);
        AppTestSupport.waitFor(() -> Lives.thanks(liveId) != null);
        // The thanks stored for the live is the contributed text, not the question shown on the
        // dialog.
        assertEquals(end.getString(R.string.live_finish_send_contributed), Lives.thanks(liveId));
    }

    @Test
    public void hostEndsALiveAndPostsItsReplay() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        LiveAnchorActivity room = PostLiveReadyTest.goLive(host);
        String liveId = Store.livesOf(host.getUserId()).get(0);
        LiveUploadToCircleActivity end = endLive(room, liveId);

        AppTestSupport.tap(end, R.id.lly_live_end_post);
        AppTestSupport.waitFor(end::isFinishing);
        // The replay is read as the first of the host's moments; it must have article type 5 and
        // mention the live id in its article info.
        Store.Moment replay = Store.momentsOf(host.getUserId()).get(0);
        assertEquals(5, replay.articleType);
        assertTrue(replay.articleInfo.toString(), replay.articleInfo.toString().contains(liveId));
    }

    @Test
    public void hostEndsALiveAndDeletesIt() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        LiveAnchorActivity room = PostLiveReadyTest.goLive(host);
        String liveId = Store.livesOf(host.getUserId()).get(0);
        // going live posted the live's moment
        AppTestSupport.waitFor(() -> !Store.momentsOf(host.getUserId()).isEmpty());
        LiveUploadToCircleActivity end = endLive(room, liveId);

        AppTestSupport.tap(end, R.id.lly_live_end_delete);
        AppTestSupport.tap(end, R.id.tv_ok);
        AppTestSupport.waitFor(end::isFinishing);
        // After the delete, that moment's state must carry the 0x0100 bit.
        assertTrue((Store.momentsOf(host.getUserId()).get(0).state & 0x0100) != 0);
    }

    @Test
    public void aWatchLiveIsSavedAsAWatchVideo() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        // This helper takes no user, so the test waits for a live to appear under the host before
        // it reads the live's id.
        LiveAnchorActivity room = WatchLiveReadyTest.goLive();
        AppTestSupport.waitFor(() -> !Store.livesOf(host.getUserId()).isEmpty());
        String liveId = Store.livesOf(host.getUserId()).get(0);
        LiveUploadToCircleActivity end = endLive(room, liveId);

        AppTestSupport.tap(end, R.id.lly_live_end_post);
        AppTestSupport.waitFor(end::isFinishing);
        // Element 1 of the saved video record must be the host's user id.
        assertEquals(host.getUserId(), Lives.savedVideo(liveId)[1]);
    }
}
