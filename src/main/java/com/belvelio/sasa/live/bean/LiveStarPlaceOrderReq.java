package com.belvelio.sasa.live.bean;

import com.belvelio.sasa.common.http.BaseResp;

import java.io.Serializable;

/** Result of placing a stars order: the server answer and the pre-payment number. */
public class LiveStarPlaceOrderReq implements Serializable {

    private String preNo;
    private BaseResp baseResp;

    public String getPreNo() {
        return preNo;
    }

    public BaseResp getBaseResp() {
        return baseResp;
    }

    public void setBaseResp(BaseResp baseResp) {
        this.baseResp = baseResp;
    }
}
