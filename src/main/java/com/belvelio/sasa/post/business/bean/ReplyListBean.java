/*
 * Read-only page of replies with a flag telling whether another page can be loaded.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of replies.
 */
public class ReplyListBean implements Serializable {

    private List<ReplyCommentBean> list;
    private boolean hasNextPage;

    public List<ReplyCommentBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
