package com.belvelio.sasa.watch.business.profile;

import com.belvelio.sasa.watch.business.bean.WatchFollowListBean;

import java.util.List;

/**
 * The data of a follow-list response: one page of users and whether more follow.
 */
public class WatchFollowListRequestData {
    private List<WatchFollowListBean> list;
    private boolean hasNextPage;

    public List<WatchFollowListBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
