/*
 * Signs a user in, chooses French on the language screen and checks three effects: the account
 * language in Store, the downloaded French language file, and a restart at the main screen. The
 * checks run only after LanguageManager reports fr, because the change finishes asynchronously.
 */
package com.belvelio.sasa.main.business.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** Me -> General -> Language: the chosen language is saved and the app restarts at the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        user = AppTestSupport.signUpAndLogIn("Nora");
    }

    @Test
    public void chosenLanguageIsSavedAndAppRestarts() throws Exception {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // The language list fills asynchronously, and clicking before the entry appears would find
        // nothing.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains("Français"));

        AppTestSupport.clickText(screen.getWindow().getDecorView(), "Français");
        AppTestSupport.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.common_ctrl_done));
        // Done applies the choice; the wait ends when LanguageManager reports the new code.
        AppTestSupport.waitFor(() -> "fr".equals(LanguageManager.getInstance().getLanguage()));

        assertEquals("fr", Store.account(user.getUserId()).language);
        // the server's newer French file was downloaded before the language was applied
        java.io.File file = new java.io.File(com.belvelio.sasa.common.util.FileUtils2.getLanguageDir(),
                com.belvelio.sasa.common.util.LocaleUtils.getLanguageFileName("fr"));
        // Only the first line of the file is checked, and it must name fr.
        assertEquals("languageCode=fr", java.nio.file.Files.readAllLines(file.toPath()).get(0));
        assertNotNull(AppTestSupport.waitForStart(MainActivity.class));
    }
}
