/*
 * In most tests one user acts on the app and noticesOf then becomes the user who should be
 * notified. noticesOf logs out of IM, sets the user, switches the local database with
 * DbManager.switchDb, reconnects, and opens the notification list from the Moments tab. Other
 * tests set up state directly: a comment placed in Store, a takedown made through MomentExtras, or
 * follow requests saved with PostNoticeDao. setUp and tearDown log out of IM, and tearDown also
 * resets the user, so nothing carries over between tests. The row helper finds a list row by its
 * text.
 */
package com.belvelio.sasa.post.business.notification;

import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.db.dao.PostNoticeDao;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.post.PostDetailActivity;
import com.belvelio.sasa.post.business.setting.PostSettingActivity;
import com.belvelio.sasa.post.business.user.PostUserMomentsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Media;
import standin.server.MomentExtras;
import standin.server.Store;

/**
 * Moment notices: a reader's like or follow reaches the author over IM and shows in the author's notification list
 * (a like only while the author's "Notify me of likes" is on), as does a reply to or like on one's comment; a moment
 * the review took down is appealed from its notice.
 */
@RunWith(RobolectricTestRunner.class)
public class PostNotificationTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // IM starts disconnected, so each test connects only where it calls connectIm.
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
        // The wait on Store confirms the like was recorded before the app switches to the author.
        AppTestSupport.waitFor(() -> Store.momentsOf(author.getUserId()).get(0).likes.contains(reader.getUserId()));

        PostNotificationActivity notices = noticesOf(author);
        // The expected text is the reader's nickname, a space, and the like string from resources.
        String liked = "Tino " + notices.getString(R.string.post_txt_nofication_like);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notices).contains(liked));
    }

    @Test
    public void authorSeesANewFollowerInNotifications() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Rudo");
        Store.postMoment(author.getUserId(), "Lunch at the lake");
        AppTestSupport.signUpAndLogIn("Tino");
        MainActivity feed = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(feed).contains("Lunch at the lake"));
        // Tapping the nickname opens the author's moments page, where ll_follow follows the
        // author.
        AppTestSupport.tap(row(feed, "Lunch at the lake").findViewById(R.id.tv_nick_name));
        PostUserMomentsActivity page = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Rudo"));
        AppTestSupport.tap(page, R.id.ll_follow);
        // The button switching to the unfollow string confirms the follow before the user changes.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains(page.getString(R.string.post_ctrl_user_un_follow)));

        PostNotificationActivity notices = noticesOf(author);
        String followed = "Tino " + notices.getString(R.string.post_txt_now_following_you);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notices).contains(followed));
    }

    @Test
    public void commenterSeesTheAuthorsReplyAndLikeInNotifications() throws Exception {
        UserInfo reader = AppTestSupport.signUpAndLogIn("Tino");
        // The author signs in last, so the author is the one who replies to the comment and likes
        // it below.
        UserInfo author = AppTestSupport.signUpAndLogIn("Rudo");
        Store.postMoment(author.getUserId(), "Boat on the Zambezi");
        Store.Moment moment = Store.momentsOf(author.getUserId()).get(0);
        // the reader's comment, as comment/add leaves it
        Map<String, Object> comment = new LinkedHashMap<>(Map.of("commentId", "c" + System.nanoTime(), "articleId", moment.articleId,
                "fromUid", reader.getUserId(), "fromUnickname", "Tino", "content", "Looks fast!", "createTime", System.currentTimeMillis(), "state", 0));
        // The map is copied into a LinkedHashMap because Map.of is immutable. The reply is later
        // read back from this same map as replyList.
        moment.comments.add(comment);
        // The count is kept in step with the one planted comment.
        moment.commentCount = 1;
        MainActivity feed = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(feed).contains("Boat on the Zambezi"));
        AppTestSupport.tap(row(feed, "Boat on the Zambezi").findViewById(R.id.tv_comment_ctrl));
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                AppTestSupport.waitForStart(PostDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).contains("Boat on the Zambezi"));
        // The reply button in the comment's own row aims the reply at that comment.
        AppTestSupport.tap(row(detail, "Looks fast!").findViewById(R.id.tv_reply));
        AppTestSupport.type(detail.findViewById(R.id.post_comment_input), "Thank you");
        AppTestSupport.tap(detail, R.id.btn_add_comment);
        // Waits until the comment holds a non-empty replyList, which shows the reply reached
        // Store.
        AppTestSupport.waitFor(() -> comment.get("replyList") instanceof List && !((List<?>) comment.get("replyList")).isEmpty());
        AppTestSupport.tap(row(detail, "Looks fast!").findViewById(R.id.tv_like));
        // The row's like count reading "1" confirms the like before the user changes.
        AppTestSupport.waitFor(() -> "1".equals(((TextView) row(detail, "Looks fast!").findViewById(R.id.tv_like_num)).getText().toString()));

        // Both the reply notice and the like notice go to the commenter.
        PostNotificationActivity notices = noticesOf(reader);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notices).containsAll(List.of(
                "Rudo " + notices.getString(R.string.post_txt_replied_to_your_comment), "Rudo " + notices.getString(R.string.post_txt_notification_like))));
    }

    @Test
    public void authorWhoTurnedLikeNoticesOffGetsNone() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Rudo");
        Store.postMoment(author.getUserId(), "Fishing at dawn");
        // tv_moments_mine opens the author's own page, whose title-bar button opens the moment
        // settings.
        AppTestSupport.tap(MomentsTab.open(), R.id.tv_moments_mine);
        PostUserMomentsActivity mine = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Rudo"));
        AppTestSupport.tap(mine, R.id.titleRightTv2);
        PostSettingActivity settings = AppTestSupport.openNext(mine);
        ItemLayout likes = settings.findViewById(R.id.il_likes_notification);
        // Waits until the likes switch shows as on, so the tap turns it off.
        AppTestSupport.waitFor(likes.switchView::isChecked);
        AppTestSupport.tap(likes.switchView);
        // The test expects likeMe to become 2 in the account's moment settings before the reader
        // acts.
        AppTestSupport.waitFor(() -> Integer.valueOf(2).equals(Store.account(author.getUserId()).momentSettings.get("likeMe")));

        // a reader likes the moment, then follows its author
        UserInfo reader = AppTestSupport.signUpAndLogIn("Tino");
        MainActivity feed = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(feed).contains("Fishing at dawn"));
        AppTestSupport.tap(row(feed, "Fishing at dawn").findViewById(R.id.tv_like_ctrl));
        AppTestSupport.waitFor(() -> Store.momentsOf(author.getUserId()).get(0).likes.contains(reader.getUserId()));
        AppTestSupport.tap(row(feed, "Fishing at dawn").findViewById(R.id.tv_nick_name));
        PostUserMomentsActivity page = Robolectric.buildActivity(PostUserMomentsActivity.class,
                AppTestSupport.waitForStart(PostUserMomentsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Rudo"));
        AppTestSupport.tap(page, R.id.ll_follow);
        // The follow is confirmed in Media before the app switches back to the author.
        AppTestSupport.waitFor(() -> Media.following(reader.getUserId()).contains(author.getUserId()));

        // the author's notices: the follow (sent after the like), no like
        PostNotificationActivity notices = noticesOf(author);
        // Waiting for the follow notice first means the absence check below runs after notices
        // that came later have arrived.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notices).contains("Tino " + notices.getString(R.string.post_txt_now_following_you)));
        assertFalse(AppTestSupport.visibleTexts(notices).contains("Tino " + notices.getString(R.string.post_txt_nofication_like)));
    }

    @Test
    public void authorAppealsAMomentTheReviewTookDown() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Rudo");
        String articleId = Store.postMoment(author.getUserId(), "Cheap phones here");
        // IM is connected before the takedown is made through MomentExtras.
        AppTestSupport.connectIm();
        // The returned review id is used at the end to read the appeal stored for this review.
        String reviewId = MomentExtras.takeDown(articleId, "Spam");
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_notice);
        PostNotificationActivity notices = AppTestSupport.openNext(main);
        String takenDown = "Your moment \"Cheap phones here\" was taken down after review.";
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notices).contains(takenDown));

        AppTestSupport.tap(row(notices, takenDown));
        PostNotificationMessageActivity notice = AppTestSupport.openNext(notices);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notice).contains("Spam"));
        AppTestSupport.tap(notice, R.id.tv_re_audit);
        PostNotificationReAuditActivity appeal = AppTestSupport.openNext(notice);
        AppTestSupport.type(appeal.findViewById(R.id.et_post), "It is my own shop");
        AppTestSupport.tap(appeal, R.id.tv_re_audit);
        // Sending the appeal must close both the appeal screen and the notice screen.
        AppTestSupport.waitFor(() -> appeal.isFinishing() && notice.isFinishing());
        // The typed reason must be stored as applyReason on this review's appeal.
        assertEquals("It is my own shop", MomentExtras.appeal(reviewId).get("applyReason"));

        // the notice offers no second appeal
        AppTestSupport.tap(row(notices, takenDown));
        PostNotificationMessageActivity again = AppTestSupport.openNext(notices);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).contains("Spam"));
        // Reopening the notice must hide the appeal button.
        assertEquals(View.GONE, again.findViewById(R.id.tv_re_audit).getVisibility());
    }

    @Test
    public void aPendingFollowRequestBelowAnsweredOnesCanBeApproved() throws Exception {
        AppTestSupport.signUpAndLogIn("Rudo");
        AppTestSupport.connectIm();
        // follow requests (type 182) as the IM leaves them: the oldest still pending, the twenty after it agreed to
        String time = String.valueOf(System.currentTimeMillis() / 1000 - 3600);
        List<PostNotice> requests = new ArrayList<>();
        // i runs from 0 to 20, giving 21 requests. Index 0 is Chipo with applyStatus 0; indexes 1
        // to 20 are "Tino 1" to "Tino 20" with applyStatus 1. msgId 5000 to 5020 and fromId 7000
        // to 7020 keep every request distinct.
        for (int i = 0; i <= 20; i++) {
            PostNotice request = new PostNotice();
            request.setMsgId(String.valueOf(5000 + i));
            request.setType(182);
            request.setMsg("{}");
            request.setFromId(String.valueOf(7000 + i));
            request.setFromNickName(i == 0 ? "Chipo" : "Tino " + i);
            request.setServerTime(time);
            request.setApplyStatus(i == 0 ? 0 : 1);
            requests.add(request);
        }
        // The requests are written straight to the local notice database, with no IM push.
        PostNoticeDao.getInstance().saveNotices(requests);

        // scrolled down to, the pending request is shown in a row that showed an agreed one
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_notice);
        PostNotificationActivity notices = AppTestSupport.openNext(main);
        // "Tino 20" appearing shows the list has loaded before row scrolls down to Chipo.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notices).contains("Tino 20"));
        TextView approve = row(notices, "Chipo").findViewById(R.id.tv_agree);
        // The approve text checks that the row shows Chipo's pending state.
        assertEquals(notices.getString(R.string.post_txt_approve), approve.getText().toString());
    }

    /** The author logs in again (as the login screens do) and opens the notices from the Moments tab. */
    private static PostNotificationActivity noticesOf(UserInfo author) throws Exception {
        // The IM session is dropped before the user changes, so connectIm reconnects as the
        // author.
        AppTestSupport.logOutIm();
        UserCookies.getInstance().setUserInfo(author);
        // Switches to the author's local database, so the list reads the notices stored for the
        // author.
        DbManager.switchDb(author.getUserId());
        AppTestSupport.connectIm();
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_notice);
        // Returns the activity the tap started, built as the next activity after main.
        return AppTestSupport.openNext(main);
    }

    /** The list row showing this text. */
    private static View row(android.app.Activity screen, String text) {
        // scrollTo returns the view showing the text. Climbing to the RecyclerView's direct child
        // gives the whole row, so ids are looked up within that row only.
        View v = AppTestSupport.scrollTo(screen.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
