/*
 * Adapter whose convert binds nothing; the caller picks the row layout through the constructor,
 * and each row shows that layout unchanged for every item.
 */
package com.belvelio.sasa.watch.business.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VideoTypeTabAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {


    /**
     * 更新item
     */
    @Override
    protected void convert(@NonNull BaseViewHolder holder, Object item) {
    }

    /**
     * 构造函数
     */

    public VideoTypeTabAdapter(int layoutId) {
        super(layoutId);
    }
}
