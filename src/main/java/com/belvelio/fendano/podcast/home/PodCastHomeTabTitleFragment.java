/*
 * Shows a two-page tab strip over a lazily loaded pager, where each page is a
 * PodCastHomeTabListFragment that gets the same album id and name plus a flag choosing the popular
 * or the newest listing. initData restores the album fields and binds the views. The pages and the
 * adapter are built only when onLazyLoad fires, so bindViews must have run first. The adapter
 * reads the shared fragments list and the tabTitles array by index, so both must keep the same
 * order and length. A selection listener swaps the tab text colour and background.
 */
package com.belvelio.fendano.podcast.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PodCastHomeTabTitleFragment extends BasePodCastFragment<BasePodCastViewModel> {
    private TabLayout tabLayout;
    private LazyViewPager viewPager;
    //Fragment List
    private final List<BaseFragment> fragments = new ArrayList<>();
    //Fragment Tab titles
    private final String[] tabTitles = new String[]{StringUtils2.getString(R.string.podcast_txt_tab_title_popular), StringUtils2.getString(R.string.podcast_txt_tab_title_newest)};

    /**
     * Null unless initData finds a saved state; passed unchanged to both list pages.
     */
    private String albumId, albumName;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_home_tabtitle;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Only the saved-instance bundle is read here, under the same "id" and "name" keys that
        // newListFragment writes into each page's arguments; on a first start both fields stay
        // null.
        if (savedInstanceState != null) {
            albumId = savedInstanceState.getString("id");
            albumName = savedInstanceState.getString("name");
        }
        bindViews();
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        setupTabs();
    }

    private void bindViews() {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (LazyViewPager) findView(R.id.viewpager);
        viewPager.setNoScroll(false);
        viewPager.setNoAnim(true);
    }

    private void setupTabs() {

        // Index 0 is the popular list (isNewest false) and index 1 is the newest list, matching
        // the order of tabTitles.
        fragments.add(newListFragment(albumId,albumName,false));
        fragments.add(newListFragment(albumId,albumName,true));

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // A limit equal to the page count (2) keeps every page alive once it is created.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Must follow setAdapter, because setupWithViewPager builds one tab per adapter page, and
        // the loop below then gives each of those tabs a custom view; getTabAt returns null for an
        // index past the created tabs.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = View.inflate(mContext, R.layout.fragment_lib_tablayout_textview, null);
                TextView txtTabName = tabView.findViewById(R.id.tab_layout_text);
                // Only the text colour is set for the first tab here; its background drawable is
                // first applied by the listener on a later selection change.
                if (i == 0) {//Tab Default selected
                    txtTabName.setTextColor(getResources().getColor(R.color.text_color_gray21));
                }
                txtTabName.setText(tabTitles[i]);
                tab.setCustomView(tabView);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    TextView txtTabName = tab.getCustomView().findViewById(R.id.tab_layout_text);
                    txtTabName.setTextColor(getResources().getColor(R.color.text_color_gray21));
                    txtTabName.setBackgroundResource(R.drawable.tablayout_item_pressed);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    TextView txtTabName = tab.getCustomView().findViewById(R.id.tab_layout_text);
                    txtTabName.setTextColor(getResources().getColor(R.color.text_color_gray2));
                    txtTabName.setBackgroundResource(R.drawable.tablayout_item_normal);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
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

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabTitles with the pager position, so fragments must never hold more entries
            // than tabTitles.
            return tabTitles[position];
        }
    }

    /**
     * Packs the flag and the album fields into the arguments bundle, so the page can still read
     * them after the fragment manager recreates it.
     */
    public BaseFragment newListFragment(String id,String name,boolean isNewest) {
        PodCastHomeTabListFragment fragment = new PodCastHomeTabListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNewest", isNewest);
        bundle.putString("id", id);
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }
}
