/*
 * Mutable result for the account search list. It reuses SearchUserResultDataBean.ListBean as its
 * element type, so a page's list fits here without conversion. The append, hasMoreData and
 * requestSuccess flags each have a setter. The class attaches no logic to them, and unset flags
 * stay false.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Found accounts for the result list.
 */
public class SearchUserResultLiveData implements Serializable {

    private List<SearchUserResultDataBean.ListBean> data;
    private boolean append;
    private boolean hasMoreData;
    private boolean requestSuccess;

    public List<SearchUserResultDataBean.ListBean> getData() {
        return data;
    }

    public void setData(List<SearchUserResultDataBean.ListBean> data) {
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
