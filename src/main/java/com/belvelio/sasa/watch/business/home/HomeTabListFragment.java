/*
 * Shows a paged, pull-to-refresh list of videos whose source depends on the arguments: a live
 * list, the "all" home feed (type -1) with a banner header, or a category list. loadData picks the
 * view-model request. Results come back through LiveData observers into the handle methods, which
 * stop the refresh and load-more animations. Those methods then replace the list on page 0 or
 * append on later pages, and finally show or remove the empty-state holder. LiveBus events for
 * deletions, view counts, main-tab refreshes and live-broadcast changes update or reload the list,
 * and onDestroy releases the manual subscription, the banner, the adapter and the skeleton.
 */
package com.belvelio.sasa.watch.business.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.gsyvideoplayer.BaseNormalGSYVideoPlayer;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.ClickUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.adapter.HomeTabListAdapter;
import com.belvelio.sasa.watch.business.bean.BannerDataBean;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.HomeCategoriesBean;
import com.belvelio.sasa.watch.business.bean.HomeHorizontalBean;
import com.belvelio.sasa.watch.business.bean.HomeVideoListAIBean;
import com.belvelio.sasa.watch.business.bean.HomeVideoListBean;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.WatchViewCountInfoBean;
import com.belvelio.sasa.watch.business.viewholder.WishBannerViewHolder;
import com.belvelio.sasa.watch.util.ErrorCodeChecker;
import com.belvelio.sasa.watch.util.WatchAutoPlayScrollListener;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

import me.samlss.broccoli.Broccoli;

public class HomeTabListFragment extends BaseWatchFragment<HomeTabListViewModel> implements OnRefreshListener, OnLoadMoreListener {

    /**
     * List kind from the arguments; -1 selects the "all" feed with a banner header, and other
     * values are passed to loadVideoList.
     */
    private int type = 0;
    private String categoryId;
    /**
     * Read from "isNewest" and passed unchanged to loadVideoList.
     */
    private int newest;
    private int videoType;
    private boolean isCategorySeeAll;
    private String homeType;
    /**
     * Derived in readArguments from type == -1; it routes loadData and gates onMainRefresh.
     */
    private boolean isAllType;
    private boolean isLiveList;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout rootLayout;

    private HomeTabListAdapter adapter;
    private BannerViewPager bannerView;
    /**
     * Skeleton placeholder drawn over the banner until banner data or a null home result arrives.
     */
    private Broccoli skeleton;
    private BaseContentHolderView contentHolderView;

    /**
     * Kept in a field because it is subscribed without a lifecycle owner and must be unsubscribed
     * in onDestroy.
     */
    private Observer<String> videoDeletedObserver;

    /**
     * When set, initViews adds the autoplay scroll listener and releases players that scroll out
     * of the list.
     */
    private boolean isAutoPlay;
    /**
     * Set by every loadData call and read by handleError to decide whether a failure may clear the
     * list.
     */
    private boolean loadingMore;
    // A tap on the holder view removes it and reloads.
    private final ContentHolderUtil.OnHolderActionListener reloadOnTap = (id, param) -> {
        ContentHolderUtil.removeHolderView(rootLayout);
        refreshLayout.autoRefresh();
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_tab_list;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            categoryId = bundle.getString("id");
            newest = bundle.getInt("isNewest", 0);
            videoType = bundle.getInt("videoType", 1);
            isCategorySeeAll = bundle.getBoolean("isCategorySeeAll");
            homeType = bundle.getString("homeType");
            isLiveList = bundle.getBoolean("isLiveList");
            isAutoPlay = bundle.getBoolean("isAutoPlay");
        }

