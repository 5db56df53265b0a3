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

/** Saved billers from the wallet home's Pay biller: saved with a name, found by search, deleted from the row's swipe menu. */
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
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Pay biller"));
        AppTestSupport.clickText(WalletHome.root(main), "Pay biller");

        SaveListActivity list = AppTestSupport.openNext(main);
        AppTestSupport.tap(list, R.id.titleRightTv);
        SaveEditActivity edit = AppTestSupport.openNext(list);
        AppTestSupport.type(edit.findViewById(R.id.et_alias), "Home power");
        AppTestSupport.type(edit.findViewById(R.id.et_code), "ZESA");
        AppTestSupport.type(edit.findViewById(R.id.et_account), "37100042");
        AppTestSupport.tap(edit, R.id.tv_save);
        AppTestSupport.waitFor(edit::isFinishing);
        assertEquals("37100042", WalletPayees.saved(me.getUserId()).get(0).get("accountNo"));

        AppTestSupport.type(list.findViewById(R.id.searchTv), "power");
        AppTestSupport.pressKeyboardAction((EditText) list.findViewById(R.id.et_search));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(list).contains("Home power"));
        assertTrue(AppTestSupport.visibleTexts(list).toString().contains("37100042"));

        View row = list.findViewById(R.id.swipe_menu);
        AppTestSupport.swipeLeft(row);
        AppTestSupport.tap(row.findViewById(R.id.iv_del));
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(list).contains("Home power"));
        assertTrue(WalletPayees.saved(me.getUserId()).isEmpty());
    }

    @Test
    public void aNewBillIsPaidByTheBillersCode() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "80");
        Wallets.billerCustomer("102", "37100042", "R. Moyo, 12 Jason Moyo Ave");
        MainActivity main = WalletHome.open();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Pay biller"));
        AppTestSupport.clickText(WalletHome.root(main), "Pay biller");
        SaveListActivity list = AppTestSupport.openNext(main);
        AppTestSupport.tap(list, R.id.tv_new);

        com.belvelio.sasa.wallet.business.biller.OtherAmountActivity bill = AppTestSupport.openNext(list);
        AppTestSupport.type(bill.findViewById(R.id.et_account), "ZESA");
        // the code is looked up when the user moves on to the account number
        AppTestSupport.type(bill.findViewById(R.id.tv_account_no), "37100042");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(bill).contains("ZESA Electricity"));
        AppTestSupport.type(bill.findViewById(R.id.et_amount), "30");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(bill).contains("R. Moyo, 12 Jason Moyo Ave"));
        AppTestSupport.tap(bill, R.id.tv_pay);
        com.belvelio.sasa.wallet.business.WalletTest.typePin(com.belvelio.sasa.wallet.business.WalletTest.shownWindowWith(R.id.soft_view), "2581");
        AppTestSupport.waitFor(bill::isFinishing);
        assertEquals(java.util.List.of("37100042 30"), Wallets.billPayments("102"));
    }
}
