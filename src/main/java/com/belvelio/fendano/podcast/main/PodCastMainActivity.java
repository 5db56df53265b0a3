/*
 * Hosts four tab pages in a pager that cannot be swiped, joined to a TabLayout, and starts the
 * audio playback service on creation when it is not already running. initView reads "audio_id"
 * from the launching intent and builds an adapter whose pages come from getFragment. getFragment
 * creates each fragment once and caches it in an array indexed by tab position, so the adapter and
 * selectPage share the same instances. Tab views are inflated by hand. The fourth tab holds a dot
 * that updateNotificationDot shows when a positive count arrives on the
 * "podCast_notification_number" LiveBus key. When the user's KYC value is "0", tabs other than the
 * first also get a click listener that posts a visitor-login event.
 */
package com.belvelio.fendano.podcast.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.fendano.podcast.PodCastAudioPlaySerVice;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.favorite.PodCastFavoriteFragment;
import com.belvelio.fendano.podcast.home.PodCastHomeFragment;
import com.belvelio.fendano.podcast.profile.PodCastProfileFragment;
import com.belvelio.fendano.podcast.sub.PodCastSubFragment;
import com.belvelio.fendano.podcast.util.ServiceChecker;
import com.google.android.material.tabs.TabLayout;

public class PodCastMainActivity extends BasePodCastActivity<BasePodCastViewModel> {

    public LazyViewPager viewPager;
    private TabLayout tabLayout;
    private BasePodCastFragment[] fragments;
    private MainPagerAdapter pagerAdapter;
    /**
     * Icons and titles are parallel arrays indexed by tab position. Their shared length sets the
     * page count, the size of the fragment cache and the offscreen page limit, so a new tab needs
     * an entry in both arrays and a case in getFragment.
     */
    private int[] tabIcons = {R.drawable.pos_icon_tab_home, R.drawable.pos_icon_tab_sub, R.drawable.pos_icon_tab_wish, R.drawable.watch_icon_tab_profile};
    private int[] tabTitles = {R.string.pos_txt_tab_home_name, R.string.pos_txt_tab_sub_name, R.string.pos_txt_tab_favorite_name, R.string.watch_txt_tab_channel_name};

    /**
     * Only the home fragment at index 0 receives this value, as its "audio_id" argument. It is
     * null when the intent has no such extra.
     */
    private String audioId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is looked up by class name, so reopening the activity does not call
        // startService again while the service is still running.
        if (!ServiceChecker.isServiceRunning(PodCastAudioPlaySerVice.class.getName(), context)) {
            startService(new Intent(context, PodCastAudioPlaySerVice.class));
        }
    }

    @Override
    public void initView() {
        audioId = getIntent().getStringExtra("audio_id");
        viewPager = (LazyViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        fragments = new BasePodCastFragment[tabTitles.length];
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        viewPager.setNoScroll(true);
        viewPager.setNoAnim(true);
        viewPager.setLazyLoad(false);
        // A limit equal to the tab count keeps every page attached. With lazy loading off, all
        // four fragments are built up front and are not recreated when tabs switch.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentPage(viewPager, pagerAdapter, 0);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tabs exist only after setupWithViewPager has run. Each tab then has its default view
        // replaced by the one built by createTabView for its index.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(createTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes, not the tab listener above, forward selection to the fragment's
                // onPageSelected.
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        LiveBus.getInstance().with("podCast_notification_number", Integer.class)
                .observe(this, this::updateNotificationDot);
    }

    private void updateNotificationDot(Integer count) {
        // dotImage stays null until the view for tab index 3 has been created, so counts posted
        // before then change nothing.
        if (dotImage != null) {
            if (count > 0) {
                dotImage.setVisibility(View.VISIBLE);
            } else {
                dotImage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 选中某页
     *
     * @param pos
     */
    private void selectPage(int pos) {
        // getFragment creates the fragment if it is missing, so selection works even for a page
        // that was never built.
        BaseFragment fragment = getFragment(pos);
        fragment.onPageSelected();
    }

    private View.OnClickListener tabClickListener;

    private View createTabView(int index) {
        View tabView = View.inflate(context, R.layout.activity_podcast_main_tablayout_item, null);
        ImageView icon = (ImageView) tabView.findViewById(R.id.tabIv);
        TextView tab = (TextView) tabView.findViewById(R.id.tabTv);
        icon.setImageResource(tabIcons[index]);
        tab.setText(tabTitles[index]);
        // Only the profile tab at index 3 keeps a reference to its dot image.
        if (index == 3) {
            dotImage = (AppCompatImageView) tabView.findViewById(R.id.img_dot);
        }
        // For a KYC value of "0", tabs 1 to 3 share one lazily created listener that posts the
        // visitor-login event. Tab 0 gets no such listener.
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            if (tabClickListener == null) {
                tabClickListener = v -> adjustViewForStatusBar(v);
            }
            if (index != 0) {
                tabView.setOnClickListener(tabClickListener);
            }
        }
        return tabView;
    }

    private AppCompatImageView dotImage;

    /**
     * The adapter delegates to getFragment, so the pager and selectPage use the same cached
     * fragment array.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

    /**
     * The tapped view is ignored. An empty string is posted on the visitor-login key for whatever
     * observes it.
     */
    private static void adjustViewForStatusBar(View view) {
        LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
    }


    /**
     * This method creates the fragment for a tab on first use and caches it. For example, index 0
     * builds a home fragment whose Bundle carries audioId. An index outside 0 to 3 throws from the
     * array access.
     */
    private BaseFragment getFragment(int index) {
        if (fragments[index] == null) {
            switch (index) {
                case 0:
                    fragments[index] = new PodCastHomeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("audio_id", audioId);
                    fragments[index].setArguments(bundle);
                    break;
                case 1:
                    fragments[index] = new PodCastSubFragment();
                    break;
                case 3:
                    fragments[index] = new PodCastProfileFragment();
                    break;
                case 2:
                    fragments[index] = new PodCastFavoriteFragment();
                    break;
            }
        }
        return fragments[index];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
