/*
 * Shows the signed-in user's favorited podcast audios in a vertical list with pull-to-refresh and
 * paging. From the list the user can open an item in the player, swipe-delete it, or open a search
 * web page. Refresh and load-more gestures call PodCastFavoriteViewModel.loadFavorites, and
 * results arrive through getFavoriteData. Each result is either appended to the list or replaces
 * it, depending on the view model's pageNumber. Confirming a delete sends the favorite request,
 * and the row is dropped once the view model posts the removed audio id. A LiveBus event and the
 * first lazy load both restart from page one.
 */
package com.belvelio.fendano.podcast.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.favorite.adapter.PodCastFavoriteListAdapter;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.belvelio.fendano.podcast.sub.bean.PodCastFavoriteBean;
import com.belvelio.fendano.podcast.util.PodCastUtils;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class PodCastFavoriteFragment extends BasePodCastFragment<PodCastFavoriteViewModel> implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener, OnRefreshListener {

    private PodCastFavoriteListAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_favorite;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        initView();
    }

    private void openSearch(View v) {
        // The search page address is AppConfig.imageCacheDir plus a hash route carrying
        // searchFrom=audio and the current user id; openWebPage signs it before launching.
        String url = AppConfig.imageCacheDir + "/#/search?searchFrom=audio" + "&login_user_id=" + UserCookies.getUserInfo().getUserId();
        openWebPage(url);
    }

    private void initView() {
        findView(R.id.img_search).setOnClickListener(v -> openSearch(v));
        // refreshLayout is kept in a field because lazyLoad and showFavorites use it later, so
        // initView must run before either of them.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        adapter = new PodCastFavoriteListAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter shows this placeholder while its data is empty, for example after a refresh
        // returns no records.
        adapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.view_placeholder_figure, null));
        RecyclerViewHelper.getInstance().setup(recyclerView);
        findView(R.id.img_close).setOnClickListener(v -> onCloseClicked(v));
        adapter.setItemClickListener((item, position) -> {
            openPlayer(item, position);
        });
        adapter.setDeleteListener((item, smv) -> {
            confirmUnfavorite(item, smv);
        });
    }

    private void onCloseClicked(View v) {
        activity.finish();
    }

    private void openPlayer(RecordsBean item, int position) {
        PodCastPlayerDetailsActivity.start(activity, item.getAlbumId(), item.getAudioId(), false);
    }

    private void confirmUnfavorite(RecordsBean item, SwipeMenuView smv) {
        // Only confirming calls addFavorite. The row is not removed here; it is removed later,
        // when the view model reports the audio id on getRemovedAudioId.
        DialogHelper.showDialog(context, 0, StringUtils.getString(R.string.post_txt_notice), StringUtils.getString(R.string.podcast_txt_unfavorite_tip), StringUtils.getString(R.string.post_ctrl_confirm), StringUtils.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                viewModel.addFavorite(item.getAudioId());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void openWebPage(String url) {
        WebParamsBuilder wpb = WebParamsBuilder.getInstance().setTitle(StringUtils.getString(R.string.common_ctrl_search)).setLoadUrl(PodCastUtils.signUrl(url));
        InnerWebViewActivity.launch(getActivity(), wpb);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Load-more passes true so the view model advances pageNumber before requesting; refresh
        // passes false to reset it to 1.
        viewModel.loadFavorites(true);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewModel.loadFavorites(false);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // autoRefresh triggers onRefresh, so the first visible load fetches page 1 through the
        // same path as a pull gesture.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Any value on this bus key reloads page 1; the Boolean itself is ignored.
        LiveBus.get().with("pod_cast_favorite_notice", Boolean.class).observe(this, b -> onNoticeChanged(b));
        viewModel.getFavoriteData().observe(this, pcfBean -> showFavorites(pcfBean));
        viewModel.getRemovedAudioId().observe(this, audioId -> removeFavorite(audioId));
    }

    private void onNoticeChanged(Boolean b) {
        viewModel.loadFavorites(false);
    }

    private void showFavorites(PodCastFavoriteBean pcfBean) {
        // pageNumber is read after the request finished. A value of 2 or more means a load-more
        // page to append: refresh sets 1 and one load-more sets 2. Otherwise the list is replaced
        // and the refresh spinner is stopped.
        if (viewModel.pageNumber > 1) {
            refreshLayout.finishLoadMore();
            adapter.addData(pcfBean.getRecords());
        } else {
            refreshLayout.finishRefresh();
            adapter.setNewData(pcfBean.getRecords());
        }
    }

    private void removeFavorite(String audioId) {
        adapter.removeByAudioId(audioId);
    }
}
