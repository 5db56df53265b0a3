/*
 * Renders a topic as colored, non-underlined clickable text; a click opens the topic moments
 * screen for the LabelPart's name and id.
 */
package com.belvelio.sasa.post.business.view.textview;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.post.business.moment.PostTopicMomentsActivity;

public class LabelSpan extends ClickableSpan {
    private Context context;
    private int color;
    private PostMomentBean.LabelPart labelPart;

    public LabelSpan(Context context, int color, PostMomentBean.LabelPart labelPart) {
        this.context = context;
        this.color = color;
        this.labelPart = labelPart;
    }

    @Override
    public void onClick(View widget) {
        //跳转到话题页
        if (!TextUtils.isEmpty(labelPart.getLabelId())) {
            PostTopicMomentsActivity.start(context, labelPart.getLabelName(), labelPart.getLabelId());
        } else {
            LogUtils.logFormatted("Topic id is null");
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color comes from the constructor, and the underline that ClickableSpan draws by
        // default is turned off.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
