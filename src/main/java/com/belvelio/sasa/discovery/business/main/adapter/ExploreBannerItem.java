/*
 * Binds one banner entry into a page of the BannerViewPager library. getLayoutId tells the library
 * which layout to inflate, and onBind loads the entry's file URL into iv_img, showing
 * discorvery_default until the image arrives.
 */
package com.belvelio.sasa.discovery.business.main.adapter;

import android.view.View;
import android.widget.ImageView;

import com.belvelio.sasa.common.bean.ExploreIndexBannerEntity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.discovery.R;
import com.zhpan.bannerview.holder.ViewHolder;

public class ExploreBannerItem implements ViewHolder<ExploreIndexBannerEntity.BannerListBean> {
    @Override
    public int getLayoutId() {
        return R.layout.item_explore_index_banner;
    }

    @Override
    public void onBind(View itemView, ExploreIndexBannerEntity.BannerListBean bannerBean, int position, int pageSize) {
        // The lookup runs on every bind because this holder keeps no view reference between pages.
        ImageView imageView = itemView.findViewById(R.id.iv_img);
        ImageUtils.loadImageWithPlaceholder(imageView,bannerBean.getFileUrl(), R.drawable.discorvery_default);
    }
}
