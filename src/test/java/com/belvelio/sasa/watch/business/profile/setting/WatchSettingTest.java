package com.belvelio.sasa.watch.business.profile.setting;

import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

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
import org.robolectric.annotation.GraphicsMode;

import standin.server.WatchChannels;

/** Watch settings from My channel: live videos for followers only, kept by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchSettingTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    private static WatchSettingActivity openSettings() throws Exception {
        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.tap(home, R.id.img_setting);
        return Robolectric.buildActivity(WatchSettingActivity.class,
                AppTestSupport.waitForStart(WatchSettingActivity.class)).setup().get();
    }

    @Test
    public void followersOnlyIsSavedAndShownAgain() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        WatchSettingActivity settings = openSettings();
        AppTestSupport.tap(settings.findViewById(R.id.il_live_video).findViewById(R.id.slideSwitchView));
        AppTestSupport.waitFor(() -> WatchChannels.onlyFans(me.getUserId()));

        settings.finish();
        WatchSettingActivity again = openSettings();
        AppTestSupport.waitFor(() -> ((CompoundButton) again.findViewById(R.id.il_live_video)
                .findViewById(R.id.slideSwitchView)).isChecked());
        assertTrue(WatchChannels.onlyFans(me.getUserId()));
    }
}
