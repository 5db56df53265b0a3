package com.belvelio.sasa.watch.business.profile.works;

import static org.junit.Assert.assertTrue;

import android.view.View;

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

import standin.server.Watches;

/** My works, from My channel: deleting one of my works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MyWorkTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aWorkDeletedIsGoneFromTheServerAndTheList() throws Exception {
        byte[] clip = MyWorkTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        String sunrise = Watches.publish(me.getUserId(), "Sunrise at Matobo", "Travel", clip);
        String mbira = Watches.publish(me.getUserId(), "Mbira night", "Music", clip);

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.tap(home, R.id.cl_my_creations);
        MyWorkActivity works = Robolectric.buildActivity(MyWorkActivity.class,
                AppTestSupport.waitForStart(MyWorkActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(works).contains("Sunrise at Matobo"));

        // the row's swipe menu holds the delete button; the app asks before deleting
        View row = AppTestSupport.scrollTo(works.getWindow().getDecorView(), "Sunrise at Matobo");
        while (row.getId() != R.id.swipeMenuView) {
            row = (View) row.getParent();
        }
        AppTestSupport.swipeLeft(row);
        AppTestSupport.tap(row.findViewById(R.id.iv_del));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");

        AppTestSupport.waitFor(() -> !Watches.exists(sunrise)
                && !AppTestSupport.visibleTexts(works).contains("Sunrise at Matobo"));
        assertTrue(AppTestSupport.visibleTexts(works).contains("Mbira night"));
        assertTrue(Watches.exists(mbira));
    }
}
