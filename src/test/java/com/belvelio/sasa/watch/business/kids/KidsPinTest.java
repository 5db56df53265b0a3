/*
 * Turns on the global beta-features flag for one test and puts it back afterwards, with setUp and
 * tearDown sharing the saved value. The test walks a newly signed-up user from the main screen
 * into Watch, through the first-run category picker and onto the Watch home. From there it opens
 * the kids PIN screen and types the same four-digit PIN twice into the verify-code view. It then
 * waits for that screen to finish and checks that the server reports the PIN as on for that user.
 */
package com.belvelio.sasa.watch.business.kids;

import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.WatchTagSelectActivity;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;
import com.belvelio.sasa.watch.business.view.VerifyCodesView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.WatchAlbums;

/** Kids mode (a beta feature) from the Watch home's kids button: a PIN is set twice and kids mode turns on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class KidsPinTest {

    /**
     * The flag's value from before setUp changed it; tearDown writes it back.
     */
    private boolean beta;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // Read before the write below; swapping these two lines would save true and leave the flag
        // on for later test classes.
        beta = AppConfig.enableBetaFeatures;
        AppConfig.enableBetaFeatures = true;
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so a failing run still restores the flag.
        AppConfig.enableBetaFeatures = beta;
    }

    @Test
    public void aPinSetTwiceTurnsKidsModeOn() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Lerato");
        // with beta features Watch opens on the first-run pick of five favourite categories
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Watch"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Watch");
        WatchTagSelectActivity welcome = Robolectric.buildActivity(WatchTagSelectActivity.class,
                AppTestSupport.waitForStart(WatchTagSelectActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(welcome).contains("Comedy"));
        // All five categories are tapped before the start button, matching the five-category
        // first-run pick.
        for (String category : List.of("Music", "Travel", "Comedy", "News", "Kids")) {
            AppTestSupport.clickText(welcome.getWindow().getDecorView(), category);
        }
        AppTestSupport.tap(welcome, R.id.tv_start);
        WatchMainActivity home = Robolectric.buildActivity(WatchMainActivity.class,
                AppTestSupport.waitForStart(WatchMainActivity.class)).setup().get();
        // The null check comes first because the kids button may not exist yet when polling
        // starts, and isShown on a missing view would throw instead of retrying.
        AppTestSupport.waitFor(() -> home.findViewById(R.id.img_open_kids_guide_state) != null
                && home.findViewById(R.id.img_open_kids_guide_state).isShown());
        AppTestSupport.tap(home, R.id.img_open_kids_guide_state);
        KidsWatchSettingPasswordActivity pin = Robolectric.buildActivity(KidsWatchSettingPasswordActivity.class,
                AppTestSupport.waitForStart(KidsWatchSettingPasswordActivity.class)).setup().get();
        VerifyCodesView codes = pin.findViewById(R.id.verify_code_view);
        // The first entry sets the PIN and the identical second entry confirms it, both typed into
        // the same edit text of the verify-code view.
        AppTestSupport.type(codes.getEditText(), "2580");
        AppTestSupport.type(codes.getEditText(), "2580");
        // Finishing is the sign that the two entries matched; the server check runs only after it.
        AppTestSupport.waitFor(pin::isFinishing);
        assertTrue(WatchAlbums.pinOn(me.getUserId()));
    }
}
