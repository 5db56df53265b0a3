/*
 * Binds album records to rows of a single layout: a cover image with rounded corners, the title,
 * the description and four counters. Tapping a row opens the album details screen. The edit icon
 * passes the record to OnDeleteListener, which the activity uses to show its edit/delete menu.
 * removeAlbum drops a deleted album from the adapter's data.
 */
package com.belvelio.fendano.podcast.profile.albums.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.albumdes.PodCastAlbumDetailsActivity;

import hubert.guide.util.ScreenUtils;

public class PodCastMyAlbumsAdapter extends BaseQuickAdapter<RecordsBean,BaseViewHolder> {

    private OnDeleteListener listener;


    public PodCastMyAlbumsAdapter() {
        super(R.layout.podcast_my_album_content_left);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecordsBean item) {
        bindItem(helper, item);

    }

    protected void bindItem(@NonNull BaseViewHolder helper, RecordsBean data) {
        View contentView = helper.getView(R.id.cl_content);
        ImageView iv_creations = helper.getView(R.id.iv_creations);
        TextView tv_creations_title = helper.getView(R.id.tv_creations_title);
        TextView tv_creations = helper.getView(R.id.tv_creations);
        TextView tv_play = helper.getView(R.id.tv_play);
        TextView tv_like = helper.getView(R.id.tv_like);
        TextView tv_forward = helper.getView(R.id.tv_forward);
        TextView tv_collect = helper.getView(R.id.tv_collect);
        // A radius of 10 dp is converted to pixels and used for all four corners.
        int radius = ScreenUtils.dp2px(mContext, 10);
        ImageUtils.loadImageRounded(iv_creations, data.getCoverUuid(), radius, radius, radius, radius);
        tv_creations_title.setText(data.getTitle());
        tv_creations.setText(data.getDescription());
        tv_play.setText(data.getPlayCount());
        tv_like.setText(data.getLikeCount());
        tv_forward.setText(data.getShareCount());
        tv_collect.setText(data.getFavoritesCount());
        // Listeners are set again on every bind, so a recycled row always acts on the record it
        // currently shows.
        contentView.setOnClickListener(v -> onItemClick(data,v));
        helper.getView(R.id.iv_edit).setOnClickListener(v -> onEditClick(data,v));
    }

    private void onItemClick(RecordsBean data, View v) {
        PodCastAlbumDetailsActivity.start(mContext, data.getId());
    }

    private void onEditClick(RecordsBean data,View v) {
        // If no listener has been set, a tap on the edit icon does nothing.
        if (listener != null) {
            listener.onDelete(data);
        }
    }


    /**
     * Removes only the first record whose id equals albumId, then redraws the whole list; nothing
     * happens when there is no match. albumId must not be null, because equals is called on it.
     */
    public void removeAlbum(String albumId) {
        for (int i = 0; i < getData().size(); i++) {
            RecordsBean item = getData().get(i);
            if (albumId.equals(item.getId())) {
                getData().remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        listener = onDeleteListener;
    }

    public interface OnDeleteListener {
        void onDelete(RecordsBean data);
    }
}
