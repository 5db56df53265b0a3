/*
 * Lets the user pick followers for a post's privacy setting, loading them page by page through
 * FollowListViewModel and pre-marking earlier choices. start passes privacyType and a JSON list of
 * earlier selections, and loadFollows reads both from the intent and requests a page.
 * onFollowDataChanged runs each page through markSelected, which flags entries whose userId
 * appears in the earlier list, then appends the page or replaces the list. The right title text
 * gathers the selected entries, posts them as JSON with privacyType on LiveBus under
 * "POST_MOMENT_PRIVACY_FOLLOW_LIST", and closes the screen.
 */
package com.belvelio.sasa.post.business.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.post.PostSettingPrivacyBean;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostSettingFollowListAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.belvelio.sasa.post.business.follow.FollowListViewModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 主动选择隐私动态的用户
 */
public class PostSettingFollowsActivity extends BasePostActivity<FollowListViewModel> {

    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = this::onLoadMore;
    private SmartRefreshLayout refreshLayout;
    private PostSettingFollowListAdapter followAdapter;

    private int privacyType;
    private String followListString;
    /**
     * Parsed lazily from followListString on the first non-empty page, then reused for every later
     * page.
     */
    private List<FollowListBean> initialFollows;

    /**
     * The load-more callback always loads with isLoadMore set to true.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        loadFollows(true);
    }

    @Override
    public void setupViews() {
        setTitle(StringUtils2.getString(R.string.post_txt_followers));
        titleBar.setRightText(StringUtils2.getString(R.string.post_ctrl_done));
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off and only load-more is offered; onFollowDataChanged later turns
        // load-more on or off according to whether more data exists.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        followAdapter = new PostSettingFollowListAdapter(context);
        recyclerView.setAdapter(followAdapter);

        // The first request passes isLoadMore false; later pages come only from the load-more
        // callback.
        loadFollows(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.titleRightTv) {
            List<FollowListBean> selectedList = getSelectedFollows();
            // With nothing selected no event is posted, but the screen still closes.
            if (selectedList != null && selectedList.size() > 0) {
                PostSettingPrivacyBean postSettingPrivacyBean = new PostSettingPrivacyBean();
                Gson gson = new Gson();
                postSettingPrivacyBean.setPrivacyType(privacyType);
                // Serialised with a fresh Gson, while markSelected parses the incoming list with
                // the GsonProvider instance.
                postSettingPrivacyBean.setFollowListBeanString(gson.toJson(selectedList));
                LiveBus.getInstance().post("POST_MOMENT_PRIVACY_FOLLOW_LIST", postSettingPrivacyBean);
            }
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_setting_follower_list;
    }

    public static void start(Context context, int privacyType, String followListBeanString) {
        Intent intent = new Intent(context, PostSettingFollowsActivity.class);
        intent.putExtra("privacyType", privacyType);
        intent.putExtra("followListBeanString", followListBeanString);
        context.startActivity(intent);
    }

    public void loadFollows(boolean isLoadMore) {
        // The extras are read again on every call, first page and load-more alike, and the intent
        // does not change between calls.
        privacyType = getIntent().getIntExtra("privacyType", 0);
        followListString = getIntent().getStringExtra("followListBeanString");
        String uid = UserCookies.getUserInfo().getUserId();
        // The third argument is the inverse of isLoadMore, so it is true only for the first-page
        // request.
        viewModel.loadFollowers(isLoadMore, uid, !isLoadMore, 0);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getFollowListLiveData().observe(this, data -> onFollowDataChanged(data));
    }

    private void onFollowDataChanged(FollowListLiveData data) {
        refreshLayout.finishRefresh(data.isRequestSuccess());
        // Load-more stays available only while the response reports more data, which stops further
        // page requests at the end of the list.
        refreshLayout.setEnableLoadMore(data.isHasMoreData());
        // Appended pages are added to the adapter's own list followed by a full refresh, while a
        // first page replaces the list through setFollows.
        if (data.isAppend()) {
            followAdapter.getFollows().addAll(markSelected(data.getDatas()));
            followAdapter.notifyDataSetChanged();
        } else {
            followAdapter.setFollows(markSelected(data.getDatas()));
        }
    }

    /**
     * Scans the whole adapter list and returns a new list that is empty, never null, when nothing
     * is selected.
     */
    private List<FollowListBean> getSelectedFollows() {
        List<FollowListBean> followList = followAdapter.getFollows();
        List<FollowListBean> selectedList = new ArrayList<>();
        for (FollowListBean model : followList) {
            if (model.isSelected()) {
                selectedList.add(model);
            }
        }
        return selectedList;
    }

    /**
     * 标记列表中被选择的follow
     *
     * @param followListBeans 后台获取的所有follow
     */
    private List<FollowListBean> markSelected(List<FollowListBean> followListBeans) {
        // A null or empty page is returned unchanged, and the earlier selection is not parsed yet.
        if (null == followListBeans || 0 == followListBeans.size()) {
            return followListBeans;
        }

        // Parses only while nothing has been parsed and the string is non-empty; if parsing yields
        // null, it is tried again on the next page.
        if (null == initialFollows && !TextUtils.isEmpty(followListString)) {
            Gson json = GsonProvider.getGson();
            Type type = new TypeToken<List<FollowListBean>>() {
            }.getType();
            initialFollows = json.fromJson(followListString, type);
        }
        // Compares every earlier entry with every entry on the page and only ever sets selected to
        // true. For example, earlier [A, C] and page [A, B, C] marks A and C, and B keeps its
        // current state.
        if (null != initialFollows && initialFollows.size() > 0) {
            for (FollowListBean model : initialFollows) {
                for (int i = 0; i < followListBeans.size(); i++) {
                    FollowListBean unselectedModel = followListBeans.get(i);
                    if (TextUtils.equals(model.getUserId(), unselectedModel.getUserId())) {
                        followListBeans.get(i).setSelected(true);
                    }
                }
            }
        }
        return followListBeans;
    }
}
