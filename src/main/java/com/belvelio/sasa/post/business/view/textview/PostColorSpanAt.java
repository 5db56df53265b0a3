/*
 * Colours a run of text and keeps the AtPart it stands for, so code that finds the span in text
 * can read that part back; the constructor and getter are package-private.
 */
package com.belvelio.sasa.post.business.view.textview;

import android.text.style.ForegroundColorSpan;

import com.belvelio.sasa.common.bean.post.PostMomentBean;

public class PostColorSpanAt extends ForegroundColorSpan {
    /**
     * Never reassigned after construction.
     */
    private PostMomentBean.AtPart atPart;

    PostColorSpanAt(int color, PostMomentBean.AtPart atPart) {
        super(color);
        this.atPart = atPart;
    }

    PostMomentBean.AtPart getAtPart() {
        return atPart;
    }
}
