/*
 * Foreground colour span that also carries the mention record it marks. The editor can then find
 * each mention's record and current bounds by querying the text for this span type.
 */
package com.belvelio.sasa.live.views;

import android.text.style.ForegroundColorSpan;

import com.belvelio.sasa.live.bean.LiveCommentSaveBean;

public class PostColorSpanAt extends ForegroundColorSpan {

    private LiveCommentSaveBean.HintListDTO atPart;

    PostColorSpanAt(int color, LiveCommentSaveBean.HintListDTO atPart) {
        super(color);
        this.atPart = atPart;
    }

    LiveCommentSaveBean.HintListDTO getAtPart() {
        return atPart;
    }
}
