package com.belvelio.sasa.pay.business.password;

import static org.junit.Assert.assertEquals;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.view.PasswordEditView;
import com.belvelio.sasa.pay.R;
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

/** A forgotten payment PIN: from the PIN pad's "Forgot", a code to the security phone, then a new PIN. */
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
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.iv_head_setting1);
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.tap(settings.findViewById(R.id.tv_reset));
        PayPasswordActivity pin = Robolectric.buildActivity(PayPasswordActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        AppTestSupport.tap(pin, R.id.tv_forgot);

        WalletSecureInputActivity phone = AppTestSupport.openNext(pin);
        AppTestSupport.tap(phone, R.id.tv_sub);
        AppTestSupport.waitFor(() -> Shadows.shadowOf(phone).peekNextStartedActivity() != null);
        WalletSecureForgotOTPActivity otp = AppTestSupport.openNext(phone);
        AppTestSupport.type(otp.findViewById(R.id.et_otp), Store.lastOtp(me.getMobile()));
        AppTestSupport.tap(otp, R.id.tv_sub);

        PasswordCreateActivity create = Robolectric.buildActivity(PasswordCreateActivity.class,
                AppTestSupport.waitForStart(PasswordCreateActivity.class)).setup().get();
        AppTestSupport.type(((PasswordEditView) create.findViewById(R.id.pwd_new)).passwordEdit, "6093");
        AppTestSupport.type(((PasswordEditView) create.findViewById(R.id.pwd_confirm)).passwordEdit, "6093");
        AppTestSupport.tap(create.findViewById(R.id.tv_sub));

        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Operation successful"));
        String reset = Store.account(me.getUserId()).payPin;
        Store.setPayPin(me.getUserId(), "6093");
        assertEquals(Store.account(me.getUserId()).payPin, reset);
    }
}
