/*
 * Changes the security phone from the payment settings for a wallet user and for a ZA pay-wallet
 * user. Each test passes the PIN screen, which the settings start for a result that the test must
 * deliver back itself. It then walks through four screens: a code sent to the current phone, the
 * new number, a code sent to it, and the final confirmation. The open helper builds each next
 * screen from the intent the app last started.
 */
package com.belvelio.sasa.wallet.business.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.WalletHome;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;
import com.belvelio.sasa.wallet.business.wallet.PaymentManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.server.Store;
import standin.server.Wallets;

/** The payment settings' security phone row: after the wallet PIN, codes to the current and the new phone change it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityPhoneTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void theSecurityPhoneIsChangedWithCodesToTheOldAndTheNewPhone() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        MainActivity main = WalletHome.open();
        // The settings button is tapped only after the primary card is stored locally.
        AppTestSupport.waitFor(() -> com.belvelio.sasa.common.db.dao.WalletBindCardDao.getInstance().getPrimaryCard() != null);
        AppTestSupport.tap(main, R.id.iv_head_setting1);
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.tap(settings, R.id.tv_security);
        // The PIN screen is started for a result, so its intent is taken from the settings' shadow
        // rather than through waitForStart.
        ShadowActivity.IntentForResult toPin = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        PasswordActivity pin = Robolectric.buildActivity(PasswordActivity.class, toPin.intent).setup().get();
        // Keys 2, 5, 8, 1 enter the PIN linked above, followed by the action key.
        for (int key : new int[]{R.id.pay_keyboard_two, R.id.pay_keyboard_five, R.id.pay_keyboard_eight, R.id.pay_keyboard_one, R.id.pay_keyboard_action}) {
            AppTestSupport.tap(pin, key);
        }
        AppTestSupport.waitFor(pin::isFinishing);
        // Robolectric does not send results back between activities, so the PIN screen's result is
        // handed to the settings here; without it, the settings would not continue.
        Shadows.shadowOf(settings).receiveResult(toPin.intent, Shadows.shadowOf(pin).getResultCode(), Shadows.shadowOf(pin).getResultIntent());

        WalletSecureInputActivity current = open(WalletSecureInputActivity.class);
        // Sends a code to the current phone.
        AppTestSupport.tap(current, R.id.tv_sub);
        WalletSecureForgotOTPActivity oldCode = open(WalletSecureForgotOTPActivity.class);
        // The code is read from Store under the user's own mobile, the old phone.
        AppTestSupport.type(oldCode.findViewById(R.id.et_otp), Store.lastOtp(me.getMobile()));
        AppTestSupport.tap(oldCode, R.id.tv_sub);
        WalletSecureInputActivity newPhone = open(WalletSecureInputActivity.class);
        // The new-number screen shows the +263 prefix before a number is typed.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(newPhone).toString().contains("+263"));
        AppTestSupport.type(newPhone.findViewById(R.id.et_email), "0772000999");
        AppTestSupport.tap(newPhone, R.id.tv_sub);
        WalletSecureForgotOTPActivity newCode = open(WalletSecureForgotOTPActivity.class);
        // The code for the new phone is stored under the number without its leading 0:
        // "0772000999" becomes "772000999".
        AppTestSupport.type(newCode.findViewById(R.id.et_otp), Store.lastOtp("772000999"));
        AppTestSupport.tap(newCode, R.id.tv_sub);

        AppTestSupport.waitFor(newCode::isFinishing);
        // The wallet keeps the new number without its leading 0.
        assertEquals("772000999", Wallets.wallet(me.getUserId()).securityMobile);
        assertTrue(AppTestSupport.lastToastTexts().contains(StringUtils2.getString(R.string.common_tip_operation_sus)));
    }

    @Test
    public void thePayWalletsSecurityPhoneIsChangedWithCodesToTheOldAndTheNewPhone() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        // walletStatus 1 and a pay PIN are set directly, so no Wallets.link is needed for this
        // user.
        Store.account(me.getUserId()).walletStatus = 1;
        Store.setPayPin(me.getUserId(), "2580");
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.iv_head_setting1);
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.tap(settings, R.id.tv_security);
        ShadowActivity.IntentForResult toPin = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        Activity pin = Robolectric.buildActivity(com.belvelio.sasa.pay.business.password.PayPasswordActivity.class, toPin.intent).setup().get();
        // The PIN pad here is driven by clicking digit texts, then the action key below.
        for (char digit : "2580".toCharArray()) {
            AppTestSupport.clickText(pin.getWindow().getDecorView(), String.valueOf(digit));
        }
        // The action key submits "2580".
        AppTestSupport.tap(pin, R.id.pay_keyboard_action);
        AppTestSupport.waitFor(pin::isFinishing);
        Shadows.shadowOf(settings).receiveResult(toPin.intent, Shadows.shadowOf(pin).getResultCode(), Shadows.shadowOf(pin).getResultIntent());

        WalletSecureInputActivity current = open(WalletSecureInputActivity.class);
        AppTestSupport.tap(current, R.id.tv_sub);
        WalletSecureForgotOTPActivity oldCode = open(WalletSecureForgotOTPActivity.class);
        AppTestSupport.type(oldCode.findViewById(R.id.et_otp), Store.lastOtp(me.getMobile()));
        AppTestSupport.tap(oldCode, R.id.tv_sub);
        WalletSecureInputActivity newPhone = open(WalletSecureInputActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(newPhone).toString().contains("+263"));
        AppTestSupport.type(newPhone.findViewById(R.id.et_email), "0772000888");
        AppTestSupport.tap(newPhone, R.id.tv_sub);
        WalletSecureForgotOTPActivity newCode = open(WalletSecureForgotOTPActivity.class);
        AppTestSupport.type(newCode.findViewById(R.id.et_otp), Store.lastOtp("772000888"));
        AppTestSupport.tap(newCode, R.id.tv_sub);

        AppTestSupport.waitFor(newCode::isFinishing);
        // PayAccounts.securityPhone returns an array, and index 1 must hold the new number.
        assertEquals("772000888", standin.server.PayAccounts.securityPhone(Store.account(me.getUserId()))[1]);
        // The new number is also kept on the phone in PaySharedPrefs.
        assertEquals("772000888", com.belvelio.sasa.common.user.PaySharedPrefs.getInstance().getSecurePhoneNumber());
    }

    /** The screen of this class the app started last, opened as the system would. */
    private static <A extends Activity> A open(Class<A> type) throws Exception {
        // Fails if the app did not start the requested activity, since waitForStart must return
        // its intent.
        return Robolectric.buildActivity(type, AppTestSupport.waitForStart(type)).setup().get();
    }
}
