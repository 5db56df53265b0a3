package com.belvelio.sasa.remit.view.profile;

import static org.junit.Assert.assertEquals;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.MainRemitActivity;
import com.belvelio.sasa.remit.view.RemitEntry;
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Remits;

/** A South African sender's remit profile: the customer number shown, and changing the password from it. */
@RunWith(RobolectricTestRunner.class)
public class RemitProfileTest {

    @Test
    public void profileShowsTheCustomerAndChangesThePassword() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Nomsa", "ZA", "27");
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        Remits.RemitAccount account = Remits.open("27", mobile, "Secret#2024", "Nomsa");
        MainRemitActivity home = RemitEntry.logIn(mobile, "Secret#2024");
        AppTestSupport.waitFor(() -> account.profileId.equals(RemitPrefs.getInstance().getProfileId()));

        AppTestSupport.clickText(home.getWindow().getDecorView(), "Profile");
        ProfileActivity profile = AppTestSupport.openNext(home);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Customer no.: R" + account.profileId));

        AppTestSupport.clickText(profile.getWindow().getDecorView(), "Change password");
        ChangePasswordActivity change = AppTestSupport.openNext(profile);
        AppTestSupport.type(change.findViewById(R.id.et_current_psw), "Secret#2024");
        AppTestSupport.type(change.findViewById(R.id.et_new_psw), "Fresh#2025x");
        AppTestSupport.type(change.findViewById(R.id.et_confirm_new_psw), "Fresh#2025x");
        AppTestSupport.tap(change, R.id.tv_change_password);
        AppTestSupport.waitForStart(RemitLoginActivity.class);
        assertEquals("Fresh#2025x", account.password);
    }
}
