/*
 * Flips switches on the notification, privacy, ad and download settings screens and checks the
 * value each one writes into the signed-in account in Store. saved() reads the account's
 * authorities map, keyed by setting number, where these switches store 1 for on and 0 for off.
 * Tests poll that map until their key appears. Screens reached from a settings row are built from
 * the intent the row started.
 */
package com.belvelio.sasa.main.business.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Map;

import standin.server.Store;

/** Me -> Notifications, Privacy (-> Ads) and General (-> media auto-download): what the user switches reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingsTest {

    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        user = AppTestSupport.signUpAndLogIn("Nora");
    }

    /**
     * Read afresh on every call, so a waitFor using it sees writes made after the tap.
     */
    private Map<Integer, Integer> saved() {
        return Store.account(user.getUserId()).authorities;
    }

    @Test
    public void notificationSwitchIsSaved() throws Exception {
        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        ItemLayout nightMode = screen.findViewById(R.id.il_night_model);
        // The expected value is the opposite of the state before the tap: a switch that was off
        // must be saved as 1.
        boolean on = !nightMode.switchView.isChecked();
        AppTestSupport.tap(nightMode.switchView);
        // Polls until key 5 is written at all, then checks its value.
        AppTestSupport.waitFor(() -> saved().containsKey(5));
        assertEquals(Integer.valueOf(on ? 1 : 0), saved().get(5));
    }

    @Test
    public void privacyMomentChatAndAdSwitchesAreSaved() throws Exception {
        Map<String, Integer> moments = Store.account(user.getUserId()).momentSettings;
        // Seeding 1 makes the screen show the switch as on. After the tap, 2 must be saved, so
        // this setting uses 1 and 2 rather than 1 and 0.
        moments.put("allowDirectMessages", 1);
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        ItemLayout momentChat = privacy.findViewById(R.id.il_moment_chat);
        // Waits for the screen to show the seeded state before tapping; tapping earlier would flip
        // the default state instead.
        AppTestSupport.waitFor(momentChat.switchView::isChecked);
        AppTestSupport.tap(momentChat.switchView);
        AppTestSupport.waitFor(() -> Integer.valueOf(2).equals(moments.get("allowDirectMessages")));

        AppTestSupport.tap(privacy.findViewById(R.id.il_ad));
        // The Ads row starts the ad screen, and the test builds that screen from the started
        // intent.
        Intent next = Shadows.shadowOf(privacy).getNextStartedActivity();
        assertEquals(AdSettingActivity.class.getName(), next.getComponent().getClassName());
        AdSettingActivity ads = Robolectric.buildActivity(AdSettingActivity.class, next).setup().get();
        ItemLayout chats = ads.findViewById(R.id.il_chats);
        boolean on = !chats.switchView.isChecked();
        AppTestSupport.tap(chats.switchView);
        // Same rule as the notification switch, under key 20.
        AppTestSupport.waitFor(() -> saved().containsKey(20));
        assertEquals(Integer.valueOf(on ? 1 : 0), saved().get(20));
    }

    @Test
    public void imageAutoDownloadRuleIsSaved() throws Exception {
        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        AppTestSupport.tap(general.findViewById(R.id.il_image));
        Intent next = Shadows.shadowOf(general).getNextStartedActivity();
        assertEquals(DownloadSettingActivity.class.getName(), next.getComponent().getClassName());

        Activity download = Robolectric.buildActivity(DownloadSettingActivity.class, next).setup().get();
        assertTrue(AppTestSupport.visibleTexts(download).contains(download.getString(R.string.me_ctrl_download_image)));
        // Choosing Wi-Fi shows its tick, and after that key 13 must hold 1.
        AppTestSupport.tap(download.findViewById(R.id.ll_wifi));
        AppTestSupport.waitFor(() -> download.findViewById(R.id.iv_wifi_select).getVisibility() == View.VISIBLE);
        assertEquals(Integer.valueOf(1), saved().get(13));
    }
}
