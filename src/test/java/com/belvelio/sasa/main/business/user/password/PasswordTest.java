/*
 * Drives the password screens under Robolectric as a user would, then checks the result in the
 * Store's server-side account record. Each test starts from a logged-in user and builds its first
 * screen with Robolectric. It types and taps through the flow and follows each started activity
 * with AppTestSupport.openNext. Waits poll for a condition, such as a dialog text, a toast or a
 * started activity, instead of assuming timing. Codes are read back from Store.lastOtp, so a test
 * types exactly the code the server recorded.
 */
package com.belvelio.sasa.main.business.user.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.view.PasswordEditView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;
import com.belvelio.sasa.main.business.view.VerifyCodesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.server.Store;

/** Passwords: resetting a forgotten one (by SMS, by e-mail, legacy), setting one after an OTP sign-up, changing it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any screen or Store access that test makes.
        AppTestSupport.useStandIns();
    }

    @Test
    public void resetAForgottenPasswordBySms() throws Exception {
        // A fresh user for this test; its mobile number is typed on the SMS route and is the key
        // Store records the code under.
        UserInfo user = AppTestSupport.signUpAndLogIn("Tendai");
        // The chooser screen is built with the extra TAGGING set to 0 and taken through setup() so
        // its views exist before the tap.
        PasswordForgetWayActivity way = Robolectric.buildActivity(PasswordForgetWayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordForgetWayActivity.class).putExtra("TAGGING", 0)).setup().get();
        AppTestSupport.tap(way.findViewById(R.id.cl_reset_phone_number));

        PasswordForgetPhoneActivity phone = AppTestSupport.openNext(way);
        type(phone, R.id.et_phone_number, user.getMobile());
        // A tap on a still-disabled SMS button would do nothing, so the test waits until the
        // screen has enabled it for the typed number.
        AppTestSupport.waitFor(() -> phone.findViewById(R.id.tv_via_sms).isEnabled());
        AppTestSupport.tap(phone.findViewById(R.id.tv_via_sms));

        enterCode(AppTestSupport.openNext(phone), user.getMobile());
        // Passing means the server account now holds a password hash after the reset.
        assertNotNull(Store.account(user.getUserId()).passwordHash);
    }

    @Test
    public void resetAForgottenPasswordByEmail() throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn("Nyasha");
        // The address is written straight onto the server account, so the e-mail route has an
        // account to match when the same address is typed.
        Store.account(user.getUserId()).email = "nyasha@mail.example";
        PasswordForgetWayActivity way = Robolectric.buildActivity(PasswordForgetWayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordForgetWayActivity.class).putExtra("TAGGING", 0)).setup().get();
        AppTestSupport.tap(way.findViewById(R.id.cl_reset_email));

        PasswordForgetEmailActivity email = AppTestSupport.openNext(way);
        type(email, R.id.et_email, "nyasha@mail.example");
        AppTestSupport.tap(email.findViewById(R.id.tv_verify));

        // The code is looked up by the address it was sent to, not by the phone number.
        enterCode(AppTestSupport.openNext(email), "nyasha@mail.example");
        assertNotNull(Store.account(user.getUserId()).passwordHash);
    }

    @Test
    public void resetAForgottenPasswordLegacy() throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn("Kuda");
        // The legacy screen gets the number and fromPhone in its intent, so no number is typed
        // here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordForgetActivity.class)
                .putExtra("fromPhone", true).putExtra("phone", user.getMobile());
        PasswordForgetActivity forget = Robolectric.buildActivity(PasswordForgetActivity.class, intent).setup().get();
        // The send tap waits until the screen has filled in its country code label.
        AppTestSupport.waitFor(() -> "+263".equals(text(forget, R.id.countriesTv)));
        // Sign-up already sent a code to this number; remembering it lets newCode tell the reset
        // code apart from it.
        String signUpCode = Store.lastOtp(user.getMobile());
        AppTestSupport.tap(forget.findViewById(R.id.sendCodeTv));
        AppTestSupport.waitFor(() -> newCode(user.getMobile(), signUpCode));
        type(forget, R.id.verifyCodeEt, Store.lastOtp(user.getMobile()));
        AppTestSupport.tap(forget.findViewById(R.id.confirmTv));
        // The code is checked asynchronously; only once the next activity has started is there a
        // screen for openNext to take.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(forget).peekNextStartedActivity() != null);

        PasswordForgetConfirmActivity confirm = AppTestSupport.openNext(forget);
        type(confirm, R.id.passwordEt, "NewPass123");
        // On this screen passwordEt is a plain EditText, while the repeat field is a
        // PasswordEditView whose inner passwordEdit takes the text.
        AppTestSupport.type(((PasswordEditView) confirm.findViewById(R.id.passwordEt2)).passwordEdit, "NewPass123");
        AppTestSupport.tap(confirm.findViewById(R.id.confirmTv));
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(confirm.getString(R.string.me_tip_pwd_change_sus)));
        assertNotNull(Store.account(user.getUserId()).passwordHash);
    }

    @Test
    public void setAPasswordAfterOtpSignUpThenEnterAnInviteCode() throws Exception {
        UserInfo inviter = AppTestSupport.signUpAndLogIn("Inviter");
        // The invitee signs up last, so it is the logged-in user whose number the verify screen
        // shows.
        UserInfo user = AppTestSupport.signUpAndLogIn("Invitee");
        VerifyPhoneNumberActivity verify = Robolectric.buildActivity(VerifyPhoneNumberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyPhoneNumberActivity.class).putExtra("mark", true)).setup().get();
        // The screen shows the logged-in number after its country prefix and a space.
        assertTrue(AppTestSupport.visibleTexts(verify).contains("+263 " + user.getMobile()));
        String signUpCode = Store.lastOtp(user.getMobile());
        AppTestSupport.tap(verify.findViewById(R.id.sendCodeTv));
        AppTestSupport.waitFor(() -> newCode(user.getMobile(), signUpCode));
        type(verify, R.id.verifyCodeEt, Store.lastOtp(user.getMobile()));
        AppTestSupport.tap(verify.findViewById(R.id.confirmTv));
        AppTestSupport.waitFor(() -> Shadows.shadowOf(verify).peekNextStartedActivity() != null);

        SettingNewPasswordActivity password = AppTestSupport.openNext(verify);
        AppTestSupport.type(((PasswordEditView) password.findViewById(R.id.passwordEt)).passwordEdit, "First1234");
        // Without this gap the confirm tap could fall within the double-tap window of an earlier
        // tap and be dropped.
        pause();
        AppTestSupport.tap(password.findViewById(R.id.confirmTv));
        AppTestSupport.waitFor(() -> Shadows.shadowOf(password).peekNextStartedActivity() != null);
        // The hash is stored before the referral screen opens, so it is checked here rather than
        // at the end.
        assertNotNull(Store.account(user.getUserId()).passwordHash);

        ReferralCodeActivity referral = AppTestSupport.openNext(password);
        // The referral code typed is the inviter's user id itself.
        type(referral, R.id.et_referral_code, inviter.getUserId());
        AppTestSupport.tap(referral.findViewById(R.id.tv_done));
        AppTestSupport.waitFor(referral::isFinishing);
        // inviteBy is numeric, so the inviter's string id is parsed to a long for the comparison.
        assertEquals(Long.parseLong(inviter.getUserId()), Store.account(user.getUserId()).inviteBy);
    }

    @Test
    public void changeThePassword() throws Exception {
        UserInfo user = signUpWithPassword("Old12345");
        // The hash before the change, kept to show it is replaced.
        String before = Store.account(user.getUserId()).passwordHash;
        // Built without an intent; it acts on the user that signUpWithPassword logged in.
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        type(reset, R.id.passwordEt, "Old12345");
        AppTestSupport.type(((PasswordEditView) reset.findViewById(R.id.passwordEt2)).passwordEdit, "New12345");
        // Asserting the enabled state first makes a disabled button fail here rather than as a
        // timeout in the wait below.
        assertTrue(reset.findViewById(R.id.confirmTv).isEnabled());
        AppTestSupport.tap(reset.findViewById(R.id.confirmTv));

        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(reset.getString(R.string.me_tip_pwd_reset_sus_1)));
        assertNotEquals(before, Store.account(user.getUserId()).passwordHash);
    }

    /** Types the one-time code sent to this number or address once the code screen says it was sent, then a new password on the next screen, and waits for the success dialog. */
    private static void enterCode(GetVerificationCodeActivity<?> code, String sentTo) throws Exception {
        // as the user does: a code typed before the app has taken the "sent" answer can lose its "verified" answer
        // to it (both are posted to one LiveData, which delivers only the last)
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains(code.getString(R.string.common_tip_sent_sus)));
        // The code is typed into the code view's own EditText and nothing is tapped, so the
        // complete code alone moves the screen on.
        AppTestSupport.type(((VerifyCodesView) code.findViewById(R.id.verify_code_view)).getEditText(), Store.lastOtp(sentTo));
        AppTestSupport.waitFor(() -> Shadows.shadowOf(code).peekNextStartedActivity() != null);
        PasswordForgetNewActivity next = AppTestSupport.openNext(code);
        AppTestSupport.type(((PasswordEditView) next.findViewById(R.id.et_password)).passwordEdit, "NewPass123");
        AppTestSupport.tap(next.findViewById(R.id.tv_reset));
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(next.getString(R.string.me_tip_pwd_change_sus)));
    }

    /** Whether a code other than the one sent before has been sent to this number or address. */
    private static boolean newCode(String sentTo, String before) {
        // Example: before is the sign-up code 4821; while lastOtp still gives 4821 this is false,
        // and once 1307 is recorded it is true. A number with no code yet gives null, and so
        // false.
        String code = Store.lastOtp(sentTo);
        return code != null && !code.equals(before);
    }

    /** A user signed up with a password through the app's legacy register call, and logged in. */
    private static UserInfo signUpWithPassword(String password) throws Exception {
        RegisterViewModel model = new RegisterViewModel(RuntimeEnvironment.getApplication());
        // Masking the nanosecond clock to its low 24 bits adds 0 to 16,777,215, so numbers run
        // from 770000000 to 786777215; low bits of 0x10 give 770000016.
        String mobile = String.valueOf(770_000_000L + (System.nanoTime() & 0xFFFFFF));
        model.sendSmsCode(mobile, "0", "263");
        // The code is sent asynchronously, so registering waits until Store has one for this
        // number.
        AppTestSupport.waitFor(() -> Store.lastOtp(mobile) != null);
        Region zimbabwe = new Region();
        zimbabwe.setCountryCode("263");
        zimbabwe.setCountryId("ZW");
        // Registers with the code just sent and the given password; the arguments passed as null
        // are left unset.
        model.registerByPhone(mobile, Store.lastOtp(mobile), password, null, zimbabwe, "Changer", null);
        // The registered user arrives through LiveData, whose value stays null until the server
        // has answered.
        AppTestSupport.waitFor(() -> model.getRegisteredUser().getValue() != null);
        UserInfo user = model.getRegisteredUser().getValue();
        // Putting the user in UserCookies and switching the local database to its id logs it in
        // for screens built afterwards, such as PasswordResetActivity.
        UserCookies.getInstance().setUserInfo(user);
        DbManager.switchDb(user.getUserId());
        return user;
    }

    /** The user takes a second before the next tap (taps closer together are dropped as double taps). */
    private static void pause() {
        // Moves the main looper's clock on by one second and runs what falls due, without real
        // waiting.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns the view's CharSequence into a String that equals can compare.
        return String.valueOf(((android.widget.TextView) activity.findViewById(id)).getText());
    }

    private static void type(Activity activity, int id, String text) {
        AppTestSupport.type(((EditText) activity.findViewById(id)), text);
    }
}
