/*
 * Robolectric tests of the send-money flow. setUp signs up a user, opens a remit account for a
 * number derived from theirs and logs in to the remit home. rates() walks from that home through
 * the country picker and the amount to the rates screen. quote() goes on to pick a delivery method
 * and waits until the rate shows. The tests then check the fee, the promo code and the bank list's
 * paging against those screens.
 */
package com.belvelio.sasa.remit.view.sendmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.MainRemitActivity;
import com.belvelio.sasa.remit.view.RemitEntry;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.server.Remits;

/** Sending money abroad from South Africa: country and amount, the quote, then the recipient. */
@RunWith(RobolectricTestRunner.class)
public class SendMoneyTest {

    private MainRemitActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Lerato", "ZA", "27");
        // Keeps the last 8 characters of the signed-up mobile behind a leading 7, e.g. 27712345678
        // gives 712345678. A mobile shorter than 8 characters would throw
        // StringIndexOutOfBoundsException.
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        // Opens the remit account under country code 27, with the same number and password that
        // the login on the next line uses.
        Remits.open("27", mobile, "Secret#2024", "Lerato");
        home = RemitEntry.logIn(mobile, "Secret#2024");
    }

    /** Send money: 1000 ZAR to Zimbabwe by mobile money, up to the quote's rate. */
    private OurRatesActivity quote() throws Exception {
        OurRatesActivity rates = rates();
        AppTestSupport.tap(rates, R.id.et_select_method);
        // The option is clicked through ShadowDialog's latest dialog, so this wait makes sure the
        // dialog opened by the tap is the latest one before its option is clicked.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Mobile money"));
        AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mobile money");
        AppTestSupport.waitFor(() -> ((TextView) rates.findViewById(R.id.exchange_rate_Tv)).getText().toString().equals("1 ZAR = 0.0541 USD"));
        return rates;
    }

    /** Send money: 1000 ZAR to Zimbabwe, up to the rates screen, no delivery method chosen yet. */
    private OurRatesActivity rates() throws Exception {
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Send money");
        SendMoneyActivity send = AppTestSupport.openNext(home);
        AppTestSupport.tap(send, R.id.et_send_to);
        // Robolectric only records the picker's start. The test builds the country screen from
        // that intent itself and hands its result back with receiveResult, as the system would.
        Intent pick = Shadows.shadowOf(send).getNextStartedActivityForResult().intent;
        ChooseCountryActivity countries = Robolectric.buildActivity(ChooseCountryActivity.class, pick).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(countries).contains("Zimbabwe"));
        AppTestSupport.clickText(countries.getWindow().getDecorView(), "Zimbabwe");
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(countries).getResultIntent());
        // The field shows the country only after that result has been delivered, which proves the
        // round trip worked.
        assertEquals("Zimbabwe", ((TextView) send.findViewById(R.id.et_send_to)).getText().toString());

        AppTestSupport.type(send.findViewById(R.id.et_type), "1000");
        AppTestSupport.tap(send, R.id.tv_next);
        return AppTestSupport.openNext(send);
    }

    @Test
    public void countryAndAmountGiveAQuoteWithRateAndFees() throws Exception {
        OurRatesActivity rates = quote();
        // The fee for 1000 ZAR by this method; the promo test expects half of it, 15.0.
        assertEquals("30.0 ZAR", ((TextView) rates.findViewById(R.id.transfer_fees_Tv)).getText().toString());

        AppTestSupport.tap(rates, R.id.tv_choose_recipient);
        ChooseRecipientActivity recipients = AppTestSupport.openNext(rates);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(recipients).contains("Choose recipient"));
    }

    @Test
    public void aPromoCodeHalvesTheQuotesFee() throws Exception {
        OurRatesActivity rates = quote();
        AppTestSupport.type(rates.findViewById(R.id.et_select_promotion), "WELCOME50");
        AppTestSupport.tap(rates, R.id.applyTv);
        AppTestSupport.waitFor(() -> ((TextView) rates.findViewById(R.id.transfer_fees_Tv)).getText().toString().equals("15.0 ZAR"));
    }

    @Test
    public void theBankListAddsItsNextPageBelowTheFirst() throws Exception {
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class).setup().get();
        // The first page holds 10 banks and loading more adds 1, giving 11. The checks below find
        // index 0 unchanged and the new bank at index 10, so the page is appended below the list
        // rather than replacing it.
        AppTestSupport.waitFor(() -> banks.getAdapter().getData().size() == 10);
        ((SmartRefreshLayout) banks.findViewById(R.id.sl_refresh)).autoLoadMore();
        AppTestSupport.waitFor(() -> banks.getAdapter().getData().size() == 11);
        assertEquals("Absa Bank", banks.getAdapter().getData().get(0).getBankName());
        assertEquals("TymeBank", banks.getAdapter().getData().get(10).getBankName());
    }

    @Test
    public void aPromoCodeBeforeTheDeliveryMethodAsksForTheMethod() throws Exception {
        OurRatesActivity rates = rates();
        AppTestSupport.type(rates.findViewById(R.id.et_select_promotion), "WELCOME50");
        AppTestSupport.tap(rates, R.id.applyTv);
        // The toast list is the failure message, so a failing run shows what was toasted instead.
        assertTrue(AppTestSupport.lastToastTexts().toString(), AppTestSupport.lastToastTexts().contains("Select a delivery method"));
    }
}
