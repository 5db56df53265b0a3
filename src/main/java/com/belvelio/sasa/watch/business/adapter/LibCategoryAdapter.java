/*
 * Binds category tiles from a layout chosen by the caller; each tile shows a name and a circular
 * icon loaded with Glide.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;

public class LibCategoryAdapter extends BaseQuickAdapter<CategoryResultEntity, BaseViewHolder> {

    public LibCategoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CategoryResultEntity item) {
        bindCategory(holder, item);
    }

    protected void bindCategory(@NonNull BaseViewHolder holder, CategoryResultEntity item) {
        // Each tile takes a quarter of the screen width so four fit across; for example, 1080 px
        // gives 270 px tiles.
        holder.itemView.getLayoutParams().width = ScreenUtil.getScreenWidth() / 4;

        holder.setText(R.id.tv_name, item.getName());
        ImageView img = holder.getView(R.id.img_icon);

        // The placeholder shows while the icon loads, and CircleCrop rounds whatever image
        // arrives.
        Glide.with(holder.itemView.getContext()).load(item.getImg()).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(R.drawable.watch_circle_defalt_header).into(img);


    }
}
