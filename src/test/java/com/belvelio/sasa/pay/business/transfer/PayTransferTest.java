/*
 * Drives peer-to-peer transfers through the pay screens and checks the balances each one leaves on
 * the server. setUp signs up a receiver and then the sender, gives the sender a 300 ZAR balance
 * and a payment PIN, and keeps the sender's balance map so tests can read it after a transfer.
 * enterAmountFor walks from the pay home to the amount screen and leaves the confirmation window
 * on top. typePin then enters the PIN on whatever pad is showing. Each later screen is built from
 * the intent the previous one started, because Robolectric does not launch started activities by
 * itself.
 */
package com.belvelio.sasa.pay.business.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.pay.R;
import com.belvelio.sasa.wallet.business.web.WalletWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.Map;

import standin.server.Store;

/** Sending money from the pay home's "Transfer" to another user's phone number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTransferTest {

    private UserInfo receiver;
    /**
     * The sender's balances by currency code, read after each transfer to see the debit.
     */
    private Map<String, BigDecimal> myBalances;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        receiver = AppTestSupport.signUpAndLogIn("Lerato", "ZA", "27");
        // Signed up second, the sender is the user the app acts as for the rest of each test, as
        // the debits asserted below show.
        UserInfo me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        myBalances = Store.account(me.getUserId()).payBalances;
        // 300 ZAR is the starting point for each test's arithmetic: sending 120 leaves 180, and a
        // refused 250 leaves 300.
        myBalances.put("ZAR", new BigDecimal("300"));
        // Each test's typePin call enters these same four digits.
        Store.setPayPin(me.getUserId(), "2580");
    }

    @Test
    public void sendsMoneyToAPhoneNumberWithThePaymentPin() throws Exception {
        PayTransferActivity pay = enterAmountFor(receiver.getMobile(), "120");

        // the confirmation shows the receiver; then the PIN pad
        View confirm = AppTestSupport.topWindowView();
        assertEquals("Lerato", ((android.widget.TextView) confirm.findViewById(R.id.tv_to_name)).getText().toString());
        AppTestSupport.tap(confirm.findViewById(R.id.tv_confirm));
        typePin(AppTestSupport.topWindowView(), "2580");

        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Transfer sent"));
        // BigDecimal.equals compares scale, so the debited balance must be 180.0 with one decimal
        // place; 180 or 180.00 would fail this check.
        assertEquals(new BigDecimal("180.0"), myBalances.get("ZAR"));
        // The receiver had no balance put in by the test and now holds exactly the 120 sent,
        // compared at the same scale.
        assertEquals(new BigDecimal("120.0"), Store.account(receiver.getUserId()).payBalances.get("ZAR"));

        // back on "Transfer", the receiver is a recent payee
        AppTestSupport.tap(AppTestSupport.openPayHome(), R.id.itl_transfer);
        // The pay home's Transfer screen is opened afresh; the receiver can only appear under
        // Recent because the transfer above went through.
        PayTransferToActivity again = Robolectric.buildActivity(PayTransferToActivity.class,
                AppTestSupport.waitForStart(PayTransferToActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).contains("Lerato"));
        assertTrue(AppTestSupport.visibleTexts(again).contains("Recent"));
    }

    @Test
    public void anAmountOverTheLimitOffersTheKycUpgrade() throws Exception {
        // a bronze account sends at most 200 at a time
        PayTransferActivity pay = enterAmountFor(receiver.getMobile(), "250");
        AppTestSupport.tap(AppTestSupport.topWindowView().findViewById(R.id.tv_confirm));
        typePin(AppTestSupport.topWindowView(), "2580");

        // A refused transfer shows a dialog instead of the success toast, and the test waits for
        // that dialog's Upgrade text.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Upgrade"));
        assertTrue(AppTestSupport.latestDialogTexts().contains("This amount is over your limit. Upgrade your account to continue."));
        AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Upgrade");
        // The Upgrade button starts the web activity from the transfer screen, so the intent is
        // read from that activity's shadow.
        Intent kyc = Shadows.shadowOf(pay).getNextStartedActivity();
        assertEquals(WalletWebActivity.class.getName(), kyc.getComponent().getClassName());
        // The map still holds the BigDecimal put in setUp, at scale zero, so nothing was debited
        // for the refused amount.
        assertEquals(new BigDecimal("300"), myBalances.get("ZAR"));
    }

    @Test
    public void aScannedReceiveCodeTellsThePayeeAndIsPaid() throws Exception {
        // Scanning starts from the pay home's scan entry, and the scanned image encodes a transfer
        // URL built from the receiver's pay open id and name.
        AppTestSupport.tap(AppTestSupport.openPayHome().findViewById(R.id.itl_scan_pay));
        // Lerato's receive code (the pay home's Receive shows it)
        com.belvelio.sasa.wallet.business.transfer.ScanPayTest.scanFromTheAlbum(
                com.belvelio.sasa.common.util.SaSaCallUtil.buildTransferUrlV2(Store.openId(receiver.getUserId(), "pay"), "Lerato"));
        PayTransferActivity pay = Robolectric.buildActivity(PayTransferActivity.class,
                AppTestSupport.waitForStart(PayTransferActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pay).contains("Lerato") && AppTestSupport.visibleTexts(pay).contains("ZAR"));
        // The scan alone, with no amount sent yet, must leave exactly one paying notice for the
        // receiver on the server.
        AppTestSupport.waitFor(() -> standin.server.PayAccounts.payingNotices(receiver.getUserId()).size() == 1);

        AppTestSupport.type(pay.findViewById(R.id.et_amount), "40");
        AppTestSupport.tap(pay.findViewById(R.id.tv_transfer));
        AppTestSupport.tap(AppTestSupport.topWindowView().findViewById(R.id.tv_confirm));
        typePin(AppTestSupport.topWindowView(), "2580");
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Transfer sent"));
        // After 40 is sent, the receiver's ZAR balance is 40.0, again compared with its scale.
        assertEquals(new BigDecimal("40.0"), Store.account(receiver.getUserId()).payBalances.get("ZAR"));
    }

    /** From the pay home: Transfer, the receiver's number (checked), Next, the amount, Transfer. */
    private PayTransferActivity enterAmountFor(String mobile, String amount) throws Exception {
        MainActivity main = AppTestSupport.openPayHome();
        AppTestSupport.tap(main.findViewById(R.id.itl_transfer));
        PayTransferToActivity to = Robolectric.buildActivity(PayTransferToActivity.class,
                AppTestSupport.waitForStart(PayTransferToActivity.class)).setup().get();

        AppTestSupport.type(to.findViewById(R.id.et_account), mobile);
        // Next is tapped only after the screen confirms the typed number belongs to a registered
        // user; the wait covers the lookup of that number.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(to).contains("This is a Fendano user"));
        AppTestSupport.tap(to.findViewById(R.id.tv_next));
        PayTransferActivity pay = AppTestSupport.openNext(to);
        // Waits until the amount screen has loaded the receiver's name and currency before typing.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pay).contains("Lerato") && AppTestSupport.visibleTexts(pay).contains("ZAR"));
        AppTestSupport.type(pay.findViewById(R.id.et_amount), amount);
        AppTestSupport.tap(pay.findViewById(R.id.tv_transfer));
        // Runs the pending main-looper tasks so the confirmation window opened by Transfer is on
        // top when the caller reads topWindowView.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return pay;
    }

    /**
     * Taps each digit key by its label in order, then the pad's action key; for 2580 that is 2, 5,
     * 8, 0 and then the action key. An empty PIN taps only the action key.
     */
    private static void typePin(View pad, String pin) {
        for (char digit : pin.toCharArray()) {
            AppTestSupport.clickText(pad, String.valueOf(digit));
        }
        AppTestSupport.tap(pad.findViewById(R.id.pay_keyboard_action));
    }
}
