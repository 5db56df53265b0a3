package com.belvelio.sasa.post.business.notification;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** Moment notices: a reader's like reaches the author over IM and shows in the author's notification list. */
@RunWith(RobolectricTestRunner.class)
public class PostNotificationTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    @Test
    public void authorSeesAReadersLikeInNotifications() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Rudo");
        Store.postMoment(author.getUserId(), "Sunset at Kariba");
        UserInfo reader = AppTestSupport.signUpAndLogIn("Tino");
        MainActivity feed = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(feed).contains("Sunset at Kariba"));
        AppTestSupport.tap(row(feed, "Sunset at Kariba").findViewById(R.id.tv_like_ctrl));
        AppTestSupport.waitFor(() -> Store.momentsOf(author.getUserId()).get(0).likes.contains(reader.getUserId()));

        // the author logs in again (as the login screens do) and opens the notices from the Moments tab
        AppTestSupport.logOutIm();
        UserCookies.getInstance().setUserInfo(author);
        DbManager.switchDb(author.getUserId());
        AppTestSupport.connectIm();
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_notice);
        PostNotificationActivity notices = AppTestSupport.openNext(main);
        String liked = "Tino " + notices.getString(R.string.post_txt_nofication_like);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notices).contains(liked));
    }

    /** The list row showing this text. */
    private static View row(android.app.Activity screen, String text) {
        View v = AppTestSupport.scrollTo(screen.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
