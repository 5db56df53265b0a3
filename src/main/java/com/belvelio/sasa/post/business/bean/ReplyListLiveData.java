/*
 * Mutable result posted to the reply list screen: the replies, whether more can be loaded, and
 * whether the request worked. Every field has a setter, so the object can be built field by field.
 * A failed load can carry requestSuccess false with datas left null.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Replies loaded for the reply list screen.
 */
public class ReplyListLiveData implements Serializable {

    private List<ReplyCommentBean> datas;
    private boolean hasMoreData;
    private boolean requestSuccess;

    public List<ReplyCommentBean> getDatas() {
        return datas;
    }

    public void setDatas(List<ReplyCommentBean> datas) {
        this.datas = datas;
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
