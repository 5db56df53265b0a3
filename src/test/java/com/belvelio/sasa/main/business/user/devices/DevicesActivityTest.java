/*
 * Checks the Devices screen reached from Me → Account. After sign-up the Store has one device for
 * the account. A second is uploaded with a direct HttpClient request to /user/logindevice/upload,
 * and the test waits until there are two. The list must show the second device's name. Tapping
 * that row's delete control and confirming must remove it from the screen and from the Store,
 * leaving one device and no entry under its id.
 */
package com.belvelio.sasa.main.business.user.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainScreen;
import com.belvelio.sasa.main.business.user.account.AccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** Me → Account → Devices: the devices the account is logged in on, and removing one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void otherDeviceIsListedAndRemoved() throws Exception {
        // Sign-up registers this device, which is the one left at the end.
        UserInfo me = AppTestSupport.signUpAndLogIn("Chipo");
        // the same account also in use on a tablet
        HttpClient.getInstance().sendRequest(HttpRequest.create("/user/logindevice/upload").setPost(true)
                .addParam("deviceId", "tablet-" + me.getUserId()).addParam("deviceName", "Galaxy Tab").addParam("appType", "2"), r -> { });
        // The empty callback ignores the answer, so this wait on the Store is what shows the
        // upload arrived; devices is keyed by device id, as the containsKey check at the end
        // relies on.
        AppTestSupport.waitFor(() -> Store.account(me.getUserId()).devices.size() == 2);

        AccountActivity account = MainScreen.meRow(MainScreen.open().get(), R.string.me_txt_account);
        AppTestSupport.clickText(account.getWindow().getDecorView(), account.getString(R.string.me_txt_bind_device));
        DevicesActivity devices = AppTestSupport.openNext(account);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(devices).contains("Galaxy Tab"));

        // Only rows that are laid out are children of the RecyclerView. The scan matches the row
        // by its name text and taps that row's delete view.
        RecyclerView list = devices.findViewById(R.id.recycleview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_name);
            if (name != null && "Galaxy Tab".contentEquals(name.getText())) {
                AppTestSupport.tap(row.findViewById(R.id.rl_del));
            }
        }
        // The delete is carried out only after Confirm in the dialog it opens.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), devices.getString(R.string.common_ctrl_confirm));
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(devices).contains("Galaxy Tab"));
        assertEquals(1, Store.account(me.getUserId()).devices.size());
        assertFalse(Store.account(me.getUserId()).devices.containsKey("tablet-" + me.getUserId()));
    }
}
