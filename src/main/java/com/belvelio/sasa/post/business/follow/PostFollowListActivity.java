/*
 * Shows one user's "following" and "followers" lists in two tabs, plus a search result list above
 * them, all driven by a PostFollowViewModel. The launch extras written by start() choose the
 * title, the queried user, the first tab and the target user type. Each tab is a
 * FollowListFragment, while search hits fill a RecyclerView through PostFollowListAdapter. Adapter
 * clicks go to the view model (follow, unfollow, delete, mute) or open a user page, and the view
 * model and LiveBus results flow back into the adapter rows and the tab labels. Selecting a tab
 * switches both the adapter mode and the search box visibility.
 */
package com.belvelio.sasa.post.business.follow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SearchLayout;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.post.PostToast;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostFollowListAdapter;
import com.belvelio.sasa.post.adapter.PostFollowListPagerAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.belvelio.sasa.post.business.post.PostFollowViewModel;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * 帖子相关-关注列表
 */
public class PostFollowListActivity extends BasePostActivity<PostFollowViewModel> {

    /**
     * Tab order fixes the meaning of tab indices used across the class: index 0 is following and
     * index 1 is followers, matching the fragment types and the count channels.
     */
    private String[] tabTitles = new String[]{
            StringUtils2.getString(R.string.post_txt_following), StringUtils2.getString(R.string.post_txt_followers)
    };

    private SmartRefreshLayout refreshLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<FollowListFragment> fragments = new ArrayList<>();

    private String title;
    private int index;
    private String queryUserId;
    private int targetUserType;

