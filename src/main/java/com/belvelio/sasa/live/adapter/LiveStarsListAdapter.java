/*
 * Renders star billing records, each row showing title, status text, a formatted payment time and
 * the amount string; BaseQuickAdapter inflates item_live_stars and routes each row through convert
 * to bindItem.
 */
package com.belvelio.sasa.live.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveStarBillingBean;

import java.util.List;

public class LiveStarsListAdapter extends BaseQuickAdapter<LiveStarBillingBean, BaseViewHolder> {

    public LiveStarsListAdapter(List<LiveStarBillingBean> data) {
        super(R.layout.item_live_stars, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveStarBillingBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder h, LiveStarBillingBean item) {
        h.setText(R.id.item_live_stars_top_text, item.getTitle());
        h.setText(R.id.item_live_stars_middle_text, item.getStatusStr());
        // Payment time is divided by 1000 with integer division and passed on as a decimal string,
        // e.g. 12345678 becomes "12345".
        h.setText(R.id.item_live_stars_bottom_text, TimeUtil.formatSmartDateTime(String.valueOf(item.getPaymentTime()/1000L)));
        h.setText(R.id.item_live_stars_right_text, item.getDigitalAmountStr());
    }
}
