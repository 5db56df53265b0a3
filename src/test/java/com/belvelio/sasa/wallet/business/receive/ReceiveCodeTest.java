/*
 * Tests the Receive screen: an amount entered there produces a QR image whose content comes from
 * the server for the linked account. The test decodes the bitmap itself, waiting until the image
 * both exists and carries a server-issued code.
 */
package com.belvelio.sasa.wallet.business.receive;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.WalletHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Wallets;

/** The wallet home's Receive: a receive code for an amount, issued by the server for the linked account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiveCodeTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void anAmountGivesAReceiveCodeTheServerIssued() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        MainActivity main = WalletHome.open();
        AppTestSupport.tap(main, R.id.itemMobileLL);
        ReceiveCodeActivity receive = Robolectric.buildActivity(ReceiveCodeActivity.class,
                AppTestSupport.waitForStart(ReceiveCodeActivity.class)).setup().get();

        // The first tap opens the amount entry and the second, after typing, confirms it.
        AppTestSupport.tap(receive, R.id.tv_set_amount);
        AppTestSupport.type(receive.findViewById(R.id.et_amount), "12.50");
        AppTestSupport.tap(receive, R.id.tv_set_amount);

        ImageView qr = receive.findViewById(R.id.iv_qr);
        // Waits for a bitmap whose decoded text contains "MC" followed by digits; an earlier image
        // without such a code does not pass.
        AppTestSupport.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && AppTestSupport.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()).matches(".*MC\\d+.*"));
        String code = AppTestSupport.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // "12.50" was typed, but only "12.5" is required, which "12.50" in the content also
        // matches.
        assertTrue(code, code.startsWith("sasa://") && code.contains("12.5"));
        assertTrue(AppTestSupport.visibleTexts(receive).contains("12.50"));
    }
}
