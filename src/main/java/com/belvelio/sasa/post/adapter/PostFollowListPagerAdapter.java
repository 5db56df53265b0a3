/*
 * Supplies a fixed, caller-built list of follow-list fragments and their tab titles to a ViewPager
 * through FragmentPagerAdapter. getItem returns the existing fragment at that position rather than
 * creating one. Titles are indexed by the same position, so the array needs at least as many
 * entries as there are fragments.
 */
package com.belvelio.sasa.post.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belvelio.sasa.post.business.follow.FollowListFragment;

import java.util.ArrayList;

public class PostFollowListPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private ArrayList<FollowListFragment> fragments;

    public PostFollowListPagerAdapter(FragmentManager fm, String[] titles, ArrayList<FollowListFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    public FollowListFragment getFragment(int position) {
        return this.fragments.get(position);
    }


    @Override
    public int getCount() {
        // A null fragment list gives zero pages.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


    @Override
    public Fragment getItem(int i) {
        return getFragment(i);
    }

}
