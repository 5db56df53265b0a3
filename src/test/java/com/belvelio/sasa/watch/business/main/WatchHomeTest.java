package com.belvelio.sasa.watch.business.main;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.Store;

/** The watch home: its list of recommended videos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WatchHomeTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void homeShowsTheRecommendedVideos() throws Exception {
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Sipho");
        Store.publishVideo(uploader.getUserId(), "Sunrise at Matobo");
        Store.publishVideo(uploader.getUserId(), "Rain over Nyanga");
        AppTestSupport.signUpAndLogIn("Lerato");
        WatchMainActivity home = Robolectric.buildActivity(WatchMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WatchMainActivity.class)).setup().get();
        // the home tab's list: the recommended videos, newest first
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).containsAll(Set.of("Sunrise at Matobo", "Rain over Nyanga")));
    }
}
