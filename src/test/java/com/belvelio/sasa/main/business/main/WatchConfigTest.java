/*
 * Checks that the watch settings loaded when the main screen starts turn on the video-count popup
 * on Watch. One user publishes two videos and the server is set to show the popup. A second user
 * then logs in and starts main. The test waits until both the Watch entry and the stored popup
 * settings exist before opening Watch, and the popup must read the count 2 followed by the
 * localized video word.
 */
package com.belvelio.sasa.main.business.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Syncs;
import standin.server.Watches;

/** The watch settings the main screen loads at every start: the video-count popup the operators turned on shows on Watch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchConfigTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void theVideoCountPopupTheOperatorsTurnedOnShowsOnWatch() throws Exception {
        byte[] clip = WatchConfigTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        String uploader = AppTestSupport.signUpAndLogIn("Sipho").getUserId();
        Watches.publish(uploader, "Sunrise at Matobo", "Travel", clip);
        Watches.publish(uploader, "Mbira night", "Music", clip);
        // The popup is set on the server before the viewer logs in and main starts, so the
        // settings main loads already include it.
        Syncs.showVideoCountPopUp(1, 60);
        AppTestSupport.signUpAndLogIn("Lerato");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // Both conditions are awaited, because clicking Watch before WatchSp holds the popup bean
        // would open Watch without it.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Watch")
                && WatchSp.getInstance().getVideoCountPopUpBean() != null);
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Watch");
        Intent open = AppTestSupport.waitForStart(WatchMainActivity.class);
        WatchMainActivity home = Robolectric.buildActivity(WatchMainActivity.class, open).setup().get();
        TextView count = home.findViewById(R.id.tv_video);
        // The count text arrives after the view appears, so the test waits for the "2 " prefix
        // before comparing the whole text.
        AppTestSupport.waitFor(() -> count.isShown() && count.getText().toString().startsWith("2 "));
        // The two published videos give the number 2, followed by a space and the
        // common_ctrl_video string.
        assertEquals("2 " + home.getString(R.string.common_ctrl_video), count.getText().toString());
    }
}
