package com.belvelio.sasa.post.business.camera;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.post.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.server.Lives;
import standin.server.Store;

/** Scheduling a live from the moment camera's live tab (Go live → Schedule → a year ahead): it is announced, not on air. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PostLiveScheduleTest {

    /** A new process for the next test: the preferences' singleton would hold this test's scheduled start (Go live then asks to cancel it). */
    @After
    public void tearDown() throws Exception {
        java.lang.reflect.Field instance = com.belvelio.sasa.common.util.PrefsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aLiveScheduledAYearAheadIsAnnouncedNotOnAir() throws Exception {
        AppTestSupport.useStandIns();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        PostShootVideoActivity camera = PostLiveReadyTest.openLiveTab();
        AppTestSupport.tap(camera, R.id.btn_start_live);
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().size() > 1);
        AppTestSupport.tap(camera, R.id.tv_ok1);

        // the date row opens the date wheels; the year wheel is turned on by one (any day of the year stays in the future), confirmed
        AppTestSupport.tap(camera, R.id.lly_data);
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(AppTestSupport.topWindowView(), wheels);
        int thisYear = wheels.get(0).getValue();
        AppTestSupport.tapAt(wheels.get(0), 0.5f, 0.9f);
        // the wheel turns as frames are drawn
        AppTestSupport.waitFor(() -> {
            AppTestSupport.drawFrame(AppTestSupport.topWindowView());
            return wheels.get(0).getValue() != thisYear;
        });
        // the picker's own Confirm, above its wheels
        AppTestSupport.clickText((View) wheels.get(2).getParent().getParent(), "Confirm");
        AppTestSupport.tap(camera, R.id.tv_ok0);

        AppTestSupport.waitFor(() -> !Store.livesOf(host.getUserId()).isEmpty());
        String liveId = Store.livesOf(host.getUserId()).get(0);
        Calendar nextYearAtEight = Calendar.getInstance();
        nextYearAtEight.add(Calendar.YEAR, 1);
        nextYearAtEight.set(Calendar.HOUR_OF_DAY, 8);
        nextYearAtEight.set(Calendar.MINUTE, 0);
        nextYearAtEight.set(Calendar.SECOND, 0);
        assertEquals(Long.valueOf(nextYearAtEight.getTimeInMillis() / 1000), Lives.scheduledAt(liveId));
        assertEquals("2", Store.live(liveId)[2]);
    }

    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker && view.isShown()) {
            found.add((NumberPicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheels(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
