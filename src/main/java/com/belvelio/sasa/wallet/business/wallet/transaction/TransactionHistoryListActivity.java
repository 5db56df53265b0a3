/*
 * A two-page screen of transaction lists. Page 0 is built with type 1 and page 1 with type 2. The
 * user switches pages by swiping or by tapping the out icon (page 0) or the in icon (page 1). A
 * page-change listener moves an indicator view in step with the scroll. It also swaps the two
 * icons' drawables according to the selected page. Tapping the title bar's left view closes the
 * screen.
 */
package com.belvelio.sasa.wallet.business.wallet.transaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryListActivity extends WalletBaseActivity<WalletEmptyViewModel> {

    private TextView monthText;
    private TextView yearText;

    private ImageView inIcon;
    private ImageView outIcon;
    private View indicator;

    private ViewPager viewPager;
    /**
     * The order is fixed: index 0 is type 1, matched to the out icon, and index 1 is type 2,
     * matched to the in icon.
     */
    private List<TransactionHistoryListFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);
        initViews();

        initFragments();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(StringUtils2.getString(R.string.wallet_pm_transaction));
        // The left text is cleared, and the object setLeftText returns gets this activity as click
        // listener. onClick then closes the screen through the titleLeftTv branch.
        titleBar.setLeftText("").setOnClickListener(this);

        monthText = findViewById(R.id.tv_m);
        yearText = findViewById(R.id.tv_sel_year);
        indicator = findViewById(R.id.indicator);

        viewPager = findViewById(R.id.viewpager);
        inIcon = findViewById(R.id.iv_in);
        outIcon = findViewById(R.id.iv_out);

        inIcon.setOnClickListener(this);
        outIcon.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Also called at rest with a zero offset, so the indicator settles on the page.
                // The page position plus the fraction of the page width scrolled so far. Half a
                // page from page 0 gives 0.5 × 49dp = 24.5dp for the indicator.
                float offset = position + (float) positionOffsetPixels/viewPager.getWidth();
                ViewHelper.setTranslationX(indicator, offset * ScreenUtil.dpToPx(49.0F));
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 gives the out icon its plain drawable and the in icon its _d
                // drawable. Any other position swaps which icon gets the _d variant.
                if (position == 0) {
                    outIcon.setImageResource(R.drawable.wallet_icon_out);
                    inIcon.setImageResource(R.drawable.wallet_icon_in_d);
                } else {
                    outIcon.setImageResource(R.drawable.wallet_icon_out_d);
                    inIcon.setImageResource(R.drawable.wallet_icon_in);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initFragments() {
        // Each fragment receives its type through newInstance, stored under "TYPE".
        fragments.add(TransactionHistoryListFragment.newInstance(1));
        fragments.add(TransactionHistoryListFragment.newInstance(2));

        viewPager.setAdapter(new TransactionListPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Scrolls smoothly to the page. onPageSelected then updates the icons and onPageScrolled
        // moves the indicator.
        if (clickedId == R.id.iv_in) {
            viewPager.setCurrentItem(1, true);
        } else if (clickedId == R.id.iv_out) {
            viewPager.setCurrentItem(0, true);
        } else if (clickedId != R.id.tv_sel_year && clickedId == R.id.titleLeftTv) {
            finish();
        }
    }

    private class TransactionListPagerAdapter extends FragmentPagerAdapter {

        public TransactionListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the position number as text.
            return "" + position;
        }
    }
}
