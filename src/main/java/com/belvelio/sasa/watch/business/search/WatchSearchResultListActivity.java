/*
 * Runs search over watch content in one of two modes chosen by the viewType extra. With 0, it
 * shows a search box, saved history labels, suggestion words while typing and one combined result
 * list grouped under video, user and album headers. With a positive value, it pages through one
 * kind of result using pull-to-refresh and load-more. Typed text goes through onSearchTextChanged
 * and doSearch to the view model, whose LiveData outputs are rendered by the observers set in
 * observeViewModel. The key field decides between a suggestion lookup and a full search, and the
 * filter parameters in watchSearchSaveBeans travel with every request.
 */
package com.belvelio.sasa.watch.business.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.business.view.LabelsView;
import com.belvelio.sasa.post.groupedadapter.holder.BaseViewHolder;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.adapter.SearchSuggestAdapter;
import com.belvelio.sasa.watch.business.adapter.WatchDialogSearchFilterAdapter;
import com.belvelio.sasa.watch.business.adapter.WatchSearchResultAdapter;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.bean.HeaderItemEntity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.PremiumResultEntity;
import com.belvelio.sasa.watch.business.bean.SearchResultBean;
import com.belvelio.sasa.watch.business.bean.VideoDetailsUserBean;
import com.belvelio.sasa.watch.business.bean.WatchDialogSearchFilterBean;
import com.belvelio.sasa.watch.business.bean.WatchSearchSaveBean;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.profile.WatchPersonalCenterActivity;
import com.belvelio.sasa.watch.business.sub.AlbumContentListActivity;
import com.belvelio.sasa.watch.view.WatchSimpleSearchView;
import com.belvelio.sasa.watch.view.WatchSuperSearchView;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh and load-more callbacks itself; both end in loadSearchResults, which
 * reads keyword, viewType, viewMoreType and isMine at the time of the call.
 */
public class WatchSearchResultListActivity extends BaseWatchActivity<WatchSearchViewModel> implements OnRefreshListener, OnLoadMoreListener {
    private WatchSimpleSearchView searchView;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WatchSearchResultAdapter resultAdapter;
    private String keyword; //搜索关键词
    /**
     * Besides the listed values, 10 hides the label title, and 11 selects premium search when
     * isMine is set.
     */
    private int viewType;//0-查询全部 1-用户 2-视频 3-专辑
    private BaseContentHolderView emptyView;
    /**
     * Only viewType 2, 3 and 11 send a request in loadSearchResults when this is true; any other
     * viewType with isMine set sends nothing.
     */
    private boolean isMine = false; //true-在我的内容中搜索
    private TextView tvLabelsTitle;
    private LabelsView labelsView;
    /**
     * Search history shown as labels, most recent first; it is loaded from WatchSp only when
     * viewType is 0, otherwise it stays null until onDestroy creates it.
     */
    private List<String> labelLists;
    private boolean isHomePage = false;//true-从首页进入
    private WatchDialogSearchFilterAdapter adapter;
    /**
     * Stays null until onFiltersLoaded receives a non-empty list; onFilterClick uses the null
     * check to choose between fetching the filter tree and opening the dialog.
     */
    private List<WatchDialogSearchFilterBean> filterList = null;
    /**
     * Filter parameters sent with each request and passed to any list started from here; comes
     * from the intent, may be null, is appended to by onFiltersLoaded and replaced by
     * confirmFilters.
     */
    private List<WatchSearchSaveBean> watchSearchSaveBeans;
    /**
     * Defaults to 0; confirmFilters overwrites it from a selected child whose key is "type", and
     * it is forwarded to searchByType and to view-more screens.
     */
    private int viewMoreType;

    /**
     * List of suggestion words that takes the place of recyclerView while the user is typing in
     * the combined view.
     */
    private RecyclerView suggestRecycler;
    private SearchSuggestAdapter suggestAdapter;
    /**
     * Bar holding the single suggested word that can come back with a full search result; tapping
     * it runs a full search for that word.
     */
    private ConstraintLayout cl_suggestRoot;
    private TextView tv_suggest;

