/*
 * Searches within the follow, follower or subscription list as the user types, using
 * WatchFollowListViewModel and the same adapter as the plain list. Typed text reaches onSearch
 * from the search view and requests page 0 with that text. Later refresh and load-more go through
 * CommonListAdapterTool, whose onPageLoad reuses the last keyword. Results and follow changes come
 * back through the same two LiveData streams as in the follow list. Both cancel paths just finish
 * the activity.
 */
package com.belvelio.sasa.watch.business.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.WatchFollowListLiveData;
import com.belvelio.sasa.watch.business.adapter.WatchFollowListAdapter;
import com.belvelio.sasa.watch.business.bean.WatchFollowListBean;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.belvelio.sasa.watch.view.WatchSimpleSearchView;
import com.belvelio.sasa.watch.view.WatchSuperSearchView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

public class WatchFollowSearchListActivity extends BaseWatchActivity<WatchFollowListViewModel> implements CommonListAdapterTool.PageLoadListener {

    private WatchSimpleSearchView searchLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WatchFollowListAdapter adapter;

    private int operateType;
    /**
     * Starts as the keyWord extra and is replaced by each non-empty search, so paging keeps
     * querying the latest text.
     */
    private String keyWord;

    private CommonListAdapterTool<WatchFollowListBean> dataLoader;


    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_search_result_list;
    }

    @Override
    public void initViews() {
        operateType = getIntent().getIntExtra("operateType", 0);
        keyWord = getIntent().getStringExtra("keyWord");

        searchLayout = findViewById(R.id.searchLayout);
        initSearchView();
        // The inherited titleBar2 is hidden; the search view acts as the header on this screen.
        titleBar2.setTitleBarVisible(false);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));

        recyclerView = findViewById(R.id.recyclerView);
        disableItemAnimations(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WatchFollowListAdapter(operateType);
        recyclerView.setAdapter(adapter);
        bindItemClick();

        // Only fills the search box with the started keyword. Unlike the follow list, initViews
        // itself calls no autoRefresh and sends no request.
        restoreKeyword();

        dataLoader = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        dataLoader.setPageLoadListener(this);
        dataLoader.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        dataLoader.setEmptyText(StringUtils2.getString(R.string.watch_holder_base_no_data));
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (dataLoader != null) {
            dataLoader.postRefresh();
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        if (dataLoader != null) {
            dataLoader.postLoadMore();
        }
    }

    private void bindItemClick() {
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            onItemChildClick(baseQuickAdapter, view, i);
        });
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        WatchFollowListBean item = (WatchFollowListBean) adapter.getItem(position);
        if (id == R.id.tv_follow) {
            if (item != null) {
                // Only followers (1) open the user's page. Following and subscription rows toggle
                // follow directly, and unlike the follow list an unfollow is not confirmed first.
                if (operateType == 1) {
                    WatchPersonalCenterActivity.start(context, item.getUserId());
                } else {
                    if (item.getFollowRelation() == 0  || item.getFollowRelation() == 3) {
                        viewModel.followUser(item.getUserId(), 1);
                    } else if (item.getFollowRelation() == 2 || item.getFollowRelation() == 1) {
                        viewModel.followUser(item.getUserId(), 0);
                    }
                }
            }
        } else if (id == R.id.img_user_icon) {
            if (item != null) {
                WatchPersonalCenterActivity.start(context, item.getUserId());
            }
        }
    }

    private void initSearchView() {
        searchLayout.getTv_cancel().setVisibility(View.GONE);
        searchLayout.getTv_left().setVisibility(View.VISIBLE);
        searchLayout.setSearchHint(getString(com.belvelio.sasa.post.R.string.common_ctrl_search));
        searchLayout.setDelayTime(1000);
        searchLayout.setOnSearchListener(new WatchSuperSearchView.SearchListener() {

            @Override
            public void onSubmit(String text) {

            }

            @Override
            public void onSearch(String text) {
                // Empty text clears the list with setNewData(null) and sends no request. Any other
                // text starts a new search from page 0.
                if (!TextUtils.isEmpty(text)) {
                    search(text);
                } else {
                    adapter.setNewData(null);
                }
            }

            @Override
            public void onFocusChange2(boolean focus) {

            }

            // Both the search view's cancel callback and the left text button close the screen.
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onFilterClick(String text) {

            }
        });

        searchLayout.getTv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void restoreKeyword() {
        if (keyWord != null) {
            searchLayout.setSearchKey(keyWord);
        }
    }

    private void search(String keyWord) {
        this.keyWord = keyWord;
        // Calls the view model directly with page 0 instead of going through dataLoader.
        viewModel.loadFollowList(false, keyWord, 0, operateType);
    }

    public static void start(Context context, boolean my, int operateType, String keyWord) {
        Intent intent = new Intent(context, WatchFollowSearchListActivity.class);
        intent.putExtra("operateType", operateType);//0关注   1粉丝
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("my", my);
        context.startActivity(intent);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getFollowListData().observe(this, data -> {
            onListLoaded(data);
        });
        viewModel.getKeywordData().observe(this, userId -> {
            updateSearchKey(userId);
        });
    }

    /**
     * Unlike the follow list, a failed response is not turned into a network error placeholder;
     * its data goes to setPageData as it is.
     */
    private void onListLoaded(WatchFollowListLiveData data) {
        List<WatchFollowListBean> datas = data.getDatas();
        dataLoader.setPageData(data.getTotal(), datas);
    }

    private void updateSearchKey(String searchKey) {
        // Receives the id of a user whose follow change succeeded and flips that row in place.
        adapter.toggleFollow(searchKey);
    }

    @Override
    public void onPageLoad(int targetPage) {
        // Before any search keyWord holds the started extra ("" from the follow list), sent as is.
        viewModel.loadFollowList(false, keyWord, targetPage, operateType);
    }
}
