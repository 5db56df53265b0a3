package com.belvelio.sasa.post.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.post.PostSearchResultActivity;
import com.belvelio.sasa.post.business.setting.PostSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.Media;
import standin.server.Store;

/** A user's moments page (theirs or my own), following them, closing my moments to others, and searching moments. */
@RunWith(RobolectricTestRunner.class)
public class PostUserMomentsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /** Opens the user's moments page as the app does and waits until it shows their name. */
    private static PostUserMomentsActivity openMoments(String userId, String name) throws Exception {
        MomentNavigator.toUserMomentsByType(userId, 0);
        PostUserMomentsActivity page = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains(name));
        return page;
    }

    @Test
    public void readerFollowsAUserFromTheirMomentsPage() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Rudo");
        Store.postMoment(author.getUserId(), "Market day in Mbare");
        UserInfo reader = AppTestSupport.signUpAndLogIn("Tino");
        PostUserMomentsActivity page = openMoments(author.getUserId(), "Rudo");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Market day in Mbare"));
        assertTrue(AppTestSupport.visibleTexts(page).contains("User follow"));

        page.findViewById(R.id.ll_follow).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("User un follow"));
        assertEquals(java.util.Set.of(author.getUserId()), Media.following(reader.getUserId()));

        // opened again, the page counts the new follower
        PostUserMomentsActivity again = openMoments(author.getUserId(), "Rudo");
        AppTestSupport.waitFor(() -> "1".equals(((android.widget.TextView) again.findViewById(R.id.tv_followers_value)).getText().toString()));
        assertTrue(AppTestSupport.visibleTexts(again).contains("User un follow"));
    }

    @Test
    public void myMomentsPageListsMyMoments() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Kuda");
        Store.postMoment(me.getUserId(), "First day at the new job");
        Store.postMoment(me.getUserId(), "Braai with the team");
        PostUserMomentsActivity page = openMoments(me.getUserId(), "Kuda");
        // newest first; the older one below it
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Braai with the team"));
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.rv_moments);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("First day at the new job"));
        // no follow button on my own page
        assertEquals(View.GONE, page.findViewById(R.id.ll_follow).getVisibility());
    }

    @Test
    public void closingMyMomentsHidesThemFromOthers() throws Exception {
        UserInfo owner = AppTestSupport.signUpAndLogIn("Sekai");
        Store.postMoment(owner.getUserId(), "Only for my eyes now");
        PostSettingActivity settings = Robolectric.buildActivity(PostSettingActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), PostSettingActivity.class)).setup().get();
        ItemLayout viewMyMoments = settings.findViewById(R.id.il_view_my_moments);
        AppTestSupport.waitFor(viewMyMoments.switchView::isChecked);
        viewMyMoments.switchView.performClick();
        AppTestSupport.waitFor(() -> Integer.valueOf(2).equals(Store.account(owner.getUserId()).momentSettings.get("homepage")));

        AppTestSupport.signUpAndLogIn("Jabu");
        PostUserMomentsActivity page = openMoments(owner.getUserId(), "Sekai");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Close my wechat moments"));
        assertFalse(AppTestSupport.visibleTexts(page).contains("Only for my eyes now"));
    }

    @Test
    public void searchFindsMomentsByTheirText() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Nomsa");
        Store.postMoment(author.getUserId(), "Canoe safari on the Zambezi");
        Store.postMoment(author.getUserId(), "Lunch in Bulawayo");
        AppTestSupport.signUpAndLogIn("Peter");
        PostSearchResultActivity search = Robolectric.buildActivity(PostSearchResultActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), PostSearchResultActivity.class)).setup().get();
        com.belvelio.sasa.common.view.SuperSearchView box = search.findViewById(R.id.searchLayout);
        box.getEditText().setText("zambezi");
        // the box searches when typing stops
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(search).contains("Canoe safari on the Zambezi"));
        assertTrue(AppTestSupport.visibleTexts(search).contains("Nomsa"));
        assertFalse(AppTestSupport.visibleTexts(search).contains("Lunch in Bulawayo"));
    }
}
