/*
 * Shows one tab per video category, with the category list read as JSON from WatchSp rather than
 * fetched here. initViews parses that list and sets up the title bar and pager; initTabs then
 * builds a LibTabFragment per category and binds the SlidingTabLayout to the pager, using the
 * category names as titles. The fragments list filled by initTabs is what the pager adapter reads,
 * and start opens the screen at a given tab.
 */
package com.belvelio.sasa.watch.business.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class VideoTypeActivity extends BaseWatchActivity<VideoTypeViewModel> {

    /**
     * Tab to open, taken from the intent extra; defaults to 0.
     */
    private int position;
    private SlidingTabLayout tabLayout;
    private LazyViewPager viewPager;
    private List<CategoryResultEntity> categories;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_type;
    }

    @Override
    public void initViews() {
        position = getIntent().getIntExtra("position", 0);
        String jsonStr = WatchSp.getInstance().getCategoryBean();
        // The TypeToken makes Gson build a list of CategoryResultEntity rather than generic maps.
        categories = new Gson().fromJson(jsonStr, new TypeToken<List<CategoryResultEntity>>() {
        }.getType());
        titleBar2.setTitle(StringUtils2.getString(R.string.watch_txt_libraries_title));
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setNoScroll(false);
        viewPager.setNoAnim(true);//禁止切换动画
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        initTabs();
    }

    private void initTabs() {
        // Without a parsed category list, no fragments or titles are built and the pager gets no
        // adapter.
        if (categories == null) return;
        List<String> titles = new ArrayList<>();
        for (CategoryResultEntity entity : categories) {
            // Every category page gets type 1 and that category's id as arguments, added in the
            // same order as its title.
            fragments.add(createTabFragment(1, entity.getId()));
            titles.add(entity.getName());
        }
        viewPager.setAdapter(new VideoTypePagerAdapter(getSupportFragmentManager()));
        // Titles are passed as an array whose order matches the fragments list, so tab i shows
        // page i.
        tabLayout.setViewPager(viewPager, titles.toArray(new String[titles.size()]));
        // position picks the tab shown first, so start(context, 2) opens the third category.
        tabLayout.setCurrentTab(position);
    }

    public Fragment createTabFragment(int type, String categoryId) {
        LibTabFragment fragment = new LibTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The keys type and categoryId are the names LibTabFragment reads in initParam.
        bundle.putString("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void start(Context context, int position) {
        // Static entry point: callers pass the tab index, which initViews reads back under the
        // same position key.
        Intent intent = new Intent(context, VideoTypeActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * FragmentPagerAdapter
     */
    private class VideoTypePagerAdapter extends FragmentPagerAdapter {

        public VideoTypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
