/*
 * Shows one type of notification (from the "list_type" argument) as a list that pages by loading
 * more and never by pull-to-refresh. The first request starts at the current server-seconds
 * string, and each load-more passes the server time of the last shown notice as the next start.
 * Results from getNoticesLiveData either replace the adapter's list or are appended to it. Follow
 * and tag decisions made on a row go to the view model and come back as live data that patches
 * that row and the stored notice. LiveBus events clear the list, reload it, or rewrite one row's
 * re-audit message, and on destroy the first notice's server time goes back to the view model.
 */
package com.belvelio.sasa.post.business.notification;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.bean.post.PostNoticesLiveData;
import com.belvelio.sasa.common.db.dao.PostNoticeDao;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostNotificationAdapter;
import com.belvelio.sasa.post.business.ad.PostAdHistoryCampaignActivity;
import com.belvelio.sasa.post.business.bean.PostPassThroughLiveData;
import com.belvelio.sasa.post.business.post.PostDetailActivity;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;
import java.util.Objects;

/**
 * Owns the adapter's notice list as the single copy of what is shown; every handler finds rows in
 * it by msgId through viewModel.indexOfNotice, where -1 means the notice is not shown.
 */
public class NotificationListFragment extends AbsLifecycleFragment<PostNotificationViewModel> implements OnLoadMoreListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private PostNotificationAdapter adapter;
    private ViewStub emptyViewStub;
    /**
     * Stays 0 when the fragment has no arguments; passed unchanged on every request.
     */
    private int listType;

    /**
     * True for business users; it picks the view-model load method in requestNotices and the
     * removal method in saveLastServerTime.
     */
    private boolean useServerTime;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Read once per initView, so a change in business status only applies when the view is
        // built again.
        useServerTime = PostPrefs.getInstance().isBusinessUser();

        if (getArguments() != null) {
            listType = getArguments().getInt("list_type");
        }

        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        emptyViewStub = (ViewStub) findView(R.id.vs_no_data);

        // Only load-more is enabled, so paging is the only gesture that requests data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostNotificationAdapter(getContext());
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        // The first request is sent before the row listener is attached; the listener only handles
        // taps.
        loadNotices();

        setAdapterListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_notification_list_fragment;
    }

    /**
     * Follow and tag decisions send state 1 for agree or approve and 2 for decline; their results
     * return through onApplyStatusChanged and onTagStatusChanged.
     */
    private void setAdapterListeners() {
        adapter.setListener(new PostNotificationAdapter.NoticeActionListener() {
            @Override
            public void onArticleClick(String articleId) {
                PostDetailActivity.start(activity, articleId);
            }

            @Override
            public void onUserClick(String userId, int userType) {
                UserNavigator.openUserPage(activity, userId, userType);
            }

            @Override
            public void onMessageClick(String fromId, String fromName, int fromType, int toType) {
                PostNoticeChatActivity.startChat(activity, fromId, fromName, toType, fromType);
            }

            @Override
            public void onFollowAgree(String msgId, String userId, int userType, int position) {
                // The adapter position is not used; the row is found again by msgId when the
                // result arrives, so it still matches if the list has changed meanwhile.
                viewModel.updatePassThroughState(msgId, 1, userId, userType);
            }

            @Override
            public void onFollowDecline(String msgId, String userId, int userType, int position) {
                viewModel.updatePassThroughState(msgId, 2, userId, userType);
            }

            @Override
            public void onTagApprove(String msgId, String articleId, String tagId) {
                viewModel.submitAuditTag(msgId, 1, articleId, tagId);
            }

            @Override
            public void onTagDecline(String msgId, String articleId, String tagId) {
                viewModel.submitAuditTag(msgId, 2, articleId, tagId);
            }

            @Override
            public void onMoreClick() {
                PostAdHistoryCampaignActivity.start(activity);
            }

            @Override
            public void onReplyClick(PostNotice notice) {
                PostNotificationMessageActivity.start(activity, notice);
            }
        });
    }

    /**
     * Passing false as isLoadMore makes the result replace the current list rather than extend it.
     */
    private void loadNotices() {
        requestNotices(TimeUtil.serverSecondsString(), false);
    }

    /**
     * start is a server-time string cursor, either the current server seconds or the last shown
     * notice's time.
     */
    private void requestNotices(String start, boolean isLoadMore) {
        if (useServerTime) {
            viewModel.loadMoreNotices(start, listType, isLoadMore);
        } else {
            viewModel.loadNoticesByType(start, listType, isLoadMore);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // All observers use the fragment as lifecycle owner, so they stop when it is destroyed.
        viewModel.getNoticesLiveData().observe(this, noticesLiveData -> onNoticesChanged(noticesLiveData));

        // A positive value on this channel clears the shown list.
        LiveBus.getInstance().with("post_empty_message", Integer.class)
                .observe(this, result -> onEmptyMessage(result));

        // send apply friend
        viewModel.getPassThroughLiveData().observe(this, passThroughLiveData -> onApplyStatusChanged(passThroughLiveData));

        viewModel.getAuditLiveData().observe(this, tagAuditLiveData -> onTagStatusChanged(tagAuditLiveData));

        // new moment
        LiveBus.getInstance().with("POST_NEW_MOMENT", Integer.class)
                .observe(this, publish ->onNewMoment(publish));

        LiveBus.getInstance().with("post_new_notice", Integer.class)
                .observe(this, publish ->onNewNotice(publish));

        // Only a non-empty msgId that is still in the list changes anything: that row's message is
        // rebuilt by PostNoticeDao and only that row is redrawn.
        LiveBus.getInstance().with("post_appeal_apply_success_msg_id", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        if (StringUtils2.isNotEmpty(s)) {
                            int index = viewModel.indexOfNotice(adapter.getNotices(), s);
                            if (index != -1) {
                                PostNotice notice = adapter.getNotices().get(index);
                                notice.setMsg(PostNoticeDao.getInstance().buildReauditMessage(notice));
                                adapter.notifyItemChanged(index);
                            }
                        }
                    }
                });
    }

    /**
     * A non-empty result is shown and keeps paging open only for a full page; an empty result
     * stops paging and may show the empty view.
     */
    private void onNoticesChanged(PostNoticesLiveData noticesLiveData) {
        List<PostNotice> list = noticesLiveData.getPostNotices();
        if (list != null && list.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            // Even an append result replaces the list when the adapter has nothing to append to.
            if (adapter.getNotices() == null || adapter.getNotices().size() == 0 || !noticesLiveData.isAppend()) {
                // onNoticesLoaded runs only on this replacing path, never for appended pages.
                viewModel.onNoticesLoaded(list);
                adapter.setNotices(list);
            } else {
                // Appended pages get headers assigned only when isNoCheckTime holds.
                if (viewModel.isNoCheckTime()) {
                    viewModel.assignHeader(list);
                }
                adapter.getNotices().addAll(list);
                adapter.notifyDataSetChanged();
            }

            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(true);
            }
            refreshLayout.finishLoadMore();

            // Paging stays on only when exactly 100 notices arrived: a page of 100 keeps load-more
            // on, a page of 37 turns it off.
            refreshLayout.setEnableLoadMore(list.size() == 100);
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(true);
            }
            refreshLayout.finishLoadMore();
            refreshLayout.setEnableLoadMore(false);
            // After data is shown, an empty page leaves the rows visible, because updateEmptyView
            // acts only when the adapter list is empty.
            updateEmptyView();
        }
    }

    /**
     * The list is cleared in place and redrawn; zero, negative values and a null list change
     * nothing.
     */
    private void onEmptyMessage(Integer integer) {
        if (integer > 0) {
            List<PostNotice> list = adapter.getNotices();
            if (list != null) {
                list.clear();
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
    }

    /**
     * Only a successful result for a msgId still in the list updates the row's apply status and
     * the stored notice; failures leave the row as it was.
     */
    private void onApplyStatusChanged(PostPassThroughLiveData passThroughLiveData) {
        int position = viewModel.indexOfNotice(adapter.getNotices(), passThroughLiveData.getMsgId());
        if (position != -1) {
            if (passThroughLiveData.isResultSuccess()) {
                adapter.getNotices().get(position).setApplyStatus(passThroughLiveData.getState());
                adapter.notifyItemChanged(position);
                PostNoticeDao.getInstance().updateApplyStatus(passThroughLiveData.getMsgId(), passThroughLiveData.getState());
            }
        }
    }

    /**
     * Works like onApplyStatusChanged, but writes the tag status to the row and to PostNoticeDao.
     */
    private void onTagStatusChanged(PostPassThroughLiveData tagAuditLiveData) {
        int position = viewModel.indexOfNotice(adapter.getNotices(), tagAuditLiveData.getMsgId());
        if (position != -1) {
            if (tagAuditLiveData.isResultSuccess()) {
                adapter.getNotices().get(position).setTagStatus(tagAuditLiveData.getState());
                adapter.notifyItemChanged(position);

                PostNoticeDao.getInstance().updateTagStatus(tagAuditLiveData.getMsgId(), tagAuditLiveData.getState());
            }
        }
    }

    /**
     * New moments and new notices both reload from the current server time, replacing the list.
     */
    private void onNewMoment(Integer publish) {
        loadNotices();
    }

    private void onNewNotice(Integer integer) {
        loadNotices();
    }

    /**
     * Hides the list and shows the stub only when nothing is shown; the list is made visible again
     * by the next non-empty result in onNoticesChanged.
     */
    private void updateEmptyView() {
        if (adapter == null || adapter.getNotices() == null || adapter.getNotices().size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyViewStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveLastServerTime();
    }

    /**
     * Passes the server time of the notice at index 0 to the view model; an empty or null list
     * sends nothing.
     */
    private void saveLastServerTime() {
        List<PostNotice> list = adapter.getNotices();
        if (list != null && list.size() > 0) {
            PostNotice notice = list.get(0);
            if (useServerTime) {
                viewModel.removeNotice(notice.getServerTime());
            } else {
                viewModel.deleteNotice(notice.getServerTime());
            }
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        List<PostNotice> list = adapter.getNotices();
        if (list != null) {
            int lastIndex = list.size() - 1;
            String start = list.get(lastIndex).getServerTime();
            requestNotices(start, true);
        }
    }
}
