/*
 * Shows one year of transaction history as one swipeable page per month, with a tab strip of month
 * names above the pager. The year starts as the current calendar year. Picking another year in the
 * picker sets selectedYear and rebuilds the page list and adapter through loadMonths. Each month
 * page is a TransactionHistoryDetialFragment, which reads the year back through getSelectedYear
 * when it resumes, so selectedYear must be set before pages are built. Clicks are handled by first
 * running the base onClick and then branching on the inherited clickedId.
 */
package com.belvelio.sasa.wallet.business.wallet.transaction;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.PagerTabStrip;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransactionHistoryDetialActivity extends WalletBaseActivity<WalletEmptyViewModel> {

    private TextView yearText;
    private LazyViewPager viewPager;
    private PagerTabStrip tabStrip;
    private OptionsPickerView yearPicker;

    /**
     * Year whose months are shown. Each month fragment reads it to compute the start time it sends
     * with its requests.
     */
    private int selectedYear;

    /**
     * Rebuilt every time the picker opens: the current year and the three before it, newest first.
     * Index 0 is therefore always the current year.
     */
    private List<String> yearOptions = new ArrayList<>();
    /**
     * One fragment per month page, where index i holds month i (0 is January, as Calendar.MONTH
     * counts). The pager adapter reads this list directly, so it is refilled only together with a
     * new adapter.
     */
    private List<TransactionHistoryDetialFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.activity_transaction_detial);

        // Views must be looked up first, because initData writes to yearText and builds pages into
        // viewPager and tabStrip.
        initViews();
        initData();
    }

    private void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.iv_list).setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);

        yearText = findViewById(R.id.tv_sel_year);
        yearText.setOnClickListener(this);

        viewPager.setNoAnim(true);
        viewPager.setNoScroll(false);

        tabStrip = findViewById(R.id.tabstrip);
    }

    private void initData() {
        selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        yearText.setText("" + selectedYear);
        loadMonths();
    }

    /**
     * For the current year, pages stop at this month. Calendar.MONTH is zero-based, so in April
     * maxMonth is 3 and four pages (0 to 3) are built. Any other year gets twelve pages (0 to 11).
     */
    private void loadMonths() {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int maxMonth = calendar.get(Calendar.MONTH);
        if (year != selectedYear) {
            maxMonth = 11;
        }

        // Old fragments are dropped and a new adapter is installed, so the pager holds only the
        // chosen year's months. The loop includes maxMonth itself.
        fragments.clear();
        for (int i = 0; i <= maxMonth; i++) {
            fragments.add(TransactionHistoryDetialFragment.newInstance(i));
        }

        viewPager.setAdapter(new TransactionPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        // The tab strip goes back to position 0 after every rebuild.
        tabStrip.setCurrentPosition(0);
        tabStrip.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedId == R.id.tv_back) {
            finish();
        } else if (clickedId == R.id.iv_list) {
            openActivity(TransactionHistoryListActivity.class);
        } else if (clickedId == R.id.tv_sel_year) {
            showYearPicker();
        }
    }

    private void showYearPicker() {

        // Options follow today's date, so a current year Y gives Y, Y-1, Y-2 and Y-3.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        yearOptions.clear();
        yearOptions.add(String.valueOf(currentYear));
        yearOptions.add(String.valueOf(currentYear-1));
        yearOptions.add(String.valueOf(currentYear-2));
        yearOptions.add(String.valueOf(currentYear-3));

        // The arrow points up while the picker is open. The dismiss listener below turns it back
        // down.
        setArrowIcon(false);

        // The picker always opens on index 0, the current year, whatever selectedYear is. It is
        // built anew on each open.
        yearPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes yearOptions, so parsing its string gives back the year.
                // Choosing the same year again still rebuilds the pages.
                selectedYear = Integer.valueOf(yearOptions.get(options1));
                yearText.setText("" + selectedYear);

                loadMonths();
            }
        }).setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setSelectOptions(0, 0)
                .setCyclic(false)
                .build();
        yearPicker.setPicker(yearOptions);

        yearPicker.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                setArrowIcon(true);
            }
        });

        yearPicker.show();
    }

    /**
     * Sets the right-hand drawable of the year label: the down arrow when true, the up arrow when
     * false.
     */
    private void setArrowIcon(boolean down) {
        int resId = down ? R.drawable.wallet_icon_pull_down : R.drawable.wallet_icon_pull_up;
        yearText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resId), null);
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    /**
     * Pages come straight from fragments. getPageTitle passes the page position to
     * TimeUtil.getMonthName, which depends on position i being month i.
     */
    private class TransactionPagerAdapter extends FragmentPagerAdapter {

        public TransactionPagerAdapter(FragmentManager fm) {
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

            return TimeUtil.getMonthName(position);
        }
    }
}
