/*
 * Lays out the pictures of a moment in fixed cells. The root takes the configured cell size, the
 * image height follows the picture's aspect ratio, and the image is then loaded from its URLs.
 * Callers must set the item width and height, and optionally picPrefix, before binding, because
 * both sizes start at 0.
 */
package com.belvelio.sasa.post.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.post.ImageSizeUtils;
import com.belvelio.sasa.post.R;

public class PostMomentsPicItemAdapter extends BaseQuickAdapter<PostArticleInfoBean, BaseViewHolder> {
    private int itemWidth, itemHeight;
    private String picPrefix;

    @Override
    protected void convert(BaseViewHolder helper, PostArticleInfoBean item) {
        bindItem(helper, item);
    }

    public PostMomentsPicItemAdapter() {
        super(R.layout.activity_post_moment_img_type_item_pic);
    }

    public void setPicPrefix(String picPrefix) {
        this.picPrefix = picPrefix;
    }

    protected void bindItem(BaseViewHolder helper, PostArticleInfoBean item) {
        LinearLayout llRoot = helper.getView(R.id.ll_root);
        llRoot.getLayoutParams().height = itemHeight;
        llRoot.getLayoutParams().width = itemWidth;

        ImageView ivPicture = helper.getView(R.id.iv_pic);

        // If either dimension is 0, the picture fills the whole cell.
        if (item.getWidth() == 0 || item.getHeight() == 0){
            ivPicture.getLayoutParams().width = itemWidth;
            ivPicture.getLayoutParams().height = itemHeight;
            ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            ivPicture.getLayoutParams().width = itemWidth;
            double ratio = ImageSizeUtils.divideDecimal((double) item.getWidth(), (double) item.getHeight(), 1);
            // Pictures narrower than 4:5 are capped at the cell height. For example, 600×1000
            // gives 0.6, which is below 0.8, so the height is itemHeight. 1000×1000 gives 1.0, so
            // the height is derived from itemWidth by widthForRatio.
            if (ratio < (double) 4 / 5) {
                // 大于长图的最大比例，居中裁剪
                ivPicture.getLayoutParams().height = itemHeight;
                ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                ivPicture.getLayoutParams().height = ImageSizeUtils.widthForRatio(itemWidth,
                        item.getWidth(), item.getHeight());
                ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        // The loader is given the azure URL, the plain URL and picPrefix together.
        ImageLoadHelper.loadImageOrLocal(ivPicture, item.getAzureUrl(), item.getUrl(), picPrefix);
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }
}
