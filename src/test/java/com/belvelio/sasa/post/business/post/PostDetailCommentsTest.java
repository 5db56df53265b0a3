/*
 * Seeds a reader's comment on an author's moment straight into Store, opens the moment's detail
 * page from the Moments tab feed, and then acts on the comment as whichever user signed up last.
 * The seeded comment map is kept in a field, so assertions read the same map the server-side
 * actions change: its replyList, its state, or its removal from the moment's list. Each test must
 * sign up both users and call momentWithComment before openFromFeed, because the detail page looks
 * for the moment's text and the reader's name, which only exist after seeding. Sign-up order
 * decides the actor: the author acts in the reply and hide tests, and the reader acts in the
 * delete and voice tests.
 */
package com.belvelio.sasa.post.business.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store;

/** A moment's comments on its detail page: the author replies to a reader's comment and likes it, or hides it; the reader deletes it. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailCommentsTest {

    /**
     * The comment seeded by momentWithComment, held by reference so tests see later server-side
     * edits to it (a replyList added, state changed) without fetching it again.
     */
    private Map<String, Object> comment;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any sign-up or Store call, so the app and Store work on
        // the same server state.
        AppTestSupport.useStandIns();
    }

    /** The author's moment with the reader's comment on it (what the app's postArticle and comment/add leave on the server). */
    private void momentWithComment(UserInfo author, UserInfo reader) {
        // get(0) takes the moment just posted, which is the author's only moment in these tests.
        Store.postMoment(author.getUserId(), "New boat on the Zambezi");
        Store.Moment moment = Store.momentsOf(author.getUserId()).get(0);
        comment = new LinkedHashMap<>();
        // nanoTime keeps the id distinct from any other comment made in the same run.
        comment.put("commentId", "c" + System.nanoTime());
        comment.put("articleId", moment.articleId);
        comment.put("fromUid", reader.getUserId());
        // The nickname is what openFromFeed scrolls to ("Nyasha" in every test), so it must be the
        // reader's.
        comment.put("fromUnickname", reader.getNickname());
        comment.put("content", "Looks fast!");
        comment.put("createTime", System.currentTimeMillis());
        // Starts at 0, and authorHidesAComment expects hiding to change it to 1.
        comment.put("state", 0);
        // The comment goes straight onto the moment, with commentCount set to match, so the count
        // the server reports agrees with the list it returns.
        moment.comments.add(comment);
        moment.commentCount = 1;
    }

    /** Opens the moment from the Moments tab's feed and waits for the comment; returns the detail page. */
    private static PostDetailActivity openFromFeed() throws Exception {
        // The wait ensures the moment's row is bound before row() searches it for the comment
        // button.
        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("New boat on the Zambezi"));
        // the moment's comment button
        AppTestSupport.tap(row(main, "New boat on the Zambezi").findViewById(R.id.tv_comment_ctrl));
        // The tap only starts an Intent; waitForStart catches it and Robolectric builds the
        // activity from it, because Robolectric does not launch started activities on its own.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                AppTestSupport.waitForStart(PostDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).contains("New boat on the Zambezi"));
        // Scrolling to the reader's name brings the comment row on screen, so callers can then
        // find it with row().
        AppTestSupport.scrollTo(detail.getWindow().getDecorView(), "Nyasha");
        return detail;
    }

    /** The list row showing this text. */
    private static View row(android.app.Activity screen, String text) {
        // Walks up from the view showing the text to the direct child of the RecyclerView, which
        // is the whole list item, so a later findViewById sees only that item's controls.
        View v = AppTestSupport.scrollTo(screen.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void authorRepliesToAndLikesAComment() throws Exception {
        // The reader signs up first and the author last, so the author is the logged-in user who
        // replies and likes.
        UserInfo reader = AppTestSupport.signUpAndLogIn("Nyasha");
        UserInfo author = AppTestSupport.signUpAndLogIn("Tatenda");
        momentWithComment(author, reader);
        PostDetailActivity detail = openFromFeed();

        // Tapping tv_reply in the comment's own row aims the input at that comment, so the text
        // must land in its replyList rather than become a new comment.
        AppTestSupport.tap(row(detail, "Looks fast!").findViewById(R.id.tv_reply));
        AppTestSupport.type(detail.findViewById(R.id.post_comment_input), "Thank you");
        AppTestSupport.tap(detail, R.id.btn_add_comment);
        // The server adds replyList to the seeded map; the type check keeps the wait false until
        // it is an actual list with an entry.
        AppTestSupport.waitFor(() -> comment.get("replyList") instanceof List && !((List<?>) comment.get("replyList")).isEmpty());
        assertEquals("Thank you", ((Map<?, ?>) ((List<?>) comment.get("replyList")).get(0)).get("content"));

        AppTestSupport.tap(row(detail, "Looks fast!").findViewById(R.id.tv_like));
        // One tap from no likes should make the row's count read "1".
        AppTestSupport.waitFor(() -> "1".equals(((android.widget.TextView) row(detail, "Looks fast!").findViewById(R.id.tv_like_num)).getText().toString()));

        // opened again: the reply under the comment and the comment's like come from the server
        PostDetailActivity again = openFromFeed();
        // On the reopened page the reply shows as "@", the comment author's nickname and then the
        // text, which proves it came back from the server.
        AppTestSupport.scrollTo(again.getWindow().getDecorView(), "@Nyasha Thank you");
        assertEquals("1", ((android.widget.TextView) row(again, "Looks fast!").findViewById(R.id.tv_like_num)).getText().toString());
    }

    @Test
    public void authorHidesAComment() throws Exception {
        // Same order as the reply test, so the author is the one who hides.
        UserInfo reader = AppTestSupport.signUpAndLogIn("Nyasha");
        UserInfo author = AppTestSupport.signUpAndLogIn("Tatenda");
        momentWithComment(author, reader);
        PostDetailActivity detail = openFromFeed();

        // Hiding is reached by long-pressing the comment row, choosing the hide entry and
        // confirming. The row then gives way to the hide tip, and the comment's state on the
        // server becomes 1.
        AppTestSupport.longPress(row(detail, "Looks fast!"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), detail.getString(R.string.post_txt_edit_hide));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), detail.getString(R.string.post_ctrl_confirm));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).contains(detail.getString(R.string.post_txt_hide_tips_new)));
        assertFalse(AppTestSupport.visibleTexts(detail).contains("Looks fast!"));
        assertEquals(1, comment.get("state"));
    }

    @Test
    public void readerOpensAVoiceMomentTheServerListsWithNoRecording() throws Exception {
        // The reader signs up last here, so the reader opens the page.
        UserInfo author = AppTestSupport.signUpAndLogIn("Tatenda");
        UserInfo reader = AppTestSupport.signUpAndLogIn("Nyasha");
        momentWithComment(author, reader);
        // a voice moment (type 3) whose file list came back empty
        Store.momentsOf(author.getUserId()).get(0).articleType = 3;
        // The detail page must still open and list the comment even though the voice moment's
        // articleInfo holds no file.
        PostDetailActivity detail = openFromFeed();
        assertTrue(AppTestSupport.visibleTexts(detail).contains("Looks fast!"));
    }

    @Test
    public void readerDeletesTheirComment() throws Exception {
        // The reader is logged in last and deletes their own comment.
        UserInfo author = AppTestSupport.signUpAndLogIn("Tatenda");
        UserInfo reader = AppTestSupport.signUpAndLogIn("Nyasha");
        momentWithComment(author, reader);
        PostDetailActivity detail = openFromFeed();

        AppTestSupport.longPress(row(detail, "Looks fast!"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), detail.getString(R.string.post_txt_delete));
        // The confirm button in this dialog uses the moment-delete string.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), detail.getString(R.string.post_ctrl_moment_delete));
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(detail).contains("Looks fast!"));
        // After the delete the server's comment list for the moment must be empty, not merely
        // hidden on screen.
        assertTrue(Store.momentsOf(author.getUserId()).get(0).comments.isEmpty());
    }
}
