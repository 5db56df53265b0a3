package com.belvelio.sasa.wallet.business.biller.phone;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.WalletHome;
import com.belvelio.sasa.wallet.business.WalletTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Wallets;

/** Airtime from the wallet home's Airtime biller: an amount of the country's offers for the user's own phone, paid with the PIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirTimeRechargeTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void airtimeIsBoughtForTheOwnPhoneWithThePin() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "20");
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Airtime"));
        AppTestSupport.clickText(WalletHome.root(main), "Airtime");

        AirTimeRechargeActivity airtime = AppTestSupport.openNext(main);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(airtime).contains("5.00"));
        AppTestSupport.clickText(airtime.getWindow().getDecorView(), "5.00");
        AppTestSupport.tap(airtime, R.id.tv_pay);
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");
        AppTestSupport.waitFor(airtime::isFinishing);
        assertEquals(new BigDecimal("5.00"), Wallets.airtime("263", me.getMobile()));
        assertEquals(new BigDecimal("15.00"), Wallets.balance("263", me.getMobile()));
    }
}
