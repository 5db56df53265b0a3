/*
 * Checks the pay settings' default-payment list, where choosing a way to pay moves it to the top.
 * The test gives the account two currency balances and opens the list through pay home and the
 * settings hub. It clicks the USD row and then reopens the list until USD comes first. rowText
 * builds a row's exact label, and rowsOf keeps only the visible texts that are balance rows.
 */
package com.belvelio.sasa.wallet.business.wallet;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.wallet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.List;

import standin.server.Store;

/** The pay settings' "Default payment settings": the ways to pay, and the one chosen listed first from then on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultPaymentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void theChosenWayToPayComesFirst() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        // walletStatus 1 and two balances, ZAR 300 and USD 40, give the list the two rows that
        // open() waits for.
        Store.account(me.getUserId()).walletStatus = 1;
        Store.account(me.getUserId()).payBalances.put("ZAR", new BigDecimal("300"));
        Store.account(me.getUserId()).payBalances.put("USD", new BigDecimal("40"));
        DefaultPaymentSettingsActivity settings = open();
        // The USD row is found by its full formatted label, with the amount written as "40.00".
        AppTestSupport.clickText(settings.getWindow().getDecorView(), rowText(settings, "40.00", "USD"));
        // open() runs inside the wait, so each poll walks the whole path again and reads the first
        // row of a newly opened list.
        AppTestSupport.waitFor(() -> rowsOf(open()).get(0).contains("USD"));
    }

    /** Pay home -> settings -> "Default payment settings", once its list has come. */
    private static DefaultPaymentSettingsActivity open() throws Exception {
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.iv_head_setting1);
        PaymentManagementActivity hub = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.clickText(hub.getWindow().getDecorView(), hub.getString(R.string.pay_default_payment_settings));
        DefaultPaymentSettingsActivity settings = AppTestSupport.openNext(hub);
        // Waits until exactly two balance rows show, one for each balance put into the store, so
        // the list has arrived before it is used.
        AppTestSupport.waitFor(() -> rowsOf(settings).size() == 2);
        return settings;
    }

    private static String rowText(DefaultPaymentSettingsActivity screen, String amount, String currency) {
        // Fills the row format with the balance label, the amount and the currency; for "40.00"
        // and "USD" this gives the exact text the row displays.
        return screen.getString(R.string.wallet_txt_payment_method_name, screen.getString(R.string.common_txt_balance), amount, currency);
    }

    private static List<String> rowsOf(DefaultPaymentSettingsActivity screen) {
        List<String> texts = AppTestSupport.visibleTexts(screen);
        // Drops every text that lacks the balance label, leaving the rows in screen order, so
        // index 0 is the top row.
        texts.removeIf(t -> !t.contains(screen.getString(R.string.common_txt_balance)));
        return texts;
    }
}
