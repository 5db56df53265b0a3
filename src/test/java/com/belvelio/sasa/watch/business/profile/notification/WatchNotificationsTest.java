/*
 * Drives the bell flow from start to finish. The server helpers seed three things: a video
 * published by the logged-in account, a follow from a second account, and a take-down review of
 * that video. The test then goes from My channel to the notification list, opens the take-down
 * notice and submits an appeal. Each next screen is built from the intent the previous tap
 * started. The final check reads the appeal text back from the server by the review's id.
 */
package com.belvelio.sasa.watch.business.profile.notification;

import static org.junit.Assert.assertEquals;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.WatchNotices;
import standin.server.Watches;

/** My channel's bell: who followed me, and a review that took my video down, which I appeal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchNotificationsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aFollowAndATakeDownAreNoticedAndTheTakeDownIsAppealed() throws Exception {
        byte[] clip = WatchNotificationsTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        // Both accounts sign up, and the later one is the account the screens act as; My channel
        // shows its name further on.
        UserInfo sipho = AppTestSupport.signUpAndLogIn("Sipho");
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        String video = Watches.publish(me.getUserId(), "Braai at dusk", "Travel", clip);
        Watches.follow(sipho.getUserId(), me.getUserId());
        // The returned review id is kept, so the server can be asked for the stored appeal once
        // the form is sent.
        String review = WatchNotices.takeDown(video, "Shows a weapon");

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        // Waiting for the owner's name makes sure My channel has loaded before its message icon is
        // tapped.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.img_message);
        NotificationTabActivity bell = Robolectric.buildActivity(NotificationTabActivity.class,
                AppTestSupport.waitForStart(NotificationTabActivity.class)).setup().get();
        // The follower's name in the list shows that the follow notice arrived. The take-down
        // notice is then clicked by its exact text, which holds the video title in escaped quotes.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(bell).contains("Sipho"));

        AppTestSupport.clickText(bell.getWindow().getDecorView(), "Your video \"Braai at dusk\" was taken down after review.");
        WatchNotificationMessageActivity notice = Robolectric.buildActivity(WatchNotificationMessageActivity.class,
                AppTestSupport.waitForStart(WatchNotificationMessageActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(notice).contains("Shows a weapon"));
        // The notice screen and the appeal form each have a view with the id tv_re_audit, looked
        // up within its own activity. Here it opens the form; on the form it submits.
        AppTestSupport.tap(notice, R.id.tv_re_audit);
        WatchNotificationReAuditActivity appeal = Robolectric.buildActivity(WatchNotificationReAuditActivity.class,
                AppTestSupport.waitForStart(WatchNotificationReAuditActivity.class)).setup().get();
        AppTestSupport.type(appeal.findViewById(R.id.et_post), "It is a braai tong, not a weapon");
        AppTestSupport.tap(appeal, R.id.tv_re_audit);
        // The form finishing is the sign that the submit went through, and only then is the server
        // asked for the appeal.
        AppTestSupport.waitFor(appeal::isFinishing);
        assertEquals("It is a braai tong, not a weapon", WatchNotices.appealOf(review));
    }
}