        isAllType = type == -1;
        initViews();
        // Must follow initViews, because setListeners uses the adapter that initViews creates.
        setListeners();
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position given is a data index, but getItemViewType expects an adapter
                // position, so the header count is added; rows of view type 0 do not open
                // anything.
                if (adapter.getItemViewType(position + adapter.getHeaderLayoutCount()) == 0) {
                    return;
                }
                if (!ClickUtils.isFastClick(view)) {
                    HomeVideoListResultEntity entity = HomeTabListFragment.this.adapter.getItem(position);
                    assert entity != null;
                    // Live items open through startWithSource with the cover, and only when the
                    // entity has a user; all other items open with their screen width, height and
                    // pro id.
                    if (entity.isLive()) {
                        if (entity.getUser() == null) {
                            Log.i("TAG", "entity.getUser() " + entity.getUser());
                        } else {
                            entity.getLiveState();
                            VideoDetailActivity.startWithSource(context, entity.getId(), entity.getCover());
                        }
                    } else {
                        VideoDetailActivity.startWithScreen(context, entity.getScreenWide(), entity.getScreenHigh(), entity.getId(), entity.getProId());
                    }
                }
            }
        });
        adapter.setActionListener(new HomeTabListAdapter.OnHomeItemActionListener() {
            @Override
            public void onItemMoreClick(String id) {
                showReportDialog(id);
            }

            @Override
            public void onHorizontalBeanClick(HomeHorizontalBean bean) {
                // See-all type 7 or a "Premium" section switches the main tab to index 1, and type
                // 8 opens the live list. Any other section opens HomeSeeAllActivity titled with
                // its type. That screen gets the stored category id only when videoType is 1,
                // otherwise an empty id.
                if (bean.getSeeAllType() == 7 || TextUtils.equals(bean.getType(), "Premium")) {
                    LiveBus.get().post("watch_main_tab_switch",1);
                } else if (bean.getSeeAllType() == 8) {
                    HomeLiveVideoListActivity.start(context);
                } else {
                    String categoryId = videoType == 1 ? WatchSp.getInstance().getPgcCategoryId() : "";
                    HomeSeeAllActivity.start(context, bean.getType(), videoType, categoryId);
                }
            }
        });
    }

    @Override
    protected void onVisible() {
        // The banner loops only while the fragment is both visible and resumed; the null checks
        // cover fragments without a banner header.
        super.onVisible();
        startBanner();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        stopBanner();
    }

    private void startBanner() {
        if (bannerView != null) {
            bannerView.startLoop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        startBanner();
    }

    private void stopBanner() {
        if (bannerView != null) {
            bannerView.stopLoop();
        }
    }

    @Override
    public void onLoadComplete() {
        super.onLoadComplete();
        refreshLayout.autoRefresh();
    }

    /**
     * Unlike showListData, an empty first page leaves the current items in place. On a later page,
     * an empty or null result steps the view model's page counter back by one, and any non-null
     * items are appended.
     */
    private void showVideoList(List<HomeVideoListResultEntity> mainVideo) {
        if (viewModel.getPage() == 0) {
            if (mainVideo != null && mainVideo.size() > 0) {
                adapter.setNewData(mainVideo);
            }
        } else {
            if (mainVideo == null || mainVideo.size() == 0) {
                viewModel.decrementPage();
            }
            if (mainVideo != null) {
                adapter.addData(mainVideo);
            }
        }
        showEmptyView(R.string.watch_holder_home_list_none, R.drawable.img_watch_holder_auto);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Each LiveData observer is bound to this fragment, so results arriving after it is
        // destroyed are not delivered.
        viewModel.getVideoLiveData().observe(this, respond -> handleListResult(respond));
        viewModel.getYoungAiLiveData().observe(this, bean -> handleAiResult(bean));
        viewModel.getRecommendLiveData().observe(this, bean -> handleAiRecommend(bean));
        viewModel.getHorizontalLiveData().observe(this, bean -> handleHomeData(bean));
        viewModel.getBannerLiveData().observe(this, list -> updateBanners(list));
        viewModel.getRespLiveData().observe(this, resp -> handleError(resp));

        videoDeletedObserver = s -> removeVideo(s);
        LiveBus.get().with("watch_video_deleted", String.class).subscribe(videoDeletedObserver);

        LiveBus.get().with("WATCH_VIEW_COUNT_UPDATE", WatchViewCountInfoBean.class).subscribe(this, new Observer<WatchViewCountInfoBean>() {
            @Override
            public void onChanged(WatchViewCountInfoBean watchViewCountInfoBean) {
                updateWatchCount(watchViewCountInfoBean);
            }

            /**
             * 更新总观看数
             */
            public void updateWatchCount(WatchViewCountInfoBean infoBean) {
                if (adapter != null) {
                    // indexOfVideo returns -1 when the video is not in the list; a match is
                    // updated in place and the whole list is redrawn.
                    int index = viewModel.indexOfVideo(adapter.getData(), infoBean.getId());
                    if (index != -1) {
                        adapter.getData().get(index).getCount().setWatch(infoBean.getCount());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        LiveBus.get().with("post_refresh_watch_main", Integer.class).subscribe(this, integer -> onMainRefresh(integer));
        LiveBus.get().with("post_modify_live_broadcast", String.class).subscribe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                onBroadcastChanged(s);
            }

            public void onBroadcastChanged(String event) {
                Log.i("TAG", "homeTabListAdapter: 接收到广播  修改标题" + event);
                // A live-broadcast change reloads the list from its first page.
                loadData(false);
            }
        });
    }

    private void handleListResult(BaseListRespond<HomeVideoListResultEntity> respond) {
        // The same handler serves refresh and load-more, so both animations are finished whichever
        // one ran.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        adapter.clearHeaderItems(false);
        // A null response leaves the list and holder view unchanged.
        if (respond != null) {
            showListData(respond);
        }
    }

    private void handleAiResult(HomeVideoListAIBean bean) {
        // The kids AI feed never shows the banner.
        bannerView.setVisibility(View.GONE);
        // A null result on the first page removes the holder view, and the list is left as it was.
        if (bean == null && viewModel.getPage() == 0) {
            ContentHolderUtil.removeHolderView(rootLayout);
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        adapter.clearHeaderItems(false);

        if (bean != null) {
            showVideoList(viewModel.buildAiList(bean));
        }
    }

    private void handleAiRecommend(HomeVideoListAIBean bean) {
        if (bean == null && viewModel.getPage() == 0) {
            ContentHolderUtil.removeHolderView(rootLayout);
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        adapter.clearHeaderItems(false);
        if (bean != null) {
            // On later pages an empty recommend list returns early, without appending, stepping
            // the page back or updating the holder view.
            if (viewModel.getPage() > 0
                    && (bean.getRecommend() == null || bean.getRecommend().getList() == null || bean.getRecommend().getList().size() == 0)) {
                return;
            }
            showVideoList(viewModel.buildAiList(bean));
        }
    }

    /**
     * Applies the home header data: banners, plus categories posted to the main screen for
     * videoType 1. It then redraws the list from the AI result the view model cached.
     */
    private void handleHomeData(HomeVideoListBean bean) {
        if (bean != null) {
            List<BannerDataBean> banners = bean.getBanners();
            skeleton.removeAllPlaceholders();
            bannerView.create(banners);
            if (banners == null || banners.size() == 0) {
                bannerView.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.VISIBLE);
            }

            if (videoType == 1) {
                List<HomeCategoriesBean> categories = bean.getCategories();
                // Null categories leave the JSON empty, so nothing is posted, while an empty list
                // serializes to "[]" and is posted.
                String categoriesJson = "";
                if (categories != null) {
                    categoriesJson = GsonProvider.getGson().toJson(categories);
                }

                if (StringUtils2.isNotEmpty(categoriesJson)) {
                    LiveBus.get().post("post_refresh_watch_main_categories", categoriesJson);
                }
            }

            showVideoList(viewModel.buildAiList(viewModel.getCachedAiBean()));
        } else {
            // With no home data, the placeholder is cleared and the banner hidden so the skeleton
            // does not stay on screen.
            skeleton.removeAllPlaceholders();
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Same banner rule as handleHomeData: it always removes the placeholder and hides the banner
     * when the list is null or empty.
     */
    private void updateBanners(List list) {
        skeleton.removeAllPlaceholders();
        bannerView.create(list);
        if (list == null || list.size() == 0) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes resp is non-null, since its code and message are read.
     */
    private void handleError(BaseResp resp) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // On a refresh, clearing the data first guarantees the holder below is shown, because the
        // adapter then has no items. A failed load-more keeps the list (its page is already back at
        // 0 after a failed first load-more, so the page cannot tell the two apart).
        if (!loadingMore) {
            adapter.setNewData(null);
        }
        // An expired subscription also tells the main screen to block and shows the server's
        // message; any other error shows the generic network holder.
        if (ErrorCodeChecker.isSubscribeExpired(resp.getCode())) {
            LiveBus.get().post("watch_main_block", true);
            showEmptyMessage(resp.getMsg(), R.drawable.post_icon_block_network);
        } else {
            showEmptyView(R.string.watch_holder_base_network_err, R.drawable.post_icon_empty_network);
        }
    }

    private void removeVideo(String videoId) {
        adapter.removeItemById(videoId);
    }

    /**
     * Only the "all" fragment reacts, and only to tab id 0; it rereads the stored category id
     * before refreshing.
     */
    private void onMainRefresh(Integer tabReferId) {
        if (isAllType && tabReferId == 0) {
            categoryId = WatchSp.getInstance().getPgcCategoryId();
            scrollAndRefresh();
        }
    }

    private void scrollAndRefresh() {
        // Jumps to the top before the refresh so the list restarts at its first item.
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    /**
     * 加载头部
     */
    private void addBannerHeader() {
        // Inflated without a parent; the adapter's header attaches it later.
        LinearLayout homeHeaderView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_home_header, null);
        homeHeaderView.setVisibility(View.VISIBLE);
        bannerView = homeHeaderView.findViewById(R.id.banner_view_watch_home);
        // The banner is the screen width minus 30 dp, with a 345:120 aspect ratio. For example, on
        // a 1080 px screen at density 3, 30 dp is 90 px, so the width is 990 and the height is 990
        // * 120 / 345 = 344 after integer division.
        int width = hubert.guide.util.ScreenUtils.getScreenWidth(context) - hubert.guide.util.ScreenUtils.dp2px(context, 30);
        int height = width * 120 / 345;
        bannerView.getLayoutParams().width = width;
        bannerView.getLayoutParams().height = height;
        bannerView.a(ScreenUtil.dpToPx(20.0F), ScreenUtil.dpToPx(21.0F));
        bannerView.setHolderCreator(WishBannerViewHolder::new);
        bannerView.setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                // Pages are cast to BannerDataBean, and only those with a non-empty URL open the
                // in-app web view, titled with the banner title.
                BannerDataBean dataBean = (BannerDataBean) bannerView.getList().get(position);
                if (StringUtils2.isNotEmpty(dataBean.getUrl())) {
                    WebParamsBuilder builder = new WebParamsBuilder();
                    builder.setLoadUrl(dataBean.getUrl());
                    builder.setTitle(dataBean.getTitle());
                    InnerWebViewActivity.launch(context, builder);
                }
            }
        });

        // The banner stays covered by the skeleton until removeAllPlaceholders runs in
        // handleHomeData or updateBanners.
        skeleton.addPlaceholders(homeHeaderView, new int[]{R.id.banner_view_watch_home});
        skeleton.show();
        adapter.addHeaderView(homeHeaderView);
    }

    private void initViews() {
        rootLayout = rootView.findViewById(R.id.ll_home_root);
        // The skeleton is created before addBannerHeader runs at the end of this method, which
        // needs it.
        skeleton = new Broccoli();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        RecyclerViewHelper.getInstance().init(recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // Screen width, a 16:9 height and a 4:3 tall height are passed to the adapter; on a 1080
        // px screen these are 607 and 1440.
        int width = hubert.guide.util.ScreenUtils.getScreenWidth(context);
        int height = width * 9 / 16;
        int h = width * 4 / 3;
        adapter = new HomeTabListAdapter(null, width, height, h);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // When the last fully visible position is within 8 of the item count, and the
                    // list holds at least one page, the next page is requested. Header views count
                    // toward the item count, so with 20 items, reaching position 12 triggers it.
                    // Load-more on the refresh layout is turned off below, so this check is what
                    // pages the list in normal use.
                    if ((lm.findLastCompletelyVisibleItemPosition() >= lm.getItemCount() - 8) && lm.getItemCount() >= HomeTabListViewModel.pageSize) {
                        loadData(true);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        if (isAutoPlay) {
            WatchAutoPlayScrollListener autoPlayScrollListener = new WatchAutoPlayScrollListener(this.context, R.id.detail_player);
            recyclerView.addOnScrollListener(autoPlayScrollListener);
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    BaseNormalGSYVideoPlayer videoPlayer = view.findViewById(R.id.detail_player);
                    // release a player that is still playing when its item leaves the list
                    if (null != videoPlayer && videoPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {
                        videoPlayer.release();
                    }
                }
            });
        }
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // Only the "all" feed gets the banner header, so bannerView stays null for other types.
        if (type == -1) {
            addBannerHeader();
        }
    }

    /**
     * 加载数据
     */
    private void loadData(boolean isLoadMore) {
        // Recorded before the request so that handleError can tell a failed load-more from a
        // failed refresh.
        loadingMore = isLoadMore;
        // The live list wins over the type; for the "all" feed, the kids guide switches to the
        // young AI feed. Otherwise a refresh also requests home data (banners and categories)
        // alongside the AI videos.
        if (isLiveList) {
            viewModel.loadLiveVideos(isLoadMore);
        } else if (isAllType) {
            if (KidsGuidePrefs.getInstance().isGuideRequired()) {
                viewModel.loadYoungAiVideos(isLoadMore);
            } else {
                if (!isLoadMore) {
                    viewModel.loadHomeDatas(categoryId, videoType);
                }
                viewModel.loadAiVideos(categoryId, isLoadMore, videoType);
            }
        } else {
            viewModel.loadVideoList(categoryId, isLoadMore, type, newest, isCategorySeeAll, videoType, homeType);
        }
    }

    private void showListData(BaseListRespond<HomeVideoListResultEntity> respond) {
        // Page 0 replaces the list even with a null or empty result, so an empty refresh clears
        // the list and shows the holder.
        if (viewModel.getPage() == 0) {
            adapter.setNewData(respond.getList());
        } else {
            if (respond.getList() == null || respond.getList().size() == 0) {
                viewModel.decrementPage();
            }
            if (respond.getList() != null) {
                adapter.addData(respond.getList());
            }
        }
        showEmptyView(R.string.watch_holder_home_list_none, R.drawable.img_watch_holder_auto);
    }

    private void showEmptyView(int emptyResId, int emptyImgId) {
        if (adapter == null) {
            return;
        }

        // The holder is always removed first, so it is never added twice. It is re-added at the
        // top of rootLayout only when the adapter has no items.
        if (adapter.getData().size() > 0) {
            if (rootLayout != null) {
                ContentHolderUtil.removeHolderView(rootLayout);
            }
        } else {
            if (rootLayout != null) {
                ContentHolderUtil.removeHolderView(rootLayout);
            }

            // The holder view is created once and reused. Whether it is created here or in
            // showEmptyMessage, it gets the tap listener, which removes the holder and reloads.
            if (contentHolderView == null) {
                contentHolderView = new BaseContentHolderView(getActivity());
                contentHolderView.setListener(reloadOnTap);
            }

            if (contentHolderView != null) {
                contentHolderView.setDesByResId(emptyResId);
                contentHolderView.setImgByResId(emptyImgId);
                ContentHolderUtil.addHolderViewAt(rootLayout, contentHolderView, 0);
            }
        }
    }

    /**
     * Same flow as showEmptyView, but with a text message instead of a string resource.
     */
    private void showEmptyMessage(String message, int emptyImgId) {
        if (adapter == null) {
            return;
        }

        if (adapter.getData().size() > 0) {
            if (rootLayout != null) {
                ContentHolderUtil.removeHolderView(rootLayout);
            }
        } else {
            if (rootLayout != null) {
                ContentHolderUtil.removeHolderView(rootLayout);
            }

            // A holder first created here gets the same tap listener.
            if (contentHolderView == null) {
                contentHolderView = new BaseContentHolderView(getActivity());
                contentHolderView.setListener(reloadOnTap);
            }

            if (contentHolderView != null) {
                contentHolderView.setDesByString(message);
                contentHolderView.setImgByResId(emptyImgId);
                ContentHolderUtil.addHolderViewAt(rootLayout, contentHolderView, 0);
            }
        }
    }

    private void showReportDialog(String targetId) {
        // The dialog has a single report entry whose extra value is 1; choosing it opens the
        // feedback screen in report mode with the target video id.
        ArrayList<DialogBottom.BottomItem> list = new ArrayList<>();
        list.add(DialogBottom.createItem(StringUtils2.getString(com.belvelio.sasa.post.R.string.post_ctrl_moment_report), 1, com.belvelio.sasa.post.R.drawable.post_icon_dialog_report));

        DialogBottom dlg = new DialogBottom(this.getActivity(), list);
        dlg.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int position) {
                if ((int) item.extra == 1) {
                    FeedBackActivity.openFeedbackOrReport(context, 11, targetId);
                }
            }
        });
        dlg.show();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh and onLoadComplete both arrive here and reload from the first page.
        loadData(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Called only if the refresh layout's own load-more is enabled; scroll-based paging calls
        // loadData directly.
        loadData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the deletion observer was subscribed without an owner, so it is the only one
        // removed here.
        if (videoDeletedObserver != null) {
            LiveBus.get().with("watch_video_deleted", String.class).unsubscribe(videoDeletedObserver);
            videoDeletedObserver = null;
        }

        // The click listener is cleared and the loop stopped so that the banner holds no callbacks
        // into this fragment after it is destroyed.
        if (bannerView != null) {
            bannerView.setOnPageClickListener(null);
            bannerView.stopLoop();
            bannerView = null;
        }
        if (adapter != null) {
            adapter.release();
        }
        if (skeleton != null) {
            skeleton.clearAllPlaceholders();
            skeleton = null;
        }
    }
}
