package com.belvelio.sasa.post;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;

/** Test helper of the moments tests: the main screen opened on the Moments tab (main tab 3) by tapping it. */
public final class MomentsTab {

    private MomentsTab() {
    }

    /** Opens the main screen and taps its Moments tab; returns the main screen. */
    public static MainActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        TabLayout tabs = main.findViewById(com.belvelio.sasa.main.R.id.tabLayout);
        AppTestSupport.tap(tabs.getTabAt(3).view);
        AppTestSupport.waitFor(() -> main.findViewById(R.id.tv_moments_post) != null && main.findViewById(R.id.tv_moments_post).isShown());
        return main;
    }
}
