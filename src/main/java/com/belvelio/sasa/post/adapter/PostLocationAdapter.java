/*
 * Binds each LocationBean's POI name into tv_poi_name. The protected constructor passes layout id
 * 0 to the base adapter.
 */
package com.belvelio.sasa.post.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.LocationBean;

public class PostLocationAdapter extends BaseQuickAdapter<LocationBean, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, LocationBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, LocationBean item) {
        helper.setText(R.id.tv_poi_name, item.getPoiName());

    }

    protected PostLocationAdapter() {
        super(0);
    }
}
