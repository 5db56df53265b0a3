/*
 * Holds one page of WatchPayHistoryBean entries with the same paging flags as the other page
 * beans. Gson binds hasNextPage to hasMoreData and total to count.
 */
package com.belvelio.sasa.watch.business.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WatchPayHistoryPageData implements Serializable {
    private boolean isAppend;//是否是追加
    /**
     * Defaults to false, so a page never marked as successful reads as failed.
     */
    private boolean isRequestSuccess;
    @SerializedName(value = "hasNextPage")
    private boolean hasMoreData;
    /**
     * count comes from the total key and is stored separately from list, so it need not match
     * list.size().
     */
    @SerializedName(value = "total")
    private int count;
    private List<WatchPayHistoryBean> list;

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

    public List<WatchPayHistoryBean> getList() {
        return list;
    }

    public void setList(List<WatchPayHistoryBean> list) {
        this.list = list;
    }
}
