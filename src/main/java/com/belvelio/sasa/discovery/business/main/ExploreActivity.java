/*
 * Shows V2DiscoveryFragment under a title bar whose text comes from the "title" extra passed to
 * start. The bar's back icon closes the screen.
 */
package com.belvelio.sasa.discovery.business.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.discovery.R;

public class ExploreActivity extends AbsLifecycleActivity<ExploreViewModel> {
    /**
     * Callers supply the title shown in the bar. The extra key must match the one read in
     * initTitleBar.
     */
    public static void start(Context ctx, String title) {
        Intent intent = new Intent(ctx, ExploreActivity.class);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    private V2DiscoveryFragment discoveryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        // initTitleBar also adds the fragment, so the fragment is attached during onCreate.
        initTitleBar();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
    }

    private void initTitleBar() {
        String title = getIntent().getStringExtra("title");
        initStatusBar();
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.init();
        titleBar.setTitle(title);
        titleBar.setTitleColor(R.color.text_color_blue_purple);
        titleBar.setLeftImage(R.drawable.common_icon_back_black).setOnClickListener(v -> onBackClick(v));
        showDiscoveryFragment();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void showDiscoveryFragment() {
        // Adds at most one fragment per activity instance, and none once the page is destroyed.
        if (discoveryFragment == null && !isPageDestroyed()) {
            discoveryFragment = new V2DiscoveryFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_fragment, discoveryFragment);
            try {
                // commitAllowingStateLoss lets the commit run even after the state has been saved,
                // instead of throwing. Any other exception is printed and the activity carries on.
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fragment is the only content, so it is marked visible right away.
            discoveryFragment.setUserVisibleHint(true);
        }
    }
}
