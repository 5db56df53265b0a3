/*
 * Carries one page of LabelBean results as an ArrayList, together with a count and append,
 * has-more and request-success flags, all plain fields with no checks between them.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LabelListLiveData implements Serializable {
    private int count;
    private boolean isAppend;
    private boolean hasMoreData;
    private boolean isRequestSuccess;
    /**
     * Declared as ArrayList, not List, so callers must pass that concrete type; the reference is
     * kept without copying.
     */
    private ArrayList<LabelBean> datas;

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

    public ArrayList<LabelBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<LabelBean> datas) {
        this.datas = datas;
    }

}
