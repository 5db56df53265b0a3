/*
 * Tests the Account screen reached from the Me tab. setUp signs up and logs in one user shared by
 * both tests. The first test seeds an e-mail with emailState 3 on the Store's account, checks that
 * the screen shows it and the mobile once loaded, and checks that the devices entry starts
 * DevicesActivity. The second links a Google account through AccountLinkActivity by returning a
 * built GoogleSignInAccount as the sign-in result, and checks for the oauth entry. It then reopens
 * the hub, unlinks the account through AccountUnLinkActivity and a confirm dialog, and expects
 * oauth to be empty.
 */
package com.belvelio.sasa.main.business.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainScreen;
import com.belvelio.sasa.main.business.user.devices.DevicesActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import standin.server.Store;

/** Me → Account: the settings hub, and linking / unlinking a Google account (Link account row). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

    /**
     * The logged-in user from setUp; its id selects the Store account that both tests read and
     * write.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Tendai");
    }

    @Test
    public void hubShowsTheAccountFromTheServerAndOpensDevices() throws Exception {
        // Written straight into the Store before the screen opens, so the values on screen can
        // only come from the screen's own fetch; the wait below covers that fetch.
        Store.account(me.getUserId()).email = "tendai@mail.example";
        Store.account(me.getUserId()).emailState = 3;

        AccountActivity account = MainScreen.meRow(MainScreen.open().get(), R.string.me_txt_account);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(account).contains("tendai@mail.example"));
        assertTrue(AppTestSupport.visibleTexts(account).contains(me.getMobile()));

        // Entries are found by their label text. getNextStartedActivity pops the intent, so this
        // checks the one started by that click.
        AppTestSupport.clickText(account.getWindow().getDecorView(), account.getString(R.string.me_txt_bind_device));
        assertEquals(DevicesActivity.class.getName(),
                Shadows.shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleAccountIsLinkedThenUnlinked() throws Exception {
        MainActivity main = MainScreen.open().get();
        AccountActivity account = MainScreen.meRow(main, R.string.me_txt_account);
        AppTestSupport.clickText(account.getWindow().getDecorView(), account.getString(R.string.otp_link_account));
        AccountLinkActivity link = AppTestSupport.openNext(account);

        AppTestSupport.tap(link, R.id.googleImg);
        // Takes the sign-in request the link screen started for a result; its intent is needed to
        // route the reply back to that request.
        ShadowActivity.IntentForResult signIn = Shadows.shadowOf(link).getNextStartedActivityForResult();
        // what Google Sign-In answers for the account the user picked
        GoogleSignInAccount picked = GoogleSignInAccount.zaa("{\"id\":\"g-" + me.getUserId() + "\",\"tokenId\":\"t\","
                + "\"displayName\":\"Tendai M\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        // The account goes in the "googleSignInAccount" extra of a RESULT_OK reply. Its id, "g-"
        // plus the user id, is the key the oauth check below looks up.
        Shadows.shadowOf(link).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", picked));
        // The Store is checked only once the link screen has finished, which marks the end of
        // linking.
        AppTestSupport.waitFor(link::isFinishing);
        assertTrue(Store.account(me.getUserId()).oauth.containsKey("g-" + me.getUserId()));

        // back on the hub, the row shows the linked account and now opens the unlink page
        AccountActivity again = MainScreen.meRow(main, R.string.me_txt_account);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(again).contains("Tendai M"));
        AppTestSupport.clickText(again.getWindow().getDecorView(), again.getString(R.string.otp_link_account));
        AccountUnLinkActivity unlink = AppTestSupport.openNext(again);
        assertTrue(AppTestSupport.visibleTexts(unlink).contains("Tendai M"));
        AppTestSupport.tap(unlink, R.id.unLinkTv);
        // The confirm button of the unlink dialog carries the otp_link_account_verify_now label.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), unlink.getString(R.string.otp_link_account_verify_now));
        AppTestSupport.waitFor(unlink::isFinishing);
        assertTrue(Store.account(me.getUserId()).oauth.isEmpty());
    }
}
