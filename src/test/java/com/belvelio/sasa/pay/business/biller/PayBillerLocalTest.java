/*
 * Pays South African local merchants and billers from a linked bank account, and checks the local
 * merchant listing. The helper merchant signs up a merchant or biller and then signs up and logs
 * in the payer. It stores the payer in the field me and links a bank account, so it must run
 * before anything that reads me. openLocal walks from the pay home to the chosen merchant's pay
 * screen and returns once its payment methods have loaded. confirmAndWaitForTheReceipt then
 * handles the final dialog and the success toast. Results are checked in Store: the buyer details
 * saved and the merchant's ZAR balance credited.
 */
package com.belvelio.sasa.pay.business.biller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.pay.R;
import com.belvelio.sasa.pay.view.SelectPayMethodLocalView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.Store;

/** Paying a local biller (a data bundle, with the buyer's verified e-mail) or a local merchant from a linked payment method. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayBillerLocalTest {

    /**
     * Set by merchant(); null until a test has called it.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void buysABundleAfterGivingTheBuyersNameWithTheVerifiedEmail() throws Exception {
        // accountType 2 makes Sky Data a biller, per the helper's own description.
        UserInfo bundles = merchant("Sky Data", 2, "Data bundles for any network");
        // The e-mail and its state are stored before the pay screen opens, since the dialog below
        // is expected to arrive with this address already filled in.
        Store.account(me.getUserId()).email = "thandi@example.com";
        Store.account(me.getUserId()).emailState = 3;
        PayBillerLocalActivity pay = openLocal("Sky Data");
        AppTestSupport.type(pay.findViewById(R.id.et_account), "0821234567");
        AppTestSupport.type(pay.findViewById(R.id.et_amount), "30");
        // Without buyer details this first tap on tv_pay does not pay; it leads to the details
        // dialog.
        AppTestSupport.tap(pay.findViewById(R.id.tv_pay));

        // no buyer details yet: the e-mail check finds the address verified and asks for the names
        AppTestSupport.waitFor(() -> BottomDialogBuilder.dialog != null && BottomDialogBuilder.dialog.isShowing()
                && "thandi@example.com".equals(((EditText) BottomDialogBuilder.dialog.findViewById(R.id.et_vf_email)).getText().toString()));
        // Kept in a local so the wait below watches this dialog even if BottomDialogBuilder.dialog
        // is later pointed elsewhere.
        Dialog details = BottomDialogBuilder.dialog;
        AppTestSupport.type(details.findViewById(R.id.et_vf_first_name), "Thandi");
        AppTestSupport.type(details.findViewById(R.id.et_vf_last_name), "Mokoena");
        AppTestSupport.tap(details.findViewById(R.id.tv_vf_next));
        AppTestSupport.waitFor(() -> !details.isShowing());
        // Once the dialog closes, the names typed are found in the payer's payBuyer in Store.
        assertEquals("Mokoena", Store.account(me.getUserId()).payBuyer.get("lastName"));

        // The second tap on tv_pay goes on to payment, now that payBuyer is filled in.
        AppTestSupport.tap(pay.findViewById(R.id.tv_pay));
        confirmAndWaitForTheReceipt(pay);
        // The biller receives the full 30 in ZAR. The payer pays from the linked bank account, so
        // no payer balance is checked.
        assertEquals(new BigDecimal("30"), Store.account(bundles.getUserId()).payBalances.get("ZAR"));
    }

    @Test
    public void paysALocalMerchantWithTheKnownBuyerDetails() throws Exception {
        UserInfo shop = merchant("Corner Shop", 1, "Groceries in Soweto");
        // All three buyer fields are set in advance, so tv_pay goes straight to the final dialog
        // with no details step.
        Store.account(me.getUserId()).payBuyer.put("firstName", "Thandi");
        Store.account(me.getUserId()).payBuyer.put("lastName", "Mokoena");
        Store.account(me.getUserId()).payBuyer.put("email", "thandi@example.com");
        PayBillerLocalActivity pay = openLocal("Corner Shop");
        AppTestSupport.type(pay.findViewById(R.id.et_amount), "45.50");
        AppTestSupport.tap(pay.findViewById(R.id.tv_pay));

        confirmAndWaitForTheReceipt(pay);
        // 45.50 arrives with its two decimals kept, as BigDecimal.equals needs scale 2 here.
        assertEquals(new BigDecimal("45.50"), Store.account(shop.getUserId()).payBalances.get("ZAR"));
    }

    @Test
    public void viewAllListsEveryLocalMerchantOfTheCountry() throws Exception {
        // A Kenyan merchant, which must not appear in the South African list even under "View
        // all".
        Store.makePayMerchant(AppTestSupport.signUpAndLogIn("Nairobi Mart", "KE", "254").getUserId(), 1, 1, "Groceries in Nairobi");
        for (String name : new String[]{"Shop One", "Shop Two", "Shop Three"}) {
            Store.makePayMerchant(AppTestSupport.signUpAndLogIn(name, "ZA", "27").getUserId(), 1, 1, "Groceries");
        }
        // merchant() adds a fourth ZA merchant and leaves Thandi logged in, so the pay home opens
        // for the payer.
        merchant("Shop Four", 1, "Groceries");
        MainActivity main = AppTestSupport.openPayHome();
        AppTestSupport.tap(main, R.id.itl_bilk_mer);
        PayBilkersMerchantActivity merchants = Robolectric.buildActivity(PayBilkersMerchantActivity.class,
                AppTestSupport.waitForStart(PayBilkersMerchantActivity.class)).setup().get();
        // the page shows the first three (the last merchant not among them); "View all" pages through every merchant of the country
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(merchants).contains("Groceries"));
        // Four ZA merchants exist and the page holds three, so the last one signed up is left off.
        assertTrue(!AppTestSupport.visibleTexts(merchants).contains("Shop Four"));
        AppTestSupport.clickText(merchants.getWindow().getDecorView(), "View all");
        PayBillerListActivity list = AppTestSupport.openNext(merchants);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(list).contains("Shop One"));
        // The full list must hold Shop Four, reached by scrolling.
        AppTestSupport.scrollTo(list.getWindow().getDecorView(), "Shop Four");
        // Even the full list leaves out the merchant from another country.
        assertTrue(!AppTestSupport.visibleTexts(list).contains("Nairobi Mart"));
    }

    /** A local merchant (accountType 1) or biller (2) in South Africa; then the payer logs in, a bank account linked. */
    private UserInfo merchant(String name, int accountType, String description) throws Exception {
        // The merchant signs up first because the later sign-up logs the payer in, and the payer
        // must be the user on the pay screens.
        UserInfo merchant = AppTestSupport.signUpAndLogIn(name, "ZA", "27");
        Store.makePayMerchant(merchant.getUserId(), accountType, 1, description);
        me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
        Map<String, Object> bank = new LinkedHashMap<>();
        bank.put("paymentMethodName", "Standard Bank");
        bank.put("cardOwner", "Thandi Mokoena");
        bank.put("cardNumber", "******4321");
        Store.account(me.getUserId()).payCards.add(bank);
        return merchant;
    }

    /** Pay home -> "Billers & merchants" -> the local list -> this merchant, once its linked payment methods are shown. */
    private static PayBillerLocalActivity openLocal(String name) throws Exception {
        MainActivity main = AppTestSupport.openPayHome();
        AppTestSupport.tap(main.findViewById(R.id.itl_bilk_mer));
        PayBilkersMerchantActivity merchants = Robolectric.buildActivity(PayBilkersMerchantActivity.class,
                AppTestSupport.waitForStart(PayBilkersMerchantActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(merchants).contains(name));
        AppTestSupport.clickText(merchants.getWindow().getDecorView(), name);
        PayBillerLocalActivity pay = AppTestSupport.openNext(merchants);
        // Waits until SelectPayMethodLocalView holds at least one wallet card, so the linked bank
        // account has loaded before the caller types and pays.
        AppTestSupport.waitFor(() -> !((SelectPayMethodLocalView) pay.findViewById(R.id.select_method_view)).getWalletCards().isEmpty());
        return pay;
    }

    /** The "processing, confirm with your PIN on the phone" dialog's OK, then the success toast and the screen closing. */
    private static void confirmAndWaitForTheReceipt(PayBillerLocalActivity pay) throws Exception {
        // The dialog is matched by its tv_ok, so an earlier dialog without that button is not
        // taken for it.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        AppTestSupport.waitFor(() -> pay.isFinishing());
        // The local payment's success toast reads "Loaded successfully", the same text the load
        // test checks.
        assertTrue(AppTestSupport.lastToastTexts().toString(), AppTestSupport.lastToastTexts().contains("Loaded successfully"));
    }
}
