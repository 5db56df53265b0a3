/*
 * Binds each subscribed-album record to a swipeable row showing a rounded cover, avatar, title,
 * description, author, subscriber count and formatted play count. Tapping the row content opens
 * the album's details by id. Tapping the delete icon passes the record and its row's swipe menu to
 * the single OnDeleteListener, if one is set. removeAlbum drops rows whose album id matches the
 * given one.
 */
package com.belvelio.fendano.podcast.sub.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.convert.NumberConverter;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.albumdes.PodCastAlbumDetailsActivity;

import hubert.guide.util.ScreenUtils;

import java.util.List;

public class PodCastAlbumSubTabListAdapter extends BaseQuickAdapter<RecordsBean, BaseViewHolder> {

    private OnDeleteListener deleteListener;

    public PodCastAlbumSubTabListAdapter() {
        super(R.layout.adapter_podcast_sub_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, final RecordsBean bean) {
        SwipeMenuView menuView = holder.getView(R.id.smv_menu);

        // 10dp is converted to pixels on each bind and used for all four corners of the cover.
        int radius = ScreenUtils.dp2px(mContext, 10);
        ImageUtils.loadRoundedImage(((ImageView) holder.getView(R.id.iv_sub_img)), bean.getCoverUuid(), radius, radius, radius, radius);
        ImageUtils.loadImage(((ImageView) holder.getView(R.id.img_sub_avatar)), bean.getAvatarId());

        holder.setText(R.id.tv_sub_title, bean.getTitle());
        holder.setText(R.id.tv_des_view, bean.getDescription());
        holder.setText(R.id.tv_sub_name, bean.getAuthor());
        holder.setText(R.id.tv_sub_nub, bean.getSubscriberCount());
        // The play count arrives as a string; null, empty or malformed text counts as 0.
        holder.setText(R.id.tv_alb_play, StringUtils2.formatCount(NumberConverter.parseInteger(bean.getPlayCount())));

        holder.getView(R.id.cl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PodCastAlbumDetailsActivity.start(mContext, bean.getAlbumId());
            }
        });

        // The row's own SwipeMenuView is captured, so the listener receives the menu belonging to
        // the tapped row.
        holder.getView(R.id.iv_del).setOnClickListener(v -> notifyDelete(bean, menuView, v));
    }

    private void notifyDelete(RecordsBean bean, SwipeMenuView menu, View v) {
        // With no listener set, a delete tap does nothing.
        if (deleteListener != null) {
            deleteListener.onDelete(bean, menu);
        }
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnDeleteListener {
        void onDelete(RecordsBean bean, SwipeMenuView menuView);
    }

    /**
     * Matches rows with equals on album id; remove(i) shrinks the adapter's list, and
     * records.size() is read again on each pass.
     */
    public void removeAlbum(String albumId) {
        List<RecordsBean> records = getData();
        if (records.size() == 0) {
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getAlbumId().equals(albumId)) {
                remove(i);
            }
        }
    }
}
