/*
 * Draws a strip of thumbnails, one per PostArticleInfoBean: the selected item gets a framed
 * background, and each image loads at 150 by 150 with the current imageTag.
 */
package com.belvelio.sasa.post.adapter;

import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.post.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class MomentPicIndicatorAdapter extends BaseQuickAdapter<PostArticleInfoBean, BaseViewHolder> {

    private String imageTag;

    public MomentPicIndicatorAdapter() {
        super(R.layout.activity_post_pic_indicator_item);
    }

    /**
     * Affects only binds after this call, so set it before loading data.
     */
    public void setImageTag(String imageTag) {
        this.imageTag = imageTag;
    }

    @Override
    protected void convert(BaseViewHolder helper, PostArticleInfoBean item) {
        bindIndicatorItem(helper, item);
    }

    protected void bindIndicatorItem(BaseViewHolder helper, PostArticleInfoBean item) {
        RoundedImageView iv = helper.getView(R.id.iv_indicator);
        FrameLayout flIndicator = helper.getView(R.id.fl_indicator);

        if (item.isSelected()) {
            flIndicator.setBackgroundResource(R.drawable.post_bg_img_indicator);
        } else {
            // Resource 0 clears the background, so a recycled row does not keep the frame.
            flIndicator.setBackgroundResource(0);
        }
        ImageLoadHelper.loadImageWithPlaceholders(iv, item.getUrl(), imageTag, 150, 150);
    }
}
