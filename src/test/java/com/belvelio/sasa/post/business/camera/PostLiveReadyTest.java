/*
 * Opens the moment camera's live tab the way a user does, then checks going live and the live
 * notice switch. openLiveTab goes through the moments post entry, the composer's live button and
 * then the camera. goLive continues with the start button and the dialog's confirm, and returns
 * the anchor screen once it shows the host's nickname. Audio, camera and storage permissions are
 * granted in setUp.
 */
package com.belvelio.sasa.post.business.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.select.LiveNotificationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.server.Store;

/** Going live from the moment camera's live tab (moments "post" -> live -> Go live). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PostLiveReadyTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The live-ready screen of the moment camera, reached as a user does. */
    static PostShootVideoActivity openLiveTab() throws Exception {
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_post);
        // Each openNext call reads the activity the given screen started: first the composer, then
        // the camera that btn_live opens.
        Activity composer = AppTestSupport.openNext(main);
        AppTestSupport.tap(composer, R.id.btn_live);
        return AppTestSupport.openNext(composer);
    }

    /** Goes live from the moment camera's live tab ("Go live", "Start now"); returns the anchor screen on air. */
    public static LiveAnchorActivity goLive(UserInfo host) throws Exception {
        PostShootVideoActivity camera = openLiveTab();
        AppTestSupport.tap(camera, R.id.btn_start_live);
        // Waits for a dialog with more than one text before tapping tv_ok0 on the camera screen.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().size() > 1);
        AppTestSupport.tap(camera, R.id.tv_ok0);
        LiveAnchorActivity room = AppTestSupport.openNext(camera);
        // The anchor screen counts as on air once the host's nickname is visible.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(room).contains(host.getNickname()));
        return room;
    }

    @Test
    public void goesLiveFromTheLiveTab() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        goLive(host);
        // Going live once records exactly one live for the host.
        assertEquals(1, Store.livesOf(host.getUserId()).size());
        // The third field of that live's stored record must be the string 1.
        assertEquals("1", Store.live(Store.livesOf(host.getUserId()).get(0))[2]);
    }

    @Test
    public void liveNoticesSwitchedOffStayOffWhenTheirScreenOpensAgain() throws Exception {
        AppTestSupport.signUpAndLogIn("Tendai");
        PostShootVideoActivity camera = openLiveTab();
        AppTestSupport.tap(camera, R.id.btn_image_notify);
        LiveNotificationsActivity notices = AppTestSupport.openNext(camera);
        // iv_status switches the notices off, and the title bar's right-hand action then closes
        // the screen.
        AppTestSupport.tap(notices, R.id.iv_status);
        AppTestSupport.tap(notices, com.belvelio.sasa.common.R.id.titleRightTv);
        assertTrue(notices.isFinishing());

        // opened again to look, and left with Back
        AppTestSupport.tap(camera, R.id.btn_image_notify);
        LiveNotificationsActivity again = AppTestSupport.openNext(camera);
        // Back is pressed through the dispatcher without touching the switch, so the check below
        // shows that reopening the screen did not turn notices back on.
        again.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(again.isFinishing());
        // A false liveNotice flag in the preferences means the notices stayed off.
        assertFalse(PrefsStore.getInstance().getBoolean("liveNotice"));
    }
}
