/*
 * Runs the post search screen. Each non-empty text from the search bar starts three independent
 * requests through the view model: matching users, matching official accounts, and the first page
 * of matching posts. User and account results share one header view at the top of the list. Post
 * results fill the adapter rows and grow through pull-up load-more. The three results arrive on
 * separate LiveData in any order, and each handler updates only its own part of the screen.
 */
package com.belvelio.sasa.post.business.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SimpleSearchView;
import com.belvelio.sasa.common.view.SuperSearchView;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostSearchResultAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.SearchContentResultLiveData;
import com.belvelio.sasa.post.business.bean.SearchUserResultDataBean;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.belvelio.sasa.post.business.view.SearchResultUserItemView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

/**
 * 搜索
 */
public class PostSearchResultActivity extends BasePostActivity<PostSearchResultViewModel> implements SearchResultUserItemView.UserSearchCallback {

    private SimpleSearchView searchView;
    private PostSearchResultAdapter adapter;
    private RecyclerView recyclerView;
    private SearchResultUserItemView userItemView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Last submitted search text; passed to the "view all" screen when the user or account
     * section's link is tapped.
     */
    private String keyword;
    /**
     * Text used for post paging, so every load-more page queries the same text as the search that
     * produced the first page.
     */
    private String queryText;

    public String getKeyword() {
        return keyword;
    }

