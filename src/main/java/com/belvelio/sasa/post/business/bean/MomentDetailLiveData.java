/*
 * Carries one MomentBean with a request-success flag and an int code; code defaults to 0 and the
 * bean to null until set, and the class does not check that they agree.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

public class MomentDetailLiveData implements Serializable {
    private MomentBean momentBean;
    private boolean isRequestSuccess;
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MomentBean getMomentBean() {
        return momentBean;
    }

    public void setMomentBean(MomentBean momentBean) {
        this.momentBean = momentBean;
    }

    public boolean isRequestSuccess() {
        return isRequestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        isRequestSuccess = requestSuccess;
    }
}
