package com.belvelio.sasa.main.business.main;

import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.main.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the main screen as the app opens it for a logged-in user, and the tabs and Me rows a user taps there. */
public final class MainScreen {

    private MainScreen() {
    }

    /** The main screen the splash opens for a logged-in user. */
    public static ActivityController<MainActivity> open() {
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    }

    /** Taps the tab with this title (main_tab_wallet, main_tab_chat, main_tab_discovery, main_tab_post, main_tab_setting). */
    public static void tab(MainActivity main, int title) {
        AppTestSupport.clickText(main.findViewById(R.id.tabLayout), main.getString(title));
    }

    /** Opens the Me tab, taps the row showing this text and returns the screen it opens. */
    public static <A extends Activity> A meRow(MainActivity main, int text) throws Exception {
        tab(main, R.string.main_tab_setting);
        AppTestSupport.clickText(main.getWindow().getDecorView(), main.getString(text));
        return AppTestSupport.openNext(main);
    }
}
