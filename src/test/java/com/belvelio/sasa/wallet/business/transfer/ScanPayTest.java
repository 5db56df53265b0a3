package com.belvelio.sasa.wallet.business.transfer;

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
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.scan.MyScanActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.WalletHome;
import com.belvelio.sasa.wallet.business.WalletTest;
import com.zhihu.matisse.Matisse;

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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import standin.server.Wallets;

/** Paying a scanned receive code from the wallet home's scanner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPayTest {

    @Test
    public void aScannedReceiveCodePaysItsAmountToThePayee() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo tariro = AppTestSupport.signUpAndLogIn("Tariro");
        // Tariro links a wallet with her own PIN and gets no deposit, so after the payment her
        // balance is exactly what she received.
        Wallets.link(tariro.getUserId(), "1", "263", tariro.getMobile(), "1357");
        // The receive code is asked for 12.50, the same amount later passed to buildTransferUrl,
        // so the scanned URL and the code agree on the sum.
        String code = Wallets.receiveCode(tariro.getUserId(), "1", tariro.getMobile(), "12.50");
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        // Rudo signs up last, links with PIN 2581 and gets the 40 that funds the payment; the
        // balances asserted below show he is the payer.
        Wallets.deposit("263", me.getMobile(), "40");
        MainActivity main = WalletHome.open();
        AppTestSupport.tap(main, R.id.itemScanLL);

        // Tariro's receive code as her screen shows it
        scanFromTheAlbum(SaSaCallUtil.buildTransferUrl(code, "12.50"));

        // waitForStart hands back the intent the scanner started, and building an activity from it
        // lets the test drive the real transfer screen.
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class,
                AppTestSupport.waitForStart(TransferActivity.class)).setup().visible().get();
        // Both conditions are awaited: the payee's name shows the code was resolved, and the
        // button being clickable shows the screen is ready to accept the tap.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(transfer).contains("Tariro")
                && transfer.findViewById(R.id.tv_transfer).isClickable());
        AppTestSupport.tap(transfer, R.id.tv_transfer);
        // The PIN pad appears in a separate window, found by its soft_view, and takes the 2581
        // that Rudo linked with.
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");
        AppTestSupport.waitFor(transfer::isFinishing);
        assertEquals(new BigDecimal("27.50"), Wallets.balance("263", me.getMobile()));
        assertEquals(new BigDecimal("12.50"), Wallets.balance("263", tariro.getMobile()));
    }

    /**
     * In the scanner the app has just started: the code, photographed a little askew, is picked from the album (the
     * scanner reads it as from the camera). Askew, as photos are: zxing's finder misses about one random code in twenty
     * drawn square on the pixels, and one in some hundreds askew.
     */
    public static void scanFromTheAlbum(String code) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        // An 800-pixel white square holds a 600-pixel code drawn at (100,100), so the code spans
        // 100 to 700 and leaves a 100-pixel quiet margin on every side.
        Bitmap shot = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        // The canvas is rotated 4 degrees about its centre before the code is drawn, so the code
        // lands tilted; a corner at (-300,-300) from the centre moves to about (-278,-320), which
        // still lies inside the canvas.
        canvas.rotate(4, 400, 400);
        canvas.drawBitmap(QrCodeUtil.createQrBitmap(code, 600), 100, 100, null);
        // try-with-resources closes the stream, so the PNG is fully written before the scanner
        // reads the file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera permission is granted before the scanner screen is built, so the screen
        // starts without a permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyScanActivity scan = Robolectric.buildActivity(MyScanActivity.class, AppTestSupport.waitForStart(MyScanActivity.class)).setup().get();
        // Tapping the title bar's right text asks for a picture from the album, and Robolectric
        // records that request as the next activity started for a result.
        AppTestSupport.tap(scan.titleBar.rightText);
        ShadowActivity.IntentForResult album = Shadows.shadowOf(scan).getNextStartedActivityForResult();
        // The picker's answer is faked as RESULT_OK with the file path under Matisse's selection
        // key; a new ArrayList is needed because putStringArrayListExtra takes an ArrayList and
        // singletonList does not return one.
        Shadows.shadowOf(scan).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));
    }
}