    /**
     * 记录需要直接搜索的关键字，不为空时搜索全部结果而不是联想词
     */
    private String key = "";

    /**
     * 上一次搜索结果对应的关键字
     */
    private String lastKeyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_search_result_list;
    }

    @Override
    public void initViews() {
        // The custom title bar is hidden for the combined search and shown again further down for
        // typed lists.
        titleBar2.setTitleBarVisible(false);
        keyword = getIntent().getStringExtra("keyWord");
        viewType = getIntent().getIntExtra("viewType", 0);
        viewMoreType = getIntent().getIntExtra("viewMoreType", 0);
        isMine = getIntent().getBooleanExtra("my", false);
        isHomePage = getIntent().getBooleanExtra("isHomePage", false);
        // Unchecked cast of a list written as Serializable by the start methods; it is null when
        // the screen was opened through start(Context).
        watchSearchSaveBeans = (List<WatchSearchSaveBean>) getIntent().getSerializableExtra("watchSearchSaveBeanList");
        searchView = findViewById(R.id.searchLayout);
        tvLabelsTitle = findViewById(R.id.tv_labels_title);

        initSuggestView();
        // The back-button listener set here reads suggestRecycler, which is assigned later in this
        // method; that works because the listener only runs after initViews has returned.
        initSearchView();

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Typed lists page through results, so refresh and load-more are enabled. The combined
        // view shows a single unpaged response and instead preloads the filter tree without
        // opening the dialog, since the first argument is false.
        if (viewType > 0) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
            viewModel.loadParamTree(false, isHomePage);
        }
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        suggestRecycler = findViewById(R.id.rv_suggest);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(RecyclerView.VERTICAL);
        suggestRecycler.setLayoutManager(linearLayoutManager2);

        // A tap on the pinned header at the top of the list is mapped back to the adapter item at
        // layoutPosition and handled in the same way as a header tap inside the list.
        OnHeaderClickListener headerCallback = new OnHeaderClickListener() {

            @Override
            public void a(View header, int position, int layoutPosition) {
                List<HeaderItemEntity> data = resultAdapter.getData();
                // Guards against a layout position past the end of the data, for example while the
                // list is being replaced.
                if (layoutPosition < data.size()) {
                    HeaderItemEntity itemEntity = data.get(layoutPosition);
                    onHeaderClick(itemEntity);
                }
            }

            @Override
            public void b(View view, int i, int i1) {

            }
        };

        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(0).enableDivider(false).disableHeaderClick(false).setHeaderClickListener(headerCallback).create());

        resultAdapter = new WatchSearchResultAdapter(null);
        // The "more" link on section headers appears only in the combined view, where a header
        // opens a typed list.
        resultAdapter.setShowMore(!(viewType > 0));
        if (viewType > 0) {
            searchView.setVisibility(View.GONE);
            titleBar2.setTitleBarVisible(true);
            setTitleText(StringUtils2.getString(R.string.watch_txt_search));
            titleBar2.initStyle();
            titleBar2.setBottomLineVisibility(View.GONE);
            titleBar2.tvTitle.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
            titleBar2.tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleBar2.setLeftIcon(R.drawable.common_icon_back_black);
            titleBar2.ivLeft.setVisibility(View.VISIBLE);

            tvLabelsTitle.setVisibility(View.VISIBLE);
            // Margins set on LayoutParams are raw pixel values, not dp.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvLabelsTitle.getLayoutParams();
            params.topMargin = 10;
            params.bottomMargin = 20;
            tvLabelsTitle.setLayoutParams(params);
            if (viewType == 2) {
                tvLabelsTitle.setText(StringUtils2.getString(R.string.watch_txt_video));
            } else if (viewType == 1) {
                tvLabelsTitle.setText(StringUtils2.getString(R.string.watch_txt_related_search_results));
            } else if (viewType == 3) {
                tvLabelsTitle.setText(StringUtils2.getString(R.string.watch_txt_album));
            } else if (viewType == 10) {
                tvLabelsTitle.setVisibility(View.GONE);
            }
        }

        // Searching in one's own content keeps the search box and hides the title bar, overriding
        // the typed-list setup above.
        if (isMine) {
            searchView.setVisibility(View.VISIBLE);
            titleBar2.setTitleBarVisible(false);
        }
        // The filter stays hidden until onSearchResult returns results, or until focus leaves the
        // box in the combined view.
        searchView.hideFilter();

        recyclerView.setAdapter(resultAdapter);
        initResultAdapter();
        // Puts the keyword from the intent into the search box; a null keyword leaves the box
        // untouched.
        restoreSearchKey();
        initLabels();
    }

    private void initSuggestView() {
        cl_suggestRoot = findViewById(R.id.cl_suggest_root);
        tv_suggest = findViewById(R.id.tv_suggest_word);
        // The word is copied into key before it is set in the box, so any search that follows is a
        // full search for that word rather than a suggestion lookup.
        cl_suggestRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchWord = tv_suggest.getText().toString();
                key = searchWord;
                searchView.setSearchKey(searchWord);
            }
        });
    }

    /**
     * Only the combined view switches between history labels and results. With hasSearch true the
     * labels hide and the refresh layout holding results shows; with false it is the other way
     * round.
     */
    private void updateLabelsVisibility(boolean hasSearch) {
        if (viewType != 0) {
            return;
        }

        tvLabelsTitle.setVisibility(hasSearch ? View.GONE : View.VISIBLE);
        labelsView.setVisibility(hasSearch ? View.GONE : View.VISIBLE);

        findViewById(R.id.refreshLayout).setVisibility(hasSearch ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the saved history JSON and falls back to an empty list when parsing yields null. The
     * labels start hidden.
     */
    private void initLabels() {
        if (viewType != 0) {
            return;
        }
        labelsView = findViewById(R.id.labelsView);
        // A selected label moves to the front of the history, is saved, and is run as a full
        // search; clearing the selection afterwards lets the same label be picked again.
        labelsView.setOnLabelSelectChangeListener((label, data, isSelect, position) -> {
            if (isSelect) {
                keyword = (String) data;
                key = keyword;
                labelLists.remove(position);
                labelLists.add(0, keyword);

                // Histories of up to six entries are saved whole; longer ones are cut with
                // subList(0, 5) before saving.
                String json = new Gson().toJson(labelLists.size() > 6 ? labelLists.subList(0, 5) : labelLists);
                WatchSp.getInstance().setSearchRecords(json);

                searchView.setSearchKey(keyword);
                labelsView.clearAllSelect();
            }
        });
        labelsView.setSelectType(LabelsView.SelectType.MULTI);
        labelsView.setMinSelect(0);
        String searchRecords = WatchSp.getInstance().getSearchRecords();
        // The anonymous TypeToken subclass keeps the generic List<String> type for Gson, which
        // would otherwise be lost to erasure.
        labelLists = new Gson().fromJson(searchRecords, new TypeToken<List<String>>() {
        }.getType());
        if (labelLists == null) {
            labelLists = new ArrayList<>();
        }

        labelsView.setLabels(labelLists);

        updateLabelsVisibility(true);
    }

    private void initResultAdapter() {
        resultAdapter.setOnItemClickListener((adapter1, view, position) -> onItemClick(adapter1, view, position));
    }

    /**
     * Dispatches on itemType. A header opens a typed list only in the combined view; 2 opens the
     * video with its screen width and height, 3 and 11 open an album, and 1 opens a user profile.
     * Each cast relies on that itemType coming from the matching entity class.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        List<HeaderItemEntity> data = adapter.getData();
        // Ignores positions outside the current data.
        if (position < data.size()) {
            HeaderItemEntity headerItemEntity = data.get(position);
            int itemType = headerItemEntity.getItemType();
            if (headerItemEntity.isHeader() && viewType == 0) {
                onHeaderClick(headerItemEntity);
            } else if (itemType == 2) {
                HomeVideoListResultEntity itemEntity = (HomeVideoListResultEntity) headerItemEntity;
                VideoDetailActivity.startWithScreen(this, itemEntity.getScreenWide(), itemEntity.getScreenHigh(), itemEntity.getVideoId(),itemEntity.getProId());
            } else if (itemType == 3) {
                AlbumSubscriptionResultEntity itemEntity = (AlbumSubscriptionResultEntity) headerItemEntity;
                AlbumContentListActivity.start(this, itemEntity.getId());
            } else if (itemType == 1) {
                VideoDetailsUserBean userBean = (VideoDetailsUserBean) headerItemEntity;
                WatchPersonalCenterActivity.start(this, userBean.getFendanoId());
            } else if (itemType == 11) {
                PremiumResultEntity.ListBean albumBean = (PremiumResultEntity.ListBean) headerItemEntity;
                AlbumContentListActivity.start(context, albumBean.getId());
            }
        }
    }

    /**
     * Chooses the typed list from the header's class: a video header opens 2, a user header opens
     * 1 and an album header opens 3, each with the current keyword, viewMoreType and filters, and
     * with isMine false. Any other class does nothing.
     */
    private void onHeaderClick(HeaderItemEntity headerItemEntity) {
        if (headerItemEntity == null) {
            return;
        }
        if (headerItemEntity instanceof HomeVideoListResultEntity) {
            startWithViewMore(context, false, 2, viewMoreType, keyword, watchSearchSaveBeans);
        } else if (headerItemEntity instanceof VideoDetailsUserBean) {
            startWithViewMore(context, false, 1, viewMoreType, keyword, watchSearchSaveBeans);
        } else if (headerItemEntity instanceof AlbumSubscriptionResultEntity) {
            startWithViewMore(context, false, 3, viewMoreType, keyword, watchSearchSaveBeans);
        }
    }

    /**
     * The left text acts as back and cancel is hidden. The view is given a delay of 1000 before it
     * reports typed text through onSearch.
     */
    private void initSearchView() {
        searchView.getTv_cancel().setVisibility(View.GONE);
        searchView.getTv_left().setVisibility(View.VISIBLE);
        searchView.setSearchHint(getString(com.belvelio.sasa.post.R.string.common_ctrl_search));
        searchView.setDelayTime(1000);
        searchView.setOnSearchListener(new WatchSuperSearchView.SearchListener() {
            @Override
            public void onCancel() {
                WatchSearchResultListActivity.this.finish();
            }

            @Override
            public void onSearch(String str) {
                onSearchTextChanged(str);
            }

            @Override
            public void onSubmit(String text) {
                // Only the combined view reacts to submit, and empty text is ignored. Setting key
                // makes the resulting search a full one instead of a suggestion lookup.
                if (viewType == 0 && StringUtils2.isNotEmpty(text)) {
                    keyword = text;
                    key = keyword;
                    searchView.setSearchKey(keyword);
                }
            }

            @Override
            public void onFilterClick(String text) {
                // The first tap fetches the filter tree with the open flag set, and
                // onFiltersLoaded then opens the dialog. Later taps reuse the cached list.
                if (filterList == null) {
                    viewModel.loadParamTree(true, isHomePage);
                } else {
                    showFilterDialog();
                }
            }

            @Override
            public void onFocusChange2(boolean hasFocus) {
                // In the combined view the filter button is hidden while typing and shown again
                // when focus leaves the box.
                if (viewType == 0) {
                    if (hasFocus) {
                        searchView.hideFilter();
                    } else {
                        searchView.showFilter();
                    }
                }
            }
        });

        searchView.getTv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While suggestions are showing, back restores the last completed search. Setting
                // key to lastKeyword makes the replayed text run a full search rather than another
                // suggestion lookup. Otherwise back closes the screen.
                if (suggestRecycler.getVisibility() == View.VISIBLE) {
                    hideSuggest();
                    key = lastKeyword;
                    searchView.clearFocus();
                    searchView.setSearchKey(key);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Empty text clears the results and brings back the history labels; non-empty text hides the
     * labels and searches.
     */
    private void onSearchTextChanged(String str) {
        if (!TextUtils.isEmpty(str)) {
            updateLabelsVisibility(true);
            doSearch(str);
        } else {
            resultAdapter.setNewData(null);
            updateLabelsVisibility(false);
        }
    }

    private void restoreSearchKey() {
        if (keyword != null) {
            searchView.setSearchKey(keyword);
        }
    }


    /**
     * 搜索内容
     *
     * @param text
     */
    private void doSearch(String text) {
        // keyword always tracks the latest text. In the combined view, a pending key means a full
        // search for key, not for text. The key is then reset to empty, so the next keystroke asks
        // for suggestions again.
        keyword = text;
        resultAdapter.setKeyword(keyword);
        if (viewType == 0) {
            if (StringUtils2.isNotEmpty(key)) {
                searchAllKeyword(key);
                key = "";
            } else {
                //搜索联想词
                viewModel.searchSuggest(keyword, isHomePage);
            }
        } else {
            loadSearchResults(false);
        }
    }

    /**
     * 搜索关键字
     *
     * @param key
     */
    private void searchAllKeyword(String key) {
        // Focus is cleared once a full search has been sent, which ends editing in the box.
        viewModel.searchAll(key, watchSearchSaveBeans);
        searchView.clearFocus();
    }


    /**
     * 搜索结果
     *
     * @param isLoadMore
     */
    private void loadSearchResults(boolean isLoadMore) {
        // With isMine, the search goes to own wishes (2), subscribed albums (3) or premium (11).
        // Otherwise the typed search carries viewMoreType and the current filter parameters.
        if (isMine) {
            if (viewType == 2) {
                viewModel.searchWish(keyword, isLoadMore);
            } else if (viewType == 3) {
                viewModel.searchSubAlbum(keyword, isLoadMore);
            } else if (viewType == 11) {
                viewModel.searchPremium(keyword, isLoadMore);
            }
        } else {
            viewModel.searchByType(keyword, viewType, viewMoreType, isLoadMore, watchSearchSaveBeans);
        }
    }


    /**
     * 只显示首页界面,查询全部
     *
     * @param context
     */
    public static void start(Context context) {
        // Home entry point: combined view, empty keyword and isHomePage true. That flag is later
        // passed to loadParamTree and searchSuggest.
        Intent intent = new Intent(context, WatchSearchResultListActivity.class);
        intent.putExtra("viewType", 0);
        intent.putExtra("keyWord", "");
        intent.putExtra("my", false);
        intent.putExtra("isHomePage", true);
        context.startActivity(intent);
    }


    /**
     * 进行查询，查看搜索结果
     *
     * @param context
     * @param keyword
     */
    public static void startWithType(Context context, boolean my, int viewType, String keyword, List<WatchSearchSaveBean> watchSearchSaveBeans) {
        // Sets neither viewMoreType nor isHomePage, so the screen reads them as 0 and false.
        Intent intent = new Intent(context, WatchSearchResultListActivity.class);
        intent.putExtra("viewType", viewType);
        intent.putExtra("keyWord", keyword);
        intent.putExtra("my", my);
        intent.putExtra("watchSearchSaveBeanList", (Serializable) watchSearchSaveBeans);
        context.startActivity(intent);
    }

    /**
     * 进行查询，查看搜索结果，查看更多
     *
     * @param context
     * @param isMine
     * @param viewType
     * @param viewMoreType
     * @param keyword
     * @param watchSearchSaveBeans
     */
    public static void startWithViewMore(Context context, boolean isMine, int viewType, int viewMoreType, String keyword, List<WatchSearchSaveBean> watchSearchSaveBeans) {
        // Used by onHeaderClick to open a typed list. The cast needs a serializable List
        // implementation such as ArrayList, or a null list.
        Intent intent = new Intent(context, WatchSearchResultListActivity.class);
        intent.putExtra("viewType", viewType);
        intent.putExtra("viewMoreType", viewMoreType);
        intent.putExtra("keyWord", keyword);
        intent.putExtra("my", isMine);
        intent.putExtra("watchSearchSaveBeanList", (Serializable) watchSearchSaveBeans);
        context.startActivity(intent);
    }


    /**
     * 进入筛选条件
     */
    private void showFilterDialog() {
        // A new adapter is created on each opening and stored in the field, so confirmFilters and
        // onFilterChildClick work with the adapter of the dialog that is open.
        Dialog bottomDialog = new BottomDialogBuilder(context)
                .setLayoutRes(R.layout.dialog_watch_super_search_filter)
                .setWidth(-1)
                .showDialog();
        ImageButton leftImg = bottomDialog.findViewById(R.id.dialog_watch_left_img);
        TextView tv_rightConfirm = bottomDialog.findViewById(R.id.dialog_watch_right_text);
        RecyclerView recyclerView = bottomDialog.findViewById(R.id.dialog_search_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new WatchDialogSearchFilterAdapter(this);
        adapter.setFilterList(filterList);
        leftImg.setOnClickListener(view -> dismissDialog(bottomDialog, view));
        tv_rightConfirm.setOnClickListener(view -> confirmFilters(bottomDialog, view));
        adapter.childClickListener = (list, holder, position, childIndex) -> onFilterChildClick(list, holder, position, childIndex);
        recyclerView.setAdapter(adapter);
    }

    private static void dismissDialog(Dialog bottomDialog, View view) {
        bottomDialog.dismiss();
    }

    /**
     * Rebuilds the filter parameters from every child marked default in each group, and takes
     * viewMoreType from a selected child keyed "type". It then reruns the current keyword if one
     * is set and closes the dialog.
     */
    private void confirmFilters(Dialog bottomDialog, View view) {
        watchSearchSaveBeans = new ArrayList<>();
        filterList = adapter.getFilterList();
        for (int j = 0; j < filterList.size(); j++) {
            for (int k = 0; k < filterList.get(j).getChildren().size(); k++) {
                if (filterList.get(j).getChildren().get(k).isIsDefault()) {
                    watchSearchSaveBeans.add(new WatchSearchSaveBean(filterList.get(j).getChildren().get(k).getParamKey(), filterList.get(j).getChildren().get(k).getParamValue()));
                    if (filterList.get(j).getChildren().get(k).getParamKey().equals("type")) {
                        viewMoreType = com.belvelio.sasa.common.util.convert.NumberConverter.parseInteger(filterList.get(j).getChildren().get(k).getParamValue());
                    }
                }
            }
        }
        LogUtils.logMessage(watchSearchSaveBeans.toString());
        if (StringUtils2.isNotEmpty(keyword)) {
            // Going through onSearchTextChanged means the combined view, whose key is empty after
            // a search, asks for suggestions here rather than sending a full search.
            onSearchTextChanged(keyword);
        }
        bottomDialog.dismiss();
    }

    /**
     * Single choice within a group. Tapping the child that is already selected does nothing, so a
     * group never ends up with nothing selected. Tapping another child selects it, clears the rest
     * of the group, and redraws that group.
     */
    private void onFilterChildClick(List<WatchDialogSearchFilterBean.ChildrenBean> list, BaseViewHolder holder, int parentPosition, int childPosition) {
        if (list.get(childPosition).isIsDefault()) {
            return;
        }
        //设置数据
        list.get(childPosition).setIsDefault(!list.get(childPosition).isIsDefault());
        ImageView imageView = (ImageView) holder.getView(R.id.dialog_child_right_image_selector);
        imageView.setSelected(list.get(childPosition).isIsDefault());
        for (int m = 0; m < list.size(); m++) {
            if (m != childPosition) {
                list.get(m).setIsDefault(false);
            }
        }
        adapter.notifyGroupChanged(parentPosition);
    }


    @Override
    protected void observeViewModel() {
        // The base class observers are registered first; each of the four outputs below then goes
        // to its own handler.
        super.observeViewModel();
        viewModel.getResultList().observe(this, list -> onListLoaded(list));
        viewModel.getSearchResult().observe(this, bean -> onSearchResult(bean));
        viewModel.getFilters().observe(this, data -> onFiltersLoaded(data));
        viewModel.getSuggestions().observe(this, list -> onSuggestsLoaded(list));
    }

    /**
     * Every suggestion result hides the one-word suggestion bar. The adapter is built lazily and
     * dropped by hideSuggest, so it and its listeners are rebuilt the next time suggestions
     * arrive.
     */
    private void onSuggestsLoaded(List<String> list) {
        hideSuggestWord();
        if (suggestAdapter == null) {
            suggestAdapter = new SearchSuggestAdapter();
            suggestAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    String searchWord = (String) adapter.getItem(position);
                    key = searchWord;
                    searchView.setSearchKey(searchWord);
                }
            });
            suggestAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // btn_search runs a full search for the word. btn_search_up only copies the
                    // word into the box without setting key, so any search it leads to is a
                    // suggestion lookup.
                    int id = view.getId();
                    if (id == R.id.btn_search) {
                        String searchWord = (String) adapter.getItem(position);
                        key = searchWord;
                        searchView.setSearchKey(searchWord);
                    } else if (id == R.id.btn_search_up) {
                        String str = (String) adapter.getItem(position);
                        searchView.setSearchKey(str);
                    }
                }
            });
            suggestRecycler.setAdapter(suggestAdapter);
        }

        // Non-empty suggestions replace the result list; a null or empty list goes back to the
        // results.
        if (list != null && list.size() > 0) {
            recyclerView.setVisibility(View.GONE);
            suggestRecycler.setVisibility(View.VISIBLE);
            suggestAdapter.setNewData(list);
        } else {
            //查不到联想词
            hideSuggest();
        }
    }

    /**
     * Also called by onSearchResult and by the back button. Nulling the adapter makes the next
     * onSuggestsLoaded build a fresh one.
     */
    private void hideSuggest() {
        recyclerView.setVisibility(View.VISIBLE);
        suggestRecycler.setVisibility(View.GONE);
        suggestAdapter = null;
    }

    private void showSuggestWord(String keyWord) {
        cl_suggestRoot.setVisibility(View.VISIBLE);
        tv_suggest.setText(keyWord);
    }

    private void hideSuggestWord() {
        cl_suggestRoot.setVisibility(View.GONE);
        tv_suggest.setText("");
    }

    /**
     * Serves typed lists. The refresh and load-more indicators are stopped first, whatever the
     * outcome. On page 0 the incoming list replaces the adapter data. On later pages an empty page
     * steps the view model's page back, so the next load-more asks for the same page again, and
     * the results are appended.
     */
    private void onListLoaded(List<HeaderItemEntity> list) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (viewModel.getPage() == 0) {
            if (list.size() != 0) {
                resultAdapter.getData().clear();
                if (viewType == 2) {
                    //视频集
                    resultAdapter.addData(new HomeVideoListResultEntity(true, StringUtils2.getString(R.string.watch_txt_video)));
                } else if (viewType == 3) {
                    //专辑
                    resultAdapter.addData(new AlbumSubscriptionResultEntity(true, StringUtils2.getString(R.string.watch_txt_album)));
                } else if (viewType == 1) {
                    //相关用户
                    resultAdapter.addData(new VideoDetailsUserBean(true, StringUtils2.getString(R.string.watch_txt_related_search_results)));
                }
            }
            resultAdapter.setNewData(list);
        } else {
            if (list.size() == 0) {
                viewModel.decrementPage();
            }
            resultAdapter.addData(list);
        }
    }

    /**
     * Serves the combined view. It records keyword as lastKeyword for the back button, closes
     * suggestions, then builds one list with a header entity before each non-empty section, in the
     * order video, user, album. For example, 3 videos and no users give a video header plus 3
     * items, followed by any album section.
     */
    private void onSearchResult(SearchResultBean bean) {
        lastKeyword = keyword;
        hideSuggest();
        hideSuggestWord();
        List<HeaderItemEntity> originalList = new ArrayList<>();
        if (bean != null) {
            if (bean.getVideo() != null && bean.getVideo().getList() != null && bean.getVideo().getList().size() > 0) {
                originalList.add(new HomeVideoListResultEntity(true, StringUtils2.getString(R.string.watch_txt_video)));
                originalList.addAll(bean.getVideo().getList());
            }
            if (bean.getUser() != null && bean.getUser().getList() != null && bean.getUser().getList().size() > 0) {
                originalList.add(new VideoDetailsUserBean(true, StringUtils2.getString(R.string.watch_txt_related_search_results)));
                originalList.addAll(bean.getUser().getList());
            }
            if (bean.getAlbum() != null && bean.getAlbum().getList() != null && bean.getAlbum().getList().size() > 0) {
                originalList.add(new AlbumSubscriptionResultEntity(true, StringUtils2.getString(R.string.watch_txt_album)));
                originalList.addAll(bean.getAlbum().getList());
            }
            // A suggested word returned with the results is offered in the bar above the list.
            if (StringUtils2.isNotEmpty(bean.getSuggest())) {
                //显示联想词
                showSuggestWord(bean.getSuggest());
            }
        }

        resultAdapter.setNewData(originalList);
        // An empty result shows a placeholder, with a network message when offline and a
        // no-content message otherwise. The view is created once and reused.
        if (originalList.size() == 0) {
            if (emptyView == null) {
                emptyView = new BaseContentHolderView(context);
            }
            if (!NetInfoUtil.isNetworkConnected(context)) {
                emptyView.setImgByResId(R.drawable.post_icon_empty_network);
                emptyView.setDesByResId(R.string.watch_holder_base_network_err);
            } else {
                emptyView.setImgByResId(R.drawable.img_watch_holder_auto);
                emptyView.setDesByResId(R.string.watch_holder_no_content_search);
            }
            resultAdapter.setEmptyView(emptyView);
        } else {
            // The filter button is shown only once there are results to filter.
            searchView.showFilter();
        }
    }

    /**
     * Caches a non-empty filter tree and appends each default child as a parameter, keeping
     * existing entries; the list is created only when missing. The dialog opens only when the load
     * came from the filter button.
     */
    private void onFiltersLoaded(SearchFiltersLiveData data) {
        if (data != null && data.getList() != null) {
            List<WatchDialogSearchFilterBean> list = data.getList();
            if (list != null && list.size() > 0) {
                filterList = list;
                if (watchSearchSaveBeans == null) {
                    watchSearchSaveBeans = new ArrayList<>();
                }
                for (int j = 0; j < filterList.size(); j++) {
                    for (int k = 0; k < filterList.get(j).getChildren().size(); k++) {
                        if (filterList.get(j).getChildren().get(k).isIsDefault()) {
                            watchSearchSaveBeans.add(new WatchSearchSaveBean(filterList.get(j).getChildren().get(k).getParamKey(), filterList.get(j).getChildren().get(k).getParamValue()));
                        }
                    }
                }
                if (data.isOpenDialog()) {
                    showFilterDialog();
                }
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh reloads typed lists from the first page; the combined view has refresh disabled.
        if (viewType > 0) {
            loadSearchResults(false);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // No viewType check here; the combined view has load-more disabled in initViews.
        loadSearchResults(true);
    }

    /**
     * Saves a non-blank keyword at the front of the history and drops an earlier equal entry, so
     * the word appears once; at most six entries are stored. For example, history [a, b] with
     * keyword b saves [b, a].
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (StringUtils2.isNotEmpty(keyword) && StringUtils2.isNotEmpty(keyword.trim())) {
            //存本地
            if (labelLists == null) {
                labelLists = new ArrayList<>();
            }
            if (labelLists.size() > 0) {
                for (String str : labelLists) {
                    // Removal is by value and the loop breaks at once, so the list is never
                    // iterated after it has been changed.
                    if (str.equals(keyword)) {
                        labelLists.remove(keyword);
                        break;
                    }
                }
            }
            labelLists.add(0, keyword);
            String json = new Gson().toJson(labelLists.size() > 6 ? labelLists.subList(0, 6) : labelLists);
            WatchSp.getInstance().setSearchRecords(json);
        }
    }
}
