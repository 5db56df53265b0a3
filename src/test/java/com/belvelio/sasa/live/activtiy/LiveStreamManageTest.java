package com.belvelio.sasa.live.activtiy;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Live stream settings, from Me: its rows, the stars balance, and the appreciation account's application. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LiveStreamManageTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void settingsRowsOpenTheStarsAndTheAppreciationApplication() throws Exception {
        AppTestSupport.signUpAndLogIn("Tendai");
        MainActivity main = MainScreen.open().get();
        MainScreen.tab(main, com.belvelio.sasa.main.R.string.main_tab_setting);
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Live stream settings");
        Intent open = AppTestSupport.waitForStart(LiveStreamManageActivity.class);
        LiveStreamManageActivity settings = Robolectric.buildActivity(LiveStreamManageActivity.class, open).setup().get();
        List<String> rows = AppTestSupport.visibleTexts(settings);
        assertTrue(rows.toString(), rows.containsAll(List.of("Stars", "Appreciation account")));

        AppTestSupport.clickText(settings.getWindow().getDecorView(), "Stars");
        LiveStarsActivity stars = AppTestSupport.openNext(settings);
        AppTestSupport.waitFor(() -> "0".equals(((android.widget.TextView) stars.findViewById(R.id.live_money_num)).getText().toString()));

        // no appreciation account yet: the row opens its application
        AppTestSupport.clickText(settings.getWindow().getDecorView(), "Appreciation account");
        AppTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        LiveAppreciateActivity apply = AppTestSupport.openNext(settings);
        assertTrue(apply.findViewById(R.id.tv_submit) != null);
    }
}
