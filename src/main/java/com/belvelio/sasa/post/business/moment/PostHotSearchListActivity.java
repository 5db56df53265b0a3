/*
 * Opens a trends screen that hosts one PostListFragment, flagged with the boolean argument
 * "isHotSearch", inside the R.id.ll_fragment container. The title bar hides its right icon, and a
 * click on the left title text closes the screen, guarded by isFastClick. A view-model user index
 * stream and the "post_user_list_scroll" LiveBus channel are observed for the activity's lifetime.
 */
package com.belvelio.sasa.post.business.moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.UserIndexBean;

/**
 * 热搜列表
 */
public class PostHotSearchListActivity extends BasePostActivity<PostIndexViewModel> {
    private Fragment hotSearchFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PostHotSearchListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hot_search_list;
    }

    @Override
    public void setupViews() {
        titleBar.ivRight.setVisibility(View.GONE);
        // 话题
        titleBar.setTitle(StringUtils2.getString(R.string.post_txt_title_trends));

        // The null check stops a second fragment from being added if setupViews runs again, and no
        // transaction starts once the activity is destroyed.
        if (null == hotSearchFragment && !isActivityDestroyed()) {
            hotSearchFragment = new PostListFragment();
            // 热搜列表标记
            Bundle args = new Bundle();
            args.putBoolean("isHotSearch", true);
            hotSearchFragment.setArguments(args);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.ll_fragment, hotSearchFragment);
            try {
                // Allowing state loss lets the commit go through after the state has been saved;
                // any exception is printed so that initEmptyView still runs.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initEmptyView();
    }

    @Override
    public void onClick(View v) {
        hideSoftInput();
        // Stores the clicked id in the inherited viewId field before it is compared.
        viewId = v.getId();
        if (viewId == com.belvelio.sasa.common.R.id.titleLeftTv) {
            if (!isFastClick()) {
                finish();
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Static method references are used, so these handlers get only the emitted value and have
        // no access to the activity.
        viewModel.getUserIndex().observe(this, PostHotSearchListActivity::onUserIndexChanged);
        // 列表滑动事件
        LiveBus.get().with("post_user_list_scroll", Integer.class).observe(this, PostHotSearchListActivity::onUserListScroll);
    }

    private static void onUserIndexChanged(UserIndexBean bean) {
    }

    private static void onUserListScroll(Integer position) {
    }

    private void initEmptyView() {
    }
}
