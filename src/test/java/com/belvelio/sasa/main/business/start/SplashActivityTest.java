/*
 * Checks that on a fresh device with no user the splash routes to StartActivity. It then builds
 * that screen and prints its class, visible texts and a screenshot path. Nothing is asserted once
 * the start screen's background image has loaded; the printed lines are for looking at by hand.
 */
package com.belvelio.sasa.main.business.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The start: a new device goes from the splash to the start screen (log in, sign up, guest). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void newDeviceIsRoutedToTheStartScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until the splash has started a screen or is finishing. peek leaves the Intent in
        // the queue for the reads below.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null
                || splash.isFinishing());
        Intent next = Shadows.shadowOf(splash).peekNextStartedActivity();
        // If the splash finished without starting anything, the test fails here instead of inside
        // the class lookup.
        assertNotNull(next);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        // The activity class is loaded from the Intent's component name, and the unchecked cast
        // holds because that name was just asserted to be StartActivity.
        ActivityController<Activity> start = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        // the start picture comes through Glide, on its own threads
        AppTestSupport.waitFor(() -> ((android.widget.ImageView) start.get().findViewById(com.belvelio.sasa.main.R.id.startBgIv)).getDrawable() != null);
        System.out.println("Screen: " + next.getComponent().getShortClassName());
        System.out.println("Texts: " + AppTestSupport.visibleTexts(start.get()));
        // The screenshot is written as a PNG under target/screens, and the helper's return value
        // is printed.
        System.out.println("PNG: " + AppTestSupport.screenshot(start.get(), new File("target/screens/start.png")));
    }
}
