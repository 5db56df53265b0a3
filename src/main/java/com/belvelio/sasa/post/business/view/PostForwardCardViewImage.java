/*
 * Renders a forwarded post as a card with one picture. bindForward stores the root size the caller
 * passes and asks the base class handleState whether the forward can be shown. If it can,
 * bindForward shows the picture view, lets the base bind the forward, and then bindImage sizes the
 * root layout and the picture from the first article info entry before loading it. The width and
 * height fields are set at the top of bindForward, before bindImage reads them.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.post.ImageSizeUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;

import java.util.List;

/**
 * 带图片的转发卡片
 */

public class PostForwardCardViewImage extends PostForwardCardViewBase {

    /**
     * Root height last passed to bindForward; bindImage gives it to limitHeightByFirstImage as the
     * upper bound for the card.
     */
    private int height;

    public PostForwardCardViewImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardCardViewImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context, attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_moment_base_item_forward_img, this, true);
    }

    /**
     * Root width last passed to bindForward; it becomes the width of both the root layout and the
     * picture.
     */
    private int width;

    public void bindForward(MomentBean.ForwardBean forward, int rootWidth, int rootHeight) {
        width = rootWidth;
        height = rootHeight;
        // On rejection this method changes only the picture's visibility and leaves the other
        // views as they were.
        if (handleState(forward)) {
            setViewVisible(R.id.iv_forward_pic, true);
            bind(forward);
            bindImage(forward);
        } else {
            setViewVisible(R.id.iv_forward_pic, false);
        }
    }

    /**
     * 画面初始化
     */
    private void bindImage(MomentBean.ForwardBean forward) {
        List<PostArticleInfoBean> picList = forward.getArticleInfo();

        MomentBean moment = new MomentBean();
        moment.setArticleId(forward.getArticleId());
        // A null or empty list leaves the picture view with its previous size and image, since
        // nothing inside this block runs.
        if (picList != null && picList.size() > 0) {
            PostArticleInfoBean info = picList.get(0);
            String localUrl = info.getUrl();
            ImageView ivPic = findViewById(R.id.iv_forward_pic);

            LinearLayout.LayoutParams paramsFirst = (LinearLayout.LayoutParams) ivPic.getLayoutParams();
            // The limit is computed from the whole list, the root width and the root height; the
            // same value sizes the root layout and, in some branches, the picture.
            int limitedHeight = ImageSizeUtils.limitHeightByFirstImage(picList, width, height);
            LinearLayout rootLayout = findViewById(R.id.ll_root);
            rootLayout.getLayoutParams().height = limitedHeight;
            rootLayout.getLayoutParams().width = width;
            ivPic.setLayoutParams(paramsFirst);
            // If either stored dimension is zero, the picture fills the width at the limited
            // height with centre crop, and the ratio below is never computed from a zero height.
            if (info.getWidth() == 0 || info.getHeight() == 0) {
                ivPic.getLayoutParams().width = width;
                ivPic.getLayoutParams().height = limitedHeight;
                ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                ivPic.getLayoutParams().width = width;
                // Width-to-height ratio of the picture; a 600 by 1000 picture gives about 0.6 and
                // takes the first branch.
                double scale = ImageSizeUtils.divideDecimal(info.getWidth(), info.getHeight(), 1);
                // Pictures whose ratio is below 0.8 get the limited height. Others get a height
                // derived by widthForRatio from the card width and the picture's own proportions.
                if (scale < 0.8) {
                    ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivPic.getLayoutParams().height = limitedHeight;
                } else {
                    ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    int picHeight = ImageSizeUtils.widthForRatio(width, info.getWidth(), info.getHeight());
                    ivPic.getLayoutParams().height = picHeight;
                }
            }
            // The remote URL and the local URL both go to loadImageOrLocal, with the article id
            // copied from forward through the MomentBean built above.
            String remoteUrl = info.getAzureUrl();
            ImageLoadHelper.loadImageOrLocal(ivPic, remoteUrl, localUrl, moment.getArticleId());
        }
    }


}
