/*
 * Pairs a MomentBean with a PostMomentBean so both can be handed on as one object; either may be
 * null, since only the setters fill them.
 */
package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.post.PostMomentBean;

import java.io.Serializable;

public class MomentLiveData implements Serializable {

    private MomentBean momentBean;
    private PostMomentBean postMomentBean;

    public MomentBean getMomentBean() {
        return momentBean;
    }

    public void setMomentBean(MomentBean momentBean) {
        this.momentBean = momentBean;
    }

    public PostMomentBean getPostMomentBean() {
        return postMomentBean;
    }

    public void setPostMomentBean(PostMomentBean postMomentBean) {
        this.postMomentBean = postMomentBean;
    }
}
