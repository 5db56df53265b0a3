/*
 * Binds each unpublished draft into a swipeable row with title, duration and creation date, plus
 * an upload control for items whose draft flag is 0. Row clicks open the publish screen except for
 * those items; the upload control flips an item between states 1 and 2 and tells
 * PodCastUploadQueue by createTime; delete clicks go to the OnDeleteListener set by the owner. The
 * owner writes status and progress into the beans, and they show on the next rebind.
 */
package com.belvelio.fendano.podcast.profile.creations.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastUploadQueue;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsHeadBean;
import com.belvelio.fendano.podcast.profile.publish.PodCastCreatePublishActivity;

/**
 * 未发布草稿列表
 */
public class PodCastDraftListAdapter extends BaseQuickAdapter<PodCastCreateWorkBean, BaseViewHolder> {

    private OnDeleteListener listener;
    /**
     * Handed to the publish screen when a draft is opened; null until setAlbumDetails is called.
     */
    private AlbumDetailsHeadBean albumDetails;

    public PodCastDraftListAdapter() {
        super(R.layout.adapter_my_creations_draft_item);
    }

    public void setAlbumDetails(AlbumDetailsHeadBean albumDetails) {
        this.albumDetails = albumDetails;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder holder, PodCastCreateWorkBean item) {
        SwipeMenuView swipeMenuView = holder.getView(R.id.swipeMenuView);
        View clContent = holder.getView(R.id.cl_content);
        ImageView ivFigure = holder.getView(R.id.iv_figure);
        TextView tvName = holder.getView(R.id.tv_draft_title);
        TextView tvFigure = holder.getView(R.id.tv_draft_time);
        FrameLayout flUpdate = holder.getView(R.id.fl_progress);
        ProgressBar pbUpdate = holder.getView(R.id.pb_update);
        TextView tvProgress = holder.getView(R.id.tv_progress);
        ImageView ivDel = holder.getView(R.id.iv_del);
        TextView tvDownloading = holder.getView(R.id.tv_download_status);

        // Position at bind time; the delete and toggle handlers read the current position when clicked.
        final int position = holder.getAdapterPosition();

        tvName.setText(item.getTitle());
        // Only items with draft flag 0 show the upload control; INVISIBLE rather than GONE keeps
        // its space in the row.
        flUpdate.setVisibility(item.getDraft() == 0 ? View.VISIBLE : View.INVISIBLE);
        // Duration and creation date are joined by " | ", with the date in day/month/year order.
        tvFigure.setText(TimeUtil.formatDuration(item.getDuration()) + " | " + TimeUtil.formatDate(item.getCreateTime(), "dd/MM/yyyy"));
        ImageUtils.loadResource(ivFigure, R.drawable.icon_mis);

        int mProgress = item.getProgress();
        // Negative progress is shown as 0, so a stored -1 gives an empty bar and, in state 1, the
        // text "0%".
        if (mProgress < 0) {
            mProgress = 0;
        }
        pbUpdate.setProgress(mProgress);

        // 点击草稿跳转到编辑发布页面
        clContent.setOnClickListener((view) -> onContentClick(item, view));
        // 删除
        ivDel.setOnClickListener((view) -> onDeleteClick(item, holder.getAdapterPosition(), swipeMenuView, view));
        // 开启或暂停上传
        flUpdate.setOnClickListener((view) -> onUploadToggle(item, holder.getAdapterPosition(), view));

        int itemState = item.getState();
        // State 1 shows the percentage; 3 shows a retry label with a red failure notice; 2 and 5
        // show a resume label.
        if (itemState == 1) {
            tvProgress.setText(mProgress + "%");
            tvDownloading.setVisibility(View.INVISIBLE);
        } else if (itemState == 3) {
            tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_retry));
            tvDownloading.setVisibility(View.VISIBLE);
            tvDownloading.setTextColor(mContext.getResources().getColor(R.color.text_color_red1));
            tvDownloading.setText(StringUtils2.getString(R.string.common_tip_upload_failed));
        } else if (itemState == 2 || itemState == 5) {
            tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_resume));
            tvDownloading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 草稿跳转到编辑发布页面
     */
    private void onContentClick(PodCastCreateWorkBean item, View view) {
        // Items with draft flag 0 ignore row clicks; other items open the publish screen with the
        // bean and albumDetails.
        if (item.getDraft() == 0) {
            return; // 当前数据直接不点击
        }
        PodCastCreatePublishActivity.startWithDraft(mContext, item, albumDetails);
    }

    /**
     * 删除当前item项
     */
    private void onDeleteClick(PodCastCreateWorkBean item, int position, SwipeMenuView swipeMenuView, View view) {
        // Forwards to the owner's listener, which decides whether and how the row is removed.
        listener.onDelete(item, position, swipeMenuView);
    }

    /**
     * 开关切换
     */
    private void onUploadToggle(PodCastCreateWorkBean item, int position, View view) {
        // State 1 becomes 2 and the job stops; any other state, including 3 after a failure,
        // becomes 1 and the job starts, which is how retry and resume work. The state is set
        // before notifyItemChanged so the rebind shows the new label.
        if (item.getState() == 1) {
            item.setState(2);
            PodCastUploadQueue.getInstance().stopJob(item.getCreateTime());
        } else {
            item.setState(1);
            PodCastUploadQueue.getInstance().startJob(item.getCreateTime());
        }
        notifyItemChanged(position);
    }

    /**
     * 根据专辑id删除
     */
    public void removeByAlbumId(String albumId) {
        // Removes only the first draft whose albumId matches and then refreshes the whole list;
        // albumId must be non-null because equals is called on it.
        for (int index = 0; index < getData().size(); index++) {
            if (albumId.equals(getData().get(index).getAlbumId())) {
                getData().remove(index);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        // A null listener is ignored, so the previous one stays in place.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public interface OnDeleteListener {
        void onDelete(PodCastCreateWorkBean workBean, int position, SwipeMenuView swipeMenuView);
    }
}
