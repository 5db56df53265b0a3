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

/** My channel's Albums: my albums listed, and deleting one. */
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
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("Lerato"));
        AppTestSupport.tap(home, R.id.cl_my_albums);
        MyAlbumsActivity albums = Robolectric.buildActivity(MyAlbumsActivity.class,
                AppTestSupport.waitForStart(MyAlbumsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(albums).containsAll(List.of("Matobo days", "Mbira sessions")));

        android.view.View row = AppTestSupport.scrollTo(albums.getWindow().getDecorView(), "Matobo days");
        while (!(row instanceof com.belvelio.sasa.common.view.SwipeMenuView)) {
            row = (android.view.View) row.getParent();
        }
        AppTestSupport.swipeLeft(row);
        AppTestSupport.tap(row.findViewById(R.id.iv_del));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(albums).contains("Matobo days"));
        org.junit.Assert.assertTrue(AppTestSupport.visibleTexts(albums).contains("Mbira sessions"));
        org.junit.Assert.assertEquals(List.of("Mbira sessions"), Watches.albumTitles(me.getUserId()));
    }
}
