/*
 * Publishes moments from PostMomentActivity and checks what reaches the server in Store. The cases
 * are plain text, a shared photo that must arrive on the moment file server byte for byte, a
 * two-photo share with one photo removed, and a moment carrying a mention, a topic and a tagged
 * friend. A reader's like and comment on the detail page are checked in Store and again after
 * reopening the page from the server. The composer tests call publish(), which only waits for the
 * composer to close; each test then waits separately for Store, because the upload and post run
 * later as queued work.
 */
package com.belvelio.sasa.post.business.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.post.PostShareImageBean;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.server.Store;

/** Writing and publishing a moment: the composer queues it, PostMomentWorker uploads its files and posts it; its @ and # pickers and tagged people. */
@RunWith(RobolectricTestRunner.class)
public class PostMomentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.useWorkManager();
    }

    /** Taps "Post" (it takes no tap within a second of the last; the clock starts at 0) and waits for the composer to close. */
    private static void publish(PostMomentActivity composer) throws Exception {
        // idleFor advances the main looper's clock by two seconds, past the Post guard, and runs
        // whatever falls due in that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.tap(composer, com.belvelio.sasa.common.R.id.titleRightTv);
        // The composer closing means the moment is queued, not that it is on the server yet.
        AppTestSupport.waitFor(composer::isFinishing);
    }

    @Test
    public void textMomentIsPublished() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Chipo");
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_post);
        // the composer opens with the moment camera over it; the user goes back to the composer
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class,
                AppTestSupport.waitForStart(PostMomentActivity.class)).setup().get();
        AppTestSupport.type(composer.findViewById(R.id.et_post), "Fishing at Mana Pools");
        publish(composer);

        // The moment reaches Store only after the queued work has run.
        AppTestSupport.waitFor(() -> !Store.momentsOf(me.getUserId()).isEmpty());
        Store.Moment posted = Store.momentsOf(me.getUserId()).get(0);
        assertEquals("Fishing at Mana Pools", posted.articleContent);
        // A text-only moment is stored with articleType 0.
        assertEquals(0, posted.articleType);
    }

    @Test
    public void sharedPhotoIsUploadedAndPublished() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Farai");
        // A real PNG is written to the app's cache so the uploaded bytes can be compared with it
        // later.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "falls.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // what sharing a picture into the app does
        PostShareImageBean shared = new PostShareImageBean();
        // The title is expected to become the composer's text.
        shared.setTitle("Victoria Falls");
        shared.setUrls(List.of(photo.getAbsolutePath()));
        // The navigator starts the composer with the share; waitForStart catches that Intent so
        // Robolectric can build the activity from it.
        MomentNavigator.toSendImageMoment(shared);
        Intent intent = AppTestSupport.waitForStart(PostMomentActivity.class);
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class, intent).setup().get();
        // the composer looks for a draft first, then takes the shared picture and its title
        AppTestSupport.waitFor(() -> "Victoria Falls".equals(((EditText) composer.findViewById(R.id.et_post)).getText().toString()));
        publish(composer);

        AppTestSupport.waitFor(() -> !Store.momentsOf(me.getUserId()).isEmpty());
        Store.Moment posted = Store.momentsOf(me.getUserId()).get(0);
        // One shared photo gives articleType 1 and exactly one file entry.
        assertEquals(1, posted.articleType);
        assertEquals(1, posted.articleInfo.size());
        // the photo went to the moment file server, where the moment names it
        String url = (String) ((Map<?, ?>) posted.articleInfo.get(0)).get("azureUrl");
        // The last path segment of azureUrl is the id the file server keeps the upload under.
        standin.server.Files.StoredFile stored = standin.server.Files.file(url.substring(url.lastIndexOf('/') + 1));
        assertNotNull("uploaded " + url, stored);
        // Equal bytes mean the photo was uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored.bytes);
    }

    @Test
    public void aPickedPhotoIsTakenOutWithItsDeleteMark() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Nyasha");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kariba.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PostShareImageBean shared = new PostShareImageBean();
        shared.setTitle("Lake Kariba");
        // The same path is shared twice so the grid holds two photos, each with a delete mark.
        shared.setUrls(List.of(photo.getAbsolutePath(), photo.getAbsolutePath()));
        MomentNavigator.toSendImageMoment(shared);
        Intent intent = AppTestSupport.waitForStart(PostMomentActivity.class);
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class, intent).setup().get();
        View grid = composer.findViewById(R.id.rv_post_pic);
        // findViewById returns the first delete mark it finds, so exactly one photo is removed.
        AppTestSupport.waitFor(() -> grid.findViewById(R.id.iv_delete) != null);
        AppTestSupport.tap(grid.findViewById(R.id.iv_delete));
        publish(composer);

        AppTestSupport.waitFor(() -> !Store.momentsOf(me.getUserId()).isEmpty());
        // Two photos were shared and one removed, so one file entry must be posted.
        assertEquals(1, Store.momentsOf(me.getUserId()).get(0).articleInfo.size());
    }

    @Test
    public void readerLikesAndCommentsOnAMoment() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Tatenda");
        // The author's moment goes straight into Store, and its articleId opens the detail page
        // for the reader, who signs up last.
        String articleId = Store.postMoment(author.getUserId(), "New boat on the Zambezi");
        UserInfo reader = AppTestSupport.signUpAndLogIn("Nyasha");
        MomentNavigator.toMomentDetail(articleId);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                AppTestSupport.waitForStart(PostDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).contains("New boat on the Zambezi"));
        Store.Moment moment = Store.momentsOf(author.getUserId()).get(0);

        // the moment heads the comment list
        View head = ((RecyclerView) detail.findViewById(R.id.recyclerView)).getChildAt(0);
        // Item 0 of the list is the moment itself, which holds the like control.
        AppTestSupport.tap(head.findViewById(R.id.tv_like_ctrl));
        // The like is recorded under the reader's id in moment.likes, and the page names the liker
        // "You".
        AppTestSupport.waitFor(() -> moment.likes.contains(reader.getUserId()));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).contains("You"));

        AppTestSupport.type(detail.findViewById(R.id.post_comment_input), "Looks fast!");
        // Two seconds pass on the main looper before the send tap, as they do before Post.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.tap(detail, R.id.btn_add_comment);
        // "1 comments" is the count the page shows after the first comment.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).contains("1 comments"));
        // the new comment is under the moment: scroll down to it
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // The new comment sits below the moment at the end of the list, so scrolling there binds
        // it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).contains("Looks fast!"));
        assertEquals("Looks fast!", moment.comments.get(0).get("content"));
        assertEquals(reader.getUserId(), moment.comments.get(0).get("fromUid"));

        // opened again, the moment comes from the server with the like and the comment
        MomentNavigator.toMomentDetail(articleId);
        // The reopened page loads from the server, so seeing "You", the count, the reader's name
        // and the text proves the like and comment were stored, not only shown on screen.
        PostDetailActivity again = Robolectric.buildActivity(PostDetailActivity.class,
                AppTestSupport.waitForStart(PostDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).containsAll(List.of("You", "1 comments")));
        RecyclerView comments = again.findViewById(R.id.recyclerView);
        comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).containsAll(List.of("Nyasha", "Looks fast!")));
    }

    @Test
    public void mentionTopicAndTaggedFriendGoOutWithTheMoment() throws Exception {
        UserInfo friend = AppTestSupport.signUpAndLogIn("Rumbidzai");
        // a moment of hers already carries the topic
        Store.postMoment(friend.getUserId(), "Weekend plans");
        // Rumbidzai's moment carries the topic braai (labelId t1), so a topic search can find it.
        Store.momentsOf(friend.getUserId()).get(0).labelList.add(Map.of("labelId", "t1", "labelName", "braai"));
        // Kudakwashe signs up last and is the one who composes.
        UserInfo me = AppTestSupport.signUpAndLogIn("Kudakwashe");
        // I follow her from her moments page
        MomentNavigator.toUserMomentsByType(friend.getUserId(), 0);
        // The @ picker and the tag list are expected to offer her once she is followed, so the
        // follow is done and checked before composing.
        com.belvelio.sasa.post.business.user.PostUserMomentsActivity hers = Robolectric.buildActivity(
                com.belvelio.sasa.post.business.user.PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.post.business.user.PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(hers).contains("Rumbidzai"));
        AppTestSupport.tap(hers, R.id.ll_follow);
        // The follow must reach the following list in Media before the composer opens.
        AppTestSupport.waitFor(() -> standin.server.Media.following(me.getUserId()).contains(friend.getUserId()));

        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_post);
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class,
                AppTestSupport.waitForStart(PostMomentActivity.class)).setup().get();
        EditText text = composer.findViewById(R.id.et_post);
        // Typing "@Rum" brings up matching users in rv_at_list, and clicking her inserts the
        // mention.
        AppTestSupport.type(text, "Saturday with @Rum");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(composer).contains("Rumbidzai"));
        AppTestSupport.clickText(composer.findViewById(R.id.rv_at_list), "Rumbidzai");
        // The same rv_at_list serves "#bra" for topics.
        AppTestSupport.type(text, " #bra");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(composer).contains("braai"));
        AppTestSupport.clickText(composer.findViewById(R.id.rv_at_list), "braai");

        // Tag users opens SelectFollowListActivity. Her pick is confirmed with titleRightTv and
        // must appear back in the composer before posting.
        AppTestSupport.tap(composer, R.id.rl_post_setting_tag_users);
        com.belvelio.sasa.post.business.select.SelectFollowListActivity tag = AppTestSupport.openNext(composer);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(tag).contains("Rumbidzai"));
        AppTestSupport.clickText(tag.getWindow().getDecorView(), "Rumbidzai");
        AppTestSupport.tap(tag, com.belvelio.sasa.common.R.id.titleRightTv);
        AppTestSupport.waitFor(() -> tag.isFinishing() && AppTestSupport.visibleTexts(composer).contains("Rumbidzai"));
        publish(composer);

        AppTestSupport.waitFor(() -> !Store.momentsOf(me.getUserId()).isEmpty());
        Store.Moment posted = Store.momentsOf(me.getUserId()).get(0);
        // hintUserList carries the mention, labelList the topic, and tagList the tagged friend
        // under fendanoId.
        assertEquals(friend.getUserId(), ((Map<?, ?>) posted.hintUserList.get(0)).get("userId"));
        assertEquals("braai", ((Map<?, ?>) posted.labelList.get(0)).get("labelName"));
        assertEquals(friend.getUserId(), ((Map<?, ?>) posted.tagList.get(0)).get("fendanoId"));
    }
}
