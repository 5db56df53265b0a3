/*
 * Drives the Moments tab under Robolectric. Each test plants moments straight into Store as the
 * author, changes some of their fields there, signs in a second user to read them, and opens the
 * tab with MomentsTab.open. Taps then lead from one activity to the next: open builds each new
 * activity from the intent the app started. Checks poll the texts visible on screen with waitFor,
 * because the screens load asynchronously. setUp runs before each test, so every test begins with
 * the author signed up and logged in.
 */
package com.belvelio.sasa.post.business.moment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.post.PostExpiredActivity;
import com.belvelio.sasa.post.business.post.PostSearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import standin.server.Store;

/** The Moments tab's feeds: trends (hot moments and topics), a topic's moments, moment search from trends, and expiring stories. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsFeedTest {

    /**
     * The user who posts the moments; setUp assigns it again before each test.
     */
    private UserInfo author;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // Tests later call signUpAndLogIn with another name, so the feed is read by a different
        // user from the one who posted.
        author = AppTestSupport.signUpAndLogIn("Nomsa");
    }

    /** Posts a moment as the author whose text ends with this #topic (as the composer sends it). */
    private Store.Moment postWithTopic(String text, String topicId, String topic) {
        // The topic is appended after a space and a '#', and that layout fixes the span offsets
        // set below.
        Store.postMoment(author.getUserId(), text + " #" + topic);
        // The label is attached to the first moment in the author's list, which is read back right
        // after posting.
        Store.Moment m = Store.momentsOf(author.getUserId()).get(0);
        // For "Canoe safari" (12 characters) and "Zambezi" (7), spanStart is 13, the index of the
        // '#'. spanEnd is 12 + 7 + 2 = 21, which is the length of "Canoe safari #Zambezi", so the
        // span ends with the text.
        m.labelList.add(Map.of("labelId", topicId, "labelName", topic, "spanStart", text.length() + 1, "spanEnd", text.length() + topic.length() + 2));
        return m;
    }

    private static <A extends Activity> A open(Class<A> type) throws Exception {
        // Robolectric records the activities the app starts but does not launch them. The intent
        // comes from waitForStart, and setup() brings the built activity through its lifecycle.
        return Robolectric.buildActivity(type, AppTestSupport.waitForStart(type)).setup().get();
    }

    @Test
    public void trendsShowHotTopicsAndATopicsMoments() throws Exception {
        // Two moments under one topic, so the trends list must report "2 posts" for it. The third
        // moment has no topic and must not appear on the topic page.
        postWithTopic("Canoe safari", "t-zambezi", "Zambezi");
        postWithTopic("Sunset cruise", "t-zambezi", "Zambezi");
        Store.postMoment(author.getUserId(), "Lunch in Bulawayo");
        // From here on, the app runs as this reader.
        AppTestSupport.signUpAndLogIn("Peter");
        MainActivity main = MomentsTab.open();

        AppTestSupport.tap(main, R.id.tv_moments_search);
        PostHotSearchListActivity trends = open(PostHotSearchListActivity.class);
        // The topic name and its post count are awaited together, so the count is checked only
        // after the list has loaded.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(trends).containsAll(List.of("Zambezi", "2 posts")));

        AppTestSupport.clickText(trends.getWindow().getDecorView(), "Zambezi");
        PostTopicMomentsActivity topic = open(PostTopicMomentsActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(topic).contains("Sunset cruise #Zambezi"));
        // The first-posted moment is reached by scrolling rather than assumed to be on screen.
        AppTestSupport.scrollTo(topic.getWindow().getDecorView(), "Canoe safari #Zambezi");
        // The moment without the topic must not be on the topic page.
        assertFalse(AppTestSupport.visibleTexts(topic).contains("Lunch in Bulawayo"));
    }

    @Test
    public void searchFromTrendsFindsMomentsByTheirText() throws Exception {
        // "zambezi" appears in this moment's text but not in its topic, so a match shows that
        // search reads the text.
        postWithTopic("Canoe safari on the Zambezi", "t-river", "River");
        Store.postMoment(author.getUserId(), "Lunch in Bulawayo");
        AppTestSupport.signUpAndLogIn("Peter");
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_search);
        PostHotSearchListActivity trends = open(PostHotSearchListActivity.class);
        // the search box heads the hot topics once they load
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(trends).contains("River"));

        AppTestSupport.clickText(trends.getWindow().getDecorView(), "Search moments");
        PostSearchResultActivity search = open(PostSearchResultActivity.class);
        com.belvelio.sasa.common.view.SuperSearchView box = search.findViewById(R.id.searchLayout);
        // A lower-case query is used; the match is shown with its appended topic.
        AppTestSupport.type(box.getEditText(), "zambezi");
        // the box searches when typing stops
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(search).contains("Canoe safari on the Zambezi #River"));
        // The result row also shows the author's nickname.
        assertTrue(AppTestSupport.visibleTexts(search).contains("Nomsa"));
        assertFalse(AppTestSupport.visibleTexts(search).contains("Lunch in Bulawayo"));
    }

    @Test
    public void aLiveMomentWithoutItsFileShowsInTheFeed() throws Exception {
        Store.postMoment(author.getUserId(), "Mbira night");
        // The article type is changed after posting, and no file is ever attached. The test only
        // requires that the text still shows in the feed.
        Store.momentsOf(author.getUserId()).get(0).articleType = 5;
        AppTestSupport.signUpAndLogIn("Peter");
        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Mbira night"));
    }

    @Test
    public void expiredMomentsShowAsStoriesAboveTheFeed() throws Exception {
        Store.postMoment(author.getUserId(), "Gone by tonight");
        Store.Moment story = Store.momentsOf(author.getUserId()).get(0);
        // posted with a minute to live, a minute ago
        story.expireDate = 60;
        story.createTime -= 61_000;
        // An unexpired moment gives the feed something to wait for, so the check on the story runs
        // after loading.
        Store.postMoment(author.getUserId(), "Here to stay");
        AppTestSupport.signUpAndLogIn("Peter");
        MainActivity main = MomentsTab.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Here to stay"));
        assertFalse(AppTestSupport.visibleTexts(main).contains("Gone by tonight"));

        // The author's name in the row of stories above the feed opens their expired moments.
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Nomsa");
        PostExpiredActivity stories = open(PostExpiredActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(stories).contains("Gone by tonight"));
    }

    @Test
    public void aReaderLikesTheSecondAuthorsStory() throws Exception {
        Store.postMoment(author.getUserId(), "Gone by tonight");
        // The second author; Peter signs in after both authors have posted.
        UserInfo second = AppTestSupport.signUpAndLogIn("Tendai");
        Store.postMoment(second.getUserId(), "Market day");
        for (UserInfo u : List.of(author, second)) {
            // posted with a minute to live, a minute ago
            Store.Moment story = Store.momentsOf(u.getUserId()).get(0);
            story.expireDate = 60;
            story.createTime -= 61_000;
        }
        AppTestSupport.signUpAndLogIn("Peter");
        MainActivity main = MomentsTab.open();
        // The wait ensures the row of stories has loaded before it is clicked.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Tendai"));

        // the second in the row of stories: the first author's stories are not loaded yet
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Tendai");
        PostExpiredActivity stories = open(PostExpiredActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(stories).contains("Market day"));
        AppTestSupport.tap(stories, R.id.tv_like_ctrl);
        // The like is confirmed in Store: exactly one like on the second author's story.
        AppTestSupport.waitFor(() -> Store.momentsOf(second.getUserId()).get(0).likes.size() == 1);
    }
}
