/*
 * Watch home page with a one-page pager of auto-playing lists, plus header buttons for community,
 * live list, search, category filter and kids mode. On each initData the stored category id is
 * reset to empty, and setupPager builds the page from it. Category names for the filter dialog
 * come only from the "post_refresh_watch_main_categories" bus message, which parseCategories turns
 * into homeCategories with "All" first. A pick in the dialog stores that id and posts
 * "post_refresh_watch_main". The pager is not rebuilt here.
 */
package com.belvelio.sasa.watch.business.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.belvelio.sasa.watch.business.bean.HomeCategoriesBean;
import com.belvelio.sasa.watch.business.kids.KidsWatchSettingPasswordActivity;
import com.belvelio.sasa.watch.business.kids.KidsWatchVerifyPasswordActivity;
import com.belvelio.sasa.watch.business.search.WatchSearchResultListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseWatchFragment<HomeViewModel> {
    private SlidingTabLayout tabLayout;
    private LazyViewPager viewPager;
    private List<CategoryResultEntity> categories;
    private List<HomeCategoriesBean> homeCategories;
    private String categoryId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_index;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Reset before setupPager reads the id, so each time the fragment is created it opens on
        // the "All" category (empty id).
        WatchSp.getInstance().setPgcCategoryId("");
        initViews();
        setupPager();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.img_close) {
            activity.finish();
        } else if (v.getId() == R.id.img_ugc) {
            // A KYC value of "0" sends the visitor-login bus event instead of opening the
            // community screen.
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().send(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            HomeCommunityActivity.start(context);
        } else if (v.getId() == R.id.img_live_list) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().send(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            MomentNavigator.toTvLive();
        } else if (v.getId() == R.id.tv_search) {
            WatchSearchResultListActivity.start(context);
        } else if (v.getId() == R.id.img_setting_filter) {
            showCategoryDialog();
        } else if (v.getId() == R.id.img_open_kids_guide_state) {
            // PIN state "0" switches to kids mode at once. It sets guide state "0", finishes the
            // host activity and routes to the kids main screen. Any other state opens the
            // password-setting screen first.
            if (KidsGuidePrefs.getInstance().getPinState().equals("0")) {
                KidsGuidePrefs.getInstance().setGuideState("0");
                ((BaseActivity) context).finish();
                RouteNavigator2.toKidsMain("");
            } else {
                KidsWatchSettingPasswordActivity.start(context);
            }
        }
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        viewModel.loadCategories();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // The view-model categories are only stored in the categories field. The filter dialog
        // reads homeCategories, which is filled by the bus message.
        viewModel.getCategories().observe(this, this::setCategories);
        viewModel.getCachedCategories().observe(this, HomeFragment::cacheCategories);
        LiveBus.getInstance().subscribe("post_refresh_watch_main_categories", String.class).observe(this, this::parseCategories);
        // Any value posted on "watch_main_block", true or false, hides the search bar and turns
        // off three header buttons.
        LiveBus.getInstance().subscribe("watch_main_block", Boolean.class).observe(this, this::hideSearchViews);
    }

    private void setCategories(List<CategoryResultEntity> categories1) {
        this.categories = categories1;
    }

    /**
     * Stores the list as JSON. A null list leaves the stored value as it was.
     */
    private static void cacheCategories(List<?> categories) {
        if (categories != null) {
            WatchSp.getInstance().setCategoryBean(new Gson().toJson(categories));
        }
    }

    /**
     * Each message replaces homeCategories. For example, a JSON array of two categories gives
     * three entries, with index 0 "All" (id "") and then the two parsed ones. Empty or null JSON
     * gives "All" only.
     */
    private void parseCategories(String categories) {
        homeCategories = new ArrayList<>();
        HomeCategoriesBean categoriesBean = new HomeCategoriesBean();
        categoriesBean.setId("");
        categoriesBean.setName("All");
        homeCategories.add(categoriesBean);
        List<HomeCategoriesBean> categoriesBeans = GsonProvider.getGson().fromJson(categories, new TypeToken<List<HomeCategoriesBean>>() {
        }.getType());
        if (categoriesBeans != null && categoriesBeans.size() > 0) {
            homeCategories.addAll(categoriesBeans);
        }
    }

    private void hideSearchViews(Boolean status) {
        findViewById(R.id.cl_search).setVisibility(View.GONE);
        findViewById(R.id.img_ugc).setOnClickListener(null);
        findViewById(R.id.img_open_kids_guide_state).setOnClickListener(null);
        findViewById(R.id.img_live_list).setOnClickListener(null);
    }

    private void initViews() {
        TextView tvProfile = (TextView) findViewById(R.id.tv_profile);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (LazyViewPager) findViewById(R.id.viewpager);
        findViewById(R.id.img_close).setOnClickListener(this);
        findViewById(R.id.img_ugc).setOnClickListener(this);
        findViewById(R.id.img_live_list).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.img_setting_filter).setOnClickListener(this);
        findViewById(R.id.img_open_kids_guide_state).setOnClickListener(this);
        viewPager.setNoScroll(false);
        viewPager.setNoAnim(true);
        viewPager.setVisibility(View.VISIBLE);

        // The kids-guide layout applies only when beta features are on. Then the normal header is
        // hidden and an exit button appears that asks for the kids password.
        if (AppConfig.enableBetaFeatures) {
            if (KidsGuidePrefs.getInstance().isGuideRequired()) {
                findViewById(R.id.cl_search).setVisibility(View.GONE);
                findViewById(R.id.img_ugc).setVisibility(View.GONE);
                findViewById(R.id.img_open_kids_guide_state).setVisibility(View.GONE);
                findViewById(R.id.img_live_list).setVisibility(View.GONE);
                findViewById(R.id.img_exit_kids_guide_state).setVisibility(View.VISIBLE);
                findViewById(R.id.img_exit_kids_guide_state).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KidsWatchVerifyPasswordActivity.start(context);
                    }
                });
                tvProfile.setText(StringUtils.getString(R.string.watch_txt_home_title_kids));
            }
        } else {
            // With beta features off, the kids-mode entry is hidden.
            findViewById(R.id.img_open_kids_guide_state).setVisibility(View.GONE);
        }
    }

    private void setupPager() {
        List<String> categoryIds = new ArrayList<>();
        List<String> categoryNames = new ArrayList<>();

        tabLayout.setVisibility(View.GONE);

        // On a rebuild, the views and the cached fragments are cleared so that the pager does not
        // hold pages from the last build.
        if (viewPager.getAdapter() != null && pageFragments != null) {
            viewPager.removeAllViews();
            pageFragments.clear();
        }
        categoryId = WatchSp.getInstance().getPgcCategoryId();
        // Exactly one page, type -1, for the stored category id.
        pageFragments.add(createTabFragment(-1, categoryId));
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        // Equal to the page count (1), so every page stays alive off screen.
        viewPager.setOffscreenPageLimit(pageFragments.size());
    }


    /**
     * Declared here but set at construction, so it is already non-null when initData calls
     * setupPager.
     */
    private List<BaseFragment> pageFragments = new ArrayList<>();

    /**
     * Unlike the community screen's version, this one sets no "videoType" argument.
     */
    public BaseFragment createTabFragment(int videoType, String categoryId1) {
        HomeTabListFragment tabListFragment = new HomeTabListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", videoType);
        bundle.putString("id", categoryId1);
        bundle.putBoolean("isAutoPlay", true);
        tabListFragment.setArguments(bundle);
        return tabListFragment;
    }


    private class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns fragments built ahead of time, and does not create them on demand.
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }
    }

    private void showCategoryDialog() {
        // With no parsed categories the dialog is not shown. A toast says so instead.
        ArrayList<DialogBottom.BottomItem> data = null;
        if (homeCategories != null && homeCategories.size() > 0) {
            data = new ArrayList<>();
            for (int i = 0; i < homeCategories.size(); i++) {
                // The dialog position matches the homeCategories index, which onItemSelected
                // relies on.
                data.add(DialogBottom.createItem(homeCategories.get(i).getName(), i, 0));
            }
        } else {
            ToastUtil.showToastText("categories is null");
            return;
        }
        DialogBottom dialogBottom = new DialogBottom(getActivity(), data);
        dialogBottom.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int pos) {
                // Position 0 picks "All" and stores an empty id. Other listeners refresh through
                // the bus event, because this fragment does not rebuild its pager.
                categoryId = homeCategories.get(pos).getId();
                WatchSp.getInstance().setPgcCategoryId(categoryId);
                LiveBus.getInstance().send("post_refresh_watch_main", 0);
            }
        });
        dialogBottom.show();
    }
}
