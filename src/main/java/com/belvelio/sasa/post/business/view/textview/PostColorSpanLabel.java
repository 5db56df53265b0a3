/*
 * Colours a run of text and keeps the LabelPart it stands for, so code holding the span can
 * recover the label data.
 */
package com.belvelio.sasa.post.business.view.textview;

import android.text.style.ForegroundColorSpan;

import com.belvelio.sasa.common.bean.post.PostMomentBean;

/**
 * Description: 标签前景色类
 */

public class PostColorSpanLabel extends ForegroundColorSpan {
    private PostMomentBean.LabelPart labelPart;

    /**
     * Public, so code outside this package can create this span and read its part.
     */
    public PostColorSpanLabel(int color, PostMomentBean.LabelPart labelPart) {
        super(color);
        this.labelPart = labelPart;
    }

    public PostMomentBean.LabelPart getLabelPart() {
        return labelPart;
    }
}
