/*
 * Carries one page of MomentLikeBean results with append, request-success and has-more flags and a
 * total count; total is set on its own, so it need not equal the list size.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

public class LikeListLiveData implements Serializable {
    private boolean isAppend;
    /**
     * Null until setDatas is called; the list reference is stored and returned as given.
     */
    private List<MomentLikeBean> datas;
    private boolean isRequestSuccess;
    private boolean hasMoreData;
    private int total;

    public boolean isAppend() {
        return isAppend;
    }

    public void setAppend(boolean append) {
        isAppend = append;
    }

    public List<MomentLikeBean> getDatas() {
        return datas;
    }

    public void setDatas(List<MomentLikeBean> datas) {
        this.datas = datas;
    }

    public boolean isRequestSuccess() {
        return isRequestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        isRequestSuccess = requestSuccess;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
