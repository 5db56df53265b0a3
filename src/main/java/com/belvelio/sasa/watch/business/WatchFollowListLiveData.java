/*
 * Serializable holder for one follow-list response: the page of WatchFollowListBean items together
 * with a has-next-page flag, a request-success flag, an append flag and a total count. It only
 * stores values set by its caller and has no logic.
 */
package com.belvelio.sasa.watch.business;

import com.belvelio.sasa.watch.business.bean.WatchFollowListBean;

import java.io.Serializable;
import java.util.List;

/**
 * 关注列表的返回数据
 */
public class WatchFollowListLiveData implements Serializable {
    /**
     * Null until setDatas is called; the booleans default to false and total to 0.
     */
    private List<WatchFollowListBean> datas;
    private boolean hasNextPage;
    private boolean isRequestSuccess;
    private boolean isAppend;
    private int total;


    public List<WatchFollowListBean> getDatas() {
        return datas;
    }

    public void setDatas(List<WatchFollowListBean> datas) {
        this.datas = datas;

    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public boolean isRequestSuccess() {
        return isRequestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        isRequestSuccess = requestSuccess;
    }

    public boolean isAppend() {
        return isAppend;
    }

    public void setAppend(boolean append) {
        isAppend = append;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
