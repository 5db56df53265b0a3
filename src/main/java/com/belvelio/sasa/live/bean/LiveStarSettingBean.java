/*
 * Serializable holder for one int setting, minimumCount, which reads 0 until set and is stored
 * without any range check.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

public class LiveStarSettingBean implements Serializable {

    private int minimumCount;


    public int getMinimumCount() {
        return minimumCount;
    }

    public void setMinimumCount(int minimumCount) {
        this.minimumCount = minimumCount;
    }


}
