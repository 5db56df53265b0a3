/*
 * Links an EcoCash mobile-money number as a payment method for a ZA user, going from the pay home
 * through PayLinkDoneActivity, PaySelectBankTypeActivity and BindEcoCashInputActivity. Robolectric
 * only records the activities the app starts, so the test builds each one from the intent captured
 * by waitForStart. It asks for a code, reads it back from Store and checks the card saved on the
 * account.
 */
package com.belvelio.sasa.wallet.business.bind;

import static org.junit.Assert.assertEquals;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.pay.business.link.PayLinkDoneActivity;
import com.belvelio.sasa.pay.business.link.PaySelectBankTypeActivity;
import com.belvelio.sasa.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;

/** Linking EcoCash from the pay home's "Link payment method": a code to the EcoCash number links it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayEcoCashLinkTest {

    @Test
    public void anEcoCashNumberIsLinkedWithTheCodeSentToIt() throws Exception {
        AppTestSupport.useStandIns();
        // A ZA user with dialling code 27, while the EcoCash number entered later uses +263.
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        // walletStatus 1 is set directly on the stored account before the pay home opens.
        Store.account(me.getUserId()).walletStatus = 1;
        MainActivity main = AppTestSupport.openPayHome();
        AppTestSupport.tap(main.findViewById(R.id.itl_link_payment_method));
        PayLinkDoneActivity links = Robolectric.buildActivity(PayLinkDoneActivity.class,
                AppTestSupport.waitForStart(PayLinkDoneActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> links.findViewById(R.id.tv_add).isShown());
        AppTestSupport.tap(links, R.id.tv_add);
        PaySelectBankTypeActivity select = AppTestSupport.openNext(links);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(select).contains("EcoCash"));
        AppTestSupport.clickText(select.getWindow().getDecorView(), "EcoCash");
        AppTestSupport.tap(select, R.id.tv_next);

        BindEcoCashInputActivity input = Robolectric.buildActivity(BindEcoCashInputActivity.class,
                AppTestSupport.waitForStart(BindEcoCashInputActivity.class)).setup().get();
        // The input screen must show the +263 prefix before the number is typed.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(input).contains("+263"));
        AppTestSupport.type(input.findViewById(R.id.otp_phone_num), "0772000777");
        AppTestSupport.tap(input, R.id.otp_get_code);
        // Store keeps the code under the number without its leading 0: "0772000777" becomes
        // "772000777".
        AppTestSupport.waitFor(() -> Store.lastOtp("772000777") != null);
        AppTestSupport.type(input.findViewById(R.id.otp_code), Store.lastOtp("772000777"));
        AppTestSupport.tap(input, R.id.tv_next);

        AppTestSupport.waitFor(input::isFinishing);
        assertEquals("EcoCash", Store.account(me.getUserId()).payCards.get(0).get("paymentMethodName"));
        // The stored card number joins the prefix and the number without its leading 0: "+263
        // 772000777".
        assertEquals("+263 772000777", Store.account(me.getUserId()).payCards.get(0).get("cardNumber"));
    }
}
