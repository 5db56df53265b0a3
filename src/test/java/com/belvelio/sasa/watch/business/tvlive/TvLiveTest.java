/*
 * Opens Live TV from the Watch home after one account starts a live, then checks that a second,
 * logged-in account sees that host listed on the Live TV screen.
 */
package com.belvelio.sasa.watch.business.tvlive;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.Store;

/** Live TV from the watch home: the channels on air. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TvLiveTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void showsTheChannelsOnAir() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        // The host goes live before the viewer signs in, so a channel is on air when the list
        // loads.
        Store.startLive(host.getUserId());
        AppTestSupport.signUpAndLogIn("Rudo");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        // The live-list button is awaited until it exists and is shown, since home may not have
        // laid it out at first.
        AppTestSupport.waitFor(() -> home.findViewById(R.id.img_live_list) != null && home.findViewById(R.id.img_live_list).isShown());
        AppTestSupport.tap(home, R.id.img_live_list);
        Intent open = AppTestSupport.waitForStart(TvLiveActivity.class);
        // The screen is built from the intent the tap started and then polled until the host's
        // name appears.
        TvLiveActivity tv = Robolectric.buildActivity(TvLiveActivity.class, open).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(tv).contains("Tendai"));
    }
}
