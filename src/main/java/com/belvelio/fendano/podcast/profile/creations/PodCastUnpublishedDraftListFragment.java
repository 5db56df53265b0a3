/*
 * Shows the locally stored podcast drafts that are not yet published, newest first, and keeps
 * their upload rows current. Each onResume asks the view model to reload from PodCastWorkManager;
 * the posted list is reversed into the adapter and then handed to the upload queue. Upload status
 * and progress arrive on two LiveBus channels, each keyed by a draft's createTime, which is
 * matched against adapter rows to update or remove them. Deleting goes through a confirm dialog
 * held in one field and removes the draft from the store and the adapter together.
 */
package com.belvelio.fendano.podcast.profile.creations;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.db.podcast.PodCastWorkManager;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastUploadQueue;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.profile.creations.adapter.PodCastDraftListAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 未发布草稿列表【我上传的】
 */
public class PodCastUnpublishedDraftListFragment extends BasePodCastFragment<PodCastUnpublishedDraftListViewModel> {

    /**
     * Owns the row list; status, progress and delete changes all edit its data in place and then
     * notify the matching position.
     */
    private PodCastDraftListAdapter draftAdapter;
    private PodCastUploadQueue uploadQueue;
    /**
     * The one confirm dialog currently referenced; dismissDialog clears it before a new one is
     * shown and again on destroy.
     */
    private Dialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_draftlist;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        super.onCreateData(savedInstanceState);
        initRecyclerView();

        // Upload queue singleton that onDraftsLoaded feeds with every freshly loaded list.
        uploadQueue = PodCastUploadQueue.getInstance();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        draftAdapter = new PodCastDraftListAdapter();

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewHelper.getInstance().setup(recyclerView);
        draftAdapter = new PodCastDraftListAdapter();
        recyclerView.setAdapter(draftAdapter);

        // The placeholder shows whenever setNewData receives an empty list.
        draftAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_placeholder_figure, null));
        // Row delete clicks are routed here, so the confirm dialog and the store removal stay in
        // the fragment.
        draftAdapter.setOnDeleteListener((workBean, position, swipeMenuView) -> showDeleteDialog(workBean, position, swipeMenuView));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is rebuilt each time the fragment returns to the
        // foreground; each load also resubmits the drafts to the upload queue through
        // onDraftsLoaded.
        viewModel.loadDrafts();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Observers are bound to the fragment's lifecycle, so values reach them only while it is
        // active.
        viewModel.getDrafts().observe(this, (list) -> onDraftsLoaded(list));

        // Status events carry Pair(state, Pair(createTime, ...)); progress events carry
        // Pair(createTime, progress).
        LiveBus.getInstance().with("podcast_push_key_down_status", Pair.class).observe(this, (pair) -> onPushStatusChanged(pair));
        LiveBus.getInstance().with("podcast_push_key_down_progress", Pair.class).observe(this, (pair) -> onPushProgressChanged(pair));
    }

    /**
     * 绑定加载数据
     */
    private void onDraftsLoaded(List<PodCastCreateWorkBean> list) {
        if (draftAdapter != null) {
            // Reverses the loaded list in place, so stored order A, B, C is shown as C, B, A, and
            // the queue below receives that same reversed list.
            Collections.reverse(list);
            draftAdapter.setNewData(list);
        }

        // 未发布数据开始上传
        uploadQueue.addJobByWorks(list);
    }

    /**
     * 上传状态改变 1上传 2暂停 3上传失败 4完成(删除)
     */
    private void onPushStatusChanged(Pair<Integer, Pair<Long, ?>> pair) {
        int state = pair.first;
        Pair<Long, ?> maps = pair.second;
        long createTime = maps.first;
        // -1 when no row has this createTime, for example an event for a draft already deleted;
        // such events are dropped.
        int position = findPositionByCreateTime(createTime);

        if (position > -1) {
            if (state == 4) {// 草稿完成直接移除
                // State 4 removes the row instead of storing the state, so the adapter never binds
                // state 4.
                draftAdapter.getData().remove(position);
                draftAdapter.notifyItemRemoved(position);
            } else {
                // Other states are stored on the bean and the row is rebound to show the matching
                // label.
                draftAdapter.getData().get(position).setState(state);
                draftAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * 上传进度
     */
    private void onPushProgressChanged(Pair<Long, Long> pair) {
        long createTime = pair.first;
        long len2 = pair.second;
        int position = findPositionByCreateTime(createTime);

        if (position > -1) {
            // The long progress is narrowed to int; a negative value is shown as 0 when the row
            // binds.
            draftAdapter.getData().get(position).setProgress((int) len2);
            draftAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 根据创建时间查找位置
     */
    private int findPositionByCreateTime(long createTime) {
        // Linear scan returning the first row whose createTime equals the key; createTime is the
        // identity shared by the queue events, the store delete and the adapter's upload toggle.
        int size = draftAdapter.getData().size();
        for (int i = 0; i < size; i++) {
            if (createTime == draftAdapter.getData().get(i).getCreateTime()) {
                return i;
            }
        }
        return -1;
    }

    private void showDeleteDialog(PodCastCreateWorkBean bean, int position, SwipeMenuView swipeMenuView) {
        // Drops any dialog still open, so repeated delete clicks never stack dialogs.
        dismissDialog();
        if (bean == null) {
            return;
        }

        // Confirm removes the draft; cancel only dismisses.
        dialog = DialogHelper.showDialog(getActivity(), 0, StringUtils2.getString(R.string.podcas_create_release_title),
                StringUtils2.getString(R.string.podcas_create_draft_tip), StringUtils2.getString(R.string.post_ctrl_confirm), StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // Removes the draft from the store by createTime and through
                        // bean.delete(), then drops its row at position; other drafts of the same
                        // album stay.
                        PodCastWorkManager.getInstance().deleteByCreateTime(bean.getCreateTime());
                        bean.delete();
                        draftAdapter.getData().remove(position);
                        draftAdapter.notifyItemRemoved(position);
                    }

                    @Override
                    public void onCancel() {
                        dismissDialog();
                    }
                });
    }

    private void dismissDialog() {
        // dismiss runs only when the dialog is showing, but the field is cleared either way so no
        // stale dialog is kept.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it is not left showing after the fragment is destroyed.
        dismissDialog();
    }
}
