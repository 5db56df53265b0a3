/*
 * Generic page wrapper: T is the item type, list holds that page's items, total holds a count and
 * hasNextPage tells the caller whether to request another page.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of results from the watch API: the items and paging state.
 */
public class BaseListRespond<T> implements Serializable {
    private List<T> list;
    /**
     * total is separate from list.size(); nothing here derives one from the other or keeps them
     * equal.
     */
    private int total;
    /**
     * Stays false until set, which reads as no further page.
     */
    private boolean hasNextPage;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
