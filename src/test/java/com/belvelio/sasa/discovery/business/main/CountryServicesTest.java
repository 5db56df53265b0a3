/*
 * Walks the country-services flow from the Discover tab: the region picker, the explore page for
 * the picked country, one of its categories and one app in it. Each step waits for the next
 * activity's start intent and builds that activity from it, since a click only records the intent.
 */
package com.belvelio.sasa.discovery.business.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.discovery.business.web.DiscoveryWebActivity;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.region.RegionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Country services from the Discover tab: pick the country, see its popular apps and categories, open a category and an app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountryServicesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.signUpAndLogIn("Tariro");
    }

    @Test
    public void countryServicesOpenForTheCountryPickedWithTheirCategoriesAndApps() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View discover = main.getWindow().getDecorView();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Country Services"));
        AppTestSupport.clickText(discover, "Country Services");

        // the region picker offers the countries that have country services
        RegionActivity regions = Robolectric.buildActivity(RegionActivity.class,
                AppTestSupport.waitForStart(RegionActivity.class)).setup().get();
        // Waiting for one listed country first means the list has loaded before the whole set is
        // read.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(regions).contains("Zambia (+260)"));
        List<String> offered = AppTestSupport.visibleTexts(regions);
        assertTrue(offered.toString(), offered.containsAll(List.of("South Africa (+27)", "Zimbabwe (+263)")));
        // The picker lists only some countries; the expected ones must appear and this one must
        // not.
        assertFalse(offered.contains("Kenya (+254)"));
        // The click is scoped to the list view, so the text match hits a row and not other text on
        // the screen.
        AppTestSupport.clickText(regions.findViewById(com.belvelio.sasa.main.R.id.listview), "Zimbabwe (+263)");

        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class,
                AppTestSupport.waitForStart(ExploreActivity.class)).setup().get();
        // The explore page titles its popular section with the picked country and lists that
        // country's apps and categories; the next line requires one entry to be absent.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(explore).containsAll(List.of("Popular in Zimbabwe", "City Taxi", "Money")));
        assertFalse(AppTestSupport.visibleTexts(explore).contains("Rail Tickets"));

        AppTestSupport.clickText(explore.getWindow().getDecorView(), "Money");
        DiscoveryNextActivity category = Robolectric.buildActivity(DiscoveryNextActivity.class,
                AppTestSupport.waitForStart(DiscoveryNextActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(category).containsAll(List.of("Zesa Tokens", "Micro Loans", "Savings Club")));
        AppTestSupport.clickText(category.getWindow().getDecorView(), "Micro Loans");
        // Picking an app leads to the web activity; the test passes once that start intent is
        // seen.
        AppTestSupport.waitForStart(DiscoveryWebActivity.class);
    }
}
