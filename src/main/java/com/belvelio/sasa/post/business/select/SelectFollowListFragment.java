/*
 * Shows one page of a pickable follow list and reports which rows are checked. newInstance packs
 * the tab index, flow type, query user id and two optional lists into arguments; initData unpacks
 * them, builds the list and requests page one. loadData picks the view model request from index
 * and type, and updateList merges each result with any preselected users and the host activity's
 * current selection. The host must be SelectAdministratorListActivity for index 1 and
 * SelectFollowListActivity for any other index, because updateList casts to those.
 */
package com.belvelio.sasa.post.business.select;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostSelectFollowListAdapter;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.belvelio.sasa.post.business.post.PostTagListViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectFollowListFragment extends AbsLifecycleFragment<PostTagListViewModel> {
    private String queryUserId;
    private PostSelectFollowListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Receives row selections only on index 1; it is called without a null check, so it must be
     * set before the first selection there.
     */
    private OnItemActionListener<FollowListBean> itemClickListener;
    ArrayList<PostTagUserBean> tagUsers;
    /**
     * Users placed at the top of the first page; their selected flags are reset when they are
     * added.
     */
    ArrayList<FollowListBean> preselectedUsers;

    /**
     * Stays true until preselected users have been prepended once, so later pages do not repeat
     * them.
     */
    private boolean firstLoad = true;
    private int index, type;

    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = refreshLayout -> onLoadMore(refreshLayout);

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadData(true);
    }

    /**
     * Returns an empty list before the view is built, and afterwards whatever the adapter reports
     * as selected.
     */
    public ArrayList<FollowListBean> getSelectedUsers() {
        if (adapter != null) {
            return adapter.getSelectedFollows();
        }
        return new ArrayList<>();
    }

    public static SelectFollowListFragment newInstance(int index, String userId, int type, ArrayList<PostTagUserBean> list, ArrayList<FollowListBean> followListBeans) {
        SelectFollowListFragment fragment = new SelectFollowListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("type", type);
        args.putString("queryUserId", userId);
        args.putSerializable("selectTagUsers", list);
        args.putSerializable("followListBeans", followListBeans);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_follower_list_select;
    }

    /**
     * The bundle must hold the arguments, and rootView must already exist because initView looks
     * up views in it; page one is requested right away.
     */
    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        index = bundle.getInt("index");
        type = bundle.getInt("type");
        queryUserId = bundle.getString("queryUserId");
        tagUsers = (ArrayList<PostTagUserBean>) bundle.getSerializable("selectTagUsers");
        preselectedUsers = (ArrayList<FollowListBean>) bundle.getSerializable("followListBeans");
        initView();
        loadData(false);
    }

    public void loadData(boolean loadMore) {
        // Index 0 with type 2 loads tag users; every other case asks for the follow list with the
        // index, tag users and type.
        if (index == 0) {
            if (type == 2) {
                viewModel.loadTagUsers(loadMore);
            } else {
                viewModel.loadFollowList(loadMore, index, tagUsers,type);
            }

        } else {
            viewModel.loadFollowList(loadMore, index, tagUsers,type);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getFollowListLiveData().observe(this, data -> updateList(data));
    }

    private void updateList(FollowListLiveData data) {
        refreshLayout.finishRefresh(data.isRequestSuccess());
        // Both finish calls take the same success flag, whether the response was a first page or a
        // load-more.
        refreshLayout.finishLoadMore(data.isRequestSuccess());
        refreshLayout.setEnableLoadMore(data.isHasMoreData());
        List<FollowListBean> list = new ArrayList();
        // Example: with two preselected users and a first page of 20, the list holds 22 rows, the
        // two preselected ones first and unchecked, and firstLoad turns false.
        if (firstLoad && preselectedUsers != null && preselectedUsers.size() > 0) {
            for (FollowListBean bean : preselectedUsers) {
                bean.setSelected(false);
            }
            list.addAll(preselectedUsers);
            firstLoad = false;
        }
        if (data.getDatas() != null) {
            list.addAll(data.getDatas());
        }
        // Only a successful append onto an existing list adds rows; a failed append, like a first
        // page, takes the replace branch and resets the rows to this response.
        if (data.isRequestSuccess() && data.isAppend() && adapter != null && adapter.getFollows() != null) {
            if (adapter != null && list.size() > 0) {
                adapter.getFollows().addAll(list);
                adapter.notifyDataSetChanged();
            }
        } else if (adapter != null) {
            if (index == 1) {
                // The host activity's current selection is passed to setFollows together with the
                // rows.
                adapter.setFollows(list, ((SelectAdministratorListActivity) activity).getSelectedUsers(), index);

            } else {
                if (adapter.getFollows() != null) {
                    adapter.getFollows().clear();
                }
                adapter.setFollows(list, ((SelectFollowListActivity) activity).getSelectedUsers(), index);
            }
        }
    }

    private void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostSelectFollowListAdapter(getActivity());
        // After this, change animations are turned off so item updates redraw in place;
        // requireNonNull throws if the list has no item animator.
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        adapter.setOnSelectListener(new OnItemActionListener<FollowListBean>() {
            @Override
            public void onItemAction(FollowListBean data, int position) {
                if (index == 1) {
                    itemClickListener.onItemAction(data, position);
                }
            }
        });
    }

    public void setItemClickListener(OnItemActionListener<FollowListBean> listener) {
        this.itemClickListener = listener;
    }
}
