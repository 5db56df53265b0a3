/*
 * Tests the My channel tab of the Watch home and the screens it opens. Each test first writes
 * server state directly (follows, album subscriptions, published videos, watch history) and then
 * signs in last as the user whose channel is shown. The tab is reached by clicking its label after
 * WatchHomeTest.enterWatch, and each opened activity is built from the intent its tap started.
 * Where a list must lack an item, that check comes after a wait for an expected item, so it runs
 * on a loaded list. openProfileEditor waits on the editor's view model, so the profile tests act
 * on data that has finished loading.
 */
package com.belvelio.sasa.watch.business.profile;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.profile.edit.MyProfileActivity;
import com.belvelio.sasa.watch.business.profile.edit.MyProfileViewModel;
import com.belvelio.sasa.watch.business.profile.history.MyHistoryActivity;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Watches;

/** The My channel tab: my name and counts, the list of whom I follow and of who subscribed to my albums. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MyChannelTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void myChannelCountsWhomIFollowAndListsThem() throws Exception {
        // The last sign-up is the user whose channel is opened; the earlier two only supply ids to
        // follow.
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        UserInfo thandi = AppTestSupport.signUpAndLogIn("Thandi");
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        // Two follows by this user and one of this user give the following count of 2 and the
        // follower count of 1 checked below.
        Watches.follow(me.getUserId(), sipho.getUserId());
        Watches.follow(me.getUserId(), thandi.getUserId());
        Watches.follow(sipho.getUserId(), me.getUserId());

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        // The name and both counts are polled together because the counts can still be filling in
        // after the name appears.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato")
                && "2".equals(((android.widget.TextView) home.findViewById(R.id.tv_following_count)).getText().toString())
                && "1".equals(((android.widget.TextView) home.findViewById(R.id.tv_follower_count)).getText().toString()));

        // This entry on the channel opens the list of users this user follows.
        AppTestSupport.tap(home, R.id.ll_my_follow);
        WatchFollowListActivity following = Robolectric.buildActivity(WatchFollowListActivity.class,
                AppTestSupport.waitForStart(WatchFollowListActivity.class)).setup().get();
        // Both followed users must show; the user who follows back is also one of them, so no
        // absence is checked here.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(following).containsAll(List.of("Sipho", "Thandi")));
    }

    @Test
    public void searchingWhomIFollowNarrowsTheListByName() throws Exception {
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        UserInfo thandi = AppTestSupport.signUpAndLogIn("Thandi");
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        Watches.follow(me.getUserId(), sipho.getUserId());
        Watches.follow(me.getUserId(), thandi.getUserId());

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.ll_my_follow);
        WatchFollowListActivity following = Robolectric.buildActivity(WatchFollowListActivity.class,
                AppTestSupport.waitForStart(WatchFollowListActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(following).containsAll(List.of("Sipho", "Thandi")));
        // The title bar's right-hand view on the follow list opens the search screen.
        AppTestSupport.tap(following, R.id.titleRightTv);
        WatchFollowSearchListActivity search = Robolectric.buildActivity(WatchFollowSearchListActivity.class,
                AppTestSupport.waitForStart(WatchFollowSearchListActivity.class)).setup().get();
        // The typed prefix starts one followed name but not the other, so the other must drop out
        // of the results.
        AppTestSupport.type(search.findViewById(R.id.searchTv), "Tha");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(search).contains("Thandi"));
        // Checked after the matching name showed, so the result list has already been narrowed
        // when it runs.
        org.junit.Assert.assertFalse(AppTestSupport.visibleTexts(search).contains("Sipho"));
    }

    @Test
    public void mySubscribersAreWhoSubscribedToMyAlbums() throws Exception {
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        UserInfo thandi = AppTestSupport.signUpAndLogIn("Thandi");
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        // One subscription is to an album this user owns and the other is by this user to someone
        // else's album; only the first subscriber belongs on this list.
        Watches.subscribe(sipho.getUserId(), Watches.makeAlbum(me.getUserId(), "Matobo days"));
        Watches.subscribe(me.getUserId(), Watches.makeAlbum(thandi.getUserId(), "Mbira sessions"));

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.ll_subscribes);
        // The subscribers screen uses the same activity class as the following list and is reached
        // from a different entry on the channel.
        WatchFollowListActivity subscribers = Robolectric.buildActivity(WatchFollowListActivity.class,
                AppTestSupport.waitForStart(WatchFollowListActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(subscribers).contains("Sipho"));
        // The owner of the album this user subscribed to must not appear among this user's
        // subscribers.
        org.junit.Assert.assertFalse(AppTestSupport.visibleTexts(subscribers).contains("Thandi"));
    }

    @Test
    public void myWorksListWhatIPublished() throws Exception {
        byte[] clip = MyChannelTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        // One video by another user and one by this user give My works a title that must show and
        // one that must not.
        Watches.publish(sipho.getUserId(), "Mbira night", "Music", clip);
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        Watches.publish(me.getUserId(), "Sunrise at Matobo", "Travel", clip);

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.tap(home, R.id.cl_my_creations);
        com.belvelio.sasa.watch.business.profile.works.MyWorkActivity works = Robolectric.buildActivity(
                com.belvelio.sasa.watch.business.profile.works.MyWorkActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.watch.business.profile.works.MyWorkActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(works).contains("Sunrise at Matobo"));
        // Checked after this user's own video appeared, so the works list has loaded when the
        // other title's absence is checked.
        org.junit.Assert.assertFalse(AppTestSupport.visibleTexts(works).contains("Mbira night"));
    }

    @Test
    public void aVideoWatchedIsInMyHistoryAndAnAlbumSubscribedInMySubscriptions() throws Exception {
        byte[] clip = MyChannelTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        String sunrise = Watches.publish(sipho.getUserId(), "Sunrise at Matobo", "Travel", clip);
        Watches.publish(sipho.getUserId(), "Mbira night", "Music", clip);
        String album = Watches.makeAlbum(sipho.getUserId(), "Matobo days", sunrise);
        Watches.makeAlbum(sipho.getUserId(), "Mbira sessions");
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        // Only the Travel video gets a watch record, so the published Music video must stay out of
        // the history even though it exists.
        Watches.watch(me.getUserId(), sunrise, 1);
        // Only one of the two albums is subscribed, so the other must not appear in My
        // subscriptions.
        Watches.subscribe(me.getUserId(), album);

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.cl_history);
        MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class,
                AppTestSupport.waitForStart(MyHistoryActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(history).contains("Sunrise at Matobo"));
        org.junit.Assert.assertFalse(AppTestSupport.visibleTexts(history).contains("Mbira night"));
        // History is finished so that the next tap goes to the home's channel again.
        history.finish();

        AppTestSupport.tap(home, R.id.cl_my_sub);
        WatchMySubActivity subs = Robolectric.buildActivity(WatchMySubActivity.class,
                AppTestSupport.waitForStart(WatchMySubActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(subs).contains("Matobo days"));
        org.junit.Assert.assertFalse(AppTestSupport.visibleTexts(subs).contains("Mbira sessions"));
    }

    @Test
    public void editedProfileShowsOnMyChannel() throws Exception {
        AppTestSupport.signUpAndLogIn("Lerato");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.tv_edit_sign);
        com.belvelio.sasa.watch.business.profile.edit.MyProfileActivity edit = Robolectric.buildActivity(
                com.belvelio.sasa.watch.business.profile.edit.MyProfileActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.watch.business.profile.edit.MyProfileActivity.class)).setup().get();
        // Waiting for the name field means the editor's form is laid out before anything is typed.
        AppTestSupport.waitFor(() -> edit.findViewById(R.id.et_user_name).isShown());
        // Only the signature field changes; after saving, that text should show on the channel.
        AppTestSupport.type(edit.findViewById(R.id.et_what), "Hikes and sunrises");
        AppTestSupport.clickText(edit.getWindow().getDecorView(), "Save");
        AppTestSupport.waitFor(edit::isFinishing);

        // The home is finished and Watch entered afresh, so the channel loads the profile again
        // instead of reusing what was already on screen.
        home.finish();
        WatchMainActivity again = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(again.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).contains("Hikes and sunrises"));
    }

    @Test
    public void leavingMyProfileAsksOnlyWhenIChangedIt() throws Exception {
        AppTestSupport.signUpAndLogIn("Lerato");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));

        // nothing edited (and no signature yet): back just leaves
        MyProfileActivity edit = openProfileEditor(home);
        // The title bar's left-hand view is the editor's back action.
        AppTestSupport.tap(edit, R.id.titleLeftTv);
        // The dialog texts are the failure message, so an unexpected prompt is shown if back did
        // not simply leave.
        org.junit.Assert.assertTrue(AppTestSupport.latestDialogTexts().toString(), edit.isFinishing());

        // the default avatar picked: back asks first
        MyProfileActivity again = openProfileEditor(home);
        // Choosing the default avatar from the avatar's menu is the change that should make back
        // ask before leaving.
        AppTestSupport.tap(again, R.id.cl_logo);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Use default");
        AppTestSupport.tap(again, R.id.titleLeftTv);
        // The editor stays open and the discard prompt is up, checked in that order after the same
        // back tap.
        org.junit.Assert.assertFalse(again.isFinishing());
        org.junit.Assert.assertTrue(AppTestSupport.latestDialogTexts().contains("Discard your changes?"));
    }

    /** Taps edit on My channel; returns the editor once my profile has come from the server. */
    private static MyProfileActivity openProfileEditor(WatchMainActivity home) throws Exception {
        AppTestSupport.tap(home, R.id.tv_edit_sign);
        MyProfileActivity edit = Robolectric.buildActivity(MyProfileActivity.class,
                AppTestSupport.waitForStart(MyProfileActivity.class)).setup().get();
        // ViewModelProvider on the activity returns the model instance scoped to that activity, so
        // the wait below sees that activity's own load.
        MyProfileViewModel model = new androidx.lifecycle.ViewModelProvider(edit).get(MyProfileViewModel.class);
        // A non-null profile value means the server's answer has reached the model, so callers
        // then act on a loaded profile.
        AppTestSupport.waitFor(() -> model.getProfileData().getValue() != null);
        return edit;
    }
}
