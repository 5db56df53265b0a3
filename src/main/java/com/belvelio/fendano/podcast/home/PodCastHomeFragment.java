/*
 * Hosts the podcast home screen: a tab strip and pager with one PodCastHomeTabTitleFragment per
 * category, a search button that opens a signed web page, and a bottom player view fed from
 * PodCastPrefs. lazyLoad asks PodCastHomeViewModel for categories, and each category list that
 * arrives rebuilds the tabs. When the fragment is opened with an "audio_id" argument, the album
 * detail is loaded and the player details screen opens at that audio. The bottom player gets its
 * records on every resume and is released on pause and destroy. Its play callback records album
 * history through the view model.
 */
package com.belvelio.fendano.podcast.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.UserSettings;
import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.fendano.podcast.PodCastPrefs;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsInfoBean;
import com.belvelio.fendano.podcast.home.bean.CategoryListBean;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.belvelio.fendano.podcast.home.play.bottomplay.PodCastBottomPlayerViewTwo;
import com.belvelio.fendano.podcast.util.PodCastUtils;

import hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

public class PodCastHomeFragment extends BasePodCastFragment<PodCastHomeViewModel> {
    private SlidingTabLayout tabLayout;
    private LazyViewPager viewPager;
    private PodCastBottomPlayerViewTwo bottomView;
    private ImageView searchIcon;
    /**
     * Backing list for TabPagerAdapter. setupTabs clears and refills it, so the adapter serves
     * whatever the list holds at that moment.
     */
    private final List<BaseFragment> fragments = new ArrayList<>();

    private PodCastPrefs podcastConfig;
    private String audioId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_home;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // initView must come first, because initArguments sets a listener on bottomView and
        // showGuide highlights searchIcon, and both fields are assigned there.
        initView();
        initArguments();
        showGuide();
    }

    private void initView() {
        tabLayout = (SlidingTabLayout) findView(R.id.tabLayout);
        viewPager = (LazyViewPager) findView(R.id.viewpager);
        searchIcon = (ImageView) findView(R.id.img_search);
        bottomView = (PodCastBottomPlayerViewTwo) findView(R.id.bottom_player_view);
        podcastConfig = PodCastPrefs.getInstance();
        viewPager.setNoScroll(false);
        viewPager.setNoAnim(true);
        viewPager.setVisibility(View.VISIBLE);
        findView(R.id.img_search).setOnClickListener(v -> openSearch(v));
        findView(R.id.img_close).setOnClickListener(v -> onCloseClicked(v));
    }

    private void openSearch(View v) {
        String url = AppConfig.imageCacheDir + "/#/search?login_user_id=" + UserCookies.getUserInfo().getUserId() + "&searchFrom=home";
        openWebPage("Search", url);
    }

    private void onCloseClicked(View v) {
        activity.finish();
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            audioId = bundle.getString("audio_id");
            // An empty or missing id skips the detail request, so no player screen opens from the
            // arguments.
            if (StringUtils.isNotEmpty(audioId)) {
                viewModel.loadAudioDetail(audioId);
            }
        }
        bottomView.setListener((audioId, position) -> {
            playAudio(audioId, position);
        });
    }

    private void playAudio(String audioId, int progress) {
        // The reported progress is kept only when the user setting isShootSwitchOn is on;
        // otherwise history is recorded with 0.
        viewModel.addAlbumHistory(audioId, UserSettings.getInstance().isShootSwitchOn() ? progress : 0);
    }

    private void openWebPage(String keyword, String url) {
        WebParamsBuilder wpb = WebParamsBuilder.getInstance().setTitle(StringUtils.getString(R.string.common_ctrl_search)).setLoadUrl(PodCastUtils.signUrl(url));
        InnerWebViewActivity.launch(getActivity(), wpb);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        viewModel.loadCategories();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getCategoryList().observe(this, list -> onCategoriesLoaded(list));
        viewModel.getAlbumDetails().observe(this, item -> openAlbumDetail(item));
    }

    private void onCategoriesLoaded(List<CategoryListBean> list) {
        setupTabs(list);
    }

    private void openAlbumDetail(AlbumDetailsInfoBean item) {
        // Opens the album at the shared audio (the "audio_id" argument the detail was loaded for).
        PodCastPlayerDetailsActivity.start(getActivity(), item.getAlbumId(), audioId, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the saved audio list on each resume, since onPause released the player.
        bottomView.setRecords(podcastConfig.getAudioList());
    }

    private void setupTabs(final List<CategoryListBean> categoryList) {
        List<String> titleList = new ArrayList<>();
        // When tabs already exist, the old pager views and fragments are cleared, so a second
        // category list replaces the tabs rather than adding to them.
        if (viewPager.getAdapter() != null) {
            if (fragments != null) {
                viewPager.removeAllViews();
                fragments.clear();
            }
        }
        CategoryListBean item;
        for (int i = 0, size = categoryList.size(); i < size; ++i) {
            item = categoryList.get(i);
            fragments.add(createTabFragment(item.getId(), item.getName()));
            titleList.add(item.getName());
        }
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        tabLayout.setViewPager(viewPager, titleList.toArray(new String[titleList.size()]));
        // The offscreen limit equals the tab count, so every category fragment stays alive once
        // created. For example, five categories keep all five.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    public BaseFragment createTabFragment(String id, String name) {
        PodCastHomeTabTitleFragment tabFragment = new PodCastHomeTabTitleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    // Highlights the search icon once with the podcast home guide layout.
    private void showGuide() {
        // The guide library tracks its shown count under this label. The id array names the view
        // in the guide layout that dismisses the page, and setEverywhereCancelable(false) keeps
        // taps elsewhere from closing it.
        hubert.guide.NewbieGuide.with(this)
                .setLabel("Guide-PodCastHomeFragment")
                .setShowCounts(1)
                .alwaysShow(false)
                .addGuidePage(hubert.guide.model.GuidePage.newInstance().addHighLight(searchIcon, HighLight.Shape.CIRCLE)
                        .setLayoutRes(R.layout.view_guide_podcast_home, new int[] {R.id.guideConfirmTv}).setEverywhereCancelable(false))
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // playRecords runs before releasePlayer, while the player still exists.
        bottomView.playRecords();
        bottomView.releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // notifyAndRelease is the bottom view's teardown when the fragment itself goes away, after
        // the pause-time release.
        bottomView.notifyAndRelease();
    }

    /**
     * Serves pages straight from the shared fragments list, so its count and items change whenever
     * setupTabs rebuilds that list.
     */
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
    }
}
