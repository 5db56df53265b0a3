/*
 * Checks that the backup screen asks for Google sign-in as soon as it opens, and that it keeps its
 * backup action disabled when the sign-in comes back without an account. setUp prepares a
 * logged-in user. The test then reads the sign-in request the screen started and answers it
 * through Robolectric's shadow. Finally it waits for the failure message to appear in a dialog.
 */
package com.belvelio.sasa.main.business.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * Me -> General -> Backup: the screen asks Google to sign in first. No Google account exists here, so
 * the sign-in screen answers without one and the user is told sign-in failed.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveHomeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.signUpAndLogIn("Nora");
    }

    @Test
    public void failedGoogleSignInIsReported() throws Exception {
        // setup() runs the activity through create, start and resume, so the sign-in request is
        // already queued on the shadow when it is read below.
        GoogleDriveHomeActivity screen = Robolectric.buildActivity(GoogleDriveHomeActivity.class).setup().get();
        ShadowActivity.IntentForResult signIn = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // receiveResult below answers this same request, so the screen's handler for request code
        // 1 is the one that runs.
        assertEquals(1, signIn.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                signIn.intent.getComponent().getClassName());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyLL).getVisibility());
        assertFalse(screen.findViewById(R.id.backupConfirmTv).isEnabled());

        // The empty result Intent carries no signed-in account, so the screen reports a failure
        // even though the result code is RESULT_OK.
        Shadows.shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        String failed = screen.getString(R.string.google_drive_toast_login_fail);
        // The failure dialog appears asynchronously, so the test polls for its text instead of
        // asserting right away.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(failed));
        assertFalse(screen.findViewById(R.id.backupConfirmTv).isEnabled());
    }
}
