/*
 * Shows a list of plain string labels, binding each item's text into the tv_label_name view of the
 * activity_podcast_label_list_item layout.
 */
package com.belvelio.fendano.podcast.profile.createalbum.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.fendano.podcast.R;

import java.util.List;

/**
 * 编辑专辑模块-标签列表
 */
public class PodCastLabelListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        bindLabel(helper, item);
    }

    public PodCastLabelListAdapter(@Nullable List<String> data) {
        super(R.layout.activity_podcast_label_list_item, data);
    }

    /**
     * Called from convert for every row, so each row displays the label string unchanged.
     */
    protected void bindLabel(@NonNull BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_label_name, item);
    }
}
