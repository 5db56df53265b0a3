/*
 * Renders a mention as colored, non-underlined clickable text; a click opens the mentioned user's
 * page through UserNavigator, using the id and type held by the AtPart.
 */
package com.belvelio.sasa.post.business.view.textview;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.post.business.user.UserNavigator;

public class AtSpan extends ClickableSpan {
    private Context context;
    private int color;
    private PostMomentBean.AtPart atPart;

    public AtSpan(Context context, int color, PostMomentBean.AtPart atPart) {
        this.context = context;
        this.color = color;
        this.atPart = atPart;
    }

    @Override
    public void onClick(View widget) {
        // A null AtPart, as when no mention matches the name, makes the click do nothing.
        if (atPart != null) {
            UserNavigator.openUserPage(context, atPart.getUserId(), atPart.getUserType());
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
