/*
 * Pages a fixed list of follow-selection fragments, and each page shows the fragment and the title
 * at its own index. The titles array must be at least as long as the fragment list, because
 * getCount looks only at the list; a null list gives zero pages.
 */
package com.belvelio.sasa.post.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belvelio.sasa.post.business.select.SelectFollowListFragment;

import java.util.ArrayList;

public class PostSelectFollowListPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private ArrayList<SelectFollowListFragment> fragments;

    public PostSelectFollowListPagerAdapter(FragmentManager fm, String[] titles, ArrayList<SelectFollowListFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public SelectFollowListFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
