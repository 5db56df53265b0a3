/*
 * Tests the Me tab's "my albums" and "my creations" screens for an account that published one
 * episode, tagged Culture, into its own album. Each test opens its screen through openFromMe,
 * which keeps the screen's controller so tearDown can take it through pause, stop and destroy
 * after the test. The tests delete an album or a published episode from the row's edit menu and
 * check both the server and the list. They also delete one of two local drafts from a swipe menu,
 * and create an album with cover, text and category before retitling it through Edit.
 */
package com.belvelio.fendano.podcast.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;
import com.belvelio.fendano.podcast.PodcastScreens;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;
import com.belvelio.fendano.podcast.profile.albums.PodCastMyAlbumsActivity;
import com.belvelio.fendano.podcast.profile.category.PodCastCategoryListActivity;
import com.belvelio.fendano.podcast.profile.createalbum.PodCastCreateAlbumActivity;
import com.belvelio.fendano.podcast.profile.creations.PodCastMyCreationsListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Podcasts;
import standin.server.Store;

/** My albums and my creations, from the Me tab of podcasts: each lists what I published; its row deletes it; an album is created and edited. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PodCastMyWorkTest {

    /**
     * The logged-in account; the server is asked for its albums and episodes to confirm what the
     * screens did.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Tendai");
        // The episode is tagged Culture after it is published, using the id that publishAudio
        // returns.
        Podcasts.tag(Store.publishAudio(me.getUserId(), "Harare Mornings", "Rain on the jacarandas"), "Culture");
        Podcasts.join(me.getUserId(), "Music", "Culture", "News", "Sport", "Health");
    }

    /** The screen openFromMe opened, which the user leaves at the end (its covers stop loading into the next test). */
    private org.robolectric.android.controller.ActivityController<?> screen;

    @After
    public void tearDown() {
        // Destroying the screen ends its image loading, so covers do not arrive in the next test's
        // run.
        screen.pause().stop().destroy();
    }

    /** Opens the Me tab and taps this row of it; returns the screen it opens once it shows this text. */
    private <A extends Activity> A openFromMe(int row, Class<A> type, String shown) throws Exception {
        PodCastMainActivity home = PodcastScreens.enterFromDiscover("Harare Mornings");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Me");
        AppTestSupport.tap(home, row);
        org.robolectric.android.controller.ActivityController<A> controller = Robolectric.buildActivity(type, AppTestSupport.waitForStart(type)).setup();
        screen = controller;
        A opened = controller.get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(opened).contains(shown));
        return opened;
    }

    @Test
    public void myAlbumIsDeletedFromItsRowMenu() throws Exception {
        PodCastMyAlbumsActivity albums = openFromMe(R.id.cl_my_albums, PodCastMyAlbumsActivity.class, "Harare Mornings");
        // The first visible edit icon belongs to the only album, so the menu acts on "Harare
        // Mornings".
        AppTestSupport.tap(PodcastScreens.firstShown(albums.getWindow().getDecorView(), R.id.iv_edit));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Delete");
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        // The server check comes first, and then the test waits for the row to leave the list.
        // Both must hold, because the list alone could drop the row without a delete.
        AppTestSupport.waitFor(() -> Podcasts.albumsBy(me.getUserId()).isEmpty());
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(albums).contains("Harare Mornings"));
    }

    @Test
    public void myPublishedEpisodeIsDeletedFromMyCreations() throws Exception {
        PodCastMyCreationsListActivity creations = openFromMe(R.id.cl_my_creations, PodCastMyCreationsListActivity.class,
                "Rain on the jacarandas");
        AppTestSupport.tap(PodcastScreens.firstShown(creations.getWindow().getDecorView(), R.id.iv_edit));
        // Episodes have no Delete entry to pick. The edit icon leads straight to the confirm
        // dialog.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        AppTestSupport.waitFor(() -> Podcasts.episodesBy(me.getUserId()).isEmpty());
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(creations).contains("Rain on the jacarandas"));
    }

    @Test
    public void deletingADraftLeavesTheOtherDraftOfItsAlbum() throws Exception {
        // two drafts kept for the same album, saved a second apart
        String[] titles = {"Market day", "Mbira night"};
        // Both drafts are saved locally with LitePal under the same album id, with create times
        // 1000 ms apart, so they are separate rows that differ only in title and time.
        for (int i = 0; i < titles.length; i++) {
            PodCastCreateWorkBean draft = new PodCastCreateWorkBean();
            draft.setCreateTime(1_700_000_000_000L + i * 1000);
            draft.setTitle(titles[i]);
            draft.setAlbumId("7");
            // A draft flag of 1 is what places the rows under the Unpublished tab.
            draft.setDraft(1);
            draft.save();
        }
        PodCastMyCreationsListActivity creations = openFromMe(R.id.cl_my_creations, PodCastMyCreationsListActivity.class,
                "Rain on the jacarandas");
        AppTestSupport.clickText(creations.getWindow().getDecorView(), "Unpublished");
        android.view.View row = AppTestSupport.scrollTo(creations.getWindow().getDecorView(), "Market day");
        // scrollTo returns the view holding the text, so the loop climbs parents until it reaches
        // the swipe row that owns the delete icon.
        while (!(row instanceof com.belvelio.sasa.common.view.SwipeMenuView)) {
            row = (android.view.View) row.getParent();
        }
        // The delete icon is only reachable once the row is swiped open.
        AppTestSupport.swipeLeft(row);
        AppTestSupport.tap(row.findViewById(R.id.iv_del));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(creations).contains("Market day"));
        // Checks that only the chosen draft went, and that the other draft with the same album id
        // stayed.
        assertTrue(AppTestSupport.visibleTexts(creations).contains("Mbira night"));
    }

    @Test
    public void anAlbumIsCreatedThenRetitledFromMyAlbums() throws Exception {
        PodCastMyAlbumsActivity albums = openFromMe(R.id.cl_my_albums, PodCastMyAlbumsActivity.class, "Harare Mornings");
        // The title bar's right-hand text opens the create-album screen.
        AppTestSupport.tap(albums, R.id.titleRightTv);
        PodCastCreateAlbumActivity create = Robolectric.buildActivity(PodCastCreateAlbumActivity.class,
                AppTestSupport.waitForStart(PodCastCreateAlbumActivity.class)).setup().get();
        // the cover: Album in the picker sheet, the phone's gallery answers with a picture
        java.io.File picture = new java.io.File(create.getCacheDir(), "cover.png");
        // Writes a 320 by 320 red PNG into the app's cache to act as the picked cover.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(320, 320, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AppTestSupport.tap(create, R.id.cl_picture_status);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Album");
        // Taking the gallery intent the app started, then handing back a result that carries the
        // picture's path in Matisse's selection extra, answers it as a picker would.
        android.content.Intent gallery = Shadows.shadowOf(create).getNextStartedActivity();
        Shadows.shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new android.content.Intent().putStringArrayListExtra(
                com.zhihu.matisse.Matisse.EXTRA_RESULT_SELECTION_PATH, new java.util.ArrayList<>(java.util.List.of(picture.getPath()))));
        AppTestSupport.type(create.findViewById(R.id.et_title_here), "Township Tales");
        AppTestSupport.type(create.findViewById(R.id.et_description), "Stories from Mbare");
        AppTestSupport.tap(create, R.id.rl_category);
        PodCastCategoryListActivity categories = Robolectric.buildActivity(PodCastCategoryListActivity.class,
                AppTestSupport.waitForStart(PodCastCategoryListActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(categories).contains("Talk"));
        AppTestSupport.clickText(categories.getWindow().getDecorView(), "Talk");
        AppTestSupport.clickText(categories.getWindow().getDecorView(), "Save");
        // tv_ok submits the album; waiting for the screen to finish shows the save completed
        // before the list is checked.
        AppTestSupport.tap(create, R.id.tv_ok);
        AppTestSupport.waitFor(create::isFinishing);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(albums).contains("Township Tales"));
        // The server lists an album as "title: description (category)", so this string covers all
        // three fields entered above.
        assertTrue(Podcasts.albumsBy(me.getUserId()).contains("Township Tales: Stories from Mbare (Talk)"));

        // its row's menu: Edit opens it again with what it holds
        android.view.View row = AppTestSupport.scrollTo(albums.getWindow().getDecorView(), "Township Tales");
        // Climbs from the title text to the nearest ancestor that contains an edit icon, which is
        // that album's row.
        while (row.findViewById(R.id.iv_edit) == null) {
            row = (android.view.View) row.getParent();
        }
        AppTestSupport.tap(row.findViewById(R.id.iv_edit));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Edit");
        PodCastCreateAlbumActivity edit = Robolectric.buildActivity(PodCastCreateAlbumActivity.class,
                AppTestSupport.waitForStart(PodCastCreateAlbumActivity.class)).setup().get();
        android.widget.EditText title = edit.findViewById(R.id.et_title_here);
        // The edit screen fills its fields after it opens, so the test waits for the stored title
        // before typing.
        AppTestSupport.waitFor(() -> "Township Tales".equals(title.getText().toString()));
        // The expected result "New Township Tales" shows the typed text goes in front of the
        // existing title.
        AppTestSupport.type(title, "New ");
        AppTestSupport.tap(edit, R.id.tv_ok);
        AppTestSupport.waitFor(edit::isFinishing);
        // The album list is passed as the failure message, so a mismatch shows what the server
        // holds.
        assertTrue(Podcasts.albumsBy(me.getUserId()).toString(),
                Podcasts.albumsBy(me.getUserId()).contains("New Township Tales: Stories from Mbare (Talk)"));
    }
}
