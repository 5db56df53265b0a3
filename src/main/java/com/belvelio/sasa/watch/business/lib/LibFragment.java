/*
 * Shows a library screen with a horizontal category grid, a banner carousel and a paged,
 * pull-to-refresh video list, all fed by LibViewModel. initialize runs initViews before
 * bindListeners, because the listeners use the banner, adapter and refresh layout that initViews
 * creates. loadData takes categories from the WatchSp JSON cache when that parses to a list and
 * otherwise asks the view model; it always requests banners and videos. observeViewModel routes
 * LiveData results into the views, and LiveBus view-count events patch single rows in place. List
 * errors clear the list and insert a holder view whose retry starts a refresh.
 */
package com.belvelio.sasa.watch.business.lib;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.adapter.HomeTabListAdapter;
import com.belvelio.sasa.watch.business.adapter.LibCategoryAdapter;
import com.belvelio.sasa.watch.business.bean.BannerDataBean;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.belvelio.sasa.watch.business.bean.HomeHorizontalBean;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.WatchViewCountInfoBean;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.search.WatchSearchResultListActivity;
import com.belvelio.sasa.watch.business.viewholder.WishBannerViewHolder;
import com.belvelio.sasa.watch.util.RespCodeUtil;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhpan.bannerview.BannerViewPager;

