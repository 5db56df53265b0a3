/*
 * Shared holder for a payment result, made of an icon state, a pay state and a description,
 * reached through getInstance.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class ResultCallbackBean implements Serializable {
    /**
     * The field is public and static, so code can also replace it directly; getInstance creates a
     * new instance only while it is null.
     */
    public static ResultCallbackBean mBean;
    private int iconState;
    private int payState;//支付状态
    private String describeState;//描述

    public static ResultCallbackBean getInstance() {
        if (mBean == null)
            mBean = new ResultCallbackBean();
        return mBean;
    }

    public int getIconState() {
        return iconState;
    }

    public void setIconState(int iconState) {
        this.iconState = iconState;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getDescribeState() {
        return describeState;
    }

    public void setDescribeState(String describeState) {
        this.describeState = describeState;
    }
}
