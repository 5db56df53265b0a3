/*
 * Covers the remit login and both password-reset paths, checking the screens against the Remits
 * and Store records. setUp signs up a South African user. Each South African test opens an account
 * whose mobile is a 7 followed by that user's last 8 digits, walks the screens, and then reads the
 * stored account, so the on-screen flow and the stored password must agree. The UK test signs up a
 * second user and resets by an e-mailed link instead of an SMS code.
 */
package com.belvelio.sasa.remit.view.aboutme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.MainRemitActivity;
import com.belvelio.sasa.remit.view.RemitEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Remits;

/** Remit from the Discover tab: the first entry (guide, login) and resetting the password by SMS (South Africa, version 1) or by a mailed link (UK, version 2). */
@RunWith(RobolectricTestRunner.class)
public class RemitAccountTest {

    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        user = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
    }

    @Test
    public void firstEntryShowsTheGuideAndLogsInToTheRemitHome() throws Exception {
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        Remits.open("27", mobile, "Secret#2024", "Thandi");

        MainRemitActivity main = RemitEntry.logIn(mobile, "Secret#2024");
        // A successful login must leave a non-empty token in RemitPrefs.
        assertTrue(RemitPrefs.getInstance().getToken().length() > 0);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Sending limits"));
        assertEquals("ZA", RemitPrefs.getInstance().getCountryCode());
        // Accounts are keyed by country code, a space and the mobile, e.g. "27 712345678"; the
        // profile id may land in RemitPrefs after the home shows, hence the poll.
        AppTestSupport.waitFor(() -> Remits.account("27 " + mobile).profileId.equals(RemitPrefs.getInstance().getProfileId()));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        Remits.open("27", mobile, "Secret#2024", "Thandi");
        RemitLoginActivity login = RemitEntry.login();
        AppTestSupport.tap(login, R.id.tv_forgot_pwd);
        ResetPwdPhoneActivity phone = AppTestSupport.openNext(login);

        AppTestSupport.type(phone.findViewById(R.id.tv_phone), mobile);
        AppTestSupport.tap(phone, R.id.tv_sendSmsCode);
        ResetPwdCodeActivity code = Robolectric.buildActivity(ResetPwdCodeActivity.class,
                AppTestSupport.waitForStart(ResetPwdCodeActivity.class)).setup().get();
        // The code typed is the last OTP that Store recorded for this mobile, so the check passes
        // only if the app sent the code to that number.
        AppTestSupport.type(code.findViewById(R.id.edit_text_view), standin.server.Store.lastOtp(mobile));
        AppTestSupport.tap(code, R.id.tv_sendCode);
        ValidteResetPwdActivity reset = AppTestSupport.openNext(code);

        AppTestSupport.type(reset.findViewById(R.id.et_enter_new_pwd), "NewSecret99");
        AppTestSupport.type(reset.findViewById(R.id.et_confirm_pwd), "NewSecret99");
        AppTestSupport.tap(reset, R.id.tv_change_password);
        // A successful reset returns to the login screen, and the new password is then read back
        // from the account record.
        AppTestSupport.waitForStart(RemitLoginActivity.class);
        assertEquals("NewSecret99", Remits.account("27 " + mobile).password);
    }

    @Test
    public void ukSenderResetsThePasswordByTheMailedLinkAndLogsIn() throws Exception {
        AppTestSupport.signUpAndLogIn("Oliver", "GB", "44");
        Remits.RemitAccount account = Remits.open("44", "7700900123", "Secret#2024", "Oliver");
        // The e-mail is set on the account before the reset, so that a request typed as an address
        // can find it.
        account.email = "oliver@mail.example";
        RemitLoginActivity login = RemitEntry.login();
        AppTestSupport.tap(login, R.id.tv_forgot_pwd);
        ResetPwdPhoneActivity ask = AppTestSupport.openNext(login);
        AppTestSupport.type(ask.findViewById(R.id.tv_phone), "oliver@mail.example");
        AppTestSupport.tap(ask, R.id.tv_sendSmsCode);
        ResetPwdEmailInfoActivity sent = Robolectric.buildActivity(ResetPwdEmailInfoActivity.class,
                AppTestSupport.waitForStart(ResetPwdEmailInfoActivity.class)).setup().get();
        assertTrue(AppTestSupport.visibleTexts(sent).contains("oliver@mail.example"));

        // the mail's link, in the phone's browser: the reset page and its form sent with the new password
        String link = standin.server.Store.lastMailLink("oliver@mail.example");
        assertTrue(AppTestSupport.browse(link).contains("name=\"password\""));
        // %23 is the URL encoding of #, so the form receives Fresh#2025x, which is the password
        // used at login below and asserted on the account.
        assertTrue(AppTestSupport.browse(link + "&password=Fresh%232025x").contains("Your password is changed."));

        AppTestSupport.tap(sent, R.id.tv_to_Login);
        RemitLoginActivity again = AppTestSupport.openNext(sent);
        // For this sender the login field takes the e-mail address in place of a mobile number.
        AppTestSupport.type(again.findViewById(R.id.et_phone), "oliver@mail.example");
        AppTestSupport.type(again.findViewById(R.id.et_pwd), "Fresh#2025x");
        AppTestSupport.tap(again, R.id.tv_login);
        AppTestSupport.waitForStart(MainRemitActivity.class);
        assertEquals("Fresh#2025x", account.password);
    }
}
