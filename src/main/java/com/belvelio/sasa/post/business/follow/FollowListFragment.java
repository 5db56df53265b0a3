/*
 * One page of a follower or following tab for a given user. newInstance packs the tab index, the
 * queried user id and the target user type into the arguments; initData unpacks them, builds the
 * views and loads the first page. Pull-to-refresh is off, so pages after the first arrive only
 * through load-more appends. Row actions from PostFollowListAdapter go to FollowListViewModel, and
 * the results come back through LiveData observers that patch the adapter in place instead of
 * reloading the list.
 */
package com.belvelio.sasa.post.business.follow;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostFollowListAdapter;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Objects;

public class FollowListFragment extends AbsLifecycleFragment<FollowListViewModel> implements PostFollowListAdapter.FollowListListener {
    private SmartRefreshLayout refreshLayout;
    private PostFollowListAdapter adapter;
    /**
     * Tab index taken from the arguments. The value 1 is the follower tab: it selects request type
     * 2 in loadFollowList and the follower count event. Any other value is treated as the
     * following tab.
     */
    private int pageIndex;
    private String queryUserId;
    private int targetUserType;

    public static FollowListFragment newInstance(int index, String queryUserId, int targetUserType) {
        FollowListFragment fragment = new FollowListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("queryUserId", queryUserId);
        bundle.putInt("targetUserType", targetUserType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_follower_list;
    }

    @Override
    public void initData(Bundle arguments) {
        super.initData(arguments);
        pageIndex = arguments.getInt("index");
        queryUserId = arguments.getString("queryUserId");
        targetUserType = arguments.getInt("targetUserType");
        // initViews must run before loadData, because handleListData uses refreshLayout and
        // adapter as soon as a result arrives.
        initViews();
        loadData(false);
    }

    public void loadData(boolean isAppend) {
        // Always bypasses the request cache.
        viewModel.loadFollowList(pageIndex, isAppend, queryUserId, false, targetUserType);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getFollowListLiveData().observe(this, data -> handleListData(data));
        viewModel.getFollowLiveData().observe(this, bean -> onFollowSuccess(bean));
        viewModel.getAlreadyFollowedLiveData().observe(this, userId -> showTip(userId));
        viewModel.getUnfollowLiveData().observe(this, bean -> onUnfollowSuccess(bean));
        viewModel.getMuteLiveData().observe(this, bean -> onMuteChanged(bean));
    }

    private void handleListData(FollowListLiveData data) {
        // Both refresh and load-more are finished because this handler does not know which one is
        // pending. The success flag lets the layout show a failed state. Load-more stays enabled
        // only while the server reports another page.
        refreshLayout.finishRefresh(data.isRequestSuccess());
        refreshLayout.finishLoadMore(data.isRequestSuccess());
        refreshLayout.setEnableLoadMore(data.isHasMoreData());

        // An append adds the new page to the adapter's existing list. Any other result replaces
        // the whole list.
        if (data.isAppend() && adapter != null && adapter.getBeans() != null) {
            adapter.getBeans().addAll(data.getDatas());
            adapter.notifyDataSetChanged();
        } else {
            adapter.setBeans(data.getDatas());
        }

        // 按列表类型更新"关注者"/"关注"的数量
        if (pageIndex == 1) {
            LiveBus.getDefault().post("post_follower_list_count", data);
        } else {
            LiveBus.getDefault().post("post_following_list_count", data);
        }
    }

    private void onFollowSuccess(FollowListBean bean) {
        adapter.updateRelation(bean.getUserId(), bean.getUserType());
        // After a follow or unfollow, 0 is posted on the user index update event so the profile
        // view can refresh.
        LiveBus.getDefault().post("post_user_index_update", 0);
    }

    private void showTip(String userId) {
        MomentDialogHelper.showNotFriendDialog(context, userId);
    }

    private void onUnfollowSuccess(FollowListBean bean) {
        adapter.removeFollower(bean.getUserId(), bean.getUserType());
    }

    private void onMuteChanged(FollowListBean bean) {
        adapter.toggleMute(bean.getUserId(), bean.getUserType());
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // With refresh disabled, the only non-append load is the one in initData.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // targetMyself is true only when the queried user is the logged-in user and the list's
        // target type matches the account kind. Type 0 matches a non-business account; any
        // non-zero type matches a business account. Example: a business user viewing their own
        // list with targetUserType 0 gets false.
        boolean targetMyself = false;
        if (TextUtils.equals(UserCookies.getUserInfo().getUserId(), queryUserId)) {
            // 查看自己的列表时，按目标用户类型与当前是否商家用户判断
            if (targetUserType == 0) {
                targetMyself = !PostPrefs.getInstance().isBusinessUser();
            } else {
                targetMyself = PostPrefs.getInstance().isBusinessUser();
            }
        }

        adapter = new PostFollowListAdapter(getActivity(), targetMyself, pageIndex);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        adapter.setListener(this);
    }

    @Override
    public void onFollowClick(String userId, String nickname, String headUrl, String mobile, int userType) {
        viewModel.follow(userId, nickname, headUrl, mobile, userType);
    }

    @Override
    public void onUnfollowClick(String userId, int userType) {
        viewModel.cancelFollow(userId, userType);
    }

    @Override
    public void onItemClick(String userId, int userType) {
        UserNavigator.openUserPage(context, userId, userType);
    }

    @Override
    public void onDeleteClick(FollowListBean bean, SwipeMenuView swipeMenuView) {
        viewModel.deleteFollower(bean.getUserId(), bean.getUserType());
    }

    @Override
    public void onMuteClick(FollowListBean bean, SwipeMenuView swipeMenuView) {
        // Requests the opposite of the row's current mute flag.
        viewModel.muteFollower(bean.getUserId(), bean.getUserType(), !bean.isMute());
    }

    /**
     * Field initializer. It runs when the fragment is constructed, so the listener exists by the
     * time initViews registers it.
     */
    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = refreshLayout -> onLoadMore(refreshLayout);

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadData(true);
    }
}
