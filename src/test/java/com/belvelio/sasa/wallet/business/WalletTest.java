/*
 * Robolectric tests of the wallet. Each test signs up a user and, where needed, seeds the
 * standin.server Wallets records: a linked account with PIN 2581, a deposit or a biller customer.
 * It then opens the wallet home through WalletHome.open, walks the screens with
 * AppTestSupport.openNext and confirms with the PIN. Pass conditions are read back from Wallets
 * and Store, not from the screens alone. typePin and shownWindowWith are public because the biller
 * tests reuse them to enter the PIN in whatever window shows the pay keyboard.
 */
package com.belvelio.sasa.wallet.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.Arrays;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashDoneActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashInputActivity;
import com.belvelio.sasa.wallet.business.bind.V2BindSelectBankTypeActivity;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;
import com.belvelio.sasa.wallet.business.biller.OtherAmountActivity;
import com.belvelio.sasa.wallet.business.transfer.TransferMethodActivity;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.business.transfer.TransferActivity;
import com.belvelio.sasa.wallet.business.transfer.TransferToEcoCashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;
import standin.server.Wallets;

/** The wallet: linking a mobile-money account (and setting the wallet PIN), the wallet home, sending money. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {

    /**
     * JUnit makes a new instance for each test, so this holds only the current test's user; the
     * wait lambdas read it as a field.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /**
     * Signs up with a nickname only, unlike the remit test, which also passes a country and a
     * code.
     */
    private UserInfo logIn(String nickname) throws Exception {
        return AppTestSupport.signUpAndLogIn(nickname);
    }

    @Test
    public void linkingAnEcoCashNumberSetsThePinAndListsTheCard() throws Exception {
        me = logIn("Rudo");
        // a number no sign-up uses (they are 770000000 + up to 2^24): the stand-in keeps the last code per number, and
        // the sign-up's code to the user's own number would be read before the link code had arrived
        String mobile = "789" + me.getMobile().substring(me.getMobile().length() - 6);
        // The derived number keeps the sign-up number's last 6 digits behind 789, e.g. 770123456
        // gives 789123456.
        MainActivity main = WalletHome.open();
        AppTestSupport.clickText(WalletHome.root(main), "Link");
        BindEcoCashActivity start = AppTestSupport.openNext(main);
        AppTestSupport.tap(start, R.id.tv_add);
        V2BindSelectBankTypeActivity select = AppTestSupport.openNext(start);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(select).contains("EcoCash ZWL"));
        AppTestSupport.clickText(select.getWindow().getDecorView(), "EcoCash ZWL");
        AppTestSupport.tap(select, R.id.tv_next);

        BindEcoCashInputActivity input = AppTestSupport.openNext(select);
        AppTestSupport.type(input.findViewById(R.id.otp_phone_num), mobile);
        AppTestSupport.tap(input, R.id.otp_get_code);
        // The code is read only once Store holds one for this number, so it is never read before
        // it has been stored.
        AppTestSupport.waitFor(() -> Store.lastOtp(mobile) != null);
        AppTestSupport.type(input.findViewById(R.id.otp_code), Store.lastOtp(mobile));
        AppTestSupport.tap(input, R.id.tv_next);

        // The PIN screen starts only after the code has been checked, so the test waits for a
        // recorded start before opening it.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(input).peekNextStartedActivity() != null);
        PasswordActivity pin = AppTestSupport.openNext(input);
        typePin(pin.getWindow().getDecorView(), "2581");
        AppTestSupport.tap(pin, R.id.pay_keyboard_action);
        // The checks on the wallet's pin and walletStatus come after this wait, once the PIN
        // screen has finished.
        AppTestSupport.waitFor(pin::isFinishing);
        assertEquals("2581", Wallets.wallet(me.getUserId()).pin);
        assertEquals(1, Store.account(me.getUserId()).walletStatus);

        BindEcoCashDoneActivity done = AppTestSupport.openNext(pin);
        // The done screen shows the linked number by its last four digits.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(done).toString().contains(mobile.substring(mobile.length() - 4)));
    }

    @Test
    public void aMastercardTakenOnTheGatewaysPageIsLinkedWithANewPin() throws Exception {
        me = logIn("Rudo");
        MainActivity main = WalletHome.open();
        AppTestSupport.clickText(WalletHome.root(main), "Link");
        BindEcoCashActivity start = AppTestSupport.openNext(main);
        AppTestSupport.tap(start, R.id.tv_add);
        V2BindSelectBankTypeActivity select = AppTestSupport.openNext(start);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(select).contains("Mastercard USD"));
        AppTestSupport.clickText(select.getWindow().getDecorView(), "Mastercard USD");
        AppTestSupport.tap(select, R.id.tv_next);

        AppTestSupport.waitFor(() -> Shadows.shadowOf(select).peekNextStartedActivity() != null);
        com.belvelio.sasa.common.activity.WebViewActivity web = AppTestSupport.openNext(select);
        // The gateway page is a WebView somewhere in the screen's view tree, found by the search
        // below.
        android.webkit.WebView page = webView(web.getWindow().getDecorView());
        // the user fills in the gateway's card form and sends it (the web engine stand-in has no forms: the form's address is loaded)
        page.loadUrl(Shadows.shadowOf(page).getLastLoadedUrl() + "&cardNumber=5555444433331111&cardOwner=Rudo%20Moyo");

        // No activity the test holds is asked for this start: waitForStart supplies the PIN
        // screen's intent, and the test builds the screen from it.
        PasswordActivity pin = org.robolectric.Robolectric.buildActivity(PasswordActivity.class,
                AppTestSupport.waitForStart(PasswordActivity.class)).setup().get();
        typePin(pin.getWindow().getDecorView(), "2581");
        AppTestSupport.tap(pin, R.id.pay_keyboard_action);
        AppTestSupport.waitFor(pin::isFinishing);
        assertEquals("2581", Wallets.wallet(me.getUserId()).pin);
        // The card is stored masked: twelve asterisks for the first twelve digits of
        // 5555444433331111, then its last four, 1111.
        assertEquals("************1111", Wallets.wallet(me.getUserId()).cards.get(0).mobile);
    }

    /**
     * Depth-first, pre-order search. It returns the view itself if it is a WebView, else the first
     * WebView found among its children in order, or null if there is none. A view that is not a
     * ViewGroup skips the loop.
     */
    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aLinkedAccountIsUnlinkedFromTheListWithThePin() throws Exception {
        me = logIn("Rudo");
        // With an account already linked, Link opens the linked list directly instead of the start
        // screen that the linking test goes through.
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        MainActivity main = WalletHome.open();
        AppTestSupport.clickText(WalletHome.root(main), "Link");
        BindEcoCashDoneActivity linked = AppTestSupport.openNext(main);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(linked).contains("Unlink"));
        AppTestSupport.clickText(linked.getWindow().getDecorView(), "Unlink");

        // Unlink passes through the select screen on its way to the PIN.
        V2BindSelectBankTypeActivity select = AppTestSupport.openNext(linked);
        PasswordActivity pin = AppTestSupport.openNext(select);
        typePin(pin.getWindow().getDecorView(), "2581");
        AppTestSupport.tap(pin, R.id.pay_keyboard_action);
        AppTestSupport.waitFor(pin::isFinishing);
        assertTrue(AppTestSupport.lastToastTexts().contains("Unlinked"));
        // The empty list shows the unlink reached the records, not just the toast.
        assertTrue(Wallets.wallet(me.getUserId()).cards.isEmpty());
    }

    @Test
    public void homeShowsTheLinkedAccountsBalanceAndTheCountrysBillers() throws Exception {
        me = logIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        // A deposit of 120.50 shows on the home as 120.50, next to the billers of country 263.
        Wallets.deposit("263", me.getMobile(), "120.50");

        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).containsAll(Arrays.asList("120.50", "ZESA Electricity", "School Fees")));
        assertTrue(AppTestSupport.visibleTexts(main).contains("Zimbabwe"));
    }

    @Test
    public void aBalanceEnquiryWithThePinAsksTheOperator() throws Exception {
        me = logIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        // Clearing updateTime makes the home show the balance masked as ******. Its being set
        // again is this test's pass condition.
        Wallets.wallet(me.getUserId()).cards.get(0).updateTime = null;
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("******"));
        AppTestSupport.tap(main, R.id.iv_refresh);
        // The PIN keyboard sits in a dialog or popup window of its own, not in the activity's view
        // tree, so shownWindowWith finds it.
        typePin(shownWindowWith(R.id.soft_view), "2581");
        AppTestSupport.waitFor(() -> Wallets.wallet(me.getUserId()).cards.get(0).updateTime != null);
    }

    @Test
    public void aBillIsPaidFromTheBillerGridWithThePin() throws Exception {
        me = logIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "80");
        // Registers account 37100042 with biller 102; the bill screen shows this holder text after
        // looking the account up.
        Wallets.billerCustomer("102", "37100042", "R. Moyo, 12 Jason Moyo Ave");
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("ZESA Electricity"));
        AppTestSupport.clickText(WalletHome.root(main), "ZESA Electricity");

        OtherAmountActivity bill = AppTestSupport.openNext(main);
        AppTestSupport.type(bill.findViewById(R.id.et_account), "37100042");
        // the account is looked up when the user moves on to the amount
        AppTestSupport.type(bill.findViewById(R.id.et_amount), "30");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(bill).contains("R. Moyo, 12 Jason Moyo Ave"));
        AppTestSupport.tap(bill, R.id.tv_pay);
        typePin(shownWindowWith(R.id.soft_view), "2581");
        AppTestSupport.waitFor(bill::isFinishing);
        // Each payment is recorded as the account and the amount, and 80 deposited less 30 leaves
        // 50.00. BigDecimal.equals compares scale too, so the expected value carries two decimals.
        assertEquals(Arrays.asList("37100042 30"), Wallets.billPayments("102"));
        assertEquals(new BigDecimal("50.00"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void moneyIsSentToAMobileMoneyNumberWithThePin() throws Exception {
        // The recipient signs up first; the sender's sign-up and login come last.
        UserInfo tariro = AppTestSupport.signUpAndLogIn("Tariro");
        me = logIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "100");
        MainActivity main = WalletHome.open();
        AppTestSupport.clickText(WalletHome.root(main), "Transfer");
        TransferMethodActivity method = AppTestSupport.openNext(main);
        AppTestSupport.clickText(method.getWindow().getDecorView(), "To a mobile-money number");

        TransferToEcoCashActivity number = AppTestSupport.openNext(method);
        AppTestSupport.type(number.findViewById(R.id.et_account), tariro.getMobile());
        // the screen looks the number up whenever it is laid out with the keyboard closed; Robolectric's window has
        // no keyboard, so each key looked up a part of the number too: the keyboard is closed (the window laid out
        // again) until the answers to those have come and the whole number's holder shows
        EditText name = number.findViewById(R.id.et_name);
        // Each poll asks for a new layout, which triggers a lookup, until the holder's name for
        // the whole number fills the field.
        AppTestSupport.waitFor(() -> {
            number.getWindow().getDecorView().requestLayout();
            return "Tariro".equals(name.getText().toString());
        });
        AppTestSupport.tap(number, R.id.tv_next);

        TransferActivity transfer = AppTestSupport.openNext(number);
        AppTestSupport.type(transfer.findViewById(R.id.et_amount), "25.50");
        // Transfer becomes clickable only after the amount is accepted, so this waits rather than
        // tapping early.
        AppTestSupport.waitFor(() -> transfer.findViewById(R.id.tv_transfer).isClickable());
        AppTestSupport.tap(transfer, R.id.tv_transfer);
        typePin(shownWindowWith(R.id.soft_view), "2581");
        AppTestSupport.waitFor(transfer::isFinishing);
        // 100 less 25.50 leaves the sender 74.50, and the recipient holds the whole 25.50.
        assertEquals(new BigDecimal("74.50"), Wallets.balance("263", me.getMobile()));
        assertEquals(new BigDecimal("25.50"), Wallets.balance("263", tariro.getMobile()));
    }

    /** Types a PIN on the pay keyboard shown under root, a key at a time. */
    public static void typePin(View root, String pin) {
        // Each character is clicked as the key showing that text, so "2581" clicks 2, 5, 8 and 1
        // in order.
        for (char digit : pin.toCharArray()) {
            AppTestSupport.clickText(root, String.valueOf(digit));
        }
    }

    /** The window (dialog or popup) shown last that holds this view. */
    public static View shownWindowWith(int id) throws Exception {
        // A wait whose condition is already true, run for its side effect before the windows are
        // read.
        AppTestSupport.waitFor(() -> true);
        // WindowManagerGlobal keeps the root view of each added window in its private mViews list,
        // which is read here by reflection.
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<View> shown = (java.util.List<View>) views.get(android.view.WindowManagerGlobal.getInstance());
        // Scans from the end, so the most recently added window that holds the view wins over
        // older ones.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        // When no window holds the view, the test fails and the message names the id.
        throw new AssertionError("no window shows view " + id);
    }
}
