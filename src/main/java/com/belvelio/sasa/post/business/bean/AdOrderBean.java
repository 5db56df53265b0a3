/*
 * Holds one transaction as a read-only record: every field has a getter and none has a setter, so
 * values come only from how the object is filled when loaded. Amount and status stay text.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * One ad-center transaction.
 */
public class AdOrderBean implements Serializable {

    private String transactionId;
    private String description;
    private String status;
    private String amount;
    private long createdAt;

    public String getTransactionId() {
        return transactionId;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
