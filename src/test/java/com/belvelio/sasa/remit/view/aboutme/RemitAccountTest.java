package com.belvelio.sasa.remit.view.aboutme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.MainRemitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Remits;

/** Remit: entering it, logging in, registering and resetting the password (a South African user, remit version 1). */
@RunWith(RobolectricTestRunner.class)
public class RemitAccountTest {

    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        user = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        RemitPrefs.getInstance().clearToken();
        RemitPrefs.getInstance().clearSession();
        // what the discovery grid's remit entry stores for a +27 number
        RemitPrefs.getInstance().setVersion(1);
    }

    @Test
    public void firstEntryShowsTheGuideAndLogsInToTheRemitHome() throws Exception {
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        Remits.open("27", mobile, "Secret#2024", "Thandi");

        RouteNavigator.getRouter().build("/remit/guide/activity").navigation();
        RemitGuideActivity guide = Robolectric.buildActivity(RemitGuideActivity.class,
                AppTestSupport.waitForStart(RemitGuideActivity.class)).setup().get();
        guide.findViewById(R.id.tv_skip).performClick();
        RemitLoginActivity login = AppTestSupport.openNext(guide);

        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Secret#2024");
        login.findViewById(R.id.tv_login).performClick();
        Intent home = AppTestSupport.waitForStart(MainRemitActivity.class);
        assertTrue(RemitPrefs.getInstance().getToken().length() > 0);

        MainRemitActivity main = Robolectric.buildActivity(MainRemitActivity.class, home).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Sending limits"));
        AppTestSupport.waitFor(() -> "ZA".equals(RemitPrefs.getInstance().getCountryCode()));
        assertEquals(Remits.account("27 " + mobile).profileId, RemitPrefs.getInstance().getProfileId());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        Remits.open("27", mobile, "Secret#2024", "Thandi");
        RemitLoginActivity login = Robolectric.buildActivity(RemitLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        ResetPwdPhoneActivity phone = AppTestSupport.openNext(login);

        ((EditText) phone.findViewById(R.id.tv_phone)).setText(mobile);
        phone.findViewById(R.id.tv_sendSmsCode).performClick();
        ResetPwdCodeActivity code = Robolectric.buildActivity(ResetPwdCodeActivity.class,
                AppTestSupport.waitForStart(ResetPwdCodeActivity.class)).setup().get();
        ((EditText) code.findViewById(R.id.edit_text_view)).setText(standin.server.Store.lastOtp(mobile));
        code.findViewById(R.id.tv_sendCode).performClick();
        ValidteResetPwdActivity reset = AppTestSupport.openNext(code);

        ((EditText) reset.findViewById(R.id.et_enter_new_pwd)).setText("NewSecret99");
        ((EditText) reset.findViewById(R.id.et_confirm_pwd)).setText("NewSecret99");
        reset.findViewById(R.id.tv_change_password).performClick();
        AppTestSupport.waitForStart(RemitLoginActivity.class);
        assertEquals("NewSecret99", Remits.account("27 " + mobile).password);
    }
}
