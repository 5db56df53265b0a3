package com.belvelio.sasa.common.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.post.business.post.PostMomentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.belvelio.sasa.android.MapTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/** The location picker: the map becomes ready, the phone's position is geocoded and the places near it listed; a picked place goes back to the caller. */
@RunWith(MapTestRunner.class)
public class LocationPickerTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.signUpAndLogIn("Tendai");
        // the phone: location on and allowed, storage allowed
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Shadows.shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // a new process: the map kit (set up once per JVM) would locate through an earlier test's application
        sun.mappal.MapSdk.init(RuntimeEnvironment.getApplication());
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void aPlaceNearThePhoneIsPickedForAMoment() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostMomentActivity.class).putExtra("POST_MOMENT_ACTION", 0);
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class, intent).setup().get();
        AppTestSupport.tap(composer, com.belvelio.sasa.post.R.id.rl_post_setting_location);
        LocationActivity picker = AppTestSupport.openNext(composer);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // the phone finds itself in Harare's city centre
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-17.8309);
        here.setLongitude(31.0531);
        here.setAccuracy(20);
        Shadows.shadowOf(locations()).simulateLocation(here);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(picker).contains("National Gallery of Zimbabwe"));
        assertTrue(AppTestSupport.visibleTexts(picker).contains("Robert Mugabe Road, Harare"));

        // the list settles on its first row (the phone's own address) before the user picks
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.clickText(picker.getWindow().getDecorView(), "National Gallery of Zimbabwe");
        AppTestSupport.tap(picker, com.belvelio.sasa.common.R.id.titleRightTv);
        AppTestSupport.waitFor(picker::isFinishing);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(composer).contains("National Gallery of Zimbabwe"));
    }

    /** A drag the system takes over before the finger lifts (it ends in a cancel) still lists the places around where the map stopped. */
    @Test
    public void placesNearTheCentreAreListedAfterADragTheSystemCancels() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostMomentActivity.class).putExtra("POST_MOMENT_ACTION", 0);
        PostMomentActivity composer = Robolectric.buildActivity(PostMomentActivity.class, intent).setup().get();
        AppTestSupport.tap(composer, com.belvelio.sasa.post.R.id.rl_post_setting_location);
        LocationActivity picker = AppTestSupport.openNext(composer);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // the phone is a kilometre west of Eastgate Centre, near Harare Gardens
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-17.8310);
        here.setLongitude(31.0428);
        here.setAccuracy(20);
        Shadows.shadowOf(locations()).simulateLocation(here);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(picker).contains("Harare Gardens"));
        assertFalse(AppTestSupport.visibleTexts(picker).contains("Eastgate Centre"));

        // the user drags the map leftwards, towards the city centre; the system takes the touch before the finger lifts
        View map = picker.findViewById(com.belvelio.sasa.common.R.id.mapview);
        long start = SystemClock.uptimeMillis();
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, map.getWidth() * 0.95f, y, 0));
        for (int i = 1; i <= 10; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 30, MotionEvent.ACTION_MOVE, map.getWidth() * (0.95f - 0.09f * i), y, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(start, start + 330, MotionEvent.ACTION_CANCEL, map.getWidth() * 0.05f, y, 0));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(picker).contains("Eastgate Centre"));
    }
}
