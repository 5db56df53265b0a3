/*
 * Opens a full-screen "see all" list for one home section. start() packs the section title, video
 * type and category id into the Intent, and initViews reads them back. initViews then sets the
 * title bar, using the recommended-tab string when the title is empty. loadFragment places a
 * HomeTabListFragment in the layout container with those values as its arguments, and half a
 * second later tells the fragment to start loading.
 */
package com.belvelio.sasa.watch.business.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.lib.VideoTypeViewModel;

public class HomeSeeAllActivity extends BaseWatchActivity<VideoTypeViewModel> {

    private String categoryId;
    private String homeType;
    private int videoType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_see_all;
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.init();
        titleBar.setLeftText("").setOnClickListener(this::onBackClick);

        homeType = getIntent().getStringExtra("homeType");
        videoType = getIntent().getIntExtra("videoType", 0);
        categoryId = getIntent().getStringExtra("categoryId");

        if (StringUtils2.isNotEmpty(homeType)) {
            titleBar.setTitle(homeType);
        } else {
            titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_tab_home_recommended));
        }

        loadFragment();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void loadFragment() {
        HomeTabListFragment mTabFragment = createFragment(0);
        FragmentManager childFm = getSupportFragmentManager();
        FragmentTransaction ft = childFm.beginTransaction();
        // The container id comes from the post module's R class, so the activity layout must
        // contain that view.
        ft.replace(com.belvelio.sasa.post.R.id.ll_fragment, mTabFragment);
        try {
            // Allowing state loss keeps the commit from throwing if the activity has already saved
            // its state; any other exception is only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The commit runs asynchronously, so the delay gives the fragment time to attach before
        // onLoadComplete starts its first refresh.
        new Handler().postDelayed(mTabFragment::onLoadComplete, 500);
    }

    /**
     * The keys must match what HomeTabListFragment.readArguments reads; "id" carries the category
     * id. The flag isCategorySeeAll is always true here, and type 0 means a plain category list,
     * not the banner feed used for -1.
     */
    public HomeTabListFragment createFragment(int type) {
        HomeTabListFragment fragment = new HomeTabListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("id", categoryId);
        bundle.putString("homeType", homeType);
        bundle.putInt("videoType", videoType);
        bundle.putBoolean("isCategorySeeAll", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Entry point for this screen; any null string extra shows the default title.
     */
    public static void start(Context context,String homeType,int videoType,String categoryId){
        Intent intent = new Intent(context,HomeSeeAllActivity.class);
        intent.putExtra("homeType",homeType);
        intent.putExtra("videoType",videoType);
        intent.putExtra("categoryId",categoryId);
        context.startActivity(intent);
    }


}
