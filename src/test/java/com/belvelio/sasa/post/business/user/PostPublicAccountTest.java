/*
 * Checks PostPublicUserMomentsActivity, the page that opens for a user registered as a public
 * account. It is reached either by tapping a feed moment's head image or through MomentNavigator
 * with type 1. Server data is prepared directly through PublicAccounts and Store, and what the
 * page sends is read back afterwards: follows from Media, the notification switch from
 * PublicAccounts and chat messages from MomentExtras. The chat button leads to
 * PostNoticeChatActivity. One test sends a message from there; another pushes a reply through
 * LiveBus and expects it to appear in the thread.
 */
package com.belvelio.sasa.post.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.post.PostChatBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.notification.PostNoticeChatActivity;
import com.belvelio.sasa.post.business.notification.PostNoticeChatViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Media;
import standin.server.MomentExtras;
import standin.server.PublicAccounts;
import standin.server.Store;

/** A public (business) account's page, opened from its moment in the feed: its profile, following it, turning its notifications on and writing to it. */
@RunWith(RobolectricTestRunner.class)
public class PostPublicAccountTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void readerFollowsAPublicAccountFromItsMoment() throws Exception {
        // The owner signs up first; the reader signed up later is the one logged in for the rest
        // of the test.
        UserInfo owner = AppTestSupport.signUpAndLogIn("Mai");
        // what the owner's registration page and a moment posted as the account leave on the server
        PublicAccounts.register(owner.getUserId(), "Mai's Bakery", "Food and drink");
        Store.postMoment(owner.getUserId(), "Fresh bread at seven");
        // The owner has posted one moment, so index 0 is that moment.
        Store.Moment moment = Store.momentsOf(owner.getUserId()).get(0);
        // userType 1 together with the account's name marks the moment as posted by the account,
        // so the head image tapped below opens the public page instead of the ordinary user page.
        moment.userType = 1;
        moment.nickName = "Mai's Bakery";
        UserInfo reader = AppTestSupport.signUpAndLogIn("Tonderai");
        // The feed has to show the moment before its row can be found.
        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Fresh bread at seven"));

        // scrollTo returns the view holding the text, so the loop climbs its parents to the direct
        // child of the RecyclerView, which is the whole feed row holding header_img; this needs
        // the text to sit inside a RecyclerView.
        View row = AppTestSupport.scrollTo(main.getWindow().getDecorView(), "Fresh bread at seven");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        AppTestSupport.tap(row.findViewById(R.id.header_img));
        PostPublicUserMomentsActivity page = Robolectric.buildActivity(PostPublicUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostPublicUserMomentsActivity.class)).setup().get();
        // The page shows both the account name and the category given at registration.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).containsAll(java.util.List.of("Mai's Bakery", "Food and drink")));

        AppTestSupport.tap(page, R.id.ll_follow);
        TextView follow = page.findViewById(R.id.tv_follow);
        AppTestSupport.waitFor(() -> page.getString(R.string.post_ctrl_user_un_follow).equals(follow.getText().toString()));
        // Media on the server records the follow under the reader's id.
        assertTrue(Media.following(reader.getUserId()).contains(owner.getUserId()));

        AppTestSupport.tap(page, R.id.iv_public_push);
        // Tapping the push icon turns the account's notifications on for this reader, and the
        // server records it.
        AppTestSupport.waitFor(() -> PublicAccounts.toastOn(owner.getUserId(), reader.getUserId()));

        // a message to the account from its page's chat button
        AppTestSupport.tap(page, R.id.iv_public_account_chat);
        com.belvelio.sasa.post.business.notification.PostNoticeChatActivity chat = AppTestSupport.openNext(page);
        AppTestSupport.type(chat.findViewById(R.id.post_notice_input), "Do you deliver?");
        AppTestSupport.tap(chat, R.id.btn_add_chat);
        // Waits for exactly one stored message before checking its text under the "msg" key.
        AppTestSupport.waitFor(() -> MomentExtras.publicChat(owner.getUserId()).size() == 1);
        assertEquals("Do you deliver?", MomentExtras.publicChat(owner.getUserId()).get(0).get("msg"));
        // and the thread shows it
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Do you deliver?"));
    }

    @Test
    public void aReplyPushedAsTheChatOpensShowsInTheThread() throws Exception {
        UserInfo owner = AppTestSupport.signUpAndLogIn("Mai");
        PublicAccounts.register(owner.getUserId(), "Mai's Bakery", "Food and drink");
        UserInfo reader = AppTestSupport.signUpAndLogIn("Tonderai");
        // Type 1 opens the public page directly, skipping the feed.
        MomentNavigator.toUserMomentsByType(owner.getUserId(), 1);
        PostPublicUserMomentsActivity page = Robolectric.buildActivity(PostPublicUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostPublicUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Mai's Bakery"));
        AppTestSupport.tap(page, R.id.iv_public_account_chat);
        PostNoticeChatActivity chat = AppTestSupport.openNext(page);
        // A ViewModelProvider on the chat activity returns that activity's existing model, so its
        // LiveData shows when the first thread load has finished.
        PostNoticeChatViewModel model = new ViewModelProvider(chat).get(PostNoticeChatViewModel.class);
        // A non-null list means the thread has loaded, even if it is empty; the reply is posted
        // only after this point.
        AppTestSupport.waitFor(() -> model.getChatListLiveData().getValue() != null);

        // the account's reply comes in as the (empty) thread has just loaded
        PostChatBean reply = new PostChatBean();
        reply.setMsgId("reply-1");
        reply.setMsg("Yes, until six");
        // Server time is whole seconds as a string: 5,999 ms gives "5".
        reply.setServerTime(String.valueOf(System.currentTimeMillis() / 1000));
        // The target is the account's own user id, which names the thread the reader has open.
        reply.setTargetId(owner.getUserId());
        reply.setFromUserId(owner.getUserId());
        // From type 1 (the account) to type 0 (the reader) marks this as the account's reply.
        reply.setFromType(1);
        reply.setToUserId(reader.getUserId());
        reply.setToType(0);
        // The reply is pushed under the event name the open chat screen handles.
        LiveBus.getInstance().post("post_new_notice_public_account_chat", reply);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Yes, until six"));
    }

    @Test
    public void unfollowingAPublicAccountPutsItsFollowerCountBack() throws Exception {
        UserInfo owner = AppTestSupport.signUpAndLogIn("Mai");
        PublicAccounts.register(owner.getUserId(), "Mai's Bakery", "Food and drink");
        AppTestSupport.signUpAndLogIn("Tonderai");
        MomentNavigator.toUserMomentsByType(owner.getUserId(), 1);
        PostPublicUserMomentsActivity page = Robolectric.buildActivity(PostPublicUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostPublicUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Mai's Bakery"));
        TextView follow = page.findViewById(R.id.tv_follow);
        // The follower count sits in its own view and is read after each tap.
        TextView followers = page.findViewById(R.id.tv_followers_value);

        AppTestSupport.tap(page, R.id.ll_follow);
        AppTestSupport.waitFor(() -> page.getString(R.string.post_ctrl_user_un_follow).equals(follow.getText().toString()));
        // After one follow the page shows a count of 1 without being reopened.
        assertEquals("1", followers.getText().toString());
        // following it and unfollowing again leaves it with no followers
        AppTestSupport.tap(page, R.id.ll_follow);
        AppTestSupport.waitFor(() -> page.getString(R.string.post_ctrl_user_follow).equals(follow.getText().toString()));
        // Unfollowing returns the button to the follow text and the count to 0.
        assertEquals("0", followers.getText().toString());
    }
}
