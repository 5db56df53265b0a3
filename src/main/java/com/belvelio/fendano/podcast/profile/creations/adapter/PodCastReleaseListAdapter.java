/*
 * Binds published audio records into rows with cover, title, duration, publish date, and play,
 * like, comment, share and favourite counts. Tapping a row opens the player details screen for its
 * album and audio id; the edit icon reports the record to an optional OnMoreListener; removeById
 * lets the owner drop a record after a change.
 */
package com.belvelio.fendano.podcast.profile.creations.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;

/**
 * 已发布列表
 */
public class PodCastReleaseListAdapter extends BaseQuickAdapter<RecordsBean, BaseViewHolder> {

    public PodCastReleaseListAdapter() {
        super(R.layout.podcast_my_creations_content_left);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, RecordsBean item) {
        View clContent = holder.getView(R.id.cl_content);
        CircleImageView imgAvatar = holder.getView(R.id.iv_creations);
        TextView tvTitle = holder.getView(R.id.tv_creations_title);
        TextView tvTime = holder.getView(R.id.tv_creations);
        TextView tvPlayCount = holder.getView(R.id.tv_play);
        TextView tvLikeCount = holder.getView(R.id.tv_like);
        TextView tvCommentCount = holder.getView(R.id.tv_review);
        TextView tvForwardCount = holder.getView(R.id.tv_forward);
        TextView tvCollectCount = holder.getView(R.id.tv_collect);

        ImageUtils.loadImageWithDefault(imgAvatar, item.getCoverUuid());
        tvTitle.setText(item.getTitle());
        // Playback duration and publish timestamp, the date in day/month/year order, joined by " |
        // ".
        tvTime.setText(String.format("%s | %s", TimeUtil.formatPlayTime(item.getDuration()),
                TimeUtil.formatDateString(item.getPublishTimeTs(), "dd/MM/yyyy")));
        // Counts arrive as strings and are parsed to int before formatCount; only the comment
        // count maps null to "0".
        tvPlayCount.setText(StringUtils2.formatCount(Integer.parseInt(item.getPlayCount())));
        tvLikeCount.setText(StringUtils2.formatCount(Integer.parseInt(item.getLikeCount())));
        tvForwardCount.setText(StringUtils2.formatCount(Integer.parseInt(item.getShareCount())));
        tvCollectCount.setText(StringUtils2.formatCount(Integer.parseInt(item.getFavoritesCount())));
        tvCommentCount.setText(StringUtils2.formatCount(Integer.parseInt(item.getCommentCount() == null ? "0" : item.getCommentCount())));

        // 进入详情
        clContent.setOnClickListener((v) -> onItemClick(item, v));
        // 更多
        holder.getView(R.id.iv_edit).setOnClickListener((view) -> onMoreClick(item, view));
    }

    /**
     * 进入详情
     */
    private void onItemClick(RecordsBean item, View view) {
        // mContext is cast to Activity, so the adapter must be attached within an Activity
        // context.
        PodCastPlayerDetailsActivity.start((Activity) mContext, item.getAlbumId(), item.getId(), false);
    }

    /**
     * 更多操作
     */
    private void onMoreClick(RecordsBean item, View view) {
        // With no listener set, the more icon does nothing.
        if (listener != null) {
            listener.onMore(item);
        }
    }

    public void removeById(String audioId) {
        for (int index = 0; index < getData().size(); index++) {
            // Removes only the first record whose id equals audioId and redraws the whole list;
            // audioId must be non-null.
            if (audioId.equals(getData().get(index).getId())) {
                getData().remove(index);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Set by setOnMoreListener; null is accepted and turns the more action off.
     */
    private OnMoreListener listener;

    public void setOnMoreListener(OnMoreListener listener) {
        this.listener = listener;
    }

    public interface OnMoreListener {
        void onMore(RecordsBean bean);
    }
}
