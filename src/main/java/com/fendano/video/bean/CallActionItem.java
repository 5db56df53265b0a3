package com.fendano.video.bean;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.base.BaseApplication;

/**
 * One row of the in-call member action menu: text, icon and text colour (resource ids), plus the
 * action type the listener reads (0 unmute, 1 mute).
 */
public class CallActionItem {

    private final String text;
    private final int iconRes;
    private final int textColorRes;
    private int type = -1;

    public CallActionItem(String text, int iconRes, int textColorRes) {
        this.text = text;
        this.iconRes = iconRes;
        this.textColorRes = textColorRes;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The resolved colour value of the text colour resource.
     */
    public int getTextColor() {
        return ContextCompat.getColor(BaseApplication.getInstance(), textColorRes);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
