/*
 * Holds one customer-service work order's id, title, description and creation time, all as text
 * with getters only; ChatActivity sends a chosen one into the chat.
 */
package com.belvelio.sasa.chat.bean;

import java.io.Serializable;

/**
 * One customer-service work order, a record of the /api/cs/h5/query/page response.
 */
public class WorkListRecord implements Serializable {

    private String id;
    private String title;
    private String description;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreateTime() {
        return createTime;
    }
}
