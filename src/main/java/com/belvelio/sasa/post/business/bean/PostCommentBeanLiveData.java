/*
 * Carries one PostCommentBean with append and request-success flags; the bean is null until
 * setData is called, and both flags default to false.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

public class PostCommentBeanLiveData implements Serializable {
    private boolean isAppend;
    private boolean isRequestSuccess;
    private PostCommentBean data;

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

    public PostCommentBean getData() {
        return data;
    }

    public void setData(PostCommentBean data) {
        this.data = data;
    }
}
