/*
 * Drives the "more" menu on moments in the feed, on the author's own moments page and on a
 * reader's saved list. Each test seeds moments through Store, acts through the UI, and then reads
 * the same Store.Moment object to see what the app changed on the server. menu() finds a row by
 * its current text, so after an edit the new text must be used. Screens opened by a tap are built
 * from the Intent the tap started, because Robolectric does not launch them itself. WorkManager is
 * enabled for work the app queues.
 */
package com.belvelio.sasa.post.business.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Selection;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.activity.LiveDetailsEditActivity;
import com.belvelio.sasa.post.business.moment.PostViewEditHistoryActivity;
import com.belvelio.sasa.post.business.user.PostUserMomentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import java.util.Map;

import standin.server.Store;

/**
 * A moment's menu (its "more" button): the author deletes a moment, edits a live's, or edits, pins and reads the edit
 * history of one on their page; a reader saves one and finds it among their saved moments.
 */
@RunWith(RobolectricTestRunner.class)
public class PostManageMomentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before any sign-up or Store call in each test.
        AppTestSupport.useStandIns();
        AppTestSupport.useWorkManager();
    }

    /** The list row showing this text. */
    private static View row(Activity screen, String text) {
        // Climbs from the matching text view to the direct child of the RecyclerView, which is the
        // whole item, so searches stay inside that moment.
        View v = AppTestSupport.scrollTo(screen.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the moment's "more" button and then this entry of its menu. */
    private static void menu(Activity screen, String moment, int entry) throws Exception {
        // btn_more is looked up inside the moment's own row so that moment's menu opens. The entry
        // is then clicked by its text in the topmost window, which is the menu.
        AppTestSupport.tap(row(screen, moment).findViewById(R.id.btn_more));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), screen.getString(entry));
    }

    @Test
    public void authorDeletesAMomentFromTheFeed() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Farai");
        Store.postMoment(me.getUserId(), "Typo in this one");
        // The moment object is kept to read its server-side state after the delete.
        Store.Moment moment = Store.momentsOf(me.getUserId()).get(0);
        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Typo in this one"));

        menu(main, "Typo in this one", R.string.post_ctrl_moment_delete);
        // Delete asks for confirmation, so the confirm button in the following dialog is clicked.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_ctrl_confirm));
        // The row leaves the feed, but the moment itself stays in Store, which the next check
        // reads.
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(main).contains("Typo in this one"));
        // the server keeps it marked deleted (MomentState DELETE)
        assertTrue((moment.state & 0x100) != 0);
    }

    @Test
    public void authorEditsALiveMomentsDescription() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Farai");
        // what going live leaves: the live and its moment (a file of type 5 naming the live)
        String liveId = Store.startLive(me.getUserId());
        // The moment is posted after the live is started so it can name the liveId.
        Store.postMoment(me.getUserId(), "Mbira night");
        Store.Moment moment = Store.momentsOf(me.getUserId()).get(0);
        // articleType 5 together with a fileType 5 entry makes the edit entry open
        // LiveDetailsEditActivity rather than the composer used for a plain moment.
        moment.articleType = 5;
        moment.articleInfo.add(Map.of("fileType", 5, "liveId", liveId));
        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Mbira night"));

        menu(main, "Mbira night", R.string.post_txt_edit_old_moment);
        LiveDetailsEditActivity edit = AppTestSupport.openNext(main);
        // the user taps after the words, which puts the cursor at their end, and adds to them
        EditText description = edit.findViewById(R.id.edit_description);
        Selection.setSelection(description.getText(), description.length());
        AppTestSupport.type(description, ", with the full band");
        // Saving must close the editor and write the joined text into the moment's articleContent.
        AppTestSupport.clickText(edit.getWindow().getDecorView(), edit.getString(R.string.post_ctrl_dialog_save));
        AppTestSupport.waitFor(edit::isFinishing);
        assertEquals("Mbira night, with the full band", moment.articleContent);
    }

    @Test
    public void authorEditsPinsAndReadsTheHistoryOfAMomentOnTheirPage() throws Exception {
        // Rudo is the only user here, so tv_moments_mine opens her own page.
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Store.postMoment(me.getUserId(), "Meet at noon");
        Store.Moment moment = Store.momentsOf(me.getUserId()).get(0);
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_mine);
        PostUserMomentsActivity mine = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Meet at noon"));

        // On a plain moment the same edit entry opens PostMomentActivity holding the moment's
        // text.
        menu(mine, "Meet at noon", R.string.post_txt_edit_old_moment);
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class,
                AppTestSupport.waitForStart(PostMomentActivity.class)).setup().get();
        // the composer holds the moment's text, the cursor before it
        AppTestSupport.type(composer.findViewById(R.id.et_post), "Moved: ");
        // Post ignores taps within a second of the previous one, so two seconds of main-looper
        // time pass first to make this tap count.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.tap(composer, com.belvelio.sasa.common.R.id.titleRightTv);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Moved: Meet at noon"));
        assertEquals("Moved: Meet at noon", moment.articleContent);
        // The edit replaces the text on the same moment instead of posting a new one, so exactly
        // one moment remains.
        assertEquals(1, Store.momentsOf(me.getUserId()).size());

        menu(mine, "Moved: Meet at noon", R.string.post_txt_edit_pin_on_top);
        // The row is looked up again on each check, since the list may rebind after pinning.
        AppTestSupport.waitFor(() -> row(mine, "Moved: Meet at noon").findViewById(R.id.ll_pin_on_top).isShown());

        menu(mine, "Moved: Meet at noon", R.string.podcast_dialog_text_view_edit_history);
        PostViewEditHistoryActivity history = Robolectric.buildActivity(PostViewEditHistoryActivity.class,
                AppTestSupport.waitForStart(PostViewEditHistoryActivity.class)).setup().get();
        // The history must list the text both before and after the edit.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(history).contains("Meet at noon"));
        assertTrue(AppTestSupport.visibleTexts(history).contains("Moved: Meet at noon"));
    }

    @Test
    public void readerSavesAMomentAndFindsItInSaved() throws Exception {
        // Chipo posts both moments; Tafara signs up last and saves them.
        UserInfo author = AppTestSupport.signUpAndLogIn("Chipo");
        Store.postMoment(author.getUserId(), "Recipe: sadza with greens");
        Store.postMoment(author.getUserId(), "Recipe: peanut rice");
        AppTestSupport.signUpAndLogIn("Tafara");
        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Recipe: sadza with greens"));
        // The first moment is saved before the saved list is open. The second is saved only once
        // the list is showing, to test the refresh.
        menu(main, "Recipe: sadza with greens", R.string.post_ctrl_moment_save);

        AppTestSupport.tap(main, R.id.tv_moments_mine);
        PostUserMomentsActivity mine = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        // Tafara's name appearing shows the page has loaded before titleRightTv3 opens the saved
        // list.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Tafara"));
        AppTestSupport.tap(mine, R.id.titleRightTv3);
        PostSaveListActivity saved = AppTestSupport.openNext(mine);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(saved).contains("Recipe: sadza with greens"));
        assertFalse(AppTestSupport.visibleTexts(saved).contains("Farai"));

        // one saved meanwhile from the feed comes in when the list is pulled to refresh
        menu(main, "Recipe: peanut rice", R.string.post_ctrl_moment_save);
        // A downward drag through four points on refreshLayout pulls the list to refresh, and only
        // after this pull is the second saved moment expected to appear.
        AppTestSupport.drag(saved.findViewById(R.id.refreshLayout), new float[] {0.5f, 0.1f}, new float[] {0.5f, 0.3f}, new float[] {0.5f, 0.5f}, new float[] {0.5f, 0.7f});
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(saved).contains("Recipe: peanut rice"));
    }
}
