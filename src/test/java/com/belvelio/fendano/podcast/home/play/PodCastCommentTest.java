/*
 * Checks comments in the podcast player under Robolectric: posting and replying, the host's
 * unread-notice count and how it clears, deleting one's own comment, and hiding another
 * listener's. setUp has the host join five categories and publish an episode, then logs in the
 * listener, so each test comments as the listener. play opens that episode's player from the
 * podcast home. Results are checked both on screen and in the server's comment records.
 */
package com.belvelio.fendano.podcast.home.play;

import static org.junit.Assert.assertEquals;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.fendano.podcast.PodcastScreens;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.server.Podcasts;
import standin.server.Store;

/** Comments under an episode in the player: a comment, a reply to it, deleting my own, hiding another's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastCommentTest {

    /**
     * The published episode's id, used to read its comments on the server.
     */
    private String episode;
    private UserInfo host;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        host = AppTestSupport.signUpAndLogIn("Tendai");
        // The host joins categories too, so the host's own podcast home lists the album when the
        // notices test switches to the host.
        Podcasts.join(host.getUserId(), "Music", "Culture", "News", "Sport", "Health");
        episode = Store.publishAudio(host.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        me = AppTestSupport.signUpAndLogIn("Lindi");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
    }

    /** Plays the album's episode from the podcast home and returns its player. */
    private static PodCastPlayerDetailsActivity play() throws Exception {
        return PodcastScreens.play(PodcastScreens.enterFromDiscover("Harare Mornings"), "Rain on the jacarandas");
    }

    @Test
    public void aCommentAndAReplyToItAppearUnderTheEpisode() throws Exception {
        PodCastPlayerDetailsActivity page = play();

        AppTestSupport.type(page.findViewById(R.id.post_comment_input), "Lovely sound");
        AppTestSupport.tap(page, R.id.btn_add_comment);
        // the comment's row, with its Reply, comes with the list's next answer
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).containsAll(List.of("Lovely sound", "Reply")));

        AppTestSupport.clickText(page.getWindow().getDecorView(), "Reply");
        AppTestSupport.type(page.findViewById(R.id.post_comment_input), "Thank you");
        AppTestSupport.tap(page, R.id.btn_add_comment);
        // (the typed words show in the box until the reply is sent)
        AppTestSupport.waitFor(() -> Podcasts.commentsOn(episode).size() == 2);
        // A reply is listed under its comment, indented by two spaces, and each entry starts with
        // its author's name.
        assertEquals(List.of("Lindi: Lovely sound", "  Lindi: Thank you"), Podcasts.commentsOn(episode));
    }

    @Test
    public void theHostFindsTheCommentAmongTheirNotices() throws Exception {
        PodCastPlayerDetailsActivity page = play();
        AppTestSupport.type(page.findViewById(R.id.post_comment_input), "Lovely sound");
        AppTestSupport.tap(page, R.id.btn_add_comment);
        // A comment on the host's episode gives the host one unread notice.
        AppTestSupport.waitFor(() -> Podcasts.unreadNotices(host.getUserId()) == 1);

        // the host, on their own phone, opens their podcast Me page
        com.belvelio.sasa.common.user.UserCookies.getInstance().setUserInfo(host);
        // Changes the local database to the host's, together with the logged-in user set just
        // above.
        com.belvelio.sasa.common.db.DbManager.switchDb(host.getUserId());
        PodCastMainActivity hostHome = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.clickText(hostHome.getWindow().getDecorView(), "Me");
        android.view.View badge = hostHome.findViewById(R.id.numberLayout);
        // The Me page's badge must show the one unread notice.
        AppTestSupport.waitFor(() -> PodcastScreens.textsIn(badge).contains("1"));
        AppTestSupport.tap(hostHome, R.id.img_message);
        AppTestSupport.waitForStart(com.belvelio.sasa.common.activity.InnerWebViewActivity.class);
        // Opening the messages web page must mark the notice as read on the server.
        AppTestSupport.waitFor(() -> Podcasts.unreadNotices(host.getUserId()) == 0);
    }

    @Test
    public void myCommentIsDeletedFromItsMenu() throws Exception {
        PodCastPlayerDetailsActivity page = play();
        AppTestSupport.type(page.findViewById(R.id.post_comment_input), "Lovely sound");
        AppTestSupport.tap(page, R.id.btn_add_comment);
        // the typed words show in the box until the comment's row, with its Reply, takes them
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).containsAll(List.of("Lovely sound", "Reply")));
        // The row may lie outside the visible area, so it is scrolled into view before the long
        // press.
        AppTestSupport.longPress(AppTestSupport.scrollTo(page.getWindow().getDecorView(), "Lovely sound"));
        // A long press on one's own comment opens a dialog offering Delete.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Delete"));
        AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        // Delete asks for confirmation, so Confirm is clicked in the topmost window, which holds
        // that second prompt.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        // The comment must disappear from the server first, and then from the list on screen.
        AppTestSupport.waitFor(() -> Podcasts.commentsOn(episode).isEmpty());
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(page).contains("Lovely sound"));
    }

    @Test
    public void anotherListenersCommentIsHiddenFromMe() throws Exception {
        // The host's comment is put on the server before the player opens, so it arrives with the
        // first list.
        Podcasts.comment(episode, host.getUserId(), "Thanks for listening");
        PodCastPlayerDetailsActivity page = play();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Thanks for listening"));
        AppTestSupport.longPress(AppTestSupport.scrollTo(page.getWindow().getDecorView(), "Thanks for listening"));
        // On another listener's comment, the menu offers Hide instead of Delete.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Hide"));
        AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Hide");
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(page).contains("Thanks for listening"));
        // Hiding applies only to this listener: the comment is recorded as hidden from this user
        // but stays in the episode's comments.
        assertEquals(List.of("Thanks for listening"), Podcasts.hiddenFrom(me.getUserId()));
        assertEquals(List.of("Tendai: Thanks for listening"), Podcasts.commentsOn(episode));
    }
}
