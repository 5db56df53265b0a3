/*
 * Read-only page of comments with a flag telling whether a further page can be requested. The list
 * stays null until the object is filled.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of comments.
 */
public class PostCommentBean implements Serializable {

    private List<CommentBean> list;
    private boolean hasNextPage;

    public List<CommentBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
