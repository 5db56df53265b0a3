/*
 * Exercises the balances screen reached from the pay home's Details link: two currency exchanges
 * and one unload to a linked bank account. setUp gives each test a signed-in ZA user with
 * walletStatus 1, balances of 40 USD and 100 ZAR, and the PIN 2580. Each flow opens
 * BalanceActivity through openBalances and moves from screen to screen with openNext. It confirms
 * in a dialog found as the top window, then enters the PIN on the pad that pinPad waits for. The
 * balance map kept from Store is read at the end to see what the app's requests left behind.
 */
package com.belvelio.sasa.pay.business.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.view.PriceCurrencyEditText;
import com.belvelio.sasa.pay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.Map;

import standin.server.Store;

/** What the balances screen ("Details" of the pay home) offers: the exchange between currencies, unloading to a linked bank account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayBalanceActionsTest {

    private UserInfo me;
    /**
     * Read after each flow to check the amounts the app's requests moved.
     */
    private Map<String, BigDecimal> myBalances;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        myBalances = Store.account(me.getUserId()).payBalances;
        myBalances.put("USD", new BigDecimal("40"));
        myBalances.put("ZAR", new BigDecimal("100"));
        // 2580 is the PIN each flow types on the pad; a different PIN there would not match the
        // one stored here.
        Store.setPayPin(me.getUserId(), "2580");
    }

    @Test
    public void exchangesDollarsIntoRandAtTheGatewaysRate() throws Exception {
        BalanceActivity balances = openBalances();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(balances).contains("40.00 USD"));
        // rightView2 in the balances screen's title bar leads to the exchange screen.
        AppTestSupport.tap(balances.titleBar.rightView2);
        PayExchangeActivity exchange = AppTestSupport.openNext(balances);
        // Waits for the rate line, 1 USD = 18 ZAR, which the receive amount below is derived from.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(exchange).contains("1USD = 18 ZAR"));

        AppTestSupport.type(exchange.findViewById(R.id.et_pay), "10");
        // 10 USD at 18 gives 180, shown to two decimals as 180.00.
        assertEquals("180.00", ((EditText) exchange.findViewById(R.id.et_receive)).getText().toString());
        AppTestSupport.tap(exchange.findViewById(R.id.tv_next));
        // After tv_next the confirm dialog is the top window; its tv_confirm brings up the PIN
        // pad.
        View confirm = AppTestSupport.topWindowView();
        AppTestSupport.tap(confirm.findViewById(R.id.tv_confirm));
        View pad = pinPad();
        for (char digit : "2580".toCharArray()) {
            AppTestSupport.clickText(pad, String.valueOf(digit));
        }

        AppTestSupport.tap(pad.findViewById(R.id.pay_keyboard_action));
        // Waiting for the exchange screen to finish before openNext lets the start of the result
        // screen be recorded first.
        AppTestSupport.waitFor(() -> exchange.isFinishing());
        PayExchangeResultActivity result = AppTestSupport.openNext(exchange);
        assertTrue(AppTestSupport.visibleTexts(result).toString(), AppTestSupport.visibleTexts(result).contains(
                result.getString(R.string.pay_tip_exchange_sus)));
        // 40 - 10 = 30 USD and 100 + 180 = 280.00 ZAR. BigDecimal.equals compares scale too, so
        // both values must come back with exactly these scales.
        assertEquals(new BigDecimal("30"), myBalances.get("USD"));
        assertEquals(new BigDecimal("280.00"), myBalances.get("ZAR"));
    }

    @Test
    public void aNewSourceCurrencyIsExchangedAtItsOwnRate() throws Exception {
        // Added before the balances screen opens, so EUR is among the source currencies the
        // exchange offers.
        myBalances.put("EUR", new BigDecimal("50"));
        BalanceActivity balances = openBalances();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(balances).contains("40.00 USD"));
        AppTestSupport.tap(balances.titleBar.rightView2);
        PayExchangeActivity exchange = AppTestSupport.openNext(balances);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(exchange).contains("1USD = 18 ZAR"));

        // tv_balance1_cur opens the source currency picker as the top window. Choosing EUR changes
        // the rate, so the next wait looks for the EUR line.
        AppTestSupport.tap(exchange.findViewById(R.id.tv_balance1_cur));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "EUR");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(exchange).contains("1EUR = 20 ZAR"));
        AppTestSupport.type(exchange.findViewById(R.id.et_pay), "10");
        // 10 EUR at 20 gives 200.00, showing the receive amount follows the newly chosen rate
        // rather than the USD one.
        assertEquals("200.00", ((EditText) exchange.findViewById(R.id.et_receive)).getText().toString());
    }

    @Test
    public void unloadsToTheLinkedBankAccountWithThePin() throws Exception {
        Map<String, Object> bank = new java.util.LinkedHashMap<>();
        bank.put("paymentMethodName", "Standard Bank");
        bank.put("cardOwner", "Thandi Mokoena");
        bank.put("cardNumber", "******4321");
        // Linked before the balances screen opens; its masked number ends in 4321, which the
        // unload screen is awaited to show.
        Store.account(me.getUserId()).payCards.add(bank);
        // setUp put only USD and ZAR in the map, so with USD gone, 100 ZAR is the single balance
        // left.
        myBalances.remove("USD");
        BalanceActivity balances = openBalances();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(balances).contains("100.00 ZAR"));
        AppTestSupport.tap(balances.findViewById(R.id.tv_unload));
        // tv_unload opens a dialog of choices; ll_item_1, its first item, leads to the unload
        // screen.
        AppTestSupport.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_item_1));
        PayLoadUnloadActivity unload = AppTestSupport.openNext(balances);
        AppTestSupport.waitFor(() -> ((TextView) unload.findViewById(R.id.tv_card_id)).getText().toString().endsWith("4321"));

        // The amount goes into the EditText held inside PriceCurrencyEditText, not into the
        // compound view itself.
        AppTestSupport.type(((PriceCurrencyEditText) unload.findViewById(R.id.pet_amount)).getPriceEditText(), "80");
        AppTestSupport.tap(unload.findViewById(R.id.tv_sub));
        typePin(pinPad(), "2580");

        AppTestSupport.waitFor(() -> unload.isFinishing());
        assertTrue(AppTestSupport.lastToastTexts().toString(), AppTestSupport.lastToastTexts().contains("Unloaded successfully"));
        // 100 - 80 leaves 20 ZAR, asserted with scale 0.
        assertEquals(new BigDecimal("20"), myBalances.get("ZAR"));
    }

    /** The payment PIN pad (PayVerifyDialog) once it is the top window. */
    private static View pinPad() throws Exception {
        // Polls until a top window contains psi_view, so the pad is returned and not the confirm
        // dialog beneath it.
        AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(R.id.psi_view) != null);
        return AppTestSupport.topWindowView();
    }

    /**
     * Presses each digit by its label and then the action key; the pad must already be on screen.
     */
    private static void typePin(View pad, String pin) {
        for (char digit : pin.toCharArray()) {
            AppTestSupport.clickText(pad, String.valueOf(digit));
        }
        AppTestSupport.tap(pad.findViewById(R.id.pay_keyboard_action));
    }

    /** Pay home -> the balance's "Details". */
    private static BalanceActivity openBalances() throws Exception {
        // tv_detail_label on the pay home that openPayHome brings up starts the balances screen.
        // BalanceActivity is built from that recorded Intent, since Robolectric does not launch
        // it.
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.tv_detail_label);
        return Robolectric.buildActivity(BalanceActivity.class, AppTestSupport.waitForStart(BalanceActivity.class)).setup().get();
    }
}
