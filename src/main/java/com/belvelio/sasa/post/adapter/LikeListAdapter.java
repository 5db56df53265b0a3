/*
 * Binds each MomentLikeBean row with an avatar, name, active icon and chat button. The button is
 * hidden on the current user's own row, and its clicks are routed to the adapter's child-click
 * listener.
 */
package com.belvelio.sasa.post.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentLikeBean;
import com.belvelio.sasa.post.business.view.ActiveIconImageView;
import com.belvelio.sasa.post.business.view.HeadImageView;

import java.util.List;

public class LikeListAdapter extends BaseQuickAdapter<MomentLikeBean, BaseViewHolder> {

    public LikeListAdapter(int layoutResId, @Nullable List<MomentLikeBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MomentLikeBean item) {
        bindLikeItem(helper, item);
    }

    protected void bindLikeItem(@NonNull BaseViewHolder helper, MomentLikeBean item) {
        ((HeadImageView) helper.getView(R.id.header_img)).setHeadImage(item.getLikeType(), item.getLikeId(), item.getLikeIcon(), item.getActiveType());
        helper.setText(R.id.tv_name, item.getLikeName());
        // Compares the liker's id with the logged-in user's id, so getLikeId must not be null.
        // Visibility is set in both branches because rows are recycled.
        if (item.getLikeId().equals(UserCookies.getUserInfo().getUserId())) {
            helper.setVisible(R.id.btn_chat, false);
        } else {
            helper.setVisible(R.id.btn_chat, true);
        }
        helper.addOnClickListener(R.id.btn_chat);
        ((ActiveIconImageView) helper.getView(R.id.iv_active_icon)).setActiveIcon(item.getActiveIcon(), item.getActiveType());
    }

}
