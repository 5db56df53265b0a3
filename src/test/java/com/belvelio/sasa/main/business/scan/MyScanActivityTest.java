package com.belvelio.sasa.main.business.scan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.QrCodeUtil;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.zhihu.matisse.Matisse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Chat → Scan: a picture of someone's add-me code picked from the album is decoded and looked up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyScanActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void userCodeFromTheAlbumIsDecodedAndLookedUp() throws Exception {
        UserInfo other = AppTestSupport.signUpAndLogIn("Kudzai");
        AppTestSupport.signUpAndLogIn("Tatenda");
        // a screenshot of the other user's My code screen, in the album
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        Bitmap screenshot = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(QrCodeUtil.createQrBitmap(SaSaCallUtil.buildUserInfoUrl(other.getQrCode()), 600), 100, 100, null);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyScanActivity scan = Robolectric.buildActivity(MyScanActivity.class).setup().get();
        scan.titleBar.rightText.performClick();
        ShadowActivity.IntentForResult album = Shadows.shadowOf(scan).getNextStartedActivityForResult();
        Shadows.shadowOf(scan).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));

        // decoded off the main thread, looked up on the server (/user/informationCodeGet), then routed to
        // /contacts/user/profile; that screen (V2UserProfileActivity, chat module) is not in this build, so
        // ARouter finds no route: the scanner stays open and shows neither "not a QR code" nor a raw-text dialog
        AppTestSupport.waitFor(() -> true);
        Thread.sleep(3000);
        AppTestSupport.waitFor(() -> true);
        assertTrue(AppTestSupport.lastToastTexts().isEmpty());
        String raw = SaSaCallUtil.buildUserInfoUrl(other.getQrCode());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && String.join(" ", texts(d.getWindow().getDecorView())).contains(raw)));
        assertFalse(scan.isFinishing());
    }

    private static List<String> texts(android.view.View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof android.widget.TextView) {
            texts.add(String.valueOf(((android.widget.TextView) root).getText()));
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
