package com.belvelio.sasa.remit.view.aboutme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.remit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.Remits;
import standin.server.Store;

/** Registering a South African remit account (version 1): three steps of details, then the mobile number's code. */
@RunWith(RobolectricTestRunner.class)
public class RemitRegisterTest {

    @Test
    public void newSenderRegistersAndVerifiesTheMobileNumber() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Ayanda", "ZA", "27");
        RemitPrefs.getInstance().clearToken();
        RemitPrefs.getInstance().setVersion(1);
        String mobile = "8" + user.getMobile().substring(user.getMobile().length() - 8);

        RemitLoginActivity login = Robolectric.buildActivity(RemitLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        RemitRegisterActivity one = AppTestSupport.openNext(login);
        AppTestSupport.waitFor(() -> "+27".equals(((EditText) one.findViewById(R.id.et_mobile_code)).getText().toString()));
        ((EditText) one.findViewById(R.id.et_mobile_number)).setText(mobile);
        ((EditText) one.findViewById(R.id.et_create_password)).setText("Ubuntu#2024");
        ((EditText) one.findViewById(R.id.et_confirm_password)).setText("Ubuntu#2024");
        one.findViewById(R.id.tv_next).performClick();
        RemitRegisterTwoActivity two = AppTestSupport.openNext(one);

        ((EditText) two.findViewById(R.id.et_first_name)).setText("Ayanda");
        ((EditText) two.findViewById(R.id.et_surname)).setText("Dlamini");
        ((EditText) two.findViewById(R.id.et_id_dn)).setText("9002025009081");
        ((EditText) two.findViewById(R.id.et_occupation)).setText("Nurse");
        pick(two, R.id.et_nationality, "South Africa");
        pick(two, R.id.et_id_vd, "South African ID");
        pick(two, R.id.et_gender, "Female");
        two.findViewById(R.id.et_date_birth).performClick();
        AppTestSupport.clickText(two.getWindow().getDecorView(), "Confirm");
        two.findViewById(R.id.tv_next_two).performClick();
        RemitRegisterThreeActivity three = AppTestSupport.openNext(two);

        ((EditText) three.findViewById(R.id.et_street_address)).setText("12 Vilakazi Street");
        ((EditText) three.findViewById(R.id.et_suburb)).setText("Orlando West");
        ((EditText) three.findViewById(R.id.et_city)).setText("Soweto");
        ((EditText) three.findViewById(R.id.et_postal_code)).setText("1804");
        pick(three, R.id.et_select_province, "Gauteng");
        ((CheckBox) three.findViewById(R.id.checkbox_info)).setChecked(true);
        ((CheckBox) three.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
        three.findViewById(R.id.tv_set_register).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Ok"));
        Remits.RemitAccount account = Remits.account("27 " + mobile);
        assertEquals("Dlamini", account.details.get("lastName").getAsString());
        assertEquals("1", account.details.get("county").getAsString());

        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok");
        ResetPwdCodeActivity code = Robolectric.buildActivity(ResetPwdCodeActivity.class,
                AppTestSupport.waitForStart(ResetPwdCodeActivity.class)).setup().get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        code.findViewById(R.id.tv_getCode).performClick();
        AppTestSupport.waitFor(() -> Store.lastOtp(mobile) != null);
        ((EditText) code.findViewById(R.id.edit_text_view)).setText(Store.lastOtp(mobile));
        code.findViewById(R.id.tv_sendCode).performClick();
        AppTestSupport.waitForStart(RemitLoginActivity.class);
        assertTrue(account.mobileVerified);
    }

    /** Opens the field's drop-down list and picks the item showing this text. */
    private static void pick(android.app.Activity screen, int field, String item) throws Exception {
        screen.findViewById(field).performClick();
        AppTestSupport.clickText(AppTestSupport.topWindowView(), item);
        AppTestSupport.waitFor(() -> item.equals(((EditText) screen.findViewById(field)).getText().toString())
                || field != R.id.et_id_vd && field != R.id.et_nationality && field != R.id.et_gender && field != R.id.et_select_province);
    }
}
