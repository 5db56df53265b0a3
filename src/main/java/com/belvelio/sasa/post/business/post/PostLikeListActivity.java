/*
 * Shows who liked an article or a comment in a full-screen list. The id carried by the launching
 * intent chooses which list, and the article id wins when both are set. The static starters post
 * the visitor-login event instead of opening the screen when the user's kyc value is "0". The
 * screen loads page zero on creation, and each load-more gesture asks the view model for the next
 * page. Results arrive on one LiveData and either become the adapter's data or are appended to it;
 * tapping a row opens that user's page, and its chat button opens a chat.
 */
package com.belvelio.sasa.post.business.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.LikeListAdapter;
import com.belvelio.sasa.post.business.bean.LikeListLiveData;
import com.belvelio.sasa.post.business.bean.MomentLikeBean;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 点赞列表
 */
public class PostLikeListActivity extends AbsLifecycleActivity<PostLikeListViewModel> implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

    private ImageView closeButton;
    private TextView totalText;
    private SmartRefreshLayout refreshLayout;
    private LikeListAdapter likeAdapter;
    /**
     * Each starter sets only one of these; loadLikes reads them to choose which endpoint to call.
     */
    private String articleId;
    private String commentId;

    public static void startWithArticleId(Context context, String articleId) {
        // A kyc value of "0" posts the visitor-login event and returns without starting the
        // activity.
        if(TextUtils.equals(UserCookies.getUserInfo().getKyc(),"0")){
            LiveBus.getDefault().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            return;
        }
        Intent intent = new Intent(context, PostLikeListActivity.class);
        intent.putExtra("articleId", articleId);
        context.startActivity(intent);
    }

    public static void startWithCommentId(Context context, String commentId) {
        // Same kyc gate as startWithArticleId.
        if(TextUtils.equals(UserCookies.getUserInfo().getKyc(),"0")){
            LiveBus.getDefault().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            return;
        }
        Intent intent = new Intent(context, PostLikeListActivity.class);
        intent.putExtra("commentId", commentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_like_list);
        // Forces the window to fill the screen in both directions once the content view is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.transparent));

        initViews();
    }

    public void initViews() {
        // Both extras are read, and either may be null; loadLikes makes no request when both are
        // empty.
        articleId = getIntent().getStringExtra("articleId");
        commentId = getIntent().getStringExtra("commentId");

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off and only load-more is used; renderLikeList switches load-more off
        // once the server reports no further page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);
        closeButton = findViewById(R.id.img_close);
        totalText = findViewById(R.id.tv_total);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter starts with no data, and renderLikeList uses its emptiness to choose between
        // setNewData and addData.
        likeAdapter = new LikeListAdapter(R.layout.item_post_like_list, null);
        recyclerView.setAdapter(likeAdapter);

        loadLikes(false);
        bindListeners();
    }

    private void bindListeners() {
        // 点击列表项
        likeAdapter.setOnItemClickListener((adapter, view, position) -> onLikeItemClick(adapter, view, position));

        // 点击聊天按钮
        likeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_chat) {
                    // The row is read from the adapter by position and turned into a Friend
                    // holding the liker's id, name and icon, which the chat route receives as its
                    // iChat object.
                    MomentLikeBean momentLikeBean = (MomentLikeBean) adapter.getData().get(position);
                    Friend friend = new Friend();
                    friend.setUserId(momentLikeBean.getLikeId());
                    friend.setNickname(momentLikeBean.getLikeName());
                    friend.setImage(momentLikeBean.getLikeIcon());
                    RouteNavigator.getRouter().build("/chat/detail").withObject("iChat", friend).navigation();
                }
            }
        });

        // 点击关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostLikeListActivity.this.finish();
            }
        });
    }

    // 点击列表项
    private void onLikeItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Any exception while reading the row or opening the page, such as a position no longer in
        // the data, is caught and the tap is ignored.
        try {
            MomentLikeBean momentLikeBean = (MomentLikeBean) adapter.getData().get(position);
            UserNavigator.openUserPage(context, momentLikeBean.getLikeId(), momentLikeBean.getLikeType());
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 获取点赞列表
     *
     * @param isLoadMore 是否加载更多
     */
    private void loadLikes(boolean isLoadMore) {
        // The article id takes priority over the comment id, so a screen started with both shows
        // article likes.
        if(StringUtils2.isNotEmpty(articleId)) {
            viewModel.loadLikes(articleId, isLoadMore);
        } else if(StringUtils2.isNotEmpty(commentId)) {
            viewModel.loadCommentLikes(commentId, isLoadMore);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getLikeListLiveData().observe(this, likeListLiveData -> renderLikeList(likeListLiveData));
    }


    private void renderLikeList(LikeListLiveData likeListLiveData) {
        // Load-more stays enabled only while the server reports another page. A failed response
        // carries only requestSuccess false, so its hasMoreData is whatever LikeListLiveData
        // starts with.
        refreshLayout.finishRefresh(likeListLiveData.isRequestSuccess());
        refreshLayout.setEnableLoadMore(likeListLiveData.isHasMoreData());

        if (likeListLiveData.isRequestSuccess()) {
            // The header shows the localized all-prompt text followed by the server's total,
            // formatted by StringUtils2.formatCount.
            totalText.setText(String.format("%s %s", StringUtils2.getString(R.string.post_ctrl_prompt_text_all), StringUtils2.formatCount(likeListLiveData.getTotal())));
            // An empty adapter takes the page as its whole data; any later page is appended to the
            // rows already shown.
            if (likeAdapter.getData().size() == 0) {
                likeAdapter.setNewData(likeListLiveData.getDatas());
            } else {
                likeAdapter.addData(likeListLiveData.getDatas());
            }
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the next page of whichever list this screen was opened for, through loadLikes.
        loadLikes(true);
    }
}
