/*
 * Hosts the discovery index layout, pads its fake status bar, and routes taps on the music and
 * game entries through the base fragment's onClick via clickedId.
 */
package com.belvelio.sasa.discovery.business.main;

import android.os.Bundle;
import android.view.View;

import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.discovery.R;

public class DiscoveryFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discovery_index;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setFakeStatusBar(activity, findViewById(R.id.fake_status_bar));
        findViewById(R.id.ll_music).setOnClickListener(this);
        findViewById(R.id.ll_game).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedId == R.id.ll_game) {
        } else if (clickedId == R.id.ll_music) {
        }
    }
}
