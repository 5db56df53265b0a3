/*
 * Changes the pay home's country from the user's South Africa to Kenya and checks that the
 * merchants screen then lists Kenya's merchants. A Kenyan merchant is set up first. The payer then
 * signs up and logs in with walletStatus 1, so the pay home opens for the payer. The flow waits on
 * the pay home's country text, opens the chooser through its row, picks Kenya and reopens Billers
 * & merchants.
 */
package com.belvelio.sasa.pay.business.link;

import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.pay.R;
import com.belvelio.sasa.pay.business.biller.PayBilkersMerchantActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;

/** The pay home's country: the countries the pay service runs in, and the merchants of the one chosen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayCountryTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void choosingThePayCountryListsItsMerchants() throws Exception {
        UserInfo shop = AppTestSupport.signUpAndLogIn("Nairobi Mart", "KE", "254");
        Store.makePayMerchant(shop.getUserId(), 1, 1, "Groceries in Nairobi");
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        MainActivity main = AppTestSupport.openPayHome();
        // the country row shows its word once the pay home has loaded
        android.widget.TextView country = main.findViewById(R.id.tv_v3_select_country);
        AppTestSupport.waitFor(() -> country.getText().length() > 0);
        // rl_v3_select_country, the row around the country text, opens PayChooseCountryActivity.
        AppTestSupport.tap(main, R.id.rl_v3_select_country);
        PayChooseCountryActivity choose = Robolectric.buildActivity(PayChooseCountryActivity.class,
                AppTestSupport.waitForStart(PayChooseCountryActivity.class)).setup().get();
        // Both countries are listed: Kenya, where the merchant is, and South Africa, where the
        // user signed up.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(choose).contains("Kenya"));
        assertTrue(AppTestSupport.visibleTexts(choose).contains("South Africa"));
        AppTestSupport.clickText(choose.getWindow().getDecorView(), "Kenya");
        // A pick closes the chooser and the pay home then shows Kenya; both are awaited before the
        // merchants screen opens.
        AppTestSupport.waitFor(() -> choose.isFinishing() && AppTestSupport.visibleTexts(main).contains("Kenya"));

        AppTestSupport.tap(main, R.id.itl_bilk_mer);
        PayBilkersMerchantActivity merchants = Robolectric.buildActivity(PayBilkersMerchantActivity.class,
                AppTestSupport.waitForStart(PayBilkersMerchantActivity.class)).setup().get();
        // Nairobi Mart being listed shows that the merchants follow the chosen country, not the
        // one the user signed up with.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(merchants).contains("Nairobi Mart"));
        assertTrue(AppTestSupport.visibleTexts(merchants).contains("Groceries in Nairobi"));
    }
}
