package com.belvelio.sasa.main.business.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.server.Store;

/** Links opened from outside the app: the splash records them and the main screen acts on them. */
@RunWith(RobolectricTestRunner.class)
public class SplashLinksTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    // Main is only created: its tab pages come from modules not in this build, and the links are handled in onCreate.

    /** Starts the splash with the link and returns the screen it goes on to. */
    private static Intent openFromSplash(Intent link) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        AppTestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    private static Intent started(Activity activity, String className) {
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void sharedWatchVideoOpensInsideMain() throws Exception {
        AppTestSupport.signUpAndLogIn("Wendy");
        Intent main = openFromSplash(new Intent(Intent.ACTION_VIEW,
                Uri.parse("fendano://com.belvelio.sasa.open/watch?key=sasaiwatch&videoId=v42")));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).create().get();
        Intent watch = started(activity, "com.belvelio.sasa.watch.business.main.WatchMainActivity");
        assertNotNull("the watch screen is opened", watch);
        assertEquals("v42", watch.getStringExtra("videoId"));
    }

    @Test
    public void sharedPayLinkHandsThePaymentToMain() throws Exception {
        AppTestSupport.signUpAndLogIn("Paul");
        Intent main = openFromSplash(new Intent(Intent.ACTION_VIEW,
                Uri.parse("fendano://com.belvelio.sasa.open/sdk?key=PaySdk&PaySdkId=sdk-1&paymentId=pay-7")));
        PaySDKData data = (PaySDKData) main.getSerializableExtra("PAY_DATA");
        assertEquals("pay-7", data.getPaymentId());

        Robolectric.buildActivity(MainActivity.class, main).create();
        assertEquals("the main screen took the pay link over", "", BaseApplication.paySdkId);
    }

    @Test
    public void sharedMomentIsTakenOverByMain() throws Exception {
        AppTestSupport.signUpAndLogIn("Mo");
        Intent main = openFromSplash(new Intent(Intent.ACTION_VIEW,
                Uri.parse("fendano://deeplink.example/moment?key=sasaimoment&articleId=a-9")));
        assertEquals("a-9", BaseApplication.articleId);

        Robolectric.buildActivity(MainActivity.class, main).create();
        assertEquals("the main screen opened the moment", "", BaseApplication.articleId);
    }

    @Test
    public void inviteLinkRecordsTheReferralInstall() throws Exception {
        UserInfo inviter = AppTestSupport.signUpAndLogIn("Ivy");
        UserCookies.resetUserInfo(); // a new device
        Intent link = new Intent(Intent.ACTION_VIEW);
        DynamicLinkData data = new DynamicLinkData(null,
                "https://chat-app.example/invite?invitedby=" + inviter.getUserId(), 0, 0L, null, null);
        SafeParcelableSerializer.serializeToIntentExtra(data, link, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");

        Intent next = openFromSplash(link);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        String device = DeviceUtils.getDeviceId();
        AppTestSupport.waitFor(() -> Store.referralInstall(device) != null);
        assertEquals(Long.valueOf(inviter.getUserId()), Store.referralInstall(device));
    }
}
