/*
 * Posts a moment as one user, then, signed in as a second user, opens that moment's more menu in
 * the feed and picks the report option. The test builds the web view activity the app started and
 * checks its title text. It then checks the last URL loaded into that activity's WebView: the URL
 * must carry the author's id as adverseId and end with the moment's id as contentId. The webView
 * helper searches the view tree for that WebView.
 */
package com.belvelio.sasa.post.business.moment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.server.Store;

/** Reporting someone else's moment from its menu in the feed opens the complaint form for that moment and its author. */
@RunWith(RobolectricTestRunner.class)
public class PostReportTest {

    @Before
    public void setUp() throws Exception {
        // Runs before the test.
        AppTestSupport.useStandIns();
    }

    /**
     * Depth-first search that returns the first WebView under view, or null if there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The type check sits in the loop condition, so a view that is not a group skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void readerReportsAMomentFromTheFeed() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Tafadzwa");
        String articleId = Store.postMoment(author.getUserId(), "Cheap phones, send money first");
        AppTestSupport.signUpAndLogIn("Ruvimbo");
        MainActivity main = MomentsTab.open();
        // scrollTo returns the view showing the text. Climbing to the RecyclerView's direct child
        // gives the whole row, so btn_more is found in this moment's row and not in another.
        View row = AppTestSupport.scrollTo(main.getWindow().getDecorView(), "Cheap phones, send money first");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        AppTestSupport.tap(row.findViewById(R.id.btn_more));
        // The menu shows in its own window, so its option is looked up in the top window.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_ctrl_moment_report));

        Activity page = Robolectric.buildActivity(InnerWebViewActivity.class,
                AppTestSupport.waitForStart(InnerWebViewActivity.class)).setup().get();
        // The expected text is taken from a string resource, so the check does not depend on
        // literal wording.
        assertTrue(AppTestSupport.visibleTexts(page).contains(main.getString(R.string.chat_txt_add_to_report)));
        String url = Shadows.shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
        // The '&' after adverseId stops a longer id that begins with the author's from matching,
        // and endsWith requires contentId to be the last parameter. The URL is passed as the
        // failure message.
        assertTrue(url, url.contains("/watch_complaint/") && url.contains("adverseId=" + author.getUserId() + "&")
                && url.endsWith("contentId=" + articleId));
    }
}
