/*
 * Tests the saved-biller list reached from the wallet home's "Pay biller" entry, checking both
 * what the screens show and what WalletPayees stores for the user. Payees are added through the
 * list's title button and SaveEditActivity by the save helper, found with the search field, then
 * changed from each row's swipe menu: pinned, edited or deleted. A third test pays a new bill by
 * biller code in OtherAmountActivity and checks the payment recorded against biller "102". rowOf
 * climbs from a row's text to its swipe_menu container so a given row's menu buttons can be
 * tapped.
 */
package com.belvelio.sasa.wallet.business.biller.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.WalletHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.WalletPayees;
import standin.server.Wallets;

/** Saved billers from the wallet home's Pay biller: saved with a name, found by search, pinned, edited and deleted from the row's swipe menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveListTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aBillerIsSavedFoundAndDeleted() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        // A linked account is set up before the home opens, as in every test here.
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Pay biller"));
        AppTestSupport.clickText(WalletHome.root(main), "Pay biller");

        SaveListActivity list = AppTestSupport.openNext(main);
        // The saved entry keeps the typed account number under "accountNo"; index 0 is the only
        // payee saved so far.
        save(list, "Home power", "37100042");
        assertEquals("37100042", WalletPayees.saved(me.getUserId()).get(0).get("accountNo"));

        // The query goes into searchTv and the keyboard action is sent on et_search; the row must
        // be visible again after the search.
        AppTestSupport.type(list.findViewById(R.id.searchTv), "power");
        AppTestSupport.pressKeyboardAction((EditText) list.findViewById(R.id.et_search));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(list).contains("Home power"));
        // The row's texts are joined with toString so the account number can be found inside a
        // longer text.
        assertTrue(AppTestSupport.visibleTexts(list).toString().contains("37100042"));

        // With one payee, the first swipe_menu in the layout is that payee's row.
        View row = list.findViewById(R.id.swipe_menu);
        AppTestSupport.swipeLeft(row);
        AppTestSupport.tap(row.findViewById(R.id.iv_del));
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(list).contains("Home power"));
        // Deletion reaches the server, not just the screen.
        assertTrue(WalletPayees.saved(me.getUserId()).isEmpty());
    }

    @Test
    public void aSavedBillerIsPinnedAndEdited() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Pay biller"));
        AppTestSupport.clickText(WalletHome.root(main), "Pay biller");
        SaveListActivity list = AppTestSupport.openNext(main);
        save(list, "Home power", "37100042");
        // Saved second, so it stays at index 1 in WalletPayees.saved while the screen reorders
        // rows.
        save(list, "Office power", "37100099");
        AppTestSupport.type(list.findViewById(R.id.searchTv), "power");
        AppTestSupport.pressKeyboardAction((EditText) list.findViewById(R.id.et_search));
        // Both rows must be visible before rowOf can find them.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(list).containsAll(java.util.List.of("Home power", "Office power")));

        // pinned, the later one comes first, here and when the list is opened again
        View office = rowOf(list, "Office power");
        AppTestSupport.swipeLeft(office);
        AppTestSupport.tap(office.findViewById(R.id.iv_top));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(list).indexOf("Office power") < AppTestSupport.visibleTexts(list).indexOf("Home power"));
        // Pinning sets "top" to 1 on the server copy at index 1, the Office entry; the stored
        // order is unchanged.
        assertEquals(1, WalletPayees.saved(me.getUserId()).get(1).get("top"));

        View home = rowOf(list, "Home power");
        AppTestSupport.swipeLeft(home);
        AppTestSupport.tap(home.findViewById(R.id.iv_edit));
        // The edit screen is opened from the list, so openNext is given the list, not the home.
        SaveEditActivity edit = AppTestSupport.openNext(list);
        // the name shown, typed on at its end
        EditText alias = edit.findViewById(R.id.et_alias);
        // Moving the cursor to the end makes the typed text append: "Home power" + " meter" gives
        // "Home power meter".
        android.text.Selection.setSelection(alias.getText(), alias.length());
        AppTestSupport.type(alias, " meter");
        AppTestSupport.tap(edit, R.id.tv_save);
        AppTestSupport.waitFor(edit::isFinishing);
        assertEquals("Home power meter", WalletPayees.saved(me.getUserId()).get(0).get("collectionAlias"));
        // Editing the name leaves the account number as it was.
        assertEquals("37100042", WalletPayees.saved(me.getUserId()).get(0).get("accountNo"));
        // Opening the list again from the home checks that the pinned order comes from saved data
        // and not from the first list's state.
        AppTestSupport.clickText(WalletHome.root(main), "Pay biller");
        SaveListActivity again = AppTestSupport.openNext(main);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).containsAll(java.util.List.of("Office power", "Home power meter")));
        assertTrue(AppTestSupport.visibleTexts(again).indexOf("Office power") < AppTestSupport.visibleTexts(again).indexOf("Home power meter"));
    }

    @Test
    public void aNewBillIsPaidByTheBillersCode() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        // 80 deposited, more than the 30 paid below.
        Wallets.deposit("263", me.getMobile(), "80");
        // The customer's name is registered under biller "102" and account 37100042, and is the
        // text shown once the account is looked up.
        Wallets.billerCustomer("102", "37100042", "R. Moyo, 12 Jason Moyo Ave");
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Pay biller"));
        AppTestSupport.clickText(WalletHome.root(main), "Pay biller");
        SaveListActivity list = AppTestSupport.openNext(main);
        // tv_new opens the free-form bill screen instead of a saved payee.
        AppTestSupport.tap(list, R.id.tv_new);

        com.belvelio.sasa.wallet.business.biller.OtherAmountActivity bill = AppTestSupport.openNext(list);
        AppTestSupport.type(bill.findViewById(R.id.et_account), "ZESA");
        // the code is looked up when the user moves on to the account number
        AppTestSupport.type(bill.findViewById(R.id.tv_account_no), "37100042");
        // "ZESA Electricity" appears only after the code typed above has been looked up.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(bill).contains("ZESA Electricity"));
        AppTestSupport.type(bill.findViewById(R.id.et_amount), "30");
        // The customer name is shown only after the account number is checked, and payment waits
        // for it.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(bill).contains("R. Moyo, 12 Jason Moyo Ave"));
        AppTestSupport.tap(bill, R.id.tv_pay);
        com.belvelio.sasa.wallet.business.WalletTest.typePin(com.belvelio.sasa.wallet.business.WalletTest.shownWindowWith(R.id.soft_view), "2581");
        AppTestSupport.waitFor(bill::isFinishing);
        // The payment is recorded under biller "102" as "account amount": "37100042 30".
        assertEquals(java.util.List.of("37100042 30"), Wallets.billPayments("102"));
    }

    /** The list's add button: a ZESA payee of this name and account saved. */
    private static void save(SaveListActivity list, String alias, String account) throws Exception {
        // The title's right button opens SaveEditActivity empty.
        AppTestSupport.tap(list, R.id.titleRightTv);
        SaveEditActivity edit = AppTestSupport.openNext(list);
        AppTestSupport.type(edit.findViewById(R.id.et_alias), alias);
        // Every payee saved here uses the biller code "ZESA".
        AppTestSupport.type(edit.findViewById(R.id.et_code), "ZESA");
        AppTestSupport.type(edit.findViewById(R.id.et_account), account);
        AppTestSupport.tap(edit, R.id.tv_save);
        // Waiting for the edit screen to finish keeps a second save from starting before the first
        // is stored.
        AppTestSupport.waitFor(edit::isFinishing);
    }

    /** The list's row (its swipe menu) showing this name. */
    private static View rowOf(SaveListActivity list, String name) {
        // scrollTo brings the text on screen and returns the view showing it.
        View view = AppTestSupport.scrollTo(list.getWindow().getDecorView(), name);
        // Climbs parents until the swipe_menu row, so the name must sit inside such a row.
        while (view.getId() != R.id.swipe_menu) {
            view = (View) view.getParent();
        }
        return view;
    }
}
