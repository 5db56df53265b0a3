package com.belvelio.sasa.post.business.setting;

import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.user.PostUserMomentsActivity;
import com.belvelio.sasa.post.search.PostSearchListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The moment privacy lists: hiding my moments from someone I follow, and barring a follower from commenting, each picked from the list's "add" entry; the blocked list. */
@RunWith(RobolectricTestRunner.class)
public class PostHideMomentsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void ownerHidesTheirMomentsFromSomeoneTheyFollow() throws Exception {
        // The first user signed up is the one who gets followed; its UserInfo is kept because its
        // id is needed to open its moments page.
        UserInfo friend = AppTestSupport.signUpAndLogIn("Rufaro");
        // Signing up the second user leaves that user logged in, so every later step in this test
        // acts as them.
        AppTestSupport.signUpAndLogIn("Kudzi");
        // Kudzi follows Rufaro from Rufaro's moments page
        MomentNavigator.toUserMomentsByType(friend.getUserId(), 0);
        // The navigator starts the page instead of returning it, so the test waits for the started
        // intent and builds the activity from it; type 0 above leads to the ordinary
        // PostUserMomentsActivity, while the public-account tests pass 1.
        PostUserMomentsActivity theirs = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        // Waiting for the name means the profile has loaded, so the follow button is ready before
        // it is tapped.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(theirs).contains("Rufaro"));
        // The follow finishes later, so success is judged by the button switching to the unfollow
        // text, not by a fixed delay.
        AppTestSupport.tap(theirs, R.id.ll_follow);
        AppTestSupport.waitFor(() -> theirs.getString(R.string.post_ctrl_user_un_follow)
                .equals(((android.widget.TextView) theirs.findViewById(R.id.tv_follow)).getText().toString()));

