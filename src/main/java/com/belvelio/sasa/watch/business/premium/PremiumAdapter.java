/*
 * Binds each premium album entry to one row of item_watch_premium_list, filling the cover, author
 * avatar, premiere badge, title, video count, description and author name. The base adapter calls
 * convert for each row it shows, and every value comes straight from that row's ListBean, so the
 * adapter keeps no state of its own.
 */
package com.belvelio.sasa.watch.business.premium;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.PremiumResultEntity;
import com.belvelio.sasa.watch.util.PremiereHelper;

/**
 * List adapter for premium albums.
 */
class PremiumAdapter extends BaseQuickAdapter<PremiumResultEntity.ListBean, BaseViewHolder> {

    public PremiumAdapter() {
        super(R.layout.item_watch_premium_list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PremiumResultEntity.ListBean item) {
        ImageUtils.loadImageWithDefault((ImageView) helper.getView(R.id.img_sub), item.getCover());
        // convert calls item.getUser() here and again for the author name without a null check, so
        // each ListBean must carry a user.
        ImageUtils.loadAvatar((ImageView) helper.getView(R.id.img_user_icon), item.getUser().getFendanoId(), item.getUser().getHead());
        PremiereHelper.setPremiereIcon((ImageView) helper.getView(R.id.iv_watch_icon_premiere),item.getPayCondition(),item.getSubState());
        helper.setText(R.id.tv_title, item.getTitle());
        // Appending "" turns the count into a String, so the text overload of setText is used
        // instead of one that takes a resource id.
        helper.setText(R.id.tv_count, item.getVideoNumber() + "");
        helper.setText(R.id.tv_content_desc, item.getDesc());
        helper.setText(R.id.tv_aut_name, item.getUser().getName());
    }
}
