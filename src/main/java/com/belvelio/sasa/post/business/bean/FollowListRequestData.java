/*
 * Holds one page of follow entries; total is a separate count that need not match the page's list
 * size, and hasNextPage says whether to load more.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of followers/followings.
 */
public class FollowListRequestData implements Serializable {

    private List<FollowListBean> list;
    private int total;
    private boolean hasNextPage;

    public List<FollowListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
