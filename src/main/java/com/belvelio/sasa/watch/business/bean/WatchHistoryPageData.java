/*
 * Holds one page of watch-history entries with the same paging flags as the album page bean. Gson
 * binds hasNextPage to hasMoreData and total to count, while isAppend and isRequestSuccess bind by
 * field name.
 */
package com.belvelio.sasa.watch.business.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 观看历史分页数据
 */
public class WatchHistoryPageData implements Serializable {
    private boolean isAppend;//是否是追加
    /**
     * Defaults to false when never set, so an unmarked page reads as a failed request.
     */
    private boolean isRequestSuccess;
    @SerializedName(value = "hasNextPage")
    private boolean hasMoreData;
    /**
     * count is stored separately from list and need not equal list.size().
     */
    @SerializedName(value = "total")
    private int count;
    private List<WatchHistoryBean> list;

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

    public List<WatchHistoryBean> getList() {
        return list;
    }

    public void setList(List<WatchHistoryBean> list) {
        this.list = list;
    }
}
