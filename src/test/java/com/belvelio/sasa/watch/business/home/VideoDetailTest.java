package com.belvelio.sasa.watch.business.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Set;

import standin.server.Media;
import standin.server.Store;

/** A watch video's page: liking it and commenting on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone's screen: the video page's list sits below the player
public class VideoDetailTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void viewerLikesAndCommentsOnAVideo() throws Exception {
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        String videoId = Store.publishVideo(uploader.getUserId(), "Sunrise at Matobo");
        UserInfo viewer = AppTestSupport.signUpAndLogIn("Lerato");
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoId", videoId)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Sunrise at Matobo"));

        // the video's head (title, like, comment count) heads the comment list
        RecyclerView comments = page.findViewById(R.id.recyclerView_comment);
        comments.getChildAt(0).findViewById(R.id.tv_like).performClick();
        AppTestSupport.waitFor(() -> Media.videoLikes(videoId).contains(viewer.getUserId()));
        AppTestSupport.waitFor(() -> "1".equals(((android.widget.TextView) comments.getChildAt(0).findViewById(R.id.tv_like)).getText().toString()));

        ((EditText) page.findViewById(R.id.post_comment_input)).setText("Beautiful light!");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.findViewById(R.id.btn_add_comment).performClick();
        AppTestSupport.waitFor(() -> !Media.videoComments(videoId).isEmpty());
        assertEquals("Beautiful light!", Media.videoComments(videoId).get(0).get("content"));
        AppTestSupport.waitFor(() -> {
            comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
            return AppTestSupport.visibleTexts(page).contains("Beautiful light!");
        });

        // opened again, the page has the like and the comment from the server
        VideoDetailActivity again = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoId", videoId)).setup().get();
        AppTestSupport.waitFor(() -> ((RecyclerView) again.findViewById(R.id.recyclerView_comment)).getChildCount() > 0
                && "1".equals(((android.widget.TextView) ((RecyclerView) again.findViewById(R.id.recyclerView_comment)).getChildAt(0).findViewById(R.id.tv_like)).getText().toString()));
        RecyclerView list = again.findViewById(R.id.recyclerView_comment);
        AppTestSupport.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return AppTestSupport.visibleTexts(again).containsAll(Set.of("Lerato", "Beautiful light!"));
        });
    }
}
