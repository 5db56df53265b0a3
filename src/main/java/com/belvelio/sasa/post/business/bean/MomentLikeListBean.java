/*
 * Read-only page of likers: the list, an overall total and a flag saying whether another page
 * follows. The list is null until filled.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of likes.
 */
public class MomentLikeListBean implements Serializable {

    private List<MomentLikeBean> list;
    private int total;
    private boolean hasNextPage;

    public List<MomentLikeBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
