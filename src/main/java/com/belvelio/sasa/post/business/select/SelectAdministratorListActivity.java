/*
 * A screen for choosing assistants from the user's follow lists. setupViews reads the intent
 * extras, copies the preselected users into PostTagUserBeans and puts one SelectFollowListFragment
 * under two tab titles. It also builds a search result list on a RecyclerView inside a
 * SmartRefreshLayout. Search text goes to viewModel.loadFollowList, and the results come back
 * through observeViewModel into updateFollowList; load-more appends further pages for the same
 * keyword. The right title button posts the fragment's current selection on LiveBus and finishes.
 */
package com.belvelio.sasa.post.business.select;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SearchLayout;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.R;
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

public class SelectAdministratorListActivity extends BasePostActivity<PostFollowViewModel> {

    /**
     * The page to open, from the "index" extra (default 0). It also decides whether the search bar
     * starts visible, and it is passed to the result adapter.
     */
    private int startIndex;

    /**
     * From the "type" extra. It is handed to the fragment and to every loadFollowList request.
     */
    private int listType;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private SearchLayout searchLayout;

    private View lineView;

    private SmartRefreshLayout refreshLayout;

    private PostFollowListAdapter followListAdapter;

    private String currentUserId;
    private String[] tabTitles = new String[]{
            StringUtils2.getString(R.string.post_txt_following),
            StringUtils2.getString(R.string.post_txt_followers)};
    /**
     * The last non-empty search text. Load-more reuses it so that appended pages belong to the
     * same query.
     */
    private String searchKeyword;
    /**
     * Holds the single fragment built in setupViews. onClick, resetFragmentFilter and the item
     * listener all read index 0.
     */
    private ArrayList<SelectFollowListFragment> fragments = new ArrayList<>();
    private ArrayList<PostTagUserBean> selectedTagUsers;//Administrator list
    private ArrayList<FollowListBean> selectedUsers;//Administrator list
    /**
     * Returns the list read from the intent in setupViews, or the empty list made there. It is
     * null before setupViews runs.
     */
    public ArrayList<FollowListBean> getSelectedUsers(){
        return selectedUsers;
    }
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener(){
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Asks for the next page with append set to true. If no keyword has been typed yet,
            // requestFollowList sends nothing.
            requestFollowList(true, searchKeyword);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_follow_list_select;
    }

