/*
 * Screen for picking users from a paged list, with users passed in the intent shown as already
 * selected. initView sets up the list and adapter and requests the first page, and each load-more
 * requests the next. onUsersLoaded either appends the page to the adapter or rebuilds the
 * adapter's list. Saving posts the adapter's selected users over LiveBus under
 * podcast_select_tag_user and closes the screen.
 */
package com.belvelio.fendano.podcast.profile.tag;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.profile.bean.PodCastTagUserRequestData;
import com.belvelio.fendano.podcast.profile.bean.PodCastUserBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 选择分身Activity
 */
public class PodCastTagUserActivity extends BasePodCastActivity<PodCatTagUserViewModel> {
    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadListener;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PodCastSelectFollowListAdapter adapter;
    private List<PodCastUserBean> selectedUsers;

    public static void start(Context context, ArrayList<PodCastUserBean> selectedUsers) {
        Intent starter = new Intent(context, PodCastTagUserActivity.class);
        starter.putExtra("selectTagUsers", selectedUsers);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_taguser;
    }

    @Override
    public void initView() {
        // Null when the extra is absent, and the adapter then marks nothing as preselected.
        selectedUsers = (List<PodCastUserBean>) getIntent().getSerializableExtra("selectTagUsers");

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        titleBar.setTitle(StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_tag_users));
        titleBar.setLeftText("").setOnClickListener(this);
        titleBar.setRightText(StringUtils2.getString(com.belvelio.sasa.post.R.string.post_ctrl_dialog_save)).setOnClickListener(this);

        adapter = new PodCastSelectFollowListAdapter(context);
        recyclerView.setAdapter(adapter);
        loadListener = layout -> onLoadMore(layout);
        // Only loading more is used. Pull-to-refresh is off, and load-more starts on and then
        // follows hasNextPage after each result.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadListener);
        // The first request is not an append, so its result goes through setUsers and applies the
        // preselection.
        requestUsers(false);
    }

    private void onLoadMore(RefreshLayout layout) {
        requestUsers(true);
    }

    public void requestUsers(boolean isAppend) {
        viewModel.loadUsers(isAppend);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getRequestResult().observe(this, this::onUsersLoaded);
    }

    private void onUsersLoaded(PodCastTagUserRequestData result) {
        // Ends the load-more indicator and keeps load-more on only while the server reports
        // another page.
        refreshLayout.finishLoadMore();
        refreshLayout.setEnableLoadMore(result.isHasNextPage());
        List<PodCastUserBean> listAll = adapter.getUsers() != null ? new ArrayList<>(adapter.getUsers()) : null;
        // With no list yet, a fresh one is built. Otherwise new items are added to a copy of the
        // adapter's list.
        if (listAll == null) {
            listAll = new ArrayList<>();
        }
        List<PodCastUserBean> listTmp = result.getList();
        if (listTmp != null) {
            listAll.addAll(listTmp);
        }

        // A successful append to an existing list adds the page to the adapter's own list in
        // place, and pages added here are not matched against selectedUsers. Any other result,
        // including a failed request, replaces the list with listAll through setUsers. Example: a
        // first page of 20 users sets 20 rows, and a second page of 20 appended makes 40.
        if (result.isRequestSuccess() && result.isAppend() && adapter != null && adapter.getUsers() != null) {
            if (adapter != null && listTmp != null && listTmp.size() > 0) {
                adapter.getUsers().addAll(listTmp);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                adapter.setUsers(listAll, selectedUsers);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (clickedId == R.id.titleRightTv) {
            // getSelectedUsers returns null when no users were ever loaded, so null may be posted.
            LiveBus.getInstance().post("podcast_select_tag_user", adapter.getSelectedUsers());
            finish();
        }
    }
}
