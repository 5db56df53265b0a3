/*
 * One page of live channels, with a flag that says whether another page exists.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of live TV channels.
 */
public class LiveTvBean implements Serializable {
    /**
     * Items are typed as Object, so each reader must cast them; nothing here fixes their class.
     */
    private List<Object> list;
    /**
     * Stays false until set, which reads as no further page.
     */
    private boolean hasNextPage;

    public List<Object> getList() {
        return list;
    }

    public void setList(List<Object> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
