/*
 * Binds one edit-history entry per row of a BaseQuickAdapter list. The single row layout is
 * supplied in the constructor, and convert hands each ViewEditHistoryBean to bindHistoryItem. That
 * method fills the avatar, name, time and comment text and shows or hides the emoticon row.
 */
package com.belvelio.fendano.podcast.home.play.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.bean.ViewEditHistoryBean;

/**
 * 查看编辑历史adapter
 */
public class PodCastViewEditHistoryAdapter extends BaseQuickAdapter<ViewEditHistoryBean, BaseViewHolder> {

    public PodCastViewEditHistoryAdapter() {
        super(R.layout.adapter_history_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ViewEditHistoryBean item) {
        // Delegates to a protected method so a subclass can change the row binding while convert
        // stays the same.
        bindHistoryItem(helper, item);
    }

    protected void bindHistoryItem(@NonNull BaseViewHolder viewHolder, ViewEditHistoryBean bean) {
        ImageUtils.loadImageWithDefault((ImageView) viewHolder.getView(R.id.circleImageView), bean.getHeadUrl());
        TextView tv_his_nick_name = (TextView) viewHolder.getView(R.id.tv_his_nick_name );
        TextView tv_his_time = (TextView) viewHolder.getView(R.id.tv_his_time);
        TextView tv_his_comments = (TextView) viewHolder.getView(R.id.tv_his_comments);

        tv_his_nick_name.setText(bean.getName());
        tv_his_time.setText(bean.getCreateTime());
        tv_his_comments.setText(bean.getComment());

        LinearLayout  ll_emoticon = (LinearLayout) viewHolder.getView(R.id.ll_emoticon);
        // The emoticon row is visible only when content info has a non-empty URL, and it is hidden
        // otherwise so a reused row does not show the previous item's image.
        if(bean.getContentInfo() != null && StringUtils2.isNotEmpty(bean.getContentInfo().getUrl())){
            //表情包
            ll_emoticon.setVisibility(View.VISIBLE);
            ImageUtils.loadEmoticon((ImageView) viewHolder.getView(R.id.iv_img_gif), bean.getContentInfo());
        }else {
            ll_emoticon.setVisibility(View.GONE);
        }

    }

}
