/*
 * Binds a banner entry for the bannerview library by loading the entry's image into the image view
 * of the wish_banner_item layout.
 */
package com.belvelio.sasa.watch.business.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.BannerDataBean;
import com.zhpan.bannerview.holder.ViewHolder;

public class WishBannerViewHolder implements ViewHolder<BannerDataBean> {
    @Override
    public int getLayoutId() {
        return R.layout.wish_banner_item;
    }

    @Override
    public void onBind(View itemView, BannerDataBean data, int position, int size) {
        // The view is looked up again on every bind, because no per-item state is kept in this
        // holder.
        ImageView imageView = itemView.findViewById(R.id.img_banner);
        ImageUtils.loadImageWithDefault(imageView,data.getImg());
    }
}
