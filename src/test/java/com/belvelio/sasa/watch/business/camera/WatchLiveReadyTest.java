/*
 * Provides a reusable path that takes a signed-in user from the Watch home to a running live room,
 * and tests that path. openLiveReady goes My channel → creative center → Live and waits for the Go
 * live button. goLive then adds the required description, confirms the start dialog and returns
 * the anchor activity started next. HomeLiveListTest reuses goLive. setUp grants audio, camera and
 * storage permissions so those screens need no runtime prompt.
 */
package com.belvelio.sasa.watch.business.camera;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;
import com.belvelio.sasa.watch.business.profile.works.PrivacyWatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.server.Store;

/** Going live from Watch: My channel -> creative center -> Live -> Go live. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WatchLiveReadyTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Goes live from Watch (My channel, creative center, Live, a description, Go live, Start now); returns the anchor screen. */
    public static LiveAnchorActivity goLive() throws Exception {
        WatchShootOrLiveActivity camera = openLiveReady();
        // a watch live needs a description
        AppTestSupport.tap(camera, R.id.tv_tap_add);
        AppTestSupport.type(camera.findViewById(R.id.et_tap_add), "Mbira night");
        AppTestSupport.tap(camera, R.id.tv_input_done);
        AppTestSupport.tap(camera, R.id.btn_start_live);
        // The start dialog is taken as shown once it holds more than one text; tv_ok0 is its
        // confirm button.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().size() > 1);
        AppTestSupport.tap(camera, R.id.tv_ok0);
        // openNext returns the activity started by the camera screen, here the live anchor room.
        return AppTestSupport.openNext(camera);
    }

    /** My channel, creative center, Live: the ready screen, once Go live shows. */
    private static WatchShootOrLiveActivity openLiveReady() throws Exception {
        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        // The creative center icon exists only after the My channel tab has rendered, so the test
        // waits for it to be shown.
        AppTestSupport.waitFor(() -> home.findViewById(R.id.img_creative_center) != null && home.findViewById(R.id.img_creative_center).isShown());
        AppTestSupport.tap(home, R.id.img_creative_center);
        Intent open = AppTestSupport.waitForStart(WatchShootOrLiveActivity.class);
        WatchShootOrLiveActivity camera = Robolectric.buildActivity(WatchShootOrLiveActivity.class, open).setup().get();
        AppTestSupport.clickText(camera.getWindow().getDecorView(), "Live");
        // Choosing Live raises a prompt in the top window, and it is answered "Yes" before Go live
        // appears.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Yes");
        AppTestSupport.waitFor(() -> camera.findViewById(R.id.btn_start_live) != null && camera.findViewById(R.id.btn_start_live).isShown());
        return camera;
    }

    @Test
    public void goesLiveFromTheWatchReadyScreen() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        LiveAnchorActivity room = goLive();
        // The live is created asynchronously, so the host's live list is polled before it is read.
        AppTestSupport.waitFor(() -> !Store.livesOf(host.getUserId()).isEmpty());
        assertEquals("1", Store.live(Store.livesOf(host.getUserId()).get(0))[2]);
        // The anchor room staying open shows that the start did not bounce back.
        assertEquals(false, room.isFinishing());
    }

    @Test
    public void thePrivacyPickedFromItsLabelShowsOnTheReadyScreen() throws Exception {
        AppTestSupport.signUpAndLogIn("Tendai");
        WatchShootOrLiveActivity camera = openLiveReady();
        AppTestSupport.tap(camera, R.id.tv_privacy);
        PrivacyWatchActivity privacy = Robolectric.buildActivity(PrivacyWatchActivity.class,
                AppTestSupport.waitForStart(PrivacyWatchActivity.class)).setup().get();
        AppTestSupport.tap(privacy, R.id.item_followers);
        // The title bar's right button confirms the pick, and the ready screen then shows its
        // label.
        AppTestSupport.tap(privacy, R.id.titleRightTv);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(camera).contains("Followers"));
    }
}
