package com.belvelio.sasa.wallet.business.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.view.SlideSwitchView;
import com.belvelio.sasa.wallet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.server.PayAccounts;
import standin.server.Store;

/** The pay settings' Touch ID switch on a phone with an enrolled fingerprint: after the payment PIN, the phone's token is registered. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerprintPayTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // a phone with a fingerprint sensor and one finger enrolled
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager sensor = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        org.robolectric.shadows.ShadowFingerprintManager shadow = org.robolectric.shadow.api.Shadow.extract(sensor);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
    }

    @Test
    public void touchIdIsTurnedOnWithThePaymentPin() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        Store.setPayPin(me.getUserId(), "2580");
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.iv_head_setting1);
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        SlideSwitchView touchId = settings.findViewById(R.id.sv_touch_id);
        AppTestSupport.tap(touchId);
        // The switch starts the PIN screen asynchronously, so the test polls with peek, which
        // leaves the request in place for the get that follows.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(settings).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPin = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        // The PIN screen is built from the recorded intent, so it receives exactly the extras the
        // settings sent.
        Activity pin = Robolectric.buildActivity(com.belvelio.sasa.pay.business.password.PayPasswordActivity.class, toPin.intent).setup().get();
        // Each digit is pressed by clicking the key whose label is that digit.
        for (char digit : "2580".toCharArray()) {
            AppTestSupport.clickText(pin.getWindow().getDecorView(), String.valueOf(digit));
        }
        AppTestSupport.tap(pin, R.id.pay_keyboard_action);
        AppTestSupport.waitFor(pin::isFinishing);
        // Robolectric does not pass results between activities built separately, so the PIN
        // screen's result code and intent are handed back to the settings by hand.
        Shadows.shadowOf(settings).receiveResult(toPin.intent, Shadows.shadowOf(pin).getResultCode(), Shadows.shadowOf(pin).getResultIntent());

        // the stand-in keeps the token before it answers; the phone stores it when the answer comes
        AppTestSupport.waitFor(() -> PayAccounts.fingerToken(me.getUserId()) != null && WalletSp.getInstance().hasFingerToken());
        assertEquals(PayAccounts.fingerToken(me.getUserId()), WalletSp.getInstance().getFingerToken());
        assertTrue(touchId.isChecked());
    }
}
