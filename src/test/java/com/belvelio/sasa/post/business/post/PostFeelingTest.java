/*
 * Checks that a feeling picked in SelectFeelingListActivity returns to PostMomentActivity and is
 * stored on the published moment. The composer is opened from the Moments tab, the picker is
 * started from the composer's feeling row and confirmed, and then the moment is posted. Publishing
 * runs as queued work, so setUp enables WorkManager, and the test waits on Store for the moment
 * before reading the emoji map's desc.
 */
package com.belvelio.sasa.post.business.post;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.select.SelectFeelingListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Map;

import standin.server.Store;

/** The composer's feeling row: a feeling picked from the server's list goes out with the moment. */
@RunWith(RobolectricTestRunner.class)
public class PostFeelingTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // Lets the queued publish work run within the test, so the moment can reach Store.
        AppTestSupport.useWorkManager();
    }

    @Test
    public void momentIsPublishedWithThePickedFeeling() throws Exception {
        // The user signed up here is the author whose moments are checked at the end.
        UserInfo me = AppTestSupport.signUpAndLogIn("Tendai");
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_post);
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class,
                AppTestSupport.waitForStart(PostMomentActivity.class)).setup().get();
        AppTestSupport.type(composer.findViewById(R.id.et_post), "Sunset at Kariba");
        AppTestSupport.clickText(composer.getWindow().getDecorView(), composer.getString(R.string.post_txt_feeling));

        SelectFeelingListActivity picker = Robolectric.buildActivity(SelectFeelingListActivity.class,
                AppTestSupport.waitForStart(SelectFeelingListActivity.class)).setup().get();
        // The feeling list comes from the server, so the test waits for "happy" to appear before
        // tapping it.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(picker).contains("happy"));
        AppTestSupport.clickText(picker.getWindow().getDecorView(), "happy");
        // In the picker, titleRightTv is the confirm button of the common title bar. The picker
        // must finish and the composer must show the feeling before posting.
        AppTestSupport.tap(picker, com.belvelio.sasa.common.R.id.titleRightTv);
        AppTestSupport.waitFor(() -> picker.isFinishing() && AppTestSupport.visibleTexts(composer).contains("happy"));

        // "Post" takes no tap within a second of the last
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same titleRightTv id is the composer's Post button.
        AppTestSupport.tap(composer, com.belvelio.sasa.common.R.id.titleRightTv);
        // Publishing is asynchronous, so the test waits until the moment exists in Store.
        AppTestSupport.waitFor(() -> !Store.momentsOf(me.getUserId()).isEmpty());
        // emoji is untyped on the server's moment, so the picked feeling is read back as a map by
        // its desc.
        assertEquals("happy", ((Map<?, ?>) Store.momentsOf(me.getUserId()).get(0).emoji).get("desc"));
    }
}
