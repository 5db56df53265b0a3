/*
 * Tests the login paths. registeredWithPassword signs a user up, then requests a new SMS code
 * through RegisterViewModel and uses it to set a password for the password logins. open builds an
 * activity from an intent and gives it window focus. nextScreen waits for the next started intent
 * and pops it. assertMainOpensFor checks that this intent names MainActivity and that UserCookies
 * holds the given user. Each test clears or logs out the session first, then drives the screens by
 * typing, tapping and feeding in intents or activity results, reading one-time codes from the
 * Store.
 */
package com.belvelio.sasa.main.business.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.start.SplashActivity;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;
import com.belvelio.sasa.main.business.view.VerifyCodesView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.server.Store;

/** Logging in: by one-time code, by password, as the remembered user, by platform, by the exchange app, legacy page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Used by registeredWithPassword and by the tests that log in with it.
     */
    private static final String PASSWORD = "Secret123";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    /** A registered user (+263) whose password is set through the app's forgotten-password request. */
    private static UserInfo registeredWithPassword(String nickname) throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn(nickname);
        String mobile = user.getMobile();
        // Sign-up leaves a code for this mobile in the Store; it is kept to tell the next code
        // apart from it.
        String signUpCode = Store.lastOtp(mobile);
        RegisterViewModel model = new RegisterViewModel(RuntimeEnvironment.getApplication());
        // The wait below ends once the Store holds a code different from the sign-up one.
        model.sendSmsCode(mobile, "2", "263");
        AppTestSupport.waitFor(() -> !Store.lastOtp(mobile).equals(signUpCode));
        // The code just sent is paired with the new password; null is passed as the third
        // argument.
        model.retrievePassword(mobile, Store.lastOtp(mobile), null, PASSWORD, zimbabwe());
        // Completion is read from getSizeLiveData holding 1.
        AppTestSupport.waitFor(() -> Integer.valueOf(1).equals(model.getSizeLiveData().getValue()));
        return user;
    }

    /**
     * Country code 263 with id ZW, matching the +263 numbers the signed-up users are shown with.
     */
    private static Region zimbabwe() {
        Region region = new Region();
        region.setCountryCode("263");
        region.setCountryId("ZW");
        return region;
    }

    /**
     * Setup takes the activity up to visible; windowFocusChanged adds the focus event as well.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Waits, then pops, so each call consumes one intent; a second call waits for another.
     */
    private static Intent nextScreen(Activity activity) throws Exception {
        AppTestSupport.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks both the intent and the session: the cached user id must be that of the given user.
     */
    private static void assertMainOpensFor(Activity activity, UserInfo user) throws Exception {
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertTrue(UserCookies.isLoggedIn());
        assertEquals(user.getUserId(), UserCookies.getUserInfo().getUserId());
    }

    private static void type(Activity activity, int id, String text) {
        AppTestSupport.type(((EditText) activity.findViewById(id)), text);
    }

    @Test
    public void logInWithPhoneAndOneTimeCode() throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn("Otto");
        // Clears the stored user info so the login starts as on a logged-out device; the earlier
        // code is kept to spot the new one.
        UserCookies.resetUserInfo();
        String earlierCode = Store.lastOtp(user.getMobile());

        LoginVisitorByOTPActivity login = open(LoginVisitorByOTPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginVisitorByOTPActivity.class).putExtra("type", 2));
        type(login, R.id.phoneAccountEt, user.getMobile());
        View viaSms = login.findViewById(R.id.tv_via_sms);
        AppTestSupport.waitFor(viaSms::isEnabled); // the number is checked 2 s after typing
        AppTestSupport.tap(viaSms);
        // Tapping starts the code screen directly, so the intent can be popped without a wait.
        Intent verify = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(GetVerificationCodeActivity.class.getName(), verify.getComponent().getClassName());

        // The wait below uses String.valueOf, so a mobile with no code yet compares as the text
        // "null" instead of failing.
        GetVerificationCodeActivity<?> codeScreen = open(GetVerificationCodeActivity.class, verify);
        // the code is typed once the app has shown that it was sent
        AppTestSupport.waitFor(() -> !String.valueOf(Store.lastOtp(user.getMobile())).equals(earlierCode)
                && AppTestSupport.lastToastTexts().contains("Sent successfully"));
        VerifyCodesView codes = codeScreen.findViewById(R.id.verify_code_view);
        AppTestSupport.type(codes.getEditText(), Store.lastOtp(user.getMobile()));
        assertMainOpensFor(codeScreen, user);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        UserInfo user = registeredWithPassword("Pia");
        UserCookies.resetUserInfo();

        // reached from the one-time-code screen's "log in with password"
        LoginVisitorByOTPActivity otp = open(LoginVisitorByOTPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginVisitorByOTPActivity.class));
        type(otp, R.id.phoneAccountEt, user.getMobile());
        // The typed number carries over to the password screen, as the check on userNameTv shows.
        AppTestSupport.tap(otp.findViewById(R.id.switchLoginTypeTv));
        // The password screen is built from the intent the code screen started.
        LoginVisitorByPwdActivity login = open(LoginVisitorByPwdActivity.class, Shadows.shadowOf(otp).getNextStartedActivity());
        assertEquals(user.getMobile(), ((EditText) login.findViewById(R.id.userNameTv)).getText().toString());

        type(login, R.id.pwdTv, PASSWORD);
        AppTestSupport.tap(login.findViewById(R.id.confirmTv));
        assertMainOpensFor(login, user);
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn("Sipho");
        UserCookies.resetUserInfo();
        // Start → Log in → log in with password → forgot password
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the session cleared, the splash leads to StartActivity.
        com.belvelio.sasa.main.business.start.StartActivity start = open(com.belvelio.sasa.main.business.start.StartActivity.class, nextScreen(splash));
        AppTestSupport.tap(start, R.id.toLoginTv);
        // Each openNext builds a screen from the intent the previous screen started; the password
        // screen is kept for the end of the test.
        LoginVisitorByOTPActivity otp = AppTestSupport.openNext(start);
        type(otp, R.id.phoneAccountEt, user.getMobile());
        AppTestSupport.tap(otp.findViewById(R.id.switchLoginTypeTv));
        LoginVisitorByPwdActivity login = AppTestSupport.openNext(otp);
        AppTestSupport.tap(login.findViewById(R.id.ForgetTv_1));
        com.belvelio.sasa.main.business.user.password.PasswordForgetWayActivity way = AppTestSupport.openNext(login);
        AppTestSupport.tap(way.findViewById(R.id.cl_reset_phone_number));
        com.belvelio.sasa.main.business.user.password.PasswordForgetPhoneActivity phone = AppTestSupport.openNext(way);
        type(phone, R.id.et_phone_number, user.getMobile());
        // The same delayed number check as on the login screen.
        AppTestSupport.waitFor(() -> phone.findViewById(R.id.tv_via_sms).isEnabled());
        AppTestSupport.tap(phone.findViewById(R.id.tv_via_sms));
        GetVerificationCodeActivity<?> code = AppTestSupport.openNext(phone);
        AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains(code.getString(R.string.common_tip_sent_sus)));
        AppTestSupport.type(((VerifyCodesView) code.findViewById(R.id.verify_code_view)).getEditText(), Store.lastOtp(user.getMobile()));
        // Once the code is accepted, the code screen starts the new-password screen.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(code).peekNextStartedActivity() != null);
        com.belvelio.sasa.main.business.user.password.PasswordForgetNewActivity reset = AppTestSupport.openNext(code);
        // The password is typed into the passwordEdit inside PasswordEditView.
        AppTestSupport.type(((com.belvelio.sasa.common.view.PasswordEditView) reset.findViewById(R.id.et_password)).passwordEdit, "NewPass456");
        AppTestSupport.tap(reset.findViewById(R.id.tv_reset));
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(reset.getString(R.string.me_tip_pwd_change_sus)));
        // OK is looked for in the topmost window, where the success dialog sits.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), reset.getString(R.string.common_ctrl_ok));
        assertTrue(reset.isFinishing());

        // back on the login screen (the number still typed), with the new password
        type(login, R.id.pwdTv, "NewPass456");
        // The password screen stays alive under the reset flow, so its state, including the
        // number, is reused.
        AppTestSupport.tap(login.findViewById(R.id.confirmTv));
        assertMainOpensFor(login, user);
    }

    @Test
    public void logBackInAsTheRememberedUser() throws Exception {
        UserInfo user = registeredWithPassword("Rita");
        // Unlike resetUserInfo, logout leaves the splash opening LoginVisitorActivity with the
        // remembered nickname, as the next checks show.
        UserCookies.logout();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextScreen(splash);
        assertEquals(LoginVisitorActivity.class.getName(), next.getComponent().getClassName());
        LoginVisitorActivity login = open(LoginVisitorActivity.class, next);
        assertTrue(AppTestSupport.visibleTexts(login).contains("Rita"));

        type(login, R.id.pwdEd, PASSWORD);
        View confirm = login.findViewById(R.id.confirmTv);
        // The confirm button enables asynchronously after the password is typed.
        AppTestSupport.waitFor(confirm::isEnabled);
        AppTestSupport.tap(confirm);
        assertMainOpensFor(login, user);
    }

    /** A user who linked a Google account logs in with it: Start → Log in → Google; Google answers with that account. */
    @Test
    public void googleSignInLogsInTheUserWhoLinkedThatGoogleAccount() throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn("Gugu");
        // The link is written straight into the Store, keyed by authUserId with type 1; the Google
        // id returned below must match it.
        Store.Oauth google = new Store.Oauth();
        google.type = 1;
        google.authUserId = "g-" + user.getUserId();
        Store.account(user.getUserId()).oauth.put(google.authUserId, google);
        UserCookies.resetUserInfo();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        com.belvelio.sasa.main.business.start.StartActivity start = open(com.belvelio.sasa.main.business.start.StartActivity.class, nextScreen(splash));
        AppTestSupport.tap(start, R.id.toLoginTv);
        LoginVisitorByOTPActivity login = AppTestSupport.openNext(start);
        AppTestSupport.tap(login.findViewById(R.id.googleImg));
        ShadowActivity.IntentForResult signIn = Shadows.shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("Google's sign-in screen is started", signIn);
        // what Google Sign-In answers for the account the user picked
        GoogleSignInAccount picked = GoogleSignInAccount.zaa("{\"id\":\"g-" + user.getUserId() + "\",\"tokenId\":\"t\","
                + "\"displayName\":\"Gugu G\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        // The reply is routed to the same request as the sign-in intent; the login then has to
        // resolve the user through the linked id.
        Shadows.shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", picked));
        assertMainOpensFor(login, user);
    }

    @Test
    public void facebookLoginShowsThatItIsNotAvailable() throws Exception {
        // Opened without a type extra.
        LoginVisitorByOTPActivity login = open(LoginVisitorByOTPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginVisitorByOTPActivity.class));
        AppTestSupport.tap(login.findViewById(R.id.facebookImg));
        // Tapping facebookImg shows only a toast and starts no activity.
        assertEquals("Something went wrong. Please try again.", AppTestSupport.lastToastTexts().get(0));
        assertEquals(null, Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void exchangeAppLoginAsksToInstallTheCompanionApp() throws Exception {
        // Turns the exchange entry on in the server config; the finally block sets it back to show
        // 0 so that later tests see it hidden.
        Store.config.put("exchange", "{\"show\":\"1\"}");
        try {
            V2LoginActivity<?> login = open(V2LoginActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), V2LoginActivity.class).putExtra("type", 0));
            View exchange = login.findViewById(R.id.ll_fendano_ex);
            // The entry becomes visible once the config has been read.
            AppTestSupport.waitFor(() -> exchange.getVisibility() == View.VISIBLE);
            // the exchange SDK refuses requests in the first 2 s after boot
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            AppTestSupport.tap(exchange);
            // No companion app is installed on the Robolectric device, so the download dialog is
            // expected.
            AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Download required"));
            assertTrue(AppTestSupport.latestDialogTexts().contains("The app is not installed on this device. Please download it first."));
        } finally {
            Store.config.put("exchange", "{\"show\":\"0\"}");
        }
    }

    @Test
    public void legacyLoginPageLogsInWithPhoneAndPassword() throws Exception {
        UserInfo user = registeredWithPassword("Leo");
        UserCookies.resetUserInfo();

        LoginActivity login = open(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", 0));
        // Waits for the country prefix to load; the page starts on code login, step 1.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(login).contains("+263"));
        assertTrue(AppTestSupport.visibleTexts(login).contains("Verification code login"));
        assertTrue(AppTestSupport.visibleTexts(login).contains("Get code via SMS")); // step 1's SMS link
        // The switch opens an action-sheet dialog; choosing Mobile login changes the page to phone
        // and password.
        AppTestSupport.tap(login.findViewById(R.id.switchLoginTypeTv));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // lays the action sheet's list out
        AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mobile login");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(login).contains("Mobile login"));
        type(login, R.id.phoneEt, user.getMobile());
        type(login, R.id.passwordEt, PASSWORD);
        AppTestSupport.tap(login.findViewById(R.id.confirmTv));
        assertMainOpensFor(login, user);
        // The session must hold a token, not an empty string.
        assertNotEquals("", UserCookies.getUserInfo().getToken());
    }
}
