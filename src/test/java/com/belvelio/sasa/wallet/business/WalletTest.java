package com.belvelio.sasa.wallet.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.Arrays;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.main.business.main.MainViewModel;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashDoneActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashInputActivity;
import com.belvelio.sasa.wallet.business.bind.V2BindSelectBankTypeActivity;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;
import com.belvelio.sasa.wallet.business.biller.OtherAmountActivity;
import com.belvelio.sasa.wallet.business.main.V2WalletIndexActivity;
import com.belvelio.sasa.wallet.business.transfer.TransferActivity;
import com.belvelio.sasa.wallet.business.transfer.TransferToEcoCashActivity;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;
import standin.server.Wallets;

/** The wallet: linking a mobile-money account (and setting the wallet PIN), the wallet home, sending money. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {

    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /** Logs a new user in; the main screen then caches the payment methods the wallet can link. */
    private UserInfo logIn(String nickname) throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn(nickname);
        new MainViewModel(RuntimeEnvironment.getApplication()).loadBankCards();
        AppTestSupport.waitFor(() -> !WalletCardInfoDao.getInstance().getDisplayedCards().isEmpty());
        return user;
    }

    @Test
    public void linkingAnEcoCashNumberSetsThePinAndListsTheCard() throws Exception {
        me = logIn("Rudo");
        // a number no sign-up uses (they are 770000000 + up to 2^24): the stand-in keeps the last code per number, and
        // the sign-up's code to the user's own number would be read before the link code had arrived
        String mobile = "789" + me.getMobile().substring(me.getMobile().length() - 6);
        BindEcoCashActivity start = Robolectric.buildActivity(BindEcoCashActivity.class).setup().get();
        start.findViewById(R.id.tv_add).performClick();
        V2BindSelectBankTypeActivity select = AppTestSupport.openNext(start);
        AppTestSupport.waitFor(() -> select.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE
                && AppTestSupport.visibleTexts(select).contains("EcoCash ZWL"));
        AppTestSupport.clickText(select.getWindow().getDecorView(), "EcoCash ZWL");
        select.findViewById(R.id.tv_next).performClick();

        BindEcoCashInputActivity input = AppTestSupport.openNext(select);
        ((EditText) input.findViewById(R.id.otp_phone_num)).setText(mobile);
        input.findViewById(R.id.otp_get_code).performClick();
        AppTestSupport.waitFor(() -> Store.lastOtp(mobile) != null);
        ((EditText) input.findViewById(R.id.otp_code)).setText(Store.lastOtp(mobile));
        input.findViewById(R.id.tv_next).performClick();

        AppTestSupport.waitFor(() -> Shadows.shadowOf(input).peekNextStartedActivity() != null);
        PasswordActivity pin = AppTestSupport.openNext(input);
        for (int key : new int[]{R.id.pay_keyboard_two, R.id.pay_keyboard_five, R.id.pay_keyboard_eight, R.id.pay_keyboard_one, R.id.pay_keyboard_action}) {
            pin.findViewById(key).performClick();
        }
        AppTestSupport.waitFor(pin::isFinishing);
        assertEquals("2581", Wallets.wallet(me.getUserId()).pin);
        assertEquals(1, Store.account(me.getUserId()).walletStatus);

        BindEcoCashDoneActivity done = AppTestSupport.openNext(pin);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(done).toString().contains(mobile.substring(mobile.length() - 4)));
    }

    @Test
    public void homeShowsTheLinkedAccountsBalanceAndTheCountrysBillers() throws Exception {
        me = logIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "120.50");

        V2WalletIndexActivity home = Robolectric.buildActivity(V2WalletIndexActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).containsAll(Arrays.asList("120.50", "ZESA Electricity", "School Fees")));
        assertTrue(AppTestSupport.visibleTexts(home).contains("Zimbabwe"));
    }

    @Test
    public void aBillIsPaidFromTheBillerGridWithThePin() throws Exception {
        me = logIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "80");
        Wallets.billerCustomer("102", "37100042", "R. Moyo, 12 Jason Moyo Ave");
        V2WalletIndexActivity home = Robolectric.buildActivity(V2WalletIndexActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home).contains("ZESA Electricity"));
        AppTestSupport.clickText(home.getWindow().getDecorView(), "ZESA Electricity");

        OtherAmountActivity bill = AppTestSupport.openNext(home);
        bill.findViewById(R.id.et_account).requestFocus();
        ((EditText) bill.findViewById(R.id.et_account)).setText("37100042");
        bill.findViewById(R.id.et_amount).requestFocus();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(bill).contains("R. Moyo, 12 Jason Moyo Ave"));
        ((EditText) bill.findViewById(R.id.et_amount)).setText("30");
        bill.findViewById(R.id.tv_pay).performClick();
        View payDialog = shownWindowWith(R.id.soft_view);
        for (int key : new int[]{R.id.pay_keyboard_two, R.id.pay_keyboard_five, R.id.pay_keyboard_eight, R.id.pay_keyboard_one}) {
            payDialog.findViewById(key).performClick();
        }
        AppTestSupport.waitFor(bill::isFinishing);
        assertEquals(Arrays.asList("37100042 30"), Wallets.billPayments("102"));
        assertEquals(new BigDecimal("50.00"), Wallets.balance("263", me.getMobile()));
    }

    @Test
    public void moneyIsSentToAMobileMoneyNumberWithThePin() throws Exception {
        UserInfo tariro = AppTestSupport.signUpAndLogIn("Tariro");
        me = logIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "100");
        new MainViewModel(RuntimeEnvironment.getApplication()).loadBindCards();
        AppTestSupport.waitFor(() -> WalletBindCardDao.getInstance().getPrimaryCard() != null);

        TransferToEcoCashActivity number = Robolectric.buildActivity(TransferToEcoCashActivity.class).setup().visible().get();
        ((EditText) number.findViewById(R.id.et_account)).setText(tariro.getMobile());
        AppTestSupport.waitFor(() -> "Tariro".equals(((EditText) number.findViewById(R.id.et_name)).getText().toString()));
        number.findViewById(R.id.tv_next).performClick();

        TransferActivity transfer = AppTestSupport.openNext(number);
        ((EditText) transfer.findViewById(R.id.et_amount)).setText("25.50");
        AppTestSupport.waitFor(() -> transfer.findViewById(R.id.tv_transfer).isClickable());
        transfer.findViewById(R.id.tv_transfer).performClick();
        View payDialog = shownWindowWith(R.id.soft_view);
        for (int key : new int[]{R.id.pay_keyboard_two, R.id.pay_keyboard_five, R.id.pay_keyboard_eight, R.id.pay_keyboard_one}) {
            payDialog.findViewById(key).performClick();
        }
        AppTestSupport.waitFor(transfer::isFinishing);
        assertEquals(new BigDecimal("74.50"), Wallets.balance("263", me.getMobile()));
        assertEquals(new BigDecimal("25.50"), Wallets.balance("263", tariro.getMobile()));
    }

    /** The window (dialog or popup) shown last that holds this view. */
    private static View shownWindowWith(int id) throws Exception {
        AppTestSupport.waitFor(() -> true);
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<View> shown = (java.util.List<View>) views.get(android.view.WindowManagerGlobal.getInstance());
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no window shows view " + id);
    }
}
