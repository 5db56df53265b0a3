package com.belvelio.sasa.remit.view.profile;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.MainRemitActivity;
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
        RemitPrefs.getInstance().clearToken();
        RemitPrefs.getInstance().setVersion(1);
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        Remits.RemitAccount account = Remits.open("27", mobile, "Secret#2024", "Nomsa");
        RemitLoginActivity login = Robolectric.buildActivity(RemitLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Secret#2024");
        login.findViewById(R.id.tv_login).performClick();
        MainRemitActivity home = Robolectric.buildActivity(MainRemitActivity.class,
                AppTestSupport.waitForStart(MainRemitActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> account.profileId.equals(RemitPrefs.getInstance().getProfileId()));

        AppTestSupport.clickText(home.getWindow().getDecorView(), "Profile");
        ProfileActivity profile = AppTestSupport.openNext(home);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Customer no.: R" + account.profileId));

        AppTestSupport.clickText(profile.getWindow().getDecorView(), "Change password");
        ChangePasswordActivity change = AppTestSupport.openNext(profile);
        ((EditText) change.findViewById(R.id.et_current_psw)).setText("Secret#2024");
        ((EditText) change.findViewById(R.id.et_new_psw)).setText("Fresh#2025x");
        ((EditText) change.findViewById(R.id.et_confirm_new_psw)).setText("Fresh#2025x");
        change.findViewById(R.id.tv_change_password).performClick();
        AppTestSupport.waitForStart(RemitLoginActivity.class);
        assertEquals("Fresh#2025x", account.password);
    }
}
