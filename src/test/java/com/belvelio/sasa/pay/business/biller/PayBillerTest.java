/*
 * Covers two services on the pay home. setUp signs up a biller with accountType 2 and a customer
 * whose mobile number serves as the account being paid for. It signs up and logs in the payer
 * last, with walletStatus 1, 300 ZAR and the PIN 2580. The payment test goes through the global
 * merchants page to the biller's pay screen, confirms with the PIN and checks both balances in
 * Store. The history test only inspects the Intent that its tap starts.
 */
package com.belvelio.sasa.pay.business.biller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.pay.R;
import com.belvelio.sasa.wallet.business.web.WalletWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.Map;

import standin.server.Store;

/** The pay home's services: "Billers & merchants" (finding a biller and paying a customer account with it) and the transaction history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayBillerTest {

    private UserInfo biller;
    private UserInfo customer;
    private Map<String, BigDecimal> myBalances;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        biller = AppTestSupport.signUpAndLogIn("Sky Airtime", "ZA", "27");
        Store.makePayMerchant(biller.getUserId(), 2, 2, "Airtime for any network");
        // Lerato never pays; her mobile number is the account the biller looks up.
        customer = AppTestSupport.signUpAndLogIn("Lerato", "ZA", "27");
        // Signed up last, so the pay home that each test opens belongs to Thandi.
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        myBalances = Store.account(me.getUserId()).payBalances;
        myBalances.put("ZAR", new BigDecimal("300"));
        Store.setPayPin(me.getUserId(), "2580");
    }

    @Test
    public void paysAGlobalBillerForACustomersAccountWithThePin() throws Exception {
        MainActivity main = AppTestSupport.openPayHome();
        AppTestSupport.tap(main, R.id.itl_bilk_mer);
        PayBilkersMerchantActivity merchants = Robolectric.buildActivity(PayBilkersMerchantActivity.class,
                AppTestSupport.waitForStart(PayBilkersMerchantActivity.class)).setup().get();
        // The biller is listed on the "Global merchants" page.
        AppTestSupport.clickText(merchants.getWindow().getDecorView(), "Global merchants");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(merchants).contains("Airtime for any network"));
        // the global page slides in as the screen is drawn
        View page = merchants.getWindow().getDecorView();
        // Each poll draws a frame to move the slide on, then scrolls to the biller, and ends only
        // when getGlobalVisibleRect reports its row on screen.
        AppTestSupport.waitFor(() -> {
            AppTestSupport.drawFrame(page);
            return AppTestSupport.scrollTo(page, "Sky Airtime").getGlobalVisibleRect(new android.graphics.Rect());
        });
        AppTestSupport.clickText(merchants.getWindow().getDecorView(), "Sky Airtime");
        PayBillerActivity pay = AppTestSupport.openNext(merchants);
        // The currency fills in once the pay screen has loaded the biller.
        AppTestSupport.waitFor(() -> "ZAR".equals(((TextView) pay.findViewById(R.id.tv_currency)).getText().toString()));

        // the account number is checked when the user moves on to the amount: the biller names its holder
        AppTestSupport.type(pay.findViewById(R.id.tv_account_no), customer.getMobile());
        AppTestSupport.type(pay.findViewById(R.id.et_amount), "50");
        // "Lerato" is the holder name the check returns for her mobile number.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pay).contains("Lerato"));
        // tv_pay opens a confirm step, and its tv_confirm brings up the PIN pad.
        AppTestSupport.tap(pay, R.id.tv_pay);
        AppTestSupport.tap(pay, R.id.tv_confirm);
        AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(R.id.psi_view) != null);
        View pad = AppTestSupport.topWindowView();
        for (char digit : "2580".toCharArray()) {
            AppTestSupport.clickText(pad, String.valueOf(digit));
        }
        AppTestSupport.tap(pad.findViewById(R.id.pay_keyboard_action));

        // The toast is the sign of success here; no screen is awaited to finish.
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Payment successful"));
        // 300 - 50 = 250.0 for the payer and 50.0 for the biller. BigDecimal.equals makes the
        // scale of 1 part of both checks.
        assertEquals(new BigDecimal("250.0"), myBalances.get("ZAR"));
        assertEquals(new BigDecimal("50.0"), Store.account(biller.getUserId()).payBalances.get("ZAR"));
    }

    @Test
    public void transactionHistoryOpensTheWalletStatementPageWithTheH5Token() throws Exception {
        MainActivity main = AppTestSupport.openPayHome();
        AppTestSupport.tap(main, R.id.itl_transaction_history);
        // Nothing is built from this Intent; the test reads only its "params" extra.
        Intent web = AppTestSupport.waitForStart(WalletWebActivity.class);

        // params holds a serialized WebParamsBuilder with the page's title and URL.
        WebParamsBuilder page = (WebParamsBuilder) web.getSerializableExtra("params");
        assertEquals(main.getString(R.string.pay_label_wallet_statement), page.getTitle());
        String url = page.getLoadUrl();
        // The URL must begin with the configured transactionHistoryUrl and add more after it. The
        // isEmpty check keeps an empty setting from passing, since every string starts with the
        // empty string.
        assertTrue(url, !AppConfig.transactionHistoryUrl.isEmpty() && url.startsWith(AppConfig.transactionHistoryUrl)
                && url.length() > AppConfig.transactionHistoryUrl.length());
    }
}
