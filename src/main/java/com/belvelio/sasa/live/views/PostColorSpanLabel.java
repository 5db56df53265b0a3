/*
 * Foreground colour span that carries a label record, so label bounds can be recovered from the
 * text. Its constructor and getter are public, unlike the mention span's.
 */
package com.belvelio.sasa.live.views;

import android.text.style.ForegroundColorSpan;

import com.belvelio.sasa.common.bean.post.PostMomentBean;

public class PostColorSpanLabel extends ForegroundColorSpan {

    private PostMomentBean.LabelPart labelPart;

    public PostColorSpanLabel(int color, PostMomentBean.LabelPart labelPart) {
        super(color);
        this.labelPart = labelPart;
    }

    public PostMomentBean.LabelPart getLabelPart() {
        return labelPart;
    }
}
