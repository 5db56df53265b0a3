/*
 * Builds a FragmentPagerAdapter from a caller-given list of fragments. getItem and getCount index
 * that list directly, so page order and page count follow it.
 */
package com.belvelio.sasa.common.bean.wallet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> pageTitles;

    /**
     * Keeps the list reference itself, so later changes to the list show through getItem and
     * getCount.
     */
    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;

    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When pageTitles is null the superclass title is used. Otherwise, position must be a
        // valid index into pageTitles.
        return this.pageTitles == null ? super.getPageTitle(position) : this.pageTitles.get(position);
    }
}
