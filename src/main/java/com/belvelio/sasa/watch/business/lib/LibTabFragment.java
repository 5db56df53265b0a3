/*
 * Shows a two-page tab screen, with recommended and newest titles, where each page is a
 * HomeTabListFragment built from the type and categoryId this fragment holds. initView runs
 * initTabs, which builds the titles; initViewPager then fills the fragment list and attaches the
 * pager adapter, and only after that are the tabs given custom text views. The titles and
 * fragments lists are shared by the pager adapter and the tab setup, so both must be filled before
 * the adapter is set. A selection listener recolors each tab's text and background as it gains or
 * loses selection.
 */
package com.belvelio.sasa.watch.business.lib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.home.HomeTabListFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class LibTabFragment extends BaseWatchFragment<ViewTypeTabViewModel> {

    private LazyViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;

    /**
     * Stays 0, and categoryId stays null, unless initParam finds them in a saved state bundle;
     * both are passed to every page fragment.
     */
    private int type;
    private String categoryId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lib_tab;
    }

    @Override
    public void initParam(Bundle savedInstanceState) {
        super.initParam(savedInstanceState);
        // Values are read only from the saved state bundle, so on a first creation both fields
        // keep their defaults.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", 0);
            categoryId = savedInstanceState.getString("categoryId");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTabs();
    }

    private void initTabs() {
        viewPager = (LazyViewPager) rootView.findViewById(R.id.viewpager_lib);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        titles = new ArrayList<>();
        fragments = new ArrayList<>();

        // The number of titles decides the number of pages, since initViewPager makes one fragment
        // per title.
        titles.add(StringUtils2.getString(R.string.watch_title_recommend));
        titles.add(StringUtils2.getString(R.string.watch_title_tab_newest));

        initViewPager();
        tabLayout.setupWithViewPager(viewPager);
        //初始化和设置TabLayout的样式
        for (int i = 0; i < titles.size(); i++) {
            // Tabs exist only after setupWithViewPager has read the adapter's page titles, so this
            // loop must run after it; the null check skips any index with no tab.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View inflate = View.inflate(context, R.layout.fragment_lib_tablayout_textview, null);
                TextView tabTxt = (TextView) inflate.findViewById(R.id.tab_layout_text);
                // The first tab is already selected before the listener below is added, so its
                // selected text color is set by hand here.
                if (i == 0) {
                    tabTxt.setTextColor(getResources().getColor(R.color.text_color_gray21));
                }
                tabTxt.setText(titles.get(i));
                tab.setCustomView(inflate);
            }
        }
        // Selecting and unselecting swap each tab between the gray21 text with the pressed
        // background and the gray2 text with the normal background; only tabs with a custom view
        // are restyled, and reselecting does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //设置选中Tab的文字颜色和背景
                if (tab != null) {
                    if (tab.getCustomView() != null) {
                        TextView tabTxt = (TextView) tab.getCustomView().findViewById(R.id.tab_layout_text);
                        tabTxt.setTextColor(getResources().getColor(R.color.text_color_gray21));
                        tabTxt.setBackgroundResource(R.drawable.tablayout_item_pressed);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //设置未选中Tab的文字颜色和背景
                if (tab != null) {
                    if (tab.getCustomView() != null) {
                        TextView tabTxt = (TextView) tab.getCustomView().findViewById(R.id.tab_layout_text);
                        tabTxt.setTextColor(getResources().getColor(R.color.text_color_gray2));
                        tabTxt.setBackgroundResource(R.drawable.tablayout_item_normal);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void initViewPager() {
        for (int i = 0; i < titles.size(); i++) {
            // The loop index goes in as createListFragment's first argument and this fragment's
            // type as its second, so page 1 gets isNewest 1 and a type equal to this.type.
            fragments.add(createListFragment(i, type, categoryId));
        }
        viewPager.setNoScroll(false);
        viewPager.setNoAnim(true);//禁止切换动画
        viewPager.setOffscreenPageLimit(fragments.size());

        // getChildFragmentManager ties the page fragments to this fragment's lifecycle rather than
        // the activity's.
        viewPager.setAdapter(new LibTabPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Packs the values into a fresh HomeTabListFragment's arguments: the first parameter under
     * isNewest, the second under type, and the category id under id.
     */
    public BaseFragment createListFragment(int type, int position, String categoryId) {
        HomeTabListFragment fragment = new HomeTabListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("isNewest", type);
        bundle.putInt("type", position);
        bundle.putString("id", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * FragmentPagerAdapter
     */
    private class LibTabPagerAdapter extends FragmentPagerAdapter {

        public LibTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance, so the list must hold one fragment per title;
            // getPageTitle indexes titles with the same position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
