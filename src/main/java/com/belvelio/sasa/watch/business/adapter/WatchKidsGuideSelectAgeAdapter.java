/*
 * Lists age ranges for the kids guide, writing each AgeRangeInfoBean's range text into the age_num
 * view of the row layout the caller supplies.
 */
package com.belvelio.sasa.watch.business.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.AgeRangeInfoBean;

public class WatchKidsGuideSelectAgeAdapter extends BaseQuickAdapter {
    /**
     * The layout passed in must contain a view with the id age_num, since bindAgeItem writes
     * there.
     */
    public WatchKidsGuideSelectAgeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        AgeRangeInfoBean itemBean = (AgeRangeInfoBean) o;
        bindAgeItem(baseViewHolder, itemBean);
    }

    /**
     * 绑定
     */
    protected void bindAgeItem(@NonNull BaseViewHolder helper, AgeRangeInfoBean itemBean) {
        helper.setText(R.id.age_num, itemBean.getAgeRange());
    }



}
