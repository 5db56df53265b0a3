/*
 * Pairs an age value, held as a String, with a selection flag. Both are set by the only
 * constructor and can be changed later through setters.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

public class WatchKidsGuideSelectAgeBean implements Serializable {
    /**
     * Neither field is private, so classes in the same package can read or write them directly
     * without going through the setters.
     */
    String ageNum;
    boolean isSelect;

    public WatchKidsGuideSelectAgeBean(String ageNum, boolean isSelect) {
        this.ageNum = ageNum;
        this.isSelect = isSelect;
    }


    public String getAgeNum() {
        return ageNum;
    }

    public void setAgeNum(String ageNum) {
        this.ageNum = ageNum;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
