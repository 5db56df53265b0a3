/*
 * Robolectric tests of merchant payments. merchantScreen signs up a user, links an account with
 * PIN 2581, deposits a balance, registers a merchant and walks the home's Pay merchant to a filled
 * pay screen. Each test then confirms with the PIN through WalletTest's helpers and checks
 * Wallets.merchantPayments and the balance. The tests use different merchant codes, so each
 * payment list holds only one test's payments. The scan test sets up the same state itself and
 * reaches the pay screen from a scanned code.
 */
package com.belvelio.sasa.wallet.business.biller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.WalletHome;
import com.belvelio.sasa.wallet.business.WalletTest;
import com.belvelio.sasa.wallet.business.biller.save.SaveListActivity;
import com.belvelio.sasa.wallet.business.transfer.ScanPayTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.server.Wallets;

/** Paying a merchant by its code from the wallet home's "Pay merchant", with an overdraft where the balance is short, or by its scanned QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MerchantPaymentTest {

    /**
     * Set by merchantScreen or by the scan test, and read by the balance checks.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aMerchantIsPaidByItsCodeWithThePin() throws Exception {
        // A balance of 40 less 12.50 leaves 27.50.
        OtherAmountActivity pay = merchantScreen("M7781", "40", "12.50");
        AppTestSupport.tap(pay, R.id.tv_pay);
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");

        AppTestSupport.waitFor(pay::isFinishing);
        assertEquals(Arrays.asList("12.50"), Wallets.merchantPayments("M7781"));
        assertEquals(new BigDecimal("27.50"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void aWrongPinIsTypedAgainAndThenPays() throws Exception {
        OtherAmountActivity pay = merchantScreen("M7783", "40", "12.50");
        AppTestSupport.tap(pay, R.id.tv_pay);
        // The PIN window is kept, so the retry below types into the same keyboard.
        View pin = WalletTest.shownWindowWith(R.id.soft_view);
        WalletTest.typePin(pin, "1111");

        // refused: the PIN's cells are emptied for another try, on the same screen
        TextView firstCell = (TextView) ((ViewGroup) pin.findViewById(R.id.ll_pwd_txt)).getChildAt(0);
        // The emptied first cell marks the refusal, and the pay screen still being open shows the
        // payment was not abandoned.
        AppTestSupport.waitFor(() -> firstCell.getText().length() == 0);
        assertFalse(pay.isFinishing());
        WalletTest.typePin(pin, "2581");

        AppTestSupport.waitFor(pay::isFinishing);
        // Only one payment is listed: the refused PIN recorded none.
        assertEquals(Arrays.asList("12.50"), Wallets.merchantPayments("M7783"));
        assertEquals(new BigDecimal("27.50"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void whatTheBalanceLacksIsLentByAnAcceptedOverdraft() throws Exception {
        // A balance of 5 against 20 leaves 15 short, the 15.00 that the overdraft screen offers.
        OtherAmountActivity pay = merchantScreen("M7782", "5", "20");
        AppTestSupport.tap(pay, R.id.tv_pay);
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");

        // The overdraft offer is started for a result. The test builds it from the recorded intent
        // and returns its result code to the pay screen.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(pay).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult offer = Shadows.shadowOf(pay).getNextStartedActivityForResult();
        OverdraftActivity overdraft = Robolectric.buildActivity(OverdraftActivity.class, offer.intent).setup().get();
        assertTrue(AppTestSupport.visibleTexts(overdraft).contains("15.00"));
        // The box is ticked before Accept is tapped.
        AppTestSupport.tap(overdraft, R.id.cb_choose);
        AppTestSupport.tap(overdraft, R.id.tv_accept);
        Shadows.shadowOf(pay).receiveResult(offer.intent, Shadows.shadowOf(overdraft).getResultCode(), null);
        // After the overdraft is accepted, the PIN is asked for again.
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");

        AppTestSupport.waitFor(pay::isFinishing);
        assertEquals(Arrays.asList("20"), Wallets.merchantPayments("M7782"));
        // 5 less 20 leaves -15.00, the part that was lent.
        assertEquals(new BigDecimal("-15.00"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void aScannedMerchantCodeIsPaidWithThePin() throws Exception {
        me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "30");
        Wallets.merchant("ZW", "M7790", "Bulawayo Grocers");
        MainActivity main = WalletHome.open();
        AppTestSupport.tap(main, R.id.itemScanLL);
        // the merchant's printed code
        ScanPayTest.scanFromTheAlbum("http://qr.im.example:8768/im?A=C2B&M=M7790&T=1&S=till");

        // waitForStart supplies the intent that started the pay screen after the scan; the test
        // builds the screen from it and makes it visible.
        OtherAmountActivity pay = Robolectric.buildActivity(OtherAmountActivity.class,
                AppTestSupport.waitForStart(OtherAmountActivity.class)).setup().visible().get();
        // The merchant's name shows from the scanned code alone, without its code being typed.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pay).contains("Bulawayo Grocers"));
        AppTestSupport.type(pay.findViewById(R.id.et_amount), "9");
        AppTestSupport.tap(pay, R.id.tv_pay);
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");

        AppTestSupport.waitFor(pay::isFinishing);
        assertEquals(Arrays.asList("9"), Wallets.merchantPayments("M7790"));
        // 30 less 9 leaves 21.00.
        assertEquals(new BigDecimal("21.00"), Wallets.balance("263", me.getMobile()));
    }

    /** The wallet home's Pay merchant, a new payment to the merchant of this code of this amount, from a linked account holding this much. */
    private OtherAmountActivity merchantScreen(String code, String balance, String amount) throws Exception {
        me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), balance);
        Wallets.merchant("ZW", code, "Harare Bakery");
        MainActivity main = WalletHome.open();
        // The grid entry must be shown before the swipe that brings it into reach.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Pay merchant"));
        // the grid lies below the linked accounts: the user swipes the home up (its header folds away) to reach it
        AppTestSupport.swipeUp(WalletHome.root(main));
        AppTestSupport.clickText(WalletHome.root(main), "Pay merchant");
        SaveListActivity list = AppTestSupport.openNext(main);
        AppTestSupport.tap(list, R.id.tv_new);

        // The account field takes the merchant code; typing the amount next triggers the lookup.
        OtherAmountActivity pay = AppTestSupport.openNext(list);
        AppTestSupport.type(pay.findViewById(R.id.et_account), code);
        // the merchant is looked up when the user moves on to the amount
        AppTestSupport.type(pay.findViewById(R.id.et_amount), amount);
        // The name registered for the code proves the lookup answered before the caller taps pay.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pay).contains("Harare Bakery"));
        return pay;
    }
}
