/*
 * Community screen that shows one auto-playing list fragment, with a title bar and a search entry.
 * The right title icon checks permissions and a state flag before it opens the shoot-or-live
 * launcher. The list fragment is committed, and 500 ms later onLoadComplete is called on it.
 */
package com.belvelio.sasa.watch.business.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.util.RtcCallHelper;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.lib.VideoTypeViewModel;
import com.belvelio.sasa.watch.business.search.WatchSearchResultListActivity;
import com.belvelio.sasa.watch.util.ShootOrLiveLauncher;

public class HomeCommunityActivity extends BaseWatchActivity<VideoTypeViewModel> {

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_community;
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.init();
        // Empty text, so the left button shows only its icon. A click finishes the activity.
        titleBar.setLeftButton("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(StringUtils.getString(R.string.watch_txt_community_title));
        // Despite its name, setTranslucentStatusBar only runs checkPermissionAndOpen.
        titleBar.setRightIcon(R.drawable.icon_my_creations_new).setOnClickListener(view -> setTranslucentStatusBar(view));
        titleBar.setBottomLineVisibility(View.GONE);
        loadCommunityFragment();

        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search with the arguments false, 0, an empty string and null.
                WatchSearchResultListActivity.startWithType(context, false, 0, "", null);
            }
        });
    }

    private void checkPermissionAndOpen() {
        if (RtcCallHelper.checkAllPermissions(this)) {
            // The launcher opens only when isInMeeting returns true. When it returns false the
            // "try later" toast shows instead.
            if (!StatusBarUtil.isInMeeting()) {
                ToastUtil.showToastRes(com.belvelio.sasa.post.R.string.av_you_are_meeting_please_try_later);
            } else {
                ShootOrLiveLauncher.startShootOrLive(activity);
            }
        } else
            ToastUtil.showToastRes(com.belvelio.sasa.common.R.string.permission_not_granted);
    }

    private void setTranslucentStatusBar(View view) {
        checkPermissionAndOpen();
    }

    private void loadCommunityFragment() {

        // Type -1 with an empty id, with videoType 0 and auto-play set by createTabListFragment.
        HomeTabListFragment listFragment = createTabListFragment(-1, "");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.belvelio.sasa.post.R.id.ll_fragment, listFragment);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A commit does not run at once, so the delay gives the fragment time to attach before
        // onLoadComplete is called on it.
        new Handler().postDelayed(() -> {
            listFragment.onLoadComplete();
        }, 500);
    }

    public HomeTabListFragment createTabListFragment(int type, String id) {
        HomeTabListFragment tabListFragment = new HomeTabListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("id", id);
        bundle.putInt("videoType", 0);
        bundle.putBoolean("isAutoPlay", true);
        tabListFragment.setArguments(bundle);
        return tabListFragment;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeCommunityActivity.class));
    }

}
