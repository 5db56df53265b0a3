/*
 * Loads 90 ZAR onto the balance from a linked card billed in USD, checking the converted charge on
 * the confirm dialog and the final balance. The single test seeds Store with a ZA user who has
 * walletStatus 1, 100 ZAR, the PIN 2580 and the card. It then goes from the pay home to Details,
 * to Load, to the dialog's first choice, and on to the load screen, the confirm step and the PIN.
 * openBalances builds BalanceActivity from the Intent that the Details tap recorded.
 */
package com.belvelio.sasa.pay.business.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.view.PriceCurrencyEditText;
import com.belvelio.sasa.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.Store;

/** Topping up a balance ("Load" on the balances screen) from a linked card in another currency, at the gateway's rate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayLoadTest {

    @Test
    public void loadsRandFromADollarCardAtTheGatewaysRateWithThePin() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        Map<String, BigDecimal> myBalances = Store.account(me.getUserId()).payBalances;
        myBalances.put("ZAR", new BigDecimal("100"));
        Store.setPayPin(me.getUserId(), "2580");
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("paymentMethodName", "Mastercard");
        card.put("cardOwner", "Thandi Mokoena");
        card.put("cardNumber", "************1234");
        // The card's currency differs from the ZAR balance, so the amount has to be converted
        // before the card is charged.
        card.put("currency", "USD");
        Store.account(me.getUserId()).payCards.add(card);

        BalanceActivity balances = openBalances();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(balances).contains("100.00 ZAR"));
        AppTestSupport.tap(balances.findViewById(R.id.tv_load));
        // ll_item_1, the first entry of the dialog that tv_load opens, leads to the load screen.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_item_1));
        PayLoadUnloadActivity load = AppTestSupport.openNext(balances);
        // Waits for the card's masked number, ending in 1234, so the card is in place before the
        // amount is typed.
        AppTestSupport.waitFor(() -> ((TextView) load.findViewById(R.id.tv_card_id)).getText().toString().endsWith("1234"));

        AppTestSupport.type(((PriceCurrencyEditText) load.findViewById(R.id.pet_amount)).getPriceEditText(), "90");
        AppTestSupport.tap(load.findViewById(R.id.tv_sub));
        // the card pays 90 ZAR in dollars at the gateway's rate (1 ZAR = 0.0556 USD), rounded up
        AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(R.id.tv_pay_money) != null);
        View confirm = AppTestSupport.topWindowView();
        assertEquals("5.01", ((TextView) confirm.findViewById(R.id.tv_pay_money)).getText().toString());
        // The charge is in the card's currency, not the balance's.
        assertEquals("USD", ((TextView) confirm.findViewById(R.id.tv_pay_currency)).getText().toString());
        AppTestSupport.tap(confirm.findViewById(R.id.tv_confirm));
        AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(R.id.psi_view) != null);
        View pad = AppTestSupport.topWindowView();
        for (char digit : "2580".toCharArray()) {
            AppTestSupport.clickText(pad, String.valueOf(digit));
        }
        // The action key submits the four digits typed above.
        AppTestSupport.tap(pad.findViewById(R.id.pay_keyboard_action));

        AppTestSupport.waitFor(() -> load.isFinishing());
        assertTrue(AppTestSupport.lastToastTexts().toString(), AppTestSupport.lastToastTexts().contains("Loaded successfully"));
        // 100 + 90 = 190 ZAR, so the balance grows by the full 90 asked for and not by the 5.01
        // charged to the card.
        assertEquals(new BigDecimal("190"), myBalances.get("ZAR"));
    }

    /** Pay home -> the balance's "Details". */
    private static BalanceActivity openBalances() throws Exception {
        // Builds BalanceActivity from the Intent that the Details tap recorded, as Robolectric
        // does not start it.
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.tv_detail_label);
        return Robolectric.buildActivity(BalanceActivity.class, AppTestSupport.waitForStart(BalanceActivity.class)).setup().get();
    }
}
