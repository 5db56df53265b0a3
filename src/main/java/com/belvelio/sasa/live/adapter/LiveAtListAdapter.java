/*
 * Shows a list of reminder entries, one activity_live_at_list_item row per item; convert passes
 * each item to bindRemindItem, which sets the follow name and an avatar built from the user type,
 * follow id, picture and active type.
 */
package com.belvelio.sasa.live.adapter;

import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveRemindBean;
import com.belvelio.sasa.live.views.HeadImageView;

import java.util.List;

/**
 * 在列表
 */
public class LiveAtListAdapter extends com.chad.library.adapter.base.BaseQuickAdapter {


    public LiveAtListAdapter(List data) {
        super(R.layout.activity_live_at_list_item, data);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder baseViewHolder, Object o) {
        // Every item in the data list must be a LiveRemindBean; any other type fails this cast
        // with a ClassCastException.
        LiveRemindBean remindBean = (LiveRemindBean) o;
        bindRemindItem(baseViewHolder,remindBean);
    }

    protected void bindRemindItem(final com.chad.library.adapter.base.BaseViewHolder baseViewHolder, final LiveRemindBean remindBean){
        baseViewHolder.setText(R.id.tv_user_name,remindBean.getFollowName());
        HeadImageView headImageView =  baseViewHolder.getView(R.id.header_img);
        headImageView.setAvatar(remindBean.getUserType(),remindBean.getFollowId(),remindBean.getFollowPic(),remindBean.getActiveType());
    }

}