import hubert.guide.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class LibFragment extends BaseWatchFragment<LibViewModel> {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private HomeTabListAdapter homeTabAdapter;
    private RecyclerView categoryRecycler;
    private LibCategoryAdapter categoryAdapter;
    private BannerViewPager bannerViewPager;
    /**
     * Created lazily by showEmptyMessage or showHolder and reused, so both place the same instance
     * at child index 1 of rootLayout.
     */
    private BaseContentHolderView holderView;
    private LinearLayout rootLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lib_index;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        initViews();
        bindListeners();
    }

    /**
     * The parameter is the category count. Only the first call builds the layout and adapter;
     * later calls return at once, so the row count is fixed by the first list seen. In a
     * horizontal GridLayoutManager the span is the number of rows, so 5 categories give one row
     * and 8 or more give two.
     */
    private void setupCategoryGrid(int isEmpty) {
        if (categoryAdapter != null) {
            return;
        }
        int spanCount = (isEmpty < 8) ? 1 : 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false; // 禁止垂直滚动
            }

        };
        // Horizontal orientation turns spanCount into rows and lets the grid scroll sideways only,
        // since vertical scrolling is disabled above.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager);

        categoryAdapter = new LibCategoryAdapter(R.layout.item_search_type);
        categoryRecycler.setAdapter(categoryAdapter);

        categoryAdapter.setOnItemClickListener(this::onCategoryClick);
    }

    /**
     * The adapter position, not a category id, is what VideoTypeActivity receives.
     */
    private void onCategoryClick(BaseQuickAdapter adapter, View view, int position) {
        VideoTypeActivity.start(getActivity(), position);
    }


    private void initViews() {
        titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_libraries_title));
        titleBar.init();
        titleBar.titleTv.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
        titleBar.rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleBar.setLeftIcon(R.drawable.watch_icon_close_gray);
        titleBar.rightLayout.setVisibility(View.VISIBLE);
        titleBar.setRightIcon(R.drawable.watch_sarech);
        titleBar.rightTv.setOnClickListener(this);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        categoryRecycler = findView(R.id.rv_lib_category);
        bannerViewPager = findView(R.id.banner_view_watch_home);
        rootLayout = findView(R.id.ll_root);

        // The banner is the screen width minus 30dp, at a 345:120 ratio. For example, a 1080px
        // screen at density 3 gives 1080 - 90 = 990 wide and 990 * 120 / 345 = 344 high after
        // integer division.
        int width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 30);
        int height = width * 120 / 345;

        bannerViewPager.getLayoutParams().width = width;
        bannerViewPager.getLayoutParams().height = height;

        bannerViewPager.a(ScreenUtil.dpToPx(20f),
                ScreenUtil.dpToPx(21f));
        bannerViewPager.setHolderCreator(WishBannerViewHolder::new);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the screen width and two heights derived from it, 9/16 and 4/3 of the
        // width; for 1080px these are 607 and 1440.
        int screendW = ScreenUtils.getScreenWidth(context);
        int screendH = screendW * 9 / 16;
        int screendPicH = screendW * 4 / 3;
        homeTabAdapter = new HomeTabListAdapter(null, screendW, screendH, screendPicH);
        recyclerView.setAdapter(homeTabAdapter);

        emptyHook();
    }

    private void bindListeners() {
        bannerViewPager.setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                // The position indexes the pager's own list, which holds the BannerDataBean items
                // passed to create in showBanners. Banners with an empty url do nothing when
                // clicked.
                BannerDataBean bannerDataBean = (BannerDataBean) bannerViewPager.getList().get(position);
                if (StringUtils2.isNotEmpty(bannerDataBean.getUrl())) {
                    WebParamsBuilder paramsBuilder = new WebParamsBuilder();
                    paramsBuilder.setLoadUrl(bannerDataBean.getUrl());
                    paramsBuilder.setTitle(bannerDataBean.getTitle());
                    InnerWebViewActivity.launch(context, paramsBuilder);
                }
            }
        });

        homeTabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's stored screen width and height, id and proId are passed to the
                // detail screen.
                HomeVideoListResultEntity item = homeTabAdapter.getItem(position);
                assert item != null;
                VideoDetailActivity.startWithScreen(getActivity(), item.getScreenWide(), item.getScreenHigh(),
                        item.getId(), item.getProId());
            }
        });

        homeTabAdapter.setActionListener(new HomeTabListAdapter.OnHomeItemActionListener() {
            @Override
            public void onItemMoreClick(String targetId) {
                showReportDialog(targetId);
            }

            @Override
            public void onHorizontalBeanClick(HomeHorizontalBean bean) {
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more calls loadVideos(true), and onVideoListResult appends the result when
                // the page is not 0.
                viewModel.loadVideos(true);

            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads banners and videos but not categories, which keep their
                // first layout and data.
                viewModel.loadBanners();
                viewModel.loadVideos(false);
            }
        });
    }

    /**
     * The dialog holds a single report entry whose extra is 1. The selection handler casts extra
     * back to int and opens the report flow with targetId only for that value.
     */
    private void showReportDialog(String targetId) {
        ArrayList<DialogBottom.BottomItem> data = new ArrayList<>();
        data.add(DialogBottom.createItem(StringUtils2.getString(com.belvelio.sasa.post.R.string.post_ctrl_moment_report), 1,
                com.belvelio.sasa.post.R.drawable.post_icon_dialog_report));
        DialogBottom dialog = new DialogBottom(getActivity(), data);
        dialog.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int position) {
                int action = (int) item.extra;
                if (action == 1) {
                    FeedBackActivity.openFeedbackOrReport(context, 11, targetId); //举报
                }
            }
        });
        dialog.show();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Cached categories are parsed as a JSON list. When a list results, it fills the grid and
        // no category request is made; otherwise loadCategories fetches them and updateCategories
        // fills the grid later.
        List<CategoryResultEntity> resetDF = new Gson().fromJson(WatchSp.getInstance().getCategoryBean(), new TypeToken<List<CategoryResultEntity>>() {
        }.getType());
        if (resetDF != null) {
            List<CategoryResultEntity> lList = resetDF;
            setupCategoryGrid(lList.size());
            categoryAdapter.setNewData(lList);
        } else {
            viewModel.loadCategories();
        }
        // Banners and videos are requested on every loadData, whether or not the category cache
        // was used.
        viewModel.loadBanners();
        viewModel.loadVideos(false);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getCategoryLiveData().observe(this, this::updateCategories);
        viewModel.getBannerLiveData().observe(this, this::showBanners);
        viewModel.getVideoListLiveData().observe(this, this::onVideoListResult);

        //监听浏览次数更新
        LiveBus.get().with("WATCH_VIEW_COUNT_UPDATE", WatchViewCountInfoBean.class).observeEvent(this, new Observer() {
            @Override
            public void onChanged(Object watchViewCountInfoBean) {
                updateViewCount((WatchViewCountInfoBean) watchViewCountInfoBean);
            }

            // Looks up the row by id with viewModel.indexOfVideo. A result of -1 means the video
            // is not in the list and nothing changes; otherwise only that row's watch count is set
            // and redrawn.
            private void updateViewCount(WatchViewCountInfoBean watchViewCountInfoBean) {
                if (homeTabAdapter != null) {
                    int index = viewModel.indexOfVideo(homeTabAdapter.getData(), watchViewCountInfoBean.getId());
                    if (index != -1) {
                        homeTabAdapter.getData().get(index).getCount().setWatch(watchViewCountInfoBean.getCount());
                        homeTabAdapter.notifyItemChanged(index);
                    }
                }
            }
        });
        // Failed responses arrive here, separately from the normal list LiveData.
        viewModel.getRespLiveData().observe(this, this::onListError);
    }

    /**
     * Receives a raw List. The grid is created on the first call and later lists only replace its
     * data.
     */
    private void updateCategories(List list) {
        setupCategoryGrid(list.size());
        categoryAdapter.setNewData(list);
    }

    /**
     * A null or empty list hides the carousel rather than creating an empty pager.
     */
    private void showBanners(List<BannerDataBean> bannerDataBeans) {
        if (bannerDataBeans == null || bannerDataBeans.size() == 0) {
            bannerViewPager.setVisibility(View.GONE);
        } else {
            bannerViewPager.setVisibility(View.VISIBLE);
            bannerViewPager.create(bannerDataBeans);
        }
    }

    private void onVideoListResult(BaseListRespond entities) {
        // Both refresh states are finished first, because this one callback serves pull-to-refresh
        // and load-more alike.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        homeTabAdapter.clearHeaderItems(false);
        if (entities == null)
            return;

        // Page 0 replaces the list, and an empty result clears it. Any other page appends, and an
        // empty later page calls decrementPage instead of adding rows.
        if (viewModel.getPage() == 0) {
            if (entities.getList() == null || entities.getList().size() == 0) {
                homeTabAdapter.setNewData(null);
            } else {
                homeTabAdapter.setNewData(entities.getList());
            }
        } else {
            if (entities.getList() == null || entities.getList().size() == 0) {
                viewModel.decrementPage();
            } else {
                homeTabAdapter.addData(entities.getList());
            }
        }
    }

    /**
     * Any error clears the list. If RespCodeUtil.shouldShowMsg accepts the code, the server
     * message is shown with the blocked-network image; otherwise the network-error holder with a
     * retry listener is shown.
     */
    private void onListError(BaseResp errorResp) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        homeTabAdapter.setNewData(null);
        if (RespCodeUtil.shouldShowMsg(errorResp.getCode())) {
            showEmptyMessage(errorResp.getMsg());
        } else {
            showHolder(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // clickedViewId is compared after super.onClick. The right title view opens search, and
        // the left one finishes the host activity when one is attached.
        if (clickedViewId == R.id.titleRightTv) {
            WatchSearchResultListActivity.startWithType(context, false, 0, "", null);
        } else if (clickedViewId == R.id.titleLeftTv && getActivity() != null) {
            getActivity().finish();
        }
    }

    private void resumeBanner() {
        if (bannerViewPager != null) {
            bannerViewPager.startLoop();
        }
    }

    /**
     * The carousel loop stops while the fragment is paused and restarts in onResume; the null
     * checks in both helpers cover the field that onDestroy clears.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeBanner();
    }

    private void pauseBanner() {
        if (bannerViewPager != null) {
            bannerViewPager.stopLoop();
        }
    }

    /**
     * Clears the page listener, stops the loop and releases the adapter, then drops both
     * references so later lifecycle calls see null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerViewPager != null) {
            bannerViewPager.setOnPageClickListener(null);
            bannerViewPager.stopLoop();
            bannerViewPager = null;
        }
        if (homeTabAdapter != null) {
            homeTabAdapter.release();
            homeTabAdapter = null;
        }
    }

    private void emptyHook() {

    }

    /**
     * addHolderViewAt places the shared holder at child index 1 of rootLayout, showing the
     * server's text with the blocked-network image.
     */
    private void showEmptyMessage(String des) {
        if (holderView == null) {
            holderView = new BaseContentHolderView(getActivity());
        }
        holderView.setDesByString(des);
        holderView.setImgByResId(R.drawable.post_icon_block_network);
        ContentHolderUtil.addHolderViewAt(rootLayout, holderView, 1);
    }

    /**
     * With true, retry is wired to onRetryClick and the network-error text and image are set; with
     * false, the retry button is hidden and the empty-wish text and image are used.
     */
    private void showHolder(boolean hasNetWork) {
        if (holderView == null) {
            holderView = new BaseContentHolderView(getActivity());
        }
        if (hasNetWork) {
            holderView.setListener(this::onRetryClick);
            holderView.setDesByResId(R.string.watch_holder_base_network_err);
            holderView.setImgByResId(R.drawable.post_icon_empty_network);
        } else {
            holderView.setRetryVisible(false);
            holderView.setImgByResId(R.drawable.img_watch_holder_auto);
            holderView.setDesByResId(R.string.watch_holder_my_wish_none);
        }
        ContentHolderUtil.addHolderViewAt(rootLayout, holderView, 1);
    }

    /**
     * The holder is removed first so the list area shows again. autoRefresh then triggers the
     * OnRefreshListener, which reloads banners and videos.
     */
    private void onRetryClick(String event, String tag) {
        ContentHolderUtil.removeHolderView(rootLayout);
        refreshLayout.autoRefresh();
    }
}
