/*
 * A page of followed users, with hasNextPage for paging. append and requestSuccess have setters
 * and can be changed after the bean is filled, while list and hasNextPage stay read-only.
 */
package com.belvelio.fendano.podcast.profile.bean;

import java.io.Serializable;
import java.util.List;

/** One page of people I follow, for tagging in an episode. */
public class PodCastTagUserRequestData implements Serializable {

    private boolean hasNextPage;
    private List<PodCastUserBean> list;
    private boolean append;
    private boolean requestSuccess;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<PodCastUserBean> getList() {
        return list;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public boolean isRequestSuccess() {
        return requestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }
}
