/*
 * Carries one page of FollowListBean results with a count, an append flag, a has-more flag, a
 * request-success flag and a queryUserId string. All are plain fields, and nothing checks that
 * count matches the list or that the flags agree with each other.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

public class FollowListLiveData implements Serializable {
    private int count;
    private boolean isAppend;
    private boolean hasMoreData;
    private boolean isRequestSuccess;
    /**
     * Null until setDatas runs; setDatas keeps the given list reference rather than a copy.
     */
    private List<FollowListBean> datas;
    private String queryUserId;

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

    public List<FollowListBean> getDatas() {
        return datas;
    }

    public void setDatas(List<FollowListBean> datas) {
        this.datas = datas;
    }

    public String getQueryUserId() {
        return queryUserId;
    }

    public void setQueryUserId(String queryUserId) {
        this.queryUserId = queryUserId;
    }
}
