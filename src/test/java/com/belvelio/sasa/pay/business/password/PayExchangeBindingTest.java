/*
 * Walks a load through the exchange for an account whose wallet holds 100 ZAR and whose PIN is
 * 2580, with an exchange account registered under the same phone number but not bound. The steps
 * run in a fixed order: the balance screen, the load dialog's second item, a Yes confirmation, the
 * PIN pad, a search by mobile number, and then a second binding screen that takes a texted code
 * and the holder's last name. The test passes when that second screen finishes and the exchange
 * record for the phone is bound to the signed-up user.
 */
package com.belvelio.sasa.pay.business.password;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.pay.R;
import com.belvelio.sasa.pay.business.balance.BalanceActivity;
import com.belvelio.sasa.pay.business.balance.PayLoadUnloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import standin.server.PayCards;
import standin.server.Store;

/** Loading through the exchange with no exchange account bound: the PIN, then the exchange account found by phone and confirmed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayExchangeBindingTest {

    @Test
    public void anExchangeAccountIsBoundWithItsHoldersLastNameAndTheTextedCode() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        // The 100 seeded here is what the balance screen must show as 100.00 ZAR before the test
        // goes on.
        Store.account(me.getUserId()).payBalances.put("ZAR", new BigDecimal("100"));
        Store.setPayPin(me.getUserId(), "2580");
        // Registers the exchange account under phone 821234567, the number the test searches for
        // and the one the code is texted to below.
        PayCards.exchangeAccount("27", "821234567", "", "Thandi", "Mokoena");

        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.tv_detail_label);
        BalanceActivity balances = Robolectric.buildActivity(BalanceActivity.class, AppTestSupport.waitForStart(BalanceActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(balances).contains("100.00 ZAR"));
        AppTestSupport.tap(balances.findViewById(R.id.tv_load));
        // ll_item_2 is the second entry of the dialog that the load button opens; this path goes
        // through the exchange.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_item_2));
        PayLoadUnloadActivity load = AppTestSupport.openNext(balances);
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Yes"));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");

        PayPasswordActivity pin = AppTestSupport.openNext(load);
        View pad = pin.getWindow().getDecorView();
        // Each digit is clicked by its label on the pad, and the action key then submits all four.
        for (char digit : "2580".toCharArray()) {
            AppTestSupport.clickText(pad, String.valueOf(digit));
        }
        AppTestSupport.tap(pad.findViewById(R.id.pay_keyboard_action));
        PayExchangeAccountBindingActivity find = Robolectric.buildActivity(PayExchangeAccountBindingActivity.class,
                AppTestSupport.waitForStart(PayExchangeAccountBindingActivity.class)).setup().get();
        AppTestSupport.tap(find, R.id.et_choose_account_type);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Mobile number");
        AppTestSupport.type(find.findViewById(R.id.et_email_address), "821234567");
        AppTestSupport.tap(find, R.id.btn_confirm);

        // A second start of the same activity class, made after the search, shows the found
        // account; the search screen built above is left as it is.
        PayExchangeAccountBindingActivity confirm = Robolectric.buildActivity(PayExchangeAccountBindingActivity.class,
                AppTestSupport.waitForStart(PayExchangeAccountBindingActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(confirm).contains("Thandi"));
        AppTestSupport.tap(confirm, R.id.sendCodeTv);
        // The code is read only once sending has produced one, so the typed code is the one
        // actually issued.
        AppTestSupport.waitFor(() -> PayCards.lastExchangeCode("821234567") != null);
        AppTestSupport.type(confirm.findViewById(R.id.et_last_name), "Mokoena");
        AppTestSupport.type(confirm.findViewById(R.id.verifyCodeEt), PayCards.lastExchangeCode("821234567"));
        // The box is ticked after both fields are filled and before confirm, so all three inputs
        // are set when confirm is tapped.
        AppTestSupport.tap(confirm, R.id.checkbox_info);
        AppTestSupport.tap(confirm, R.id.btn_confirm);
        AppTestSupport.waitFor(confirm::isFinishing);
        // Success is checked on the exchange record for the phone, not on any screen text.
        assertEquals(me.getUserId(), PayCards.exchangeBoundTo("821234567"));
    }
}
