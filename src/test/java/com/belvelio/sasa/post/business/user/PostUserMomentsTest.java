/*
 * Checks PostUserMomentsActivity both on another user's page and on my own: following from it, the
 * follower count and list, the album tab, the order of my moments, and closing my moments through
 * PostSettingActivity. openMoments opens a page the way the app does, through MomentNavigator with
 * type 0, and waits for the user's name. followText reads the follow button, and albumCount finds
 * the visible album list among the page's fragments. Server data is written with Store before the
 * viewer logs in, and requests are confirmed by reading Store and Media afterwards.
 */
package com.belvelio.sasa.post.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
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

/** A user's moments page (theirs or my own), following them, and closing my moments to others. */
@RunWith(RobolectricTestRunner.class)
public class PostUserMomentsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /** Opens the user's moments page as the app does and waits until it shows their name. */
    private static PostUserMomentsActivity openMoments(String userId, String name) throws Exception {
        // Type 0 opens the ordinary user page; the activity is built from the intent that the
        // navigator starts.
        MomentNavigator.toUserMomentsByType(userId, 0);
        PostUserMomentsActivity page = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        // Returns only after the name is shown, so callers can use the page's buttons at once.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains(name));
        return page;
    }

    /** The word the follow button shows. */
    private static String followText(PostUserMomentsActivity page) {
        // Reads the follow label so tests can compare it against the follow and unfollow strings.
        return ((android.widget.TextView) page.findViewById(R.id.tv_follow)).getText().toString();
    }

    @Test
    public void readerFollowsAUserFromTheirMomentsPage() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Rudo");
        // The moment is posted before the reader logs in, so the reader sees it on the author's
        // page.
        Store.postMoment(author.getUserId(), "Market day in Mbare");
        UserInfo reader = AppTestSupport.signUpAndLogIn("Tino");
        PostUserMomentsActivity page = openMoments(author.getUserId(), "Rudo");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Market day in Mbare"));
        // Before any tap, the button offers to follow.
        assertEquals(page.getString(R.string.post_ctrl_user_follow), followText(page));

        AppTestSupport.tap(page, R.id.ll_follow);
        AppTestSupport.waitFor(() -> page.getString(R.string.post_ctrl_user_un_follow).equals(followText(page)));
        // Set.of compares for equality, so the reader must follow the author and no one else.
        assertEquals(java.util.Set.of(author.getUserId()), Media.following(reader.getUserId()));

        // opened again, the page counts the new follower
        PostUserMomentsActivity again = openMoments(author.getUserId(), "Rudo");
        // A newly opened page reads the count again and should show the one new follower.
        AppTestSupport.waitFor(() -> "1".equals(((android.widget.TextView) again.findViewById(R.id.tv_followers_value)).getText().toString()));
        assertEquals(page.getString(R.string.post_ctrl_user_un_follow), followText(again));

        // the count opens their followers: the reader among them
        AppTestSupport.tap(again, R.id.ll_follower);
        // The follower count opens PostFollowListActivity, started from this page.
        com.belvelio.sasa.post.business.follow.PostFollowListActivity followers = AppTestSupport.openNext(again);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(followers).contains("Tino"));
    }

    @Test
    public void albumTabShowsTheUsersPhotoMoments() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Rudo");
        Store.postMoment(author.getUserId(), "Just words today");
        Store.postMoment(author.getUserId(), "Sunset over Kariba");
        // what the composer's photo upload leaves on the moment
        Store.Moment photo = Store.momentsOf(author.getUserId()).get(0);
        // articleType 1 and one image entry turn this moment into a photo moment; the other stays
        // text-only, so the album should hold exactly one picture.
        photo.articleType = 1;
        photo.articleInfo.add(java.util.Map.of("url", "https://momentfile.example/kariba.png", "fileType", 1, "width", 40, "height", 30));
        AppTestSupport.signUpAndLogIn("Tino");
        PostUserMomentsActivity page = openMoments(author.getUserId(), "Rudo");

        // The album tab is chosen by its label inside the tab layout.
        AppTestSupport.clickText(page.findViewById(R.id.tl_album), page.getString(R.string.post_ctrl_public_account_album));
        // albumCount returns -1 until a shown album list exists, so the wait cannot pass early.
        AppTestSupport.waitFor(() -> albumCount(page) == 1);
    }

    /** The pictures the shown album page lists. */
    private static int albumCount(PostUserMomentsActivity page) {
        // Fragments that have no view yet are skipped.
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            View list = f.getView() == null ? null : f.getView().findViewById(R.id.rv_post_album);
            // isShown picks the list on screen when more than one fragment holds an rv_post_album.
            if (list != null && list.isShown()) {
                return ((androidx.recyclerview.widget.RecyclerView) list).getChildCount();
            }
        }
        // -1 means no album list is shown yet, which no real count can equal.
        return -1;
    }

    @Test
    public void myMomentsPageListsMyMoments() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Kuda");
        Store.postMoment(me.getUserId(), "First day at the new job");
        Store.postMoment(me.getUserId(), "Braai with the team");
        // My own page, reached through the Moments tab's "mine" entry.
        AppTestSupport.tap(MomentsTab.open(), R.id.tv_moments_mine);
        PostUserMomentsActivity page = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        // newest first; the older one below it
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Braai with the team"));
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.rv_moments);
        // Scrolling to the last position makes the older moment lay out; with two moments that is
        // position 1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("First day at the new job"));
        // no follow button on my own page
        assertEquals(View.GONE, page.findViewById(R.id.ll_follow).getVisibility());
    }

    @Test
    public void closingMyMomentsHidesThemFromOthers() throws Exception {
        UserInfo owner = AppTestSupport.signUpAndLogIn("Sekai");
        Store.postMoment(owner.getUserId(), "Only for my eyes now");
        AppTestSupport.tap(MomentsTab.open(), R.id.tv_moments_mine);
        PostUserMomentsActivity mine = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Sekai"));
        AppTestSupport.tap(mine, R.id.titleRightTv2);
        PostSettingActivity settings = AppTestSupport.openNext(mine);
        // The "view my moments" item is an ItemLayout whose switchView field is the toggle itself.
        ItemLayout viewMyMoments = settings.findViewById(R.id.il_view_my_moments);
        // The switch starts checked (moments open) once the settings have loaded, and it must load
        // before it is tapped.
        AppTestSupport.waitFor(viewMyMoments.switchView::isChecked);
        // Tapping the switch closes my moments.
        AppTestSupport.tap(viewMyMoments.switchView);
        // Integer.valueOf(2).equals also copes with a missing setting, which reads as null, while
        // the save is still pending.
        AppTestSupport.waitFor(() -> Integer.valueOf(2).equals(Store.account(owner.getUserId()).momentSettings.get("homepage")));

        // Another user signs up and logs in to view the closed page.
        AppTestSupport.signUpAndLogIn("Jabu");
        PostUserMomentsActivity page = openMoments(owner.getUserId(), "Sekai");
        // The page shows the closed-moments notice in place of the moments.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("This user has turned off their moments"));
        assertFalse(AppTestSupport.visibleTexts(page).contains("Only for my eyes now"));
        // The album pager is hidden as well.
        assertEquals(View.GONE, page.findViewById(R.id.vp_album).getVisibility());
    }
}
