/*
 * Shows a paged list of followed users, followers or subscriptions, picked by the operateType
 * extra (0, 1, or any other value). CommonListAdapterTool owns the paging. Pull-to-refresh and
 * load-more go to it, it calls back onPageLoad with the page to fetch, and the view model's follow
 * list LiveData is fed back into it through setPageData. A tap on the follow button either opens
 * the user's page or follows or unfollows that user. A successful change comes back as a user id
 * on the keyword LiveData, so the adapter can flip that row.
 */
package com.belvelio.sasa.watch.business.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.WatchFollowListLiveData;
import com.belvelio.sasa.watch.business.adapter.WatchFollowListAdapter;
import com.belvelio.sasa.watch.business.bean.WatchFollowListBean;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

public class WatchFollowListActivity extends BaseWatchActivity<WatchFollowListViewModel> implements CommonListAdapterTool.PageLoadListener {

    private SmartRefreshLayout refreshLayout;
    private WatchFollowListAdapter adapter;
    private CommonListAdapterTool<WatchFollowListBean> dataLoader;

    /**
     * 0 means following, 1 followers, and any other value subscriptions; it picks the title, the
     * adapter variant, the follow button behaviour and the request sent.
     */
    private int operateType;

    private TitleBar titleBar;

    public static void start(Context context, String title, String queryUserId, int operateType) {
        Intent intent = new Intent(context, WatchFollowListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("operateType", operateType);//0关注   1粉丝   2-订阅
        intent.putExtra("queryUserId", queryUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs refreshLayout already assigned by initViews before this line; otherwise the field
        // is still null here.
        refreshLayout.autoRefresh();
    }

    @Override
    public void initViews() {
        // Defaults to 0, so a launch without the extra behaves as the following list.
        operateType = getIntent().getIntExtra("operateType", 0);
        titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setup();
        if (operateType == 0) {
            titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_following));
        } else if (operateType == 1) {
            titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_followers));
        } else {
            titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_subscribes));
        }
        titleBar.tvCent.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftImage(R.drawable.post_icon_back);
        titleBar.imgLeft.setVisibility(View.GONE);
        // 设置右边搜索图标
        titleBar.setRightImage(R.drawable.watch_sarech);
        // The right search icon opens WatchFollowSearchListActivity for the same operateType with
        // an empty keyword.
        titleBar.imgRight1.setOnClickListener(v -> {
            setTranslucentStatusBar(v);
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        disableItemAnimations(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WatchFollowListAdapter(operateType);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            onItemChildClick(baseQuickAdapter, view, i);
        });

        // Created after the refresh listeners are registered, which is why onRefresh and
        // onLoadMore check dataLoader for null.
        dataLoader = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        dataLoader.setPageLoadListener(this);
        dataLoader.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        dataLoader.setEmptyText(StringUtils2.getString(R.string.watch_holder_base_no_data));

        refreshLayout.autoRefresh();
    }

    private void setTranslucentStatusBar(View view) {
        WatchFollowSearchListActivity.start(context, true, operateType, "");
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

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        WatchFollowListBean item = (WatchFollowListBean) adapter.getItem(position);
        if (id == R.id.tv_follow) {
            if (item != null) {
                // Follower and subscription rows only open the user's page. Follow toggling
                // happens only in the following list (operateType 0).
                if (operateType == 1 || operateType == 2) {
                    WatchPersonalCenterActivity.start(context, item.getUserId());
                } else {
                    // Relation 0 or 3 sends a follow (followType 1). Relation 1 or 2 asks for
                    // confirmation first and then sends an unfollow (followType 0). Any other
                    // relation value does nothing.
                    if (item.getFollowRelation() == 0 || item.getFollowRelation() == 3) {
                        viewModel.followUser(item.getUserId(), 1);
                    } else if (item.getFollowRelation() == 2 || item.getFollowRelation() == 1) {
                        DialogHelper.showDialog(context, 0, "", StringUtils2.getString(R.string.watch_tip_unfollow), StringUtils2.getString(R.string.common_ctrl_confirm), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                viewModel.followUser(item.getUserId(), 0);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        } else if (id == R.id.img_user_icon) {
            if (item != null) {
                WatchPersonalCenterActivity.start(context, item.getUserId());
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getFollowListData().observe(this, data -> {
            onListLoaded(data);
        });
        // The value is the id of a user whose follow state just changed on the server, not a
        // search keyword. toggleFollow updates that row in place without reloading the list.
        viewModel.getKeywordData().observe(this, userId -> {
            updateSearchKey(userId);
        });
    }

    private void onListLoaded(WatchFollowListLiveData data) {
        if (data.isRequestSuccess()) {
            List<WatchFollowListBean> datas = data.getDatas();
            dataLoader.setPageData(data.getTotal(), datas);
        } else {
            // A failed request replaces the list with the network error placeholder instead of
            // keeping the old page data.
            dataLoader.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
        }
    }

    private void updateSearchKey(String searchKey) {
        adapter.toggleFollow(searchKey);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_follow_list;
    }

    @Override
    public void onPageLoad(int targetPage) {
        // Always passes isLiveData false and an empty search text, so targetPage goes to the
        // server unchanged and the unfiltered list is requested.
        viewModel.loadFollowList(false, "", targetPage, operateType);
    }
}
