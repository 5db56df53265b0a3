/*
 * Drives the delete-account screens under Robolectric, checking what each step shows, where it
 * leads, and what it leaves in Store, Deletions and the phone's prefs. setUp signs up and logs in
 * a fresh user before every test. open, openVerification and openConfirmation walk the flow
 * forward by tapping confirmTv, each building on the one before, so a test can start at the wallet
 * check, the identity step or the final confirmation. step reads the fragment now in contentFL,
 * which is how each test tells which step is shown.
 */
package com.belvelio.fendano.delete.account.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belvelio.fendano.delete.account.R;
import com.belvelio.fendano.delete.account.view.VerifyCodesView;
import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.start.StartActivity;
import com.belvelio.sasa.main.business.user.account.AccountActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.server.Deletions;
import standin.server.Store;

/** Me → Account → Delete account: the five steps (reasons, wallet check, terms, identity, final confirmation). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeleteAccountTest {

    /**
     * The logged-in user; its id keys every server record the tests seed and check.
     */
    private UserInfo me;

    /**
     * Runs before each test, so every test starts with a newly signed-up user who is logged in.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Rudo");
    }

    @Test
    public void reasonsPickedFromAccountSettingsAreSavedThenTheWalletIsChecked() throws Exception {
        // Enters through the account settings' delete entry and builds the screen from the intent
        // that entry started, so the test also checks that the entry really opens
        // DeleteAccountActivity.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        AppTestSupport.clickText(account.getWindow().getDecorView(), account.getString(R.string.del_account));
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                AppTestSupport.waitForStart(DeleteAccountActivity.class)).setup().get();
        // The reasons appear only after the screen is set up, so the test waits for the option's
        // text before clicking it.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains("Privacy concerns"));

        AppTestSupport.clickText(screen.getWindow().getDecorView(), "Privacy concerns");
        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        AppTestSupport.waitFor(() -> step(screen) instanceof DelAccountStep2Fragment);
        // Picking one reason and confirming must both move on to the wallet check and leave the
        // list [3] saved for this user.
        assertEquals(List.of(3), Deletions.reasons(me.getUserId()));
    }

    @Test
    public void moneyLeftInTheWalletBlocksDeletionAndLeadsToTheWallet() throws Exception {
        // Seeds a balance of 12.5 in USD; the wallet step is expected to show it with two
        // decimals, as USD 12.50.
        Store.account(me.getUserId()).payBalances.put("USD", new java.math.BigDecimal("12.5"));
        DeleteAccountActivity screen = open();
        // no reason picked: straight on to the wallet check
        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        // With money left, the step shows the amount together with the step-2 tip.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains("USD 12.50"));
        assertTrue(AppTestSupport.visibleTexts(screen).contains(screen.getString(R.string.del_account_step2_tip)));

        // Confirming here must start MainActivity with extra_wallet set to true, while the
        // deletion flow stays on step 2.
        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        Intent wallet = AppTestSupport.waitForStart(MainActivity.class);
        assertTrue(wallet.getBooleanExtra("extra_wallet", false));
        assertTrue(step(screen) instanceof DelAccountStep2Fragment);
    }

    @Test
    public void anEmptyWalletMovesOnToTheTermsWhichLeadToVerification() throws Exception {
        // With no balance seeded, the wallet check passes after the first confirm and the flow
        // goes straight to the terms.
        DeleteAccountActivity screen = open();
        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        AppTestSupport.waitFor(() -> step(screen) instanceof DelAccountStep3Fragment);
        // The terms shown must be the text Deletions keeps under key "2".
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains(Deletions.terms.get("2")));

        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        AppTestSupport.waitFor(() -> step(screen) instanceof DelAccountStep4Fragment);
    }

    @Test
    public void aCodeMailedToTheVerifiedAddressProvesItIsTheOwner() throws Exception {
        // With this email and emailState 3, the email row must appear next to the mobile row; with
        // no linked Google account, the Google row stays gone.
        Store.account(me.getUserId()).email = "rudo@mail.example";
        Store.account(me.getUserId()).emailState = 3;
        DeleteAccountActivity screen = openVerification();
        View email = screen.findViewById(R.id.emailView);
        AppTestSupport.waitFor(() -> email.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mobileView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.thirdGoogleView).getVisibility());

        AppTestSupport.tap(email);
        // Waits for both the issued code and a disabled codeTv before typing, the same order
        // openConfirmation keeps for the SMS code.
        AppTestSupport.waitFor(() -> Store.lastOtp("rudo@mail.example") != null && !screen.findViewById(R.id.codeTv).isEnabled());
        // Typing the code the server issued for that address is enough to reach step 5, with no
        // further tap.
        AppTestSupport.type(((VerifyCodesView) screen.findViewById(R.id.verifyCodesView)).getCodeEt(), Store.lastOtp("rudo@mail.example"));
        AppTestSupport.waitFor(() -> step(screen) instanceof DelAccountStep5Fragment);
    }

    @Test
    public void theLinkedGoogleAccountProvesItIsTheOwner() throws Exception {
        // what linking the Google account (Account → Link account) left on the server
        Store.Oauth google = new Store.Oauth();
        // Builds the oauth record that a linked account leaves: type 1, and an authUserId built
        // from the user id and also used as its key.
        google.type = 1;
        google.authUserId = "g-" + me.getUserId();
        Store.account(me.getUserId()).oauth.put(google.authUserId, google);
        DeleteAccountActivity screen = openVerification();
        View row = screen.findViewById(R.id.thirdGoogleView);
        // Because an oauth record is linked, the identity step shows the third-party Google row.
        AppTestSupport.waitFor(() -> row.getVisibility() == View.VISIBLE);

        AppTestSupport.tap(row);
        // Tapping the row starts a sign-in activity for result. The test answers it with RESULT_OK
        // and an account whose id equals the linked authUserId, and that alone must lead to step
        // 5.
        ShadowActivity.IntentForResult signIn = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        GoogleSignInAccount picked = GoogleSignInAccount.zaa("{\"id\":\"g-" + me.getUserId() + "\",\"tokenId\":\"t\","
                + "\"displayName\":\"Rudo M\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        Shadows.shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", picked));
        AppTestSupport.waitFor(() -> step(screen) instanceof DelAccountStep5Fragment);
    }

    @Test
    public void anSmsCodeThenTheFinalConfirmationDeletesTheAccountAndReturnsToTheStart() throws Exception {
        // Starts at the final confirmation, reached through the SMS code sent to the user's
        // mobile.
        DeleteAccountActivity screen = openConfirmation(me);

        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        // Confirming must end at StartActivity with intoType delete_account, with the server
        // account removed and the phone no longer logged in.
        Intent start = AppTestSupport.waitForStart(StartActivity.class);
        assertEquals("delete_account", start.getStringExtra("intoType"));
        assertNull(Store.account(me.getUserId()));
        assertFalse(UserCookies.isLoggedIn());
    }

    @Test
    public void theFinalConfirmationKeepsThePayDataOfAnotherUserOfThePhone() throws Exception {
        // Tendai used her wallet on this phone before Rudo logged in
        UserInfo tendai = AppTestSupport.signUpAndLogIn("Tendai");
        // Saved while the other user is the current one, so the token is stored under that user.
        PaySharedPrefs.getInstance().setAccountToken("tendai-pay");
        UserCookies.getInstance().setUserInfo(me);
        // Switches both the current user and the local database back to the deleted user before
        // that user's open id is stored.
        DbManager.switchDb(me.getUserId());
        PaySharedPrefs.getInstance().setOpenId("rudo-open");
        DeleteAccountActivity screen = openConfirmation(me);

        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        AppTestSupport.waitForStart(StartActivity.class);
        // Reads the prefs as each user in turn: the other user's token must survive, while the
        // deleted user's open id reads back empty.
        UserCookies.getInstance().setUserInfo(tendai);
        assertEquals("tendai-pay", PaySharedPrefs.getInstance().getAccountToken());
        UserCookies.getInstance().setUserInfo(me);
        assertEquals("", PaySharedPrefs.getInstance().getOpenId());
    }

    /** The deletion screen as the account settings open it. */
    private static DeleteAccountActivity open() throws Exception {
        // Builds the screen directly, without the settings entry, and returns once confirmTv is
        // visible, meaning step 1 can be confirmed.
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        AppTestSupport.waitFor(() -> screen.findViewById(R.id.confirmTv).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Steps 1 to 3 with no reason, an empty wallet and the terms accepted: the verification step. */
    private static DeleteAccountActivity openVerification() throws Exception {
        DeleteAccountActivity screen = open();
        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        // The next tap needs confirmTv visible again, so the wait covers both the step-3 fragment
        // and the button.
        AppTestSupport.waitFor(() -> step(screen) instanceof DelAccountStep3Fragment
                && screen.findViewById(R.id.confirmTv).getVisibility() == View.VISIBLE);
        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        AppTestSupport.waitFor(() -> step(screen) instanceof DelAccountStep4Fragment);
        return screen;
    }

    /** Then the SMS code: the final confirmation. */
    private static DeleteAccountActivity openConfirmation(UserInfo me) throws Exception {
        // Uses the mobile row, which every test user has, to get past identity checking.
        DeleteAccountActivity screen = openVerification();
        View mobile = screen.findViewById(R.id.mobileView);
        AppTestSupport.waitFor(() -> mobile.getVisibility() == View.VISIBLE);
        AppTestSupport.tap(mobile);
        // typed once the app has taken the "code sent" answer (resend disabled), as a user would
        AppTestSupport.waitFor(() -> Store.lastOtp(me.getMobile()) != null && !screen.findViewById(R.id.codeTv).isEnabled());
        // Reads the code the server last issued for the user's mobile and types it into the code
        // field.
        AppTestSupport.type(((VerifyCodesView) screen.findViewById(R.id.verifyCodesView)).getCodeEt(), Store.lastOtp(me.getMobile()));
        AppTestSupport.waitFor(() -> step(screen) instanceof DelAccountStep5Fragment);
        return screen;
    }

    /**
     * Returns whichever fragment contentFL holds now; the tests compare its class to tell which
     * step is shown.
     */
    private static Fragment step(DeleteAccountActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.contentFL);
    }
}
