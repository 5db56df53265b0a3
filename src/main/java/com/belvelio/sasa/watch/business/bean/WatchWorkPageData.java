/*
 * Gson-mapped page of work items for a paged list. The JSON keys "hasNextPage" and "total" fill
 * hasMoreData and count, and list holds that page's items. isAppend and isRequestSuccess carry no
 * serialized name, so Gson reads them only under their own field names.
 */
package com.belvelio.sasa.watch.business.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WatchWorkPageData implements Serializable {

    /**
     * Tells whether this page's items extend the list already shown rather than replace it.
     */
    private boolean isAppend;
    private boolean isRequestSuccess;
    /**
     * Maps the JSON "hasNextPage" key, so isHasMoreData reports whether another page can be
     * requested.
     */
    @SerializedName("hasNextPage")
    private boolean hasMoreData;
    /**
     * Maps the JSON "total" key, which is the total reported by the response, not the size of
     * list.
     */
    @SerializedName("total")
    private int count;
    private List<MyWorkBean> list;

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

    public List<MyWorkBean> getList() {
        return list;
    }

    public void setList(List<MyWorkBean> list) {
        this.list = list;
    }
}
