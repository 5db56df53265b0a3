package com.belvelio.sasa.remit.view;

import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.aboutme.RemitGuideActivity;
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity;

import org.robolectric.Robolectric;

/** Test helper: entering Remit as a user does, from the Discover tab's Remit entry. */
public final class RemitEntry {

    private RemitEntry() {
    }

    /** Taps Discover's Remit entry on a new device (no remit session kept) and returns the screen it opens (the guide the first time). */
    public static Activity open() throws Exception {
        // a new process: the remit preferences' singleton would hold the previous test's files
        java.lang.reflect.Field instance = RemitPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains("Remit"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Remit");
        return Robolectric.buildActivity(RemitGuideActivity.class, AppTestSupport.waitForStart(RemitGuideActivity.class)).setup().get();
    }

    /** From the guide, skips to the remit login screen. */
    public static RemitLoginActivity login() throws Exception {
        Activity guide = open();
        AppTestSupport.tap(guide, R.id.tv_skip);
        return AppTestSupport.openNext(guide);
    }

    /** Enters Remit from Discover and logs in with this remit account's mobile number and password; returns the remit home once it knows the profile. */
    public static MainRemitActivity logIn(String mobile, String password) throws Exception {
        RemitLoginActivity login = login();
        AppTestSupport.type(login.findViewById(R.id.et_phone), mobile);
        AppTestSupport.type(login.findViewById(R.id.et_pwd), password);
        AppTestSupport.tap(login, R.id.tv_login);
        MainRemitActivity home = Robolectric.buildActivity(MainRemitActivity.class,
                AppTestSupport.waitForStart(MainRemitActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> !RemitPrefs.getInstance().getCountryCode().isEmpty());
        return home;
    }
}