    /**
     * Pull-up load-more asks for the next post page with append set, which makes the view model
     * advance its page counter.
     */
    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = refreshLayout -> onLoadMore(refreshLayout);

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadData(true);
    }


    @Override
    public void setupViews() {
        // The base title bar and its bottom line are hidden because the search bar acts as this
        // screen's header.
        titleBar.setVisibility(View.GONE);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);

        searchView = findViewById(R.id.searchLayout);
        initSearchView();

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        // Pull-down refresh is disabled, so the post list is reset only by a new search; load-more
        // stays on until a response reports no next page.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(PostSearchResultActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostSearchResultAdapter(R.layout.activity_post_search_item, this);
        recyclerView.setAdapter(adapter);

        // Opens the keyboard on the search field right after the screen is built, so the user can
        // type at once.
        showKeyboardDelayed(searchView.getEditText());

        initTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener() {
        // Any touch on the list hides the keyboard; returning false lets the same touch still
        // scroll the list or reach item clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }


    private void initSearchView() {
        searchView.setSearchHint(StringUtils2.getString(R.string.common_ctrl_search));
        // The search view reports text through onSearch after this delay, whose unit is set by
        // SimpleSearchView, so typing does not fire a request per keystroke.
        searchView.setDelayTime(2000);
        searchView.setOnSearchListener(new SuperSearchView.OnSearchListener() {
            @Override
            public void onCancel() {
                // Cancelling the search closes the whole screen.
                finish();
            }

            @Override
            public void onSubmit(String text) {

            }

            @Override
            public void onSearch(String text) {
                // Empty text is ignored, so clearing the field keeps the previous results on
                // screen.
                if (!TextUtils.isEmpty(text)) {
                    search(text);
                }
            }
        });
    }


    private void search(String keyword) {
        this.keyword = keyword;
        doSearch(keyword);
    }

    /**
     * The user and account requests always ask for one fixed page, while the post request passes
     * append false, so the post page counter restarts at 0.
     */
    private void doSearch(String text) {
        this.queryText = text;
        //搜索用户
        viewModel.searchUsers(text);
        //搜索官方账号
        viewModel.searchAccounts(text);
        //搜索动态
        loadData(false);
    }

    //分页搜索动态数据
    private void loadData(boolean append) {
        viewModel.searchContent(queryText, append);
    }

    @Override
    protected void observeViewModel() {
        // Observers are bound to this activity's lifecycle, so results posted while it is stopped
        // are delivered when it becomes active again.
        super.observeViewModel();
        //监听搜索用户结果
        viewModel.getUserSearchResults().observe(this, this::onUsersFetched);
        //监听官方账号结果
        viewModel.getAccountSearchResults().observe(this, this::onAccountsFetched);
        //监听动态结果
        viewModel.getContentResults().observe(this, this::onContentResult);
    }

    //搜索到用户列表
    private void onUsersFetched(List<SearchUserResultDataBean.ListBean> list) {
        showUsersHeader(list);
        // A non-empty result scrolls back to the top so the header just filled in is visible above
        // any post rows already loaded.
        if (list != null && list.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    //搜索到官方账号列表
    private void onAccountsFetched(List<SearchUserResultDataBean.ListBean> list) {
        showAccountsHeader(list);
        if (list != null && list.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    //搜索到动态列表
    private void onContentResult(SearchContentResultLiveData liveData) {
        // On failure the list keeps its rows, but the refresh state is still updated so the
        // load-more spinner stops.
        if (liveData.isRequestSuccess()) {
            if (liveData.isAppend()) {
                adapter.addData(liveData.getData());
            } else {
                adapter.setNewData(liveData.getData());
            }
        }
        updateRefreshState(liveData);
    }

    private void updateRefreshState(SearchContentResultLiveData retryLiveData) {
        if (retryLiveData.isAppend()) {
            refreshLayout.finishRefresh(retryLiveData.isRequestSuccess());
        } else {
            refreshLayout.finishLoadMore(retryLiveData.isRequestSuccess());
        }
        // Load-more stays enabled only while the latest response reports another page.
        refreshLayout.setEnableLoadMore(retryLiveData.isHasMoreData());
    }


    //显示用户搜索结果
    private void showUsersHeader(List<SearchUserResultDataBean.ListBean> userList) {
        // Users and official accounts share the single userItemView header, and each section's
        // visibility is switched on its own.
        int headerCount = adapter.getHeaderLayoutCount();
        if (userList != null && userList.size() != 0) {
            if (userItemView != null) {
                userItemView.rootLayout.setVisibility(View.VISIBLE);
            }
            // The existing header is reused only when the adapter already holds a header and the
            // view exists. Otherwise a new one is created and added. For example, users arrive
            // first with 3 items: the header count is 0, so the view is created and added.
            // Accounts then arrive with 2 items: the count is now 1, so they bind into the same
            // view.
            if ((headerCount > 0) && (userItemView != null)) {
                userItemView.bindUserList(userList);
            } else {
                userItemView = new SearchResultUserItemView(this);
                userItemView.setClickSearchUserResultCallback(this);
                userItemView.bindUserList(userList);
                adapter.addHeaderView(userItemView);
            }

            // The list is made visible again if some other code hid it, so the header can be seen.
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty or null list hides only the user section and leaves the account section as
            // it was.
            if (userItemView != null) {
                userItemView.rootLayout.setVisibility(View.GONE);
            }
        }
    }

    //显示官方账号搜索结果
    private void showAccountsHeader(List<SearchUserResultDataBean.ListBean> accountList) {
        // This mirrors showUsersHeader but drives the official-account section of the shared
        // header.
        int headerCount = adapter.getHeaderLayoutCount();
        if (accountList != null && accountList.size() != 0) {
            if (userItemView != null) {
                userItemView.publicRootLayout.setVisibility(View.VISIBLE);
            }
            if (headerCount > 0 && (userItemView != null)) {
                userItemView.bindPublicUserList(accountList);
            } else {
                userItemView = new SearchResultUserItemView(this);
                userItemView.setClickSearchUserResultCallback(this);
                userItemView.bindPublicUserList(accountList);
                adapter.addHeaderView(userItemView);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty or null list hides only the account section.
            if (userItemView != null) {
                userItemView.publicRootLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_search;
    }

    /**
     * Opens the screen with no extras; the search starts only once the user types.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PostSearchResultActivity.class);
        context.startActivity(intent);
    }

    /**
     * 搜索用户
     */
    @Override
    public void onViewAllClick() {
        // Opens the full result list for ordinary users (flag false) with the last searched
        // keyword.
        PostSearchUserResultActivity.start(this, keyword, false);
    }

    @Override
    public void onUserClick(String userId, int page) {
        // The page value from the header callback is forwarded unchanged to the user page
        // navigator.
        UserNavigator.openUserPage(context, userId, page);
    }

    /**
     * 搜索官方账号
     */
    @Override
    public void onViewAllPublicClick() {
        // Opens the full result list for official accounts (flag true) with the same keyword.
        PostSearchUserResultActivity.start(this, keyword, true);
    }

}
