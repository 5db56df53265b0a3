/*
 * Each test starts from the state setUp leaves: an account with PIN 2580, the pay settings open,
 * and reset tapped, which starts the PIN pad for a result. One test types a wrong PIN and expects
 * a toast while the pad stays open. The other types the right PIN, hands the pad's result back to
 * the settings by hand, and sets 4711 on the new-PIN screen. typePin clicks each digit by its
 * label and then the pad's action key.
 */
package com.belvelio.sasa.pay.business.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.view.PasswordEditView;
import com.belvelio.sasa.pay.R;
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

/** The payment PIN: entering it where the pay settings ask for it, and changing it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayPinTest {

    private UserInfo me;
    private PaymentManagementActivity settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        Store.setPayPin(me.getUserId(), "2580");
        // the pay home's settings (version 2: the pay wallet): "Reset payment PIN" asks for the PIN first
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.iv_head_setting1);
        // Kept in a field so that each test can take the PIN pad intent this screen started.
        settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        // Only taps reset; each test builds the pad itself from the recorded for-result start.
        AppTestSupport.tap(settings.findViewById(R.id.tv_reset));
    }

    @Test
    public void aWrongPinIsRefusedAndCanBeTypedAgain() throws Exception {
        // getNextStartedActivityForResult removes the start it returns, so each test takes it
        // once.
        ShadowActivity.IntentForResult ask = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        PayPasswordActivity pin = Robolectric.buildActivity(PayPasswordActivity.class, ask.intent).setup().get();
        typePin(pin.getWindow().getDecorView(), "1111");

        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("The payment PIN is wrong"));
        // A refused PIN must leave the pad open for another try.
        assertFalse(pin.isFinishing());
    }

    @Test
    public void changesThePinAfterCheckingTheOldOne() throws Exception {
        // The stored form of the old PIN is read before the change, so it can be compared with the
        // new one.
        String oldPin = Store.account(me.getUserId()).payPin;
        ShadowActivity.IntentForResult ask = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        PayPasswordActivity pin = Robolectric.buildActivity(PayPasswordActivity.class, ask.intent).setup().get();
        typePin(pin.getWindow().getDecorView(), "2580");
        AppTestSupport.waitFor(pin::isFinishing);

        // the checked PIN goes back to the settings, which open the new-PIN screen
        ShadowActivity shadowPin = Shadows.shadowOf(pin);
        // Robolectric delivers no results between activities, so the pad's result code and data
        // are passed to settings here; this is what opens the new-PIN screen.
        Shadows.shadowOf(settings).receiveResult(ask.intent, shadowPin.getResultCode(), shadowPin.getResultIntent());
        PasswordCreateActivity create = Robolectric.buildActivity(PasswordCreateActivity.class,
                AppTestSupport.waitForStart(PasswordCreateActivity.class)).setup().get();
        AppTestSupport.type(((PasswordEditView) create.findViewById(R.id.pwd_new)).passwordEdit, "4711");
        AppTestSupport.type(((PasswordEditView) create.findViewById(R.id.pwd_confirm)).passwordEdit, "4711");
        AppTestSupport.tap(create.findViewById(R.id.tv_sub));

        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Operation successful"));
        String changed = Store.account(me.getUserId()).payPin;
        // The stored PIN must differ from the old one, and must then equal what setPayPin stores
        // for 4711, whatever that form is.
        assertNotEquals(oldPin, changed);
        Store.setPayPin(me.getUserId(), "4711");
        assertEquals(Store.account(me.getUserId()).payPin, changed);
    }

    /**
     * Digits are found by their text, so the pad must show each one as a label; the action key
     * then submits.
     */
    private static void typePin(View pad, String pin) {
        for (char digit : pin.toCharArray()) {
            AppTestSupport.clickText(pad, String.valueOf(digit));
        }
        AppTestSupport.tap(pad.findViewById(R.id.pay_keyboard_action));
    }
}
