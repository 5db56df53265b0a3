/*
 * An order history list in one layout. Each row shows an order's description, status, creation
 * time and amount as text.
 */
package com.belvelio.sasa.post.business.ad.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.AdOrderBean;

import java.util.List;

public class PostAdCenterListAdapter extends BaseQuickAdapter<AdOrderBean, BaseViewHolder> {
    public PostAdCenterListAdapter(List<AdOrderBean> data) {
        super(R.layout.item_ad_center_balance, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AdOrderBean item) {
        bindItem(baseViewHolder, item);
    }

    protected void bindItem(BaseViewHolder baseViewHolder, AdOrderBean bean) {
        baseViewHolder.setText(R.id.item_live_stars_top_text, bean.getDescription());
        baseViewHolder.setText(R.id.item_live_stars_middle_text, bean.getStatus());
        // createdAt is turned into a string before TimeUtil.formatSmartDateTime formats it for
        // display; the amount is set as returned, with no formatting here.
        baseViewHolder.setText(R.id.item_live_stars_bottom_text, TimeUtil.formatSmartDateTime(String.valueOf(bean.getCreatedAt())));
        baseViewHolder.setText(R.id.item_live_stars_right_text, bean.getAmount());
    }
}
