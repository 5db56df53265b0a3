/*
 * Carries an ArrayList of MomentBean with an append flag and a has-more flag; unlike the other
 * list holders it has no count or request-success field.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MomentsListLiveData implements Serializable {
    private boolean isAppend;
    private boolean hasMoreData;
    private ArrayList<MomentBean> datas;

    public boolean isAppend() {
        return isAppend;
    }

    public void setAppend(boolean append) {
        isAppend = append;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public ArrayList<MomentBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<MomentBean> datas) {
        this.datas = datas;
    }

}
