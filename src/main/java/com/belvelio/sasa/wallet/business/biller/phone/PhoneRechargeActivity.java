/*
 * Hosts four phone recharge pages in a pager with a tab strip. initFragments builds the pages
 * before checkAutoLock attaches the adapter, because the adapter reads that same list for its
 * count and items; the tab strip then takes its titles from getPageTitle.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.PagerTabStrip;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;

import java.util.ArrayList;
import java.util.List;

public class PhoneRechargeActivity extends WalletBaseActivity<WalletEmptyViewModel> {
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;

    /**
     * Page order here is pager order: position 0 holds the instance made with 1, and so on up to
     * position 3 with 4.
     */
    private List<PhoneRechargeFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_phone_recharge);

        initFragments();
        checkAutoLock();
    }

    private void checkAutoLock() {
        setTitleText(StringUtils2.getString(R.string.wallet_recharge_phone));

        viewPager = findViewById(R.id.viewpager);
        tabStrip = findViewById(R.id.tabstrip);

        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
    }

    private void initFragments() {
        // Clearing first means a second call replaces the four pages instead of adding four more.
        fragments.clear();
        fragments.add(PhoneRechargeFragment.newInstance(1));
        fragments.add(PhoneRechargeFragment.newInstance(2));
        fragments.add(PhoneRechargeFragment.newInstance(3));
        fragments.add(PhoneRechargeFragment.newInstance(4));
    }

    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when its fragment manager does not
            // already hold the page at that position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same positions as the fragments list, and any position past 3 gets
            // an empty title.
            switch (position) {
                case 0:
                    return StringUtils2.getString(R.string.wallet_recharge_phone_voice);
                case 1:
                    return StringUtils2.getString(R.string.wallet_recharge_phone_Text);
                case 2:
                    return StringUtils2.getString(R.string.wallet_recharge_phone_data);
                case 3:
                    return StringUtils2.getString(R.string.wallet_recharge_phone_monthly);
            }

            return "";
        }
    }
}
