/*
 * Each test starts with one user publishing two videos, one in Travel and one in Music, then signs
 * in as a second user and enters the Watch home through WatchHomeTest.enterWatch. openTab switches
 * tabs by their label and waits until the tab's root view is shown. shows turns scrollTo's
 * assertion failure into false so it can be polled. The tests cover wishing a video on its page
 * and reopening it from the wish list, browsing the library into a category page, and the Premium
 * tab listing only the album marked premium.
 */
package com.belvelio.sasa.watch.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.lib.VideoTypeActivity;
import com.belvelio.sasa.watch.business.sub.AlbumContentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Watches;

/** The Watch main screen's other tabs: the wish list, the library and premium albums. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WatchTabsTest {

    /**
     * Set in setUp: uploader is the account that makes albums in the premium test, and sunrise
     * holds the Travel video's id.
     */
    private UserInfo uploader;
    private String sunrise;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        byte[] clip = WatchTabsTest.class.getResourceAsStream("/media/clip.mp4").readAllBytes();
        uploader = AppTestSupport.signUpAndLogIn("Sipho");
        // Only the Travel video's id is kept; the Music video is found by its title.
        sunrise = Watches.publish(uploader.getUserId(), "Sunrise at Matobo", "Travel", clip);
        Watches.publish(uploader.getUserId(), "Mbira night", "Music", clip);
    }

    /** Switches the Watch main screen to the tab of this name; returns the tab's page (its root has this id). */
    private static View openTab(WatchMainActivity home, String tab, int root) throws Exception {
        AppTestSupport.clickText(home.getWindow().getDecorView(), tab);
        // The null check guards polls made before the tab's layout exists; the view is looked up
        // again for the return value.
        AppTestSupport.waitFor(() -> home.findViewById(root) != null && home.findViewById(root).isShown());
        return home.findViewById(root);
    }

    /**
     * scrollTo throws an AssertionError while the text can't be found yet; catching it and
     * returning false lets waitFor retry until the list loads.
     */
    private static boolean shows(View page, String text) {
        try {
            return AppTestSupport.scrollTo(page, text) != null;
        } catch (AssertionError notYet) {
            return false;
        }
    }

    @Test
    public void aVideoWishedOnItsPageIsOnTheWishList() throws Exception {
        UserInfo viewer = AppTestSupport.signUpAndLogIn("Lerato");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Sunrise at Matobo"));
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Sunrise at Matobo");
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class,
                AppTestSupport.waitForStart(VideoDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Sunrise at Matobo"));
        AppTestSupport.tap(page, R.id.tv_wish_list);
        // Waits on the server's record rather than the screen, so the wish list tab opens only
        // after the wish is stored.
        AppTestSupport.waitFor(() -> Watches.wished(viewer.getUserId(), sunrise));
        page.finish();

        View wish = openTab(home, "Wish list", R.id.ll_wish_list);
        AppTestSupport.waitFor(() -> shows(wish, "Sunrise at Matobo"));
        AppTestSupport.clickText(wish, "Sunrise at Matobo");
        // The detail page is not built again here; only the started intent is checked, and its
        // videoId extra must be the wished video's id.
        assertEquals(sunrise, AppTestSupport.waitForStart(VideoDetailActivity.class).getStringExtra("videoId"));
    }

    @Test
    public void theLibraryShowsWhatWasPublishedAndItsCategories() throws Exception {
        AppTestSupport.signUpAndLogIn("Lerato");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        View lib = openTab(home, "Libraries", R.id.ll_root);
        // The library page must show both a published title and the Travel category before the
        // category is tapped.
        AppTestSupport.waitFor(() -> shows(lib, "Mbira night") && shows(lib, "Travel"));
        AppTestSupport.clickText(lib, "Travel");
        Intent type = AppTestSupport.waitForStart(VideoTypeActivity.class);
        VideoTypeActivity travel = Robolectric.buildActivity(VideoTypeActivity.class, type).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(travel).contains("Sunrise at Matobo"));
    }

    @Test
    public void premiumListsThePremiumAlbums() throws Exception {
        // makeAlbum returns the album id that makePremium takes; the second album is never made
        // premium, so it should stay off the Premium tab.
        Watches.makePremium(Watches.makeAlbum(uploader.getUserId(), "Matobo days", sunrise));
        Watches.makeAlbum(uploader.getUserId(), "Free tunes");
        AppTestSupport.signUpAndLogIn("Lerato");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        View premium = openTab(home, "Premium", R.id.ll_album_sub_holder);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Matobo days"));
        // Checked only after the premium album showed, so an unloaded list can't pass it.
        assertTrue(!AppTestSupport.visibleTexts(home).contains("Free tunes"));
        AppTestSupport.clickText(premium, "Matobo days");
        // Only the start of the album's content activity is awaited; that activity is never built.
        AppTestSupport.waitForStart(AlbumContentListActivity.class);
    }
}
