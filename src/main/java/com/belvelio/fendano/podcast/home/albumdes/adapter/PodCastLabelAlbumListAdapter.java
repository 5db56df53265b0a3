/*
 * Binds album records to topic-list rows with a rounded cover, author avatar, name, description,
 * author, subscriber count and formatted play count.
 */
package com.belvelio.fendano.podcast.home.albumdes.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.podcast.R;
import com.belvelio.sasa.common.util.convert.NumberConverter;

import hubert.guide.util.ScreenUtils;

public class PodCastLabelAlbumListAdapter extends BaseQuickAdapter<RecordsBean, BaseViewHolder> {


    public PodCastLabelAlbumListAdapter() {
        super(R.layout.layout_label_album_adapter);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecordsBean item) {
        ImageView ivSubImg = helper.getView(R.id.iv_sub_img);
        ImageView imgSubAvatar = helper.getView(R.id.img_sub_avatar);

        // Converts 10 dp to pixels on each bind and uses that value for all four corner radii of
        // the cover.
        int px = ScreenUtils.dp2px(mContext, 10);
        ImageUtils.loadRoundedImage(ivSubImg, item.getCoverUuid(),
                px, px, px, px);

        ImageUtils.loadImage(imgSubAvatar, item.getHeadUrl());

        // Text fields are passed straight from the record, with no null checks of their own.
        helper.setText(R.id.tv_sub_title, item.getName());
        helper.setText(R.id.tv_des_view, item.getDescription());
        helper.setText(R.id.tv_sub_name, item.getAuthor());
        helper.setText(R.id.tv_sub_nub, item.getSubscriberCount());
        // The play count arrives as a string and is parsed to an int for formatCount; null, empty or
        // malformed text counts as 0. The subscriber count is shown as it comes.
        helper.setText(R.id.tv_alb_play, StringUtils2.formatCount(NumberConverter.parseInteger(item.getPlayCount())));
    }
}
