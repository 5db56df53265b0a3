/*
 * Binds favorite audio records (RecordsBean) into swipeable rows showing cover, titles, duration
 * and play progress. Taps are forwarded to two listener interfaces that the hosting fragment sets.
 * A row tap reports the item with its current adapter position, and the delete button reports the
 * item with its SwipeMenuView. removeByAudioId lets the owner drop a row by audio id after the
 * server confirms.
 */
package com.belvelio.fendano.podcast.favorite.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.fendano.podcast.R;

public class PodCastFavoriteListAdapter extends BaseQuickAdapter {

    public PodCastFavoriteListAdapter() {
        super(R.layout.adapter_podcast_fav_item);
    }

    private ItemClickListener itemClickListener;
    private DeleteListener deleteListener;

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Object serverItem) {
        // The raw BaseQuickAdapter hands items over as Object, so every item in the data list must
        // be a RecordsBean or this cast fails.
        bindItemView(helper, (RecordsBean) serverItem);
    }

    protected void bindItemView(@NonNull BaseViewHolder helper, RecordsBean item) {
        ImageUtils.loadImageWithDefault((ImageView) helper.getView(R.id.iv_fav_img), item.getCoverUrl());
        helper.setText(R.id.tv_fav_title, item.getAudioTitle());
        helper.setText(R.id.tv_des_view, item.getAlbumTitle());
        helper.setText(R.id.tv_fav_dt, TimeUtil.formatDuration(item.getDuration()));
        // Progress percent is playProgress * 100 / duration, with a zero duration replaced by 1 to
        // avoid dividing by zero. For example, progress 30 of duration 120 shows 25%.
        helper.setText(R.id.tv_fav_pay_nub, StringUtils.getString(R.string.podcast_txt_playprogress) + " " + ((item.getPlayProgress() * 100) / (item.getDuration() == 0 ? 1 : item.getDuration())) + "%");
        View cl_content = helper.getView(R.id.cl_content);
        cl_content.setOnClickListener(v -> onItemClick(item, helper, v));
        View iv_del = helper.getView(R.id.iv_del);
        iv_del.setOnClickListener(v -> onDeleteClick(item, helper, v));
    }

    private void onItemClick(RecordsBean item, BaseViewHolder helper, View v) {
        if (itemClickListener != null) {
            // The position is read at click time, so it reflects rows added or removed since the
            // row was bound.
            itemClickListener.clickListener(item, helper.getAdapterPosition());
        }
    }

    private void onDeleteClick(RecordsBean item, BaseViewHolder helper, View v) {
        if (deleteListener != null) {
            SwipeMenuView smv = (SwipeMenuView)helper.getView(R.id.smv_menu);
            deleteListener.onDelete(item, smv);
        }
    }

    public void removeByAudioId(String audioId) {
        // index ends as the last matching position. If no row has this audio id it stays -1 and
        // the data is left untouched.
        int index = -1;
        for (int i = 0; i < getData().size(); i++) {
            RecordsBean item = (RecordsBean) getData().get(i);
            if (item.getAudioId().equals(audioId)) {
                index = i;
                notifyItemRemoved(i);
            }
        }
        if (index != -1) {
            getData().remove(index);
        }
    }

    public interface ItemClickListener {
        void clickListener(RecordsBean item, int position);
    }

    public interface DeleteListener {
        void onDelete(RecordsBean item, SwipeMenuView smv);
    }
}
