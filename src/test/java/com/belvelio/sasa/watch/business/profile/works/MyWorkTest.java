/*
 * Covers My works, reached from My channel, in three tests. Two work on a saved live's page: its
 * description is edited and its notification is toggled through the page's "..." menu. The third
 * deletes a published work through its row's swipe menu. The server helpers seed the works.
 * openMyWork and moreMenu give the shared path to a work's page and its menu. Every step waits for
 * the screen the previous tap started, and each test ends by checking both the server's state and
 * what the screen shows.
 */
package com.belvelio.sasa.watch.business.profile.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.post.activity.LiveDetailsEditActivity;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Lives;
import standin.server.Watches;

/** My works, from My channel: deleting one of my works; a saved live's page: editing its description, its notice switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MyWorkTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /** Enters Watch from Discover, opens My works from My channel and taps the work with this title. */
    private static VideoDetailActivity openMyWork(String title) throws Exception {
        // Each call builds fresh activities from the started intents, so a second call gives a
        // page that loaded its state again.
        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.tap(home, R.id.cl_my_creations);
        MyWorkActivity works = Robolectric.buildActivity(MyWorkActivity.class,
                AppTestSupport.waitForStart(MyWorkActivity.class)).setup().get();
        // The list fills in asynchronously, so the title must appear before it can be clicked.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(works).contains(title));
        AppTestSupport.clickText(works.getWindow().getDecorView(), title);
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class,
                AppTestSupport.waitForStart(VideoDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains(title));
        return page;
    }

    /** Opens the "..." menu of a saved live's page (its live view's). */
    private static View moreMenu(VideoDetailActivity page) throws Exception {
        // img_more is looked up inside watch_video_live_view, so the live view's own menu button
        // is the one tapped. The menu opens as a separate window, so its root comes from the top
        // window and not from the activity.
        AppTestSupport.tap(page.findViewById(R.id.watch_video_live_view).findViewById(R.id.img_more));
        return AppTestSupport.topWindowView();
    }

    @Test
    public void myLivesDescriptionEditedOnItsPageIsKeptByTheServer() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        // The live's id is kept so its saved record can be read after the edit.
        String liveId = Lives.savedLive(me.getUserId(), "Mbira night");
        VideoDetailActivity page = openMyWork("Mbira night");

        AppTestSupport.clickText(moreMenu(page), "Edit");
        LiveDetailsEditActivity edit = Robolectric.buildActivity(LiveDetailsEditActivity.class,
                AppTestSupport.waitForStart(LiveDetailsEditActivity.class)).setup().get();
        EditText description = edit.findViewById(com.belvelio.sasa.post.R.id.edit_description);
        // The cursor is moved to the end of the current text so typing appends. "Mbira night" plus
        // ", with the full band" gives "Mbira night, with the full band", the string checked on
        // the server and on the page.
        Selection.setSelection(description.getText(), description.length());
        AppTestSupport.type(description, ", with the full band");
        // Save is found by the post module's string resource, so the click follows whatever text
        // that resource holds.
        AppTestSupport.clickText(edit.getWindow().getDecorView(), edit.getString(com.belvelio.sasa.post.R.string.post_ctrl_dialog_save));
        // The editor finishing marks the save as sent; only then is the server record read.
        AppTestSupport.waitFor(edit::isFinishing);

        // Element 0 of the saved-video record holds the description. The page left behind the
        // editor must then show the new text too.
        assertEquals("Mbira night, with the full band", Lives.savedVideo(liveId)[0]);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Mbira night, with the full band"));
    }

    @Test
    public void myLivesNoticeTurnedOffOnItsPageIsKeptAndOfferedOnAgain() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        Lives.savedLive(me.getUserId(), "Mbira night");
        VideoDetailActivity page = openMyWork("Mbira night");

        AppTestSupport.clickText(moreMenu(page), "Turn off notification");
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Notifications turned off"));
        // scrollTo throws AssertionError when the text is absent, so reopening the menu and
        // finding "Turn on notification" asserts that the switch flipped.
        AppTestSupport.scrollTo(moreMenu(page), "Turn on notification");
        page.finish();

        // opened again, the page has the notice off from the server
        VideoDetailActivity again = openMyWork("Mbira night");
        // The toast confirms that the fresh page's menu acted on the off state it loaded.
        AppTestSupport.clickText(moreMenu(again), "Turn on notification");
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Notifications turned on"));
    }

    @Test
    public void aWorkDeletedIsGoneFromTheServerAndTheList() throws Exception {
        byte[] clip = MyWorkTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        // Two works are published so the test can show that deleting one leaves the other on the
        // server and in the list.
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
        // Climbs from the title's text view to the enclosing swipeMenuView, so the swipe and the
        // delete-button lookup act on the whole row.
        while (row.getId() != R.id.swipeMenuView) {
            row = (View) row.getParent();
        }
        AppTestSupport.swipeLeft(row);
        AppTestSupport.tap(row.findViewById(R.id.iv_del));
        // The confirm dialog is its own window, so "Confirm" is searched in the top window.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");

        // Both conditions are polled together, because the server delete and the list refresh
        // finish in their own time.
        AppTestSupport.waitFor(() -> !Watches.exists(sunrise)
                && !AppTestSupport.visibleTexts(works).contains("Sunrise at Matobo"));
        assertTrue(AppTestSupport.visibleTexts(works).contains("Mbira night"));
        assertTrue(Watches.exists(mbira));
    }
}
