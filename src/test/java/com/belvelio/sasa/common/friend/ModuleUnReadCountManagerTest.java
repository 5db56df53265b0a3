/*
 * Seeds a friend's like and comment on Rudo's moment straight into the server's Store. It then
 * expects the Discover grid's Moments entry to show 2. After Rudo opens the notices through the
 * Moments tab and that screen gains window focus, the server's unread "moment" count must fall to
 * 0 and the badge must disappear. badge reads only the rows the grid currently has attached, so an
 * entry outside them also reads as "".
 */
package com.belvelio.sasa.common.friend;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.business.notification.PostNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.Store;
import standin.server.Syncs;

/** The unread badges of the Discover grid's modules, as the server counts them, cleared when I see the notices. */
@RunWith(RobolectricTestRunner.class)
public class ModuleUnReadCountManagerTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /** The badge number the Discover grid shows on this entry ("" when none). */
    private static String badge(MainActivity main, String title) {
        // Only child views currently attached to the RecyclerView are checked.
        RecyclerView grid = main.findViewById(com.belvelio.sasa.discovery.R.id.rv_service);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            TextView name = row.findViewById(com.belvelio.sasa.discovery.R.id.title);
            ViewGroup number = row.findViewById(com.belvelio.sasa.discovery.R.id.numberLayout);
            // A row without a title view is skipped rather than compared.
            if (name != null && title.contentEquals(name.getText())) {
                // A hidden number layout means no badge; otherwise its first child holds the count
                // text.
                return number.isShown() ? ((TextView) number.getChildAt(0)).getText().toString() : "";
            }
        }
        return "";
    }

    @Test
    public void aFriendsLikeAndCommentOnMyMomentShowOnTheMomentsEntryUntilISeeThem() throws Exception {
        UserInfo friend = AppTestSupport.signUpAndLogIn("Tino");
        // Signed up after Tino, so Rudo is the user the app acts as.
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Store.postMoment(me.getUserId(), "Sunset at Kariba");
        Store.Moment moment = Store.momentsOf(me.getUserId()).get(0);
        // what the friend's like and comment (/moment/.../like, comment/add) leave on the server
        moment.likes.add(friend.getUserId());
        Map<String, Object> comment = new LinkedHashMap<>();
        // nanoTime keeps the comment id distinct between runs in one JVM.
        comment.put("commentId", "c" + System.nanoTime());
        comment.put("articleId", moment.articleId);
        comment.put("fromUid", friend.getUserId());
        comment.put("content", "Beautiful");
        comment.put("state", 0);
        moment.comments.add(comment);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One like plus one comment gives a badge of 2.
        AppTestSupport.waitFor(() -> "2".equals(badge(main, "Moments")));

        MainActivity moments = MomentsTab.open();
        AppTestSupport.tap(moments, com.belvelio.sasa.post.R.id.tv_moments_notice);
        Robolectric.buildActivity(PostNotificationActivity.class, AppTestSupport.waitForStart(PostNotificationActivity.class))
                .setup().windowFocusChanged(true);
        // The server's count is awaited before the badge is read, which must then be empty.
        AppTestSupport.waitFor(() -> Syncs.unread(me.getUserId(), "moment") == 0);
        assertEquals("", badge(main, "Moments"));
    }
}
