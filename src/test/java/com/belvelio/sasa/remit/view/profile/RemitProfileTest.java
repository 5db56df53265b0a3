/*
 * Tests the remit profile screen of a logged-in South African sender. setUp opens an account, logs
 * in, waits until RemitPrefs holds the account's profile id, and opens Profile. That screen must
 * show the customer number as R followed by the id, e.g. R123 for id 123. Each test starts from
 * that screen and checks the resulting change on the Remits account.
 */
package com.belvelio.sasa.remit.view.profile;

import static org.junit.Assert.assertEquals;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.MainRemitActivity;
import com.belvelio.sasa.remit.view.RemitEntry;
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Remits;

/** A South African sender's remit profile: the customer number shown, changing the password and the marketing preference from it. */
@RunWith(RobolectricTestRunner.class)
public class RemitProfileTest {

    private Remits.RemitAccount account;
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Nomsa", "ZA", "27");
        // The mobile is a 7 followed by the user's last 8 digits.
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        account = Remits.open("27", mobile, "Secret#2024", "Nomsa");
        MainRemitActivity home = RemitEntry.logIn(mobile, "Secret#2024");
        AppTestSupport.waitFor(() -> account.profileId.equals(RemitPrefs.getInstance().getProfileId()));
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Profile");
        profile = AppTestSupport.openNext(home);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Customer no.: R" + account.profileId));
    }

    @Test
    public void profileShowsTheCustomerAndChangesThePassword() throws Exception {
        AppTestSupport.clickText(profile.getWindow().getDecorView(), "Change password");
        ChangePasswordActivity change = AppTestSupport.openNext(profile);
        // The current password is the one the account was opened with.
        AppTestSupport.type(change.findViewById(R.id.et_current_psw), "Secret#2024");
        AppTestSupport.type(change.findViewById(R.id.et_new_psw), "Fresh#2025x");
        AppTestSupport.type(change.findViewById(R.id.et_confirm_new_psw), "Fresh#2025x");
        AppTestSupport.tap(change, R.id.tv_change_password);
        // A changed password sends the sender back to the login screen, after which the account
        // must hold the new password.
        AppTestSupport.waitForStart(RemitLoginActivity.class);
        assertEquals("Fresh#2025x", account.password);
    }

    @Test
    public void promotionsAreTurnedOn() throws Exception {
        AppTestSupport.clickText(profile.getWindow().getDecorView(), "Send me promotions");
        MePromotionsActivity promotions = AppTestSupport.openNext(profile);
        // Tapping the enable row must both show the iv_enable mark and store notifyPromotions as
        // true in the account details.
        AppTestSupport.tap(promotions, R.id.cl_enable);
        AppTestSupport.waitFor(() -> promotions.findViewById(R.id.iv_enable).getVisibility() == android.view.View.VISIBLE);
        assertEquals(true, account.details.get("notifyPromotions").getAsBoolean());
    }
}
