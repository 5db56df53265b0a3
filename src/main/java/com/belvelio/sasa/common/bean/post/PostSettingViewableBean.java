/*
 * Holds an expiry as a long, a display text and an index behind plain accessors. Nothing is
 * validated, so the numbers start at 0 and the text at null until set.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class PostSettingViewableBean implements Serializable {
    private long expireDate;
    private String timeText;
    private int index;

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
