/*
 * Carries one result of a paged list load of ExpirePostSimpleData entries, together with a count,
 * an append flag, a has-more flag and a request-success flag. The fields are independent, with no
 * checks linking count or the flags to the list.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

public class ExpireUserInfoLiveData implements Serializable {

    private int count;
    private boolean isAppend;
    private boolean hasMoreData;
    private boolean isRequestSuccess;
    /**
     * Null until setExpirePostSimpleDataList is called; the reference is stored and returned
     * without copying.
     */
    private List<ExpireUserInfoListRequestData.ExpirePostSimpleData> expirePostSimpleDataList;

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

    public List<ExpireUserInfoListRequestData.ExpirePostSimpleData> getExpirePostSimpleDataList() {
        return expirePostSimpleDataList;
    }

    public void setExpirePostSimpleDataList(List<ExpireUserInfoListRequestData.ExpirePostSimpleData> expirePostSimpleDataList) {
        this.expirePostSimpleDataList = expirePostSimpleDataList;
    }
}
