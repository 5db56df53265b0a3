/*
 * Shows the full paged list of users or official accounts for one keyword, opened from the search
 * screen's "view all" links. The keyword and account type come from the intent extras that start
 * writes. The first page loads as soon as the views are built; pull-down refresh reloads from page
 * 0, and pull-up appends the next page. Each response arrives on one LiveData and either replaces
 * or extends the adapter's list.
 */
package com.belvelio.sasa.post.business.post;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostSearchUserResultAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.SearchUserResultLiveData;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 查看更多搜索结果 -- 官方账号/用户
 */
public class PostSearchUserResultActivity extends BasePostActivity<PostSearchUserResultViewModel> implements PostSearchUserResultAdapter.OnFollowClickListener {
    private String keyword;
    private PostSearchUserResultAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private boolean isPublicAccount;

    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = refreshLayout -> onLoadMore(refreshLayout);

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = refreshLayout -> onRefresh(refreshLayout);

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadData(true);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadData(false);
    }


    @Override
    public void setupViews() {
        // The extra key "keyWord" must match the key written in start; without it the keyword is
        // null.
        keyword = getIntent().getStringExtra("keyWord");
        // A missing flag defaults to false, which lists ordinary users.
        isPublicAccount = getIntent().getBooleanExtra("isPublicAccount", false);

        // The title is the same in both modes.
        titleBar.setTitle(StringUtils2.getString(R.string.post_txt_user));
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        // Both refresh and load-more start enabled; load-more is then turned on or off by each
        // response's next-page flag.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(PostSearchUserResultActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostSearchUserResultAdapter(this);
        recyclerView.setAdapter(adapter);
        // Follow-button and user taps come back through onUserSelected.
        adapter.setOnFollowClickListener(this);

        // The first page is requested here, so results appear without any user action.
        loadData(false);
    }


    private void loadData(boolean append) {
        // The account type chosen at launch is sent with every page, so refresh and load-more stay
        // in the same mode.
        viewModel.searchUsers(keyword, append, isPublicAccount);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_search_user_result;
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getResultLiveData().observe(this, this::onResultLoaded);
    }

    private void onResultLoaded(SearchUserResultLiveData retryLiveData) {
        // A failed request leaves the current list untouched; only the refresh state is updated.
        if (retryLiveData.isRequestSuccess()) {
            if (retryLiveData.isAppend()) {
                adapter.appendUsers(retryLiveData.getData());
            } else {
                adapter.setUsers(retryLiveData.getData());
            }
        }
        updateRefreshState(retryLiveData);
    }

    private void updateRefreshState(SearchUserResultLiveData retryLiveData) {
        if (retryLiveData.isAppend()) {
            refreshLayout.finishRefresh(retryLiveData.isRequestSuccess());
        } else {
            refreshLayout.finishLoadMore(retryLiveData.isRequestSuccess());
        }
        // Load-more stays enabled only while the last response reports another page.
        refreshLayout.setEnableLoadMore(retryLiveData.isHasMoreData());
    }

    /**
     * @param isPublicAccount 是否是官方账号的更多结果，默认false
     */
    public static void start(Context context, String keyword, boolean isPublicAccount) {
        Intent intent = new Intent(context, PostSearchUserResultActivity.class);
        // These keys must match the ones read in setupViews.
        intent.putExtra("keyWord", keyword);
        intent.putExtra("isPublicAccount", isPublicAccount);
        context.startActivity(intent);
    }

    @Override
    public void onUserSelected(String userId, int type) {
        // The type value from the adapter is forwarded unchanged as the user page argument.
        UserNavigator.openUserPage(context, userId, type);
    }
}
