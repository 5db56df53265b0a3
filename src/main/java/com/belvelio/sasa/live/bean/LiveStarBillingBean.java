/*
 * One row of the stars billing list: an id, a title, preformatted status and amount texts, and a
 * payment time, all read-only here.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** One stars transaction. */
public class LiveStarBillingBean implements Serializable {

    private String id;
    private String title;
    private String statusStr;
    /**
     * A long timestamp; this class does not fix its unit.
     */
    private long paymentTime;
    private String digitalAmountStr;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public long getPaymentTime() {
        return paymentTime;
    }

    public String getDigitalAmountStr() {
        return digitalAmountStr;
    }
}
