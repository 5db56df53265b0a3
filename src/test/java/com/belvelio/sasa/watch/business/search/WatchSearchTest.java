/*
 * Searches Watch from the home's search box. One account publishes two videos and puts one of them
 * in an album. A second account types part of a title, waits for the suggestions, picks one, and
 * opens the matching video from the results. The test ends on the started intent's videoId extra,
 * so the video page itself is never built.
 */
package com.belvelio.sasa.watch.business.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Watches;

/** Searching Watch from the home's search box: suggestions while typing, then the videos and albums found. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchSearchTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void typingSuggestsTitlesAndASuggestionShowsWhatMatches() throws Exception {
        byte[] clip = WatchSearchTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        String sunrise = Watches.publish(uploader.getUserId(), "Sunrise at Matobo", "Travel", clip);
        Watches.publish(uploader.getUserId(), "Mbira night", "Music", clip);
        // The album holds only the sunrise video, and its name also contains the typed text.
        Watches.makeAlbum(uploader.getUserId(), "Matobo days", sunrise);
        // The searching account signs up last, so the app acts as a viewer and not as the
        // uploader.
        AppTestSupport.signUpAndLogIn("Lerato");

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.tap(home, R.id.tv_search);
        WatchSearchResultListActivity search = Robolectric.buildActivity(WatchSearchResultListActivity.class,
                AppTestSupport.waitForStart(WatchSearchResultListActivity.class)).setup().get();
        // "Mato" matches "Sunrise at Matobo" and "Matobo days" but not "Mbira night". The album's
        // name appearing shows that suggestions cover albums as well as videos.
        AppTestSupport.type(search.findViewById(R.id.searchTv), "Mato");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(search).contains("Matobo days"));
        AppTestSupport.clickText(search.getWindow().getDecorView(), "Sunrise at Matobo");

        // the results: a section of the videos found
        AppTestSupport.waitFor(() -> !search.findViewById(R.id.rv_suggest).isShown()
                && AppTestSupport.visibleTexts(search).contains("Video"));
        // The non-matching video must not be among the results.
        assertFalse(AppTestSupport.visibleTexts(search).contains("Mbira night"));
        // The click is limited to the results list, so it cannot land on a leftover suggestion
        // with the same title.
        AppTestSupport.clickText(search.findViewById(R.id.recyclerView), "Sunrise at Matobo");
        Intent open = AppTestSupport.waitForStart(VideoDetailActivity.class);
        assertEquals(sunrise, open.getStringExtra("videoId"));
    }
}
