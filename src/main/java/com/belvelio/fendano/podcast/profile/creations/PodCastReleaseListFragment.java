/*
 * Shows the user's published content as a paged list with pull-to-refresh and load-more.
 * CommonListAdapterTool handles paging: the refresh and load-more gestures call postRefresh and
 * postLoadMore. The fragment is registered as the tool's page-load listener, so page requests
 * arrive in onPageLoad. onPageLoad asks the ViewModel for the page and observes the returned
 * LiveData, and showPage hands the total and records to the tool. Deleting goes from the row's
 * more button, to a confirmation dialog, to the ViewModel. The ViewModel reports the deleted id
 * back through keyWord, and the fragment then removes the row and refreshes.
 */
package com.belvelio.fendano.podcast.profile.creations;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.dialog.SelectSourceDialog;
import com.belvelio.fendano.podcast.profile.bean.PodCastCreationsPageData;
import com.belvelio.fendano.podcast.profile.creations.adapter.PodCastReleaseListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Objects;

/**
 * 我的创作-已发布内容列表
 */
public class PodCastReleaseListFragment extends BasePodCastFragment<PodCastReleaseListFragmentViewModel> implements CommonListAdapterTool.PageLoadListener {

    /**
     * 部件们
     */
    private PodCastReleaseListAdapter adapter;
    /**
     * Shared by the list tool and the gesture listeners; it is assigned in initRecyclerView,
     * before initListTool uses it.
     */
    private SmartRefreshLayout refreshLayout;

    /**
     * 列表辅助工具
     */
    private CommonListAdapterTool<RecordsBean> listTool;

    /**
     * 确认删除的对话框
     */
    private Dialog confirmDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_releaselist;
    }

    @Override
    public void initData(Bundle bundle) {
        // initRecyclerView must run before initListTool, because the tool is built from the
        // adapter and refreshLayout it creates.
        super.initData(bundle);
        initRecyclerView();
        initListTool();
    }

    @Override
    public void finishLoading() {
        super.finishLoading();
        // autoRefresh triggers the refresh listener, which calls postRefresh, so the first page
        // loads once base loading finishes.
        refreshLayout.autoRefresh();
    }

    /**
     * 初始化本地列表容器
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        // Created here and passed to the tool in initListTool; the tool takes this same instance.
        adapter = new PodCastReleaseListAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 创建列表辅助工具
     */
    private void initListTool() {
        listTool = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        // Registers this fragment so the tool's page requests reach onPageLoad.
        listTool.setPageLoadListener(this);
        /**
         * 为列表设置空数据占位视图
         */
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_placeholder_figure, null));
        /**
         * 点击更多按钮时弹出删除确认
         */
        adapter.setOnMoreListener((record) -> confirmDelete(record));
        /**
         * SmartRefreshLayout的上拉加载和下拉刷新的监听事件
         */
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        // Load-more is forwarded to the tool, which decides the next page number before calling
        // onPageLoad.
        refreshLayout.setOnLoadMoreListener(this::onLoadMoreRequested);
        // The button on the empty placeholder starts a new creation, just like the add icon on the
        // host screen.
        listTool.setPlaceholderBtnListener(this::onAddAudioClick);
    }

    /**
     * 开始界面刷新
     */
    private void onRefreshRequested(RefreshLayout refreshLayout) {
        listTool.postRefresh();
    }

    /**
     * 开始加载更多
     */
    private void onLoadMoreRequested(RefreshLayout refreshLayout) {
        listTool.postLoadMore();
    }

    /**
     * 弹出选择来源的对话框，开始一条创作的流程
     */
    private void onAddAudioClick(View view) {
        SelectSourceDialog.show(this.getActivity(), 0);
    }

    @Override
    public void onPageLoad(int pageNo) {
        // loadPage returns the same LiveData instance on every call, with each page overwriting
        // its value.
        MutableLiveData<PodCastCreationsPageData> albumListLiveData = viewModel.loadPage(pageNo);
        if (albumListLiveData == null) {
            LogUtils.logFormattedWithTag("PodCastReleaseListFragment", "albumListLiveData ===== 为空 =====");
            return;
        }
        // Observing the same observer with the same owner again is ignored by LiveData, so
        // repeated page loads do not add duplicate observers.
        albumListLiveData.observe(this, dataObserver);
    }

    /**
     * 分页数据回来了
     */
    private final Observer<PodCastCreationsPageData> dataObserver = pageData -> showPage(pageData);

    private void showPage(PodCastCreationsPageData pageData) {
        // Guards against data arriving before initListTool has created the tool.
        if (null == listTool) {
            LogUtils.logFormattedWithTag("PodCastReleaseListFragment", "mAdapterTool ===== 为空 =====");
            return;
        }
        if (pageData == null) {
            // A null page is treated as a network error, and the tool shows the error image and
            // text instead of rows.
            listTool.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
        } else {
            // total arrives as a string and is parsed here; a null or non-numeric total throws
            // NumberFormatException.
            listTool.setPageData(Integer.parseInt(pageData.getTotal()), pageData.getRecords());
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // keyWord carries the id of an audio deleted on the server, not a search term.
        viewModel.getKeyWord().observe(this, this::onSearchKeyChanged);
        // Listens on the LiveBus channel "podcast_push_key_down_status", whose payload is a Pair
        // with the status in first.
        LiveBus.get()
                .with("podcast_push_key_down_status", Pair.class)
                .observe(this, this::onPushKeyDown);
    }

    /**
     * 音频删除成功后收到其id，移除该条并刷新列表
     *
     * @param keyWord 被删除音频的id
     */
    private void onSearchKeyChanged(String keyWord) {
        if (StringUtils2.isNotEmpty(keyWord)) {
            // The row is removed at once, and the following refresh reloads the list from the
            // server.
            adapter.removeById(keyWord);
            listTool.postRefresh();
        }
    }

    /**
     * 收到podcast_push_key_down_status事件，状态为4时刷新列表
     *
     * @param pair 事件内容，first为状态
     */
    private void onPushKeyDown(Pair pair) {
        // first must be an Integer; any other type makes this cast throw ClassCastException.
        int key = (int) pair.first;
        // Only status 4 triggers a refresh; every other status is ignored.
        if (key == 4) {
            listTool.postRefresh();
        }
    }

    private void deleteAudio(String audioId) {
        viewModel.deleteAudio(audioId);
    }

    /**
     * 提示用户是否删除
     */
    private void confirmDelete(RecordsBean bean) {
        // Closes any earlier confirmation first, so at most one delete dialog is open at a time.
        dismissDialog();

        // A null record shows no dialog.
        if (null == bean) {
            return;
        }

        confirmDialog = DialogHelper.showDialog(
                getActivity(),
                0,
                StringUtils2.getString(R.string.podcas_create_release_title),
                StringUtils2.getString(R.string.podcas_create_release_tips),
                StringUtils2.getString(R.string.post_ctrl_confirm),
                StringUtils2.getString(R.string.post_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // Only sends the delete request; the row is removed later, when the
                        // ViewModel posts the deleted id to keyWord.
                        deleteAudio(bean.getId());
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    /**
     * 取消掉删除确认的对话框
     */
    private void dismissDialog() {
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so no stale dialog reference
        // is kept.
        confirmDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open dialog and releases the list tool, which may be null if initData never
        // ran.
        dismissDialog();
        if (null != listTool) {
            listTool.release();
        }
    }
}