        // My own page is reached the way a user reaches it, through the Moments tab's "mine" entry
        // rather than the navigator.
        AppTestSupport.tap(MomentsTab.open(), R.id.tv_moments_mine);
        PostUserMomentsActivity mine = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Kudzi"));
        // On my own page the second title button opens the moments settings.
        AppTestSupport.tap(mine, R.id.titleRightTv2);
        // openNext returns the activity started from the given one, here the settings screen.
        PostSettingActivity settings = AppTestSupport.openNext(mine);
        AppTestSupport.tap(settings, R.id.il_view_hide_my_moments);
        PostHideMomentsActivity hidden = AppTestSupport.openNext(settings);
        RecyclerView list = hidden.findViewById(R.id.post_hide_my_moment_rv);
        // The list is never empty, even for a user who has hidden nobody, because its first row is
        // the add entry; a child appearing therefore means the adapter has drawn.
        AppTestSupport.waitFor(() -> list.getChildCount() > 0);
        // the list's "add" entry
        AppTestSupport.tap(((ViewGroup) list.getChildAt(0)).findViewById(R.id.post_user_head_img));
        PostSearchListActivity pick = AppTestSupport.openNext(hidden);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pick).contains("Rufaro"));
        // Selecting the name and then saving sends the choice; the list screen is expected to
        // reload from the server afterwards.
        AppTestSupport.clickText(pick.getWindow().getDecorView(), "Rufaro");
        AppTestSupport.tap(pick, R.id.titleRightTv);

        // back on the list, it names her (reloaded from the server)
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(hidden).contains("Rufaro"));
    }

    @Test
    public void ownerWhoFollowsNobodySavesThePickerEmpty() throws Exception {
        // A lone user follows nobody, so the picker opened below has no one to offer.
        AppTestSupport.signUpAndLogIn("Farai");
        AppTestSupport.tap(MomentsTab.open(), R.id.tv_moments_mine);
        PostUserMomentsActivity mine = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Farai"));
        AppTestSupport.tap(mine, R.id.titleRightTv2);
        PostSettingActivity settings = AppTestSupport.openNext(mine);
        AppTestSupport.tap(settings, R.id.il_view_hide_my_moments);
        PostHideMomentsActivity hidden = AppTestSupport.openNext(settings);
        RecyclerView list = hidden.findViewById(R.id.post_hide_my_moment_rv);
        AppTestSupport.waitFor(() -> list.getChildCount() > 0);
        AppTestSupport.tap(((ViewGroup) list.getChildAt(0)).findViewById(R.id.post_user_head_img));
        // The add entry still opens the picker when there is nobody to pick.
        PostSearchListActivity pick = AppTestSupport.openNext(hidden);
        // nobody to pick: Save sends nothing and the picker stays open
        AppTestSupport.tap(pick, R.id.titleRightTv);
        // isFinishing stays false only if the save tap did not close the picker.
        assertFalse(pick.isFinishing());
    }

    @Test
    public void ownerBarsAFollowerFromCommenting() throws Exception {
        // The owner's UserInfo is kept both to open his page and to log him back in later.
        UserInfo owner = AppTestSupport.signUpAndLogIn("Tino");
        AppTestSupport.signUpAndLogIn("Vimbai");
        // Vimbai follows Tino from his moments page
        MomentNavigator.toUserMomentsByType(owner.getUserId(), 0);
        PostUserMomentsActivity his = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(his).contains("Tino"));
        // Following is again confirmed by the button's unfollow text.
        AppTestSupport.tap(his, R.id.ll_follow);
        AppTestSupport.waitFor(() -> his.getString(R.string.post_ctrl_user_un_follow)
                .equals(((android.widget.TextView) his.findViewById(R.id.tv_follow)).getText().toString()));

        // Tino logs in again (as the login screens do)
        UserCookies.getInstance().setUserInfo(owner);
        // The user cookie and the local database are both switched back to the owner, as a login
        // does, so the screens below act as the owner and not as the follower.
        DbManager.switchDb(owner.getUserId());
        // With the owner active again, the "mine" entry opens his own page.
        AppTestSupport.tap(MomentsTab.open(), R.id.tv_moments_mine);
        PostUserMomentsActivity mine = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.tap(mine, R.id.titleRightTv2);
        PostSettingActivity settings = AppTestSupport.openNext(mine);
        // The comment entry opens the comment settings rather than a list.
        AppTestSupport.tap(settings, R.id.il_view_comment);
        PostSettingCommentActivity comments = AppTestSupport.openNext(settings);
        // This entry opens the same PostHideMomentsActivity as the hide list, so the same list id
        // and the same add entry in row 0 apply.
        AppTestSupport.tap(comments, R.id.post_txt_view_hide_their_moments);
        PostHideMomentsActivity barred = AppTestSupport.openNext(comments);
        RecyclerView list = barred.findViewById(R.id.post_hide_my_moment_rv);
        AppTestSupport.waitFor(() -> list.getChildCount() > 0);
        AppTestSupport.tap(((ViewGroup) list.getChildAt(0)).findViewById(R.id.post_user_head_img));
        PostSearchListActivity pick = AppTestSupport.openNext(barred);
        // Here the picker offers the owner's follower rather than someone the owner follows.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pick).contains("Vimbai"));
        AppTestSupport.clickText(pick.getWindow().getDecorView(), "Vimbai");
        AppTestSupport.tap(pick, R.id.titleRightTv);

        // The barred list shows the follower once it reloads after the save.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(barred).contains("Vimbai"));
    }

    /** Opens the user's moments page, taps its menu, picks the entry and confirms it. */
    private static PostUserMomentsActivity menuOnTheirPage(String name, int entry) throws Exception {
        // Expects the page to have been started already, for example by the navigator or by
        // tapping a list row; it only waits for that start and builds the activity.
        PostUserMomentsActivity page = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains(name));
        // On someone else's page the menu sits under the first title button, while the settings
        // button on my own page is the second one.
        AppTestSupport.tap(page, R.id.titleRightTv);
        // The menu and then its confirmation dialog are looked up through the top window because
        // they are not in the activity's own views; the entry is matched by its string, so one
        // helper serves both block and unblock.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), page.getString(entry));
        // The confirm button's id comes from the common module's R, not the post module's.
        AppTestSupport.tap(AppTestSupport.topWindowView().findViewById(com.belvelio.sasa.common.R.id.tv_ok));
        return page;
    }

    @Test
    public void blockedUserIsListedAndUnblockedFromThere() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Chiedza");
        // A moment is posted so that her page has something to hide once she is blocked.
        standin.server.Store.postMoment(author.getUserId(), "Harvest in Chinhoyi");
        AppTestSupport.signUpAndLogIn("Tapiwa");
        MomentNavigator.toUserMomentsByType(author.getUserId(), 0);
        // Blocks her from her own page through the helper.
        PostUserMomentsActivity theirs = menuOnTheirPage("Chiedza", R.string.post_ctrl_moment_block_user);
        // blocked, her page shows no moments
        AppTestSupport.waitFor(() -> theirs.findViewById(R.id.vp_album).getVisibility() == android.view.View.GONE);

        // Returns to my own page to reach the blocked list in the settings.
        AppTestSupport.tap(MomentsTab.open(), R.id.tv_moments_mine);
        PostUserMomentsActivity mine = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Tapiwa"));
        AppTestSupport.tap(mine, R.id.titleRightTv2);
        PostSettingActivity settings = AppTestSupport.openNext(mine);
        // The block entry opens the same list activity, filled with blocked users.
        AppTestSupport.tap(settings, R.id.il_view_block);
        PostHideMomentsActivity blocked = AppTestSupport.openNext(settings);
        // The blocked user is listed by name once the list loads.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(blocked).contains("Chiedza"));

        // her row opens her page, whose menu now offers to unblock her
        AppTestSupport.clickText(blocked.getWindow().getDecorView(), "Chiedza");
        // Tapping her row starts her moments page, which the helper picks up through waitForStart;
        // unblocking is then chosen from the same menu.
        PostUserMomentsActivity again = menuOnTheirPage("Chiedza", R.string.post_ctrl_moment_unblock_user);
        // Her album shows again once the block is lifted.
        AppTestSupport.waitFor(() -> again.findViewById(R.id.vp_album).getVisibility() == android.view.View.VISIBLE);
        // the list, opened again from my settings, is empty
        AppTestSupport.tap(mine, R.id.titleRightTv2);
        // Tapping settings again starts a new settings activity, so it is built from the started
        // intent instead of being taken from openNext.
        PostSettingActivity settingsAgain = Robolectric.buildActivity(PostSettingActivity.class,
                AppTestSupport.waitForStart(PostSettingActivity.class)).setup().get();
        AppTestSupport.tap(settingsAgain, R.id.il_view_block);
        PostHideMomentsActivity none = Robolectric.buildActivity(PostHideMomentsActivity.class,
                AppTestSupport.waitForStart(PostHideMomentsActivity.class)).setup().get();
        // With no blocked users left, success is the list's no-data view being shown rather than a
        // row count.
        AppTestSupport.waitFor(() -> none.findViewById(R.id.post_hide_my_moment_no_data).isShown());
    }
}
