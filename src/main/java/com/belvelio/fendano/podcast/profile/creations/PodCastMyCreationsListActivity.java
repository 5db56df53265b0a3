/*
 * Hosts two tabs, published content and unpublished drafts, in a LazyViewPager linked to a
 * SlidingTabLayout. start passes the page to open first as the "specifyPage" intent extra.
 * initView builds the fragment list, the pager adapter and the tab link, and then selects that
 * page. The fragments list is shared between the activity, the page-change listener and
 * CreationsPagerAdapter. Its order must match tabTitles. The title bar's right icon opens
 * SelectSourceDialog.
 */
package com.belvelio.fendano.podcast.profile.creations;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.dialog.SelectSourceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的创作列表页
 */
public class PodCastMyCreationsListActivity extends BasePodCastActivity<BasePodCastViewModel> {
    /**
     * 部件们
     */
    private LazyViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * 几个tab的标题
     */
    private String[] tabTitles = {
            StringUtils2.getString(R.string.podcast_tab_release),
            StringUtils2.getString(R.string.podcast_tab_unpublisheddraft)
    };

    /**
     * 几个Fragment
     */
    List<BaseFragment> fragments = new ArrayList<>();

    /**
     * 启动页面
     *
     * @param specifyPage 初始显示的页
     */
    public static void start(Context context, int specifyPage) {
        // specifyPage is an index into the fragment list: 0 opens the published tab and 1 opens
        // the draft tab.
        Intent intent = new Intent(context, PodCastMyCreationsListActivity.class);
        intent.putExtra("specifyPage", specifyPage);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mycreations_list;
    }

    @Override
    public void initView() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (LazyViewPager) findViewById(R.id.viewPager);

        // The page title is set from podcast_profile_published_audios and then coloured with
        // color_main.
        titleBar2.setTitle(StringUtils2.getString(R.string.podcast_profile_published_audios));
        titleBar2.titleTextView.setTextColor(this.getResources().getColor(R.color.color_main));
        // The click goes to adjustViewForStatusBar, which only opens SelectSourceDialog.
        titleBar2.setRightIcon(R.drawable.icon_add_audio).setOnClickListener(this::adjustViewForStatusBar);

        /**
         * 启动两个Fragment
         */
        fragments.add(createReleaseFragment());
        // After these two adds, index 0 is the release fragment and index 1 is the draft fragment,
        // which lines up with tabTitles and with specifyPage.
        fragments.add(createDraftFragment());

        // Must be set on the pager before setViewPager and setCurrentItem below, which read the
        // adapter's pages.
        CreationsPagerAdapter pagerAdapter = new CreationsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(false);
        viewPager.setNoAnim(true);
        viewPager.setLazyLoad(false);
        // With a limit equal to the fragment count (2 here), the neighbouring page stays retained,
        // so switching tabs keeps both fragments alive.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Works because the pager position equals the fragment's index in the shared list;
                // the chosen fragment is told it is now shown.
                fragments.get(position).onPageShow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        // Titles are paired with pages by index, so the array length must equal the adapter count.
        tabLayout.setViewPager(viewPager, tabTitles);
        // Runs last so the requested page exists when it is selected; a missing extra falls back
        // to 0, the published tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("specifyPage", 0));
    }

    private void adjustViewForStatusBar(View v) {
        // Opens the same source-selection dialog used elsewhere to start a new creation.
        SelectSourceDialog.show(this, 0);
    }

    /**
     * 生成一个包含已发布内容列表的Fragment
     */
    private BaseFragment createReleaseFragment() {
        // A new instance is created on each call; initView calls it once, so the pager holds a
        // single release fragment.
        return new PodCastReleaseListFragment();
    }

    /**
     * 生成一个包含草稿列表的Fragment
     *
     * @return 返回一个草稿列表的Fragment
     */

    private BaseFragment createDraftFragment() {
        return new PodCastUnpublishedDraftListFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Serves the shared fragments list, so getItem returns the same instances the page-change
     * listener notifies.
     */
    private class CreationsPagerAdapter extends FragmentPagerAdapter {

        public CreationsPagerAdapter(FragmentManager fm) {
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

    }

}
