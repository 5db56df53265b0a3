/*
 * Pairs a list of post notices with an append flag in one Serializable value. The flag starts
 * false and the list null, and the list is stored by reference.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;
import java.util.List;

public class PostNoticesLiveData implements Serializable {

    private boolean isAppend;

    private List<PostNotice> postNotices;

    public boolean isAppend() {
        return isAppend;
    }

    public void setAppend(boolean append) {
        isAppend = append;
    }

    public List<PostNotice> getPostNotices() {
        return postNotices;
    }

    public void setPostNotices(List<PostNotice> postNotices) {
        this.postNotices = postNotices;
    }
}
