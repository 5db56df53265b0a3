/*
 * Acts as another app on the phone, a Ludo game, that signs in with this account and asks about
 * its subscription, then checks what the screens send back to it. setUp signs a user in and
 * registers the game's app id, name, package and certificate. Every test installs the game with a
 * certificate, and in the refusal test that certificate differs from the registered one.
 * openFromGame sets the game as the calling package before the screen's lifecycle runs,
 * consentRequest and subscriptionQuery build the URIs it opens, and resultSentToGame decodes the
 * answer sent back through the game's scheme.
 */
package com.belvelio.sasa.main.business.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.BundleJsonUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.wallet.business.wallet.subscription.SubscriptionEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.server.Store;

/** Other apps on the phone signing in with this account, and checking the user's subscription to them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExternalAppAuthTest {

    /**
     * The package, app id and certificate are shared by the registration in setUp and by
     * installGame, and the screens' checks depend on the two agreeing.
     */
    private static final String GAME = "com.example.ludo";
    private static final String APP_ID = "ludo-1001";
    private static final byte[] CERTIFICATE = "Ludo release certificate".getBytes(StandardCharsets.UTF_8);

    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        user = AppTestSupport.signUpAndLogIn("Nyasha");
        Store.registerOpenApp(APP_ID, "Ludo Club", GAME, CERTIFICATE);
    }

    @Test
    public void userGrantsAnotherAppAccessAndItGetsACodeForThisAccount() throws Exception {
        installGame(CERTIFICATE);
        ActivityController<OpenAuthLoginActivity> consent = openFromGame(OpenAuthLoginActivity.class, consentRequest());
        OpenAuthLoginActivity screen = consent.get();
        // Waiting for the confirm button to be enabled gives the screen time to check the request;
        // on refusal the button stays disabled, as the certificate test asserts.
        AppTestSupport.waitFor(() -> screen.findViewById(R.id.confirmTv).isEnabled());
        List<String> texts = AppTestSupport.visibleTexts(screen);
        // The user_info scope lists the nickname and profile photo item and shows the user's name,
        // but does not list the mobile number.
        assertTrue(texts.toString(), texts.containsAll(List.of("Ludo Club", "Your nickname and profile photo", "Nyasha")));
        assertFalse(texts.contains("Your mobile number"));

        AppTestSupport.tap(screen.findViewById(R.id.confirmTv));
        // The answer goes out as an intent started toward the game's scheme, not as an activity
        // result.
        Map<?, ?> result = resultSentToGame(screen);
        // Result 9000 is what this granted path returns, against 4000 on refusal, and the state
        // comes back exactly as the request sent it.
        assertEquals("9000", result.get("result"));
        assertEquals("round-7", result.get("state"));
        // the game's server trades the code for this account's id in the game
        String[] token = Store.redeemCode(APP_ID, (String) result.get("code"));
        assertEquals(Store.openId(user.getUserId(), APP_ID), token[0]);
    }

    @Test
    public void anAppSignedWithAnotherCertificateIsRefused() throws Exception {
        installGame("someone else's certificate".getBytes(StandardCharsets.UTF_8));
        OpenAuthLoginActivity screen = openFromGame(OpenAuthLoginActivity.class, consentRequest()).get();
        Map<?, ?> result = resultSentToGame(screen);
        assertEquals("4000", result.get("result"));
        assertEquals("This app is not registered or its signature does not match", result.get("message"));
        assertFalse(screen.findViewById(R.id.confirmTv).isEnabled());
    }

    @Test
    public void quickLoginGivesTheGameACodeAndLaterANewTokenWithoutAsking() throws Exception {
        installGame(CERTIFICATE);
        AuthLoginActivity quick = openFromGame(AuthLoginActivity.class, Uri.parse("fendano://auth?appId=" + APP_ID)).get();
        AppTestSupport.waitFor(() -> quick.findViewById(R.id.confirmTv).isEnabled());
        // The label shown is Ludo, the installed package's label from installGame, not the
        // registered name Ludo Club.
        assertTrue(AppTestSupport.visibleTexts(quick).contains("Ludo"));
        AppTestSupport.tap(quick.findViewById(R.id.confirmTv));
        ShadowActivity shadow = Shadows.shadowOf(quick);
        // Unlike the consent screen, quick login answers through its activity result, so the code
        // is read from the result intent.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String[] token = Store.redeemCode(APP_ID, shadow.getResultIntent().getStringExtra("code"));
        assertNotNull(token);

        // next time the game (its older entry) signs in again with the token it holds
        Uri again = Uri.parse("fendano://game").buildUpon().appendQueryParameter("appId", APP_ID)
                .appendQueryParameter("openId", token[0]).appendQueryParameter("accessToken", token[1]).build();
        GameLoginActivity game = openFromGame(GameLoginActivity.class, again).get();
        AppTestSupport.waitFor(game::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(game).getResultCode());
        String renewed = Shadows.shadowOf(game).getResultIntent().getStringExtra("access_token");
        assertNotNull(renewed);
        // A fresh access token comes back, different from the one that was sent.
        assertNotEquals(token[1], renewed);
    }

    @Test
    public void anUnsubscribedUserIsSentToSubscribe() throws Exception {
        installGame(CERTIFICATE);
        openFromGame(AuthLoginSubActivity.class, subscriptionQuery());
        Intent editor = AppTestSupport.waitForStart(SubscriptionEditActivity.class);
        // The default given to getBooleanExtra here and in the next test is the opposite of the
        // expected value, so a missing extra fails the assertion.
        assertTrue(editor.getBooleanExtra("isOrder", false));
        assertEquals(APP_ID, editor.getStringExtra("appID"));
    }

    @Test
    public void aSubscribedUserIsShownTheirSubscription() throws Exception {
        installGame(CERTIFICATE);
        // The subscription is recorded before the screen opens, and the screen reads it when it
        // checks the user.
        Store.subscribe(user.getUserId(), APP_ID);
        openFromGame(GameSubActivity.class, subscriptionQuery());
        Intent editor = AppTestSupport.waitForStart(SubscriptionEditActivity.class);
        assertFalse(editor.getBooleanExtra("isOrder", true));
        assertEquals(APP_ID, editor.getStringExtra("appID"));
    }

    /** The game, installed on the phone and signed with this certificate. */
    private static void installGame(byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        // The signature is built from the raw certificate bytes, which must match the bytes given
        // to registerOpenApp.
        info.signatures = new Signature[]{new Signature(certificate)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        // nonLocalizedLabel is what the package manager returns as the app's label, which gives
        // the Ludo text the quick login screen shows.
        info.applicationInfo.nonLocalizedLabel = "Ludo";
        // Installs the package into Robolectric's package manager, so lookups by the game's
        // package name find it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the screen as the game does: a VIEW intent started for a result. */
    private static <A extends Activity> ActivityController<A> openFromGame(Class<A> screen, Uri data) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, data));
        // The calling package is set on the built but not yet created activity, so onCreate
        // already sees the game as its caller.
        Shadows.shadowOf(controller.get()).setCallingPackage(GAME);
        return controller.setup();
    }

    /**
     * The request is a Bundle encoded with bundleToBase64 into the data parameter; its scheme
     * names where the answer goes, which resultSentToGame checks as ludo.
     */
    private static Uri consentRequest() throws Exception {
        Bundle request = new Bundle();
        request.putString("appId", APP_ID);
        request.putString("scope", "user_info");
        request.putString("state", "round-7");
        request.putString("scheme", "ludo://fendano-auth");
        request.putString("session", "s-1");
        return Uri.parse("fendano://oauth").buildUpon().appendQueryParameter("data", BundleJsonUtil.bundleToBase64(request)).build();
    }

    private Uri subscriptionQuery() {
        // The openId comes from the signed-in user, which is why this method is not static.
        return Uri.parse("fendano://sub").buildUpon().appendQueryParameter("appId", APP_ID)
                .appendQueryParameter("openId", Store.openId(user.getUserId(), APP_ID)).build();
    }

    /** The answer the screen sent back to the game through its scheme, once it closed. */
    private static Map<?, ?> resultSentToGame(Activity screen) throws Exception {
        // The answer is read only after the screen has finished.
        AppTestSupport.waitFor(screen::isFinishing);
        Intent answer = Shadows.shadowOf(screen).getNextStartedActivity();
        // The answer must be addressed to the game's package and scheme, and its data parameter
        // decodes back into a map.
        assertEquals(GAME, answer.getPackage());
        assertEquals("ludo", answer.getData().getScheme());
        return BundleJsonUtil.base64ToMap(answer.getData().getQueryParameter("data"));
    }
}
