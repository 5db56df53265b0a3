/*
 * Covers the two ways a forgotten payment PIN is handled, and the relink that follows the second.
 * With a security phone, the PIN pad reached from the settings' reset offers Forgot, which leads
 * through the phone screen and a one-time code to a new-PIN screen. Without a mobile number, the
 * settings' own Forgot asks for confirmation, empties the stored cards and the PIN, and starts the
 * bank-type chooser flagged isForget. Choosing the card option there and loading its page then
 * leads to a new-PIN screen, and the PIN entered is kept on the wallet. setUp only prepares the
 * environment, and each test signs up its own account.
 */
package com.belvelio.sasa.pay.business.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.view.PasswordEditView;
import com.belvelio.sasa.pay.R;
import com.belvelio.sasa.pay.business.link.PayLinkTest;
import com.belvelio.sasa.wallet.business.WalletTest;
import com.belvelio.sasa.wallet.business.bind.V2BindSelectBankTypeActivity;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;
import com.belvelio.sasa.wallet.business.secure.WalletSecureForgotOTPActivity;
import com.belvelio.sasa.wallet.business.secure.WalletSecureInputActivity;
import com.belvelio.sasa.wallet.business.wallet.PaymentManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;
import standin.server.Wallets;

/**
 * A forgotten payment PIN: from the PIN pad's "Forgot", a code to the security phone, then a new PIN; without a security phone, the
 * settings' "Forgot" clears the payment methods for linking again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayForgotPinTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aCodeToTheSecurityPhoneLetsANewPinBeSet() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        Store.setPayPin(me.getUserId(), "2580");
        // iv_head_setting1 on the pay home opens the pay settings, which are built from the start
        // that tap recorded.
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.iv_head_setting1);
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.tap(settings.findViewById(R.id.tv_reset));
        // The reset starts the PIN pad for a result, so its intent is taken from the for-result
        // starts rather than through waitForStart.
        PayPasswordActivity pin = Robolectric.buildActivity(PayPasswordActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        AppTestSupport.tap(pin, R.id.tv_forgot);

        WalletSecureInputActivity phone = AppTestSupport.openNext(pin);
        AppTestSupport.tap(phone, R.id.tv_sub);
        // the PIN pad's start stays among the started screens (only its for-result copy was taken), so the code screen is waited for by name
        WalletSecureForgotOTPActivity otp = Robolectric.buildActivity(WalletSecureForgotOTPActivity.class,
                AppTestSupport.waitForStart(WalletSecureForgotOTPActivity.class)).setup().get();
        // The store's last code for the signed-up number is typed, so it always matches the one
        // sent.
        AppTestSupport.type(otp.findViewById(R.id.et_otp), Store.lastOtp(me.getMobile()));
        AppTestSupport.tap(otp, R.id.tv_sub);

        PasswordCreateActivity create = Robolectric.buildActivity(PasswordCreateActivity.class,
                AppTestSupport.waitForStart(PasswordCreateActivity.class)).setup().get();
        AppTestSupport.type(((PasswordEditView) create.findViewById(R.id.pwd_new)).passwordEdit, "6093");
        AppTestSupport.type(((PasswordEditView) create.findViewById(R.id.pwd_confirm)).passwordEdit, "6093");
        AppTestSupport.tap(create.findViewById(R.id.tv_sub));

        // Success is judged first by the toast, then by the stored PIN.
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Operation successful"));
        String reset = Store.account(me.getUserId()).payPin;
        // Setting 6093 directly and comparing shows that the reset stored the same form setPayPin
        // gives for 6093, whatever that form is.
        Store.setPayPin(me.getUserId(), "6093");
        assertEquals(Store.account(me.getUserId()).payPin, reset);
    }

    @Test
    public void withoutASecurityPhoneTheForgottenPinClearsThePaymentMethodsForRelinking() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        Store.setPayPin(me.getUserId(), "2580");
        // One card is seeded so that the clearing can be seen: the list must be empty after the
        // confirm.
        Store.account(me.getUserId()).payCards.add(new java.util.LinkedHashMap<>(java.util.Map.of("paymentMethodName", "Mastercard",
                "cardOwner", "Thandi Mokoena", "cardNumber", "************1234", "currency", "USD")));
        // an account made through a platform login has no mobile number, so no security phone
        Store.account(me.getUserId()).mobile = null;
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.iv_head_setting1);
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.tap(settings, R.id.tv_forgot);
        // The dialog texts are read right after the tap with no wait, and must include the relink
        // tip.
        assertTrue(AppTestSupport.latestDialogTexts().contains(settings.getString(R.string.wallet_tip_relink_tip)));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), settings.getString(R.string.common_ctrl_confirm));

        Intent relink = AppTestSupport.waitForStart(V2BindSelectBankTypeActivity.class);
        // The default here is false, so the assertion fails both when isForget is missing and when
        // it is false.
        assertTrue(relink.getBooleanExtra("isForget", false));
        assertTrue(Store.account(me.getUserId()).payCards.isEmpty());
        // With no security phone, the stored PIN is also cleared to null, not only the cards.
        assertEquals(null, Store.account(me.getUserId()).payPin);
    }

    @Test
    public void aMastercardRelinkedForTheForgottenPinAsksForTheNewPin() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        Store.setPayPin(me.getUserId(), "2580");
        Store.account(me.getUserId()).mobile = null;
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.iv_head_setting1);
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.tap(settings, R.id.tv_forgot);
        // Confirm is clicked without checking the dialog text, since the test above already does
        // that.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), settings.getString(R.string.common_ctrl_confirm));

        V2BindSelectBankTypeActivity select = Robolectric.buildActivity(V2BindSelectBankTypeActivity.class,
                AppTestSupport.waitForStart(V2BindSelectBankTypeActivity.class)).setup().get();
        // The card option's label carries its currency, so the wait and the click use the same
        // full text.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(select).contains("Mastercard USD"));
        AppTestSupport.clickText(select.getWindow().getDecorView(), "Mastercard USD");
        AppTestSupport.tap(select, R.id.tv_next);
        AppTestSupport.waitFor(() -> Shadows.shadowOf(select).peekNextStartedActivity() != null);
        WebViewActivity web = AppTestSupport.openNext(select);
        WebView page = PayLinkTest.findWebView(web.getWindow().getDecorView());
        // Unlike the link test, the web view itself loads the page with card fields appended, so
        // the app's own handling of that load is what leads to the PIN screen.
        page.loadUrl(Shadows.shadowOf(page).getLastLoadedUrl() + "&cardNumber=5555444433331111&cardOwner=Thandi%20Mokoena");

        // the gateway's return in the forgotten-PIN flow leads to a new PIN, not to a bind with the old one
        PasswordActivity pin = Robolectric.buildActivity(PasswordActivity.class,
                AppTestSupport.waitForStart(PasswordActivity.class)).setup().get();
        // typePin here is the wallet tests' helper for the wallet's PIN pad.
        WalletTest.typePin(pin.getWindow().getDecorView(), "6093");
        AppTestSupport.tap(pin, R.id.pay_keyboard_action);
        AppTestSupport.waitFor(pin::isFinishing);
        // The new PIN is checked on the wallet record, not on the account's payPin.
        assertEquals("6093", Wallets.wallet(me.getUserId()).pin);
    }
}
