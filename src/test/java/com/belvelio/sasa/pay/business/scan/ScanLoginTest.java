/*
 * Tests scan-to-login from a web login's code to that page being logged in as the user. The code
 * is drawn as a QR picture, saved to the cache, and fed to the scanner through its album pick
 * rather than the camera. The scan opens the scan-login screen, and tapping Log in moves the web
 * login's state from scanned to logged in. The loop opens new web logins until zxing can decode
 * the saved picture.
 */
package com.belvelio.sasa.pay.business.scan;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.QrCodeUtil;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.scan.MyScanActivity;
import com.belvelio.sasa.pay.R;
import com.belvelio.sasa.wallet.business.WalletHome;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import standin.server.Wallets;
import standin.server.WebLogins;

/** Scan to log in: the wallet home's scanner reads a web login's code, and Log in lets that web page in as the user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanLoginTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aScannedWebLoginCodeLogsThePageInAsTheUser() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        // the code is a picture picked from the album (the scanner reads it as it would from the camera); zxing's
        // finder misses about one random code in twenty, however sharp the picture, so the page's code is one it reads
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "login.png");
        String opened;
        // Each pass opens a new web login and draws its code 600 pixels wide at offset 100 on a
        // white 800 by 800 bitmap, leaving a 100 pixel margin on every side; the loop ends once
        // the decoder reads the saved file.
        do {
            opened = WebLogins.open();
            Bitmap shot = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
            new Canvas(shot).drawColor(Color.WHITE);
            new Canvas(shot).drawBitmap(QrCodeUtil.createQrBitmap(opened, 600), 100, 100, null);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } while (QRCodeDecoder.syncDecodeQRCode(picture.getPath()) == null);
        // opened is reassigned in the loop, so it is copied into a local that the lambdas below
        // can capture.
        String code = opened;
        MainActivity main = WalletHome.open();
        AppTestSupport.tap(main, com.belvelio.sasa.wallet.R.id.itemScanLL);
        // The camera permission is granted before the scanner is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyScanActivity scan = Robolectric.buildActivity(MyScanActivity.class, AppTestSupport.waitForStart(MyScanActivity.class)).setup().get();
        // The title bar's right text starts the album picker for a result.
        AppTestSupport.tap(scan.titleBar.rightText);
        ShadowActivity.IntentForResult album = Shadows.shadowOf(scan).getNextStartedActivityForResult();
        // The picker's result is delivered by hand, with the saved picture's path in the list that
        // Matisse returns.
        Shadows.shadowOf(scan).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));

        // visible() attaches the screen's window, so its texts count as shown.
        ScanLoginActivity login = Robolectric.buildActivity(ScanLoginActivity.class,
                AppTestSupport.waitForStart(ScanLoginActivity.class)).setup().visible().get();
        // The scan alone marks the login as scanned by this user; only the Log in tap changes that
        // to logged in.
        AppTestSupport.waitFor(() -> ("scanned by " + me.getUserId()).equals(WebLogins.state(code))
                && AppTestSupport.visibleTexts(login).contains("Log in"));
        AppTestSupport.tap(login, R.id.tv_scan_login_login);

        AppTestSupport.waitFor(login::isFinishing);
        assertEquals("logged in as " + me.getUserId(), WebLogins.state(code));
    }
}
