/*
 * Receives a captive portal launch and opens the URL from its
 * "android.net.extra.CAPTIVE_PORTAL_URL" extra in WifiFinderWebActivity, then finishes at once so
 * no screen of its own stays behind.
 */
package com.belvelio.sasa.discovery.business.wififinder;

import android.os.Bundle;

import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseActivity;

public class WifiFinderLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras. If this one key is absent, null is passed on as
        // the load URL.
        String fallbackUrl = (String) getIntent().getExtras().get("android.net.extra.CAPTIVE_PORTAL_URL");
        WifiFinderWebActivity.start(this, WebParamsBuilder.getInstance().setLoadUrl(fallbackUrl));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
