/*
 * Walks the remit registration screens for a new South African sender and a new UK sender, then
 * checks the account that Remits recorded. Both tests share detailsAndIdentity for the first two
 * screens, which returns the address screen typed as the caller's activity class. pick handles
 * each drop-down field. The South African test types the address by hand, confirms the dialog and
 * verifies the mobile with the OTP from Store. The UK test fills the address from the street
 * look-up's suggestions.
 */
package com.belvelio.sasa.remit.view.aboutme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.RemitEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.server.Remits;
import standin.server.Store;

/** Registering a remit account from Discover's Remit entry: South Africa (version 1, then the mobile number's code) and the UK (version 2, its address picked from the look-up's suggestions). */
@RunWith(RobolectricTestRunner.class)
public class RemitRegisterTest {

    @Test
    public void newSenderRegistersAndVerifiesTheMobileNumber() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Ayanda", "ZA", "27");
        // The mobile is an 8 followed by the user's last 8 digits: a user mobile ending 12345678
        // gives 812345678.
        String mobile = "8" + user.getMobile().substring(user.getMobile().length() - 8);

        RemitRegisterThreeActivity three = detailsAndIdentity(mobile, "", "Ayanda", "Dlamini", "South Africa", "South African ID");

        AppTestSupport.type(three.findViewById(R.id.et_street_address), "12 Vilakazi Street");
        AppTestSupport.type(three.findViewById(R.id.et_suburb), "Orlando West");
        AppTestSupport.type(three.findViewById(R.id.et_city), "Soweto");
        AppTestSupport.type(three.findViewById(R.id.et_postal_code), "1804");
        pick(three, R.id.et_select_province, "Gauteng");
        AppTestSupport.tap(three, R.id.checkbox_info);
        AppTestSupport.tap(three, R.id.checkbox_privacy_policy);
        AppTestSupport.tap(three, R.id.tv_set_register);
        // Registration ends with a dialog holding an Ok button, and the account is read only after
        // that dialog shows.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Ok"));
        Remits.RemitAccount account = Remits.account("27 " + mobile);
        assertEquals("Dlamini", account.details.get("lastName").getAsString());
        // Picking Gauteng is expected to be stored as county "1".
        assertEquals("1", account.details.get("county").getAsString());

        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok");
        ResetPwdCodeActivity code = Robolectric.buildActivity(ResetPwdCodeActivity.class,
                AppTestSupport.waitForStart(ResetPwdCodeActivity.class)).setup().get();
        // Robolectric's paused main looper runs delayed tasks only when its clock moves; advancing
        // 61 seconds runs every task posted with up to that delay before Get code is tapped.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppTestSupport.tap(code, R.id.tv_getCode);
        // Waits until Store has recorded a code for this mobile before reading it.
        AppTestSupport.waitFor(() -> Store.lastOtp(mobile) != null);
        AppTestSupport.type(code.findViewById(R.id.edit_text_view), Store.lastOtp(mobile));
        AppTestSupport.tap(code, R.id.tv_sendCode);
        AppTestSupport.waitForStart(RemitLoginActivity.class);
        assertTrue(account.mobileVerified);
    }

    @Test
    public void ukSenderPicksTheAddressFromTheSuggestions() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Olivia", "GB", "44");
        // For the UK the user's last 9 digits follow the 7: a user mobile ending 123456789 gives
        // 7123456789.
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 9);
        RemitRegisterThreeEuropeActivity three = detailsAndIdentity(mobile, "olivia@mail.example", "Olivia", "Hughes", "United Kingdom", "Passport");

        // the street field suggests streets, a street its addresses, and an address fills the fields
        AppTestSupport.type(three.findViewById(R.id.et_street_address), "Baker");
        // the answers to the word's first letters may come after the street or the address is shown, and replace the
        // list: then the street, or the address, is tapped again
        AppTestSupport.waitFor(() -> {
            // Each poll prefers the address over the street, so once a street tap has brought up
            // the addresses, the next poll taps the address; the wait ends only when the postcode
            // has been filled.
            List<String> shown = AppTestSupport.visibleTexts(three);
            String pick = shown.contains("221 Baker Street") ? "221 Baker Street" : shown.contains("Baker Street") ? "Baker Street" : null;
            if (pick != null) {
                try {
                    // clickText fails with an AssertionError when the text has gone; the error is
                    // swallowed so that the next poll looks again.
                    AppTestSupport.clickText(three.getWindow().getDecorView(), pick);
                } catch (AssertionError replaced) {
                    // a late answer replaced the list before the tap
                }
            }
            return "NW1 6XE".equals(((EditText) three.findViewById(R.id.et_postal_code)).getText().toString());
        });
        // The same address pick must also fill the city.
        assertEquals("London", ((EditText) three.findViewById(R.id.et_city)).getText().toString());

        AppTestSupport.tap(three, R.id.checkbox_info);
        AppTestSupport.tap(three, R.id.checkbox_privacy_policy);
        AppTestSupport.tap(three, R.id.tv_set_register);
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Ok"));
        // A UK account is looked up by its e-mail rather than by country code and mobile.
        Remits.RemitAccount account = Remits.account("olivia@mail.example");
        assertEquals("221 Baker Street", account.details.get("address1").getAsString());
        assertEquals("NW1 6XE", account.details.get("postcode").getAsString());
    }

    /** From Discover's Remit entry to the register screens: mobile number, e-mail (empty: none) and password, then name and identity; returns the address step. */
    private static <A extends android.app.Activity> A detailsAndIdentity(String mobile, String email, String first, String last,
            String nationality, String idType) throws Exception {
        RemitLoginActivity login = RemitEntry.login();
        AppTestSupport.tap(login, R.id.tv_register);
        RemitRegisterActivity one = AppTestSupport.openNext(login);
        // The number is typed only after the country code field has been filled in, shown by its
        // leading +.
        AppTestSupport.waitFor(() -> ((EditText) one.findViewById(R.id.et_mobile_code)).getText().toString().startsWith("+"));
        AppTestSupport.type(one.findViewById(R.id.et_mobile_number), mobile);
        // An empty e-mail leaves the field untouched, as in the South African test.
        if (!email.isEmpty()) {
            AppTestSupport.type(one.findViewById(R.id.et_email_address), email);
        }
        AppTestSupport.type(one.findViewById(R.id.et_create_password), "Ubuntu#2024");
        AppTestSupport.type(one.findViewById(R.id.et_confirm_password), "Ubuntu#2024");
        AppTestSupport.tap(one, R.id.tv_next);
        RemitRegisterTwoActivity two = AppTestSupport.openNext(one);

        AppTestSupport.type(two.findViewById(R.id.et_first_name), first);
        AppTestSupport.type(two.findViewById(R.id.et_surname), last);
        AppTestSupport.type(two.findViewById(R.id.et_id_dn), "9002025009081");
        AppTestSupport.type(two.findViewById(R.id.et_occupation), "Nurse");
        pick(two, R.id.et_nationality, nationality);
        pick(two, R.id.et_id_vd, idType);
        pick(two, R.id.et_gender, "Female");
        // Tapping the birth date field opens a date picker, and Confirm accepts the date it shows.
        AppTestSupport.tap(two, R.id.et_date_birth);
        AppTestSupport.clickText(two.getWindow().getDecorView(), "Confirm");
        AppTestSupport.tap(two, R.id.tv_next_two);
        // The returned screen takes its type A from the caller's variable, either
        // RemitRegisterThreeActivity or RemitRegisterThreeEuropeActivity.
        return AppTestSupport.openNext(two);
    }

    /** Opens the field's drop-down list and picks the item showing this text. */
    private static void pick(android.app.Activity screen, int field, String item) throws Exception {
        AppTestSupport.tap(screen, field);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), item);
        // For the four drop-down fields the wait ends when the field shows the picked text; for
        // any other field the second condition is true, so the wait returns at once.
        AppTestSupport.waitFor(() -> item.equals(((EditText) screen.findViewById(field)).getText().toString())
                || field != R.id.et_id_vd && field != R.id.et_nationality && field != R.id.et_gender && field != R.id.et_select_province);
    }
}
