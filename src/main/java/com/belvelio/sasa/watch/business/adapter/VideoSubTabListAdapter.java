/*
 * Adapter whose convert binds nothing; it is built only through its protected constructor with
 * layout id 0, so each row shows its inflated layout unchanged.
 */
package com.belvelio.sasa.watch.business.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VideoSubTabListAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {


    /**
     * 更新item
     */
    @Override
    protected void convert(@NonNull BaseViewHolder holder, Object item) {
    }

    /**
     * 构造函数
     */
    protected VideoSubTabListAdapter() {
        super(0);

    }

}
