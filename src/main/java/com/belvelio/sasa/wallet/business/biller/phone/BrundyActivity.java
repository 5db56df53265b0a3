/*
 * Hosts a three-page pager whose pages each receive the biller passed in by start, with a row of
 * three custom tabs above it. start packs the biller and the ext strings into the launching
 * Intent; onCreate reads back only the biller, then checkAutoLock sets up the title bar and calls
 * initViewPager, which must run after setContentView because it looks up the views. Tab clicks
 * come back through the activity's own onClick, which restyles all three tabs and moves the pager
 * to the matching page.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvelio.sasa.common.bean.wallet.FragmentAdapter;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;
import com.belvelio.sasa.wallet.bean.BillerModel;

import java.util.ArrayList;
import java.util.List;

public class BrundyActivity extends WalletBaseActivity<WalletEmptyViewModel> {
    private LazyViewPager viewPager;

    TextView tvTabOne;

    TextView tvTabTwo;

    TextView tvTabThree;

    LinearLayout tabOne;

    LinearLayout tabTwo;

    LinearLayout tabThree;

    ImageView ivTabOne;

    ImageView ivTabTwo;

    ImageView ivTabThree;

    /**
     * Read from the launching Intent in onCreate; it stays null if the Intent has no "billerItem"
     * extra, and that null is then handed to every page.
     */
    private BillerModel.BillerItem billerItem;
    private List<Fragment> fragments;
    private FragmentAdapter adapter;

    /**
     * The biller goes in as a Serializable extra under "billerItem", the same key onCreate reads;
     * ext is stored as a String array under "ext" and is not read back in this class.
     */
    public static void start(Activity activity, BillerModel.BillerItem billerItem, String... ext) {
        activity.startActivity(new Intent(activity, BrundyActivity.class)
                .putExtra("billerItem", billerItem)
                .putExtra("ext", ext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brundy);
        initBaseView();
        Intent intent = getIntent();
        if (intent != null) {
            billerItem = (BillerModel.BillerItem) intent.getSerializableExtra("billerItem");
        }

        checkAutoLock();
    }

    private void checkAutoLock() {
        setTitleText(StringUtils2.getString(R.string.pay_common_biramara_bundle));

        titleBar2.show();
        titleBar2.setLeftIcon(R.drawable.common_icon_back_black).setOnClickListener(v -> onBackClicked(v));
        titleBar2.setRightIcon(R.drawable.icon_history_record).setOnClickListener(v -> openHistory(v));

        initViewPager();
    }

    private void openHistory(View v) {
        startActivity(new Intent(context, BrundyHistoryActivity.class));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void initViewPager() {
        // All three pages share the one biller read in onCreate, so the order onCreate follows
        // (read the extra, then build the pager) matters.
        BrundyOneFragment one = new BrundyOneFragment(billerItem);
        BrundyTwoFragment two = new BrundyTwoFragment(billerItem);
        BrundyThreeFragment three = new BrundyThreeFragment(billerItem);
        viewPager = findViewById(R.id.mViewpager);
        tvTabOne = findViewById(R.id.tv_tab_one);
        tvTabTwo = findViewById(R.id.tv_tab_two);
        tvTabThree = findViewById(R.id.tv_tab_three);
        tabOne = findViewById(R.id.tab_one);
        tabTwo = findViewById(R.id.tab_two);
        tabThree = findViewById(R.id.tab_three);
        ivTabOne = findViewById(R.id.iv_tab_one);
        ivTabTwo = findViewById(R.id.iv_tab_two);
        ivTabThree = findViewById(R.id.iv_tab_three);
        // List order fixes the page index: 0, 1 and 2 are the positions onClick passes to
        // setCurrentItem for tab_one, tab_two and tab_three.
        fragments = new ArrayList<>();
        fragments.add(one);
        fragments.add(two);
        fragments.add(three);
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setLazyLoad(true);
        // With only three pages, a limit of three means no page falls outside the range the pager
        // keeps alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // Page 0 is shown first, and nothing here styles the tabs until the first click, so the
        // starting tab look comes from the layout.
        viewPager.setCurrentItem(0);
        // The activity itself is the listener, so these clicks arrive in onClick below.
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids other than the three tabs then fall through
        // with no change.
        super.onClick(v);

        // Each branch gives the chosen tab white text, its "on" icon and the selected background,
        // gives the other two gray text, "off" icons and the off background, then shows the page
        // at the same index. For example a tap on tab_two shows page 1.
        if (v.getId() == R.id.tab_one) {
            tvTabOne.setTextColor(getResources().getColor(R.color.white));
            tvTabTwo.setTextColor(getResources().getColor(R.color.text_color_gray2));
            tvTabThree.setTextColor(getResources().getColor(R.color.text_color_gray2));
            ivTabOne.setImageResource(R.drawable.icon_brundy_bug_on);
            ivTabTwo.setImageResource(R.drawable.icon_meal_off);
            ivTabThree.setImageResource(R.drawable.icon_service_off);
            tabOne.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg));
            tabTwo.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_off));
            tabThree.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_off));
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.tab_two) {
            tvTabOne.setTextColor(getResources().getColor(R.color.text_color_gray2));
            tvTabTwo.setTextColor(getResources().getColor(R.color.white));
            tvTabThree.setTextColor(getResources().getColor(R.color.text_color_gray2));
            ivTabOne.setImageResource(R.drawable.icon_brundy_bug_off);
            ivTabTwo.setImageResource(R.drawable.icon_meal_on);
            ivTabThree.setImageResource(R.drawable.icon_service_off);
            tabOne.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_off));
            tabTwo.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg));
            tabThree.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_off));
            viewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.tab_three) {
            tvTabOne.setTextColor(getResources().getColor(R.color.text_color_gray2));
            tvTabTwo.setTextColor(getResources().getColor(R.color.text_color_gray2));
            tvTabThree.setTextColor(getResources().getColor(R.color.white));
            ivTabOne.setImageResource(R.drawable.icon_brundy_bug_off);
            ivTabTwo.setImageResource(R.drawable.icon_meal_off);
            ivTabThree.setImageResource(R.drawable.icon_service_on);
            tabOne.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_off));
            tabTwo.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_off));
            tabThree.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg));
            viewPager.setCurrentItem(2);
        }
    }
}
