/*
 * Opens the Wi-Fi finder from the main screen as a logged-in user and gives the phone a network
 * location. It then taps the centre of the map until the nearby hotspot's name and address show.
 * Location permissions and an enabled network provider are set up first so that the finder can get
 * a fix.
 */
package com.belvelio.sasa.common.wififinder;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.android.MapTestRunner;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.main.business.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The Wi-Fi finder from the Discover tab: the hotspots near the phone are marked on the map; a marker shows its hotspot. */
@RunWith(MapTestRunner.class)
public class WifiFinderTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.signUpAndLogIn("Farai");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix simulated in the test uses this provider, so the provider is enabled here.
        Shadows.shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static LocationManager locations() {
        // Looked up again on each call; the shadow calls in setUp and in the test both go through
        // it.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void theHotspotWhereThePhoneIsShowsOnTheMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Wi-Fi Finder"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Wi-Fi Finder");
        // The click only records a start intent; the test builds the finder from that intent so it
        // runs with the extras the app gave it.
        WifiFinderActivity finder = Robolectric.buildActivity(WifiFinderActivity.class,
                AppTestSupport.waitForStart(WifiFinderActivity.class)).setup().get();

        // the phone is at Harare's Central Library (within the default reminder distance of its hotspot)
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-17.82920);
        here.setLongitude(31.05220);
        here.setAccuracy(5);
        Shadows.shadowOf(locations()).simulateLocation(here);

        android.view.View map = finder.findViewById(R.id.mapview);
        // The tap is inside the waited condition, so it repeats until a marker is under the centre
        // and its info shows; one early tap could land before the markers exist.
        AppTestSupport.waitFor(() -> {
            AppTestSupport.tapAt(map, 0.5f, 0.5f);
            return AppTestSupport.visibleTexts(finder).contains("Library-Free");
        });
        // The marker's info also carries the hotspot's address.
        assertTrue(AppTestSupport.visibleTexts(finder).contains("Samora Machel Ave, Harare"));
    }
}
