/*
 * Exercises the bind screens for one signed-up user. Changing the mobile goes BindMobileActivity →
 * PasswordForgetPhoneActivity → GetVerificationCodeActivity: a number is typed, the SMS button
 * enables, and the one-time code the Store recorded for that number is typed. A success dialog
 * then appears, and the Store account and, after OK, UserCookies hold the new number. A second
 * test first picks another country in RegionActivity and checks that the mobile row afterwards
 * shows that country's code. The e-mail test links an address (emailState 2), opens the mailed
 * link so the state becomes 3, then unlinks the address from the account screen, which clears the
 * Store's e-mail.
 */
package com.belvelio.sasa.main.business.user.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.belvelio.sasa.main.business.user.account.AccountActivity;
import com.belvelio.sasa.main.business.user.password.PasswordForgetPhoneActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;
import com.belvelio.sasa.main.business.view.VerifyCodesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** Me → Account: changing the mobile number with a code sent to the new one; linking and unlinking an e-mail address. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindActivityTest {

    /**
     * Logged in by setUp; its mobile is shown on the bind screen with the +263 prefix.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Rudo");
    }

    @Test
    public void mobileNumberIsChangedWithTheCodeSentToTheNewNumber() throws Exception {
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        // The current number is shown as the country code, a space, then the mobile.
        assertTrue(AppTestSupport.visibleTexts(bind).contains("+263 " + me.getMobile()));
        AppTestSupport.tap(bind.findViewById(R.id.confirmTv));

        PasswordForgetPhoneActivity phone = AppTestSupport.openNext(bind);
        // Derived from the current number so that it differs; for example "771234567" becomes
        // "771234568".
        String newMobile = String.valueOf(Long.parseLong(me.getMobile()) + 1);
        AppTestSupport.type(((EditText) phone.findViewById(R.id.et_phone_number)), newMobile);
        // The SMS button enables asynchronously after typing. Waiting keeps the tap from landing
        // on a disabled view.
        AppTestSupport.waitFor(() -> phone.findViewById(R.id.tv_via_sms).isEnabled());
        AppTestSupport.tap(phone.findViewById(R.id.tv_via_sms));

        GetVerificationCodeActivity<?> code = AppTestSupport.openNext(phone);
        // The code is read from the Store for the new number, so this wait covers the send request
        // reaching it.
        AppTestSupport.waitFor(() -> Store.lastOtp(newMobile) != null);
        AppTestSupport.type(((VerifyCodesView) code.findViewById(R.id.verify_code_view)).getEditText(), Store.lastOtp(newMobile));
        // The success dialog marks that the change was accepted, so the Store's mobile is checked
        // only after it appears.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(code.getString(R.string.me_tip_change_mobile_sus)));
        assertEquals(newMobile, Store.account(me.getUserId()).mobile);

        // The local UserInfo is checked after OK is clicked; by then it must hold the new number
        // and the code screen must be finishing.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), code.getString(R.string.common_ctrl_ok));
        assertEquals(newMobile, UserCookies.getUserInfo().getMobile());
        assertTrue(code.isFinishing());
    }

    @Test
    public void aNumberOfAnotherCountryIsShownWithThatCountrysCode() throws Exception {
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        AppTestSupport.tap(bind.findViewById(R.id.confirmTv));
        PasswordForgetPhoneActivity phone = AppTestSupport.openNext(bind);
        // The country label fills in asynchronously; +263 is shown before any region is picked.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(phone).contains("+263"));
        AppTestSupport.tap(phone.findViewById(R.id.tv_country));
        // The region list fills asynchronously, so the adapter must have entries before one is
        // clicked by its label.
        ListView regions = AppTestSupport.<RegionActivity>openNext(phone).findViewById(R.id.listview);
        AppTestSupport.waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getCount() > 0);
        AppTestSupport.clickText(regions, "Botswana (+267)");
        // Picking a region returns to the phone screen and changes its prefix to +267.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(phone).contains("+267"));
        AppTestSupport.type(((EditText) phone.findViewById(R.id.et_phone_number)), "71234567");
        AppTestSupport.waitFor(() -> phone.findViewById(R.id.tv_via_sms).isEnabled());
        AppTestSupport.tap(phone.findViewById(R.id.tv_via_sms));

        GetVerificationCodeActivity<?> code = AppTestSupport.openNext(phone);
        // The Store is looked up by the national number alone, without the country code.
        AppTestSupport.waitFor(() -> Store.lastOtp("71234567") != null);
        AppTestSupport.type(((VerifyCodesView) code.findViewById(R.id.verify_code_view)).getEditText(), Store.lastOtp("71234567"));
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(code.getString(R.string.me_tip_change_mobile_sus)));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), code.getString(R.string.common_ctrl_ok));
        // the account's mobile row shows the new number with its own country's code
        BindMobileActivity again = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        assertTrue(AppTestSupport.visibleTexts(again).contains("+267 71234567"));
    }

    @Test
    public void emailIsLinkedVerifiedAndUnlinked() throws Exception {
        // Opened directly, for an account that has no e-mail yet.
        BindEmailActivity link = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        AppTestSupport.type(((EditText) link.findViewById(R.id.emailEt)), "rudo@mail.example");
        AppTestSupport.tap(link.findViewById(R.id.confirmTv));
        // The link screen finishes once the request is done. emailState is 2 at this point and
        // becomes 3 after the mailed link is opened, as this test shows.
        AppTestSupport.waitFor(link::isFinishing);
        assertEquals("rudo@mail.example", Store.account(me.getUserId()).email);
        assertEquals(2, Store.account(me.getUserId()).emailState);

        // the user opens the link mailed to the address
        AppTestSupport.browse(Store.lastMailLink("rudo@mail.example"));

        // The account screen refreshes the user info; the wait is on the cached state reaching 3
        // before the link-email row is used.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        AppTestSupport.waitFor(() -> UserCookies.getUserInfo().getEmailState() == 3);
        AppTestSupport.clickText(account.getWindow().getDecorView(), account.getString(R.string.me_txt_link_email));
        BindEmailActivity linked = AppTestSupport.openNext(account);
        assertTrue(AppTestSupport.visibleTexts(linked).contains("rudo@mail.example"));

        // Unlinking asks for confirmation. Yes in the latest dialog confirms it, and the screen
        // finishes after the request, leaving a null e-mail on the Store.
        AppTestSupport.clickText(linked.getWindow().getDecorView(), linked.getString(R.string.common_ctrl_unlink));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), linked.getString(R.string.common_ctrl_yes));
        AppTestSupport.waitFor(linked::isFinishing);
        assertNull(Store.account(me.getUserId()).email);
    }
}
