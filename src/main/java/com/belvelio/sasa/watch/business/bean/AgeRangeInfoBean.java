/*
 * Holds one age range option as an id, a sort key and a display label, and is Serializable so it
 * can go through Java serialization.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * 年龄段
 */
public class AgeRangeInfoBean implements Serializable {

    /**
     * fdId : 1763444555353932112
     * sort : 1
     * ageRange : 1-6
     */

    private String fdId;
    private int sort;
    /**
     * Kept as text, for example "1-6", and never split into bounds in this class.
     */
    private String ageRange;

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }
}
