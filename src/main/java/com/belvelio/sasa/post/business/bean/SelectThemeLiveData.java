/*
 * Page of themes with a next-page flag, both read-only. append and requestSuccess have setters, so
 * a caller can mark the result before posting it. Unset flags stay false.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of live themes.
 */
public class SelectThemeLiveData implements Serializable {

    private List<SelectThemBean> list;
    private boolean hasNextPage;
    private boolean append;
    private boolean requestSuccess;

    public List<SelectThemBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }
}
