/*
 * Read-only wrapper around the list of earlier versions of one moment, with no paging flag.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A moment's edit history.
 */
public class PostEditHistoryReq implements Serializable {

    private List<PostEditHistoryBean> list;

    public List<PostEditHistoryBean> getList() {
        return list;
    }
}
