/*
 * Posts a French moment, then, signed in as another user, opens the moment's more menu in the feed
 * and picks the translate option. The test passes once the English sentence appears among the main
 * activity's visible texts; the sentence is matched exactly.
 */
package com.belvelio.sasa.post.business.moment;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** A moment in another language, translated from its menu in the feed into the app's language. */
@RunWith(RobolectricTestRunner.class)
public class PostTranslateTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void readerTranslatesAMomentInTheFeed() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Amélie");
        Store.postMoment(author.getUserId(), "Bonjour mon ami, beau soleil aujourd'hui");
        AppTestSupport.signUpAndLogIn("Rudo");
        MainActivity main = MomentsTab.open();
        // Waiting for the feed to load first ensures the row exists before scrollTo looks for it.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Bonjour mon ami, beau soleil aujourd'hui"));

        View row = AppTestSupport.scrollTo(main.getWindow().getDecorView(), "Bonjour mon ami, beau soleil aujourd'hui");
        // Climbs to the RecyclerView's direct child, so btn_more belongs to this moment's row.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        AppTestSupport.tap(row.findViewById(R.id.btn_more));
        // The option is found through its string resource rather than literal text.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_ctrl_moment_translate_with_google));
        // The translation is awaited by polling.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Hello my friend, beautiful sun today"));
    }
}
