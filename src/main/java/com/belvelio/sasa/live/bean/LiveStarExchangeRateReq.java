/*
 * Holds exchange-rate data: a BaseResp, the current rate, source and target amounts, and a target
 * amount string, all kept as given.
 */
package com.belvelio.sasa.live.bean;

import com.belvelio.sasa.common.http.BaseResp;

import java.io.Serializable;

public class LiveStarExchangeRateReq  implements Serializable {

    private BaseResp baseResp;
    /**
     * The rate and amounts are strings, and nothing here computes one from another, such as target
     * from source times rate.
     */
    private String currentRate;
    private String sourceAmount;
    private String targetAmount;
    /**
     * Separate from targetAmount; setting one leaves the other unchanged.
     */
    private String targetAmountStr;

    public String getSourceAmount() {
        return sourceAmount;
    }

    public void setSourceAmount(String sourceAmount) {
        this.sourceAmount = sourceAmount;
    }

    public String getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(String targetAmount) {
        this.targetAmount = targetAmount;
    }

    public String getCurrentRate() {
        return currentRate;
    }

    public void setCurrentRate(String currentRate) {
        this.currentRate = currentRate;
    }

    public String getTargetAmountStr() {
        return targetAmountStr;
    }

    public void setTargetAmountStr(String targetAmountStr) {
        this.targetAmountStr = targetAmountStr;
    }

    public BaseResp getBaseResp() {
        return baseResp;
    }

    public void setBaseResp(BaseResp baseResp) {
        this.baseResp = baseResp;
    }
}
