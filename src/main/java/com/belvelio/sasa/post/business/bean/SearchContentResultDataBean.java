/*
 * Read-only page of found moments with a flag saying whether another page follows. The list is
 * null when absent.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of found moments.
 */
public class SearchContentResultDataBean implements Serializable {

    private List<SearchContentDataBean> list;
    private boolean hasNextPage;

    public List<SearchContentDataBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