    private SearchLayout searchLayout;
    private PostFollowListAdapter adapter;
    /**
     * Last non-empty search text, kept so that load-more requests page through the same query.
     */
    private String searchKeyword;
    private View lineView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_follow_list;
    }

    @Override
    public void setupViews() {
        title = getIntent().getStringExtra("title");
        queryUserId = getIntent().getStringExtra("queryUserId");
        // Defaults to tab 0 (following) when the extra is absent; the same value picks the visible
        // page, the search box state and the adapter's initial mode.
        index = getIntent().getIntExtra("index", 0);
        targetUserType = getIntent().getIntExtra("targetUserType", 0);

        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(title);
        titleBar.setRightText("").setOnClickListener(this);

        tabLayout = findViewById(R.id.post_tab_layout);
        viewPager = findViewById(R.id.post_viewpager);
        searchLayout = findViewById(R.id.post_searchLayout);
        lineView = findViewById(R.id.view_line);

        // The first newInstance argument is the tab index, so fragment 0 lists following and
        // fragment 1 lists followers.
        fragments.add(FollowListFragment.newInstance(0, queryUserId, targetUserType));
        fragments.add(FollowListFragment.newInstance(1, queryUserId, targetUserType));

        final PostFollowListPagerAdapter pagerAdapter = new PostFollowListPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2, the tab count, keeps both fragments alive while switching pages instead of
        // recreating them.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                // Custom TextView tabs are required because updateTabCount later casts
                // getCustomView() to TextView.
                tabAt.setCustomView(createTabView(i));
            }
        }
        viewPager.setCurrentItem(index);

        // the search box is only shown on the followers tab
        if (index != 1) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off; this layout only pages search results through load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // isMe is true only when the queried user is the logged-in user and the account type
        // matches targetUserType. For example, targetUserType 0 with a non-business account gives
        // true, while targetUserType 1 needs a business account.
        boolean isMe = false;
        if (TextUtils.equals(UserCookies.getUserInfo().getUserId(), queryUserId)) {
            isMe = targetUserType != 0 ? PostPrefs.getInstance().isBusinessUser() : !PostPrefs.getInstance().isBusinessUser();
        }
        adapter = new PostFollowListAdapter(this, isMe, index);
        recyclerView.setAdapter(adapter);

        setupSearch();
        setListeners();
    }

    private void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The same index rule applies as at launch: position 1 (followers) shows search
                // and sets mode 1, and any other position hides it and sets mode 0.
                if (position == 1) {
                    searchLayout.setVisibility(View.VISIBLE);
                    adapter.setMode(1);
                } else {
                    adapter.setMode(0);
                    searchLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        adapter.setListener(new PostFollowListAdapter.FollowListListener() {
            @Override
            public void onFollowClick(String userId, String avatar, String phone, String sasaId, int userType) {
                viewModel.follow(userId, avatar, phone, sasaId, userType);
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
            public void onDeleteClick(FollowListBean bean, SwipeMenuView view) {
                // The adapter row is not removed here; it is removed when the view model posts to
                // its unfollow LiveData, handled by onUserRemoved.
                viewModel.deleteFollower(bean.getUserId(), bean.getUserType());
            }

            @Override
            public void onMuteClick(FollowListBean bean, SwipeMenuView view) {
                // Requests the opposite of the row's current mute flag; the row itself changes
                // only when the mute LiveData fires.
                viewModel.muteFollower(bean.getUserId(), bean.getUserType(), !bean.isMute());
            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getFollowList().observe(this, this::onFollowListLoaded);
        viewModel.getFollowLiveData().observe(this, this::onFollowUserUpdated);
        viewModel.getAlreadyFollowedLiveData().observe(this, this::showToast);
        // The LiveBus channels can carry counts for other users, so both handlers filter on
        // queryUserId before touching a tab label.
        LiveBus.get().with("post_follower_list_count", FollowListLiveData.class).observe(this, this::onFollowerCountUpdated);
        LiveBus.get().with("post_following_list_count", FollowListLiveData.class).observe(this, this::onFollowingCountUpdated);
        viewModel.getUnfollowLiveData().observe(this, this::onUserRemoved);
        viewModel.getMuteLiveData().observe(this, this::onUserAdded);
    }

    private void setupSearch() {
        searchLayout.setSearchHint(StringUtils2.getString(R.string.post_txt_search_phone_number_or_sasa_id));
        searchLayout.applyTheme();
        // The first array holds the title bar, tabs, pager and divider, and the second holds the
        // refresh layout wrapping the search list; SearchLayout manages these two groups around
        // the search box.
        searchLayout.setup(this, new View[]{titleBar, tabLayout, viewPager, lineView}, new View[]{refreshLayout}, new SearchLayout.SearchListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTextChanged2(String editString) {
                // Every text change starts a fresh, non-appending search, so results replace the
                // list instead of being added to it.
                searchFollows(false, editString);
            }

            @Override
            public void onSubmit(String result) {

            }

            @Override
            public void onCancel() {
                // Cancelling reloads the following tab and empties the search list so that stale
                // hits are not shown on the next search.
                resetFirstFragment();
                clearAdapterData();
            }
        });
    }

    private void clearAdapterData() {
        // Skips the notify call when there is nothing to clear.
        if (adapter != null && adapter.getBeans() != null && adapter.getBeans().size() > 0) {
            adapter.getBeans().clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void resetFirstFragment() {
        if (fragments != null && fragments.size() > 0) {
            FollowListFragment f0 = fragments.get(0);
            if (f0 != null) {
                f0.loadData(false);
            }
        }
    }

    private void searchFollows(boolean isLoadMore, String editString) {
        if (!TextUtils.isEmpty(editString)) {
            this.searchKeyword = editString;
            // The last argument is always 0 here, whichever tab is shown.
            viewModel.loadFollowList(isLoadMore, editString, queryUserId, targetUserType, 0);
        } else if (isLoadMore) {
            refreshLayout.finishLoadMore(true);
        }
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            searchFollows(true, searchKeyword);
        }
    };

    private void onFollowListLoaded(FollowListLiveData data) {
        // Both finish calls run because the same LiveData answers either a fresh search or a
        // load-more, and the callback does not know which one triggered it.
        refreshLayout.finishRefresh(data.isRequestSuccess());
        refreshLayout.finishLoadMore(data.isRequestSuccess());
        // Load-more stays enabled only while the server reports more pages, which stops further
        // onLoadMore calls after the last page.
        refreshLayout.setEnableLoadMore(data.isHasMoreData());
        // Appended pages are added to the existing list, while a new search replaces it through
        // setBeans.
        if (data.isAppend()) {
            adapter.getBeans().addAll(data.getDatas());
            adapter.notifyDataSetChanged();
        } else {
            adapter.setBeans(data.getDatas());
        }
    }

    private void onFollowUserUpdated(FollowListBean data) {
        adapter.updateRelation(data.getUserId(), data.getUserType());
        // Notifies other screens through the user-index update channel after a follow succeeds.
        LiveBus.get().post("post_user_index_update", 0);
    }

    private void showToast(String msg) {
        PostToast.show(context, msg);
    }

    private void onFollowerCountUpdated(FollowListLiveData data) {
        if (data == null)
            return;
        if (queryUserId.equals(data.getQueryUserId()) && data.isRequestSuccess()) {
            // Follower counts go to tab 1 and following counts to tab 0, matching tabTitles.
            updateTabCount(1, data.getCount());
        }
    }

    private void onFollowingCountUpdated(FollowListLiveData data) {
        if (data == null)
            return;
        if (queryUserId.equals(data.getQueryUserId()) && data.isRequestSuccess()) {
            updateTabCount(0, data.getCount());
        }
    }

    private void onUserRemoved(FollowListBean data) {
        adapter.removeFollower(data.getUserId(), data.getUserType());
    }

    private void onUserAdded(FollowListBean data) {
        // Rows are matched by both user id and user type, and the same pairing is used for follow
        // updates and removals.
        adapter.toggleMute(data.getUserId(), data.getUserType());
    }

    private void updateTabCount(int index, int count) {
        // A count of zero or less sets the label to the plain title. Otherwise the label is the
        // formatted count, a space, then the title.
        if (tabLayout == null)
            return;
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            // If any view other than a TextView is set as the custom view, this cast throws, so
            // the cast ties this method to createTabView.
            TextView tv = (TextView) tab.getCustomView();
            if (tv != null) {
                tv.setText(count > 0 ? StringUtils2.formatCount(count) + " " + tabTitles[index] : tabTitles[index]);
            }
        }
    }

    private View createTabView(int position) {
        TextView tv = (TextView) View.inflate(this.context, R.layout.activity_post_follow_list_tab_item, null);
        tv.setText(tabTitles[position]);
        return tv;
    }

    /**
     * The extra keys here must match the ones read in setupViews; index should be 0 or 1, since
     * only those values are treated as tabs.
     */
    public static void start(Context context, String title, String queryUserId, int index, int targetUserType) {
        Intent intent = new Intent(context, PostFollowListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("index", index);
        intent.putExtra("queryUserId", queryUserId);
        intent.putExtra("targetUserType", targetUserType);
        context.startActivity(intent);
    }
}
