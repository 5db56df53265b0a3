/*
 * Binds one author-detail list row per RecordsBean. It loads the rounded cover, fills the title,
 * description and four count labels, and wires a row click that opens the album details screen for
 * that record's id. The library calls convert for each bound position, and convert casts the item
 * and hands it to fillItemView. openAlbumDetails runs later, only when the row is tapped.
 */
package com.belvelio.fendano.podcast.home.authordes.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.albumdes.PodCastAlbumDetailsActivity;
import com.belvelio.sasa.common.util.convert.NumberConverter;

import hubert.guide.util.ScreenUtils;

/**
 * This is a raw BaseQuickAdapter, so items arrive as Object. Any item that is not a RecordsBean
 * makes convert throw ClassCastException.
 */
public class PodCastAuthorDetailsAdapter extends BaseQuickAdapter {
    public PodCastAuthorDetailsAdapter() {
        // Every row inflates this single layout, and fillItemView expects each view id it looks up
        // to exist in it.
        super(R.layout.adapter_author_des_item);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        fillItemView(baseViewHolder, (RecordsBean) o);
    }

    protected void fillItemView(@NonNull BaseViewHolder baseViewHolder, RecordsBean bean) {
        ImageView imageView = baseViewHolder.getView(R.id.iv_alb_img);
        TextView tvItemTitle = baseViewHolder.getView(R.id.tv_item_title);
        TextView tvAlbDes = baseViewHolder.getView(R.id.tv_alb_des);
        TextView tvAlbPlay = baseViewHolder.getView(R.id.tv_alb_play);
        TextView tvAlbLike = baseViewHolder.getView(R.id.tv_alb_like);
        TextView tvAlbShare = baseViewHolder.getView(R.id.tv_alb_share);
        TextView tvAlbComment = baseViewHolder.getView(R.id.tv_alb_comment);
        // The value 10 goes through dp2px, and the result is passed for all four corner arguments
        // of the rounded load, so every corner gets the same value.
        int dpToPx = ScreenUtils.dp2px(mContext, 10);
        ImageUtils.loadImageRounded(imageView, bean.getCoverUuid(), dpToPx, dpToPx, dpToPx, dpToPx);
        // setOnClickListener replaces the listener from any earlier bind. A recycled row therefore
        // opens the record it shows now, not the one it showed before.
        baseViewHolder.itemView.setOnClickListener(view -> openAlbumDetails(bean, view));
        tvItemTitle.setText(bean.getTitle());
        tvAlbDes.setText(bean.getDescription());
        // Each count arrives as text; null, empty or malformed text is shown as 0.
        tvAlbPlay.setText(StringUtils2.formatCount(NumberConverter.parseInteger(bean.getPlayCount())));
        tvAlbLike.setText(StringUtils2.formatCount(NumberConverter.parseInteger(bean.getLikeCount())));
        tvAlbComment.setText(StringUtils2.formatCount(NumberConverter.parseInteger(bean.getCommentCount())));
        tvAlbShare.setText(StringUtils2.formatCount(NumberConverter.parseInteger(bean.getShareCount())));
    }

    private void openAlbumDetails(RecordsBean recordsBean, View view) {
        // Only the record's id is passed on. The clicked view is ignored, and mContext is the
        // adapter's context from the base class.
        PodCastAlbumDetailsActivity.start(mContext, recordsBean.getId());
    }
}
