/*
 * Shows guidance steps, each with an image, a step title and content text. The constructor takes a
 * single item size. Each bind sizes the image to itemWidth by itemHeight and the two text views to
 * itemWidth, then loads the image resource and sets the texts.
 */
package com.belvelio.sasa.live.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveGuidanceBean;

import java.util.List;

public class LiveGuidanceAdapter extends com.chad.library.adapter.base.BaseQuickAdapter {

    /**
     * Sizes in pixels, applied to every row on each bind.
     */
    private int itemWidth;
    private int itemHeight;

    public LiveGuidanceAdapter(List<LiveGuidanceBean> data, int itemWidth, int itemHeight) {
        super(R.layout.activity_live_guidance_item, data);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        LiveGuidanceBean bean = (LiveGuidanceBean) o;
        bindGuidanceItem(baseViewHolder,bean);
    }

    protected void bindGuidanceItem(BaseViewHolder baseViewHolder, LiveGuidanceBean bean) {
        ImageView imageView = baseViewHolder.getView(R.id.iv_guidance);
        // These casts require the image and both text views to sit directly in a ConstraintLayout
        // in activity_live_guidance_item; otherwise a ClassCastException is thrown.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        imageView.setLayoutParams(layoutParams);
        // The image comes from a drawable resource id held by the bean and is loaded through
        // ImageUtils.
        ImageUtils.loadResource(imageView, bean.getImageResId());

        TextView titleView = baseViewHolder.getView(R.id.tv_step);
        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.width = itemWidth;
        titleView.setLayoutParams(titleParams);

        TextView contentView = baseViewHolder.getView(R.id.tv_content);
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        contentParams.width = itemWidth;
        contentView.setLayoutParams(contentParams);

        baseViewHolder.setText(R.id.tv_step,bean.getTitle());
        baseViewHolder.setText(R.id.tv_content,bean.getContent());
    }
}
