/*
 * Renders a forwarded post as text only: setData checks the forward with the base class
 * handleState and, when it passes, lets the base bind fill the card, with no extra view to show or
 * hide.
 */
package com.belvelio.sasa.post.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;

/**
 * 只有文本的转发卡片
 */

public class PostForwardCardViewText extends PostForwardCardViewBase {

    public PostForwardCardViewText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardCardViewText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context, attrs);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_moment_base_item_forward_text, this, true);
    }

    /**
     * Unlike the other forward cards, a rejected forward changes nothing here, so a card bound
     * earlier keeps its previous content.
     */
    public void setData(MomentBean.ForwardBean forward) {
        if (handleState(forward)) { //设置内容
            bind(forward);
        }
    }


}
