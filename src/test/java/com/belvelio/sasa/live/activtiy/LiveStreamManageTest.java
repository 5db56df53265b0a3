/*
 * Walks from Me into Live stream settings with Robolectric and checks that its rows lead to the
 * stars screen and to the appreciation account application. It then fills in and submits that
 * application with a licence photo picked from the library and cropped. Robolectric does not
 * launch started activities, so each next screen is built or opened from the intent its caller
 * started. The picker and crop results are fed back to the form with receiveResult. The submitted
 * fields are then read back from Lives to confirm what the form sent.
 */
package com.belvelio.sasa.live.activtiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belvelio.sasa.common.bean.UserInfo;
import com.yalantis.ucrop.UCropActivity;
import com.zhihu.matisse.Matisse;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.server.Lives;

/** Live stream settings, from Me: its rows, the stars balance, and the appreciation account's application with its licence's photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LiveStreamManageTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void settingsRowsOpenTheStarsAndTheAppreciationApplication() throws Exception {
        AppTestSupport.signUpAndLogIn("Tendai");
        MainActivity main = MainScreen.open().get();
        MainScreen.tab(main, com.belvelio.sasa.main.R.string.main_tab_setting);
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Live stream settings");
        // waitForStart returns the intent MainActivity started, and buildActivity then runs it
        // through setup.
        Intent open = AppTestSupport.waitForStart(LiveStreamManageActivity.class);
        LiveStreamManageActivity settings = Robolectric.buildActivity(LiveStreamManageActivity.class, open).setup().get();
        List<String> rows = AppTestSupport.visibleTexts(settings);
        // The row list is the failure message, so a missing row shows which rows were there
        // instead.
        assertTrue(rows.toString(), rows.containsAll(List.of("Stars", "Appreciation account")));

        AppTestSupport.clickText(settings.getWindow().getDecorView(), "Stars");
        LiveStarsActivity stars = AppTestSupport.openNext(settings);
        // A new account that has received no stars shows a balance of 0.
        AppTestSupport.waitFor(() -> "0".equals(((android.widget.TextView) stars.findViewById(R.id.live_money_num)).getText().toString()));

        // no appreciation account yet: the row opens its application
        AppTestSupport.clickText(settings.getWindow().getDecorView(), "Appreciation account");
        // Waiting with peek leaves the intent in place for openNext to take.
        AppTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        LiveAppreciateActivity apply = AppTestSupport.openNext(settings);
        // The submit button being present shows that the screen opened is the application form.
        assertTrue(apply.findViewById(R.id.tv_submit) != null);
    }

    @Test
    public void anAppreciationAccountIsAppliedForWithTheLicencesPhoto() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Tendai");
        MainActivity main = MainScreen.open().get();
        MainScreen.tab(main, com.belvelio.sasa.main.R.string.main_tab_setting);
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Live stream settings");
        LiveStreamManageActivity settings = Robolectric.buildActivity(LiveStreamManageActivity.class,
                AppTestSupport.waitForStart(LiveStreamManageActivity.class)).setup().get();
        AppTestSupport.clickText(settings.getWindow().getDecorView(), "Appreciation account");
        AppTestSupport.waitFor(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        LiveAppreciateActivity apply = AppTestSupport.openNext(settings);

        // the licence's photo: from the library in the picker sheet, then the crop screen runs
        File picture = new File(apply.getCacheDir(), "licence.png");
        // A real 640 by 360 PNG on disk gives the crop screen an image it can decode; the
        // try-with-resources block closes the stream before the path is handed over.
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppTestSupport.tap(apply, R.id.ll_upload_img);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), apply.getString(R.string.live_ctrl_upload_choose_from_library));
        // getNextStartedActivity removes the picker's intent, and receiveResult answers it the way
        // the library would, with one selected path under Matisse's result key.
        Intent album = Shadows.shadowOf(apply).getNextStartedActivity();
        Shadows.shadowOf(apply).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // Receiving the selection makes the screen start the crop screen, and that intent is the
        // one taken next.
        Intent cropping = Shadows.shadowOf(apply).getNextStartedActivity();
        // UCropActivity runs for real here; once it finishes, its result code and data are passed
        // back to the form unchanged.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropping).setup().get();
        AppTestSupport.waitFor(crop::isFinishing);
        Shadows.shadowOf(apply).receiveResult(cropping, Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());

        AppTestSupport.type(apply.findViewById(R.id.et_id_number), "ZW-LIC-2291");
        AppTestSupport.type(apply.findViewById(R.id.et_name), "Tendai Live");
        AppTestSupport.tap(apply, R.id.cb_choose);
        AppTestSupport.tap(apply, R.id.tv_submit);
        // The form finishing marks the submission as done, and only then is the application read
        // from Lives.
        AppTestSupport.waitFor(apply::isFinishing);
        Map<String, Object> sent = Lives.appreciationApplication(me.getUserId());
        assertEquals("ZW-LIC-2291", sent.get("license"));
        // licenseImg holds an address under the upload path rather than the local cache file, so
        // the cropped photo was sent up before the form was submitted.
        assertTrue(String.valueOf(sent.get("licenseImg")).contains("/donate/record/license/"));
        assertTrue(AppTestSupport.lastToastTexts().contains("Application submitted"));
    }
}
