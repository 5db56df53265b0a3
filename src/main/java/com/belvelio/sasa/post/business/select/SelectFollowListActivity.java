/*
 * Lets the user pick people from a follow list and hands the picks back through LiveBus.
 * setupViews reads the intent extras (start tab, flow type, preselected users) and builds a single
 * SelectFollowListFragment in a tabbed pager. It also wires two search paths: the plain edit text
 * writes its key to PrefsStore and reloads that fragment, while the SearchLayout queries the view
 * model and shows results in this activity's own list. The fragment reads getSelectedUsers back
 * from this activity when it fills its list. The title bar's right button takes the fragment's
 * selection and either finishes (type 0) or moves on to SelectAdministratorListActivity (types 1
 * and 2).
 */
package com.belvelio.sasa.post.business.select;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SearchLayout;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.adapter.PostFollowListAdapter;
import com.belvelio.sasa.post.adapter.PostSelectFollowListPagerAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.belvelio.sasa.post.business.post.PostFollowViewModel;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class SelectFollowListActivity extends BasePostActivity<PostFollowViewModel> {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String userId;
    /**
     * index is the tab shown first, read from the intent, and start always sends 0. type picks the
     * flow: 0 saves and closes, 1 and 2 continue to the administrator list, and any other value
     * makes the right button do nothing.
     */
    private int index, type;
    private String searchText;
    /**
     * Tab titles, position 0 following and position 1 followers; setTabCount indexes this array by
     * tab position, so the order must match the tabs.
     */
    private String[] tabTitles = new String[]{StringUtils2.getString(R.string.post_txt_following), StringUtils2.getString(R.string.post_txt_followers)};
    /**
     * Only one fragment is ever added (in setupViews), and every use here reaches it as element 0.
     */
    private ArrayList<SelectFollowListFragment> fragments = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private PostFollowListAdapter adapter;
    private SearchLayout searchLayout;
    private LinearLayout searchContainer;
    private View lineView;
    private EditText searchEditText;
    /**
     * Load-more on the search result list re-runs the last non-empty search with append on; before
     * any search, searchText is null and searchUsers returns without a request.
     */
    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            searchUsers(true, searchText);
        }
    };
    /**
     * Users already chosen: first the intent extra, which is null when the caller passed none,
     * later replaced by the fragment's selection on the next step; the fragment reads this when it
     * fills its list.
     */
    private ArrayList<FollowListBean> selectedUsers;

    public void setSelectedUsers(ArrayList<FollowListBean> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public ArrayList<FollowListBean> getSelectedUsers() {
        return selectedUsers;
    }

    private void initSearchLayout() {
        searchLayout.setSearchHint(StringUtils2.getString(R.string.post_txt_search_phone_number_or_sasa_id));
        searchLayout.applyTheme();
        // Every text change in the SearchLayout runs searchUsers; cancelling restores the fragment
        // list and empties the result list, while start and submit do nothing.
        searchLayout.setup(this, new View[]{titleBar2, tabLayout, viewPager, lineView}, new View[]{refreshLayout}, new SearchLayout.SearchListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubmit(String text) {

            }

            @Override
            public void onTextChanged2(String text) {
                searchUsers(false, text);
            }

            @Override
            public void onCancel() {
                // The fragment is reloaded and the old results cleared, so the next search starts
                // from an empty result list.
                reloadFirstFragment();
                clearAdapterList();
            }
        });
    }

    private void clearAdapterList() {
        // Notifies only when rows were actually removed, so an empty or missing list causes no
        // redraw.
        if (adapter != null && adapter.getBeans() != null && adapter.getBeans().size() > 0) {
            adapter.getBeans().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads page one of the single fragment after the search key changes or a search is
     * cancelled; an empty fragment list makes this a no-op.
     */
    private void reloadFirstFragment() {
        if (fragments != null && fragments.size() > 0) {
            SelectFollowListFragment fragment = fragments.get(0);
            if (fragment != null) {
                fragment.loadData(false);
            }
        }
    }

    /**
     * Empty or null text is ignored, so clearing the box keeps the previous results and
     * searchText. Otherwise the text is kept for load-more and sent with the logged-in user id,
     * the stored user type and the flow type.
     */
    private void searchUsers(boolean loadMore, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        searchText = text;
        viewModel.loadFollowList(loadMore, text, userId, PostPrefs.getInstance().getUserType(), type);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_follow_list_select;
    }

    @Override
    public void setupViews() {
        // Clears any search key left in PrefsStore before the list is first loaded; the edit-text
        // watcher below writes the same key.
        PrefsStore.getInstance().putString("searchKey", "");
        userId = UserCookies.getUserInfo().getUserId();
        index = getIntent().getIntExtra("index", 0);
        type = getIntent().getIntExtra("type", 0);
        // Unchecked cast; null when the intent carries no list.
        selectedUsers = (ArrayList<FollowListBean>) getIntent().getSerializableExtra("selectTagUsers");
        titleBar2 = findViewById(R.id.titleBar);
        titleBar2.setTitle(StringUtils2.getString(R.string.post_txt_tag_users));
        titleBar2.setLeftText("").setOnClickListener(this);
        // Types 1 and 2 lead on to another screen, so the button reads next; every other type
        // saves here.
        if (type == 1 || type == 2) {
            titleBar2.setRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(this);
        } else {
            titleBar2.setRightText(StringUtils2.getString(R.string.post_ctrl_dialog_save)).setOnClickListener(this);
        }
        tabLayout = findViewById(R.id.post_tab_layout);
        viewPager = findViewById(R.id.post_viewpager);
        searchLayout = findViewById(R.id.post_searchLayout);
        searchContainer = findViewById(R.id.lly_search);
        searchEditText = findViewById(R.id.et_search1);
        searchLayout.setVisibility(View.GONE);

        lineView = findViewById(R.id.view_line);
        // The one fragment is tab 0, given the logged-in user id and the flow type but no tag
        // users or preselected list; its preselection comes from getSelectedUsers instead.
        fragments.add(SelectFollowListFragment.newInstance(0, userId, type, null, null));
        PostSelectFollowListPagerAdapter postFollowListPagerAdapter = new PostSelectFollowListPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(postFollowListPagerAdapter);
        // The limit is tabTitles.length, i.e. 2, so pages near the current one are kept alive
        // rather than rebuilt.
        viewPager.setOffscreenPageLimit(tabTitles.length);

        //绑定tabLayout
        tabLayout.setupWithViewPager(viewPager);
        //换成自己的titleView
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }
        viewPager.setCurrentItem(index);

        // The SearchLayout is shown only when starting on tab 1; otherwise the plain search box is
        // shown.
        if (index != 1) {
            searchLayout.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
        }

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off; this layout serves only load-more on search results.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 设置适配器
        adapter = new PostFollowListAdapter(this, TextUtils.equals(UserCookies.getUserInfo().getUserId(), userId), index);
        // The adapter above gets true for its boolean flag, because userId was taken from the same
        // logged-in user, plus the start tab index.
        recyclerView.setAdapter(adapter);

        initSearchLayout();
        initListeners();

        // Each edit stores the trimmed text under searchKey and reloads the fragment's first page;
        // the reload call takes no text, so the stored key is how the text travels here.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String searchKey = charSequence.toString().trim();
                PrefsStore.getInstance().putString("searchKey", searchKey);
                Log.i("dbg", "onTextChanged: " + searchKey);

                reloadFirstFragment();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // clickedId is compared only after the base handler has run.
        super.onClick(v);

        // Type 0 broadcasts the fragment's selection on post_select_friend_result when it is
        // non-null, then closes.
        if (clickedId == R.id.titleRightTv && type == 0) {
            ArrayList<FollowListBean> selectData = fragments.get(0).getSelectedUsers();
            if (selectData != null) {
                LiveBus.getInstance().post("post_select_friend_result", selectData);
            }
            finish();
        } else if (clickedId == R.id.titleRightTv) {
            if (type == 1 || type == 2) {
                ArrayList<FollowListBean> selectData = fragments.get(0).getSelectedUsers();
                if (selectData != null) {
                    LiveBus.getInstance().post("post_select_friend_result", selectData);
                }
                // The selection becomes selectedUsers before the next screen is started with it;
                // if the fragment returned null, null is passed on.
                setSelectedUsers(selectData);
                SelectAdministratorListActivity.start(activity, selectedUsers, type);
                finish();
            }
        }
    }

    private void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both branches hide the SearchLayout and show the plain search box, so after any
                // page change the edit text is the search path in use.
                if (position == 1) {
                    searchLayout.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Row actions on the search result list open a profile or follow and unfollow through the
        // view model; mute and delete do nothing.
        adapter.setListener(new PostFollowListAdapter.FollowListListener() {
            @Override
            public void onItemClick(String userId, int type) {
                // 跳转用户主页
                UserNavigator.openUserPage(activity, userId, type);
            }

            @Override
            public void onFollowClick(String userId, String userName, String remarkName, String phone, int type) {
                // 关注/回关
                viewModel.follow(userId, userName, remarkName, phone, type);
            }

            @Override
            public void onUnfollowClick(String userId, int type) {
                // 取消关注
                viewModel.cancelFollow(userId, type);
            }

            @Override
            public void onMuteClick(FollowListBean data, SwipeMenuView swipeMenuView) {

            }

            @Override
            public void onDeleteClick(FollowListBean data, SwipeMenuView swipeMenuView) {

            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Search results fill this activity's list; a follow change updates that row and posts on
        // post_user_index_update.
        viewModel.getFollowList().observe(this, data -> updateListData(data));
        viewModel.getFollowLiveData().observe(this, data -> onUserFollowChanged(data));
        viewModel.getAlreadyFollowedLiveData().observe(this, data -> showMessage(data));
        // Count broadcasts relabel tab 1 for followers and tab 0 for following.
        LiveBus.getInstance().observe("post_follower_list_count", FollowListLiveData.class).observe(this, data -> updateFollowerCount(data));
        LiveBus.getInstance().observe("post_following_list_count", FollowListLiveData.class).observe(this, data -> updateFollowingCount(data));
    }

    /**
     * 刷新数据
     */
    private void updateListData(FollowListLiveData data) {
        // Refresh is disabled, so this only closes any refresh state; load-more stays on only
        // while the response reports more data.
        refreshLayout.finishRefresh(data.isRequestSuccess());
        refreshLayout.setEnableLoadMore(data.isHasMoreData());
        // An append adds the page after the current rows; any other result replaces them.
        if (data.isAppend()) {
            adapter.getBeans().addAll(data.getDatas());
            adapter.notifyDataSetChanged();
        } else {
            adapter.setBeans(data.getDatas());
        }
    }


    /**
     * 关注/取消关注成功
     */
    private void onUserFollowChanged(FollowListBean bean) {
        adapter.updateRelation(bean.getUserId(), bean.getUserType());
        LiveBus.getInstance().post("post_user_index_update", 0);
    }

    /**
     * 展示错误消息
     */
    private void showMessage(String msg) {
        MomentDialogHelper.showNotFriendDialog(activity, msg);
    }


    /**
     * 粉丝数量变化
     */
    private void updateFollowerCount(FollowListLiveData data) {
        // Broadcasts for other users are ignored; only a query user id equal to the logged-in
        // user's changes the tabs.
        if (data != null && userId.equals(data.getQueryUserId())) {
            setTabCount(1, data.getCount());
        }
    }

    /**
     * 关注数量变化
     */
    private void updateFollowingCount(FollowListLiveData data) {
        if (data != null && userId.equals(data.getQueryUserId())) {
            setTabCount(0, data.getCount());
        }
    }

    /**
     * 更新tab文字显示
     */
    private void setTabCount(int position, int count) {
        // A zero or negative count leaves the title as it is. For position 0 and count 12 the
        // label becomes formatCount(12), a space, then the first tab title.
        if (tabLayout != null && count > 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                TextView tv = (TextView) tab.getCustomView();
                if (tv != null) {
                    tv.setText(StringUtils2.formatCount(count) + " " + tabTitles[position]);
                }
            }
        }
    }

    private View createTabView(int position) {
        // The tab item layout's root must be a TextView, since it is cast here and again in
        // setTabCount.
        TextView tv = (TextView) View.inflate(activity, R.layout.activity_post_follow_list_tab_item, null);
        tv.setText(tabTitles[position]);
        return tv;
    }

    /**
     * Always opens on tab 0; list becomes the preselected users and type the flow type.
     */
    public static void start(Context context, ArrayList<FollowListBean> list, int type) {
        Intent intent = new Intent(context, SelectFollowListActivity.class);
        intent.putExtra("index", 0);
        intent.putExtra("type", type);
        intent.putExtra("selectTagUsers", list);
        context.startActivity(intent);
    }
}
