/*
 * Carries a LiveRemindBean list with append, more-data and request-success flags and a count, all
 * set by callers.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveRemindListLiveData implements Serializable {
    /**
     * Null until setDatas is called; the list reference is stored as given.
     */
    private ArrayList<LiveRemindBean> datas;
    private boolean isAppend;
    private boolean hasMoreData;
    private boolean isRequestSuccess;
    /**
     * Stored separately from datas; nothing keeps it equal to the list's size.
     */
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }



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

    public boolean isRequestSuccess() {
        return isRequestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        isRequestSuccess = requestSuccess;
    }

    public ArrayList<LiveRemindBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<LiveRemindBean> datas) {
        this.datas = datas;
    }
}
