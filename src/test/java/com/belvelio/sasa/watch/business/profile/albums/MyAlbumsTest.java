/*
 * Covers the album screens reached from My channel. Each test signs up Lerato, enters the watch
 * home through WatchHomeTest.enterWatch, opens My channel and taps the albums row to start
 * MyAlbumsActivity. Albums are either seeded directly through Watches.makeAlbum and describeAlbum
 * or made through CreateAlbumActivity, which in turn launches the category list, the tag picker
 * and an image picker. Every launched screen is built from the Intent that
 * AppTestSupport.waitForStart hands back, so earlier activities stay alive and are checked again
 * after a child screen finishes. Results are confirmed both on screen and through
 * Watches.albumTitles.
 */
package com.belvelio.sasa.watch.business.profile.albums;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.main.WatchHomeTest;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Watches;

/** My channel's Albums: my albums listed, creating one, opening and editing one, and deleting one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MyAlbumsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void anAlbumDeletedLeavesMyAlbums() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        Watches.makeAlbum(me.getUserId(), "Matobo days");
        Watches.makeAlbum(me.getUserId(), "Mbira sessions");

        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        // Waiting for the user name ensures the My channel page has loaded before its albums row
        // is tapped.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.cl_my_albums);
        MyAlbumsActivity albums = Robolectric.buildActivity(MyAlbumsActivity.class,
                AppTestSupport.waitForStart(MyAlbumsActivity.class)).setup().get();
        // Two albums are seeded so the test can show that deleting one leaves the other in place.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(albums).containsAll(List.of("Matobo days", "Mbira sessions")));

        android.view.View row = AppTestSupport.scrollTo(albums.getWindow().getDecorView(), "Matobo days");
        // scrollTo returns the view holding the title text. The loop climbs its parents until it
        // reaches that row's SwipeMenuView, so the swipe and the iv_del lookup act on the Matobo
        // days row and not on another album's row.
        while (!(row instanceof com.belvelio.sasa.common.view.SwipeMenuView)) {
            row = (android.view.View) row.getParent();
        }
        // The delete button is reached only after swiping the row left to open its menu.
        AppTestSupport.swipeLeft(row);
        AppTestSupport.tap(row.findViewById(R.id.iv_del));
        // The confirmation opens in its own window, so Confirm is searched in the top window view
        // rather than in the activity.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(albums).contains("Matobo days"));
        org.junit.Assert.assertTrue(AppTestSupport.visibleTexts(albums).contains("Mbira sessions"));
        // The stored list must hold only Mbira sessions, which proves the delete reached Watches
        // and did not just drop a row from the screen.
        org.junit.Assert.assertEquals(List.of("Mbira sessions"), Watches.albumTitles(me.getUserId()));
    }

    @Test
    public void anAlbumCreatedWithCoverCategoryAndTagIsAmongMyAlbums() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.cl_my_albums);
        MyAlbumsActivity albums = Robolectric.buildActivity(MyAlbumsActivity.class,
                AppTestSupport.waitForStart(MyAlbumsActivity.class)).setup().get();
        // The add action is the title bar's rightView, not a view with its own id in the layout.
        AppTestSupport.tap(((com.belvelio.sasa.common.view.TitleBar) albums.findViewById(R.id.tb_title)).rightView);
        CreateAlbumActivity create = Robolectric.buildActivity(CreateAlbumActivity.class,
                AppTestSupport.waitForStart(CreateAlbumActivity.class)).setup().get();

        // the cover: a picture from the phone's album, uploaded to the watch file server
        java.io.File cover = new java.io.File(create.getCacheDir(), "matobo.png");
        // A 40 by 30 bitmap filled with one colour is enough to make a real PNG file for the
        // picker result to point at. PNG is lossless, so the quality value of 100 has no effect.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AppTestSupport.tap(create, R.id.cl_change_cover);
        // Choosing Album from the cover sheet starts a picker activity. Robolectric records that
        // start instead of running it, so the next started Intent is taken and its result is fed
        // back by hand.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Album");
        android.content.Intent picker = org.robolectric.Shadows.shadowOf(create).getNextStartedActivity();
        // The result carries the cover's file path in a one-element ArrayList under
        // Matisse.EXTRA_RESULT_SELECTION_PATH, which is the extra Matisse uses for selected paths.
        org.robolectric.Shadows.shadowOf(create).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putStringArrayListExtra(com.zhihu.matisse.Matisse.EXTRA_RESULT_SELECTION_PATH, new java.util.ArrayList<>(List.of(cover.getPath()))));
        AppTestSupport.type(create.findViewById(R.id.et_title), "Matobo days");
        AppTestSupport.type(create.findViewById(R.id.et_desc), "Walks among the granite hills");

        AppTestSupport.tap(create, R.id.cl_category);
        com.belvelio.sasa.watch.business.profile.category.CategoryListActivity categories = Robolectric.buildActivity(
                com.belvelio.sasa.watch.business.profile.category.CategoryListActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.watch.business.profile.category.CategoryListActivity.class)).setup().get();
        // Travel is awaited before it is clicked, because the list fills in after the screen
        // starts. Save then returns the choice, and the create screen must show Travel.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(categories).contains("Travel"));
        AppTestSupport.clickText(categories.getWindow().getDecorView(), "Travel");
        AppTestSupport.clickText(categories.getWindow().getDecorView(), "Save");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(create).contains("Travel"));

        AppTestSupport.tap(create, R.id.cl_tags);
        com.belvelio.sasa.watch.business.WatchTagSelectActivity tags = Robolectric.buildActivity(
                com.belvelio.sasa.watch.business.WatchTagSelectActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.watch.business.WatchTagSelectActivity.class)).setup().get();
        // Comedy is likewise awaited before it is selected, and tv_start closes the tag picker
        // with the chosen tag, which the create screen must then show.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(tags).contains("Comedy"));
        AppTestSupport.clickText(tags.getWindow().getDecorView(), "Comedy");
        AppTestSupport.tap(tags, R.id.tv_start);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(create).contains("Comedy"));

        AppTestSupport.clickText(create.getWindow().getDecorView(), "Save album");
        // The stored titles are compared only once the create screen is finishing, and Matobo days
        // must be the only album Lerato owns.
        AppTestSupport.waitFor(create::isFinishing);
        org.junit.Assert.assertEquals(List.of("Matobo days"), Watches.albumTitles(me.getUserId()));
        // MyAlbumsActivity is still built underneath, so the new album must also appear in its
        // list. This requires the list to refresh after the create screen closes.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(albums).contains("Matobo days"));
    }

    @Test
    public void myAlbumOpenedShowsItAndItsTitleIsEdited() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        String id = Watches.makeAlbum(me.getUserId(), "Matobo days");
        // The cover file name, description, category and tag are set on the server side, so the
        // edit screen has values to show before anything is typed.
        Watches.describeAlbum(id, "matobo.png", "Walks among the granite hills", "Travel", "Comedy");
        WatchMainActivity home = WatchHomeTest.enterWatch();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "My channel");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.cl_my_albums);
        MyAlbumsActivity albums = Robolectric.buildActivity(MyAlbumsActivity.class,
                AppTestSupport.waitForStart(MyAlbumsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(albums).contains("Matobo days"));
        AppTestSupport.clickText(albums.getWindow().getDecorView(), "Matobo days");
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class,
                AppTestSupport.waitForStart(AlbumDetailActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).containsAll(List.of("Matobo days", "Walks among the granite hills")));

        // The edit action sits behind the title bar's right icon, which opens a menu in its own
        // window holding Edit.
        AppTestSupport.tap(detail.titleBar.ivRight);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Edit");
        CreateAlbumActivity edit = Robolectric.buildActivity(CreateAlbumActivity.class,
                AppTestSupport.waitForStart(CreateAlbumActivity.class)).setup().get();
        // Travel and Comedy must load into the form before typing, so the test edits the existing
        // album rather than a blank one.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(edit).containsAll(List.of("Travel", "Comedy")));
        // The expected title is "Hills of " followed by the old "Matobo days", so the typed text
        // goes ahead of the title already in the field rather than replacing it.
        AppTestSupport.type(edit.findViewById(R.id.et_title), "Hills of ");
        AppTestSupport.clickText(edit.getWindow().getDecorView(), "Save album");
        AppTestSupport.waitFor(edit::isFinishing);
        // Only one title is expected, so the edit must change the album in place and not add a
        // second one.
        org.junit.Assert.assertEquals(List.of("Hills of Matobo days"), Watches.albumTitles(me.getUserId()));
        // The detail page and the albums list both stay alive under the edit screen, and each must
        // show the new title.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail).contains("Hills of Matobo days"));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(albums).contains("Hills of Matobo days"));
    }
}
