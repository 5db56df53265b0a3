/*
 * Checks how links opened from outside the app are handled. Each test starts the splash with an
 * ACTION_VIEW Intent or a Firebase dynamic-link extra, takes the screen the splash goes to, and
 * follows the chain of started activities to a page that must show the linked content. Main is
 * only created, not resumed, because it acts on links in onCreate. started() removes Intents from
 * Robolectric's queue as it reads them, so a later call on the same activity sees only what is
 * left.
 */
package com.belvelio.sasa.main.business.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.user.PodCastPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.fendano.podcast.PodCastAudioPlaySerVice;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.belvelio.fendano.podcast.main.PodCastMainActivity;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;
import com.belvelio.sasa.post.business.post.PostDetailActivity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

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
        // The link is the splash's launch Intent, as when the system opens the app for it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        AppTestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the Intent from the splash's queue.
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Returns the first started Intent whose component class matches className, and removes every
     * Intent up to and including it. Intents without a component are skipped, and null means the
     * queue ran out without a match.
     */
    private static Intent started(Activity activity, String className) {
        Intent next;
        // Each call removes one Intent, so the loop ends when the queue returns null.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's screen: the video page's list sits below the player
    public void sharedWatchVideoOpensInsideMain() throws Exception {
        UserInfo uploader = AppTestSupport.signUpAndLogIn("Victor");
        String videoId = Store.publishVideo(uploader.getUserId(), "Sunset over Kariba");
        // The viewer is a second user, different from the uploader.
        AppTestSupport.signUpAndLogIn("Wendy");
        Intent main = openFromSplash(new Intent(Intent.ACTION_VIEW,
                Uri.parse("fendano://com.belvelio.sasa.open/watch?key=sasaiwatch&videoId=" + videoId)));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Only onCreate runs, and the Watch home Intent must already be queued after it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).create().get();
        Intent watch = started(activity, WatchMainActivity.class.getName());
        assertNotNull("the watch screen is opened", watch);

        // the watch home goes on to the video's page, which loads it from the watch service
        WatchMainActivity home = Robolectric.buildActivity(WatchMainActivity.class, watch).setup().get();
        // The Watch home in turn starts the video page, whose Intent is read from the home's own
        // queue.
        Intent detail = started(home, VideoDetailActivity.class.getName());
        assertNotNull("the video's page is opened", detail);
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        // The video's title is loaded from the server asynchronously, so the test polls for it.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Sunset over Kariba"));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void sharedPodcastEpisodeOpensInThePlayer() throws Exception {
        UserInfo host = AppTestSupport.signUpAndLogIn("Tendai");
        String audioId = Store.publishAudio(host.getUserId(), "Harare Mornings", "Rain on the jacarandas");
        AppTestSupport.signUpAndLogIn("Lindi");
        PodCastPrefs.getInstance().setWelcomeSwitch(false); // a listener who has picked her topics already
        Intent main = openFromSplash(new Intent(Intent.ACTION_VIEW,
                Uri.parse("fendano://com.belvelio.sasa.open/podCast?key=sasaipodcast&audioid=" + audioId)));
        // The controller is not kept: creating main is enough for it to start the podcast home.
        Robolectric.buildActivity(MainActivity.class, main).create();

        // podcast home, which looks the episode up and opens its album's player at it
        Intent podcast = AppTestSupport.waitForStart(PodCastMainActivity.class);
        Robolectric.buildActivity(PodCastMainActivity.class, podcast).setup();
        Intent player = AppTestSupport.waitForStart(PodCastPlayerDetailsActivity.class);
        // the player binds the play service, as the system would
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly, and its binder is registered for that Intent so the
        // player's bindService call connects to it.
        PodCastAudioPlaySerVice service = Robolectric.buildService(PodCastAudioPlaySerVice.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PodCastAudioPlaySerVice.class),
                new ComponentName(app, PodCastAudioPlaySerVice.class), service.onBind(null));
        PodCastPlayerDetailsActivity page = Robolectric.buildActivity(PodCastPlayerDetailsActivity.class, player).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(page).contains("Rain on the jacarandas"));
    }

    @Test
    public void sharedPayLinkHandsThePaymentToMain() throws Exception {
        AppTestSupport.signUpAndLogIn("Paul");
        Intent main = openFromSplash(new Intent(Intent.ACTION_VIEW,
                Uri.parse("fendano://com.belvelio.sasa.open/sdk?key=PaySdk&PaySdkId=sdk-1&paymentId=pay-7")));
        // The splash itself packs the link into a PaySDKData under PAY_DATA, with the paymentId
        // taken from the link's query.
        PaySDKData data = (PaySDKData) main.getSerializableExtra("PAY_DATA");
        assertEquals("pay-7", data.getPaymentId());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).create().get();
        // paySdkId is a static on BaseApplication; after create it must read "", meaning main has
        // taken the link.
        assertEquals("the main screen took the pay link over", "", BaseApplication.paySdkId);
        // The pay screen is matched by its class name string and must carry the same PAY_DATA.
        Intent pay = started(activity, "com.belvelio.sasa.pay.business.paysdk.PaySDKThirdPartyCallActivity");
        assertEquals("pay-7", ((PaySDKData) pay.getSerializableExtra("PAY_DATA")).getPaymentId());
    }

    @Test
    public void sharedMomentOpensInsideMain() throws Exception {
        UserInfo author = AppTestSupport.signUpAndLogIn("Ama");
        String articleId = Store.postMoment(author.getUserId(), "Sunrise over Lake Kariba");
        AppTestSupport.signUpAndLogIn("Mo");
        // This link's host differs from the other tests' links, and main is still expected to open
        // the moment page.
        Intent main = openFromSplash(new Intent(Intent.ACTION_VIEW,
                Uri.parse("fendano://deeplink.example/moment?key=sasaimoment&articleId=" + articleId)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).create().get();
        Intent detail = started(activity, PostDetailActivity.class.getName());
        assertNotNull("the moment screen is opened", detail);
        PostDetailActivity moment = Robolectric.buildActivity(PostDetailActivity.class, detail).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(moment).contains("Sunrise over Lake Kariba"));
        // The author's nickname appears on the page along with the moment's text.
        assertTrue(AppTestSupport.visibleTexts(moment).contains("Ama"));
    }

    @Test
    public void inviteLinkRecordsTheReferralInstall() throws Exception {
        UserInfo inviter = AppTestSupport.signUpAndLogIn("Ivy");
        // Clearing the user info makes the splash treat the device as new, so it goes to the start
        // screen.
        UserCookies.resetUserInfo(); // a new device
        Intent link = new Intent(Intent.ACTION_VIEW);
        // Only the deep link is set; the other fields of the dynamic-link data are null or zero.
        DynamicLinkData data = new DynamicLinkData(null,
                "https://chat-app.example/invite?invitedby=" + inviter.getUserId(), 0, 0L, null, null);
        // The data is serialized under the dynamic-link extra key, as if the link had come through
        // Firebase Dynamic Links.
        SafeParcelableSerializer.serializeToIntentExtra(data, link, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");

        Intent next = openFromSplash(link);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The referral is looked up on the server by this device's id.
        String device = DeviceUtils.getDeviceId();
        // The install is recorded asynchronously, so the test polls until the server has an entry.
        AppTestSupport.waitFor(() -> Store.referralInstall(device) != null);
        // The stored value is the inviter's user id parsed as a Long.
        assertEquals(Long.valueOf(inviter.getUserId()), Store.referralInstall(device));
    }
}
