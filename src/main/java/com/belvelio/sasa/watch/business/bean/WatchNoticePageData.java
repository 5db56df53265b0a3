/*
 * Holds one page of WatchNoticeBean entries with the shared paging flags. Gson binds hasNextPage
 * to hasMoreData and total to count; the list is stored and returned by reference.
 */
package com.belvelio.sasa.watch.business.bean;

import com.belvelio.sasa.common.bean.watch.WatchNoticeBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @Description Watch通知分页数据
 */
public class WatchNoticePageData implements Serializable {
    private boolean isAppend;//是否是追加
    /**
     * Defaults to false, so a page never marked as successful reads as failed.
     */
    private boolean isRequestSuccess;
    @SerializedName(value = "hasNextPage")
    private boolean hasMoreData;
    /**
     * count comes from the total key and is kept separately from list, so it need not match
     * list.size().
     */
    @SerializedName(value = "total")
    private int count;
    private List<WatchNoticeBean> list;

    public boolean isAppend() {
        return isAppend;
    }

    public void setAppend(boolean append) {
        isAppend = append;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<WatchNoticeBean> getList() {
        return list;
    }

    public void setList(List<WatchNoticeBean> list) {
        this.list = list;
    }
}
