/*
 * Posts a moment as one user, then, signed in as another user, picks "share to other app" from the
 * moment's share menu in the feed. The test reads the activities the main activity started until
 * it finds a chooser intent. The intent wrapped inside the chooser carries the link as EXTRA_TEXT,
 * and the link must end with the key and the moment's article id.
 */
package com.belvelio.sasa.post.business.moment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.server.Store;

/** Sharing a moment out of the app: the moment's share button, "share to other app", the system's chooser with the moment's link. */
@RunWith(RobolectricTestRunner.class)
public class PostShareToOtherAppTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void readerSharesAMomentsLinkToAnotherApp() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Nomvula");
        String articleId = Store.postMoment(author.getUserId(), "Victoria Falls at dawn");
        AppTestSupport.signUpAndLogIn("Ann");
        MainActivity main = MomentsTab.open();
        View row = AppTestSupport.scrollTo(main.getWindow().getDecorView(), "Victoria Falls at dawn");
        // Climbs to the row, the RecyclerView's direct child, so tv_share_ctrl belongs to this
        // moment.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        AppTestSupport.tap(row.findViewById(R.id.tv_share_ctrl));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_ctrl_moment_share_to_other_app));

        // A holder array, because the lambda below must store the intent it finds.
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity removes one intent from the queue on each call. The loop
        // therefore moves past any started intent that is not a chooser until the chooser arrives.
        AppTestSupport.waitFor(() -> (chooser[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // In a chooser intent, EXTRA_INTENT holds the intent being shared, and the link is in that
        // intent's EXTRA_TEXT.
        Intent sent = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // the link the app's deep link opens the moment from
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("key=sasaimoment&articleId=" + articleId));
    }
}