    private void initSearch(){
        searchLayout.setSearchHint(StringUtils2.getString(R.string.post_txt_search_phone_number_or_sasa_id));
        searchLayout.applyTheme();
        searchLayout.setup(this, new View[]{titleBar, tabLayout, viewPager,lineView},
                new View[]{refreshLayout}, new SearchLayout.SearchListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onTextChanged2(String text) {
                        // Each text change starts a fresh first-page request rather than an
                        // append.
                        requestFollowList(false, text);
                    }

                    @Override
                    public void onSubmit(String text) {

                    }

                    @Override
                    public void onCancel() {
                        // Cancelling search reloads the first fragment's list from page one and
                        // empties the result list.
                        resetFragmentFilter();
                        clearFollowList();
                    }
                });
    }

    /**
     * Clears the adapter's own list in place and redraws. A null adapter, a null list or an empty
     * list is left alone.
     */
    private void clearFollowList(){
        if (followListAdapter != null && followListAdapter.getBeans() != null && followListAdapter.getBeans().size() > 0) {
            followListAdapter.getBeans().clear();
            followListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the fragment's list through loadData(false); an empty fragment list does nothing.
     */
    private void resetFragmentFilter(){
        if (fragments != null && fragments.size() >0) {
            SelectFollowListFragment itemFragment = fragments.get(0);
            if (itemFragment != null) {
                itemFragment.loadData(false);
            }
        }
    }

    /**
     * Empty or null text returns without a request and keeps the old searchKeyword. For example,
     * typing "ab" loads page one for "ab", and a later load-more sends isAppend=true for "ab"
     * along with the user type from PostPrefs.
     */
    private void requestFollowList(boolean isAppend, String text){
        if(!TextUtils.isEmpty(text)) {
            searchKeyword = text;
            viewModel.loadFollowList(isAppend, text, currentUserId, PostPrefs.getInstance().getUserType(),listType);
        }
    }

    @Override
    public void setupViews() {
        // The user id is read once and reused by the fragment, by the count filters and by the
        // adapter's flag below.
        currentUserId = UserCookies.getUserInfo().getUserId();
        startIndex = getIntent().getIntExtra("index", 0);
        listType = getIntent().getIntExtra("type", 0);
        // A missing extra yields null, which the next check replaces with an empty list.
        selectedUsers= (ArrayList<FollowListBean>)getIntent().getSerializableExtra("selectTagUsers");
        if(selectedUsers==null){
            selectedUsers = new ArrayList<>();
        }
        selectedTagUsers = new ArrayList<>();
        // Builds a PostTagUserBean for each preselected FollowListBean from its user type, id,
        // name and picture, keeping the same order. Both lists are passed to the fragment.
        for(int i=0;i<selectedUsers.size();i++){
            FollowListBean followListBean=selectedUsers.get(i);
            PostTagUserBean postTagUserBean=new PostTagUserBean(followListBean.getUserType(),followListBean.getUserId(),followListBean.getFollowName(),followListBean.getFollowPic());
            selectedTagUsers.add(postTagUserBean);
        }

        // 标题Bar
        titleBar = (TitleBar)this.findViewById(R.id.titleBar);
        titleBar.setLeftText("").setOnClickListener(this);
        titleBar.setTitle(StringUtils2.getString(R.string.post_txt_tag_choose_assistants));
        titleBar.setRightText(StringUtils2.getString(R.string.post_ctrl_dialog_skip)).setOnClickListener(this);

        // Tab栏：我的关注和我的粉丝
        tabLayout = (TabLayout) findViewById(R.id.post_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.post_viewpager);

        searchLayout = (SearchLayout)findViewById(R.id.post_searchLayout);
        searchLayout.setVisibility(View.GONE);
        lineView = findViewById(R.id.view_line);

        fragments.add(SelectFollowListFragment.newInstance(1,
               currentUserId,listType,selectedTagUsers,selectedUsers));

        // Position 0 sets the right button text to "skip"; any other position sets it to "save".
        // The same button is handled in onClick either way.
        fragments.get(0).setItemClickListener(new OnItemActionListener<FollowListBean>() {
            @Override
            public void onItemAction(FollowListBean data, int position) {
                if (position==0){
                    titleBar.setRightText(StringUtils2.getString(R.string.post_ctrl_dialog_skip));
                }else {
                    titleBar.setRightText(StringUtils2.getString(R.string.post_ctrl_dialog_save));
                }
            }

        });



        PostSelectFollowListPagerAdapter pagerAdapter = new PostSelectFollowListPagerAdapter(getSupportFragmentManager(),
                tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the number of tab titles (2), so neighbouring pages are not destroyed
        // when swiping.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets a custom TextView from createTabView, which updateTabCount later casts
        // back to set its count label.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(createTabView(i));
            }
        }
        viewPager.setCurrentItem(startIndex);
        // Only a start index of 1 shows the search bar. start always passes 0, so launches through
        // it begin with search hidden.
        if (startIndex != 1) {
            searchLayout.setVisibility(View.GONE);

        } else {
            searchLayout.setVisibility(View.VISIBLE);

        }
        // Pull-to-refresh is off and only load-more is enabled. updateFollowList turns load-more
        // off again when no more data is reported.
        refreshLayout = (SmartRefreshLayout)this.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);

        // 列表
        RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The second argument compares a fresh read of the logged-in user id with currentUserId.
        followListAdapter = new PostFollowListAdapter(this,TextUtils.equals(UserCookies.getUserInfo().getUserId(), currentUserId),startIndex);
        recyclerView.setAdapter(followListAdapter);

        // Must run after refreshLayout, lineView and the tab views exist, because setup receives
        // those references. bindListeners must run after the adapter is created, since it installs
        // the adapter's listener.
        initSearch();
        bindListeners();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The right title button posts the fragment's selected users, whether it reads skip or
        // save. A null selection closes the screen without posting.
        if (viewId == R.id.titleRightTv) {
            ArrayList<FollowListBean> temp= fragments.get(0).getSelectedUsers();
            if(temp!=null){
                LiveBus.getInstance().post("post_select_administrator_selected_data",temp);
            }
            finish();
        }
    }

    private void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both branches hide the search bar, so any page change leaves it hidden.
                if (position == 1) {
                    searchLayout.setVisibility(View.GONE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        followListAdapter.setListener(new PostFollowListAdapter.FollowListListener() {
            @Override
            public void onFollowClick(String userId, String followType, String account, String pic, int position) {
                // Follow and unfollow go to the view model with the row position, and results
                // return through getFollowLiveData.
                viewModel.follow(userId, followType, account, pic, position);
            }

            @Override
            public void onUnfollowClick(String userId, int position) {
                viewModel.cancelFollow(userId, position);
            }

            @Override
            public void onItemClick(String userId, int position) {
                UserNavigator.openUserPage(context, userId, position);
            }

            @Override
            public void onDeleteClick(FollowListBean data, SwipeMenuView swipeMenuView) {

            }

            @Override
            public void onMuteClick(FollowListBean data, SwipeMenuView swipeMenuView) {

            }
        });
    }

    @Override
    protected void observeViewModel() {
        // Each observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        super.observeViewModel();
        //粉丝列表数据
        viewModel.getFollowList().observe(this, followListLiveData -> updateFollowList(followListLiveData));
        //关注操作
        viewModel.getFollowLiveData().observe(this, followListBean -> updateFollowItem(followListBean));
        //已经关注提示
        viewModel.getAlreadyFollowedLiveData().observe(this, msg -> showToast(msg));
        //（粉丝）关注数变化监听
        LiveBus.getInstance().with("post_follower_list_count", FollowListLiveData.class).observeEvent(this, followListLiveData -> updateFollowerCount(followListLiveData));
        //（关注）关注数变化监听
        LiveBus.getInstance().with("post_following_list_count", FollowListLiveData.class).observeEvent(this, followListLiveData -> updateFollowingCount(followListLiveData));

    }

    private void updateFollowList(FollowListLiveData followListData) {
        // The refresh state reports whether the request succeeded, and load-more stays enabled
        // only while more data exists. For example, a first response of 20 items with more
        // available replaces the list and keeps load-more on, and the next appended page brings it
        // to 40.
        refreshLayout.finishRefresh(followListData.isRequestSuccess());
        refreshLayout.setEnableLoadMore(followListData.isHasMoreData());
        if(followListData.isAppend()){
            followListAdapter.getBeans().addAll(followListData.getDatas());
            followListAdapter.notifyDataSetChanged();
        } else{
            followListAdapter.setBeans(followListData.getDatas());
        }
    }

    /**
     * 更新内容关注状态
     * @param followListBean 关注的用户
     */
    private void updateFollowItem(FollowListBean followListBean) {
        followListAdapter.updateRelation(followListBean.getUserId(), followListBean.getUserType());

        // After the row's relation is updated, 0 is posted on "post_user_index_update" for other
        // listeners.
        LiveBus.getInstance().post("post_user_index_update", 0);
    }

    private void showToast(String msg) {
        MomentDialogHelper.showNotFriendDialog(context, msg);
    }

    private void updateFollowerCount(FollowListLiveData followListData) {
        // Ignores null events and counts for other users. Follower counts go to tab 1, and
        // following counts go to tab 0 through updateFollowingCount.
        if (followListData!=null && currentUserId.equals(followListData.getQueryUserId())) {
            updateTabCount(1, followListData.getCount());
        }
    }

    private void updateFollowingCount(FollowListLiveData followListData) {
        if (followListData!=null && currentUserId.equals(followListData.getQueryUserId())) {
            updateTabCount(0, followListData.getCount());
        }
    }

    private void updateTabCount(int position, int count) {
        // A count of zero or less leaves the label unchanged. Otherwise the label becomes the
        // formatted count, a space and the title, such as "<formatted 12> Following".
        if (tabLayout!=null && count>0) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(position);
            if (tabAt != null) {
                TextView tabView = (TextView) tabAt.getCustomView();
                if (tabView != null) {
                    String fmtCount = StringUtils2.formatCount(count);
                    tabView.setText(fmtCount + " " + tabTitles[position]);
                }
            }
        }
    }

    /**
     * 创建Tab
     * @param position tab item index
     * @return view
     */
    private View createTabView(int position){
        // Inflated with no parent. The cast requires the tab layout's root view to be a TextView.
        TextView textView = (TextView)View.inflate(context, R.layout.activity_post_follow_list_tab_item, null);
        textView.setText(tabTitles[position]);
        return textView;
    }

    /**
     * Always opens page 0 with the search bar hidden. selectUsers travels as the "selectTagUsers"
     * extra, which setupViews reads back.
     */
    public static void start(Context context,ArrayList<FollowListBean> selectUsers,int type){
        Intent intent = new Intent(context, SelectAdministratorListActivity.class);
        intent.putExtra("index", 0);
        intent.putExtra("type", type);
        intent.putExtra("selectTagUsers",selectUsers);
        context.startActivity(intent);
    }
}
