/*
 * Checks the My code screen. The QR image must decode to SaSaCallUtil.buildUserInfoUrl of the
 * user's qrCode. Resetting it through two dialogs gives the account a new qrCode in the Store, and
 * the image is then redrawn to encode the new one. shownCode turns the ImageView into its decoded
 * text, or null while no readable bitmap is there, so waits can poll it.
 */
package com.belvelio.sasa.main.business.user.code;

import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** Me → My code: the add-me QR code, and resetting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void showsMyCodeAndResetsIt() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Kuda");
        // Kept from sign-up to compare with the code after the reset.
        String oldCode = me.getQrCode();
        MyCodeActivity code = MainScreen.meRow(MainScreen.open().get(), R.string.me_txt_my_code);
        ImageView qr = code.findViewById(R.id.codeIv);
        AppTestSupport.waitFor(() -> SaSaCallUtil.buildUserInfoUrl(oldCode).equals(shownCode(qr)));

        // The reset starts from the title bar's right view; the first dialog offers the reset and
        // the second confirms it.
        AppTestSupport.tap(code.titleBar.rightView);
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), code.getString(R.string.code_reset_tips_reset));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), code.getString(R.string.common_ctrl_yes));
        // The toast marks that the reset answer has arrived, so from here on the Store holds the
        // new code.
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains(code.getString(R.string.chat_qr_code_reset)));
        String newCode = Store.account(me.getUserId()).qrCode;
        assertNotEquals(oldCode, newCode);
        // the new code is drawn off the main thread after the toast
        AppTestSupport.waitFor(() -> SaSaCallUtil.buildUserInfoUrl(newCode).equals(shownCode(qr)));
    }

    /**
     * Returns null rather than throwing, so it can be polled: no bitmap yet, or one that does not
     * decode, both count as not drawn.
     */
    private static String shownCode(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        try {
            return AppTestSupport.decodeQr(((BitmapDrawable) view.getDrawable()).getBitmap());
        } catch (Exception notYetDrawn) {
            return null;
        }
    }
}
