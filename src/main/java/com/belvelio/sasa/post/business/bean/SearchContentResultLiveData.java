/*
 * Mutable result posted to the moment search list. It carries the found moments plus append,
 * hasMoreData and requestSuccess flags. Each field has a setter and the class attaches no logic to
 * any of them. Flags that are never set stay false and data stays null.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Found moments for the result list.
 */
public class SearchContentResultLiveData implements Serializable {

    private List<SearchContentDataBean> data;
    private boolean append;
    private boolean hasMoreData;
    private boolean requestSuccess;

    public List<SearchContentDataBean> getData() {
        return data;
    }

    public void setData(List<SearchContentDataBean> data) {
        this.data = data;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public boolean isRequestSuccess() {
        return requestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }
}
