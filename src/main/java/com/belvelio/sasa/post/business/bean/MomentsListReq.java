/*
 * Carries a list of MomentBean with an isCache flag; both are plain fields, and the list reference
 * is stored and returned without copying.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

public class MomentsListReq implements Serializable {
    private List<MomentBean> momentBeans;
    private boolean isCache;

    public List<MomentBean> getMomentBeans() {
        return momentBeans;
    }

    public void setMomentBeans(List<MomentBean> momentBeans) {
        this.momentBeans = momentBeans;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }
}
