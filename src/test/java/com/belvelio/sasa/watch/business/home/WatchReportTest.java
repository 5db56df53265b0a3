/*
 * Publishes one video as one user, signs in as a second user, and reports that video through its
 * card's overflow menu on the Watch home. The test then builds the web-view activity that the
 * report starts. It checks the page's heading text and the URL loaded into its WebView, and that
 * fetching that URL gives a page offering a Spam reason. The private webView helper searches the
 * decor view tree for the WebView whose last loaded URL is read.
 */
package com.belvelio.sasa.watch.business.home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.activity.InnerWebViewWatchActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Watches;

/** Reporting a video from its card's menu on the Watch home opens the complaint page for that video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchReportTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void viewerReportsAVideoFromTheHome() throws Exception {
        byte[] clip = WatchReportTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        // The returned id is what the complaint URL must end with, so it is kept rather than
        // looked up by title.
        String videoId = Watches.publish(uploader.getUserId(), "Free airtime, click here", "Music", clip);
        // The home is entered after this second sign-up, so the user reporting the video is not
        // its uploader.
        AppTestSupport.signUpAndLogIn("Lerato");

        WatchMainActivity home = WatchHomeTest.enterWatch();
        // scrollTo returns the view holding the title text, which sits inside the card; the loop
        // below climbs parents until it reaches the one that also holds the card's more button.
        View row = AppTestSupport.scrollTo(home.getWindow().getDecorView(), "Free airtime, click here");
        while (row.findViewById(R.id.img_more) == null) {
            row = (View) row.getParent();
        }
        AppTestSupport.tap(row.findViewById(R.id.img_more));
        // The menu entry is matched by the post module's string resource, so the test follows the
        // app's own wording for the report item.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), home.getString(com.belvelio.sasa.post.R.string.post_ctrl_moment_report));

        // The tap only records a started intent; building the activity from that intent is what
        // actually creates the complaint page.
        InnerWebViewWatchActivity<?> page = Robolectric.buildActivity(InnerWebViewWatchActivity.class,
                AppTestSupport.waitForStart(InnerWebViewWatchActivity.class)).setup().get();
        assertTrue(AppTestSupport.visibleTexts(page).contains(home.getString(com.belvelio.sasa.common.R.string.chat_txt_add_to_report)));
        String url = Shadows.shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
        // The path segment identifies the complaint page and the query must end with the published
        // id; the URL itself is the failure message, so a mismatch shows what was loaded.
        assertTrue(url, url.contains("/watch_complaint/") && url.endsWith("type=11&value=" + videoId));
        assertTrue(AppTestSupport.browse(url).contains("Spam"));
    }

    /**
     * Returns the first WebView met in a depth-first, pre-order walk, or null when the tree has
     * none; a view that is not a ViewGroup fails the loop condition at once and falls through to
     * null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
