/*
 * Lists the drafts held by PodCastWorkManager and lets the user delete them. start passes an
 * AlbumDetailsHeadBean in the intent, and initView hands it to the draft adapter. Each onResume
 * asks the ViewModel to reload the drafts. The getDrafts observer shows them in reverse order.
 * Deleting goes from a swipe-menu delete action, to a confirmation dialog, to removing the draft
 * by its create time, deleting the bean and dropping the row at its position.
 */
package com.belvelio.fendano.podcast.profile.creations;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.db.podcast.PodCastWorkManager;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.dialog.SelectSourceDialog;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsHeadBean;
import com.belvelio.fendano.podcast.profile.creations.adapter.PodCastDraftListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的草稿列表
 */
public class PodCastUnpublishedDraftListActivity extends BasePodCastActivity<PodCastUnpublishedDraftListViewModel> {
    private PodCastDraftListAdapter draftAdapter;

    private Dialog confirmDialog;

    /**
     * albumDetailsHeadBean must be Serializable, because initView reads it back with
     * getSerializableExtra.
     */
    public static void start(Context context, AlbumDetailsHeadBean albumDetailsHeadBean) {
        Intent intent = new Intent(context, PodCastUnpublishedDraftListActivity.class);
        intent.putExtra("albumDetailsHeadBean", albumDetailsHeadBean);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_draftlist;
    }

    @Override
    public void initView() {
        titleBar2.setTitle(StringUtils2.getString(R.string.title_text_my_draft));
        // The add icon opens SelectSourceDialog through adjustViewForStatusBar to start a new
        // creation.
        titleBar2.setRightIcon(R.drawable.icon_add_audio).setOnClickListener(this::adjustViewForStatusBar);

        draftAdapter = new PodCastDraftListAdapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Passes the list to RecyclerViewHelper for setup after the layout manager is set and
        // before the adapter is attached.
        RecyclerViewHelper.getInstance().setup(recyclerView);

        recyclerView.setAdapter(draftAdapter);
        // A missing extra passes null to the adapter.
        draftAdapter.setAlbumDetails((AlbumDetailsHeadBean) getIntent().getSerializableExtra("albumDetailsHeadBean"));

        draftAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_placeholder_figure, null));

        // The listener receives the draft, its adapter position and the swiped row view, and
        // always asks for confirmation first.
        draftAdapter.setOnDeleteListener((t, postion, itemView) -> {
            confirmDelete(t, postion, itemView);
        });

        draftAdapter.setOnDeleteListener((t, postion, itemView) -> {
            confirmDelete(t, postion, itemView);
        });

    }

    private void adjustViewForStatusBar(View v) {
        SelectSourceDialog.show(this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so drafts added or changed on other screens appear when the
        // user returns.
        viewModel.loadDrafts();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getDrafts().observe(this, this::showDrafts);
    }

    private void showDrafts(List<PodCastCreateWorkBean> drafts) {
        // Drafts delivered before initView creates the adapter are ignored; drafts must be
        // non-null, because the copy below reads it directly.
        if (null != draftAdapter) {
            // Reverses a copy of the delivered list, so the adapter shows it in the opposite order
            // from the one loaded.
            List<PodCastCreateWorkBean> reversed = new ArrayList<>(drafts);
            Collections.reverse(reversed);
            draftAdapter.setNewData(reversed);
        }
    }

    /**
     * 提示用户是否真的要删除草稿
     */
    private void confirmDelete(PodCastCreateWorkBean bean, int position, SwipeMenuView itemView) {
        // Closes any earlier confirmation so only one dialog is open at a time; a null bean then
        // shows nothing.
        dismissDialog();

        if (null == bean) {
            return;
        }

        confirmDialog = DialogHelper.showDialog(
                this,
                0,
                StringUtils2.getString(R.string.podcas_create_release_title),
                StringUtils2.getString(R.string.podcas_create_draft_tip),
                StringUtils2.getString(R.string.post_ctrl_confirm),
                StringUtils2.getString(R.string.post_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // Removes the draft by its create time through PodCastWorkManager and then
                        // calls delete on the bean itself.
                        PodCastWorkManager.getInstance().deleteByCreateTime(bean.getCreateTime());
                        bean.delete();
                        // Uses the position given by the delete listener, so it must still be this
                        // draft's row; notifyItemRemoved then updates only that row.
                        draftAdapter.getData().remove(position);
                        draftAdapter.notifyItemRemoved(position);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel closes the dialog and clears the field through dismissDialog.
                        dismissDialog();
                    }
                }
        );
    }

    /**
     * 关闭对话框
     */
    private void dismissDialog() {
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any confirmation still open when the activity is destroyed.
        dismissDialog();
    }
}
