/*
 * Holds one page of album results together with paging flags. Gson binds the hasNextPage key to
 * hasMoreData and the total key to count, while isAppend and isRequestSuccess have no annotation
 * and bind by field name.
 */
package com.belvelio.sasa.watch.business.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 专辑分页数据
 */
public class WatchAlbumPageData implements Serializable{
    private boolean isAppend;//是否是追加
    /**
     * Defaults to false, so a page never marked as successful reads as failed.
     */
    private boolean isRequestSuccess;
    @SerializedName(value = "hasNextPage")
    private boolean hasMoreData;
    /**
     * count comes from the total key and is stored separately from list, so it need not equal
     * list.size().
     */
    @SerializedName(value = "total")
    private int count;
    private List<AlbumSubscriptionResultEntity> list;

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

    public List<AlbumSubscriptionResultEntity> getList() {
        return list;
    }

    public void setList(List<AlbumSubscriptionResultEntity> list) {
        this.list = list;
    }
}
