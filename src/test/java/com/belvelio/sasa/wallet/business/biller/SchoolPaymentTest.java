/*
 * Robolectric tests of biller payments to a school and a church. Each test seeds a linked account
 * with PIN 2581, a balance and an agent of a given type and code. It then opens the home, swipes
 * to the grid and fills the code, the reference and the amount on the pay screen. The PIN confirms
 * the payment, and Wallets.agentPayments and the balance show where the money went.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Wallets;

/** Paying a school or church from the wallet home's biller grid: its code names it, the reference says for whom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchoolPaymentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void schoolFeesGoToTheSchoolOfTheCodeWithThePin() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "200");
        // Agent type 20 with code SCH042 is the school that the code field names.
        Wallets.agent(20, "SCH042", "Prince Edward School");
        MainActivity main = WalletHome.open();
        // the linked account shows once the home has stored it, where the pay screen reads its pay methods from
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).containsAll(Arrays.asList("School Fees", "200.00")));
        // the grid lies below the linked accounts: the user swipes the home up (its header folds away) to reach it
        AppTestSupport.swipeUp(WalletHome.root(main));
        AppTestSupport.clickText(WalletHome.root(main), "School Fees");

        OtherAmountActivity pay = AppTestSupport.openNext(main);
        // The account field takes the school's code; moving on to the reference looks it up.
        AppTestSupport.type(pay.findViewById(R.id.et_account), "SCH042");
        // the school is looked up when the user moves on to the reference
        AppTestSupport.type(pay.findViewById(R.id.et_school_reference_number), "ST-1187");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pay).contains("Prince Edward School"));
        AppTestSupport.type(pay.findViewById(R.id.et_amount), "150");
        AppTestSupport.tap(pay, R.id.tv_pay);
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");

        AppTestSupport.waitFor(pay::isFinishing);
        // Recorded as the reference then the amount; 200 less 150 leaves 50.00.
        assertEquals(Arrays.asList("ST-1187 150"), Wallets.agentPayments(20, "SCH042"));
        assertEquals(new BigDecimal("50.00"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void anOfferingGoesToTheChurchOfTheCode() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "30");
        // Agent type 19 is looked up the same way, by its code CH12.
        Wallets.agent(19, "CH12", "St Mary's Cathedral");
        MainActivity main = WalletHome.open();
        // The deposit of 30 shows as 30.00 once the home has stored the account.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).containsAll(Arrays.asList("Church Offering", "30.00")));
        AppTestSupport.swipeUp(WalletHome.root(main));
        AppTestSupport.clickText(WalletHome.root(main), "Church Offering");

        OtherAmountActivity pay = AppTestSupport.openNext(main);
        AppTestSupport.type(pay.findViewById(R.id.et_account), "CH12");
        AppTestSupport.type(pay.findViewById(R.id.et_school_reference_number), "M-22");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pay).contains("St Mary's Cathedral"));
        AppTestSupport.type(pay.findViewById(R.id.et_amount), "10");
        AppTestSupport.tap(pay, R.id.tv_pay);
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");

        AppTestSupport.waitFor(pay::isFinishing);
        // Unlike the school's, the church's record ends with Offering after the reference and the
        // amount.
        assertEquals(Arrays.asList("M-22 10 Offering"), Wallets.agentPayments(19, "CH12"));
        // 30 less 10 leaves 20.00.
        assertEquals(new BigDecimal("20.00"), Wallets.balance("263", me.getMobile()));
    }
}
