/*
 * Binds star type requests to rows from item_live_stars_filter, showing each item's name in the
 * row's single text view; BaseQuickAdapter inflates the rows and calls convert for each one.
 */
package com.belvelio.sasa.live.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveStarTypeReq;

import java.util.List;

public class LiveStarsFilterAdapter extends BaseQuickAdapter<LiveStarTypeReq, BaseViewHolder> {

    public LiveStarsFilterAdapter(List<LiveStarTypeReq> data) {
        super(R.layout.item_live_stars_filter, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveStarTypeReq item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder h, LiveStarTypeReq item) {
        h.setText(R.id.item_text, item.getName());
    }
}
