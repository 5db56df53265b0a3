/*
 * Checks that a viewer can reach a live on air from the Watch home. One account goes live with
 * WatchLiveReadyTest.goLive, and a second account enters Watch. It finds the "Live now" row and
 * follows its see-all link to the live list, which must show the host's name with a LIVE mark.
 */
package com.belvelio.sasa.watch.business.home;

import android.Manifest;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.camera.WatchLiveReadyTest;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.server.Store;

/** The lives on air, from the Watch home's live row and its "see all". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomeLiveListTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void viewerSeesTheLivesOnAir() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        WatchLiveReadyTest.goLive();
        // The host's live must exist on the server before the second account looks for it.
        AppTestSupport.waitFor(() -> !Store.livesOf(host.getUserId()).isEmpty());
        // Signing up a second account makes the home load as a viewer, not as the host.
        AppTestSupport.signUpAndLogIn("Lerato");

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Live now"));
        View row = AppTestSupport.scrollTo(home.getWindow().getDecorView(), "Live now");
        // The scroll returns the label view, so the loop climbs parents until it reaches the row
        // container that holds the see-all button.
        while (row.findViewById(R.id.tv_horizontal_see_all) == null) {
            row = (View) row.getParent();
        }
        AppTestSupport.tap(row.findViewById(R.id.tv_horizontal_see_all));
        HomeLiveVideoListActivity lives = Robolectric.buildActivity(HomeLiveVideoListActivity.class,
                AppTestSupport.waitForStart(HomeLiveVideoListActivity.class)).setup().get();
        // the host's live, marked as live
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(lives).containsAll(java.util.List.of("Tendai", "LIVE")));
    }
}
