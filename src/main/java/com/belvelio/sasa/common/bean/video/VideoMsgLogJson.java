/*
 * Read-only pair of a day count and one day string; with no setters, both stay 0 or null unless
 * filled reflectively.
 */
package com.belvelio.sasa.common.bean.video;

import java.io.Serializable;

public class VideoMsgLogJson implements Serializable {

    private int days;
    private String oneDay;

    public int getDays() {
        return days;
    }

    public String getOneDay() {
        return oneDay;
    }
}
