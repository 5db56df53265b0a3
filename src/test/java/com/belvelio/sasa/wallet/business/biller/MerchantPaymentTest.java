package com.belvelio.sasa.wallet.business.biller;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.WalletHome;
import com.belvelio.sasa.wallet.business.WalletTest;
import com.belvelio.sasa.wallet.business.biller.save.SaveListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Wallets;

/** Paying a merchant by its code from the wallet home's "Pay merchant". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MerchantPaymentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aMerchantIsPaidByItsCodeWithThePin() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "40");
        Wallets.merchant("ZW", "M7781", "Harare Bakery");
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Pay merchant"));
        AppTestSupport.clickText(WalletHome.root(main), "Pay merchant");
        SaveListActivity list = AppTestSupport.openNext(main);
        AppTestSupport.tap(list, R.id.tv_new);

        OtherAmountActivity pay = AppTestSupport.openNext(list);
        AppTestSupport.type(pay.findViewById(R.id.et_account), "M7781");
        // the merchant is looked up when the user moves on to the amount
        AppTestSupport.type(pay.findViewById(R.id.et_amount), "12.50");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pay).contains("Harare Bakery"));
        AppTestSupport.tap(pay, R.id.tv_pay);
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");

        AppTestSupport.waitFor(pay::isFinishing);
        assertEquals(Arrays.asList("12.50"), Wallets.merchantPayments("M7781"));
        assertEquals(new BigDecimal("27.50"), Wallets.balance("263", me.getMobile()));
    }
}
