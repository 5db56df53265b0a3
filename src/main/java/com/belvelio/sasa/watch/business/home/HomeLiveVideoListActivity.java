/*
 * Screen with a title bar and a back button that holds a single list fragment set up as a live
 * list. It reuses the community layout, commits the fragment, and calls onLoadComplete on it 500
 * ms later.
 */
package com.belvelio.sasa.watch.business.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.lib.VideoTypeViewModel;

public class HomeLiveVideoListActivity extends BaseWatchActivity<VideoTypeViewModel> {

    @Override
    public int getLayoutId() {
        // Reuses the community layout, so the ll_fragment container used below is the one from
        // that layout.
        return R.layout.activity_home_community;
    }

    @Override
    public void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.init();
        // Despite its name, setTranslucentStatusBar only finishes the activity.
        titleBar.setLeftButton("").setOnClickListener(view -> setTranslucentStatusBar(view));
        titleBar.setTitleText(StringUtils.getString(R.string.watch_txt_live_video_title));
        loadLiveListFragment();
    }

    private void setTranslucentStatusBar(View view) {
        finish();
    }

    private void loadLiveListFragment() {

        HomeTabListFragment listFragment = createLiveListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.belvelio.sasa.post.R.id.ll_fragment, listFragment);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The delay gives the asynchronous commit time to attach the fragment before the
        // load-complete call.
        new Handler().postDelayed(listFragment::onLoadComplete, 500);
    }

    /**
     * Sets only "isLiveList". Type, id and auto-play are left unset, unlike the community and home
     * lists.
     */
    public HomeTabListFragment createLiveListFragment() {
        HomeTabListFragment tabListFragment = new HomeTabListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLiveList", true);
        tabListFragment.setArguments(bundle);
        return tabListFragment;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeLiveVideoListActivity.class));
    }

}
