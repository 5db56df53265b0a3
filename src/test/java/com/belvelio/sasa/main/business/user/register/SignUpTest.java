/*
 * Drives the sign-up screens end to end under Robolectric and checks the accounts that end up in
 * Store. Each test builds its first activity, fills views through the private text and type
 * helpers, and moves to the next screen with AppTestSupport.openNext. It polls with waitFor
 * because the screens update asynchronously. The mobile and e-mail paths share fillProfile, which
 * completes the profile screen and its captcha dialog, and pickRegion serves every test that opens
 * the region list. Codes, captchas and mail links are read from Store only after the app has asked
 * for them, so each wait must come before its read.
 */
package com.belvelio.sasa.main.business.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;
import com.belvelio.sasa.main.business.view.VerifyCodesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** Signing up: with a mobile number and its one-time code, with an e-mail address and its link, the legacy forms; picking a dialling code. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test and before any activity is built, so every screen below starts in
        // the environment AppTestSupport prepares.
        AppTestSupport.useStandIns();
    }

    @Test
    public void signUpWithAMobileNumber() throws Exception {
        // Starts at the sign-up chooser and picks the mobile option by its visible label, so the
        // step follows the string resource rather than a view id.
        RegisterWayActivity way = Robolectric.buildActivity(RegisterWayActivity.class).setup().get();
        AppTestSupport.clickText(way.getWindow().getDecorView(), way.getString(R.string.sign_up_with_mobile));

        RegisterMobileActivity mobile = AppTestSupport.openNext(way);
        // The default dialling code has to be in place before the number is typed, because the
        // account key checked at the end joins that code to the number.
        AppTestSupport.waitFor(() -> "+263".equals(text(mobile, R.id.tv_country)));
        type(mobile, R.id.et_name, "Tendai");
        type(mobile, R.id.et_phone_number, "771234501");
        // Next is only tapped once the form has enabled it after the name and number were typed.
        AppTestSupport.waitFor(() -> mobile.findViewById(R.id.tv_next).isEnabled());
        AppTestSupport.tap(mobile.findViewById(R.id.tv_next));
        // The next screen starts after the tap completes asynchronously, and openNext is called
        // only once a started intent is queued.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(mobile).peekNextStartedActivity() != null);

        RegisterAppProfilesActivity profiles = AppTestSupport.openNext(mobile);
        fillProfile(profiles, "tendai_m");
        RegisterGetOtpWayActivity otpWay = AppTestSupport.openNext(profiles);
        // Chooses to receive the one-time code by SMS, which leads to the verification-code
        // screen.
        AppTestSupport.tap(otpWay.findViewById(R.id.cl_get_sms));

        GetVerificationCodeActivity<?> code = AppTestSupport.openNext(otpWay);
        // Store holds a code for this number only after the app has requested one, so the read
        // waits for it. Typing the full code into the code box is enough to move on, with no
        // button tap.
        AppTestSupport.waitFor(() -> Store.lastOtp("771234501") != null);
        AppTestSupport.type(((VerifyCodesView) code.findViewById(R.id.verify_code_view)).getEditText(), Store.lastOtp("771234501"));
        // the mobile screen's permission request (storage, contacts) may still lie under the started screens
        AppTestSupport.waitForStart(MainActivity.class);
        // The account is keyed by dialling code plus number: 263 and 771234501 give 263771234501.
        Store.Account account = Store.findAccount("263771234501");
        assertNotNull(account);
        assertEquals("tendai_m", account.userName);
        assertEquals("Tendai", account.nickname);
    }

    @Test
    public void signUpWithAnEmailAddress() throws Exception {
        // Same chooser as the mobile path, this time picking the e-mail option by its label.
        RegisterWayActivity way = Robolectric.buildActivity(RegisterWayActivity.class).setup().get();
        AppTestSupport.clickText(way.getWindow().getDecorView(), way.getString(R.string.sign_up_with_email));

        RegisterEmailActivity email = AppTestSupport.openNext(way);
        type(email, R.id.et_name, "Rudo");
        type(email, R.id.et_email, "rudo@mail.example");
        type(email, R.id.et_password, "Secret#2024");
        type(email, R.id.et_confirm_password, "Secret#2024");
        // Tapping the country field opens the region list, and the country picked there is what
        // sets countryId, checked as BW at the end.
        AppTestSupport.tap(email.findViewById(R.id.et_country));
        RegionActivity region = AppTestSupport.openNext(email);
        pickRegion(region, "Botswana (+267)");
        AppTestSupport.waitFor(() -> "Botswana".equals(text(email, R.id.et_country)));
        // Asserted directly rather than polled, because the country wait above is the last
        // asynchronous step before Next.
        assertTrue(email.findViewById(R.id.tv_next).isEnabled());
        AppTestSupport.tap(email.findViewById(R.id.tv_next));
        AppTestSupport.waitFor(() -> Shadows.shadowOf(email).peekNextStartedActivity() != null);

        RegisterAppProfilesActivity profiles = AppTestSupport.openNext(email);
        fillProfile(profiles, "rudo_e");
        RegisterVerifyEmailActivity verify = AppTestSupport.openNext(profiles);
        // The verification link must be opened before Continue is tapped, since Continue is
        // expected to lead straight to the main screen.
        AppTestSupport.waitFor(() -> Store.lastMailLink("rudo@mail.example") != null);
        AppTestSupport.browse(Store.lastMailLink("rudo@mail.example"));
        AppTestSupport.tap(verify.findViewById(R.id.tv_continue));
        AppTestSupport.waitFor(() -> Shadows.shadowOf(verify).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        Store.Account account = Store.findAccount("rudo@mail.example");
        assertNotNull(account);
        assertEquals("rudo_e", account.userName);
        // Botswana, picked from the region list, is stored as the country id BW.
        assertEquals("BW", account.countryId);
    }

    @Test
    public void pickADiallingCode() throws Exception {
        // Builds the mobile form directly, skipping the chooser.
        RegisterMobileActivity mobile = Robolectric.buildActivity(RegisterMobileActivity.class).setup().get();
        AppTestSupport.waitFor(() -> "+263".equals(text(mobile, R.id.tv_country)));
        AppTestSupport.tap(mobile.findViewById(R.id.tv_country));

        RegionActivity region = AppTestSupport.openNext(mobile);
        pickRegion(region, "China (+86)");
        // Picking a row finishes the region list at once, but the form's field updates
        // asynchronously, so the +86 check polls.
        assertTrue(region.isFinishing());
        AppTestSupport.waitFor(() -> "+86".equals(text(mobile, R.id.tv_country)));
    }

    /** Another app asks a logged-out phone to authorise it: the app asks to log in, its login page offers sign-up; the legacy form is finished with the texted code. */
    @Test
    public void legacySignUpFromAnotherAppsLoginRequestFinishesWithTheCode() throws Exception {
        // The controller is built without running the lifecycle, so the calling package can be set
        // on the activity before setup creates it.
        org.robolectric.android.controller.ActivityController<com.belvelio.sasa.main.business.auth.AuthLoginActivity> auth = Robolectric.buildActivity(
                com.belvelio.sasa.main.business.auth.AuthLoginActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("fendano://auth?appId=app-ludo")));
        Shadows.shadowOf(auth.get()).setCallingPackage("com.example.ludo");
        auth.setup();
        // The login prompt arrives as a dialog. Confirming it starts the login screen, which is
        // then built from the intent waitForStart returns.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Please Login Fendano"));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), auth.get().getString(R.string.common_ctrl_confirm));
        android.app.Activity login = Robolectric.buildActivity(com.belvelio.sasa.main.business.user.login.V2LoginActivity.class,
                AppTestSupport.waitForStart(com.belvelio.sasa.main.business.user.login.V2LoginActivity.class)).setup().get();
        AppTestSupport.tap(login, R.id.registerTv);

        V2RegisterActivity<?> form = AppTestSupport.openNext(login);
        AppTestSupport.waitFor(() -> "+263".equals(text(form, R.id.countriesTv)));
        type(form, R.id.et_name, "Farai");
        type(form, R.id.phoneEt, "771234503");
        // Confirm is waited on as enabled only after the terms box has been ticked.
        AppTestSupport.tap((form.findViewById(R.id.cb_term)));
        AppTestSupport.waitFor(() -> form.findViewById(R.id.confirmTv).isEnabled());
        AppTestSupport.tap(form.findViewById(R.id.confirmTv));

        GetVerificationCodeActivity<?> code = AppTestSupport.openNext(form);
        AppTestSupport.waitFor(() -> Store.lastOtp("771234503") != null);
        AppTestSupport.type(((VerifyCodesView) code.findViewById(R.id.verify_code_view)).getEditText(), Store.lastOtp("771234503"));
        // Here entering the code starts the main screen directly from the code screen, so the
        // started intent is read from that activity.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(code).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Farai", Store.findAccount("263771234503").nickname);
    }

    /** The last step of a sign-up through another app's account: tapping the avatar opens the picture picker for it. */
    @Test
    public void theLastSignUpStepsAvatarOpensThePicturePicker() throws Exception {
        // RegisterInfoActivity gets its inputs as extras: country, phone and code.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RegisterInfoActivity.class)
                .putExtra("country", "263").putExtra("phone", "771234504").putExtra("code", "123456");
        RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class, intent).setup().get();
        AppTestSupport.tap(info, R.id.userLogoIv);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = Shadows.shadowOf(info).getNextStartedActivityForResult();
        assertNotNull(picker);
        assertEquals(com.zhihu.matisse.ui.MatisseActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker must be started for a result with request code 10.
        assertEquals(10, picker.requestCode);
    }

    /** Fills user name, gender and birthday, ticks the consent, submits and answers the picture captcha. */
    private static void fillProfile(RegisterAppProfilesActivity profiles, String userName) throws Exception {
        // Fills the user name and gender, opens the date-of-birth picker, confirms it, ticks the
        // consent box and submits.
        type(profiles, R.id.et_user_name, userName);
        AppTestSupport.tap(profiles.findViewById(R.id.tv_male));
        AppTestSupport.tap(profiles.findViewById(R.id.et_dob));
        // the date picker's sheet lies over the screen, as its last view
        android.view.ViewGroup content = profiles.findViewById(android.R.id.content);
        AppTestSupport.clickText(content.getChildAt(content.getChildCount() - 1), profiles.getString(R.string.common_ctrl_confirm));
        AppTestSupport.tap((profiles.findViewById(R.id.checkbox_info)));
        AppTestSupport.tap(profiles.findViewById(R.id.tv_submit));

        // Both conditions are needed: the dialog to type into, and the captcha Store recorded
        // under this device's id, which is the answer.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Store.lastCaptcha(DeviceUtils.getDeviceId()) != null);
        Dialog captcha = ShadowDialog.getLatestDialog();
        AppTestSupport.type(((EditText) captcha.findViewById(R.id.et_code)), Store.lastCaptcha(DeviceUtils.getDeviceId()));
        AppTestSupport.tap(captcha.findViewById(R.id.tv_ok));
        // Returns only once the next screen has started, so callers can call openNext right away.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(profiles).peekNextStartedActivity() != null);
    }

    /** Taps the row of this country in the region list once the list has loaded. */
    static void pickRegion(RegionActivity region, String country) throws Exception {
        ListView list = region.findViewById(R.id.listview);
        // A list that is still loading has no adapter or no rows, and clickText would then find
        // nothing to tap.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        AppTestSupport.clickText(list, country);
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns a null text into "null" instead of throwing, so the polled
        // comparisons just keep failing until text appears.
        return String.valueOf(((android.widget.TextView) activity.findViewById(id)).getText());
    }

    private static void type(Activity activity, int id, String text) {
        // The id must name an EditText, because the view is cast to one.
        AppTestSupport.type(((EditText) activity.findViewById(id)), text);
    }
}
