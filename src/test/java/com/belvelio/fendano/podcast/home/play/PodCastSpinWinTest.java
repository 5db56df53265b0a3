/*
 * Checks that an episode with a spin-and-win campaign offers the wheel while it plays, and that
 * accepting the offer opens a web page about that episode. A single test publishes the episode and
 * sets the campaign at two seconds, then plays it as a second account. It reads the URL the web
 * screen loaded, using a recursive search of the view tree for its WebView, and fetches that page
 * to check its text.
 */
package com.belvelio.fendano.podcast.home.play;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.fendano.podcast.PodcastScreens;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Podcasts;
import standin.server.Store;

/** Spin-and-win: an episode with a campaign offers the wheel a few seconds in, and the offer opens the campaign's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastSpinWinTest {

    @Test
    public void theOfferAtItsSecondOpensTheSpinPage() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        // The campaign is attached to the id that publishAudio returns, with the offer due at the
        // episode's second 2.
        Podcasts.spinAndWin(Store.publishAudio(host.getUserId(), "Harare Mornings", "Rain on the jacarandas"), 2);
        UserInfo me = AppTestSupport.signUpAndLogIn("Lindi");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");

        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        // Playback starts from the first visible play button on the album's page, and the player
        // screen is opened after it.
        AppTestSupport.tap(PodcastScreens.firstShown(home.getWindow().getDecorView(), R.id.img_play));
        PodCastPlayerDetailsActivity page = PodcastScreens.openPlayer();
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Spin now"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Spin now");

        InnerWebViewActivity spin = AppTestSupport.openNext(page);
        // Robolectric does not render the page, so the test takes the last URL the WebView loaded
        // and fetches its content with browse.
        String url = Shadows.shadowOf(webView(spin.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, AppTestSupport.browse(url).contains("you listened to Rain on the jacarandas"));
    }

    /**
     * Depth-first, pre-order search that returns the first WebView found and null if there is
     * none. A view that is not a ViewGroup fails the loop condition at once, so leaves are checked
     * only by the instanceof test at the top.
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
