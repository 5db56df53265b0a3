/*
 * Tests a comment's reply thread. setUp publishes a video, and one user comments on it and replies
 * eight times, more than the video page lists. A second user opens the page, follows "Show more"
 * under the oldest visible reply into ReplyListActivity, and replies there. The replies() helper
 * reads the first comment's replies from the server, letting each step wait on the server count
 * rather than on the UI.
 */
package com.belvelio.sasa.watch.business.home;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import standin.server.Media;
import standin.server.Watches;

/** A comment's reply thread, opened from "Show more" under a long one on the video's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class ReplyListTest {

    /**
     * Set in setUp and read by replies() to find this video's comments.
     */
    private String videoId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        // The clip is read from the test resources as bytes and published under the uploader's
        // account.
        videoId = Watches.publish(uploader.getUserId(), "Sunrise at Matobo", "Travel",
                ReplyListTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes());
    }

    @Test
    public void viewerReadsALongThreadOnItsPageAndRepliesThere() throws Exception {
        // Thandi comments and replies under her comment eight times: more than the video's page shows
        AppTestSupport.signUpAndLogIn("Thandi");
        VideoDetailActivity first = VideoDetailTest.openVideo("Sunrise at Matobo");
        AppTestSupport.type(first.findViewById(R.id.post_comment_input), "Beautiful light!");
        AppTestSupport.tap(first, R.id.btn_add_comment);
        AppTestSupport.waitFor(() -> !Media.videoComments(videoId).isEmpty());
        for (int i = 1; i <= 8; i++) {
            // An effectively final copy of i, so the wait lambda can capture it.
            int n = i;
            AppTestSupport.clickText(first.getWindow().getDecorView(), "Reply");
            AppTestSupport.type(first.findViewById(R.id.post_comment_input), "Note " + i);
            AppTestSupport.tap(first, R.id.btn_add_comment);
            // Each reply is awaited on the server before the next one, so the count climbs 1, 2, …
            // 8.
            AppTestSupport.waitFor(() -> replies().size() == n);
            // the page adds the reply when the server's answer comes, then gives the input its comment hint back
            AppTestSupport.waitFor(() -> !first.<android.widget.EditText>findViewById(R.id.post_comment_input).getHint().toString().startsWith("@"));
        }
        // The first page is closed before switching accounts so it does not stay open under the
        // second user.
        first.finish();

        AppTestSupport.signUpAndLogIn("Lerato");
        VideoDetailActivity page = VideoDetailTest.openVideo("Sunrise at Matobo");
        // "Show more replies" under the thread's last reply on the page (the oldest)
        View last = AppTestSupport.scrollTo(page.getWindow().getDecorView(), "@Thandi Note 1");
        // The show-more link sits in the same parent as that reply's text.
        AppTestSupport.tap(((View) last.getParent()).findViewById(R.id.tv_show_more));
        ReplyListActivity thread = Robolectric.buildActivity(ReplyListActivity.class,
                AppTestSupport.waitForStart(ReplyListActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(thread).contains("Beautiful light!"));
        AppTestSupport.scrollTo(thread.getWindow().getDecorView(), "@Thandi Note 1");

        AppTestSupport.type(thread.findViewById(R.id.post_comment_input), "Agreed");
        AppTestSupport.tap(thread, R.id.btn_add_comment);
        // Nine is the eight earlier replies plus "Agreed".
        AppTestSupport.waitFor(() -> replies().size() == 9);
        // Index 0 holding the new reply means the server lists replies newest first.
        org.junit.Assert.assertEquals("Agreed", replies().get(0).get("content"));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> replies() {
        // Reads the replies of the video's first comment; before any reply exists, the default
        // empty list makes the size 0.
        return (List<Map<String, Object>>) Media.videoComments(videoId).get(0).getOrDefault("sonComment", List.of());
    }
}
